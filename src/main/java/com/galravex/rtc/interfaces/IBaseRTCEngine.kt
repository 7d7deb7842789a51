/*
 * Contract for an audio RTC engine built on the Agora RtcEngine. It covers setup with a Context
 * and a listener, joining and leaving a channel, local and remote muting, and mapping between app
 * user ids and Agora uids.
 */
package com.galravex.rtc.interfaces

import android.content.Context

import com.galravex.rtc.listener.RTCEventListener

import io.agora.rtc2.RtcEngine

interface IBaseRTCEngine {

    fun init(context: Context)
    fun setRTCEventListener(rtcEventListener: RTCEventListener)
    fun removeHandler()
    fun getAgoraRTCEngine(): RtcEngine?
    fun joinChannel(token: String, fromType: Int): Int
    fun muteLocalAudioStream(muted: Boolean): Int
    fun muteRemoteAudioStream(uid: Int, muted: Boolean): Int
    fun muteAllRemoteAudioStreams(muted: Boolean): Int
    fun setSpeakerphone(enabled: Boolean)
    fun getUserIdByAgoraUid(agoraUid: Int): Int
    /**
     * The list view calls this with roomType 0 and isSdk false before muting a member's stream.
     */
    fun getAgoraUidByUserId(userId: Int, roomType: Int, isSdk: Boolean): Int
    fun getAgoraUid(): Int
    fun setAgoraUid(agoraUid: Int)

    /**
     * 重启声音引擎
     */
    fun restartAudio()


    fun leaveChannel()

    fun clearEventHandler()
    fun release()
}
