/*
 * Builds and drives the voice-room popup that switches between a box room, a guild room and a team
 * room, each with its own member list, mic state and chat views. initView inflates the layout,
 * binds every view and click handler to this instance, registers it for IM events, then picks the
 * opening tab from the global RTC options. Tab changes go through the top tab view's callbacks.
 * Each callback reports the new room to the heartbeat helper, mutes and resets the mic flags of
 * the rooms being left, refreshes the mic, receiver and mute-all controls, then shows the matching
 * panel. The per-room mic flags, the current tab index and the guild sub-view tag are the state
 * these paths share.
 */
package com.galravex.rtc.view

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.galravex.lib.authentication.SDKServiceUtil
import com.galravex.rtc.RTCRoomManager
import com.galravex.rtc.entity.RoomDetailsBean
import com.galravex.rtc.http.HeartBeatHelper
import com.galravex.rtc.view.adapter.RelatedGuildListAdapter
import com.galravex.rtc.view.chat.GMChatMsgView
import com.galravex.rtc.view.chat.GMChatTipView
import com.galravex.rtc.view.chat.IGMChatShowListener
import com.galravex.rtc.view.giftbag.view.RTCGiftBagIconView
import com.galravex.rtc.view.util.IMEventListenerUtils

/**
 * Acts as the click listener for every tappable view, the chat show listener for both chat views
 * and the gift-bag callback, so all of them route back into this one instance; mContext is the
 * activity used for inflating, layout managers and animations.
 */
class RTCRoomCreatePopWindow(private var mContext: Activity) : BasePopWindow(),
    View.OnClickListener,
    IGMChatShowListener, RTCGiftBagIconView.OnGiftBagReceiveCallBack {

    /**
     * Set by initView and by each tab callback before the new panel is shown; initView sends every
     * nonzero value down the guild path.
     */
    private var currentTabIndex = 0// 0代表盒子 1代表团队 2代表队伍
    /**
     * Each flag records that the local mic was opened in that room; a tab switch clears and mutes
     * only the flags of the rooms being left, so the destination room's flag survives the switch.
     */
    private var guildRoomMicOpened = false
    private var teamRoomMicOpened = false
    private var boxFreeRoomMicOpened = false
    /**
     * Read only when the guild tab is selected, to choose between the guild room panel and the
     * create-and-relation panel.
     */
    private var currentGuildTabShowTag = 0 // 0： 创建联动和相关盒子 1：进入团队房间

    private var mLoadAnim: Animation? = null
    private var mIvLoading: ImageView? = null
    private var boxTabTv: TextView? = null
    private var guildTv: TextView? = null
    private var teamTv: TextView? = null
    private var backGuildTv: TextView? = null
    private var relationRoomTv: TextView? = null
    private var emptyRoomTv: TextView? = null
    private var createRoomIv: ImageView? = null
    private var createAndRelationRoomIv: ImageView? = null

    private var emptyRoomLayout: ConstraintLayout? = null
    private var boxRoomLayout: ConstraintLayout? = null
    private var boxRoomMembersRv: RTCBoxRoomListView? = null
    private var viewTopTab: RelationBoxTopTabView? = null
    private var roomImgEmpty: ImageView? = null
    private var guildRoomLayout: ConstraintLayout? = null
    private var guildRoomMembersRv: RTCRoomListView? = null
    private var micIv: ImageView? = null
    private var receiverIv: ImageView? = null
    private var allTabooIv: ImageView? = null
    private var tabooTv: TextView? = null
    private var speakingTv: TextView? = null
    private var createAndRelationRoomLayout: ConstraintLayout? = null
    private var relationGuildDescTv: TextView? = null
    private var roomIconIv: ImageView? = null
    private var roomNameTv: TextView? = null
    private var roomIDTv: TextView? = null
    private var relationGuildHeadLayout: LinearLayout? = null
    private var relationGuildRv: RecyclerView? = null
    private var relatedGuildListAdapter: RelatedGuildListAdapter? = null
    private var createAndRelationLayout: LinearLayout? = null
    private var createRelationTv: TextView? = null
    private var explainIv: ImageView? = null
    private var box996RoomTv: TextView? = null
    private var createAndRelationBarLayout: AppBarLayout? = null
    private var teamRoomMembersLv: TeamRoomMembersListView? = null
    private var roomIsBanLayout: LinearLayout? = null
    private var roomIsBanDescTv: TextView? = null
    private var bottomLayout: ConstraintLayout? = null
    private var rvWheatPrefaceList: VRoomWheatPrefaceView? = null
    private var boxRoomWheatPreface: ConstraintLayout? = null
    private var clVoicePatternSwitch: ConstraintLayout? = null
    private var tvVoicePatternSwitch: TextView? = null
    private var clVoiceTopTitle: ConstraintLayout? = null
    private var tvRoomName: TextView? = null
    private var tvRoomNo: ImageTextView? = null
    private var tvRoomOnLineNum: ImageTextView? = null
    private var roomInfoView: ConstraintLayout? = null
    private var msgTipView: GMChatTipView? = null
    private var msgView: GMChatMsgView? = null

    /**
     * Last loaded page of the related guild list; load-more always asks for currentPage + 1, so
     * after page 2 the next request is page 3.
     */
    private var currentPage = 0
    /**
     * Nullable, and initView compares it with true, so both null and false keep the box tab as the
     * opening tab.
     */
    private var boxIsHomeowner: Boolean? = null
    private var topLineBox: View? = null
    private var bottomLineBox: View? = null
    private var itemInfoAnimation: HyLottieAnimationView? = null
    /**
     * Source of the room id for paging the related guild list; while it is null, load-more
     * requests nothing.
     */
    private var boxRoomDetailBean: RoomDetailsBean.BoxRoomDetails? = null
    private var clSpeakingTv: ConstraintLayout? = null
    private var dayGiftView: RTCGiftBagIconView? = null // 签到礼包
    private var exclusiveGiftView: RTCGiftBagIconView? = null // 专属礼包

    /**
     * Every other member reads the views bound here, so this must run before the window is used;
     * it ends by choosing the opening tab, so the tab state fields must already hold their
     * intended values when it is called.
     */
    private fun initView() {
        // Inflated with no parent, so the inflated tree becomes the popup's content view without
        // being attached to any container.
        contentView = LayoutInflater.from(mContext).inflate(
            R.layout.popwindow_rtcroom_create, null
        )
        mIvLoading = contentView.findViewById(R.id.progressbarIv)
        mLoadAnim = AnimationUtils.loadAnimation(mContext, R.anim.xqhy_loading)
        // A linear interpolator keeps the loading animation at a constant speed instead of easing
        // at each loop.
        mLoadAnim?.interpolator = LinearInterpolator()

        bottomLayout = contentView.findViewById(R.id.bottomLayout)
        bottomLayout?.visibility = View.GONE
        contentView.findViewById<ImageView>(R.id.backPopWindowIc).setOnClickListener(this)
        boxTabTv = contentView.findViewById(R.id.boxTabTv)
        boxTabTv?.setOnClickListener(this)
        guildTv = contentView.findViewById(R.id.guildTv)
        guildTv?.setOnClickListener(this)
        teamTv = contentView.findViewById(R.id.teamTv)
        teamTv?.setOnClickListener(this)
        backGuildTv = contentView.findViewById(R.id.backGuildTv)
        backGuildTv?.setOnClickListener(this)
        relationRoomTv = contentView.findViewById(R.id.relationRoomTv)
        relationRoomTv?.setOnClickListener(this)
        emptyRoomTv = contentView.findViewById(R.id.emptyRoomTv)
        createRoomIv = contentView.findViewById(R.id.createRoomIv)
        createRoomIv?.setOnClickListener(this)
        createAndRelationRoomIv = contentView.findViewById(R.id.createAndRelationRoomIv)
        createAndRelationRoomIv?.setOnClickListener(this)
        emptyRoomLayout = contentView.findViewById(R.id.emptyRoomLayout)
        boxRoomLayout = contentView.findViewById(R.id.boxRoomLayout)
        boxRoomMembersRv = contentView.findViewById(R.id.boxRoomMembersRv)
        topLineBox = contentView.findViewById(R.id.topLine_box)
        bottomLineBox = contentView.findViewById(R.id.bottomLine_box)
        viewTopTab = contentView.findViewById(R.id.view_top_tab)
        roomImgEmpty = contentView.findViewById(R.id.roomImgEmpty)
        guildRoomLayout = contentView.findViewById(R.id.guildRoomLayout)
        guildRoomMembersRv = contentView.findViewById(R.id.guildRoomMembersRv)
        micIv = contentView.findViewById(R.id.rtc_img_horn)
        micIv?.setOnClickListener(this)
        receiverIv = contentView.findViewById(R.id.rtc_img_receiver)
        receiverIv?.setOnClickListener(this)
        allTabooIv = contentView.findViewById(R.id.rtc_tv_speak_no)
        allTabooIv?.setOnClickListener(this)
        tabooTv = contentView.findViewById(R.id.tabooTv)
        tabooTv?.visibility = View.GONE
        speakingTv = contentView.findViewById(R.id.speakingTv)
        createAndRelationRoomLayout = contentView.findViewById(R.id.createAndRelationRoomLayout)
        relationGuildDescTv = contentView.findViewById(R.id.relationGuildDescTv)
        roomIconIv = contentView.findViewById(R.id.roomIconIv)
        roomNameTv = contentView.findViewById(R.id.roomNameTv)
        roomIDTv = contentView.findViewById(R.id.roomIDTv)
        relationGuildHeadLayout = contentView.findViewById(R.id.relationGuildHeadLayout)
        relationGuildRv = contentView.findViewById(R.id.relationGuildRv)
        relationGuildRv?.layoutManager = LinearLayoutManager(mContext)
        relatedGuildListAdapter = RelatedGuildListAdapter()
        // With auto load-more on, the listener fires as the list is scrolled to its end, without a
        // tap on a footer.
        relatedGuildListAdapter?.loadMoreModule?.isEnableLoadMore = true
        relatedGuildListAdapter?.loadMoreModule?.isAutoLoadMore = true
        relatedGuildListAdapter?.loadMoreModule?.setOnLoadMoreListener {
            if (boxRoomDetailBean != null) {
                // Requires the box room detail to carry a roomId, since it is asserted non-null;
                // with currentPage 1 this requests page 2.
                showRelatedGuildList(boxRoomDetailBean!!.roomId!!, currentPage + 1)
            }
        }
        relationGuildRv?.adapter = relatedGuildListAdapter
        createAndRelationLayout = contentView.findViewById(R.id.createAndRelationLayout)
        createAndRelationLayout?.setOnClickListener(this)
        createRelationTv = contentView.findViewById(R.id.createRelationTv)
        explainIv = contentView.findViewById(R.id.explainIv)
        explainIv?.setOnClickListener(this)
        box996RoomTv = contentView.findViewById(R.id.box996RoomTv)
        createAndRelationBarLayout = contentView.findViewById(R.id.createAndRelationBarLayout)
        createAndRelationBarLayout?.addOnOffsetChangedListener { p0, verticalOffset ->
            if (p0 == null) {
                return@addOnOffsetChangedListener
            }
            // An offset of 0 means the bar is fully expanded; scrollY is then set to the negative
            // total scroll range, so a range of 180 px gives scrollY -180.
            if (verticalOffset == 0) {
                p0.scrollY = -p0.totalScrollRange
            }
        }
        teamRoomMembersLv = contentView.findViewById(R.id.teamRoomMembersLv)
        roomIsBanLayout = contentView.findViewById(R.id.roomIsBanLayout)
        roomIsBanDescTv = contentView.findViewById(R.id.roomIsBanDescTv)

        rvWheatPrefaceList = contentView.findViewById(R.id.rv_wheat_preface_list)
        boxRoomWheatPreface = contentView.findViewById(R.id.boxRoomWheatPreface)
        clVoicePatternSwitch = contentView.findViewById(R.id.cl_voice_pattern_switch)
        tvVoicePatternSwitch = contentView.findViewById(R.id.tv_voice_pattern_switch)
        clVoicePatternSwitch?.setOnClickListener(this)
        clVoiceTopTitle = contentView.findViewById(R.id.cl_voice_top_title)
        tvRoomName = contentView.findViewById(R.id.tv_room_name)
        tvRoomNo = contentView.findViewById(R.id.tv_room_no)
        tvRoomOnLineNum = contentView.findViewById(R.id.tv_room_on_line_num)
        roomInfoView = contentView.findViewById(R.id.view_room_info)
        msgTipView = contentView.findViewById(R.id.tip_message)
        msgView = contentView.findViewById(R.id.view_chat)
        msgTipView?.setChatShowListener(this)
        msgView?.setChatShowListener(this)
        // Registers this window with the shared IM event utility so IM events reach it alongside
        // the chat views.
        IMEventListenerUtils.get().addIMEventCallback(this)
        itemInfoAnimation = contentView.findViewById(R.id.item_info_animation)
        clSpeakingTv = contentView.findViewById(R.id.cl_speakingTv)
        // The animation file path is the local image folder constant joined with a fixed file
        // name.
        itemInfoAnimation?.loadLocal(HyLottieAnimationView.IMAGE_FOLDER + "voice_tiaodong.json")
        dayGiftView = contentView.findViewById(R.id.view_day_gift)
        exclusiveGiftView = contentView.findViewById(R.id.view_exclusive_gift)

        //判断是否要显示联动盒子标签
        val rtcOptions = RTCRoomManager.getRTCOptions()
        // The box tab is offered only when options exist, enterType is 1 and boxRoomId is nonzero;
        // enterType 2 or boxRoomId 0 hides it.
        if (rtcOptions == null || rtcOptions.enterType != 1 || rtcOptions.boxRoomId == 0) {
            viewTopTab?.setShowBoxTab(false)
        } else {
            viewTopTab?.setShowBoxTab(true)
        }
        if (currentTabIndex == 0) {
            // A homeowner of a box that is already related opens straight on the guild tab: the
            // index becomes 1, the guild panel shows, the loading animation starts and the guild
            // room id is requested.
            if (rtcOptions != null && rtcOptions.boxIsRelation && boxIsHomeowner == true) {
                currentTabIndex = 1
                showGuildRoomView()
                startProgressAnimation()
                requestGuildRoomId()
            } else {
                showBoxRoomView()
            }
        } else {
            // Any nonzero index present when initView runs, including 2, takes this same guild
            // path.
            showGuildRoomView()
            startProgressAnimation()
            requestGuildRoomId()
        }

        // Each callback below follows one order. It tells the heartbeat which room is active,
        // mutes and clears the mic flags of the rooms being left, and refreshes the mic and
        // receiver controls. It may refresh the mute-all control, then shows the panel and calls
        // showLoadLocal(false) on the RTC view service.
        viewTopTab?.setOnClickListener(object : RelationBoxTopTabView.ClickListener {
            override fun onSelectBox() {
                currentTabIndex = 0
                // The room codes passed to the heartbeat match the tab index: 0 box, 1 guild, 2
                // team.
                HeartBeatHelper.get().switchRoom(0)
                // Leaving the guild or team room mutes the local stream and resets the mic icon;
                // the box room's own flag is left as it was.
                if (guildRoomMicOpened) {
                    guildRoomMicOpened = false
                    RTCRoomManager.muteLocalAudioStream(true)
                    micIv?.setImageResource(R.mipmap.rtc_bottom_mic)
                }
                if (teamRoomMicOpened) {
                    teamRoomMicOpened = false
                    RTCRoomManager.muteLocalAudioStream(true)
                    micIv?.setImageResource(R.mipmap.rtc_bottom_mic)
                }
                // Runs after the flags are cleared, so the refreshed controls reflect the muted
                // state.
                updateMicStatus()
                updateReceiverView()
                val rtcOptions = RTCRoomManager.getRTCOptions()
                // The mute-all control is refreshed only for the box homeowner, read from the
                // current options rather than from the boxIsHomeowner field.
                if (rtcOptions != null && rtcOptions.boxIsHomeowner) {
                    updateAllTaboo()
                }
                showBoxRoomView()
                // Both gift bag icons are hidden on the box tab; the guild callback below leaves
                // their visibility unchanged.
                showDayGiftBag(false)
                showMasterGiftBag(false)
                SDKServiceUtil.getRTCViewService().showLoadLocal(false)
            }

            override fun onSelectGuild() {
                HeartBeatHelper.get().switchRoom(1)
                currentTabIndex = 1
                // Entering the guild room mutes and clears the team and box flags, keeping
                // guildRoomMicOpened.
                if (teamRoomMicOpened) {
                    teamRoomMicOpened = false
                    RTCRoomManager.muteLocalAudioStream(true)
                    micIv?.setImageResource(R.mipmap.rtc_bottom_mic)
                }
                if (boxFreeRoomMicOpened) {
                    boxFreeRoomMicOpened = false
                    RTCRoomManager.muteLocalAudioStream(true)
                    micIv?.setImageResource(R.mipmap.rtc_bottom_mic)
                }
                updateMicStatus()
                updateReceiverView()
                val rtcOptions = RTCRoomManager.getRTCOptions()
                val gameInfo = rtcOptions?.gameInfo
                // Refreshes mute-all only when gameInfo exists with a roleId of 0; missing options
                // or gameInfo skip it.
                if (gameInfo != null && gameInfo.roleId == 0) {
                    updateAllTaboo()
                }

                // Tag 1 shows the guild room; any other value, including the initial 0, shows the
                // create-and-relation panel.
                if (currentGuildTabShowTag == 1) {
                    showGuildRoomView()
                } else {
                    showCreateAndRelationView()
                }
                SDKServiceUtil.getRTCViewService().showLoadLocal(false)
            }

            override fun onSelectOrganize() {
                HeartBeatHelper.get().switchRoom(2)
                currentTabIndex = 2
                // Entering the team room mutes and clears the guild and box flags, keeping
                // teamRoomMicOpened.
                if (guildRoomMicOpened) {
                    guildRoomMicOpened = false
                    RTCRoomManager.muteLocalAudioStream(true)
                    micIv?.setImageResource(R.mipmap.rtc_bottom_mic)
                }

                if (boxFreeRoomMicOpened) {
                    boxFreeRoomMicOpened = false
                    RTCRoomManager.muteLocalAudioStream(true)
                    micIv?.setImageResource(R.mipmap.rtc_bottom_mic)
                }
                updateMicStatus()
                updateReceiverView()
                val rtcOptions = RTCRoomManager.getRTCOptions()
                val gameInfo = rtcOptions?.gameInfo
                // Works like the guild tab but keys on teamRoleId: a teamRoleId of 0 refreshes the
                // control and 3 does not.
                if (gameInfo != null && gameInfo.teamRoleId == 0) {
                    updateAllTaboo()
                }
                showTeamRoomView()
                showDayGiftBag(false)
                showMasterGiftBag(false)
                SDKServiceUtil.getRTCViewService().showLoadLocal(false)

            }

        })
    }

}
