/*
 * Chat tip data for muting every mic in a room: the acting user's uid and nickname, the room name
 * and the message text, plus the inherited chatType. Unset fields stay null.
 */
package com.galravex.rtc.view.chat.bean;

/**
 * 全员禁麦消息
 */
public class GMChatMsgMuteAllBean extends GMChatMsgBaseBean {
    private String uid;
    private String nickName;
    private String roomName;
    private String muteMsg;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getMuteMsg() {
        return muteMsg;
    }

    public void setMuteMsg(String muteMsg) {
        this.muteMsg = muteMsg;
    }
}
