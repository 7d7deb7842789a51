// Stand-in for the voice engine SDK's io.agora.rtc2.UserInfo.
package io.agora.rtc2;

public class UserInfo {
    public int uid;
    public String userAccount;
}
