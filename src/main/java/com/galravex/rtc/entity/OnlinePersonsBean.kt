/*
 * Jackson target for a room's online members, every field nullable.
 */
package com.galravex.rtc.entity

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * 房间在线成员
 */
class OnlinePersonsBean {
    var roomPersonInfoList: MutableList<RoomPersonInfo>? = null

    class RoomPersonInfo {
        var userId: Int? = null
        var nickname: String? = null
        var roleId: Int? = null
        var fromBox: Boolean? = null
        var stayRoomId: Int? = null
        var shieldStatus: Boolean? = null
        var micStatus: Boolean? = null

        /**
         * This and isSpeaking name their JSON keys explicitly, since Jackson would otherwise take
         * a different name from the is-prefixed accessors.
         */
        @JsonProperty("isSdk")
        var isSdk: Boolean? = null

        @JsonProperty("isSpeaking")
        var isSpeaking: Boolean? = null
    }
}
