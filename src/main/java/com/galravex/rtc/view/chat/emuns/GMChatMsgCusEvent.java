/*
 * Groups the string keys of custom chat events as fields of an annotation type, where every field
 * is implicitly public, static and final, so each is a compile-time constant that can also serve
 * as a switch case label.
 */
package com.galravex.rtc.view.chat.emuns;

/**
 * 聊天消息的事件
 */
public @interface GMChatMsgCusEvent {
    /**
     * 被踢出房间
     */
    String MSG_TYPE_KICKED_OUT_ROOM = "voice_kick_out";
    String MSG_CUSTOM_BACK_BANNED = "back_banned";
    String MSG_CUSTOM_BACK_BANNED_END = "back_banned_end";
    /**
     * 警告信息Tip【账号被限制】
     */
    String MSG_CUSTOM_BACK_WARNING = "back_warning";
    /**
     * 房间解散
     */
    String MSG_CUSTOM_DISSOLVE_ROOM = "dissolve_room";
    String MSG_CHANGE_ROOM_IM = "change_room_im";
    String MSG_CROWD_PLAT = "crowd_plat";

    String MSG_CUSTOM_ONLINE_NUM = "online_num";            // 更新房间中在线人数
    String MSG_CUSTOM_ENTER_ROOM2 = "enter_voice_room";            // 更新房间用户列表
    String MSG_CUSTOM_ROOM_CLOSE = "quit_room"; // 房主退出房间
    String MSG_CUSTOM_INVITE_PERSON_MIC = "voice_mic_operate";    // 操作其他用户上麦
    /**
     * A received key matches only the constant with exactly the same string, so "voice_ban" here
     * and "all_ban" below select different constants even though both comments speak of muting
     * everyone.
     */
    String MSG_CUSTOM_MUTE_SWITCH = "voice_ban";    // 全体禁音/解禁/媒体静音/媒体恢复
    String MSG_CUSTOM_ALONE_MUTE_MIC = "close_mic";    // 管理单独麦位
    String MSG_CUSTOM_DO_SHARE = "do_share";             // 分享房间
    String MSG_CUSTOM_FOLLOW_OWNER = "follow_owner";        // 关注房主
    String MSG_CUSTOM_ROLE_CHANGE = "role_change";          // 房间内角色属性变更
    String MSG_CUSTOM_SWITCH_MODEL = "change_model";        // 切换模式
    String MSG_CUSTOM_ALL_MUTE_MIC = "all_ban";          // 全体禁麦/解禁
}
