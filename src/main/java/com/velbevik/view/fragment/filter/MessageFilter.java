package com.velbevik.view.fragment.filter;

import com.velbevik.view.fragment.chat.thread.Message2;

/**
 * A message read back from a thread, with its document id.
 */
public class MessageFilter extends Message2 {
    public String id;
}
