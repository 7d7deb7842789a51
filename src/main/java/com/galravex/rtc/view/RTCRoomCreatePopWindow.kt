/*
 * A popup window for the voice room screen, built on BasePopWindow; it also listens for clicks,
 * chat-show events and gift-bag receive callbacks. Its construction reads the RTC options held by
 * RTCRoomManager to decide the starting tab and room mode. It keeps separate mic, mute and
 * receiver flags for box, guild and team rooms, plus the views and beans for each. The init block
 * runs after every property initializer, so the event listener, popup setup and view setup all see
 * these fields already set.
 */
package com.galravex.rtc.view

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.util.GMToastUtils
import com.galravex.rtc.RTCRoomManager
import com.galravex.rtc.entity.CheckBoxRoomBean
import com.galravex.rtc.entity.RTCOptions
import com.galravex.rtc.entity.RoomDetailsBean
import com.galravex.rtc.view.adapter.RelatedGuildListAdapter
import com.galravex.rtc.view.chat.GMChatMsgView
import com.galravex.rtc.view.chat.GMChatTipView
import com.galravex.rtc.view.chat.IGMChatShowListener
import com.galravex.rtc.view.giftbag.view.RTCGiftBagIconView

/**
 * Takes an Activity rather than a plain Context; the same instance serves as its own click,
 * chat-show and gift-bag listener.
 */
class RTCRoomCreatePopWindow(var mContext: Activity) : BasePopWindow(),
        View.OnClickListener,
        IGMChatShowListener, RTCGiftBagIconView.OnGiftBagReceiveCallBack {
    private var allTabooIv: ImageView? = null
    private var audioVolume: Int = 0
    private var backGuildTv: TextView? = null
    internal var bottomLayout: ConstraintLayout? = null
    private var bottomLineBox: View? = null
    private var box996RoomTv: TextView? = null
    /**
     * Box free rooms, guild rooms and team rooms each have their own three flags: all mics banned,
     * own mic banned, and mic opened. All start false.
     */
    internal var boxFreeRoomAllMicIsBan = false
    internal var boxFreeRoomMicIsBan = false
    internal var boxFreeRoomMicOpened = false
    private var boxRoomDetailBean: RoomDetailsBean.BoxRoomDetails? = null

    /**
     * 盒子房间列表
     */
    internal var boxRoomLayout: ConstraintLayout? = null
    private var boxRoomMembersRv: RTCBoxRoomListView? = null
    internal var boxRoomWheatPreface: ConstraintLayout? = null
    private var boxTabTv: TextView? = null
    private var checkBoxRoomBean: CheckBoxRoomBean? = null
    private var clSpeakingTv: ConstraintLayout? = null
    internal var clVoicePatternSwitch: ConstraintLayout? = null
    internal var clVoiceTopTitle: ConstraintLayout? = null
    private var createAndRelationBarLayout: AppBarLayout? = null
    private var createAndRelationLayout: LinearLayout? = null
    private var createAndRelationRoomIv: ImageView? = null

    /**
     * 创建房间/创建盒子房间布局
     */
    private var createAndRelationRoomLayout: ConstraintLayout? = null
    private var createRelationTv: TextView? = null
    private var createRoomIv: ImageView? = null
    internal var currentRelationSuccess = false
    private var currentRoomDetailsBean: RoomDetailsBean? = null
    private var dayGiftView: RTCGiftBagIconView? = null

    /**
     * 空房间
     */
    internal var emptyRoomLayout: ConstraintLayout? = null

    /**
     * 空房间
     */
    private var emptyRoomTv: TextView? = null
    private var exclusiveGiftView: RTCGiftBagIconView? = null
    private var explainDialog: BaseDialogHolder? = null
    private var explainIv: ImageView? = null
    private var guildExistRTCRoomEx = false
    internal var guildRoomAllMicIsBan = false

    /**
     * 俱乐部房间列表
     */
    internal var guildRoomLayout: ConstraintLayout? = null

    /**
     * 俱乐部成员列表
     */
    internal var guildRoomMembersRv: RTCRoomListView? = null
    internal var guildRoomMicIsBan = false
    internal var guildRoomMicOpened = false
    private var guildTv: TextView? = null
    internal var isRelationBoxRoomModel = false
    private var isShowOpenMic = false
    internal var isWheatStand = false
    private var itemInfoAnimation: HyLottieAnimationView? = null
    private var mIvLoading: ImageView? = null
    private var mLoadAnim: Animation? = null
    private var micIv: ImageView? = null
    private var msgTipView: GMChatTipView? = null
    private var msgView: GMChatMsgView? = null
    private var receiverIv: ImageView? = null
    private var relatedContentExplain: String? = null
    internal var relatedGuildListAdapter: RelatedGuildListAdapter? = null
    internal var relationGuild = false

    /**
     * 关联俱乐部提示
     */
    private var relationGuildDescTv: TextView? = null
    private var relationGuildHeadLayout: LinearLayout? = null

    /**
     * 关联俱乐部列表
     */
    private var relationGuildRv: RecyclerView? = null
    internal var relationRoomTv: TextView? = null
    private var roomIDTv: TextView? = null
    private var roomIconIv: ImageView? = null
    private var roomImgEmpty: ImageView? = null
    private var roomInfoView: ConstraintLayout? = null
    private var roomIsBanDescTv: TextView? = null
    private var roomIsBanLayout: LinearLayout? = null
    private var roomNameTv: TextView? = null
    private var rvWheatPrefaceList: VRoomWheatPrefaceView? = null
    private var speakingTv: TextView? = null
    private var tabooTv: TextView? = null
    internal var teamRoomAllMicIsBan = false
    internal var teamRoomMembersLv: TeamRoomMembersListView? = null
    internal var teamRoomMicIsBan = false
    internal var teamRoomMicOpened = false
    private var teamTv: TextView? = null
    private var topLineBox: View? = null
    internal var tvRoomName: TextView? = null
    internal var tvRoomNo: ImageTextView? = null
    internal var tvRoomOnLineNum: ImageTextView? = null
    internal var tvVoicePatternSwitch: TextView? = null
    internal var viewTopTab: RelationBoxTopTabView? = null

    /**
     * This stays null when RTCRoomManager has no options. A null value also passes the `!= 0` test
     * in currentTabIndex, so only enterType decides the tab in that case.
     */
    internal val boxRoomID: Int? = RTCRoomManager.getRTCOptions()?.boxRoomId

    // 0 only when a box room is set and the room was entered with type 1
    internal var currentTabIndex: Int =
            if (boxRoomID != 0 && RTCRoomManager.getRTCOptions()?.enterType == 1) 0 else 1

    /**
     * Both this tag and the relation-box tag start at 1, matching the default tab index of 1.
     */
    private var currentGuildTabShowTag: Int = 1

    private var currentRelationBoxRoomTag: Int = 1

    /**
     * The non-null assertion throws during construction if no options are set. That happens before
     * init runs, so checkRTCOptions cannot report this case for this class; options must be
     * configured before the window is built.
     */
    internal var isRoomModel: Boolean = RTCRoomManager.getRTCOptions()!!.boxRoomType

    internal var mImId = ""

    /**
     * The three receiver flags for general, box and team rooms all start true, while the
     * mic-opened flags start false.
     */
    private var receiverOpened = true

    internal val boxIsHomeowner: Boolean? = RTCRoomManager.getRTCOptions()?.boxIsHomeowner

    private var receiverOpenedForBox = true

    /**
     * Upper size limit kept alongside the relation list, separate from the page size below.
     */
    private var relationMaxSize = 300

    /**
     * The page counter starts at 1, not 0, and countOfPage holds the page size of 100.
     */
    internal var currentPage = 1

    private var countOfPage = 100

    private var receiverOpenedForTeam = true

    /**
     * The order matters here. The event listener is registered first, then the popup itself is
     * configured, and only then are the views set up. Since this block comes after every property
     * declaration, all the fields above already hold their values when these calls run.
     */
    init {
        RTCRoomViewManager.get().setEventListener()
        initPopupWindow()
        initView()
    }

    /**
     * 初始化信息
     *
     * @return true 信息完善，false 信息不完整
     */
    private fun checkRTCOptions(): Boolean {
        // The options are read once into a local, so both null checks look at the same snapshot.
        val rtcOptions: RTCOptions? = RTCRoomManager.getRTCOptions()
        // The first failing check wins. A null options object is reported before gameInfo is ever
        // read, which avoids dereferencing null.
        return when {
            rtcOptions == null -> {
                // Both failure cases show the same toast text to the user. Only the log line tells
                // them apart by naming which value was null.
                GMToastUtils.show("初始化信息有误")
                Log.e(SDKConstant.SDK_TAG, "初始化信息有误,mRTCOptions=null")
                false
            }
            // Options can be present while gameInfo is missing; that also counts as incomplete and
            // returns false.
            rtcOptions.gameInfo == null -> {
                GMToastUtils.show("初始化信息有误")
                Log.e(SDKConstant.SDK_TAG, "初始化信息有误,mGameInfo=null")
                false
            }
            else -> true
        }
    }


}
