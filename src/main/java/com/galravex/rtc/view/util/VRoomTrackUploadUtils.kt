package com.galravex.rtc.view.util

import com.galravex.lib.network.urlhttp.helper.AbsBaseRequest
import com.galravex.rtc.RTCRoomManager
import com.galravex.statistics.constant.SendEventDataCallback

/**
 * 语音房埋点: each event is posted by the statistics request; a failed upload reaches
 * SendEventDataCallback, which keeps the event.
 */
object VRoomTrackUploadUtils {

    /**
     * 入口展示: isContentView true for the float content view given to the host, false for the float
     * window.
     */
    fun showRuKou(isContentView: Boolean) {
        upload("yuyinsdk_rukou", mutableMapOf<String, Any>("rukou_type" to if (isContentView) 1 else 2))
    }

    /**
     * 每日礼包展示
     */
    fun showMRLB() {
        upload("yuyinsdk_mrlb")
    }

    /**
     * 麦克风弹窗展示 / 点击, e.g. "yuyinsdk_maikefengyindao_1"
     */
    fun clickMicTipDialog(event: String) {
        upload(event)
    }

    private fun upload(event: String, map: MutableMap<String, Any> = mutableMapOf()) {
        val gameInfo = RTCRoomManager.getRTCOptions()?.gameInfo
        map["event"] = event
        map["user_id"] = gameInfo?.userId ?: 0
        map["game_id"] = gameInfo?.gameId ?: 0
        map["time"] = System.currentTimeMillis()
        AbsBaseRequest().apply { callback = SendEventDataCallback(map) }.sendPostJsonThreeRequest(map)
    }
}
