// Stand-in for the IM SDK's com.hyphenate.chat.EMChatManager (the SDK is not served).
// deliver() is the way in for messages (the back-end stand-in and tests push through it).
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();
    private final EMClient client;

    EMChatManager(EMClient client) {
        this.client = client;
    }

    public void addMessageListener(EMMessageListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /** Messages arriving from the network: each registered listener gets them while the client is signed in. */
    public int deliver(List<EMMessage> messages) {
        if (!client.isSignedIn()) return 0;
        for (EMMessageListener listener : listeners) {
            listener.onMessageReceived(messages);
        }
        return listeners.size();
    }
}
