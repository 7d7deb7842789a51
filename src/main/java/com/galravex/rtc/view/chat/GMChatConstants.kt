/*
 * Shared keys and values for the room and chat code, kept in one singleton object. The const vals
 * are fixed at compile time, while the vars can be reassigned at runtime and every reader in the
 * process sees the change.
 */
package com.galravex.rtc.view.chat

object GMChatConstants {
    const val UID="uid"
    var AGORA_APP_ID = "YOUR_AGORA_APP_ID"
    /**
     * Kept as a String, so callers must parse it before doing arithmetic with it.
     */
    var KICK_OUT_TIME = "10"

    /**
     * 测试环信id
     */
     var TEST_CHAT_ID = "175740336275457"

    /**
     * 房间ID
     */
    const val ROOM_ID_KEY = "roomId"
    const val CHANNEL_NAME ="test002"
    const val NICK_NAME = "nickname"
    const val MSG = "msg"
    const val HEAD_IMAGE = "head_img"
    const val NUMBER = "number"
    const val SOURCE_USER_ID="userId"
    const val SOURCE_USER_NAME="userName"
    const val MODEL_TYPE="modelType"
    const val IS_HOMEOWNER="isHomeowner"
    const val OPERATE_TYPE="operateType"
    const val MIC_INDEX="micIndex"
    const val ROOM_NAME="roomName"
    const val AGORA_TOKEN="YOUR_AGORA_TOKEN"
    var SELF_ROOM_ID = ""
    const val AUTH_ICON="authIcon"
    const val OUT_TIME="outTime"
    const val ROOM_IM_ID="imId"



}
