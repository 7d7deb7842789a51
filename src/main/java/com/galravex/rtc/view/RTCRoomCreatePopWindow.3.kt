/*
 * A voice-room popup window that reuses one set of nullable views for two tabs: a box room (tab 0)
 * and a guild room (tab 1). Each show method first hides the views the other tab uses and mutes
 * local audio through RTCRoomManager. It then either joins a room with joinRoom or shows an empty
 * or banned state with a message. The tab index, room model flags and guild-room markers are kept
 * in fields that these methods set and read. mContext is lateinit, so it must be assigned before
 * initPopupWindow or the app bar listener runs.
 */
package com.galravex.rtc.view

import android.app.Activity
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.google.android.material.appbar.AppBarLayout
import com.galravex.lib.util.deviceutils.GMSizeUtils
import com.galravex.rtc.RTCRoomManager
import com.galravex.rtc.http.HeartBeatHelper
import com.galravex.rtc.view.chat.IGMChatShowListener
import com.galravex.rtc.view.giftbag.view.RTCGiftBagIconView

class RTCRoomCreatePopWindow : BasePopWindow(), View.OnClickListener, IGMChatShowListener,
    RTCGiftBagIconView.OnGiftBagReceiveCallBack {

    private lateinit var mContext: Activity
    /**
     * Only the value true shows the all-mute button in showBoxRoomView; null and false both hide
     * it.
     */
    internal val boxIsHomeowner //是否是主持人
            : Boolean? = null

    //记录当前行会房间的页面Tag
    private var currentGuildTabShowTag = 0

    //记录行会房间是否存在RTC房间
    private var guildExistRTCRoomEx = false
    /**
     * Switches to tab 0 and sets currentTabIndex to 0. Local audio is muted before any join, so
     * the user does not start out sending audio.
     */
    private fun showBoxRoomView() {
        showMsgTip(true)
        currentTabIndex = 0
        viewTopTab?.setSelectPosition(0, false)
        clSpeakingTv?.visibility = View.GONE
        backGuildTv?.visibility = View.GONE
        clVoiceTopTitle?.visibility = View.GONE
        boxTabTv?.visibility = View.VISIBLE
        guildRoomLayout?.visibility = View.GONE
        teamRoomMembersLv?.visibility = View.GONE
        relationRoomTv?.visibility = View.GONE
        createAndRelationRoomLayout?.visibility = View.GONE
        emptyRoomLayout?.visibility = View.GONE
        roomIsBanLayout?.visibility = View.GONE
        RTCRoomManager.muteLocalAudioStream(true)
        // Needs RTC options and boxRoomId to be non-null, because of the !! operators. An id above
        // 0 joins that room. Zero or a negative id shows the empty-room message and hides the
        // bottom bar and the mode switch.
        if (RTCRoomManager.getRTCOptions()?.boxRoomId!! > 0) {
            joinRoom(0, RTCRoomManager.getRTCOptions()?.boxRoomId!!)
            clVoicePatternSwitch?.visibility = View.VISIBLE
            //盒子房主持人才显示全员禁言按钮
            if (boxIsHomeowner == true) {
                allTabooIv?.visibility = View.VISIBLE
            } else {
                allTabooIv?.visibility = View.GONE
            }
            // isRoomModel false gives free mode: boxRoomLayout is shown and labelled "自由模式". True
            // shows boxRoomWheatPreface instead, labelled "娱乐模式".
            if (!isRoomModel) {//自由模式
                boxRoomLayout?.visibility = View.VISIBLE
                boxRoomWheatPreface?.visibility = View.GONE
                tvVoicePatternSwitch?.text = "自由模式"
            } else {
                boxRoomWheatPreface?.visibility = View.VISIBLE
                boxRoomLayout?.visibility = View.GONE
                tvVoicePatternSwitch?.text = "娱乐模式"
            }
        } else {
            boxRoomLayout?.visibility = View.GONE
            boxRoomWheatPreface?.visibility = View.GONE
            roomIsBanLayout?.visibility = View.VISIBLE
            roomIsBanDescTv?.text = "该盒子暂无语音房间"
            roomImgEmpty?.setImageResource(R.mipmap.rtc_team_empty_room)
            bottomLayout?.visibility = View.GONE
            clVoicePatternSwitch?.visibility = View.GONE
        }
    }

    /**
     * Shows tab 1. A guild room counts as existing only when HeartBeatHelper's mGuildRoomId is not
     * 0. This method leaves currentTabIndex unchanged.
     */
    public fun showGuildRoomView() {
        showMsgTip(true)
        clSpeakingTv?.visibility = View.GONE
        clVoicePatternSwitch?.visibility = View.GONE
        boxRoomWheatPreface?.visibility = View.GONE
        clVoiceTopTitle?.visibility = View.GONE
        roomIsBanLayout?.visibility = View.GONE
        val existGuildRtcRoom = HeartBeatHelper.get().mGuildRoomId != 0
        guildExistRTCRoomEx = existGuildRtcRoom
        currentGuildTabShowTag = 1
        roomIsBanLayout?.visibility = View.GONE
        teamRoomMembersLv?.visibility = View.GONE
        boxRoomLayout?.visibility = View.GONE
        RTCRoomManager.muteLocalAudioStream(true)
        if (existGuildRtcRoom) {//行会中存在房间，直接显示并加入行会房间
            viewTopTab?.setSelectPosition(1)
            joinRoom(1, HeartBeatHelper.get().mGuildRoomId)
            // isRelationBoxRoomModel decides which layout shows the joined guild room: the
            // box-style wheat preface or guildRoomLayout.
            if (isRelationBoxRoomModel) {
                boxRoomWheatPreface?.visibility = View.VISIBLE
            } else {
                guildRoomLayout?.visibility = View.VISIBLE
            }
            explainIv?.visibility = View.GONE
            emptyRoomLayout?.visibility = View.GONE
            createAndRelationRoomLayout?.visibility = View.GONE
            bottomLayout?.visibility = View.VISIBLE
            val gameInfo = RTCRoomManager.getRTCOptions()?.gameInfo
            // roleId is 1 only when gameInfo.roleId is 0. A null gameInfo gives null == 0, which
            // is false, so it yields 0. The same mapping is repeated at each role check below.
            val roleId = if (gameInfo?.roleId == 0) {
                1
            } else {
                0
            }
            if (roleId == 1) {
                allTabooIv?.visibility = View.VISIBLE
            } else {
                //隐藏全员禁言和关联房间按钮
                allTabooIv?.visibility = View.GONE
                relationRoomTv?.visibility = View.GONE
            }
        } else {
            viewTopTab?.setSelectPosition(1, false)
            // isNullOrEmpty on the safe-call chain treats null options, null gameInfo, a null
            // guildId and an empty guildId all as "no guild".
            val noGuild = RTCRoomManager.getRTCOptions()?.gameInfo?.guildId.isNullOrEmpty()
            if (noGuild) {//还没有加入行会
                emptyRoomLayout?.visibility = View.GONE
                roomIsBanLayout?.visibility = View.VISIBLE
                roomIsBanDescTv?.visibility = View.VISIBLE
                explainIv?.visibility = View.GONE
                roomImgEmpty?.setImageResource(R.mipmap.rtc_team_empty_room)
                roomIsBanDescTv?.text = "还没有加入任何行会"
            } else {
                val gameInfo = RTCRoomManager.getRTCOptions()?.gameInfo
                val roleId = if (gameInfo?.roleId == 0) { 1 } else { 0 }
                // With no room yet, roleId 1 is offered the create buttons and explanation icon.
                // Every other role sees the "leader has not created a room" message.
                if (roleId == 1) {//房间未创建
                    emptyRoomLayout?.visibility = View.VISIBLE
                    createRoomIv?.visibility = View.VISIBLE
                    createAndRelationRoomIv?.visibility = View.VISIBLE
                    emptyRoomTv?.text = "您暂未创建语音房间"
                    explainIv?.visibility = View.VISIBLE
                    emptyRoomTv?.visibility = View.VISIBLE
                } else {
                    emptyRoomLayout?.visibility = View.GONE
                    roomIsBanLayout?.visibility = View.VISIBLE
                    roomIsBanDescTv?.visibility = View.VISIBLE
                    roomImgEmpty?.setImageResource(R.mipmap.rtc_team_empty_room)
                    roomIsBanDescTv?.text = "行会会长暂未创建语音房间"
                }
            }
            // Cleanup shared by all no-room cases: relation, guild, bottom and wheat views are
            // hidden.
            relationRoomTv?.visibility = View.GONE
            guildRoomLayout?.visibility = View.GONE
            createAndRelationRoomLayout?.visibility = View.GONE
            bottomLayout?.visibility = View.GONE
            boxRoomWheatPreface?.visibility = View.GONE
        }
        //开启礼包时才显示礼包图标
        if (RTCRoomManager.getRTCOptions()?.isShowGift == true) {
            val gameInfo = RTCRoomManager.getRTCOptions()?.gameInfo
            val roleId = if (gameInfo?.roleId == 0) {
                1
            } else {
                0
            }
            if (roleId == 1) {//显示会长图标
                showDayGiftBag(true)
                showMasterGiftBag(true)
            } else {
                showDayGiftBag(true)
                showMasterGiftBag(false)
            }
        } else {
            showDayGiftBag(false)
            showMasterGiftBag(false)
        }
        // Always hidden at the end, whichever branch ran.
        backGuildTv?.visibility = View.GONE
    }

    /**
     * showBoxRoomView sets this to 0; nothing shown here sets it to 1.
     */
    internal var currentTabIndex = 0 //记录当前tab的位置
    internal var isRoomModel = false //true 是房间模型，false 是自由模型
    internal var isRelationBoxRoomModel = false //true 是绑定的房间模型，false 没绑房间盒子
    /**
     * Fully collapsed, meaning the absolute offset equals totalScrollRange, gives the dark header
     * color. Anything else gives the translucent one. For example, with a range of 300, an offset
     * of -300 is dark and -299 is translucent. Reads mContext.
     */
    private var mAppBarOffsetChangedListener =
        AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            if (Math.abs(verticalOffset) == appBarLayout.totalScrollRange) {
                relationGuildHeadLayout?.setBackgroundColor(
                    ContextCompat.getColor(
                        mContext, R.color.color_1D1D20
                    )
                )
            } else {
                relationGuildHeadLayout?.setBackgroundColor(
                    ContextCompat.getColor(
                        mContext, R.color.transparent_6_white
                    )
                )
            }
        }

    /**
     * Height is the full display height. Width is half the display width plus
     * GMSizeUtils.dp2px(100f). For example, 2400px wide with dp2px returning 300 gives 1200 + 300
     * = 1500.
     */
    private fun initPopupWindow() {
        val dm = DisplayMetrics()
        mContext.windowManager.defaultDisplay.getMetrics(dm)
        val height = dm.heightPixels
        this.height = height
        val width = dm.widthPixels / 2 + GMSizeUtils.dp2px(100f)
        this.width = width
        // Lets the popup take input focus.
        isFocusable = true
        animationStyle = R.style.AnimPopWindowDefault
    }

    /**
     * All view references are nullable and always used through ?., so an unbound view is skipped
     * without error. The internal ones can also be changed by other classes in the module.
     */
    private var allTabooIv: ImageView? = null
    internal var clVoicePatternSwitch: ConstraintLayout? = null
    internal var clVoiceTopTitle: ConstraintLayout? = null
    internal var guildRoomLayout: ConstraintLayout? = null
    private var relationGuildHeadLayout: LinearLayout? = null
    internal var tvVoicePatternSwitch: TextView? = null
    internal var viewTopTab: RelationBoxTopTabView? = null
    internal var boxRoomLayout: ConstraintLayout? = null
    private var boxTabTv: TextView? = null
    internal var teamRoomMembersLv: TeamRoomMembersListView? = null
    internal var relationRoomTv: TextView? = null
    private var createAndRelationRoomLayout: ConstraintLayout? = null
    private var createAndRelationRoomIv: ImageView? = null
    internal var bottomLayout: ConstraintLayout? = null
    internal var boxRoomWheatPreface: ConstraintLayout? = null
    private var clSpeakingTv: ConstraintLayout? = null
    private var roomImgEmpty: ImageView? = null
    private var roomIsBanLayout: LinearLayout? = null
    private var roomIsBanDescTv: TextView? = null
    private var backGuildTv: TextView? = null
    private var emptyRoomTv: TextView? = null
    internal var emptyRoomLayout: ConstraintLayout? = null
    private var createRoomIv: ImageView? = null
    private var explainIv: ImageView? = null
}
