/*
 * Adds only a public string id; all other message data comes from ChatMessage.
 */
package com.velbevik.view.fragment.filter;

import com.velbevik.view.fragment.chat.thread.ChatMessage;

/**
 * A message read back from a thread, with its document id.
 */
public class MessageFilter extends ChatMessage {
    public String id;
}
