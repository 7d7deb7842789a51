/*
 * Delegates each IBaseRTCEngine call to the engine given at construction, passing arguments
 * through and returning its results unchanged. It adds no checks, state or threading of its own,
 * so any call order or threading rule is whatever the wrapped engine requires.
 */
package com.galravex.rtc.proxy

import android.content.Context

import com.galravex.rtc.interfaces.IBaseRTCEngine
import com.galravex.rtc.listener.RTCEventListener

import io.agora.rtc2.RtcEngine

/**
 * The wrapped engine is fixed for the proxy's lifetime; using another implementation means
 * building a new proxy.
 */
class RTCEngineProxy(private val mRTCEngine: IBaseRTCEngine) : IBaseRTCEngine {

    override fun init(context: Context) {
        return mRTCEngine.init(context)
    }

    override fun setRTCEventListener(rtcEventListener: RTCEventListener) {
        return mRTCEngine.setRTCEventListener(rtcEventListener)
    }

    override fun removeHandler() {
        return mRTCEngine.removeHandler()
    }

    /**
     * May return null, so callers must check before using SDK features the interface does not
     * cover.
     */
    override fun getAgoraRTCEngine(): RtcEngine? {
        return mRTCEngine.getAgoraRTCEngine()
    }

    override fun joinChannel(token: String, fromType: Int): Int {
        return mRTCEngine.joinChannel(token, fromType)
    }

    override fun muteLocalAudioStream(muted: Boolean): Int {
        return mRTCEngine.muteLocalAudioStream(muted)
    }

    override fun muteRemoteAudioStream(uid: Int, muted: Boolean): Int {
        return mRTCEngine.muteRemoteAudioStream(uid, muted)
    }

    override fun muteAllRemoteAudioStreams(muted: Boolean): Int {
        return mRTCEngine.muteAllRemoteAudioStreams(muted)
    }

    override fun setSpeakerphone(enabled: Boolean) {
        return mRTCEngine.setSpeakerphone(enabled)
    }

    override fun getUserIdByAgoraUid(agoraUid: Int): Int {
        return mRTCEngine.getUserIdByAgoraUid(agoraUid)
    }

    /**
     * roomType and isSdk are not read here; they are passed on in the same order.
     */
    override fun getAgoraUidByUserId(userId: Int, roomType: Int, isSdk: Boolean): Int {
        return mRTCEngine.getAgoraUidByUserId(userId, roomType, isSdk)
    }

    override fun getAgoraUid(): Int {
        return mRTCEngine.getAgoraUid()
    }

    override fun setAgoraUid(agoraUid: Int) {
        mRTCEngine.setAgoraUid(agoraUid)
    }

    override fun restartAudio() {
        mRTCEngine.restartAudio()
    }

    override fun leaveChannel() {
        return mRTCEngine.leaveChannel()
    }

    override fun clearEventHandler() {
        return mRTCEngine.clearEventHandler()
    }

    /**
     * The delegate reference is kept after release, so later calls on this proxy still reach the
     * released engine.
     */
    override fun release() {
        return mRTCEngine.release()
    }


}
