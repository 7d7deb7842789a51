/*
 * A popup that switches among three voice-room tabs, selected by currentTabIndex (0, 1 and 2), and
 * keeps separate microphone, speaker and mute-all flags for each tab. updateCurrentView sends
 * control to one show method per tab, and on tab 1 it also checks currentGuildTabShowTag. Each
 * show method sets the visibility of the shared layouts and may join a room. onClick routes taps
 * by view id; the mic, speaker and mute-all buttons flip the flag that belongs to the current tab
 * and then call the matching update method. showOpenMic offers a one-time prompt that turns the
 * mic on for the current tab.
 */
package com.galravex.rtc.view

import android.Manifest
import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.PermissionUtils
import com.galravex.rtc.R
import com.galravex.rtc.RTCRoomManager
import com.galravex.rtc.entity.RoomDetailsBean
import com.galravex.rtc.http.HeartBeatHelper
import com.galravex.rtc.view.chat.IGMChatShowListener
import com.galravex.rtc.view.giftbag.view.RTCGiftBagIconView
import com.galravex.rtc.view.util.VRoomTrackUploadUtils

class RTCRoomCreatePopWindow : BasePopWindow(), View.OnClickListener, IGMChatShowListener,
    RTCGiftBagIconView.OnGiftBagReceiveCallBack {

    /**
     * Host activity passed to MicrophoneTipDialog in showOpenMic; it may be null.
     */
    private var mContext: Activity? = null

    private var viewTopTab:RelationBoxTopTabView? = null

    private var bottomLayout: ConstraintLayout? = null

    private var clVoiceTopTitle: ConstraintLayout? = null
    private var teamRoomMembersLv: TeamRoomMembersListView? = null
    private var backGuildTv: TextView? = null
    private var relationRoomTv: TextView? = null
    private var emptyRoomLayout: ConstraintLayout? = null
    private var guildRoomLayout:ConstraintLayout? = null
    private var createAndRelationRoomLayout:ConstraintLayout? = null
    private var clSpeakingTv: ConstraintLayout? = null
    private var explainIv: ImageView? = null

    private var clVoicePatternSwitch:ConstraintLayout? = null
    private var boxRoomWheatPreface: ConstraintLayout? = null
    private var boxRoomLayout:ConstraintLayout? = null
    private var allTabooIv:ImageView? = null

    private var roomIsBanLayout: LinearLayout? = null
    private var roomIsBanDescTv: TextView? = null
    private var roomImgEmpty: ImageView? = null
    /**
     * Chooses both the show method in updateCurrentView and the set of flags that onClick and
     * showOpenMic read and write.
     */
    private var currentTabIndex = 0
    /**
     * Latch set by showOpenMic so the prompt appears once while it stays true; no shown code
     * resets it.
     */
    var isShowOpenMic = false

    /**
     * updateCurrentView shows the guild room only when this is 1; any other value leads to
     * showCreateAndRelationView, which writes 2 here.
     */
    private var currentGuildTabShowTag = 0// 0为房间列表 1为房间内 2为关联盒子房
    /**
     * Written just before checkBoxRoom, so that call can tell which of the two entry buttons
     * started it.
     */
    private var currentRelationBoxRoomTag = 0// 0为默认 1为关联房 2为创建房


    /**
     * Flipped only by the pattern switch on tab 0, which then calls switchRoomModel.
     */
    private var isRoomModel = false//默认为false 常亮模式   true代表独占模式
    private var isRelationBoxRoomModel = false
    /**
     * Mic toggling needs this to be true on tab 0 in exclusive mode and on tab 1 when
     * isRelationBoxRoomModel is true; otherwise a toast is shown and the flag stays as it was.
     */
    private var isWheatStand = false

    /**
     * Each tab owns a triple of flags: mic opened, self banned and all banned. This triple serves
     * tab 0, the one below serves tab 1 and the team triple serves tab 2, so switching tabs never
     * mixes one room's mic state into another's.
     */
    private var boxFreeRoomMicOpened = false
    private var boxFreeRoomMicIsBan = false
    private var boxFreeRoomAllMicIsBan = false

    private var guildRoomMicOpened = false
    private var guildRoomMicIsBan = false
    private var guildRoomAllMicIsBan = false

    private var teamRoomMicOpened = false
    private var teamRoomMicIsBan = false
    private var teamRoomAllMicIsBan = false

    /**
     * Speaker flag read on tab 1; receiverOpenedForBox is read on tab 0 and receiverOpenedForTeam
     * on tab 2.
     */
    private var receiverOpened = false
    private var receiverOpenedForBox = false
    private var receiverOpenedForTeam = false
    private val boxIsHomeowner:Boolean ?= null

    /**
     * When the bean's relateSdkNum reaches this value, a tap on createAndRelationLayout creates a
     * room directly instead of creating and relating one. For example, relateSdkNum 3 with a
     * maximum of 3 leads to directCreateRoom.
     */
    private var relationMaxSize = 0
    /**
     * When true, a tap on createAndRelationLayout always goes to relationBoxRoom and the detail
     * bean is not consulted.
     */
    private var guildExistRTCRoomEx = false

    /**
     * While this is null and guildExistRTCRoomEx is false, a tap on createAndRelationLayout does
     * nothing.
     */
    private var boxRoomDetailBean: RoomDetailsBean.BoxRoomDetails? = null

    /**
     * Team tab: hides the box and guild sections, marks the member list as leader when teamRoleId
     * is 0, mutes the local audio stream, and then either shows the empty placeholder or joins the
     * team room.
     */
    fun showTeamRoomView() {
        showMsgTip(false)
        viewTopTab?.setSelectPosition(2)
        clSpeakingTv?.visibility = View.GONE
        boxRoomLayout?.visibility = View.GONE
        clVoiceTopTitle?.visibility = View.GONE
        boxRoomWheatPreface?.visibility = View.GONE
        // A null gameInfo makes the comparison false, so the user is not treated as leader.
        teamRoomMembersLv?.isTeamLeader(RTCRoomManager.getRTCOptions()?.gameInfo?.teamRoleId == 0)
        clVoicePatternSwitch?.visibility = View.GONE
        roomIsBanLayout?.visibility = View.GONE
        val teamRoomId = HeartBeatHelper.get().mTeamRoomId
        // Requires teamRoomMembersLv to be bound already. A team room id of 0 means there is no
        // team.
        teamRoomMembersLv!!.setCurrentIsEmptyData(teamRoomId == 0)
        // The local stream is muted on every entry to this tab, whether or not a team room exists.
        RTCRoomManager.muteLocalAudioStream(true)
        // Reads back the flag set two lines above, so this branch runs exactly when mTeamRoomId is
        // 0.
        if (teamRoomMembersLv!!.getCurrentIsEmptyData()) {
            bottomLayout?.visibility = View.GONE
            teamRoomMembersLv?.visibility = View.GONE
            roomIsBanLayout?.visibility = View.VISIBLE
            // The ban layout is reused as the empty-team placeholder, with its own text and image.
            roomIsBanDescTv?.text = "当前暂无组队"
            roomImgEmpty?.setImageResource(R.mipmap.rtc_team_empty_room)
        } else {
            teamRoomMembersLv?.visibility = View.VISIBLE
            bottomLayout?.visibility = View.VISIBLE
            // The room id is read from HeartBeatHelper a second time, not taken from teamRoomId.
            joinRoom(2, HeartBeatHelper.get().mTeamRoomId)
            // Only the leader (teamRoleId 0) sees the mute-all control on this tab.
            if (RTCRoomManager.getRTCOptions()?.gameInfo?.teamRoleId == 0) {
                allTabooIv?.visibility = View.VISIBLE
            } else {
                allTabooIv?.visibility = View.GONE
            }

        }

        backGuildTv?.visibility = View.GONE
        relationRoomTv?.visibility = View.GONE
        emptyRoomLayout?.visibility = View.GONE
        guildRoomLayout?.visibility = View.GONE
        createAndRelationRoomLayout?.visibility = View.GONE
        explainIv?.visibility = View.GONE
    }

    fun updateCurrentView() {
        when (currentTabIndex) {
            0 -> showBoxRoomView()
            1 -> {
                if (currentGuildTabShowTag == 1) {
                    showGuildRoomView()
                } else {
                    showCreateAndRelationView()
                }
            }

            2 -> showTeamRoomView()
        }
    }

    /**
     * Sets currentGuildTabShowTag to 2, so later updateCurrentView calls on tab 1 return here
     * until something sets it back to 1. Shows the back-to-guild button and explain icon, hides
     * both gift bag icons, and ends with boxRoomDetails.
     */
    private fun showCreateAndRelationView() {
        viewTopTab?.setSelectPosition(1)
        currentGuildTabShowTag = 2
        boxRoomLayout?.visibility = View.GONE
        teamRoomMembersLv?.visibility = View.GONE
        clVoicePatternSwitch?.visibility = View.GONE
        boxRoomWheatPreface?.visibility = View.GONE
        clVoiceTopTitle?.visibility = View.GONE
        emptyRoomLayout?.visibility = View.GONE
        guildRoomLayout?.visibility = View.GONE
        createAndRelationRoomLayout?.visibility = View.VISIBLE
        bottomLayout?.visibility = View.GONE
        roomIsBanLayout?.visibility = View.GONE
        relationRoomTv?.visibility = View.GONE
        backGuildTv?.visibility = View.VISIBLE
        explainIv?.visibility = View.VISIBLE
        clSpeakingTv?.visibility = View.GONE
        showDayGiftBag(false)
        showMasterGiftBag(false)
        boxRoomDetails()
    }

    /**
     * The view must be non-null; the `!!` throws otherwise.
     */
    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.backPopWindowIc -> {
                dismissPopWindow()
            }
            R.id.backGuildTv -> {
                showGuildRoomView()
            }
            R.id.relationRoomTv -> {
                currentRelationBoxRoomTag = 1
                checkBoxRoom()
            }
            R.id.explainIv -> {
                showExplainDialog()
            }
            R.id.createRoomIv -> {
                directCreateRoom()
            }
            R.id.createAndRelationRoomIv -> {
                currentRelationBoxRoomTag = 2
                checkBoxRoom()
            }
            R.id.rtc_img_horn -> {//本地静麦
                // The permission check comes before any tab logic. Without the permission only
                // showDialog runs and no mic flag changes.
                if (!PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO)) {
                    showDialog()
                    return
                }
                when (currentTabIndex) {
                    0 -> {//游戏开黑房
                        if (!isRoomModel){//常亮模式
                            if (boxIsHomeowner == false){
                                if (boxFreeRoomAllMicIsBan) {
                                    GMToastUtils.show("全员禁麦中")
                                    return
                                }
                                if (boxFreeRoomMicIsBan) {
                                    GMToastUtils.show("您已被禁麦")
                                    return
                                }
                            }
                            boxFreeRoomMicOpened = !boxFreeRoomMicOpened
                        }else{//独占模式
                            // Exclusive mode checks, in order: the user is seated, mute-all is
                            // off, and the user is not banned. The first check that fails shows
                            // its toast and returns.
                            if (!isWheatStand){
                                GMToastUtils.show("只有麦位上的用户才可以说话")
                                return
                            }
                            if (boxFreeRoomAllMicIsBan) {
                                GMToastUtils.show("全员禁麦中")
                                return
                            }
                            if (boxFreeRoomMicIsBan) {
                                GMToastUtils.show("您已被禁麦")
                                return
                            }
                            boxFreeRoomMicOpened = !boxFreeRoomMicOpened
                        }
                        updateMicStatus()
                    }
                    1 -> { //公会房
                        // On the guild tab, roleId 0 skips both ban checks in either mode, so a
                        // user with roleId 0 can toggle the mic even with guildRoomAllMicIsBan
                        // set. Relation mode also requires a seat, and that check applies to
                        // everyone.
                        if (isRelationBoxRoomModel){
                            if (!isWheatStand){
                                GMToastUtils.show("只有麦位上的用户才可以说话")
                                return
                            }
                            if (RTCRoomManager.getRTCOptions()?.gameInfo?.roleId != 0) {
                                if (guildRoomAllMicIsBan) {
                                    GMToastUtils.show("全员禁麦中")
                                    return
                                }
                                if (guildRoomMicIsBan) {
                                    GMToastUtils.show("您已被禁麦")
                                    return
                                }
                            }
                            guildRoomMicOpened = !guildRoomMicOpened
                        }else{
                            if (RTCRoomManager.getRTCOptions()?.gameInfo?.roleId != 0) {
                                if (guildRoomAllMicIsBan) {
                                    GMToastUtils.show("全员禁麦中")
                                    return
                                }
                                if (guildRoomMicIsBan) {
                                    GMToastUtils.show("您已被禁麦")
                                    return
                                }
                            }
                            guildRoomMicOpened = !guildRoomMicOpened
                        }
                        updateMicStatus()
                    }
                    2 -> {
                        //组队房
                        if (RTCRoomManager.getRTCOptions()?.gameInfo?.teamRoleId != 0) {
                            if (teamRoomAllMicIsBan) {
                                GMToastUtils.show("全员禁麦中")
                                return
                            }
                            if (teamRoomMicIsBan) {
                                GMToastUtils.show("您已被禁麦")
                                return
                            }
                        }

                        teamRoomMicOpened = !teamRoomMicOpened
                        updateMicStatus()
                    }
                }
            }
            // The speaker toggle needs no permission; it flips the current tab's flag, and
            // updateReceiverView renders it.
            R.id.rtc_img_receiver -> {
                when (currentTabIndex) {
                    0 -> {
                        receiverOpenedForBox = !receiverOpenedForBox
                        updateReceiverView()
                    }
                    1 -> {//公会房
                        receiverOpened = !receiverOpened
                        updateReceiverView()
                    }

                    2 -> {//组队房
                        receiverOpenedForTeam = !receiverOpenedForTeam
                        updateReceiverView()
                    }
                }
            }
            // Flips the current tab's mute-all flag locally first and then calls that tab's apply
            // method. This handler makes no role check itself.
            R.id.rtc_tv_speak_no -> {
                when (currentTabIndex) {
                    0 -> {
                        boxFreeRoomAllMicIsBan = !boxFreeRoomAllMicIsBan
                        allTabooForBox()
                    }
                    1 -> {//公会房
                        guildRoomAllMicIsBan = !guildRoomAllMicIsBan
                        allTaboo()
                    }
                    2 -> {//组队房
                        teamRoomAllMicIsBan = !teamRoomAllMicIsBan
                        allTabooForTeam()
                    }
                }
            }
            R.id.createAndRelationLayout -> {
                // Chooses among three actions. If a guild room exists, it relates. Otherwise, if
                // the related count has reached relationMaxSize, it creates directly. Otherwise it
                // creates and relates, and a null relateSdkNum also takes this path.
                if (!guildExistRTCRoomEx) {
                    val detailBean = boxRoomDetailBean
                    if (detailBean != null) {
                        val relateSdkNum = detailBean.relateSdkNum
                        if (relateSdkNum != null && relateSdkNum >= relationMaxSize) {
                            directCreateRoom()
                        } else {
                            createAndRelationBoxRoom()
                        }
                    }
                } else {
                    relationBoxRoom()
                }
            }
            // Tab 2 has no branch here, so a tap on the switch there does nothing. On tab 1 only
            // roleId 0 can switch.
            R.id.cl_voice_pattern_switch -> {
                when (currentTabIndex) {
                    0 -> {//游戏开黑房
                        if(boxIsHomeowner == true){
                            isRoomModel = !isRoomModel
                            switchRoomModel()
                        }else{
                            GMToastUtils.show("只有房主才能进行模式切换")
                        }
                    }
                    1 -> {//公会房
                        if (RTCRoomManager.getRTCOptions()?.gameInfo?.roleId == 0) {
                            isRelationBoxRoomModel = !isRelationBoxRoomModel
                            switchRoomModel()
                        } else {
                            GMToastUtils.show("只有会长才能进行模式切换")
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns early if the prompt was already shown or the popup is not showing. The latch is set
     * before the dialog opens, so repeated calls cannot stack dialogs.
     */
    fun showOpenMic() {
        if (isShowOpenMic) return
        if (!isShowing()) return
        isShowOpenMic = true
        // One tracking event is sent when the dialog is shown and another when it is confirmed.
        VRoomTrackUploadUtils.clickMicTipDialog("yuyinsdk_maikefengyindao_1")
        MicrophoneTipDialog(mContext, 0).apply {
            setContent("您当前的麦克风未开启，可开启麦克风和大家交流")
            setBtnConfirm("开启麦克风")
            showTitle(false)
            setClickListener(object : MicrophoneTipDialog.OnClick {
                override fun onClick() {
                    VRoomTrackUploadUtils.clickMicTipDialog("yuyinsdk_maikefengyindao_2")
                    //麦克风权限
                    if (!PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO)) {
                        showDialog()
                        return
                    }
                    // Unlike onClick, confirming checks only the two ban flags and no seat or
                    // role. It sets the mic to true rather than toggling it, so confirming never
                    // turns an open mic off.
                    when (currentTabIndex) {
                        0 -> {//盒子房
                            if (!boxFreeRoomMicIsBan && !boxFreeRoomAllMicIsBan){
                                boxFreeRoomMicOpened = true
                                // updateAllTaboo runs before updateMicStatus in each branch.
                                updateAllTaboo()
                                updateMicStatus()
                            }
                        }
                        1 -> {//公会房
                            if (!guildRoomMicIsBan && !guildRoomAllMicIsBan) {
                                guildRoomMicOpened = true
                                updateAllTaboo()
                                updateMicStatus()
                            }
                        }
                        2 -> {//组队房
                            if (!teamRoomMicIsBan && !teamRoomAllMicIsBan) {
                                teamRoomMicOpened = true
                                updateAllTaboo()
                                updateMicStatus()
                            }
                        }
                    }
                }
            })
        }.show()

    }

}
