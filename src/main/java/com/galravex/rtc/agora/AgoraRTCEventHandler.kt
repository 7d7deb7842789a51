/*
 * Relays Agora engine callbacks to an RTCEventListener given at construction or through
 * setRTCEventListener and dropped by release(); with none set, events reach no listener, though a
 * join still stores the uid on the engine.
 */
package com.galravex.rtc.agora

import com.galravex.rtc.RTCRoomManager
import com.galravex.rtc.listener.RTCEventListener

import io.agora.rtc2.IRtcEngineEventHandler

/**
 * 声网事件回调, forwarded to the RTCEventListener.
 */
class AgoraRTCEventHandler() : IRtcEngineEventHandler() {

    private var mRTCEventListener: RTCEventListener? = null

    constructor(rtcEventListener: RTCEventListener) : this() {
        mRTCEventListener = rtcEventListener
    }

    fun setRTCEventListener(rtcEventListener: RTCEventListener) {
        mRTCEventListener = rtcEventListener
    }

    fun release() {
        mRTCEventListener = null
    }

    override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
        //保存自己的声网Uid
        RTCRoomManager.getRTCEngine()?.setAgoraUid(uid)
        mRTCEventListener?.onJoinChannelSuccess(channel, uid, elapsed)
    }

    /**
     * 说话声音回调: the uids with a volume above 0 are the speakers
     */
    override fun onAudioVolumeIndication(speakers: Array<out AudioVolumeInfo>?, totalVolume: Int) {
        // A set, so a uid listed twice counts once; a null or all-silent speakers array yields an
        // empty set, which is still reported.
        val speakerUids = HashSet<Int>()
        speakers?.forEach { if (it.volume > 0) speakerUids.add(it.uid) }
        mRTCEventListener?.audioStateChanged(speakerUids)
    }
}
