/*
 * Holds the fields of a kick-out chat message as plain mutable strings on top of
 * GMChatMsgBaseBean, read and written only through the paired getters and setters below.
 */
package com.galravex.rtc.view.chat.bean;

/**
 * 踢出用户消息
 */
public class GMChatMsgKickOutBean extends GMChatMsgBaseBean {
    /**
     * Every field starts null and stays null until its setter runs; no setter checks, trims or
     * copies its argument, so a later call simply replaces the earlier value, null included.
     */
    private String roomName;
    private String identity;
    private String sourceUserId;
    private String recipientUid;
    private String sourceUserName;
    private String recipientNickName;

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getSourceUserId() {
        return sourceUserId;
    }

    public void setSourceUserId(String sourceUserId) {
        this.sourceUserId = sourceUserId;
    }

    public String getRecipientUid() {
        return recipientUid;
    }

    public void setRecipientUid(String recipientUid) {
        this.recipientUid = recipientUid;
    }

    public String getSourceUserName() {
        return sourceUserName;
    }

    public void setSourceUserName(String sourceUserName) {
        this.sourceUserName = sourceUserName;
    }

    public String getRecipientNickName() {
        return recipientNickName;
    }

    public void setRecipientNickName(String recipientNickName) {
        this.recipientNickName = recipientNickName;
    }
}
