package com.teltezo.viewdeletedmessages;

/**
 * A chat kept from WhatsApp's notifications: its name and its type ("single", or "group").
 */
public class ChatMain {
    private String chat;
    private String type;

    /**
     * The type is kept as given. ViewChatACtivity treats anything other than "single" as a group.
     */
    public ChatMain(String chat, String type) {
        this.chat = chat;
        this.type = type;
    }

    public String getChat() {
        return chat;
    }

    public String getType() {
        return type;
    }
}
