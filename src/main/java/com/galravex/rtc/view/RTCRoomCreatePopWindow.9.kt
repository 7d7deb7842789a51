/*
 * Shows a voice-room pop-up window and routes incoming chat messages to it. Incoming messages are
 * passed first to setMsgData and then filtered by the active tab (0, 1 or other). Each tab filters
 * by its own room-entry time from the shared HeartBeatHelper singleton and by a room id, then
 * branches on the custom message event name. View changes are posted to mContext's UI thread, and
 * most event handling goes to parseAndHandle helpers that receive this window. The guild tab also
 * relies on requestGuildRoomId having stored a room id in HeartBeatHelper before its messages can
 * match.
 */
package com.galravex.rtc.view

import android.app.Activity
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.hyphenate.chat.EMCustomMessageBody
import com.hyphenate.chat.EMMessage
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.network.net.BaseHttpRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.rtc.RTCRoomManager
import com.galravex.rtc.http.HeartBeatHelper
import com.galravex.rtc.view.chat.IGMChatShowListener
import com.galravex.rtc.view.giftbag.view.RTCGiftBagIconView

/**
 * A pop window that also acts as the chat message listener and the gift-bag receive callback, so
 * incoming IM traffic arrives in onHandleMessage and is turned into view changes here.
 */
class RTCRoomCreatePopWindow : BasePopWindow(), View.OnClickListener,
        IGMChatShowListener,RTCGiftBagIconView.OnGiftBagReceiveCallBack {
    /**
     * Picks which branch of onHandleMessage runs; 0 and 1 have their own branches and every other
     * value falls into the last one.
     */
    var currentTabIndex = 0//tab索引：0魔盒；1公会；2组队
    /**
     * Host activity; it anchors showAtLocation and is used to post view updates to the UI thread.
     * While it is null the window is never anchored and every runOnUiThread block is skipped.
     */
    private var mContext: Activity? = null
    /**
     * Compared with the imId field of guild-tab messages; while it is null the imId path matches
     * only messages that carry no imId.
     */
    var mImId: String? = null
    /**
     * Dismissed together with the window in dismissPopWindow.
     */
    private var explainDialog: BaseDialogHolder? = null
    /**
     * Hidden when a guild-tab online_num message arrives.
     */
    private var roomIsBanLayout: LinearLayout? = null

    /**
     * 请求公会房间ID
     */
    private fun requestGuildRoomId() {
        // The callback stops the progress animation on both success and failure, so it ends
        // however the request turns out.
        val callback: BaseHttpRequest.Callback<ResponseBean<String>> =
                object : BaseHttpRequest.Callback<ResponseBean<String>>() {
                    override fun onRequestSuccess(data: ResponseBean<String>?) {
                        stopProgressAnimation()
                        // The response data arrives as a String and must be parsed to an Int
                        // before it is stored.
                        var roomId: Int? = null
                        try {
                            // For example, "123" becomes 123, while "abc" throws
                            // NumberFormatException and takes the catch branch.
                            roomId = data?.data?.toInt()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // A response that cannot be parsed falls back to room id 0 instead of
                            // aborting, so the guild view is still shown.
                            roomId = 0
                        }
                        // Stored in the shared HeartBeatHelper so the guild branch of
                        // onHandleMessage can compare incoming roomId values against it.
                        HeartBeatHelper.get().mGuildRoomId = roomId!!
                        // The guild view is shown only after the id is stored, so anything it
                        // reads from HeartBeatHelper already holds the new id.
                        showGuildRoomView()
                    }

                    // On failure nothing is stored and the guild view is not shown; only the
                    // server message is logged.
                    override fun onRequestDefeat(data: ResponseBean<*>?) {
                        stopProgressAnimation()
                        val msg = data?.msg
                        Log.e(SDKConstant.SDK_TAG, "请求行会语音房ID错误 $msg");
                    }
                }
        // If getHttpHelper returns null, the safe call skips the request and the callback never
        // runs.
        RTCRoomManager.getHttpHelper()?.requestGuildRoomId(callback)
    }

    /**
     * The dialog is dismissed only while the window itself is showing; calling this when the
     * window is already hidden leaves the dialog as it is.
     */
    fun dismissPopWindow() {
        if (isShowing) {
            dismiss()
            explainDialog?.dismiss()
        }
    }

    /**
     * When checkRTCOptions fails, the window is not shown and currentShowWindowStatus is left
     * unchanged.
     */
    fun showPopWindow() {
        if (!checkRTCOptions()) {
            return
        }
        if (!isShowing) {
            // The status is set to 1 before the window is shown, so RTCRoomViewManager records it
            // as shown even if anchoring fails.
            RTCRoomViewManager.get().currentShowWindowStatus = 1
            // Anchored to the activity's decor view at the left edge with no offset; with a null
            // activity the anchor is null.
            showAtLocation(mContext?.window?.decorView, Gravity.LEFT, 0, 0)
        }
    }

    /**
     * Called with a batch of chat messages. The whole batch goes to setMsgData first, then each
     * message is checked against the active tab and its room. Only custom-body messages whose
     * roomId matches have their event acted on.
     */
    override fun onHandleMessage(messages: List<EMMessage>?) {
        // Every message reaches setMsgData, including ones that the tab filters below then skip.
        setMsgData(messages)
        // A null list is still given to setMsgData, but the event loop below is skipped.
        messages?.run {
            for (message in this) {
                // currentTabIndex is read once for every message, so a tab change partway through
                // a batch affects only the messages that follow it.
                when (currentTabIndex) {
                    0 -> {
                        // Messages older than the moment the user entered the box room are
                        // skipped; for example, a message at 1000 is ignored when the entry time
                        // is 2000. This keeps earlier room events from being applied.
                        if (message.msgTime < HeartBeatHelper.get().mEnterBoxRoomTime) {
                            continue
                        }
                        // Only custom message bodies carry the event name and params used below;
                        // other bodies are ignored.
                        if (message.body is EMCustomMessageBody) {
                            val messageBody = message.body as EMCustomMessageBody
                            val params = messageBody.params
                            // A missing roomId becomes "", so it never matches a real room id in
                            // the comparison below.
                            val curRoomId = params["roomId"] as String? ?: ""
                            val imId = params["imId"] as String?
                            Log.i("RTC_LOG", "curRoomId=$curRoomId,params=$params")
                            // Both sides are compared as strings; if getRTCOptions returns null,
                            // the template yields "null" and no real roomId matches.
                            if (curRoomId == "${RTCRoomManager.getRTCOptions()?.boxRoomId}") {
                                // Event names not listed here fall through the when with no
                                // action.
                                when (messageBody.event()) {
                                    "all_ban" -> {
                                        //禁言整个房间
                                        val operateType = params["operateType"] as String? ?: ""
                                        // Only mute-all on versus anything else is checked, so any
                                        // operateType other than OPERATE_BAN shows the
                                        // microphone-on view.
                                        mContext?.runOnUiThread {
                                            if (operateType == RTCStatusConstant.OPERATE_BAN) {
                                                tv_waiting_black_seat_msg.visibility = View.GONE
                                                tv_black_mic_on.visibility = View.GONE
                                                tv_black_mic_off.visibility = View.VISIBLE
                                            } else {
                                                tv_waiting_black_seat_msg.visibility = View.GONE
                                                tv_black_mic_on.visibility = View.VISIBLE
                                                tv_black_mic_off.visibility = View.GONE
                                            }
                                        }
                                        // showMsgTip runs on the calling thread right away, while
                                        // the view changes are posted to run on the UI thread.
                                        showMsgTip(true)
                                    }

                                    "voice_ban" -> {
                                        //禁言个人
                                        var operateType = params["operateType"] as String? ?: ""
                                        var uid = params["uid"] as String? ?: ""
                                        // A per-user mute is applied only when the uid is the
                                        // current box user, but showMsgTip below runs for every
                                        // voice_ban in this room.
                                        if (uid == "${RTCRoomManager.getRTCOptions()?.boxUserId}") {
                                            mContext?.runOnUiThread {
                                                if (operateType == RTCStatusConstant.OPERATE_BAN) {
                                                    tv_waiting_black_seat_msg.visibility =
                                                        View.GONE
                                                    tv_black_mic_on.visibility = View.GONE
                                                    tv_black_mic_off.visibility = View.VISIBLE
                                                } else {
                                                    tv_waiting_black_seat_msg.visibility =
                                                        View.GONE
                                                    tv_black_mic_on.visibility = View.VISIBLE
                                                    tv_black_mic_off.visibility = View.GONE
                                                }
                                            }
                                        }
                                        showMsgTip(true)
                                    }

                                    "back_banned" -> {
                                        //限制上麦
                                        mContext?.runOnUiThread {
                                            // The full params map is passed on, so the handler
                                            // reads its own fields from it.
                                            parseAndHandleBackBannedMsg(params, this@RTCRoomCreatePopWindow)
                                        }
                                    }

                                    "back_banned_end" -> {
                                        //限制上麦结束
                                        mContext?.runOnUiThread {
                                            parseAndHandleBackBannedEndMsg(this@RTCRoomCreatePopWindow)
                                        }
                                    }

                                    "close_mic" -> {
                                        //关麦
                                        var operateType = params["operateType"] as String? ?: ""
                                        var uid = params["uid"] as String? ?: ""
                                        // Here the check is reversed: only OPERATE_OPEN turns the
                                        // microphone on, and every other operateType shows it as
                                        // off.
                                        if (uid == "${RTCRoomManager.getRTCOptions()?.boxUserId}") {
                                            mContext?.runOnUiThread {
                                                if (operateType == RTCStatusConstant.OPERATE_OPEN) {
                                                    tv_waiting_black_seat_msg.visibility =
                                                        View.GONE
                                                    tv_black_mic_on.visibility = View.VISIBLE
                                                    tv_black_mic_off.visibility = View.GONE
                                                } else {
                                                    tv_waiting_black_seat_msg.visibility =
                                                        View.GONE
                                                    tv_black_mic_on.visibility = View.GONE
                                                    tv_black_mic_off.visibility = View.VISIBLE
                                                }
                                            }
                                        }
                                        showMsgTip(true)
                                    }

                                    "crowd_plat" -> {
                                        //人群操作
                                        val actionType = params["actionType"] as String?
                                        val crowdType = params["crowdType"] as String?
                                        val uid = params["uid"] as String?
                                        mContext?.runOnUiThread {
                                            // actionType, crowdType and uid are passed as read and
                                            // may be null, because they have no "" default.
                                            parseAndHandleCrowdPlatMsg(
                                                actionType,
                                                uid,
                                                crowdType,
                                                this@RTCRoomCreatePopWindow
                                            )
                                        }
                                    }

                                    "online_num" -> { //人群数量播报
                                        val number = params["number"] as String?
                                        mContext?.runOnUiThread {
                                            // number is passed unparsed and may be null.
                                            parseAndHandleOnlineNumMsg(number, this@RTCRoomCreatePopWindow)
                                        }
                                    }

                                    "change_model" -> {
                                        //切换模式
                                        val userId = params["userId"] as String? ?: ""
                                        // A mode change is skipped when the current box user sent
                                        // it, so the user's own change is not applied a second
                                        // time.
                                        if (userId != "${RTCRoomManager.getRTCOptions()?.boxUserId}") {
                                            mContext?.runOnUiThread {
                                                parseAndHandleChangeModeMsg(
                                                    params,
                                                    this@RTCRoomCreatePopWindow
                                                )
                                            }
                                        }
                                    }

                                    "dissolve_room" -> {
                                        //解散语音房
                                        mContext?.runOnUiThread {
                                            parseAndHandleDissloveRoomMsg(this@RTCRoomCreatePopWindow)
                                        }
                                    }

                                    "voice_mic_operate" -> {
                                        // In this branch the tip is shown before the params are
                                        // read, and the user id is read from the "uid" key.
                                        showMsgTip(true)
                                        var operateType = params["operateType"] as String? ?: ""
                                        var userId = params["uid"] as String? ?: ""
                                        mContext?.runOnUiThread {
                                            parseAndHandleMicOnMsg(
                                                userId,
                                                operateType,
                                                this@RTCRoomCreatePopWindow
                                            )
                                        }
                                    }

                                    "voice_kick_out" -> {
                                        //当前用户被踢出
                                        val userName = params["userName"] as String? ?: ""
                                        val outTime = params["outTime"] as String? ?: ""
                                        val outMsg = params["outMsg"] as String? ?: ""
                                        val userId = params["uid"] as String? ?: ""
                                        mContext?.runOnUiThread {
                                            // userName, outTime and outMsg default to "" when
                                            // missing, so the handler always gets non-null
                                            // strings.
                                            parseAndDialogHolder(
                                                userId,
                                                this@RTCRoomCreatePopWindow,
                                                userName,
                                                outTime,
                                                outMsg
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Guild tab: the same kind of dispatch as the box tab, but it filters by the
                    // guild entry time and compares user ids with gameInfo.userId instead of
                    // boxUserId.
                    1 -> {
                        // Messages older than the moment of entering the guild room are dropped,
                        // just as the box tab drops older box-room messages.
                        if (message.msgTime < HeartBeatHelper.get().mEnterGuildRoomTime) continue
                        if (message.body is EMCustomMessageBody) {
                            val messageBody = message.body as EMCustomMessageBody
                            val params = messageBody.params
                            val curRoomId = params["roomId"] as String? ?: ""
                            // Unlike the box and team tabs, imId defaults to "" here, so it
                            // matches a null mImId only if mImId is also "".
                            val imId = params["imId"] as String? ?: ""
                            Log.i("RTC_LOG", "curRoomId=$curRoomId,params=$params")
                            // A message is accepted when any one of these holds: its roomId equals
                            // the guild room id, its roomId equals the related box room id, or its
                            // imId equals mImId. For example, roomId "0" matches when the guild id
                            // request failed to parse and stored 0.
                            if (curRoomId == "${HeartBeatHelper.get().mGuildRoomId}"
                                    || curRoomId == "${HeartBeatHelper.get().mRelateBoxRoomId}"
                                    || mImId == imId) {
                                // The guild tab adds change_room_im and role_change events on top
                                // of the box tab's set.
                                when (messageBody.event()) {
                                    "all_ban" -> {
                                        //禁言整个房间
                                        val operateType = params["operateType"] as String? ?: ""
                                        mContext?.runOnUiThread {
                                            parseAndHandleMuteAllMsg(operateType, this@RTCRoomCreatePopWindow)
                                        }
                                        // The tip is shown for every all_ban event in the matched
                                        // room, whatever the operateType.
                                        showMsgTip(true)
                                    }

                                    "voice_ban" -> { //禁言个人
                                        var operateType = params["operateType"] as String? ?: ""
                                        var uid = params["uid"] as String? ?: ""
                                        // With null options or null gameInfo, the template gives
                                        // "null", so a voice_ban for a real uid is not applied.
                                        if (uid == "${RTCRoomManager.getRTCOptions()?.gameInfo?.userId}") {
                                            mContext?.runOnUiThread {
                                                parseAndHandleMuteMsg(operateType, this@RTCRoomCreatePopWindow)
                                            }
                                        }
                                        showMsgTip(true)
                                    }

                                    "back_banned" -> {
                                        //限制上麦
                                        mContext?.runOnUiThread {
                                            parseAndHandleBackBannedMsg2(params, this@RTCRoomCreatePopWindow)
                                        }
                                    }

                                    "back_banned_end" -> {
                                        //限制上麦结束
                                        mContext?.runOnUiThread {
                                            parseAndHandleBackBannedEndMsg2(this@RTCRoomCreatePopWindow)
                                        }
                                    }

                                    "close_mic" -> { //关麦
                                        var operateType = params["operateType"] as String? ?: ""
                                        var uid = params["uid"] as String? ?: ""
                                        if (uid == "${RTCRoomManager.getRTCOptions()?.gameInfo?.userId}") {
                                            mContext?.runOnUiThread {
                                                parseAndHandleCloseMicMsg(operateType, this@RTCRoomCreatePopWindow)
                                            }
                                        }
                                        showMsgTip(true)
                                    }

                                    "change_room_im" -> {
                                        //切换房间IM
                                        mContext?.runOnUiThread {
                                            parseAndHandleChangeRoomImMsg(this@RTCRoomCreatePopWindow)
                                        }
                                    }

                                    "crowd_plat" -> {
                                        //人群操作
                                        val actionType = params["actionType"] as String?
                                        val crowdType = params["crowdType"] as String?
                                        val uid = params["uid"] as String?
                                        mContext?.runOnUiThread {
                                            parseAndHandleCrowdPlatMsg2(
                                                actionType,
                                                uid,
                                                crowdType,
                                                this@RTCRoomCreatePopWindow
                                            )
                                        }
                                    }

                                    "online_num" -> { //人群数量播报
                                        val actionType = params["actionType"] as String?
                                        val crowdType = params["crowdType"] as String?
                                        val number = params["number"] as String?
                                        val uid = params["uid"] as String?
                                        roomIsBanLayout?.visibility = View.GONE
                                        mContext?.runOnUiThread {
                                            // Only number is passed on; the actionType, crowdType
                                            // and uid read above are not used.
                                            parseAndHandleCrowdMsg(this@RTCRoomCreatePopWindow, number)
                                        }
                                    }

                                    "change_model" -> { //切换模式
                                        val userId = params["userId"] as String? ?: ""
                                        // The sender's own change_model event is ignored; any
                                        // other user's change is handled.
                                        if (userId != "${RTCRoomManager.getRTCOptions()?.gameInfo?.userId}") {
                                            mContext?.runOnUiThread {
                                                parseAndHandleChangeModeMsg2(
                                                    params,
                                                    this@RTCRoomCreatePopWindow
                                                )
                                            }
                                        }
                                    }

                                    "role_change" -> {
                                        //身份变化
                                        mContext?.runOnUiThread {
                                            // The whole params map is passed so the handler can
                                            // read the role fields itself.
                                            parseAndHandleRoleChangeMsg(
                                                params,
                                                this@RTCRoomCreatePopWindow
                                            )
                                        }
                                    }

                                    "dissolve_room" -> {
                                        //解散语音房
                                        mContext?.runOnUiThread {
                                            parseAndHandleDissloveRoomMsg2(this@RTCRoomCreatePopWindow)
                                        }
                                    }

                                    "voice_mic_operate" -> { //操作上麦
                                        var operateType = params["operateType"] as String? ?: ""
                                        var uid = params["uid"] as String? ?: ""
                                        mContext?.runOnUiThread {
                                            parseAndHandleMicOnMsg2(
                                                uid,
                                                operateType,
                                                this@RTCRoomCreatePopWindow
                                            )
                                        }
                                    }

                                    "voice_kick_out" -> { //当前用户被踢出
                                        val userName = params["userName"] as String? ?: ""
                                        val outTime = params["outTime"] as String? ?: ""
                                        val outMsg = params["outMsg"] as String? ?: ""
                                        val userId = params["uid"] as String? ?: ""
                                        mContext?.runOnUiThread {
                                            parseAndDialogHolder2(userId, this@RTCRoomCreatePopWindow,
                                                    userName, outTime, outMsg)
                                        }
                                    }
                                }
                            }
                        }
                    }

                    else -> {
                        // Team tab, used for any index other than 0 or 1: messages from before the
                        // team-room entry time are dropped.
                        if (message.msgTime < HeartBeatHelper.get().mEnterTeamRoomTime) continue
                        if (message.body is EMCustomMessageBody) {
                            val messageBody = message.body as EMCustomMessageBody
                            val params = messageBody.params
                            val curRoomId = params["roomId"] as String? ?: ""
                            val imId = params["imId"] as String?
                            if (curRoomId == "${HeartBeatHelper.get().mTeamRoomId}") {
                                // None of the team events call showMsgTip, and this tab has no
                                // voice_ban, crowd_plat, change_model, change_room_im or
                                // voice_kick_out case.
                                when (messageBody.event()) {
                                    "all_ban" -> {
                                        //禁言整个房间
                                        val operateType = params["operateType"] as String? ?: ""
                                        // Uses the same mute-all handler as the guild tab.
                                        mContext?.runOnUiThread {
                                            parseAndHandleMuteAllMsg(operateType, this@RTCRoomCreatePopWindow)
                                        }
                                    }

                                    "close_mic" -> {
                                        //关麦
                                        var operateType = params["operateType"] as String? ?: ""
                                        var uid = params["uid"] as String? ?: ""
                                        // The microphone change is applied only when the uid is
                                        // the current game user.
                                        if (uid == "${RTCRoomManager.getRTCOptions()?.gameInfo?.userId}") {
                                            mContext?.runOnUiThread {
                                                parseAndHandleCloseMicMsg(operateType, this@RTCRoomCreatePopWindow)
                                            }
                                        }
                                    }

                                    "back_banned" -> {
                                        //限制上麦
                                        mContext?.runOnUiThread {
                                            parseAndHandlerTeamBackBannedMsg(params, this@RTCRoomCreatePopWindow)
                                        }
                                    }

                                    "online_num" -> { //人群数量播报
                                        mContext?.runOnUiThread {
                                            // The number param is not read; the handler gets only
                                            // this window.
                                            triggerTeamRoomOnlineNumChange(this@RTCRoomCreatePopWindow)
                                        }
                                    }

                                    "role_change" -> {
                                        mContext?.runOnUiThread {
                                            parseAndHandleTeamRoleChange(
                                                    params,
                                                    this@RTCRoomCreatePopWindow
                                            )
                                        }
                                    }

                                    "dissolve_room" -> {
                                        mContext?.runOnUiThread {
                                            // Each tab has its own dissolve handler, and this one
                                            // serves the team room.
                                            parseAndHandleDissloveRoomMsg3(this@RTCRoomCreatePopWindow)
                                        }
                                    }

                                    "back_banned_end" -> {
                                        //限制上麦结束
                                        mContext?.runOnUiThread {
                                            parseAndHandleBackBannedEndMsg3(this@RTCRoomCreatePopWindow)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            }

        }
    }

}
