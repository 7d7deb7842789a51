/*
 * Applies server instructions to a voice-room pop window that serves two room kinds: guild rooms
 * and box voice rooms. Each kind keeps its own flags for a room-wide mute, the user's own mute and
 * whether the mic is open. The companion handlers are given the window instance and write these
 * private flags first. Only then do they call updateMicStatus, so the mic UI is drawn from the new
 * values. Each handler then reloads either the member list (free mode) or the mic-seat list (room
 * mode), sets the taboo text and shows a toast.
 */
package com.galravex.rtc.view

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.galravex.lib.util.GMToastUtils
import com.galravex.rtc.RTCRoomManager
import com.galravex.rtc.http.HeartBeatHelper
import com.galravex.rtc.view.chat.IGMChatShowListener
import com.galravex.rtc.view.giftbag.view.RTCGiftBagIconView
import com.galravex.rtc.view.util.KickedTipDialog
import com.galravex.rtc.view.util.RtcRoomDialog

/**
 * Handles clicks, chat-visibility callbacks and gift-bag callbacks in one object. Its fields are
 * split into a box-room group and a guild-room group. The two groups are never read across: guild
 * handlers branch on isRelationBoxRoomModel, and box handlers branch on isRoomModel.
 */
class RTCRoomCreatePopWindow(
) : BasePopWindow(), View.OnClickListener, IGMChatShowListener, RTCGiftBagIconView.OnGiftBagReceiveCallBack {

    /**
     * Must be assigned before promptBoxRoomJoin, showKickedOwner or showKickedGuild builds a
     * dialog. Reading a lateinit var before that throws UninitializedPropertyAccessException.
     */
    private lateinit var mContext: Activity

    //麦序布局
    private var boxRoomWheatPreface: ConstraintLayout? = null

    //表示是否已经被设置为麦位上
    private var isWheatStand = false
    //当前是否是开麦状态
    private var boxFreeRoomMicOpened = false
    //当前用户是否被禁麦
    private var boxFreeRoomMicIsBan = false

    /**
     * onSwitchRoomModel sets this text to "娱乐模式" or "自由模式" in the same step that it sets
     * isRoomModel, so the label and the flag change together.
     */
    private var tvVoicePatternSwitch: TextView? = null
    //禁麦提示
    private var tabooTv: TextView? = null
    //是否是房间模式：true为房间模式，false为自由模式
    private var isRoomModel = false
    //房间在线人数
    private var tvRoomOnLineNum: ImageTextView? = null
    //（房间模式）语音房模式切换布局
    private var clVoicePatternSwitch: ConstraintLayout? = null
    //（自由模式）语音房布局
    private var boxRoomLayout: ConstraintLayout? = null
    //语音房标题
    private var clVoiceTopTitle: ConstraintLayout? = null
    //当前频道是否全员禁麦（true表示禁麦，false表示当前未设置状态）
    private var boxFreeRoomAllMicIsBan = false

    /**
     * 房间是否被禁用布局
     */
    private var roomIsBanLayout: LinearLayout? = null
    /**
     * promptBoxRoomJoin also reuses these two views to show an empty-room notice, so they are not
     * used only for bans.
     */
    private var roomIsBanDescTv: TextView? = null
    private var roomImgEmpty: ImageView? = null

    //底部布局
    private var bottomLayout: ConstraintLayout? = null


    //（公会房间）是否是关系房房间模式：true为关系房间模式，false为自由模式
    private var isRelationBoxRoomModel = false
    //当前频道是否全员禁麦（true表示禁麦，false表示当前未设置状态）
    private var guildRoomAllMicIsBan = false
    //当前是否是开麦状态
    private var guildRoomMicOpened = false
    //当前用户是否被禁麦
    private var guildRoomMicIsBan = false

    //（公会房间）语音房布局
    private var guildRoomLayout: ConstraintLayout? = null


    /**
     * The handlers take the window as a parameter instead of using this, and reach its private
     * members because the companion sits inside the class. Each mute handler acts only on
     * operateType "0" (mute) or "1" (unmute); any other string leaves all state and views
     * unchanged.
     */
    companion object {

        /**
         * （公会房间）全员禁麦指令
         */
        private fun applyGuildAllMicBan(operateType: String, popWindow: RTCRoomCreatePopWindow) {
            // In both branches the user's own mic-open flag is forced to false, so after any
            // change to the room-wide mute the user must turn the mic on again.
            if (operateType == "0") {//禁麦
                popWindow.guildRoomAllMicIsBan = true
                popWindow.guildRoomMicOpened = false
               // The tabooTv lines further down run after showTabooDesc, so they decide the final
               // visibility and the "全员禁麦中" text of tabooTv.
               popWindow.updateMicStatus()
                popWindow.showTabooDesc()

                // Guild rooms pick the list to reload from isRelationBoxRoomModel. Free mode calls
                // onlinePersonList(true); relation mode rebuilds the mic-seat list with
                // initWheatPrefaceList.
                if (!popWindow.isRelationBoxRoomModel) {
                    //语音数据
                    popWindow.onlinePersonList(true)
                }else{
                    popWindow.initWheatPrefaceList()
                }

                popWindow.tabooTv?.visibility = View.VISIBLE
                popWindow.tabooTv?.text = "全员禁麦中"
                GMToastUtils.show("全员禁麦中")
            }else if (operateType == "1"){//解除禁麦
                // Unlike the mute branch, this branch does not call showTabooDesc; it hides
                // tabooTv directly.
                popWindow.guildRoomAllMicIsBan = false
                popWindow.guildRoomMicOpened = false
                popWindow.tabooTv?.visibility = View.GONE
                //更新麦的状态
                popWindow.updateMicStatus()
                if (!popWindow.isRelationBoxRoomModel) {
                    //语音数据
                    popWindow.onlinePersonList(true)
                }else{
                    popWindow.initWheatPrefaceList()
                }
                GMToastUtils.show("全员禁麦已解除")
            }
        }

        /**
         * （语音房）全员禁麦指令
         */
        private fun applyBoxAllMicBan(operateType: String, popWindow: RTCRoomCreatePopWindow) {
            // Box-room version of the room-wide mute. It writes the boxFreeRoom* flags, chooses
            // the list by isRoomModel and reloads free mode with onBoxLinePersonList.
            if (operateType == "0") {//禁麦
                popWindow.boxFreeRoomAllMicIsBan = true
                popWindow.boxFreeRoomMicOpened = false
                popWindow.updateMicStatus()
                popWindow.showTabooDesc()

                if (!popWindow.isRoomModel) {
                    //语音数据
                    popWindow.onBoxLinePersonList()
                }else{
                    popWindow.initWheatPrefaceList()
                }

                popWindow.tabooTv?.visibility = View.VISIBLE
                popWindow.tabooTv?.text = "全员禁麦中"
                GMToastUtils.show("全员禁麦中")
            }else if (operateType == "1"){//解除禁麦
                popWindow.boxFreeRoomAllMicIsBan = false
                popWindow.boxFreeRoomMicOpened = false
                popWindow.tabooTv?.visibility = View.GONE
                //更新麦的状态
                popWindow.updateMicStatus()
                if (!popWindow.isRoomModel) {
                    //语音数据
                    popWindow.onBoxLinePersonList()
                }else{
                    popWindow.initWheatPrefaceList()
                }
                GMToastUtils.show("全员禁麦已解除")
            }
        }

        /**
         * （公会房间）当前用户禁麦通知
         */
        private fun applyGuildMicBan(operateType: String, popWindow: RTCRoomCreatePopWindow) {
            // Mute aimed at the current user only: tabooTv reads "禁麦中" rather than the room-wide
            // "全员禁麦中", and showTabooDesc is not called.
            if (operateType == "0") {//禁麦
                popWindow.guildRoomMicIsBan = true
                popWindow.guildRoomMicOpened = false
                //更新麦的状态
               popWindow.updateMicStatus()
                popWindow.tabooTv?.visibility = View.VISIBLE
                popWindow.tabooTv?.text = "禁麦中"

                if (!popWindow.isRelationBoxRoomModel) {
                    //语音数据
                    popWindow.onlinePersonList(true)
                }else{
                    popWindow.initWheatPrefaceList()
                }
                GMToastUtils.show("您已被禁麦")
            }else if (operateType == "1"){//解除禁麦
                popWindow.guildRoomMicIsBan = false
                popWindow.guildRoomMicOpened = false
                popWindow.tabooTv?.visibility = View.GONE
                //更新麦的状态
                popWindow.updateMicStatus()
                if (!popWindow.isRelationBoxRoomModel) {
                    //语音数据
                    popWindow.onlinePersonList(true)
                }else{
                    popWindow.initWheatPrefaceList()
                }
                GMToastUtils.show("您已被解除禁麦")
            }
        }

        /**
         * （语音房）当前用户禁麦通知
         */
        private fun applyBoxMicBan(operateType: String, popWindow: RTCRoomCreatePopWindow) {
            // Box-room counterpart of applyGuildMicBan. It changes only the user's own
            // boxFreeRoomMicIsBan and mic-open flags, leaving the room-wide flag as it was.
            if (operateType == "0") {//禁麦
                popWindow.boxFreeRoomMicIsBan = true
                popWindow.boxFreeRoomMicOpened = false
                //更新麦的状态
                popWindow.updateMicStatus()
                popWindow.tabooTv?.visibility = View.VISIBLE
                popWindow.tabooTv?.text = "禁麦中"

                if (!popWindow.isRoomModel) {
                    //语音数据
                    popWindow.onBoxLinePersonList()
                }else{
                    popWindow.initWheatPrefaceList()
                }
                GMToastUtils.show("您已被禁麦")
            }else if (operateType == "1"){//解除禁麦
                popWindow.boxFreeRoomMicIsBan = false
                popWindow.boxFreeRoomMicOpened = false
                popWindow.tabooTv?.visibility = View.GONE
                //更新麦的状态
                popWindow.updateMicStatus()
                if (!popWindow.isRoomModel) {
                    //语音数据
                    popWindow.onBoxLinePersonList()
                }else{
                    popWindow.initWheatPrefaceList()
                }
                GMToastUtils.show("您已被解除禁麦")
            }
        }

        /**
         * （语音房）当前用户禁麦通知，与 applyBoxMicBan 处理相同
         */
        private fun applyBoxUserMicBan(operateType: String, popWindow: RTCRoomCreatePopWindow) {
            if (operateType == "0") {//禁麦
                popWindow.boxFreeRoomMicIsBan = true
                popWindow.boxFreeRoomMicOpened = false
                //更新麦的状态
                popWindow.updateMicStatus()
                popWindow.tabooTv?.visibility = View.VISIBLE
                popWindow.tabooTv?.text = "禁麦中"

                if (!popWindow.isRoomModel) {
                    //语音数据
                    popWindow.onBoxLinePersonList()
                }else{
                    popWindow.initWheatPrefaceList()
                }
                GMToastUtils.show("您已被禁麦")
            }else if (operateType == "1"){//解除禁麦
                popWindow.boxFreeRoomMicIsBan = false
                popWindow.boxFreeRoomMicOpened = false
                popWindow.tabooTv?.visibility = View.GONE
                //更新麦的状态
                popWindow.updateMicStatus()
                if (!popWindow.isRoomModel) {
                    //语音数据
                    popWindow.onBoxLinePersonList()
                }else{
                    popWindow.initWheatPrefaceList()
                }
                GMToastUtils.show("您已被解除禁麦")
            }
        }

        /**
         * 房间人数变化
         */
        private fun updateBoxOnlineNum(userCount: String?, popWindow: RTCRoomCreatePopWindow) {
            // TextUtils.isEmpty is true for both null and "", and in either case the label keeps
            // its old text; for example "12" becomes "12人在线". The list reload and hiding the ban
            // layout happen whether or not a count arrived.
            if (!TextUtils.isEmpty(userCount)) {
                popWindow.tvRoomOnLineNum?.text = "${userCount}人在线"
            }
            if (!popWindow.isRoomModel) {
                //语音数据
                popWindow.onBoxLinePersonList()
            }else{
                popWindow.initWheatPrefaceList()
            }

            // Every member-count change hides the ban layout, so a count update also clears any
            // ban or empty-room screen still showing.
            popWindow.roomIsBanLayout?.visibility = View.GONE
        }

        /**
         * 房间人数变化通知：房主可选择重新进入语音房（左）或退出频道并显示空房间（右）
         */
        private fun promptBoxRoomJoin(userCount: String?, gameRoomId: String?, homeOwnerId: String?, popWindow: RTCRoomCreatePopWindow) {
            // The dialog opens only when the count is exactly "1"; "2", "" or null do nothing. It
            // also needs the user to be the owner, the box user id (as text) to equal gameRoomId,
            // and homeOwnerId to be neither "1" nor "-1".
            if ("1" == userCount) {
                val rtcOptions = RTCRoomManager.getRTCOptions()
                if (rtcOptions != null && rtcOptions.getBoxIsHomeowner()) {
                    if (RTCRoomManager.getRTCOptions()?.getBoxUserId().toString() == gameRoomId && "1" != homeOwnerId && "-1" != homeOwnerId) {
                        RtcRoomDialog.Builder(popWindow.mContext)
                            .setLeftClick { dialog, which ->
                                dialog.dismiss()
                                // The left button rejoins the stored box room by passing 0 and the
                                // saved box room id to joinRoom.
                                popWindow.joinRoom(0, RTCRoomManager.getRTCOptions()?.getBoxRoomId()!!)
                            }.setRightClick { dialog, which ->
                                dialog.dismiss()
                                // The right button leaves the engine channel and stops the room
                                // heartbeat. It then hides the room, bottom, mic-seat, title and
                                // mode-switch views and shows the ban layout as a "暂无语音房间"
                                // placeholder with the empty-room image.
                                RTCRoomManager.getRTCEngine()?.leaveChannel()
                                HeartBeatHelper.get().stopRoomHeartBeat(0)
                                popWindow.guildRoomLayout?.visibility = View.GONE
                                popWindow.roomIsBanLayout?.visibility = View.VISIBLE
                                popWindow.roomIsBanDescTv?.text = "暂无语音房间"
                                popWindow.roomImgEmpty?.setImageResource(R.mipmap.rtc_team_empty_room)
                                popWindow.bottomLayout?.visibility = View.GONE
                                popWindow.boxRoomWheatPreface?.visibility = View.GONE
                                popWindow.clVoiceTopTitle?.visibility = View.GONE
                                popWindow.clVoicePatternSwitch?.visibility = View.GONE
                            }
                            .setWith(0.5f)
                            .setContentView(0.5f)
                            .create()
                            .show()
                    }
                }
            }
        }

        /**
         * 房间禁用服务端指令
         * @param params
         */
        private fun onRoomBanMessage(params: Map<String, Any?>, popWindow: RTCRoomCreatePopWindow) {
            // A missing or null "msg" becomes an empty string for showBanView. A value of any
            // other type makes the as String? cast throw ClassCastException.
            val msg = params["msg"] as String?
            popWindow.showBanView(msg ?: "")
        }

        /**
         * 隐藏房间禁用布局并显示语音房
         */
        private fun hideBanViewAndShowBoxRoom(popWindow: RTCRoomCreatePopWindow) {
            // The ban layout is hidden before showBoxRoomView, so the rebuilt room is not left
            // under the ban screen.
            popWindow.roomIsBanLayout?.visibility = View.GONE
            popWindow.showBoxRoomView()
        }

        /**
         * (语音房专属)语音房房间被解散服务端指令
         */
        private fun onVoiceRoomWasDestroyed(popWindow: RTCRoomCreatePopWindow) {
            // The channel is left first. Next the stored box room id and user id are reset to 0
            // and the owner flag is cleared, and only then is showBoxRoomView called, so the view
            // is built from the cleared options.
            GMToastUtils.show("该语音房已解散")
            RTCRoomManager.getRTCEngine()?.leaveChannel()//退出频道
            RTCRoomManager.getRTCOptions()?.setBoxRoomId(0)
           RTCRoomManager.getRTCOptions()?.setBoxUserId(0)
           RTCRoomManager.getRTCOptions()?.setBoxIsHomeowner(false)
         popWindow.showBoxRoomView()
        }

        /**
         * (语音房专属)语音房麦序状态变更成功服务端指令
         * @param operateType 0:上麦 其他:下麦
         */
        private fun updateWheatUpServer(userId: String, operateType: String, popWindow: RTCRoomCreatePopWindow) {
           // Only a change that matches the current user moves isWheatStand; ids are compared as
           // strings. Leaving a seat also marks the mic closed and redraws it, while taking a seat
           // does not open the mic.
           val rtcOptions = RTCRoomManager.getRTCOptions()
            if (userId == rtcOptions?.getBoxUserId().toString()){
                if (operateType == "0"){
                    popWindow.isWheatStand = true
                }else{
                    popWindow.isWheatStand = false
                    popWindow.boxFreeRoomMicOpened = false
                    popWindow.updateMicStatus()
                }
            }

            // The seat list is reloaded only in room mode. In free mode a seat change does not
            // reload the member list here.
            if (popWindow.isRoomModel) {
                //语音数据
                popWindow.initWheatPrefaceList()
            }
            // As with member-count changes, any seat update hides the ban layout.
            popWindow.roomIsBanLayout?.visibility = View.GONE
        }

        /**
         * （语音房）客户端被踢出房间服务端指令
         */
        private fun showKickedOwner(outId: String, popWindow: RTCRoomCreatePopWindow,outName: String, outTime: String, outMessage: String) {
            // The dialog appears only when the kicked id equals the current box user id as text.
            // outMessage goes to the click listener, not to the dialog content, which shows only
            // outName and outTime.
            if (outId == RTCRoomManager.getRTCOptions()?.getBoxUserId().toString()){
                val dialog = KickedTipDialog(popWindow.mContext)
                dialog.setContent(outName,outTime)
                dialog.setClickListener(KickedTipClickListener(popWindow,outMessage))
                dialog.show()
            }
        }

        /**
         * (语音房专属)房主用户切换模式通知 (自由模式<-->娱乐模式)
         * @param params
         */
        private fun onSwitchRoomModel(params: Map<String, Any?>, popWindow: RTCRoomCreatePopWindow) {
            // A modelType of "0" means entertainment (room) mode and sets isRoomModel to true, and
            // "1" means free mode; other values or a missing key change nothing. Each branch swaps
            // the free layout and the mic-seat layout and then reloads the matching list.
            val modelType = params["modelType"] as String?
            if (modelType == "0") {
                popWindow.isRoomModel = true
                popWindow.tvVoicePatternSwitch?.text = "娱乐模式"
                GMToastUtils.show("当前房间被切换为娱乐模式，\n只有麦位上的用户才可以说话哦")
                popWindow.boxRoomLayout?.visibility = View.GONE
                popWindow.boxRoomWheatPreface?.visibility = View.VISIBLE
                popWindow.initWheatPrefaceList()
            }else if (modelType == "1"){
                popWindow.isRoomModel = false
                popWindow.tvVoicePatternSwitch?.text = "自由模式"
                GMToastUtils.show("当前房间被切换为自由模式，\n快打开麦克风一起聊天吧")
                popWindow.boxRoomLayout?.visibility = View.VISIBLE
                popWindow.boxRoomWheatPreface?.visibility = View.GONE
                popWindow.onBoxLinePersonList()

            }
        }

        /**
         * （公会房间）客户端被踢出房间服务端指令
         */
        private fun showKickedGuild(outId: String, popWindow: RTCRoomCreatePopWindow, outName: String, outTime: String, outMessage: String) {
            // Guild kicks are matched against the game-info userId rather than the box user id, so
            // the same kick payload reaches the user only through the handler for its own room
            // kind.
            val gameInfo = RTCRoomManager.getRTCOptions()?.getGameInfo()
            if (outId == gameInfo?.userId.toString()){

                val dialog = KickedTipDialog(popWindow.mContext)
                dialog.setContent(outName,outTime)
                dialog.setClickListener(KickedTipClickListener(popWindow,outMessage))
                dialog.show()
            }
        }
    }


}
