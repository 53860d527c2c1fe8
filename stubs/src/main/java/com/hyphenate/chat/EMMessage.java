// Stand-in for the Hyphenate chat SDK (not served): a chat message with its extra attributes.
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {
    private final String msgId;
    private final Map<String, Object> attributes = new HashMap<>();

    public EMMessage(String msgId) {
        this.msgId = msgId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setAttribute(String name, boolean value) {
        attributes.put(name, value);
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    @Override
    public String toString() {
        return msgId + attributes;
    }
}
