// Stand-in for the IM SDK's com.hyphenate.chat.EMOptions (the SDK is not served).
package com.hyphenate.chat;

public class EMOptions {
}
