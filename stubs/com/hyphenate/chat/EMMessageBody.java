// Stand-in for the IM SDK's com.hyphenate.chat.EMMessageBody (the SDK is not served).
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
