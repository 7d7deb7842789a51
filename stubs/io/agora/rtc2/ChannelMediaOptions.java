// Stand-in for the voice engine SDK's io.agora.rtc2.ChannelMediaOptions.
package io.agora.rtc2;

public class ChannelMediaOptions {
    public Integer channelProfile;
}
