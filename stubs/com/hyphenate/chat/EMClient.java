// Stand-in for the IM SDK's com.hyphenate.chat.EMClient (the SDK is not served).
// init signs the client in; logout signs it out, after which pushed messages are no longer delivered.
package com.hyphenate.chat;

import android.content.Context;

public class EMClient {
    private static final EMClient INSTANCE = new EMClient();
    private final EMChatManager chatManager = new EMChatManager(this);
    private volatile boolean signedIn;

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context, EMOptions options) {
        signedIn = true;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public int logout(boolean unbindToken) {
        signedIn = false;
        return 0;
    }

    boolean isSignedIn() {
        return signedIn;
    }
}
