/*
 * Mutable record of one mic entry's fields, each with a default so Jackson can fill a no-argument
 * instance.
 */
package com.galravex.rtc.entity

import com.fasterxml.jackson.annotation.JsonProperty

class MicPersonListBean {
    var agoraToken: String = ""
    var micIndex: Int = 0
    var micStatus: Int = 0
    var userId: Int = 0
    var userName: String? = ""
    var userUrl: String? = ""
    var closeMicStatus: Boolean? = true
    var stayRoomId: Int? = 0
    var roleId: Int? = 0

    /**
     * Kotlin names the accessors isSdk and setSdk, so the JSON key is fixed here.
     */
    @JsonProperty("isSdk")
    var isSdk: Boolean? = false


    override fun toString(): String {
        return "MicPersonListBean(agoraToken='$agoraToken', micIndex=$micIndex, micStatus=$micStatus, userId=$userId, userName=$userName, userUrl=$userUrl, closeMicStatus=$closeMicStatus, isSdk=$isSdk)"
    }


}
