package com.teltezo.viewdeletedmessages;

/**
 * A row of the msgs table: the sender's name, the text, the chat (grp) it belongs to, its cond
 * value and its time.
 */
public class MessegE {
    private String name;
    private String msg;
    private String grp;
    private int cond;
    private String datetime;

    /**
     * grp names the chat the row belongs to. For a single chat, DBHelperTest sets it equal to
     * name.
     */
    public MessegE(String name, String msg, String grp, int cond, String datetime) {
        this.name = name;
        this.msg = msg;
        this.grp = grp;
        this.cond = cond;
        this.datetime = datetime;
    }

    public String getName() {
        return name;
    }

    public String getMsg() {
        return msg;
    }

    public String getGrp() {
        return grp;
    }

    public int getCond() {
        return cond;
    }

    public String getDatetime() {
        return datetime;
    }
}
