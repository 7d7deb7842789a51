/*
 * Collects constants for the RTC room code: entry types, a log prefix, message field keys, guild
 * operation and role codes, room origin types and tracking upload codes. Groups reuse the same
 * small integers, so a value only has meaning together with the field it came from.
 */
package com.galravex.rtc

object RTCRoomCons {
    const val ENTER_TYPE_GAME = 0

    /**
     * This box code is 1, while ROOM_FROM_TYPE_BOX is 0, so the two are not interchangeable.
     */
    const val ENTER_TYPE_BOX = 1

    const val LOG_PREFIX = "RTC_LOG"

    /**
     * 消息字段键
     */
    const val HX_MSG_KEY_USERID = "userId" //用户ID
    const val HX_MSG_KEY_USERNAME = "userName" //用户名称
    const val HX_MSG_KEY_ACTION_TYPE = "actionType" //动作类型
    const val HX_MSG_KEY_IM_ID = "imId" //加入对象的IM id
    const val HX_MSG_KEY_OUT_MSG = "outMsg" //离开房间提示文字
    const val HX_MSG_KEY_OUT_TIME = "outTime" //被踢时长
    const val HX_MSG_KEY_OPERATE_TYPE = "operateType" //管理员设置操作
    const val HX_MSG_KEY_ROOM_ID = "roomId" //房间ID
    const val HX_MSG_KEY_UID = "uid" //用户id
    const val HX_MSG_KEY_MSG = "msg" //消息
    const val HX_MSG_KEY_CROWD_TYPE = "crowdType" //群类型
    const val HX_MSG_KEY_MODEL_TYPE = "modelType" //群数据模型类型
    const val HX_MSG_KEY_ROLE_ID = "roleId" //成员在群中类型
    const val HX_MSG_KEY_NUMBER = "number" //生成房间指定人数
    /**
     * Guild Constants
     */
    const val GUILD_OPERATOR_TYPE_DISSOLVE = 0
    const val GUILD_OPERATOR_TYPE_JOIN = 1
    const val GUILD_OPERATOR_TYPE_LEAVE = 2
    const val GUILD_OPERATOR_TYPE_CREATE = 3
    /**
     * Role codes run from chair at 0 to ordinary member at 2.
     */
    const val GUILD_ROLE_ID_CHAIR = 0
    const val GUILD_ROLE_ID_VICE_CHAIR = 1
    const val GUILD_ROLE_ID_MEMBER = 2


    const val ROOM_FROM_TYPE_BOX = 0
    const val ROOM_FROM_TYPE_GUILD = 1
    const val ROOM_FROM_TYPE_TEAM = 2

    /**
     * Tracking codes start at 1, unlike the other groups, which start at 0.
     */
    const val TRACK_UPLOAD_GUILD_DISSOLVE    = 1
    const val TRACK_UPLOAD_GUILD_MEMBER_ENTER    = 2
    const val TRACK_UPLOAD_GUILD_RELATION_BOX    = 3
}
