/*
 * Chat tip data for muting one user's mic: who acted (source id and name), who was muted
 * (recipient id and nickname) and the message text, on top of the chatType from the base bean.
 * Fields are plain Strings with no checks, and unset ones stay null.
 */
package com.galravex.rtc.view.chat.bean;

/**
 * 单独禁麦消息
 */
public class GMChatMsgAloneMuteMicBean extends GMChatMsgBaseBean {
    private String sourceUserId;
    private String sourceUserName;
    /**
     * Recipient ids are kept as strings, not numbers.
     */
    private String recipientUid;
    private String recipientNickName;
    private String muteMsg;

    public String getSourceUserId() {
        return sourceUserId;
    }

    public void setSourceUserId(String sourceUserId) {
        this.sourceUserId = sourceUserId;
    }

    public String getSourceUserName() {
        return sourceUserName;
    }

    public void setSourceUserName(String sourceUserName) {
        this.sourceUserName = sourceUserName;
    }

    public String getRecipientUid() {
        return recipientUid;
    }

    public void setRecipientUid(String recipientUid) {
        this.recipientUid = recipientUid;
    }

    public String getRecipientNickName() {
        return recipientNickName;
    }

    public void setRecipientNickName(String recipientNickName) {
        this.recipientNickName = recipientNickName;
    }

    public String getMuteMsg() {
        return muteMsg;
    }

    public void setMuteMsg(String muteMsg) {
        this.muteMsg = muteMsg;
    }
}
