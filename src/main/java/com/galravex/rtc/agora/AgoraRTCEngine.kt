/*
 * Wraps one Agora RtcEngine behind IBaseRTCEngine. init creates the engine once with an event
 * handler, joinChannel builds the channel name and user account from RTCRoomManager options and
 * HeartBeatHelper room ids, and leaveChannel and release tear it down. User accounts carry a room
 * prefix from AgoraCons, which getUserIdByAgoraUid strips and getAgoraUidByUserId adds back to map
 * between app user ids and Agora uids. Joining also turns on the speaker and takes audio focus
 * through a lazily fetched AudioManager, and leaving gives the focus back. Methods that
 * dereference the engine with !! need a successful init first.
 */
package com.galravex.rtc.agora

import android.content.Context
import android.media.AudioManager
import android.util.Log

import com.galravex.lib.util.log.GMLogUtils
import com.galravex.rtc.RTCRoomCons
import com.galravex.rtc.RTCRoomManager
import com.galravex.rtc.http.HeartBeatHelper
import com.galravex.rtc.interfaces.IBaseRTCEngine
import com.galravex.rtc.listener.RTCEventListener

import io.agora.rtc2.ChannelMediaOptions
import io.agora.rtc2.Constants
import io.agora.rtc2.RtcEngine
import io.agora.rtc2.RtcEngineConfig
import io.agora.rtc2.UserInfo

import java.lang.ref.WeakReference

/**
 * 声网封装类
 */
class AgoraRTCEngine : IBaseRTCEngine {

    /**
     * Held weakly so the engine does not keep the Context alive; it is read later only to fetch
     * the AudioManager.
     */
    private var mContextReference: WeakReference<Context>? = null
    /**
     * Non-null only after a successful init and until release; isInitialized tests this field.
     */
    private var mRtcEngine: RtcEngine? = null
    /**
     * Own Agora uid, written by setAgoraUid and reset to 0 by leaveChannel.
     */
    private var mAgoraUid: Int = 0 //声网Uid
    /**
     * Shared by init, setRTCEventListener and removeHandler; it is null after removeHandler, so
     * the next listener gets a fresh handler.
     */
    private var mAgoraRTCEventHandler: AgoraRTCEventHandler? = null
    private var mAudioManager: AudioManager? = null
    /**
     * Kept so abandonAudioFocus passes the same listener object that requestAudioFocus registered.
     */
    private var mAudioFocusChangeListener: AudioFocusChangeListener? = null

    /**
     * 初始化声网 RtcEngine
     * @param context 上下文
     */
    override fun init(context: Context) {
        // Repeated calls return early while an engine exists, so the first context and handler
        // stay in use.
        if (isInitialized()) {
            return
        }
        mContextReference = WeakReference(context)
        try {
            // Reuses a handler made earlier by setRTCEventListener, so a listener attached before
            // init is passed into the engine config.
            if (mAgoraRTCEventHandler == null) {
                mAgoraRTCEventHandler = AgoraRTCEventHandler()
            }
            val config = RtcEngineConfig()
            config.mContext = context
            config.mAppId = AgoraCons.AGORA_APP_ID
            config.mEventHandler = mAgoraRTCEventHandler
            mRtcEngine = RtcEngine.create(config)
            log("声网初始化成功")
        } catch (e: Exception) {
            e.printStackTrace()
            log("声网初始化异常")
        }
    }

    /**
     * 提供回调监听 添加事件监听
     *
     * @param rtcEventListener RTC 事件处理
     */
    override fun setRTCEventListener(rtcEventListener: RTCEventListener) {
        // A handler created here after removeHandler is added to an existing engine.
        if (mAgoraRTCEventHandler == null) {
            mAgoraRTCEventHandler = AgoraRTCEventHandler(rtcEventListener)
            mRtcEngine?.addHandler(mAgoraRTCEventHandler)
        } else {
            mAgoraRTCEventHandler?.setRTCEventListener(rtcEventListener)
        }
    }

    /**
     * 移除事件监听处理器
     */
    override fun removeHandler() {
        // Detaches the handler from the engine, releases it and clears the field; the next
        // setRTCEventListener then builds a new handler and adds it.
        if (mAgoraRTCEventHandler != null) {
            mRtcEngine?.removeHandler(mAgoraRTCEventHandler)
            mAgoraRTCEventHandler?.release()
            mAgoraRTCEventHandler = null
        }
    }

    /**
     * 获取声网引擎实例对象
     */
    override fun getAgoraRTCEngine(): RtcEngine? {
        return mRtcEngine
    }

    /**
     * 加入频道
     * @param token 声网用户令牌
     * @param fromType 0 对接盒子加入房间 1 工会用户加入房间 2 小队队伍加入房间
     */
    override fun joinChannel(token: String, fromType: Int): Int {
        // Channel and account depend on fromType; for example a guild join with no related box
        // room and mGuildRoomId 42 uses channel sdkVoice42 and account sdkVoice followed by the
        // game user id.
        val rtcOptions = RTCRoomManager.getRTCOptions()
        val gameInfo = rtcOptions?.gameInfo
        var channelName = ""//房间ID
        var userAccount = ""//用户ID
        when (fromType) {
            RTCRoomCons.ROOM_FROM_TYPE_BOX -> {
                //盒子方接入加入房间
                channelName = rtcOptions?.boxRoomId.toString()
                userAccount = rtcOptions?.boxUserId.toString()
            }
            RTCRoomCons.ROOM_FROM_TYPE_GUILD -> {
                //工会用户加入房间
                channelName = if (HeartBeatHelper.get().mRelateBoxRoomId != 0) {
                    HeartBeatHelper.get().mRelateBoxRoomId.toString()
                } else {
                    AgoraCons.CHANNEL_GUILD_PREFIX + HeartBeatHelper.get().mGuildRoomId
                }
                // Throws NullPointerException when gameInfo is null.
                userAccount = AgoraCons.CHANNEL_GUILD_PREFIX + gameInfo!!.userId
            }
            RTCRoomCons.ROOM_FROM_TYPE_TEAM -> {
                //小队用户加入房间
                channelName = AgoraCons.CHANNEL_TEAM_PREFIX + HeartBeatHelper.get().mTeamRoomId
                // Team accounts carry the tempVoice prefix so getUserIdByAgoraUid can strip it
                // again.
                userAccount = AgoraCons.CHANNEL_TEAM_PREFIX + (gameInfo?.userId)
            }
        }
        // The broadcaster role is set before joining, so local audio is published unless muted.
        mRtcEngine?.setClientRole(Constants.CLIENT_ROLE_BROADCASTER)
        val options = ChannelMediaOptions()
        options.channelProfile = Constants.CHANNEL_PROFILE_LIVE_BROADCASTING
        // Throws NullPointerException if init has not created an engine; the speaker and focus
        // steps run whatever code the join returns.
        val result =
            mRtcEngine!!.joinChannelWithUserAccount(token, channelName,
                userAccount, options)
        setSpeakerphone(true)
        requestAudioFocus()
        Log.d(
            "RTC_LOG",
            "加入声网频道,fromType=$fromType,channelName=$channelName,userAccount=$userAccount,result=$result"
        )
        return result
    }

    /**
     * 申请音频焦点
     */
    private fun requestAudioFocus() {
        if (mAudioManager == null) {
            // If the Context has been collected, the manager stays null and no focus is requested.
            mAudioManager = getContext()?.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        }
        if (mAudioFocusChangeListener == null) {
            mAudioFocusChangeListener = AudioFocusChangeListener()
        }
        // Asks for lasting focus on the music stream; the returned grant status is not used.
        mAudioManager?.requestAudioFocus(
            mAudioFocusChangeListener,
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN
        )
    }

    /**
     * 释放音频焦点
     */
    private fun abandonAudioFocus() {
        // Nothing to give back if focus was never requested, since the listener is only created in
        // requestAudioFocus.
        if (mAudioFocusChangeListener == null) {
            return
        }
        if (mAudioManager == null) {
            mAudioManager = getContext()?.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        }
        mAudioManager?.abandonAudioFocus(mAudioFocusChangeListener)
    }

    //监听音频焦点变化
    inner class AudioFocusChangeListener : AudioManager.OnAudioFocusChangeListener {
        /**
         * Only logs the change; playback is not paused or lowered here.
         */
        override fun onAudioFocusChange(focusChange: Int) {
            log("focusChange=$focusChange")
        }
    }

    /**
     * 停止/恢复 本地音频流发送
     * @param muted true: 关麦 false: 开麦
     */
    override fun muteLocalAudioStream(muted: Boolean): Int {
        // Requires an engine; the Agora return code is logged and passed back to the caller.
        val result = mRtcEngine!!.muteLocalAudioStream(muted)
        if (muted) {
            log("关麦,result=$result")
        } else {
            log("开麦,result=$result")
        }
        return result
    }

    /**
     * 暂停/继续 订阅指定的远端音频流
     * @param uid 声网Uid
     * @param muted true: 关麦 false: 开麦
     */
    override fun muteRemoteAudioStream(uid: Int, muted: Boolean): Int {
        // Affects only the local subscription to that uid's audio, not what the remote user sends.
        return mRtcEngine!!.muteRemoteAudioStream(uid, muted)
    }

    /**
     * 暂停/继续 订阅所有远端音频流
     * @param muted true: 关麦 false: 开麦
     */
    override fun muteAllRemoteAudioStreams(muted: Boolean): Int {
        return mRtcEngine!!.muteAllRemoteAudioStreams(muted)
    }

    /**
     * 扬声器设置
     * @param enabled true:打开扬声器 false:关闭扬声器
     */
    override fun setSpeakerphone(enabled: Boolean) {
        // Enabling routes audio to the speaker and sets playback volume 100; disabling only drops
        // playback volume to 0 and leaves the speaker route as it was.
        if (enabled) {
            mRtcEngine?.setEnableSpeakerphone(true)
            mRtcEngine?.adjustPlaybackSignalVolume(100)
        } else {
            mRtcEngine?.adjustPlaybackSignalVolume(0)
        }
    }

    /**
     * 根据声网UID获取用户ID
     * @param agoraUid 声网UID
     */
    override fun getUserIdByAgoraUid(agoraUid: Int): Int {
        // Returns 0 when the uid has no account, or when the text after the prefix is not a
        // number, since the parse exception is swallowed.
        var userId = 0
        val userInfo = UserInfo()
        mRtcEngine?.getUserInfoByUid(agoraUid, userInfo)
        val userAccount = userInfo.userAccount
        if (userAccount == null || userAccount.isEmpty()) return userId
        var prefix = ""
        // The guild prefix is checked first; tempVoice does not start with sdkVoice, so the two
        // cases never overlap.
        when {
            userAccount.startsWith(AgoraCons.CHANNEL_GUILD_PREFIX) -> {//工会房间用户id
                prefix = AgoraCons.CHANNEL_GUILD_PREFIX
            }
            userAccount.startsWith(AgoraCons.CHANNEL_TEAM_PREFIX) -> {//小队房间用户id
                prefix = AgoraCons.CHANNEL_TEAM_PREFIX
            }
            else -> {
                prefix = ""
            }
        }
        try {
            // For sdkVoice123 the prefix is found at 0, index becomes 8 and the result is 123;
            // with the empty prefix, as for a bare account 456, index is 0 and the whole string is
            // parsed.
            val index = userAccount.indexOf(prefix, 0, false) + prefix.length
            userId = userAccount.substring(index).toInt()
        } catch (e: Exception) {
        }
        return userId
    }

    /**
     * 根据用户ID及房间类型 获取声网UID
     * @param userId 用户ID
     * @param roomType 房间类型
     * @param isSdk
     */
    override fun getAgoraUidByUserId(userId: Int, roomType: Int, isSdk: Boolean): Int {
        var userAccount = ""
        // Must match the accounts built in joinChannel: guild accounts carry sdkVoice only when
        // isSdk is true, team accounts always carry tempVoice, and any other room type uses the
        // bare user id.
        when (roomType) {
            RTCRoomCons.ROOM_FROM_TYPE_GUILD -> {//工会房间
                userAccount = if (isSdk) {
                    AgoraCons.CHANNEL_GUILD_PREFIX + userId
                } else {
                    userId.toString()
                }
            }
            RTCRoomCons.ROOM_FROM_TYPE_TEAM -> {//小队房间
                userAccount = AgoraCons.CHANNEL_TEAM_PREFIX + userId
            }
            else -> {//盒子房间
                userAccount = userId.toString()
            }
        }
        val userInfo = UserInfo()
        mRtcEngine?.getUserInfoByUserAccount(userAccount, userInfo)
        // The uid is whatever the engine filled into userInfo, so an account unknown to the engine
        // yields the UserInfo's initial uid.
        return userInfo.uid
    }

    /**
     * 离开频道（ 退出房间）
     */
    override fun leaveChannel() {
        mRtcEngine?.leaveChannel()
        // Own uid is reset to 0 whenever the channel is left, and the audio focus taken on join
        // is given back.
        setAgoraUid(0)
        abandonAudioFocus()
    }

    /**
     * 清空AgoraSDK中操作回调
     */
    override fun clearEventHandler() {
        // Releases the handler but, unlike removeHandler, leaves it registered and the field set,
        // so setRTCEventListener will reuse it.
        mAgoraRTCEventHandler?.release()
    }

    /**
     * Logs whenever the engine already exists, which happens on each repeated init.
     */
    private fun isInitialized(): Boolean {
        if (mRtcEngine != null) {
            log("声网已经初始化")
            return true
        }
        return false
    }

    private fun getContext(): Context? {
        return mContextReference?.get()
    }

    /**
     * RTCEngine 释放
     */
    override fun release() {
        // Leaves the channel and detaches the handler before destroying; destroy runs on a new
        // thread so the caller does not wait for it.
        leaveChannel()
        removeHandler()
        Thread { RtcEngine.destroy() }.start()
        // Cleared at once, so isInitialized is false and init may create a new engine while
        // destroy may still be running on the other thread.
        mRtcEngine = null
    }

    /**
     * 设置自己声网Uid
     */
    override fun setAgoraUid(agoraUid: Int) {
        this.mAgoraUid = agoraUid
    }

    /**
     * 获取自己声网Uid
     */
    override fun getAgoraUid(): Int {
        return mAgoraUid
    }

    /**
     * 先关闭再重新开启音频模块
     */
    override fun restartAudio() {
        // Disable comes before enable so the audio module is restarted; each call is skipped when
        // no engine exists.
        mRtcEngine?.disableAudio()
        mRtcEngine?.enableAudio()
    }

    fun log(msg: String) {
        // Tags each message with RTC_LOG, the same tag joinChannel passes to Log.d.
        GMLogUtils.d("RTC_LOG,$msg")
    }
}
