/*
 * Builds parameter maps for the RTC voice-room server endpoints, attaches a callback to a request
 * object for each one, and sends it with either a GET or a POST variant. initEnterGame is the
 * entry point. When it succeeds, it saves the returned user id into the shared RTCRoomManager
 * options, starts the voice and IM SDKs, and shows the floating UI. It then fires the box-relation
 * check and the gift-bag request, and only after that marks the manager initialized and notifies
 * the caller. Most other methods just forward the caller's callback. joinRoom (heartbeat form),
 * teamHandle, exitGame, guildRoleChange and guildHandle attach their own callback classes instead.
 * Room ids and the join de-duplication map come from the HeartBeatHelper singleton.
 */
package com.galravex.rtc.http

import android.app.Activity
import android.view.View

import com.galravex.lib.SDKContextHolder
import com.galravex.lib.authentication.SDKServiceUtil
import com.galravex.lib.network.net.BaseHttpRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.log.GMLogUtils
import com.galravex.rtc.RTCRoomCons
import com.galravex.rtc.RTCRoomManager
import com.galravex.rtc.entity.CheckBoxRoomBean
import com.galravex.rtc.entity.MicPersonListBean
import com.galravex.rtc.entity.OnlinePersonsBean
import com.galravex.rtc.entity.RelatedGuildListBean
import com.galravex.rtc.entity.RoomDetailsBean
import com.galravex.rtc.http.request.BanOperateRequest
import com.galravex.rtc.http.request.ChangeRoomModelRequest
import com.galravex.rtc.http.request.CheckBoxRoomRequest
import com.galravex.rtc.http.request.CreateRoomRequest
import com.galravex.rtc.http.request.ExitGameRequest
import com.galravex.rtc.http.request.GuildChangeRequest
import com.galravex.rtc.http.request.GuildRelateBoxRequest
import com.galravex.rtc.http.request.InitEnterGameRequest
import com.galravex.rtc.http.request.JoinRoomRequest
import com.galravex.rtc.http.request.MicOperateRequest
import com.galravex.rtc.http.request.MicPersonListRequest
import com.galravex.rtc.http.request.OnlinePersonRequest
import com.galravex.rtc.http.request.QueryRelatedGuildListRequest
import com.galravex.rtc.http.request.RTCGiftBagShowRequest
import com.galravex.rtc.http.request.RelateBoxRequest
import com.galravex.rtc.http.request.RoleChangeRequest
import com.galravex.rtc.http.request.RoomAllBannedRequest
import com.galravex.rtc.http.request.RoomDetailRequest
import com.galravex.rtc.http.request.RoomHeartRequest
import com.galravex.rtc.http.request.RoomInstructionsRequest
import com.galravex.rtc.http.request.ShieldMicOperateRequest
import com.galravex.rtc.http.request.TempHandleRequest
import com.galravex.rtc.http.request.TrackUploadRequest
import com.galravex.rtc.listener.IRTCRoomInitCallback
import com.galravex.rtc.listener.RTCRoomListener

import java.util.HashMap

/**
 * @Desc rtc房间网络请求帮助类
 */
class HttpHelper {

    private var mRTCRoomListener: RTCRoomListener? = null


    fun setRTCRoomListener(rtcRoomListener: RTCRoomListener) {
        this.mRTCRoomListener = rtcRoomListener
    }

    /**
     * 初始化入口
     */
    fun initEnterGame() {
        // Passes a null callback, so the outcome only drives internal state and the floating UI.
        initEnterGame(null)
    }

    fun initEnterGame(initCallback: IRTCRoomInitCallback?) {
        // If options or gameInfo is missing, the method returns without sending anything, so
        // neither initSuccess nor initError is ever called.
        val rtcOptions = RTCRoomManager.getRTCOptions() ?: return
        val gameInfo = rtcOptions.gameInfo ?: return
        // linkedMapOf keeps insertion order, so the logged map and the sent body list the fields
        // in exactly this order.
        val hashMap = linkedMapOf<String, Any?>()
        hashMap["gameId"] = gameInfo.gameId
        hashMap["guildId"] = gameInfo.guildId
        hashMap["guildNumber"] = gameInfo.guildNumber
        hashMap["headImg"] = gameInfo.headImg
        // iconUrl carries the fixed literal only for the box entry type; every other entry type
        // sends an empty string.
        hashMap["iconUrl"] = if (rtcOptions.enterType == RTCRoomCons.ENTER_TYPE_BOX) "996" else ""
        hashMap["roleId"] = gameInfo.roleId
        hashMap["serverId"] = gameInfo.serverId
        hashMap["uniqueId"] = gameInfo.uniqueId
        hashMap["originUserId"] = gameInfo.originUserId
        hashMap["userName"] = gameInfo.userName
        // boxUserId is sent here but not by rejoinGame, which otherwise builds the same field set.
        hashMap["boxUserId"] = rtcOptions.boxUserId
        GMLogUtils.d("RTC_LOG,$hashMap")
        val request = InitEnterGameRequest().apply {
            this.callback = object : BaseHttpRequest.Callback<ResponseBean<*>>() {
                override fun onRequestSuccess(data: ResponseBean<*>?) {
                    GMLogUtils.d("RTC_LOG,initEnterGame,$data")
                    var imId: Int? = null
                    // If the payload is not an Int, the cast throws and the catch stores 0 as the
                    // user id. A null payload casts to null and is stored as 0 too.
                    try {
                        imId = data?.data as Int?
                    } catch (e: Exception) {
                        imId = 0
                    }
                    // The id is written back into the shared gameInfo before anything else runs,
                    // because showGiftBag and later requests read userId from there. A failed cast
                    // or a null payload both leave 0.
                    RTCRoomManager.getRTCOptions()?.gameInfo?.userId = imId ?: 0
                    //初始化声网SDK
                    RTCRoomManager.initAgoraSdk(SDKContextHolder.getContext(), null)
                    //初始化环信SDK
                    RTCRoomManager.initHxSdk(
                        SDKContextHolder.getContext(),
                        RTCRoomManager.getRTCOptions()?.emOptions
                    )

                    val rtcViewService = SDKServiceUtil.getRTCViewService()
                    //按入口形式显示全局浮窗或浮窗内容
                    if (RTCRoomManager.getRTCOptions()?.entranceForm == true) {
                        // entranceForm true means the global floating window is shown. This path
                        // needs the held SDK context to be an Activity, otherwise the cast throws.
                        // When entranceForm is false, only the float content view is made visible.
                        rtcViewService?.showFloatWindow(SDKContextHolder.getContext() as Activity)
                    } else {
                        rtcViewService?.setFloatContentViewVisibility(View.VISIBLE)
                    }
                    // The relation check and the gift bag only send requests, and their responses
                    // arrive later. setInitialized(true) runs before initSuccess, so a caller's
                    // initSuccess already sees the manager as initialized.
                    guildRelateBoxFlag()
                    //礼包显示
                    showGiftBag()
                    RTCRoomManager.setInitialized(true)

                    initCallback?.initSuccess()
                }

                // On failure the floating UI is hidden or collapsed using the same entranceForm
                // rule as on success. Only code 98206 still marks the manager initialized; any
                // other code leaves the flag unchanged. initError is called in both cases.
                override fun onRequestDefeat(data: ResponseBean<*>?) {
                    GMLogUtils.d("RTC_LOG,initEnterGame,$data")

                    val rtcViewService = SDKServiceUtil.getRTCViewService()
                    //按入口形式隐藏全局浮窗或浮窗内容
                    if (RTCRoomManager.getRTCOptions()?.entranceForm == true) {
                        rtcViewService?.hideFloatWindow()
                    } else {
                        rtcViewService?.setFloatContentViewVisibility(View.GONE)
                    }

                    if (data?.code == 98206) {
                        RTCRoomManager.setInitialized(true)
                    }

                    initCallback?.initError()
                }
            }
        }
        // Sends the map with the POST JSON variant. The callback above is attached before sending,
        // so it is in place when the response arrives.
        request.sendPostJsonThreeRequest(hashMap)
    }


    /**
     * 请求礼包显示
     */
    private fun showGiftBag() {
        // GiftBagShowCallback handles the response; nothing here waits for it.
        val giftShowRequest = RTCGiftBagShowRequest()
        giftShowRequest.callback = GiftBagShowCallback()
        val map = HashMap<String, Any?>()
        map["type"] = 1
        // toString on a null chain gives the text "null". So if options or gameInfo is absent, the
        // server receives "null" for userId and gameId instead of a number.
        map["userId"] = RTCRoomManager.getRTCOptions()?.gameInfo?.userId.toString()
        map["gameId"] = RTCRoomManager.getRTCOptions()?.gameInfo?.gameId.toString()
        giftShowRequest.sendGetThreeRequest(map)
    }


    /**
     * 请求一次是否关联了盒子
     */
    fun guildRelateBoxFlag() {
        // Game entry type stops here with no loading indicator and no request. Other entry types
        // show the loading indicator first and then request the relation flag.
        val rtcOptions = RTCRoomManager.getRTCOptions()
        if (rtcOptions != null) {
            if (rtcOptions.enterType == RTCRoomCons.ENTER_TYPE_GAME) {
                return
            }
        }

        //显示加载框
        SDKServiceUtil.getRTCViewService().showLoadLocal(false)

        val gameInfo = rtcOptions?.gameInfo ?: return
        val map = linkedMapOf<String, Any?>()
        map["guildId"] = gameInfo.guildId
        map["gameId"] = gameInfo.gameId
        map["boxRoomId"] = rtcOptions.boxRoomId
        val relateBoxRequest = GuildRelateBoxRequest()
        // The callback is given the same options object whose guildId, gameId and boxRoomId were
        // sent, so it can act on that entry context.
        relateBoxRequest.callback = GuildRelateBoxFlagCallback(rtcOptions)
        relateBoxRequest.sendGetThreeRequest(map)

    }

    /**
     * 切换模式
     * @param fromType 1：安卓，2：IOS，其它：3
     * @param modelType 房间类型：1：一对一，2：小班课，3：会议,4:盒子包房
     */
    fun changeRoomModel(
        fromType: Int,
        modelType: Int,
        roomId: Int,
        userId: Int,
        isSdk: Boolean,
        callback: BaseHttpRequest.Callback<ResponseBean<*>>
    ) {
        // Plain pass-through: every argument goes into the body unchanged, and the caller's
        // callback receives the response.
        val hashMap = linkedMapOf<String, Any?>()
        hashMap["fromType"] = fromType
        hashMap["modelType"] = modelType
        hashMap["roomId"] = roomId
        hashMap["userId"] = userId
        hashMap["isSdk"] = isSdk
        val request = ChangeRoomModelRequest().apply {
            this.callback = callback
        }
        request.sendPostJsonThreeRequest(hashMap)
    }

    /**
     * 创建房间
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
        callback: BaseHttpRequest.Callback<ResponseBean<*>>,
    ) {

        val hashMap = linkedMapOf<String, Any?>()
        hashMap["account"] = account
        hashMap["fromType"] = fromType
        hashMap["gameId"] = gameId
        hashMap["gameName"] = gameName
        hashMap["gameServer"] = gameServer
        hashMap["guildCreateTime"] = guildCreateTime
        hashMap["guildId"] = guildId
        hashMap["guildName"] = guildName
        hashMap["modelType"] = modelType
        hashMap["nickName"] = nickName
        hashMap["serverId"] = serverId
        hashMap["userId"] = userId
        hashMap["uniqueId"] = uniqueId
        // typeId is always 0. platFlag falls back to an empty string when options or platform is
        // null.
        hashMap["typeId"] = 0 //固定传0
        hashMap["platFlag"] = RTCRoomManager.getRTCOptions()?.platform ?: ""

        val request = CreateRoomRequest().apply {
            this.callback = callback
        }
        request.sendPostJsonThreeRequest(hashMap)
    }


    /**
     * 根据SDK房间号id 组关联或解除盒子房间
     */
    fun relation996BoxRoom(
        boxRoomId: Int,
        operateType: Int,
        sdkRoomId: Int,
        callback: BaseHttpRequest.Callback<ResponseBean<*>>
    ) {
        // operateType chooses between relating and releasing the box room for the given SDK room
        // id; the values are passed through unchecked.
        val hashMap = linkedMapOf<String, Any?>()
        hashMap["boxRoomId"] = boxRoomId
        hashMap["operateType"] = operateType
        hashMap["sdkRoomId"] = sdkRoomId

        val request = RelateBoxRequest().apply {
            this.callback = callback
        }
        request.sendPostJsonThreeRequest(hashMap)
    }

    /**
     * 进入房间
     * @param fromType  1：安卓，2：IOS，其它：3
     */
    fun joinRoom(
        fromType: Int,
        roomType: Int,
        roleId: Int,
        roomId: Int,
        userId: Int,
        callback: BaseHttpRequest.Callback<ResponseBean<RoomDetailsBean>>
    ) {
        // Only fromType, roleId, roomId and userId are sent; roomType is not put into the map. The
        // response is typed as RoomDetailsBean for the caller.
        val hashMap = linkedMapOf<String, Any?>()
        hashMap["fromType"] = fromType
        hashMap["roleId"] = roleId
        hashMap["roomId"] = roomId
        hashMap["userId"] = userId
        val request = JoinRoomRequest().apply {
            this.callback = callback
        }
        request.sendPostJsonThreeRequest(hashMap)
    }

    fun joinRoom(roomType: Int, roleId: Int, roomId: Int, userId: Int, isHeartBeat: Boolean) {
        // A roomId of 0 is treated as "no room", and nothing is sent.
        if (roomId == 0) return
        var joinRoomKey = ""
        // In heartbeat mode, the key built from roomType and roomId is looked up in
        // HeartBeatHelper.joinRoomMap, and a true entry skips the request. For example, a second
        // heartbeat join for the same roomType and roomId returns here while the first is still
        // marked. Outside heartbeat mode the key stays empty and no check is made.
        if (isHeartBeat) {
            joinRoomKey = HeartBeatHelper.get().getHeartBeatJoinRoomKey(roomType, roomId)
            if (HeartBeatHelper.get().joinRoomMap[joinRoomKey] == true) return
        }

        // JoinRoomCallback receives the mode, key, room type and this helper so it can handle the
        // response for that join.
        val callback = JoinRoomCallback(isHeartBeat, joinRoomKey, roomType, this)
        val hashMap = linkedMapOf<String, Any?>()
        // In this form the fromType field carries the roomType argument.
        hashMap["fromType"] = roomType
        hashMap["roleId"] = roleId
        hashMap["roomId"] = roomId
        hashMap["userId"] = userId
        GMLogUtils.d("RTC_LOG, joinRoom,map=$hashMap")
        val request = JoinRoomRequest()
        request.callback = callback
        request.sendPostJsonThreeRequest(hashMap)
    }


    /**
     * 获取房间内的人数列表
     */
    fun onlinePersonList(
        fromType: Int,
        needOrder: Int,
        roomId: Int,
        userId: Int,
        callback: BaseHttpRequest.Callback<ResponseBean<OnlinePersonsBean>>
    ) {
        val hashMap = linkedMapOf<String, Any?>()
        hashMap["fromType"] = fromType
        hashMap["needOrder"] = needOrder
        hashMap["roomId"] = roomId
        hashMap["userId"] = userId
        val request = OnlinePersonRequest().apply {
            this.callback = callback
        }
        // Uses the GET variant, so these parameters go out as a query rather than a JSON body.
        request.sendGetThreeRequest(hashMap)
    }


    /**
     * 整个房间禁麦禁言
     * 操作类型，1禁言，2禁麦，3解禁
     */
    fun allTaboo(
        fromType: Int,
        operateType: Int,
        roomId: Int,
        userId: Int,
        callback: BaseHttpRequest.Callback<ResponseBean<*>>
    ) {
        // Room-wide ban: operateType 1 mutes chat, 2 mutes microphones and 3 lifts the ban. The
        // value is not validated here.
        val hashMap = linkedMapOf<String, Any?>()
        hashMap["fromType"] = fromType
        hashMap["operateType"] = operateType
        hashMap["roomId"] = roomId
        hashMap["userId"] = userId
        val request = RoomAllBannedRequest().apply {
            this.callback = callback
        }
        request.sendPostJsonThreeRequest(hashMap)
    }


    /**
     * 成员禁麦禁言
     * 操作类型，1禁言，2禁麦，3解禁
     */
    fun memberTaboo(
        userId: Int,
        fromType: Int,
        operateType: Int,
        roomId: Int,
        operateUserId: Int,
        isSdk: Boolean,
        callback: BaseHttpRequest.Callback<ResponseBean<*>>
    ) {
        // Same field set as memberReceiverOperation, but sent to the ban endpoint with POST JSON
        // rather than GET.
        val hashMap = linkedMapOf<String, Any?>()
        hashMap["userId"] = userId
        hashMap["fromType"] = fromType
        hashMap["operateType"] = operateType
        hashMap["roomId"] = roomId
        hashMap["operateUserId"] = operateUserId
        hashMap["isSdk"] = isSdk
        val request = BanOperateRequest().apply {
            this.callback = callback
        }
        request.sendPostJsonThreeRequest(hashMap)
    }


    /**
     * 屏蔽指定成员
     * 操作类型 1屏蔽 2取消屏蔽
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
        val hashMap = linkedMapOf<String, Any?>()
        hashMap["userId"] = userId
        hashMap["fromType"] = fromType
        hashMap["operateType"] = operateType
        hashMap["roomId"] = roomId
        hashMap["operateUserId"] = operateUserId
        hashMap["isSdk"] = isSdk
        // Shield toggle: operateType 1 shields and 2 unshields. Unlike memberTaboo, it uses the
        // GET variant.
        val request = ShieldMicOperateRequest().apply {
            this.callback = callback
        }
        request.sendGetThreeRequest(hashMap)
    }


    /**
     * 入互动房(队伍处理，下线或上线)
     * OUT_OF_LINE = 0（退队），FORMAL = 1 （加入队），IN_TEMP = 2（复命队），TEMP_EXPIRED = 3（清除临命队）
     * @param operateType  操作类型  0:退队操作 1:入队操作 2:复命操作 3:清除临命操作
     */
    fun teamHandle(guildId: String, operateType: Int, roleId: Int, uniqueId: String, originUserId: String) {
        val callback = TeamHandleCallback(roleId, operateType, originUserId, guildId)
        val hashMap = linkedMapOf<String, Any?>()
        // The loading indicator appears only for join (1) and clear (3). Leave (0) and resume (2)
        // run without it.
        if (operateType == 1 || operateType == 3) {
            //显示加载框
            SDKServiceUtil.getRTCViewService().showLoadLocal(false)
        }
        if (operateType == 2) {//操作类型  0:退队操作 1:入队操作 2:复命操作 3:清除临命操作
            // For resume (2) only, an extra joinStayUserId field is added, and it takes the
            // guildId argument's value.
            hashMap["joinStayUserId"] = guildId
        }
        hashMap["guildId"] = guildId
        hashMap["operateType"] = operateType
        hashMap["roleId"] = roleId
        hashMap["uniqueId"] = uniqueId
        hashMap["originUserId"] = originUserId
        hashMap["gameId"] = RTCRoomManager.getRTCOptions()?.gameInfo?.gameId ?: 0
        // teamId and teamRoleId are written into the shared gameInfo before the request is sent,
        // so they change even if the server rejects the operation.
        RTCRoomManager.getRTCOptions()?.gameInfo?.teamId = guildId
        RTCRoomManager.getRTCOptions()?.gameInfo?.teamRoleId = roleId
        val request = TempHandleRequest().apply {
            this.callback = callback
        }
        request.sendPostJsonThreeRequest(hashMap)
    }


    /**
     * 房间详情
     */
    fun roomDetails(
        roomId: Int,
        fromType: Int,
        userId: Int,
        callback: BaseHttpRequest.Callback<ResponseBean<RoomDetailsBean>>
    ) {
        // Uses GET; the caller's callback receives the typed RoomDetailsBean response.
        val hashMap = linkedMapOf<String, Any?>()
        hashMap["roomId"] = roomId
        hashMap["fromType"] = fromType
        hashMap["userId"] = userId
        val request = RoomDetailRequest().apply {
            this.callback = callback
        }
        request.sendGetThreeRequest(hashMap)
    }


    /**
     * 退出游戏
     */
    fun exitGame(guildId: String, uniqueId: String, userId: String) {
        // Each call creates a new ExitGameCallback, which handles the response; the caller gets no
        // result back.
        val callback = ExitGameCallback()
        val hashMap = linkedMapOf<String, Any?>()
        hashMap["guildId"] = guildId
        hashMap["uniqueId"] = uniqueId
        hashMap["userId"] = userId
        val request = ExitGameRequest().apply {
            this.callback = callback
        }
        request.sendPostJsonThreeRequest(hashMap)
    }


    /**
     * 上麦下麦
     * @param {micIndex} 麦位下标 0-8
     * @param {operateType} 操作类型 1上麦，2下麦
     * @param {operateUserId} 操作人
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
        // micIndex is documented as 0 to 8 and operateType as 1 up or 2 down, but neither is
        // checked here. The response is the updated mic list.
        val hashMap = linkedMapOf<String, Any?>()
        hashMap["fromType"] = fromType
        hashMap["micIndex"] = micIndex
        hashMap["operateType"] = operateType
        hashMap["operateUserId"] = operateUserId
        hashMap["roomId"] = roomId
        hashMap["userId"] = userId
        hashMap["isSdk"] = isSdk
        val request = MicOperateRequest().apply {
            this.callback = callback
        }
        request.sendPostJsonThreeRequest(hashMap)
    }


    /**
     * 上麦列表
     */
    fun micPersonList(
        fromType: Int,
        roomId: Int,
        userId: Int,
        callback: BaseHttpRequest.Callback<ResponseBean<List<MicPersonListBean>>>
    ) {
        // Uses GET; the typed list of mic-seat occupants goes to the caller.
        val hashMap = linkedMapOf<String, Any?>()
        hashMap["fromType"] = fromType
        hashMap["roomId"] = roomId
        hashMap["userId"] = userId
        val request = MicPersonListRequest().apply {
            this.callback = callback
        }
        request.sendGetThreeRequest(hashMap)
    }


    /**
     * 校验盒子用户已经在包房中
     */
    fun checkBoxRoom(boxUserId: Int, callback: BaseHttpRequest.Callback<ResponseBean<CheckBoxRoomBean>>) {
        // The only parameter is boxUserId, sent as a GET query.
        val hashMap = linkedMapOf<String, Any?>()
        hashMap["boxUserId"] = boxUserId
        val request = CheckBoxRoomRequest().apply {
            this.callback = callback
        }
        request.sendGetThreeRequest(hashMap)
    }


    /**
     * 游戏切换职务
     * roleId 目标职务Id
     */
    fun guildRoleChange(guildId: String, roleId: Int, uniqueId: String, originUserId: String) {
        val request = RoleChangeRequest()
        val hashMap = linkedMapOf<String, Any?>()
        hashMap["guildId"] = guildId
        hashMap["roleId"] = roleId
        hashMap["uniqueId"] = uniqueId
        hashMap["originUserId"] = originUserId
        // gameId falls back to 0 if options or gameInfo is missing. The map is logged before
        // sending.
        hashMap["gameId"] = RTCRoomManager.getRTCOptions()?.gameInfo?.gameId ?: 0
        GMLogUtils.d("RTC_LOG,guildRoleChange,map=$hashMap")
        request.callback = GuildRoleChangeCallback()
        request.sendPostJsonThreeRequest(hashMap)
    }


    /**
     * 游戏呼叫\人员切换队伍
     * @param operatorType  0:呼叫 1:人员切换队伍
     */
    fun guildHandle(operatorType: Int, guildId: String, uniqueId: String, originUserId: String) {
        val request = GuildChangeRequest()
        val hashMap = linkedMapOf<String, Any?>()
        hashMap["guildId"] = guildId
        hashMap["operatorType"] = operatorType
        hashMap["uniqueId"] = uniqueId
        hashMap["originUserId"] = originUserId
        hashMap["gameId"] = RTCRoomManager.getRTCOptions()?.gameInfo?.gameId ?: 0
        // operatorType is passed into GuildHandleCallback as well as the body, so the response
        // handler knows whether this was a call (0) or a team switch (1).
        request.callback = GuildHandleCallback(operatorType)
        request.sendPostJsonThreeRequest(hashMap)
    }

    /**
     * 房间心跳
     */
    fun requestGuildRoomId(callback: BaseHttpRequest.Callback<ResponseBean<String>>) {
        val request = RoomHeartRequest()
        val hashMap = linkedMapOf<String, Any?>()
        val rtcOptions = RTCRoomManager.getRTCOptions()
        val gameInfo = rtcOptions?.gameInfo
        // fromType is always 1. Missing values fall back to userId 0 and to empty strings for
        // uniqueId, gameId and guildId, so the request is sent even without options.
        hashMap["fromType"] = 1
        hashMap["userId"] = gameInfo?.userId ?: 0
        hashMap["uniqueId"] = gameInfo?.uniqueId ?: ""
        hashMap["gameId"] = gameInfo?.gameId ?: ""
        hashMap["guildId"] = gameInfo?.guildId ?: ""
        request.callback = callback
        request.sendGetThreeRequest(hashMap)
    }



    /**
     * 重新进入游戏
     */
    fun rejoinGame(callback: BaseHttpRequest.Callback<ResponseBean<*>>) {
        // Uses the same endpoint and fields as initEnterGame, except boxUserId, but the raw
        // response goes straight to the caller. No SDK setup, floating UI change, follow-up
        // request or initialized flag happens here.
        val rtcOptions = RTCRoomManager.getRTCOptions() ?: return
        val gameInfo = rtcOptions.gameInfo ?: return
        val hashMap = linkedMapOf<String, Any?>()
        hashMap["gameId"] = gameInfo.gameId
        hashMap["guildId"] = gameInfo.guildId
        hashMap["headImg"] = gameInfo.headImg
        hashMap["iconUrl"] = if (rtcOptions.enterType == RTCRoomCons.ENTER_TYPE_BOX) "996" else ""
        hashMap["roleId"] = gameInfo.roleId
        hashMap["serverId"] = gameInfo.serverId
        hashMap["uniqueId"] = gameInfo.uniqueId
        hashMap["originUserId"] = gameInfo.originUserId
        hashMap["userName"] = gameInfo.userName
        GMLogUtils.d("RTC_LOG,$hashMap")
        val request = InitEnterGameRequest().apply {
            this.callback = callback
        }
        request.sendPostJsonThreeRequest(hashMap)
    }


    fun trackUpload(type: Int, guildId: String) {
        // Passing 0 makes trackUpload fall back to HeartBeatHelper's related box room id.
        trackUpload(type, guildId, 0)
    }
    /**
     * 埋点上传
     * type 1：解除公会关联，2：加入公会房间，3：创建关联关系
     */
    fun trackUpload(type: Int, guildId: String, boxRoomId: Int) {
        val request = TrackUploadRequest()
        val rtcOptions = RTCRoomManager.getRTCOptions()
        val gameInfo = rtcOptions?.gameInfo
        val map = linkedMapOf<String, Any?>()
        // Maps the track type constant to a series name. An unrecognised type gives an empty
        // series, and the event is still uploaded.
        val series = when(type) {
            RTCRoomCons.TRACK_UPLOAD_GUILD_DISSOLVE -> "box_voice_relieve_union"
            RTCRoomCons.TRACK_UPLOAD_GUILD_MEMBER_ENTER -> "box_voice_union_enter_room"
            RTCRoomCons.TRACK_UPLOAD_GUILD_RELATION_BOX -> "box_voice_relation"
            else -> {
                ""
            }
        }
        map["series"] = series
        map["union_id"] = guildId//公会ID
        map["union_name"] = gameInfo?.guildName ?: ""//公会名称
        map["union_room_id"] = HeartBeatHelper.get().mGuildRoomId//公会房间号
        // 0 selects the stored related box room. For example, trackUpload(type, guildId, 0) sends
        // mRelateBoxRoomId, while boxRoomId 42 sends 42.
        map["box_room_id"] = if (boxRoomId == 0) HeartBeatHelper.get().mRelateBoxRoomId else boxRoomId//关联、取消关联盒子房间号
        map["user_id"] = gameInfo?.userId ?: 0//用户ID
        map["game_id"] = gameInfo?.gameId ?: 0//游戏ID
        map["server_id"] = gameInfo?.serverId ?: 0//服务器ID
        map["game_name"] = gameInfo?.gameName ?: ""//游戏名称
        map["server_name"] = gameInfo?.gameServer ?: ""//服务器名称
        // No callback is attached, and it uses sendPostRequest rather than the JSON variant that
        // the other POST endpoints use.
        request.sendPostRequest(map)
    }


    /**
     * 根据包房，分页，获取已被包房关联的公会列表
     */
    fun queryRelatedGuildList(
        boxRoomId: Int,
        page: Int,
        size: Int,
        callback: BaseHttpRequest.Callback<ResponseBean<RelatedGuildListBean>>
    ) {
        val hashMap = linkedMapOf<String, Any?>()
        // page and size are sent exactly as given; no defaults or bounds are applied here.
        hashMap["boxRoomId"] = boxRoomId
        hashMap["page"] = page
        hashMap["size"] = size
        val request = QueryRelatedGuildListRequest().apply {
            this.callback = callback
        }
        request.sendGetThreeRequest(hashMap)
    }


    /**
     * 房间说明
     */
    fun roomInstructions(
        callback: BaseHttpRequest.Callback<ResponseBean<String>>
    ) {
        val request = RoomInstructionsRequest().apply {
            this.callback = callback
        }
        // The only endpoint sent with no parameter map; the caller gets the instruction text as a
        // String.
        request.sendGetThreeRequest()
    }

}
