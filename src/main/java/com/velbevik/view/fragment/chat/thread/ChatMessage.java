/*
 * Plain data object for one message; the no-argument constructor and public fields suit
 * Firestore's object mapping.
 */
package com.velbevik.view.fragment.chat.thread;

import java.util.Date;

/**
 * A chat message as stored under a thread's "messages" collection.
 */
public class ChatMessage {
    /**
     * The strings start empty, so a field missing from a stored document stays empty instead of
     * null.
     */
    public String text = "";
    public String senderID = "";
    public String senderName = "";
    public Date created;

    public ChatMessage() {
    }

    public ChatMessage(String text, String senderID, String senderName, Date created) {
        this.text = text;
        this.senderID = senderID;
        this.senderName = senderName;
        this.created = created;
    }
}
