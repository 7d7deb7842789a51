package com.galravex.rtc.entity

/**
 * 房间详情 (joinroom / roomdetail). modelType 0 = 麦位模式, else 自由模式; allBanned 0 and 1 are both
 * read as 全员禁麦 (JoinRoomCallback), any other value or null as 未禁, and then micStatus says whether
 * this user's mic is banned.
 */
class RoomDetailsBean {
    var imId: String? = null
    var agoraToken: String? = null
    var relateRoomId: Int? = null
    var showRoomId: Int? = null
    var audienceNum: Int = 0
    var modelType: Int? = null
    var onMic: Boolean? = null
    var roomName: String? = null
    var allBanned: Int? = null
    var micStatus: Boolean? = null
    var boxRoomDetail: BoxRoomDetails? = null

    /**
     * 盒子房间详情
     */
    class BoxRoomDetails {
        var roomId: Int? = null
        var showRoomId: Int? = null
        var roomName: String? = null
        var logoUrl: String? = null
        var relateSdkNum: Int? = null
        var relateMaxSdkNum: Int? = null
    }
}
