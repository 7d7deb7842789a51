/*
 * Chat tip data for a room mode change: the acting user's name and the message text, plus the
 * inherited chatType; unset fields stay null.
 */
package com.galravex.rtc.view.chat.bean;

/**
 * 房间模式切换消息
 */
public class GMChatMsgRoomModelBean extends GMChatMsgBaseBean {
    private String sourceUserName;
    private String msg;

    public String getSourceUserName() {
        return sourceUserName;
    }

    public void setSourceUserName(String sourceUserName) {
        this.sourceUserName = sourceUserName;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
