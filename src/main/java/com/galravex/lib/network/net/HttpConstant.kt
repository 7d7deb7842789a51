package com.galravex.lib.network.net

object HttpConstant {

    // 游戏id, set by RTCRoomManager.init
    @JvmField
    var SDK_GAME_ID = ""

    // 接口版本, a path segment of the request URLs
    const val JAVA_VERSION2 = "v2"

    // Back-end base URL (scheme, host, port, no trailing slash). The host sets it before init.
    @JvmField
    var voiceUrl = ""
}
