package com.galravex.rtc.view.chat.emuns;

/**
 * 聊天消息的类型
 */
public @interface GMChatMagType {
    /**
     * Fields of an annotation type are implicitly public static final, so these are plain int
     * constants; keep each code unique.
     */
    int MSG_TYPE_ANNOUNCEMENT = 100;  // 公告
    int MSG_TYPE_TEXT = 101;          // 文本消息
    int MSG_TYPE_JOIN = 102;          // 用户进入
    int MSG_TYPE_SHARE = 103;         // 分享房间
    int MSG_TYPE_FOLLOW = 104;        // 关注房主
    int MSG_TYPE_All_MUTE = 105;      // 全体禁麦/解禁
    int MSG_TYPE_ALONE_MUTE_MIC = 106;  // 单独麦位禁麦
    int MSG_TYPE_KICK_OUT = 107;        // 踢出用户
    int MSG_TYPE_ROOM_MODEL = 108;      // 变更房间模式
    int MSG_TYPE_MIC_OPERATE = 109;      // 申请麦位事件
    int MSG_TYPE_DISPATCH_ROOM = 110;      // 自由模式分配房间

}
