/*
 * A process-wide singleton that coordinates a voice-room feature. It holds the options, the HTTP
 * helper, the RTC engine proxy and the IM client proxy as nullable static state. Most room
 * operations forward to the helper or the engine and do nothing while that piece is null. The code
 * implies a call order: preInit sets up the context and HttpManager, init stores options and sends
 * the enter-game request, initAgoraSdk and initHxSdk lazily build the SDK wrappers, and exitGame
 * tears them down. mInitialized is set true only through setInitialized, never by init itself, so
 * init keeps re-running until that happens.
 */
package com.galravex.rtc

import android.app.Activity
import android.content.Context
import android.view.View

import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMOptions
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.authentication.SDKServiceUtil
import com.galravex.lib.network.net.BaseHttpRequest
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.HttpManager
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.log.GMLogUtils
import com.galravex.rtc.agora.AgoraRTCEngine
import com.galravex.rtc.entity.CheckBoxRoomBean
import com.galravex.rtc.entity.MicPersonListBean
import com.galravex.rtc.entity.OnlinePersonsBean
import com.galravex.rtc.entity.RTCOptions
import com.galravex.rtc.entity.RelatedGuildListBean
import com.galravex.rtc.entity.RoomDetailsBean
import com.galravex.rtc.http.HeartBeatHelper
import com.galravex.rtc.http.HttpHelper
import com.galravex.rtc.hx.HxIMClient
import com.galravex.rtc.interfaces.IBaseIMClient
import com.galravex.rtc.interfaces.IBaseRTCEngine
import com.galravex.rtc.listener.IMEventListener
import com.galravex.rtc.listener.IRTCRoomInitCallback
import com.galravex.rtc.listener.RTCEventListener
import com.galravex.rtc.listener.RTCRoomListener
import com.galravex.rtc.proxy.IMClientProxy
import com.galravex.rtc.proxy.RTCEngineProxy

import io.agora.rtc2.RtcEngine

import kotlin.jvm.JvmStatic

/**
 * 语音族 管理类
 */
object RTCRoomManager {

    //是否已经初始化过
    private var mInitialized: Boolean = false
    //是否已经点击过语音球
    private var isClickVoiceBall: Boolean = false

    /**
     * Created once in init and never cleared, not even by exitGame, so every forwarding method
     * below is a no-op only before the first init.
     */
    private var mHttpHelper: HttpHelper? = null

    /**
     * Replaced by init and setOptions. guildHandle changes its gameInfo in place, so anyone
     * holding the same RTCOptions object sees those guild changes.
     */
    private var mRTCOptions: RTCOptions? = null

    /**
     * Read only by setClickMicListener; exitGame does not clear it.
     */
    private var mInitCallback: IRTCRoomInitCallback? = null

    /**
     * Built lazily by initAgoraSdk and set back to null by exitGame and destroyRtcEngine; while it
     * is null the mute methods return -1.
     */
    private var mRtcEngine: IBaseRTCEngine? = null

    /**
     * Built lazily by initHxSdk; exitGame logs out and nulls it, so the next initHxSdk creates a
     * fresh client.
     */
    private var mIMClient: IBaseIMClient? = null

    @JvmStatic
    fun preInit(context: Context) {
        // There is no guard here, so each call sets the application context and initializes
        // HttpManager again.
        SDKContextHolder.setApplicationContext(context)
        HttpManager.init(context)
        GMLogUtils.d("RTC_LOG,preInit start")
    }


    @JvmStatic
    fun init(context: Context, rtcOptions: RTCOptions) {
        init(context, rtcOptions, null)
    }

    @JvmStatic
    fun init(context: Context, rtcOptions: RTCOptions, initCallback: IRTCRoomInitCallback?) {
        // Returns quietly only after setInitialized(true). Before that, every call overwrites the
        // callback and options and sends the enter-game request again.
        if (isInitialized()) return
        mInitCallback = initCallback
        GMLogUtils.d("RTC_LOG,init start")
        // Because toString is called on a nullable value, a missing gameInfo or gameId is stored
        // as the text "null".
        HttpConstant.SDK_GAME_ID = rtcOptions.gameInfo?.gameId.toString()
        //设置sdk的context
        SDKContextHolder.setSDKContext(context)

        // 保存参数
        mRTCOptions = rtcOptions

        //实例化http帮助类,处理所有http请求的类
        if (null == mHttpHelper) {
            mHttpHelper = HttpHelper()
        }

        // The callback may be null; the two-argument overload always passes null, which also
        // clears mInitCallback above.
        mHttpHelper?.initEnterGame(initCallback)
    }

    @JvmStatic
    fun initAgoraSdk(context: Context, rtcEventListener: RTCEventListener?): RtcEngine? {
        GMLogUtils.d("RTC_LOG,initAgoraSdk")
        // Only the first call builds the engine. Later calls ignore both the context and the
        // listener and return the existing engine, so a listener supplied later must go through
        // setRTCEventListener.
        if (mRtcEngine == null) {
            mRtcEngine = RTCEngineProxy(AgoraRTCEngine())
            // The listener is attached before the engine's init runs.
            rtcEventListener?.let {
                mRtcEngine?.setRTCEventListener(rtcEventListener)
            }
            mRtcEngine?.init(context)
        }
        // Returns null when the proxy yields no Agora engine.
        return mRtcEngine?.getAgoraRTCEngine()
    }

    @JvmStatic
    fun initHxSdk(context: Context, emOptions: EMOptions?): EMClient? {
        GMLogUtils.d("RTC_LOG,initHxSdk")
        // Lazy as with the RTC engine: on later calls emOptions is ignored until exitGame clears
        // the client.
        if (mIMClient == null) {
            mIMClient = IMClientProxy(HxIMClient())
            mIMClient?.init(context, emOptions)
        }

        return mIMClient?.getEMClient()
    }

    @JvmStatic
    fun setClickMicListener() {
        // The flag is never reset, not even by exitGame, so clickVoiceBall fires at most once per
        // process. If no callback is stored on the first click, it is never delivered afterwards.
        if (!isClickVoiceBall) {
            isClickVoiceBall = true
            mInitCallback?.clickVoiceBall()
        }
    }

    @JvmStatic
    fun setOptions(rtcOptions: RTCOptions) {
        // Leaves HttpConstant.SDK_GAME_ID alone, since only init sets it from the options.
        mRTCOptions = rtcOptions
    }

    /**
     * 移除语音引擎回调
     */
    @JvmStatic
    fun removeRTCEventListener() {
        // Does nothing when no engine exists.
        mRtcEngine?.removeHandler()
    }

    @JvmStatic
    fun setIMEventListener(imEventListener: IMEventListener) {
        // Does nothing before initHxSdk or after exitGame. The listener is not stored for a client
        // created later.
        mIMClient?.setIMEventListener(imEventListener)
    }

    /**
     * 监听语音频道回调
     */
    @JvmStatic
    fun setRTCEventListener(rtcEventListener: RTCEventListener) {
        // Does nothing before initAgoraSdk; unlike initAgoraSdk, this replaces the listener on an
        // existing engine.
        mRtcEngine?.setRTCEventListener(rtcEventListener)
    }

    /**
     *  监听代理服务器主动返回的通知
     */
    @JvmStatic
    fun setRTCRoomListener(rtcRoomListener: RTCRoomListener) {
        // Does nothing before init has created the helper.
        mHttpHelper?.setRTCRoomListener(rtcRoomListener)
    }

    /**
     *此方法用于暂停或重启本地音频采集。
     */
    @JvmStatic
    fun muteLocalAudioStream(muted: Boolean): Int {
        // Returns -1 when there is no engine; any other value comes from the engine.
        return mRtcEngine?.muteLocalAudioStream(muted) ?: -1
    }

    /**
     *此方法用于暂停接收远端用户/主播的音频流。
     */
    @JvmStatic
    fun muteRemoteAudioStream(uid: Int, muted: Boolean): Int {
        return mRtcEngine?.muteRemoteAudioStream(uid, muted) ?: -1
    }

    /**
     * 此方法用于暂停接收所有远端音频流。
     */
    @JvmStatic
    fun muteAllRemoteAudioStreams(muted: Boolean): Int {
        return mRtcEngine?.muteAllRemoteAudioStreams(muted) ?: -1
    }

    /**
     * 公会处理
     * @param operatorType 入会,退会，解散，公会信息更新
     */
    @JvmStatic
    fun guildHandle(operatorType: Int, guildId: String, guildName: String, uniqueId: String, originUserId: String, guildCreateTime: Long) {
        // Create records the caller as chair with the new guild id, name and creation time, then
        // redraws the room view. The SDK context set in init must be an Activity or null, or the
        // cast throws.
        if (operatorType == RTCRoomCons.GUILD_OPERATOR_TYPE_CREATE) {
            //更新本地保存的公会信息
            mRTCOptions?.gameInfo?.guildCreateTime = guildCreateTime
            mRTCOptions?.gameInfo?.roleId = RTCRoomCons.GUILD_ROLE_ID_CHAIR
            mRTCOptions?.gameInfo?.guildId = guildId
            mRTCOptions?.gameInfo?.guildName = guildName
            val rtcViewService = SDKServiceUtil.getRTCViewService()
            rtcViewService.updateRTCRoomView(SDKContextHolder.getContext() as Activity?, 1)
        }
        // A dissolve is tracked first, then it goes through the shared cleanup below.
        if (operatorType == RTCRoomCons.GUILD_OPERATOR_TYPE_DISSOLVE) {
            mHttpHelper?.trackUpload(RTCRoomCons.TRACK_UPLOAD_GUILD_DISSOLVE, guildId)
        }

        // Dissolve and leave both zero the heartbeat's guild room id, reset the role to member and
        // empty the guildId; guildName is left unchanged.
        if (operatorType == RTCRoomCons.GUILD_OPERATOR_TYPE_DISSOLVE || operatorType == RTCRoomCons.GUILD_OPERATOR_TYPE_LEAVE) {
            HeartBeatHelper.get().mGuildRoomId = 0
            //清空公会信息，角色重置为普通成员
            mRTCOptions?.gameInfo?.roleId = RTCRoomCons.GUILD_ROLE_ID_MEMBER
            mRTCOptions?.gameInfo?.guildId = ""
            val rtcViewService = SDKServiceUtil.getRTCViewService()
            rtcViewService.updateRTCRoomView(SDKContextHolder.getContext() as Activity?, 1)
        }

        // Join sets the id and name but keeps the cached roleId.
        if (operatorType == RTCRoomCons.GUILD_OPERATOR_TYPE_JOIN) {
            mRTCOptions?.gameInfo?.guildId = guildId
            mRTCOptions?.gameInfo?.guildName = guildName
            val rtcViewService = SDKServiceUtil.getRTCViewService()
            rtcViewService.updateRTCRoomView(SDKContextHolder.getContext() as Activity?, 1)
        }

        // Every operator type, including ones matched by none of the branches above, is sent to
        // the server after the local updates.
        mHttpHelper?.guildHandle(operatorType, guildId, uniqueId, originUserId)
    }

    /**
     * 公会角色改变
     * @param  roleId 公会中成员角色id	0=会长、1=副会长、2=普通成员
     */
    @JvmStatic
    fun guildRoleChange(guildId: String, roleId: Int, uniqueId: String, originUserId: String) {
        // A chair of the cached guild who is demoted to member is tracked as a dissolve. Example:
        // cached guildId "g1" with the chair role, called with ("g1", member), triggers the track
        // upload and then the request. The cached roleId is not updated here.
        if (mRTCOptions?.gameInfo?.guildId == guildId && mRTCOptions?.gameInfo?.roleId == RTCRoomCons.GUILD_ROLE_ID_CHAIR && roleId == RTCRoomCons.GUILD_ROLE_ID_MEMBER) {
            mHttpHelper?.trackUpload(RTCRoomCons.TRACK_UPLOAD_GUILD_DISSOLVE, guildId)
        }
        mHttpHelper?.guildRoleChange(guildId, roleId, uniqueId, originUserId)
    }

    @JvmStatic
    fun exitGame() {
        // A null guildId (no guild) is sent as "". The !! throws when options, gameInfo or uniqueId
        // is null, before any release step, so nothing below runs. A null userId is sent as the
        // text "null".
        mHttpHelper?.exitGame(mRTCOptions?.gameInfo?.guildId ?: "", mRTCOptions?.gameInfo?.uniqueId!!, mRTCOptions?.gameInfo?.userId.toString())
        // After the exit request, the heartbeat stops, the engine is released and dropped, the IM
        // client logs out with true and is dropped, and the flag is cleared so init can run again.
        HeartBeatHelper.get().release()
        mRtcEngine?.release()
        mRtcEngine = null
        mIMClient?.logout(true)
        mIMClient = null
        mInitialized = false
        val rtcViewService = SDKServiceUtil.getRTCViewService()
        // Removing the view is skipped when no view service is available.
        if (rtcViewService != null) {
            rtcViewService.destroyRTCRoomView()
            // A true entranceForm hides the whole floating window. False, or null options, only
            // hides its content view.
            if (mRTCOptions?.entranceForm == true) {
                rtcViewService.hideFloatWindow()
            } else {
                rtcViewService.setFloatContentViewVisibility(View.GONE)
            }
        }
    }

    /**
     * 设置扬声器
     */
    @JvmStatic
    fun setSpeakerphone(enabled: Boolean) {
        mRtcEngine?.setSpeakerphone(enabled)
    }

    /**
     * 设置心跳为首次提交
     */
    @JvmStatic
    fun startHeartBeat() {
        // Marks the next heartbeat as the first submission.
        HeartBeatHelper.get().firstHeartBeat()
    }

    @JvmStatic
    fun getRTCOptions(): RTCOptions? {
        return mRTCOptions
    }

    @JvmStatic
    fun getHttpHelper(): HttpHelper? {
        return mHttpHelper
    }

    /**
     * Unlike most members this is not JvmStatic; it returns null before initAgoraSdk and after
     * exitGame or destroyRtcEngine.
     */
    fun getRTCEngine(): IBaseRTCEngine? {
        return mRtcEngine
    }

    /**
     * Returns null before initHxSdk and after exitGame.
     */
    fun getIMClient(): IBaseIMClient? {
        return mIMClient
    }

    /**
     * 设置是否已经初始化
     */
    internal fun setInitialized(initialized: Boolean) {
        mInitialized = initialized
    }

    //该对象是否被初始化（若true，代表可以正常使用）
    fun isInitialized(): Boolean {
        // Logs on every call that finds it true, which includes the check at the top of init.
        if (mInitialized) {
            GMLogUtils.d("RTC_LOG,it has been initialized")
        }
        return mInitialized
    }

    fun changeRoomModel(fromType: Int, modelType: Int, roomId: Int, userId: Int, isSdk: Boolean, callback: BaseHttpRequest.Callback<ResponseBean<*>>) {
        // As in every forwarding method here, the callback is never invoked when the helper is
        // null.
        mHttpHelper?.changeRoomModel(fromType, modelType, roomId, userId, isSdk, callback = callback)
    }

    /**
     * 创建语音房
     *
     * @param account         厂商需要的账号
     * @param fromType        来源端 1=RN 2=Android 3=IOS
     * @param gameId          游戏id
     * @param gameName        游戏名字
     * @param gameServer      厂商游戏区服
     * @param guildCreateTime 公会创建时间
     * @param guildId         厂商唯一公会id
     * @param guildName       公会名字
     * @param modelType       1=小房间，2=中房间，3=大房间
     * @param nickName        用户名字
     * @param serverId        游戏区服id
     * @param uniqueId        厂商游戏账号
     */
    fun createRoom(
        account: String,
        fromType: Int,
        gameId: Int,
        gameName: String,
        gameServer: String,
        guildCreateTime: Long,
        guildId: String,
        guildName: String,
        modelType: Int,
        nickName: String,
        serverId: Int,
        uniqueId: String,
        userId: Int,
        callback: BaseHttpRequest.Callback<ResponseBean<*>>
    ) {
        // Passes the fields through unchanged; nothing is checked or cached locally.
        mHttpHelper?.createRoom(
            account, fromType, gameId, gameName, gameServer, guildCreateTime,
            guildId, guildName, modelType, nickName, serverId, uniqueId, userId, callback = callback
        )
    }

    /**
     * 在线成员列表
     *
     * @param fromType  来源端 1=RN 2=Android 3=IOS
     * @param needOrder 获取顺序 1=fansNum值排序 2=createTime降序
     * @param roomId    语音房间id
     * @param userId    用户id
     */
    fun onlinePersonList(
        fromType: Int,
        needOrder: Int,
        roomId: Int,
        userId: Int,
        callback: BaseHttpRequest.Callback<ResponseBean<OnlinePersonsBean>>
    ) {
        // Only forwards; the returned list is not stored here.
        mHttpHelper?.onlinePersonList(fromType, needOrder, roomId, userId, callback = callback)
    }

    /**
     * 房间全员禁麦/解禁
     *
     * @param fromType    来源端 1=RN 2=Android 3=IOS
     * @param operateType 操作类型 1=禁麦 2=解禁
     * @param roomId      语音房间id
     * @param userId      用户id
     */
    fun allTaboo(
        fromType: Int,
        operateType: Int,
        roomId: Int,
        userId: Int,
        callback: BaseHttpRequest.Callback<ResponseBean<*>>
    ) {
        // operateType is passed unchecked; only the server interprets it.
        mHttpHelper?.allTaboo(fromType, operateType, roomId, userId, callback)
    }

    /**
     * 成员禁言操作
     *
     * @param userId        用户id
     * @param fromType      来源端 1=RN 2=Android 3=IOS
     * @param operateType   操作类型 1=禁麦 2=解禁 3=私聊封禁 4=解除私聊封禁 5=邀请上麦 6=下麦 7=踢出语音房
     * @param roomId        语音房间id
     * @param operateUserId 当前操作人id
     */
    fun memberTaboo(
        userId: Int,
        fromType: Int,
        operateType: Int,
        roomId: Int?,
        operateUserId: Int,
        isSdk: Boolean,
        callback: BaseHttpRequest.Callback<ResponseBean<*>>
    ) {
        // A null roomId drops the request silently, and the callback is never called.
        roomId?.let {
            mHttpHelper?.memberTaboo(
                userId,
                fromType,
                operateType,
                roomId,
                operateUserId,
                isSdk = isSdk,
                callback = callback
            )
        }
    }

    /**
     * 成员接收操作
     *
     * @param userId        用户id
     * @param fromType      来源端 1=RN 2=Android 3=IOS
     * @param operateType   操作类型 1=接收队列邀请 2=取消接收
     * @param roomId        语音房间id
     * @param operateUserId 当前操作人id
     */
    fun memberReceiverOperation(
        userId: Int,
        fromType: Int,
        operateType: Int,
        roomId: Int,
        operateUserId: Int,
        isSdk: Boolean,
        callback: BaseHttpRequest.Callback<ResponseBean<*>>
    ) {
        // Forwards with positional arguments in the same order as the parameters.
        mHttpHelper?.memberReceiverOperation(
            userId,
            fromType,
            operateType,
            roomId,
            operateUserId,
            isSdk,
            callback
        )
    }

    /**
     * 关联盒子房间
     *
     * @param boxRoomId  盒子房间id
     * @param operateType 操作类型 1=关联 2=取消关联
     * @param sdkRoomId  语音房间id
     */
    fun relationBoxRoom(boxRoomId: Int, operateType: Int, sdkRoomId: Int, callback: BaseHttpRequest.Callback<ResponseBean<*>>) {
        // Forwards to the helper's relation996BoxRoom method with the arguments unchanged.
        mHttpHelper?.relation996BoxRoom(boxRoomId, operateType, sdkRoomId, callback)
    }

    /**
     * 小队处理
     * @param guildId 厂商唯一公会id
     */
    @JvmStatic
    fun teamHandle(guildId: String, operateType: Int, roleId: Int, uniqueId: String, originUserId: String) {
        // Unlike guildHandle, this leaves the cached gameInfo untouched.
        mHttpHelper?.teamHandle(guildId, operateType, roleId, uniqueId,originUserId)
    }

    /**
     * 加入房间
     *
     * @param fromType 1=RN 2=Android 3=IOS
     * @param roomId   语音房间id
     * @param roomType 房间类型 1=公会 2=Uid 3=以上都没有 4=小队房间
     * @param userId   用户id
     */
    fun joinRoom(
        fromType: Int,
        roomType: Int,
        roleId: Int,
        roomId: Int,
        userId: Int,
        callback: BaseHttpRequest.Callback<ResponseBean<RoomDetailsBean>>
    ) {
        // roomType and roleId are passed unchecked, and the returned room details are not cached
        // here.
        mHttpHelper?.joinRoom(fromType, roomType, roleId, roomId, userId, callback)
    }

    /**
     * 房间详情
     *
     * @param roomId   语音房间id
     * @param fromType 1=RN 2=Android 3=IOS
     * @param userId   用户id
     */
    fun roomDetails(
        roomId: Int,
        fromType: Int,
        userId: Int,
        callback: BaseHttpRequest.Callback<ResponseBean<RoomDetailsBean>>
    ) {
        // Read-only query with no local side effects.
        mHttpHelper?.roomDetails(roomId, fromType, userId, callback)
    }

    @JvmStatic
    fun destroyRtcEngine() {
        // Only drops the reference; unlike exitGame it does not call release(). The next
        // initAgoraSdk builds a new engine.
        mRtcEngine?.let {
            mRtcEngine = null
        }
    }


    /**
     * 麦位操作
     *
     * @param fromType      来源端 1=RN 2=Android 3=IOS
     * @param micIndex      麦位下标(0-5)下麦无需传
     * @param operateType   操作类型 1=上麦 2=下麦 3=禁麦 4=解禁(decr 只用于解禁)
     * @param operateUserId 当前操作人id
     * @param roomId        语音房间id
     * @param userId        用户id
     */
    fun micOperate(
        fromType: Int,
        micIndex: Int,
        operateType: Int,
        operateUserId: Int,
        roomId: Int,
        userId: Int,
        isSdk: Boolean,
        callback: BaseHttpRequest.Callback<ResponseBean<MutableList<MicPersonListBean>>>
    ) {
        // micIndex is sent even for operations that do not use it; any range check is left to the
        // server.
        mHttpHelper?.micOperate(
            fromType,
            micIndex,
            operateType,
            operateUserId,
            roomId,
            userId,
            isSdk,
            callback
        )
    }

    /**
     * 麦上成员
     *
     * @param fromType 1=RN 2=Android 3=IOS
     * @param roomId   语音房间id
     * @param userId   用户id
     */
    fun micPersonList(
        fromType: Int,
        roomId: Int,
        userId: Int,
        callback: BaseHttpRequest.Callback<ResponseBean<List<MicPersonListBean>>>
    ) {
        // Returns the current mic holders through the callback; nothing is kept here.
        mHttpHelper?.micPersonList(fromType, roomId, userId, callback)
    }

    /**
     * 查询盒子房间信息
     *
     * @param boxUserId 盒子用户id
     */
    fun checkBoxRoom(boxUserId: Int, callback: BaseHttpRequest.Callback<ResponseBean<CheckBoxRoomBean>>) {
        // Does not depend on any room state held by this object.
        mHttpHelper?.checkBoxRoom(boxUserId, callback)
    }

    /**
     * 查询关联工会列表
     *
     * @param boxRoomId 盒子房间id
     */
    fun queryRelatedGuildList(
        boxRoomId: Int,
        page: Int,
        size: Int,
        callback: BaseHttpRequest.Callback<ResponseBean<RelatedGuildListBean>>
    ) {
        // Paging values are passed unchanged.
        mHttpHelper?.queryRelatedGuildList(boxRoomId, page, size, callback)
    }

}
