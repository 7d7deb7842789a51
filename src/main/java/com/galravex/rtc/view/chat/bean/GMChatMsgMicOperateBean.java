/*
 * Carries two nick names and the text of a mic-operation chat message as mutable strings over
 * GMChatMsgBaseBean, with one getter and setter per field.
 */
package com.galravex.rtc.view.chat.bean;

/**
 * 接受到麦位操作信息
 */
public class GMChatMsgMicOperateBean extends GMChatMsgBaseBean {
    private String nickName;
    private String sourceUserName;

    /**
     * Starts null; setMsg stores whatever it is given, null included.
     */
    private String msg;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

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
