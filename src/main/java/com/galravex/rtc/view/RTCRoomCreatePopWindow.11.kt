/*
 * Renders the voice-room popup and keeps its views in line with server-pushed room events for two
 * room kinds: family (guild) rooms and team rooms. The companion handlers each take the window
 * explicitly and follow the same order: change the window's mic, seat or mode flags first, then
 * call updateMicStatus and the list refreshers so they read the new values. Room ids on
 * HeartBeatHelper and the role ids on RTCRoomManager's gameInfo are shared with the rest of the
 * program and are rewritten on disband, role change and leave. Guild-room handlers pass true to
 * onlinePersonList and team-room handlers pass false.
 */
package com.galravex.rtc.view

import android.app.Activity
import android.content.DialogInterface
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
import com.galravex.rtc.view.util.RtcRoomDialog

/**
 * 语音房间弹框UI
 */
class RTCRoomCreatePopWindow(mContext: Activity) : BasePopWindow(), View.OnClickListener,
    IGMChatShowListener, RTCGiftBagIconView.OnGiftBagReceiveCallBack {

    /**
     * Holds the Activity given to the constructor. The init block assigns it, so the dialog
     * builder in showGuildRoomJoinPrompt can rely on it being set.
     */
    private lateinit var mContext: Activity

    init {
        this.mContext = mContext
    }

    // 房间 ImageView
    private var roomImgEmpty: ImageView? = null

    // 家族房间界面布局
    internal var guildRoomLayout: ConstraintLayout? = null

    // 小房间房间ID Value
    internal val boxRoomID: Int? = null

    /**
     * clVoiceTopTitle and clVoicePatternSwitch are hidden by onLeaveGuildRoomClick.
     * tvVoicePatternSwitch gets the mode label in onGuildModelTypeChanged.
     */
    internal var clVoiceTopTitle: ConstraintLayout? = null
    internal var tvVoicePatternSwitch: TextView? = null
    internal var clVoicePatternSwitch: ConstraintLayout? = null

    // 显示等待音麦列表
    internal var boxRoomWheatPreface: ConstraintLayout? = null

    // 底部布局
    internal var bottomLayout: ConstraintLayout? = null

    // 在线人数
    internal var tvRoomOnLineNum: ImageTextView? = null

    //------------------------封禁 / 空房间提示---------------
    private var roomIsBanLayout: LinearLayout? = null
    /**
     * roomIsBanLayout and this text view form one shared panel. It serves both the ban message and
     * the empty-room message, so every handler that restores a room view hides the layout first.
     */
    private var roomIsBanDescTv: TextView? = null

    //=====================================================================================
    //===============================【家族房】麦位状态记录===================================
    //=====================================================================================

    // 房间模式, true:娱乐模式(麦序列表)；false:自由模式
    internal var isRelationBoxRoomModel = false

    // ---------------------------家族房 --------------------------------------------
    // 当前麦位 禁麦情况，是否已被禁麦 true:禁麦中，false:未被禁麦
    internal var guildRoomMicIsBan = false
    // 当前麦位 麦位打开状态，true:已打开麦位状态，false:关闭
    internal var guildRoomMicOpened = false

    // 当前面板 Tab Show Tag
    private var currentGuildTabShowTag = -1

    // ---------------------------团队房 --------------------------------------------
    // 当前麦位 禁麦情况，是否已被禁麦 true:禁麦中，false:未被禁麦
    internal var teamRoomMicIsBan = false
    // 当前麦位 麦位打开状态，true:已打开麦位状态，false:关闭
    internal var teamRoomMicOpened = false
    // 当前用户是否在麦位上
    internal var isWheatStand = false
    // 当前麦位 是否是全员禁麦，false:普通模式，true:全员禁麦
    internal var teamRoomAllMicIsBan = false

    // 禁麦提示
    private var tabooTv: TextView? = null

    /**
     * Event handlers for the window. Each takes the window as a parameter instead of being a
     * member. An operateType or modelType outside the documented values matches no branch and
     * changes nothing.
     */
    companion object {

        /**
         * 家族房 禁麦 / 解除禁麦
         * operateType: "0" 禁麦，"1" 解除禁麦
         */
        private fun applyGuildMicBan(operateType: String, window: RTCRoomCreatePopWindow) {
            // For "0", the flags are set before updateMicStatus, so the mic control redraws as
            // banned and closed. The ban label and the list refresh follow.
            if (operateType == "0") {
                window.guildRoomMicIsBan = true
                window.guildRoomMicOpened = false
                window.updateMicStatus()
                window.tabooTv?.visibility = View.VISIBLE
                window.tabooTv?.text = "\u7981\u9ea6\u4e2d"
                // Free mode refreshes the online person list. Entertainment mode refreshes the
                // wheat preface list instead, because only one of the two is visible in each mode.
                if (!window.isRelationBoxRoomModel) {
                    window.onlinePersonList(true)
                } else {
                    window.initWheatPrefaceList()
                }
                GMToastUtils.show("\u60a8\u5df2\u88ab\u7981\u9ea6")
            } else if (operateType == "1") {
                // Lifting the ban also leaves the mic closed, so the user has to open it again.
                // The label is hidden before updateMicStatus runs.
                window.guildRoomMicIsBan = false
                window.guildRoomMicOpened = false
                window.tabooTv?.visibility = View.GONE
                window.updateMicStatus()
                if (!window.isRelationBoxRoomModel) {
                    window.onlinePersonList(true)
                } else {
                    window.initWheatPrefaceList()
                }
                GMToastUtils.show("\u60a8\u5df2\u88ab\u89e3\u9664\u7981\u9ea6")
            }
        }

        /**
         * 更新家族房在线人数
         */
        private fun refreshGuildOnlineCount(window: RTCRoomCreatePopWindow, onlineUserCount: String?) {
            // With no related box room (id 0), only the online list is refreshed and the count
            // label is left unchanged.
            if (HeartBeatHelper.get().mRelateBoxRoomId == 0) {
                window.onlinePersonList(true)
            } else {
                // A null or empty count leaves the label as it is. For example, "12" is shown as
                // "12" followed by a fixed suffix.
                if (!TextUtils.isEmpty(onlineUserCount)) {
                    window.tvRoomOnLineNum?.setText(onlineUserCount + "\u4eba\u5728\u7ebf")
                }
                // The lists are reloaded only while the tab tag equals 1, so other tabs keep their
                // content.
                if (window.currentGuildTabShowTag == 1) {
                    if (!window.isRelationBoxRoomModel) {
                        window.onlinePersonList(true)
                    } else {
                        window.initWheatPrefaceList()
                    }
                }
            }
        }

        /**
         * 当前用户在家族房中无角色时，弹框询问是否加入家族房
         */
        private fun showGuildRoomJoinPrompt(
            onWheatRoleId: String?, onWheatUid: String?, onWheatForbidMic: String?,
            window: RTCRoomCreatePopWindow
        ) {
            // The dialog appears only when all of these hold: the event role is "1", the local
            // roleId is 0, the event uid is the current user, and onWheatForbidMic is neither "1"
            // nor "-1". Example: role "1", uid "1001", local userId 1001, forbid "0" shows the
            // dialog.
            if ("1" == onWheatRoleId) {
                if (RTCRoomManager.getRTCOptions()?.gameInfo?.roleId == 0) {
                    val userId = RTCRoomManager.getRTCOptions()?.gameInfo?.userId
                    // onWheatUid.toInt() throws NumberFormatException for non-numeric text. If
                    // userId and onWheatUid are both null, the comparison still holds.
                    if (userId == onWheatUid?.toInt()
                        && "1" != onWheatForbidMic && "-1" != onWheatForbidMic
                    ) {
                        // The left button joins the guild room and the right button leaves the
                        // channel. Both handlers dismiss the dialog first.
                        RtcRoomDialog.Builder(window.mContext)
                            .setLeftClick { dialog, which -> onJoinGuildRoomClick(window, dialog, which) }
                            .setRightClick { dialog, which -> onLeaveGuildRoomClick(window, dialog, which) }
                            .setWith(0.5f).setContentView(0.5f).create().show()
                    }
                }
            }
        }

        // 加入家族房
        private fun onJoinGuildRoomClick(window: RTCRoomCreatePopWindow, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            // Passes type code 1 and the guild room id held by HeartBeatHelper. The same code 1 is
            // used for the guild room in stopRoomHeartBeat and switchRoom.
            window.joinRoom(1, HeartBeatHelper.get().mGuildRoomId)
        }

        // 离开频道，显示空房间
        private fun onLeaveGuildRoomClick(window: RTCRoomCreatePopWindow, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            // Leaves the RTC channel, then stops the guild heartbeat. It then swaps the room
            // layout, bottom bar, preface list and title bars for the empty-room panel with a
            // fixed text and image.
            RTCRoomManager.getRTCEngine()?.leaveChannel()
            HeartBeatHelper.get().stopRoomHeartBeat(1)
            window.guildRoomLayout?.visibility = View.GONE
            window.roomIsBanLayout?.visibility = View.VISIBLE
            window.roomIsBanDescTv?.text = "\u6682\u65e0\u8bed\u97f3\u623f\u95f4"
            window.roomImgEmpty?.setImageResource(R.mipmap.rtc_team_empty_room)
            window.bottomLayout?.visibility = View.GONE
            window.boxRoomWheatPreface?.visibility = View.GONE
            window.clVoiceTopTitle?.visibility = View.GONE
            window.clVoicePatternSwitch?.visibility = View.GONE
        }

        /**
         * 更新家族房用户角色
         * "uid"    用户UID
         * "roleId" 角色
         */
        private fun updateGuildRoleFromParams(params: Map<String, *>, window: RTCRoomCreatePopWindow) {
            // Map values are cast to String?, so a non-String value throws ClassCastException. A
            // non-numeric uid throws at toInt.
            val roleId = params["roleId"] as String?
            val uid = params["uid"] as String?
            val uidValue = uid?.toInt()
            val userId = RTCRoomManager.getRTCOptions()?.gameInfo?.userId
            // Only an event about the current user rewrites the local roleId. The guild view is
            // redrawn for every event.
            if (uidValue == userId && roleId != null) {
                RTCRoomManager.getRTCOptions()?.gameInfo?.roleId = roleId.toInt()
            }
            window.showGuildRoomView()
        }

        // 家族房被封禁
        private fun showGuildBanMessage(params: Map<String, *>, window: RTCRoomCreatePopWindow) {
            // A missing msg is shown as an empty string.
            val msg = params["msg"] as String?
            window.showBanView(msg ?: "")
        }

        // 家族房解封
        private fun onGuildBanDismissed(window: RTCRoomCreatePopWindow) {
            // The ban panel is hidden before the guild view is rebuilt, since both share the same
            // area.
            window.roomIsBanLayout?.visibility = View.GONE
            window.showGuildRoomView()
        }

        // 家族房解散
        private fun onGuildRoomDisbanded(window: RTCRoomCreatePopWindow) {
            // Leaves the channel, clears the guild room id to 0 and sets roleId to 2 before
            // choosing which view to show.
            GMToastUtils.show("\u8be5\u8bed\u97f3\u623f\u5df2\u89e3\u6563")
            RTCRoomManager.getRTCEngine()?.leaveChannel()
            HeartBeatHelper.get().mGuildRoomId = 0
            RTCRoomManager.getRTCOptions()?.gameInfo?.roleId = 2
            val boxRoomID = window.boxRoomID
            // The box room view is shown only when boxRoomID is null or non-zero and enterType is
            // 1. Otherwise the guild view is redrawn.
            if (boxRoomID == null || boxRoomID != 0) {
                if (RTCRoomManager.getRTCOptions()?.enterType == 1) {
                    window.showBoxRoomView()
                    return
                }
            }
            window.showGuildRoomView()
        }

        /**
         * 上麦 / 下麦
         * operateType: "0" 上麦，其他 下麦
         */
        private fun onGuildWheatStandChanged(uid: String, operateType: String, window: RTCRoomCreatePopWindow) {
            val userId = RTCRoomManager.getRTCOptions()?.gameInfo?.userId
            // Compares text. If userId is null, toString yields "null", which matches no real uid,
            // so the seat flags stay unchanged.
            if (uid == userId.toString()) {
                if (operateType == "0") {
                    window.isWheatStand = true
                } else {
                    // Any operateType other than "0" counts as leaving the seat. The mic is then
                    // marked closed and redrawn.
                    window.isWheatStand = false
                    window.guildRoomMicOpened = false
                    window.updateMicStatus()
                }
            }
            // The wheat preface list is refreshed only in entertainment mode, whoever changed
            // seats. The ban panel is hidden either way.
            if (window.isRelationBoxRoomModel) {
                window.initWheatPrefaceList()
            }
            window.roomIsBanLayout?.visibility = View.GONE
        }

        /**
         * 房间模式切换
         * modelType —— 0 : 娱乐模式(麦列表) 1 : 自由模式
         */
        private fun onGuildModelTypeChanged(params: Map<String, *>, window: RTCRoomCreatePopWindow) {
            // "0" sets entertainment mode: the guild layout is hidden and the preface list shown.
            // "1" sets free mode and reverses both. Each mode sets the label text, shows a toast
            // and refreshes the visible list.
            val modelType = params["modelType"] as String?
            if (modelType == "0") {
                window.isRelationBoxRoomModel = true
                window.tvVoicePatternSwitch?.text = "\u5a31\u4e50\u6a21\u5f0f"
                GMToastUtils.show("\u5f53\u524d\u623f\u95f4\u88ab\u5207\u6362\u4e3a\u5a31\u4e50\u6a21\u5f0f\uff0c\n\u53ea\u6709\u9ea6\u4f4d\u4e0a\u7684\u7528\u6237\u624d\u53ef\u4ee5\u8bf4\u8bdd\u54e6")
                window.guildRoomLayout?.visibility = View.GONE
                window.boxRoomWheatPreface?.visibility = View.VISIBLE
                window.initWheatPrefaceList()
                window.roomIsBanLayout?.visibility = View.GONE
            } else if (modelType == "1") {
                window.isRelationBoxRoomModel = false
                window.tvVoicePatternSwitch?.text = "\u81ea\u7531\u6a21\u5f0f"
                GMToastUtils.show("\u5f53\u524d\u623f\u95f4\u88ab\u5207\u6362\u4e3a\u81ea\u7531\u6a21\u5f0f\uff0c\n\u5feb\u6253\u5f00\u9ea6\u514b\u98ce\u4e00\u8d77\u804a\u5929\u5427")
                window.guildRoomLayout?.visibility = View.VISIBLE
                window.boxRoomWheatPreface?.visibility = View.GONE
                window.onlinePersonList(true)
                window.roomIsBanLayout?.visibility = View.GONE
            }
        }

        // 切换房间
        private fun onGuildModelSwitched(window: RTCRoomCreatePopWindow) {
            // Switches the heartbeat to the new guild room (type 1) before the view is rebuilt.
            HeartBeatHelper.get().switchRoom(1)
            window.showGuildRoomView()
        }

        /**
         * 团队房 全员禁麦 / 解除全员禁麦
         * operateType: "0" 禁麦，"1" 解除
         */
        private fun applyTeamAllMicBan(operateType: String, window: RTCRoomCreatePopWindow) {
            // A room-wide ban closes the mic and calls showTabooDesc. Lifting it hides tabooTv.
            // Both paths refresh the team online list.
            if (operateType == "0") {
                window.teamRoomAllMicIsBan = true
                window.teamRoomMicOpened = false
                window.updateMicStatus()
                window.showTabooDesc()
                GMToastUtils.show("\u5168\u5458\u7981\u9ea6\u4e2d")
                window.onlinePersonList(false)
            } else if (operateType == "1") {
                window.teamRoomAllMicIsBan = false
                window.teamRoomMicOpened = false
                GMToastUtils.show("\u5168\u5458\u7981\u9ea6\u5df2\u89e3\u9664")
                window.tabooTv?.visibility = View.GONE
                window.updateMicStatus()
                window.onlinePersonList(false)
            }
        }

        /**
         * 团队房 单人禁麦 / 解除禁麦
         * operateType: "0" 禁麦，"1" 解除
         */
        private fun applyTeamMicBan(operateType: String, window: RTCRoomCreatePopWindow) {
            // A single-user ban closes the mic but does not touch tabooTv. Lifting the ban hides
            // it, then redraws the mic.
            if (operateType == "0") {
                window.teamRoomMicIsBan = true
                window.teamRoomMicOpened = false
                window.updateMicStatus()
                GMToastUtils.show("\u60a8\u5df2\u88ab\u7981\u9ea6")
                window.onlinePersonList(false)
            } else if (operateType == "1") {
                window.teamRoomMicIsBan = false
                window.teamRoomMicOpened = false
                window.tabooTv?.visibility = View.GONE
                window.updateMicStatus()
                GMToastUtils.show("\u60a8\u5df2\u88ab\u89e3\u9664\u7981\u9ea6")
                window.onlinePersonList(false)
            }
        }

        // 刷新团队房在线人员
        private fun refreshTeamOnlinePersons(window: RTCRoomCreatePopWindow) {
            window.onlinePersonList(false)
        }

        /**
         * 更新团队房用户角色
         * "uid"    用户UID
         * "roleId" 角色
         */
        private fun updateTeamRoleFromParams(params: Map<String, *>, window: RTCRoomCreatePopWindow) {
            // Same rules as the guild role update, but the matching user's teamRoleId is rewritten
            // and the team view is redrawn.
            val roleId = params["roleId"] as String?
            val uid = params["uid"] as String?
            val uidValue = uid?.toInt()
            val userId = RTCRoomManager.getRTCOptions()?.gameInfo?.userId
            if (uidValue == userId && roleId != null) {
                RTCRoomManager.getRTCOptions()?.gameInfo?.teamRoleId = roleId.toInt()
            }
            window.showTeamRoomView()
        }

        // 团队房被封禁
        private fun showTeamBanMessage(params: Map<String, *>, window: RTCRoomCreatePopWindow) {
            val msg = params["msg"] as String?
            window.showBanView(msg ?: "")
        }

        // 团队房解封
        private fun onTeamBanDismissed(window: RTCRoomCreatePopWindow) {
            // Hides the shared ban panel before the team view is rebuilt.
            window.roomIsBanLayout?.visibility = View.GONE
            window.showTeamRoomView()
        }

        // 团队房解散
        private fun onTeamRoomDisbanded(window: RTCRoomCreatePopWindow) {
            // Leaves the channel, clears the team room id to 0 and sets teamRoleId to 2. Unlike
            // the guild disband, there is no box-room branch: the team view is always redrawn.
            GMToastUtils.show("\u8be5\u8bed\u97f3\u623f\u5df2\u89e3\u6563")
            RTCRoomManager.getRTCEngine()?.leaveChannel()
            HeartBeatHelper.get().mTeamRoomId = 0
            RTCRoomManager.getRTCOptions()?.gameInfo?.teamRoleId = 2
            window.showTeamRoomView()
        }
    }
}
