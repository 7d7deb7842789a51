// Stand-in for the IM SDK's com.hyphenate.EMMessageListener (the SDK is not served); only the callback the library uses.
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

public interface EMMessageListener {
    void onMessageReceived(List<EMMessage> messages);
}
