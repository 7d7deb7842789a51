// Stand-in for the IM SDK's com.hyphenate.chat.EMMessage (the SDK is not served).
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {
    private final EMMessageBody body;
    private final long msgTime = System.currentTimeMillis();
    private final Map<String, Object> ext = new HashMap<>();

    private EMMessage(EMMessageBody body) {
        this.body = body;
    }

    /** A received message carrying this body, stamped now. */
    public static EMMessage createReceiveMessage(EMMessageBody body) {
        return new EMMessage(body);
    }

    public EMMessageBody getBody() {
        return body;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public Map<String, Object> ext() {
        return ext;
    }
}
