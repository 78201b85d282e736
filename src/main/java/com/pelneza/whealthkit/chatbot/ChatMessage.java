package com.pelneza.whealthkit.chatbot;

/**
 * One row of the chat: type 0 is the user's, type 1 the bot's.
 */
public class ChatMessage {
    private int type;
    private String text;

    public ChatMessage(int type, String text) {
        this.type = type;
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }
}
