package com.teltezo.viewdeletedmessages;

/**
 * A row of the chats table: the chat's name, the time of its last message, that message and its
 * cond value.
 */
public class ChatS {
    private String name;
    private String datetime;
    private String lastmsg;
    private int cond;

    /**
     * DBHelperTest expects createCHAT, when a name repeats, to update the time and last message
     * but keep the first cond.
     */
    public ChatS(String name, String datetime, String lastmsg, int cond) {
        this.name = name;
        this.datetime = datetime;
        this.lastmsg = lastmsg;
        this.cond = cond;
    }

    public String getName() {
        return name;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getLastmsg() {
        return lastmsg;
    }

    public int getCond() {
        return cond;
    }
}
