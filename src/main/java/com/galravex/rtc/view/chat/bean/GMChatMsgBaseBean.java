package com.galravex.rtc.view.chat.bean;

/**
 * 聊天提示消息基类: chatType picks the row text (105 全员禁麦, 106 单独禁麦, 107 踢出, 108 房间模式, 109 麦位操作).
 */
public class GMChatMsgBaseBean {
    private int chatType;

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }
}
