/*
 * Reports how room initialization ended, plus a notice for the first voice-ball click.
 */
package com.galravex.rtc.listener

/**
 * RTCRoomManager.init 结果回调
 */
interface IRTCRoomInitCallback {
    fun initSuccess()
    fun initError()

    /**
     * 首次点击语音球
     */
    fun clickVoiceBall()
}
