package com.teltezo.viewdeletedmessages;

/**
 * One saved message: the chat's name (or, in a group, the sender) and the text.
 */
public class SingleChat {
    private String name;
    private String message;

    /**
     * In a group the name is the sender. ViewChatACtivity passes it with the message to look up
     * the time.
     */
    public SingleChat(String name, String message) {
        this.name = name;
        this.message = message;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }
}
