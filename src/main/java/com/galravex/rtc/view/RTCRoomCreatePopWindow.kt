/*
 * A popup window for the voice room screen, built on BasePopWindow; it also listens for clicks,
 * chat-show events and gift-bag receive callbacks. Its construction reads the RTC options held by
 * RTCRoomManager to decide the starting tab and room mode. It keeps separate mic, mute and
 * receiver flags for box, guild and team rooms, plus the views and beans for each. The init block
 * runs after every property initializer, so the event listener, popup setup and view setup all see
 * these fields already set.
 *
 * Builds and drives the voice-room popup that switches between a box room, a guild room and a team
 * room, each with its own member list, mic state and chat views. initView inflates the layout,
 * binds every view and click handler to this instance, registers it for IM events, then picks the
 * opening tab from the global RTC options. Tab changes go through the top tab view's callbacks.
 * Each callback reports the new room to the heartbeat helper, mutes and resets the mic flags of
 * the rooms being left, refreshes the mic, receiver and mute-all controls, then shows the matching
 * panel. The per-room mic flags, the current tab index and the guild sub-view tag are the state
 * these paths share.
 *
 * A voice-room popup window that reuses one set of nullable views for two tabs: a box room (tab 0)
 * and a guild room (tab 1). Each show method first hides the views the other tab uses and mutes
 * local audio through RTCRoomManager. It then either joins a room with joinRoom or shows an empty
 * or banned state with a message. The tab index, room model flags and guild-room markers are kept
 * in fields that these methods set and read.
 *
 * A popup that switches among three voice-room tabs, selected by currentTabIndex (0, 1 and 2), and
 * keeps separate microphone, speaker and mute-all flags for each tab. updateCurrentView sends
 * control to one show method per tab, and on tab 1 it also checks currentGuildTabShowTag. Each
 * show method sets the visibility of the shared layouts and may join a room. onClick routes taps
 * by view id; the mic, speaker and mute-all buttons flip the flag that belongs to the current tab
 * and then call the matching update method. showOpenMic offers a one-time prompt that turns the
 * mic on for the current tab.
 *
 * Runs a voice-room popup that serves two tabs, chosen by currentTabIndex, and swaps which layouts
 * are visible after server calls. showDialog either sends the user to the app's system settings or
 * asks for the record-audio permission. switchRoomModel posts a mode change for the active tab. On
 * success it toggles between the per-mode layout and the mic-seat list, which initWheatPrefaceList
 * fills from a mic-person request. showKickOutView hides every section except the ban notice. All
 * views are nullable fields shared by these methods, so each update does nothing for a view that
 * is still null.
 *
 * Drives a popup for voice chat rooms that switches its views by the selected tab (0, 1 or 2) and
 * by flags held in its fields. The ban and mic-ban views read currentTabIndex to choose which
 * layouts to hide and which text to show, so the tab must be set before they run. Box room details
 * come from boxRoomDetailBean and, by comparing relateSdkNum with relationMaxSize, decide whether
 * the create and relate controls appear, then load page 1 of the related guild list. Direct
 * creation calls the room manager asynchronously and, on success, stores the new room id and
 * switches to the guild room view.
 *
 * Manages a voice-room popup with box, guild and team tabs. It creates a guild room and links it
 * to the box room, loads member lists, joins rooms and toggles mute-all. Room ids are shared
 * through the HeartBeatHelper singleton, and a zero id blocks each request that uses it.
 * currentTabIndex decides which view a late network response may update. createAndRelationBoxRoom
 * must store the new guild room id before it calls relationBoxRoom, because that call does nothing
 * while the id is zero.
 *
 * Drives a voice-room pop-up whose three tabs (index 0, 1, 2) each keep their own microphone,
 * speaker and all-mute flags, and turns those flags into local audio muting, speakerphone routing
 * and icon images. currentTabIndex picks which set of flags the update methods read. Network
 * requests go through RTCRoomManager with callback objects whose success handlers write results
 * into the fields here and into HeartBeatHelper.mRelateBoxRoomId, which the next request reads
 * back. Callers must set the flags before calling updateMicStatus or updateAllTaboo, because those
 * methods only read them. Views are nullable fields reached through safe calls, so updates aimed
 * at an unset view are skipped.
 *
 * Shows a voice-room pop-up window and routes incoming chat messages to it. Incoming messages are
 * passed first to setMsgData and then filtered by the active tab (0, 1 or other). Each tab filters
 * by its own room-entry time from the shared HeartBeatHelper singleton and by a room id, then
 * branches on the custom message event name. View changes are posted to mContext's UI thread, and
 * most event handling goes to the companion handlers that receive this window. The guild tab also
 * relies on requestGuildRoomId having stored a room id in HeartBeatHelper before its messages can
 * match.
 *
 * Applies server instructions to a voice-room pop window that serves two room kinds: guild rooms
 * and box voice rooms. Each kind keeps its own flags for a room-wide mute, the user's own mute and
 * whether the mic is open. The companion handlers are given the window instance and write these
 * private flags first. Only then do they call updateMicStatus, so the mic UI is drawn from the new
 * values. Each handler then reloads either the member list (free mode) or the mic-seat list (room
 * mode), sets the taboo text and shows a toast.
 *
 * Renders the voice-room popup and keeps its views in line with server-pushed room events for two
 * room kinds: family (guild) rooms and team rooms. The companion handlers each take the window
 * explicitly and follow the same order: change the window's mic, seat or mode flags first, then
 * call updateMicStatus and the list refreshers so they read the new values. Room ids on
 * HeartBeatHelper and the role ids on RTCRoomManager's gameInfo are shared with the rest of the
 * program and are rewritten on disband, role change and leave. Guild-room handlers pass true to
 * onlinePersonList and team-room handlers pass false.
 */
package com.galravex.rtc.view

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.hyphenate.chat.EMCustomMessageBody
import com.hyphenate.chat.EMMessage
import com.galravex.lib.authentication.SDKServiceUtil
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.network.net.BaseHttpRequest
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.PermissionUtils
import com.galravex.lib.util.deviceutils.GMSizeUtils
import com.galravex.lib.util.permission.PermissionsUtils
import com.galravex.rtc.RTCRoomCons
import com.galravex.rtc.RTCRoomManager
import com.galravex.rtc.entity.CheckBoxRoomBean
import com.galravex.rtc.entity.MicPersonListBean
import com.galravex.rtc.entity.OnlinePersonsBean
import com.galravex.rtc.entity.RTCOptions
import com.galravex.rtc.entity.RoomDetailsBean
import com.galravex.rtc.http.HeartBeatHelper
import com.galravex.rtc.sp.PermissionsSp
import com.galravex.rtc.view.adapter.RelatedGuildListAdapter
import com.galravex.rtc.view.callback.IMEventCallback
import com.galravex.rtc.view.chat.GMChatMsgView
import com.galravex.rtc.view.chat.GMChatTipView
import com.galravex.rtc.view.chat.IGMChatShowListener
import com.galravex.rtc.view.giftbag.view.RTCGiftBagIconView
import com.galravex.rtc.view.util.GlideUtils
import com.galravex.rtc.view.util.IMEventListenerUtils
import com.galravex.rtc.view.util.KickedTipDialog
import com.galravex.rtc.view.util.RtcRoomDialog
import com.galravex.rtc.view.util.VRoomTrackUploadUtils

/**
 * Takes an Activity rather than a plain Context; the same instance serves as its own click,
 * chat-show and gift-bag listener.
 *
 * Acts as the click listener for every tappable view, the chat show listener for both chat views
 * and the gift-bag callback, so all of them route back into this one instance; mContext is the
 * activity used for inflating, layout managers and animations.
 *
 * Acts as its own click listener, as a chat-show listener and as a gift-bag receive callback.
 *
 * Serves as its own click, chat-show and gift-bag listener, and hands itself to
 * RelatedGuildListCallback, OnlinePersonListCallback and JoinRoomCallback so that their results
 * come back here.
 *
 * The per-tab flags are separate fields, so changing currentTabIndex alone makes the update
 * methods read another set without resetting any of them.
 *
 * A pop window that also acts as the chat message listener and the gift-bag receive callback, so
 * incoming IM traffic arrives in onHandleMessage and is turned into view changes here.
 *
 * Handles clicks, chat-visibility callbacks and gift-bag callbacks in one object. Its fields are
 * split into a box-room group and a guild-room group. The two groups are never read across: guild
 * handlers branch on isRelationBoxRoomModel, and box handlers branch on isRoomModel.
 *
 * 语音房间弹框UI
 *
 * Popup for a voice room that reacts to speaker, channel-join, chat-visibility and gift-bag
 * callbacks; most of its behaviour depends on currentTabIndex, which chooses between the box hall
 * list, the guild list and the team list.
 *
 * mContext is the host activity: it anchors showAtLocation and is used to post view updates to the
 * UI thread, for colour lookup and image loading, and it is passed to MicrophoneTipDialog in
 * showOpenMic.
 */
class RTCRoomCreatePopWindow(var mContext: Activity) : BasePopWindow(),
        View.OnClickListener, IMEventCallback,
        IGMChatShowListener, RTCGiftBagIconView.OnGiftBagReceiveCallBack {
    // 全体禁麦
    private var allTabooIv: ImageView? = null
    private var audioVolume: Int = 0
    private var backGuildTv: TextView? = null
    //底部布局
    internal var bottomLayout: ConstraintLayout? = null
    private var bottomLineBox: View? = null
    private var box996RoomTv: TextView? = null
    /**
     * Box free rooms, guild rooms and team rooms each have their own three flags: all mics banned,
     * own mic banned, and mic opened. All start false.
     *
     * Per-tab mic-ban flags read by showTabooDesc. For each tab, its all-members flag takes
     * priority over its single flag.
     *
     * Each tab owns a triple of flags: mic opened, self banned and all banned. This triple serves
     * tab 0, the one below serves tab 1 and the team triple serves tab 2, so switching tabs never
     * mixes one room's mic state into another's.
     */
    //当前频道是否全员禁麦（true表示禁麦，false表示当前未设置状态）
    // 房间是否已全体禁麦
    internal var boxFreeRoomAllMicIsBan = false
    //当前用户是否被禁麦
    // 当前是否被禁麦
    internal var boxFreeRoomMicIsBan = false
    /**
     * Tab 0 盒子自由房
     * 麦克风是否开启
     */
    //当前是否是开麦状态
    internal var boxFreeRoomMicOpened = false
    /**
     * 盒子自由房信息
     *
     * Source of the room id for paging the related guild list; while it is null, load-more
     * requests nothing.
     *
     * Source of everything showBoxRoomDetails displays; while it is null, no details are drawn.
     *
     * relationBoxRoom does nothing while this is null, and a null roomId is tracked as 0.
     *
     * While this is null and guildExistRTCRoomEx is false, a tap on createAndRelationLayout does
     * nothing.
     */
    private var boxRoomDetailBean: RoomDetailsBean.BoxRoomDetails? = null

    /**
     * 盒子房间列表
     */
    //（自由模式）语音房布局
    internal var boxRoomLayout: ConstraintLayout? = null
    /** 麦位 */
    private var boxRoomMembersRv: RTCBoxRoomListView? = null
    //麦序布局
    // 显示等待音麦列表
    internal var boxRoomWheatPreface: ConstraintLayout? = null
    private var boxTabTv: TextView? = null
    /**
     * 检测可支持连接的语音房信息
     */
    private var checkBoxRoomBean: CheckBoxRoomBean? = null
    /**
     * Container of the "正在说话" banner; it is hidden when no one speaks and shown only when the last
     * speaker is found on the current tab's list.
     */
    private var clSpeakingTv: ConstraintLayout? = null
    /**
     * clVoiceTopTitle and clVoicePatternSwitch are hidden by onLeaveGuildRoomClick.
     * tvVoicePatternSwitch gets the mode label in onGuildModelTypeChanged.
     */
    //（房间模式）语音房模式切换布局
    internal var clVoicePatternSwitch: ConstraintLayout? = null
    //语音房标题
    internal var clVoiceTopTitle: ConstraintLayout? = null
    private var createAndRelationBarLayout: AppBarLayout? = null
    private var createAndRelationLayout: LinearLayout? = null
    // 创建/关联语音房图标
    private var createAndRelationRoomIv: ImageView? = null

    /**
     * 创建房间/创建盒子房间布局
     */
    private var createAndRelationRoomLayout: ConstraintLayout? = null
    private var createRelationTv: TextView? = null
    private var createRoomIv: ImageView? = null
    internal var currentRelationSuccess = false
    /**
     * 当前房间信息
     */
    private var currentRoomDetailsBean: RoomDetailsBean? = null
    /** 礼包礼物 */
    // 签到礼包
    private var dayGiftView: RTCGiftBagIconView? = null

    /**
     * 空房间
     */
    internal var emptyRoomLayout: ConstraintLayout? = null

    /**
     * 空房间
     */
    private var emptyRoomTv: TextView? = null
    /** 专属礼包 */
    private var exclusiveGiftView: RTCGiftBagIconView? = null
    /*** 房间内容介绍弹窗 */
    /**
     * Dismissed together with the window in dismissPopWindow.
     */
    private var explainDialog: BaseDialogHolder? = null
    private var explainIv: ImageView? = null
    //记录行会房间是否存在RTC房间
    /**
     * When true, a tap on createAndRelationLayout always goes to relationBoxRoom and the detail
     * bean is not consulted.
     */
    private var guildExistRTCRoomEx = false
    //=====================================================================================
    //===============================【家族房】麦位状态记录===================================
    //=====================================================================================

    // ---------------------------家族房 --------------------------------------------
    /**
     * 当前公会房间全员禁言/解禁标志
     */
    //当前频道是否全员禁麦（true表示禁麦，false表示当前未设置状态）
    // 房间是否已全体禁麦
    internal var guildRoomAllMicIsBan = false

    /**
     * 俱乐部房间列表
     */
    //（公会房间）语音房布局
    // 家族房间界面布局
    internal var guildRoomLayout: ConstraintLayout? = null

    /**
     * 俱乐部成员列表
     *
     * Seat list used when currentTabIndex is 1.
     */
    internal var guildRoomMembersRv: RTCRoomListView? = null
    // 当前麦位 禁麦情况，是否已被禁麦 true:禁麦中，false:未被禁麦
    //当前用户是否被禁麦
    // 当前是否被禁麦
    internal var guildRoomMicIsBan = false
    /**
     * Tab 1 服会房
     * 麦克风是否开启
     *
     * Each flag records that the local mic was opened in that room; a tab switch clears and mutes
     * only the flags of the rooms being left, so the destination room's flag survives the switch.
     */
    //当前是否是开麦状态
    // 当前麦位 麦位打开状态，true:已打开麦位状态，false:关闭
    internal var guildRoomMicOpened = false
    private var guildTv: TextView? = null
    // 房间模式, true:娱乐模式(麦序列表)；false:自由模式
    /**
     * When true, joining a channel on tab 1 does not call showOpenMic.
     */
    //公会房间是否娱乐模式
    //（公会房间）是否是关系房房间模式：true为关系房间模式，false为自由模式
    internal var isRelationBoxRoomModel = false
    /**
     * Latch set by showOpenMic so the prompt appears once while it stays true. setShowOpenMic
     * also writes it, and every caller passes true, so nothing resets it.
     */
    private var isShowOpenMic = false
    // 当前用户是否在麦位上
    /**
     * Mic toggling needs this to be true on tab 0 in exclusive mode and on tab 1 when
     * isRelationBoxRoomModel is true; otherwise a toast is shown and the flag stays as it was.
     */
    //表示是否已经被设置为麦位上
    internal var isWheatStand = false
    private var itemInfoAnimation: HyLottieAnimationView? = null
    /***  loading */
    private var mIvLoading: ImageView? = null
    private var mLoadAnim: Animation? = null
    // 当前麦克图标
    private var micIv: ImageView? = null
    /*** IM消息 */
    private var msgTipView: GMChatTipView? = null
    private var msgView: GMChatMsgView? = null
    // 扬声器开关图标
    private var receiverIv: ImageView? = null
    /**
     * Cached explanation text; the placeholder "暂无内容" counts as no cache, so the next
     * showExplainDialog call requests it again.
     */
    private var relatedContentExplain: String? = null
    /** 公会房下的房间列表 */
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
    // 房间 ImageView
    //被封禁的图片
    private var roomImgEmpty: ImageView? = null
    /**
     * Swapped with msgView by showChatView: it becomes INVISIBLE, keeping its layout space, while
     * the chat is shown.
     */
    private var roomInfoView: ConstraintLayout? = null
    /**
     * roomIsBanLayout and this text view form one shared panel. It serves both the ban message and
     * the empty-room message, so every handler that restores a room view hides the layout first.
     *
     * promptBoxRoomJoin also reuses these two views to show an empty-room notice, so they are not
     * used only for bans.
     */
    private var roomIsBanDescTv: TextView? = null
    //------------------------封禁 / 空房间提示---------------
    /**
     * 房间是否被禁用布局
     *
     * Hidden when a guild-tab online_num message arrives.
     */
    private var roomIsBanLayout: LinearLayout? = null
    private var roomNameTv: TextView? = null
    private var rvWheatPrefaceList: VRoomWheatPrefaceView? = null
    private var speakingTv: TextView? = null
    //禁麦提示
    // 打开关闭状态描述
    private var tabooTv: TextView? = null
    // ---------------------------团队房 --------------------------------------------
    /**
     * 当前团队房间全员禁言/解禁标志
     */
    // 当前麦位 是否是全员禁麦，false:普通模式，true:全员禁麦
    // 房间是否已全体禁麦
    internal var teamRoomAllMicIsBan = false
    /**
     * Member list used for every tab index other than 0 and 1; the speaking lookup reads its
     * adapter's dataList.
     */
    internal var teamRoomMembersLv: TeamRoomMembersListView? = null
    // 当前麦位 禁麦情况，是否已被禁麦 true:禁麦中，false:未被禁麦
    // 当前是否被禁麦
    internal var teamRoomMicIsBan = false
    /**
     * Tab 2 组队房
     * 麦克风是否开启
     */
    // 当前麦位 麦位打开状态，true:已打开麦位状态，false:关闭
    internal var teamRoomMicOpened = false
    private var teamTv: TextView? = null
    private var topLineBox: View? = null
    internal var tvRoomName: TextView? = null
    internal var tvRoomNo: ImageTextView? = null
    //房间在线人数
    internal var tvRoomOnLineNum: ImageTextView? = null
    /**
     * onSwitchRoomModel sets this text to "娱乐模式" or "自由模式" in the same step that it sets
     * isRoomModel, so the label and the flag change together.
     */
    internal var tvVoicePatternSwitch: TextView? = null
    internal var viewTopTab: RelationBoxTopTabView? = null

    // 小房间房间ID Value
    /**
     * This stays null when RTCRoomManager has no options. A null value also passes the `!= 0` test
     * in currentTabIndex, so only enterType decides the tab in that case.
     */
    internal val boxRoomID: Int? = RTCRoomManager.getRTCOptions()?.boxRoomId

    /*** 当前的tab索引 */
    /**
     * 当前 Tab 页码
     * 0 = 盒子房
     * 1 = 服会房
     * 2 = 组队房
     *
     * Set by initView and by each tab callback before the new panel is shown; initView sends every
     * nonzero value down the guild path.
     *
     * Chooses both the show method in updateCurrentView and the set of flags that onClick and
     * showOpenMic read and write.
     *
     * Picks the room that the request methods target. Tab 0 uses boxRoomId and boxUserId from the
     * RTC options. Tab 1 uses the guild room id from HeartBeatHelper and the gameInfo user id.
     *
     * Selects the tab whose views the ban and mic descriptions touch: 0 uses the box fields, 1 the
     * guild fields and 2 the team fields.
     *
     * Picks which branch of onHandleMessage runs; 0 and 1 have their own branches and every other
     * value falls into the last one.
     *
     * Responses only touch the views of the tab still selected when they arrive;
     * onBoxLinePersonList keeps the box layout visible on the guild tab only when
     * currentGuildTabShowTag is 1.
     */
    //记录当前tab的位置
    //当前标签（0:盒子房间  1:公会）
    // 0代表盒子 1代表团队 2代表队伍
    //tab索引：0魔盒；1公会；2组队
    // 0 only when a box room is set and the room was entered with type 1
    internal var currentTabIndex: Int =
            if (boxRoomID != 0 && RTCRoomManager.getRTCOptions()?.enterType == RTCRoomCons.ENTER_TYPE_BOX) TAB_BOX_INDEX else TAB_GUILD_INDEX

    /**
     * Both this tag and the relation-box tag start at 1, matching the default tab index of 1.
     *
     * updateCurrentView shows the guild room only when this is 1; any other value leads to
     * showCreateAndRelationView, which writes 2 here.
     *
     * initWheatPrefaceList keeps the mic-seat list visible on tab 1 only when this equals 1.
     *
     * Read only when the guild tab is selected, to choose between the guild room panel and the
     * create-and-relation panel.
     */
    //记录当前行会房间的页面Tag
    // 当前面板 Tab Show Tag
    // 1为房间内 2为关联盒子房
    // 1：进入团队房间 2：创建联动和相关盒子
    //记录当前当前公会房模块弹窗面板显示状态
    private var currentGuildTabShowTag: Int = 1

    /**
     * Written just before checkBoxRoom, so that call can tell which of the two entry buttons
     * started it. showBoxRoomDetails treats 1 as one case and every other value as the other.
     */
    // 1为关联房 2为创建房
    private var currentRelationBoxRoomTag: Int = 1

    /**
     * The non-null assertion throws during construction if no options are set. That happens before
     * init runs, so checkRTCOptions cannot report this case for this class; options must be
     * configured before the window is built.
     *
     * When true, joining a channel on tab 0 does not call showOpenMic.
     *
     * switchRoomModel reads this flag twice: to pick the mode value it sends (true sends 0, false
     * sends 1) and to pick the layout shown after success. The guild flag isRelationBoxRoomModel
     * plays the same role for tab 1.
     */
    //是否是房间模式：true为房间模式，false为自由模式
    //true 是房间模型，false 是自由模型
    // false 常亮模式   true代表独占模式
    //盒子房间是否娱乐模式
    internal var isRoomModel: Boolean = RTCRoomManager.getRTCOptions()!!.boxRoomType

    /*** im相关ID，key */
    /**
     * Compared with the imId field of guild-tab messages, where a missing imId counts as "". It
     * starts as "", so until a join stores the room's imId every guild-tab message without one
     * matches; once a join stores null, or a tab shows no room, no message matches through imId.
     */
    internal var mImId: String? = ""

    /**
     * The three receiver flags for general, box and team rooms all start true, while the
     * mic-opened flags start false.
     *
     * Speaker flag read on tab 1; receiverOpenedForBox is read on tab 0 and receiverOpenedForTeam
     * on tab 2.
     */
    // 服会房是否打开扬声器
    private var receiverOpened = true

    /**
     * Nullable, and initView compares it with true, so both null and false keep the box tab as the
     * opening tab.
     *
     * Only the value true shows the all-mute button in showBoxRoomView; null and false both hide
     * it.
     *
     * Read once when the window is built, while joinRoom reads the option again on every call.
     */
    //是否是主持人
    internal val boxIsHomeowner: Boolean? = RTCRoomManager.getRTCOptions()?.boxIsHomeowner

    // 盒子房是否打开扬声器
    private var receiverOpenedForBox = true

    /**
     * Upper size limit kept alongside the relation list, separate from the page size below.
     *
     * 连接语音房最大数量
     *
     * When the bean's relateSdkNum reaches this value, a tap on createAndRelationLayout creates a
     * room directly instead of creating and relating one. For example, relateSdkNum 3 with a
     * maximum of 3 leads to directCreateRoom.
     *
     * Compared with relateSdkNum. It starts at 300; boxRoomDetails replaces it with the response's
     * relateMaxSdkNum whenever that is non-null.
     */
    private var relationMaxSize = 300

    /**
     * The page counter starts at 1, not 0, and countOfPage holds the page size of 100.
     *
     * Last loaded page of the related guild list; load-more always asks for currentPage + 1, so
     * after page 2 the next request is page 3.
     *
     * Page number passed to showRelatedGuildList; it is reset to 1 before each load of box room
     * details.
     */
    internal var currentPage = 1

    /** 分页数量 */
    /**
     * Sent with every related-guild page query, next to the page number.
     */
    private var countOfPage = 100

    // 公会房是否打开扬声器
    private var receiverOpenedForTeam = true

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
        createAndRelationBarLayout?.addOnOffsetChangedListener { appBarLayout, verticalOffset ->
            if (appBarLayout == null) {
                return@addOnOffsetChangedListener
            }
            // An offset of 0 means the bar is fully expanded; scrollY is then set to the negative
            // total scroll range, so a range of 180 px gives scrollY -180.
            if (verticalOffset == 0) {
                appBarLayout.scrollY = -appBarLayout.totalScrollRange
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
        if (rtcOptions == null || rtcOptions.enterType != RTCRoomCons.ENTER_TYPE_BOX || rtcOptions.boxRoomId == 0) {
            viewTopTab?.setShowBoxTab(false)
        } else {
            viewTopTab?.setShowBoxTab(true)
        }
        if (currentTabIndex == TAB_BOX_INDEX) {
            // A homeowner of a box that is already related opens straight on the guild tab: the
            // index becomes 1, the guild panel shows, the loading animation starts and the guild
            // room id is requested.
            if (rtcOptions != null && rtcOptions.boxIsRelation && boxIsHomeowner == true) {
                currentTabIndex = TAB_GUILD_INDEX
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
                currentTabIndex = TAB_BOX_INDEX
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
                currentTabIndex = TAB_GUILD_INDEX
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
                if (gameInfo != null && gameInfo.roleId == RTCRoomCons.GUILD_ROLE_ID_CHAIR) {
                    updateAllTaboo()
                }

                // Tag 1 shows the guild room; any other value, such as the 2 that
                // showCreateAndRelationView writes, shows the create-and-relation panel.
                if (currentGuildTabShowTag == 1) {
                    showGuildRoomView()
                } else {
                    showCreateAndRelationView()
                }
                SDKServiceUtil.getRTCViewService().showLoadLocal(false)
            }

            override fun onSelectOrganize() {
                HeartBeatHelper.get().switchRoom(2)
                currentTabIndex = TAB_TEAM_INDEX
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

    /**
     * Switches to tab 0 and sets currentTabIndex to 0. Local audio is muted before any join, so
     * the user does not start out sending audio.
     */
    private fun showBoxRoomView() {
        showMsgTip(true)
        currentTabIndex = TAB_BOX_INDEX
        viewTopTab?.setSelectPosition(TAB_BOX_INDEX, false)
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
            joinRoom(RTCRoomCons.ROOM_FROM_TYPE_BOX, RTCRoomManager.getRTCOptions()?.boxRoomId!!)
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
            mImId = null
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
    fun showGuildRoomView() {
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
            viewTopTab?.setSelectPosition(TAB_GUILD_INDEX)
            joinRoom(RTCRoomCons.ROOM_FROM_TYPE_GUILD, HeartBeatHelper.get().mGuildRoomId)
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
            // A null gameInfo gives null == 0, which is false, as any other role.
            if (gameInfo?.roleId == RTCRoomCons.GUILD_ROLE_ID_CHAIR) {
                allTabooIv?.visibility = View.VISIBLE
            } else {
                //隐藏全员禁言和关联房间按钮
                allTabooIv?.visibility = View.GONE
                relationRoomTv?.visibility = View.GONE
            }
        } else {
            mImId = null
            viewTopTab?.setSelectPosition(TAB_GUILD_INDEX, false)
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
                // With no room yet, the chair is offered the create buttons and explanation icon.
                // Every other role sees the "leader has not created a room" message.
                if (gameInfo?.roleId == RTCRoomCons.GUILD_ROLE_ID_CHAIR) {//房间未创建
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
            if (gameInfo?.roleId == RTCRoomCons.GUILD_ROLE_ID_CHAIR) {//显示会长图标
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
     * Height is the full display height. Width is half the display width plus
     * GMSizeUtils.dp2px(100f). For example, 2400px wide with dp2px returning 300 gives 1200 + 300
     * = 1500.
     */
    private fun initPopupWindow() {
        val dm = DisplayMetrics()
        mContext.windowManager.defaultDisplay.getMetrics(dm)
        this.height = dm.heightPixels
        this.width = dm.widthPixels / 2 + GMSizeUtils.dp2px(100f)
        // Lets the popup take input focus.
        isFocusable = true
        animationStyle = R.style.AnimPopWindowDefault
    }

    /**
     * Team tab: hides the box and guild sections, marks the member list as leader when teamRoleId
     * is 0, mutes the local audio stream, and then either shows the empty placeholder or joins the
     * team room.
     */
    fun showTeamRoomView() {
        showMsgTip(false)
        viewTopTab?.setSelectPosition(TAB_TEAM_INDEX)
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
            mImId = null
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
            joinRoom(RTCRoomCons.ROOM_FROM_TYPE_TEAM, HeartBeatHelper.get().mTeamRoomId)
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
            TAB_BOX_INDEX -> showBoxRoomView()
            TAB_GUILD_INDEX -> {
                if (currentGuildTabShowTag == 1) {
                    showGuildRoomView()
                } else {
                    showCreateAndRelationView()
                }
            }

            TAB_TEAM_INDEX -> showTeamRoomView()
        }
    }

    /**
     * Sets currentGuildTabShowTag to 2, so later updateCurrentView calls on tab 1 return here
     * until something sets it back to 1. Shows the back-to-guild button and explain icon, hides
     * both gift bag icons, and ends with boxRoomDetails.
     */
    private fun showCreateAndRelationView() {
        viewTopTab?.setSelectPosition(TAB_GUILD_INDEX)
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
                    TAB_BOX_INDEX -> {//游戏开黑房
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
                    TAB_GUILD_INDEX -> { //公会房
                        // On the guild tab, roleId 0 skips both ban checks in either mode, so a
                        // user with roleId 0 can toggle the mic even with guildRoomAllMicIsBan
                        // set. Relation mode also requires a seat, and that check applies to
                        // everyone.
                        if (isRelationBoxRoomModel){
                            if (!isWheatStand){
                                GMToastUtils.show("只有麦位上的用户才可以说话")
                                return
                            }
                            if (RTCRoomManager.getRTCOptions()?.gameInfo?.roleId != RTCRoomCons.GUILD_ROLE_ID_CHAIR) {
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
                            if (RTCRoomManager.getRTCOptions()?.gameInfo?.roleId != RTCRoomCons.GUILD_ROLE_ID_CHAIR) {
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
                    TAB_TEAM_INDEX -> {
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
                    TAB_BOX_INDEX -> {
                        receiverOpenedForBox = !receiverOpenedForBox
                        updateReceiverView()
                    }
                    TAB_GUILD_INDEX -> {//公会房
                        receiverOpened = !receiverOpened
                        updateReceiverView()
                    }

                    TAB_TEAM_INDEX -> {//组队房
                        receiverOpenedForTeam = !receiverOpenedForTeam
                        updateReceiverView()
                    }
                }
            }
            // Flips the current tab's mute-all flag locally first and then calls that tab's apply
            // method. This handler makes no role check itself.
            R.id.rtc_tv_speak_no -> {
                when (currentTabIndex) {
                    TAB_BOX_INDEX -> {
                        boxFreeRoomAllMicIsBan = !boxFreeRoomAllMicIsBan
                        allTabooForBox()
                    }
                    TAB_GUILD_INDEX -> {//公会房
                        guildRoomAllMicIsBan = !guildRoomAllMicIsBan
                        allTaboo()
                    }
                    TAB_TEAM_INDEX -> {//组队房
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
                    TAB_BOX_INDEX -> {//游戏开黑房
                        if(boxIsHomeowner == true){
                            isRoomModel = !isRoomModel
                            switchRoomModel()
                        }else{
                            GMToastUtils.show("只有房主才能进行模式切换")
                        }
                    }
                    TAB_GUILD_INDEX -> {//公会房
                        if (RTCRoomManager.getRTCOptions()?.gameInfo?.roleId == RTCRoomCons.GUILD_ROLE_ID_CHAIR) {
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
                        TAB_BOX_INDEX -> {//盒子房
                            if (!boxFreeRoomMicIsBan && !boxFreeRoomAllMicIsBan){
                                boxFreeRoomMicOpened = true
                                // updateAllTaboo runs before updateMicStatus in each branch.
                                updateAllTaboo()
                                updateMicStatus()
                            }
                        }
                        TAB_GUILD_INDEX -> {//公会房
                            if (!guildRoomMicIsBan && !guildRoomAllMicIsBan) {
                                guildRoomMicOpened = true
                                updateAllTaboo()
                                updateMicStatus()
                            }
                        }
                        TAB_TEAM_INDEX -> {//组队房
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

    /**
     * Sets the latch read by showOpenMic; while it is true, showOpenMic shows no prompt.
     * JoinRoomCallback calls it only with true, on box and guild joins that ban or open the mic.
     */
    fun setShowOpenMic(show: Boolean) {
        isShowOpenMic = show
    }

    /**
     *    *  权限申请
     */
    fun showDialog() {
        // When the stored audio flag is true, the user is sent to the settings dialog instead of
        // being asked again; otherwise the runtime permission request runs.
        if (PermissionsSp.getAudio()) {
            VRoomTrackUploadUtils.clickMicTipDialog("yuyinsdk_maikefengwuquan_1")
            MicrophoneTipDialog(mContext, 1).apply {
                setContent("如想正常使用，请打开设置-隐私-麦克风，重启盒子使用权限")
                setBtnConfirm("去设置")
                setTitle("获取麦克风权限失败")
                setClickListener(object : MicrophoneTipDialog.OnClick {
                    override fun onClick() {
                        VRoomTrackUploadUtils.clickMicTipDialog("yuyinsdk_maikefengwuquan_2")
                        // Targets the system app-details screen for this app, built from a
                        // "package" scheme URI of mContext's package name.
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        val uri = Uri.fromParts(
                            "package",
                            mContext.packageName, null
                        )
                        intent.data = uri
                        // startActivity throws if no activity can handle the intent; the catch
                        // only prints the trace, so the tap does not crash the popup.
                        try {
                            mContext.startActivity(intent)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
                show()
            }
        } else {
            VRoomTrackUploadUtils.clickMicTipDialog("yuyinsdk_maikefengxunwen_1")
            // PermissionResultCallback handles the grant or denial result.
            PermissionsUtils.with(mContext)
                .permission(Manifest.permission.RECORD_AUDIO)
                .request(PermissionResultCallback())
        }
    }

    /**
     * 语音模式切换
     */
    private fun switchRoomModel() {
        // One callback serves both tabs. The failure method is empty, so a rejected switch leaves
        // the UI as it was.
        val callback: BaseHttpRequest.Callback<ResponseBean<*>> = object : BaseHttpRequest.Callback<ResponseBean<*>>() {
            override fun onRequestSuccess(data: ResponseBean<*>?) {
                // currentTabIndex and the mode flags are read when the response arrives, not when
                // the request was sent.
                when (currentTabIndex) {
                    TAB_BOX_INDEX -> {
                        // A false flag shows the box layout and reloads it with
                        // onBoxLinePersonList. A true flag shows the mic-seat section and reloads
                        // it through initWheatPrefaceList. The taboo icon is shown either way.
                        if (!isRoomModel) {
                            tvVoicePatternSwitch?.text = "自由模式"
                            boxRoomWheatPreface?.visibility = ConstraintLayout.GONE
                            boxRoomLayout?.visibility = ConstraintLayout.VISIBLE
                            allTabooIv?.visibility = ImageView.VISIBLE
                            onBoxLinePersonList()
                        } else {
                            tvVoicePatternSwitch?.text = "娱乐模式"
                            boxRoomWheatPreface?.visibility = ConstraintLayout.VISIBLE
                            boxRoomLayout?.visibility = ConstraintLayout.GONE
                            allTabooIv?.visibility = ImageView.VISIBLE
                            initWheatPrefaceList()

                        }
                        // Clears any ban notice that showKickOutView left visible.
                        roomIsBanLayout?.visibility = LinearLayout.GONE

                    }
                    TAB_GUILD_INDEX -> {
                        if (!isRelationBoxRoomModel) {
                            tvVoicePatternSwitch?.text = "自由模式"
                            boxRoomWheatPreface?.visibility = ConstraintLayout.GONE
                            guildRoomLayout?.visibility = ConstraintLayout.VISIBLE
                            allTabooIv?.visibility = ImageView.VISIBLE
                            // In this branch tab 1 refreshes through onlinePersonList(true), not
                            // onBoxLinePersonList.
                            onlinePersonList(true)
                        } else {
                            tvVoicePatternSwitch?.text = "娱乐模式"
                            boxRoomWheatPreface?.visibility = ConstraintLayout.VISIBLE
                            guildRoomLayout?.visibility = ConstraintLayout.GONE
                            allTabooIv?.visibility = ImageView.VISIBLE
                            initWheatPrefaceList()
                        }
                        roomIsBanLayout?.visibility = LinearLayout.GONE
                    }
                }
            }

            override fun onRequestDefeat(data: ResponseBean<*>?) {

            }
        }

        if (currentTabIndex == TAB_BOX_INDEX) {
            val userId = RTCRoomManager.getRTCOptions()?.boxUserId
            val roomID = RTCRoomManager.getRTCOptions()?.boxRoomId
            // Example: isRoomModel true sends 0, and false sends 1. The leading 0 in the call
            // marks the box tab.
            val roomModel = if (isRoomModel) 0 else 1//语音模式
            Log.e(SDKConstant.SDK_TAG, "roomID" + roomID + "---------" + "userId" + userId)
            // If either id is missing, the request is skipped silently; only the log line above
            // records it.
            if (roomID == null || userId == null) return
            RTCRoomManager.changeRoomModel(
                0,
                roomModel,
                roomID,
                userId,
                RTCRoomManager.getRTCOptions()?.boxIsRelation == true,
                callback
            )
        } else if (currentTabIndex == TAB_GUILD_INDEX) {

            val userId = RTCRoomManager.getRTCOptions()?.gameInfo?.userId
            // The guild room id is passed through without a null check; only the user id is
            // checked before sending.
            val roomID = HeartBeatHelper.get().mGuildRoomId
            val roomModel = if (isRelationBoxRoomModel) 0 else 1//语音模式
            Log.e(SDKConstant.SDK_TAG, "roomID" + roomID + "---------" + "userId" + userId)
            if (userId == null) return
            RTCRoomManager.changeRoomModel(
                1,
                roomModel,
                roomID,
                userId,
                RTCRoomManager.getRTCOptions()?.boxIsRelation == true,
                callback
            )
        }

    }

    /**
     * Sets roomType and type on the list view before the request goes out, then fills or clears
     * the list from the response.
     */
    internal fun initWheatPrefaceList() {
        if (currentTabIndex == TAB_BOX_INDEX) {
            // Box tab example: boxIsHomeowner true gives 2000. False, or null options, gives 1000.
            val isHomeowner = RTCRoomManager.getRTCOptions()?.boxIsHomeowner == true
            if (isHomeowner) {
                rvWheatPrefaceList?.setRoomType(2000)
            }else{
                rvWheatPrefaceList?.setRoomType(1000)
            }
            rvWheatPrefaceList?.setType(0)

        } else if (currentTabIndex == TAB_GUILD_INDEX) {

            // Guild tab: 2000 only when gameInfo exists and its roleId is 0. A null gameInfo or
            // any other roleId gives 1000.
            val gameInfo=RTCRoomManager.getRTCOptions()?.gameInfo
            if (gameInfo!=null&&gameInfo.roleId == RTCRoomCons.GUILD_ROLE_ID_CHAIR){
                rvWheatPrefaceList?.setRoomType(2000)
            }else{
                rvWheatPrefaceList?.setRoomType(1000)
            }
            rvWheatPrefaceList?.setType(1)
        }

        val callback: BaseHttpRequest.Callback<ResponseBean<List<MicPersonListBean>?>> = object : BaseHttpRequest.Callback<ResponseBean<List<MicPersonListBean>?>>() {
            override fun onRequestSuccess(data: ResponseBean<List<MicPersonListBean>?>?) {
                // A null response or null payload returns without touching any view.
                if (data == null) return
                val bean = data.data ?: return
                rvWheatPrefaceList?.setMaiWeiData(bean)
                // An empty list hides the bottom bar and title; one or more entries show them (the
                // title on the guild tab only for a room related to a box room).
                if (bean.size == 0) {
                    bottomLayout?.visibility = View.GONE
                    clVoiceTopTitle?.visibility = View.GONE
                } else {
                    bottomLayout?.visibility = View.VISIBLE
                    clVoiceTopTitle?.visibility = if (currentTabIndex == TAB_GUILD_INDEX && HeartBeatHelper.get().mRelateBoxRoomId == 0) View.GONE else View.VISIBLE
                }
                // The tab 1 panel state wins over the data. Unless currentGuildTabShowTag is 1,
                // the whole mic-seat section, bottom bar and title are hidden even after entries
                // arrive.
                if (currentTabIndex == TAB_GUILD_INDEX && currentGuildTabShowTag != 1) {
                    boxRoomWheatPreface?.visibility = ConstraintLayout.GONE
                    bottomLayout?.visibility = View.GONE
                    clVoiceTopTitle?.visibility = View.GONE
                }

            }

            // On failure it hides the bar and title and clears the list, so seats from an earlier
            // load are not left on screen.
            override fun onRequestDefeat(data: ResponseBean<*>?) {
                val msg = data?.msg
                bottomLayout?.visibility = View.GONE
                clVoiceTopTitle?.visibility = View.GONE
                rvWheatPrefaceList?.clearData()
                Log.e("TAG", "onRequestDefeat: $msg")
            }
        }
        // The box tab requires boxRoomId and boxUserId in the RTC options to be non-null; the !!
        // operators throw otherwise.
        if (currentTabIndex == TAB_BOX_INDEX) {
            RTCRoomManager.micPersonList(
                0,
                RTCRoomManager.getRTCOptions()?.boxRoomId!!,
                RTCRoomManager.getRTCOptions()?.boxUserId!!,
                callback
            )
        } else if (currentTabIndex == TAB_GUILD_INDEX) {
            // The guild tab requires gameInfo and its userId to be non-null, for the same reason.
            RTCRoomManager.micPersonList(
                1,
                HeartBeatHelper.get().mGuildRoomId,
                RTCRoomManager.getRTCOptions()?.gameInfo?.userId!!,
                callback
            )
        }
    }

    /**
     * 房间被封禁显示
     */
    private fun showKickOutView(msg: String) {
        // Shows the ban image and msg and hides the title, mode switch, bottom bar, box layout and
        // mic-seat sections. A later successful switchRoomModel hides the notice again.
        boxRoomLayout?.visibility = ConstraintLayout.GONE
        roomIsBanLayout?.visibility = LinearLayout.VISIBLE
        roomIsBanDescTv?.text = msg
        roomImgEmpty?.setImageResource(R.mipmap.rtc_room_ban)
        bottomLayout?.visibility = ConstraintLayout.GONE
        boxRoomWheatPreface?.visibility = ConstraintLayout.GONE
        clVoiceTopTitle?.visibility = ConstraintLayout.GONE
        clVoicePatternSwitch?.visibility = ConstraintLayout.GONE

    }

    /**
     * 设置封禁界面
     */
    fun showBanView(msg: String) {
        roomIsBanLayout?.visibility = View.VISIBLE
        roomImgEmpty?.setImageResource(R.mipmap.rtc_room_ban)
        // This fixed text stays only when currentTabIndex is outside 0..2, because every tab
        // branch replaces it with msg.
        roomIsBanDescTv?.text = "您的语音房间因为“原因”被封禁，截止到“日期”，暂时无法开启语聊"

        // Tabs 0 and 1 hide the empty layout, their own room layout, the bottom bar, the preface
        // and the top title. Tab 2 hides only its member list and the bottom bar.
        when (currentTabIndex) {
            TAB_BOX_INDEX -> {
                emptyRoomLayout?.visibility = View.GONE
                boxRoomLayout?.visibility = View.GONE
                bottomLayout?.visibility = View.GONE
                boxRoomWheatPreface?.visibility = View.GONE
                clVoiceTopTitle?.visibility = View.GONE
                roomIsBanDescTv?.text = msg
            }
            TAB_GUILD_INDEX -> {
                emptyRoomLayout?.visibility = View.GONE
                guildRoomLayout?.visibility = View.GONE
                bottomLayout?.visibility = View.GONE
                boxRoomWheatPreface?.visibility = View.GONE
                clVoiceTopTitle?.visibility = View.GONE
                roomIsBanDescTv?.text = msg
            }
            TAB_TEAM_INDEX -> {
                teamRoomMembersLv?.visibility = View.GONE
                bottomLayout?.visibility = View.GONE
                roomIsBanDescTv?.text = msg
            }
            else -> {}
        }
        // The master gift bag is hidden whenever the ban view is shown, even for an unknown tab
        // index.
        showMasterGiftBag(false)
    }

    /**
     * 显示正在说话
     */
    fun setSpeakingView(nickName: String) {
        clSpeakingTv?.visibility = View.VISIBLE
        speakingTv?.text = "$nickName 正在说话"
    }

    /**
     * 关闭正在说话
     */
    fun dismissSpeakingView() {
        clSpeakingTv?.visibility = View.GONE
    }

    /**
     * 显示禁麦描述
     */
    private fun showTabooDesc() {
        // The label becomes visible even when neither flag is set, and then shows an empty string.
        tabooTv?.visibility = View.VISIBLE
        when (currentTabIndex) {
            TAB_BOX_INDEX -> {
                // The all-members flag is checked first, so when both flags are true the
                // all-members text wins.
                when {
                    boxFreeRoomAllMicIsBan -> {
                        tabooTv?.text = "全员禁麦中"
                    }
                    boxFreeRoomMicIsBan -> {
                        tabooTv?.text = "禁麦中"
                    }
                    else -> {
                        tabooTv?.text = ""
                    }
                }
            }
            TAB_GUILD_INDEX -> {
                when {
                    guildRoomAllMicIsBan -> {
                        tabooTv?.text = "全员禁麦中"
                    }
                    guildRoomMicIsBan -> {
                        tabooTv?.text = "禁麦中"
                    }
                    else -> {
                        tabooTv?.text = ""
                    }
                }
            }
            TAB_TEAM_INDEX -> {
                when {
                    teamRoomAllMicIsBan -> {
                        tabooTv?.text = "全员禁麦中"
                    }
                    teamRoomMicIsBan -> {
                        tabooTv?.text = "禁麦中"
                    }
                    else -> {
                        tabooTv?.text = ""
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * 显示盒子房间信息
     */
    private fun showBoxRoomDetails() {
        // When boxRoomDetailBean is null, the only effect of this method is hiding the ban layout
        // below.
        boxRoomDetailBean?.apply {
            val sPrefix = SpannableString("您在996传奇盒子")
            // Only the ID part gets the colour span over its full length; the prefix and the
            // suffix keep the default colour.
            val sId = SpannableString("ID $showRoomId")
            sId.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.color_F8821E)),
                0,
                sId.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            var endContent = "的语音房间，当前未关联任何行会"
            // With relateSdkNum null the no-guild text stays. With 3 related and a maximum of 5
            // the count text is used, and with 5 of 5 the cannot-relate text is used.
            relateSdkNum?.apply {
                endContent = when {
                    this >= relationMaxSize -> {
                        "的语音房间，无法继续关联行会"
                    }
                    this < relationMaxSize -> {
                        "的语音房间，当前关联${relateSdkNum} 个行会"
                    }
                    else -> {
                        "的语音房间，当前未关联任何行会"
                    }
                }
            }

            val sDescContent = SpannableString(endContent)

            // The text is cleared before appending, so repeated calls don't stack the three parts.
            relationGuildDescTv?.text = ""
            relationGuildDescTv?.append(sPrefix)
            relationGuildDescTv?.append(sId)
            relationGuildDescTv?.append(sDescContent)

            roomNameTv?.text = roomName
            roomIDTv?.text = showRoomId.toString()
            // The icon loads only for a non-empty URL, with a corner radius of 6f. roomIconIv must
            // already be set, or the forced unwrap throws.
            logoUrl?.apply {
                if (!TextUtils.isEmpty(this)) {
                    GlideUtils.setCornersImageView(
                        mContext,
                        this,
                        roomIconIv!!,
                        6f
                    )
                }
            }

            // With tag 1, reaching the limit hides the whole create and relate row. Otherwise the
            // row stays visible: at the limit it offers direct creation only, and below the limit
            // it offers create-and-relate along with the extra label.
            if (currentRelationBoxRoomTag == 1) {
                if (relateSdkNum != null && relateSdkNum!! >= relationMaxSize) {
                    createAndRelationLayout?.visibility = View.GONE
                } else {
                    createAndRelationLayout?.visibility = View.VISIBLE
                    createRelationTv?.text = "关联996传奇盒子语音房间"
                    box996RoomTv?.visibility = View.GONE
                }
            } else {
                createAndRelationLayout?.visibility = View.VISIBLE
                if (relateSdkNum != null && relateSdkNum!! >= relationMaxSize) {
                    createRelationTv?.text = "直接创建"
                    box996RoomTv?.visibility = View.GONE
                } else {
                    createRelationTv?.text = "创建并关联"
                    box996RoomTv?.visibility = View.VISIBLE
                }
            }

            // The related-guild header appears only when at least one guild is related.
            if (boxRoomDetailBean?.relateSdkNum != null && boxRoomDetailBean?.relateSdkNum!! > 0) {
                relationGuildHeadLayout?.visibility = View.VISIBLE
            } else {
                relationGuildHeadLayout?.visibility = View.GONE
            }

            // Paging restarts at 1 on every refresh. roomId is force-unwrapped, so it must be
            // non-null here.
            currentPage = 1
            showRelatedGuildList(boxRoomId = boxRoomDetailBean?.roomId!!, currentPage)
        }
        // This runs even when the bean is null, so any earlier ban view is hidden.
        roomIsBanLayout?.visibility = View.GONE
    }

    /**
     * 直接创建房间
     */
    private fun directCreateRoom() {
        // The animation is stopped in both the success and the failure callback.
        startProgressAnimation()
        val callback = object : BaseHttpRequest.Callback<ResponseBean<*>>() {
            override fun onRequestSuccess(data: ResponseBean<*>?) {
                stopProgressAnimation()
                data?.apply {
                    // A success with null data only stops the animation. Otherwise the returned id
                    // is stored on the heartbeat helper before the guild view is shown.
                    if (this.data != null) {
                        HeartBeatHelper.get().mGuildRoomId =
                            this@apply.data as Int
                        guildExistRTCRoomEx = true
                        showGuildRoomView()
                    }
                }
            }

            override fun onRequestDefeat(data: ResponseBean<*>?) {
                stopProgressAnimation()
                Log.e(SDKConstant.SDK_TAG, "房间创建失败" + data?.msg)
                GMToastUtils.show("房间创建失败，请稍后重试")
            }
        }
        // When the options or gameInfo are null, no request is sent.
        RTCRoomManager.getRTCOptions()?.gameInfo?.apply {
            RTCRoomManager.createRoom(
                account,
                1,
                HttpConstant.SDK_GAME_ID.toInt(),
                gameName,
                gameServer,
                guildCreateTime,
                guildId,
                guildName,
                1,
                userName,
                serverId,
                uniqueId,
                userId,
                callback
            )
        }
    }

    /**
     * Links the box room to the current guild room. On success it hides the link button and, for
     * the box homeowner, hides the box tab and selects the guild tab before it records the
     * tracking event and shows the guild view.
     */
    private fun relationBoxRoom() {
        val callback: BaseHttpRequest.Callback<ResponseBean<*>> = object : BaseHttpRequest.Callback<ResponseBean<*>>() {
            override fun onRequestSuccess(data: ResponseBean<*>?) {
                currentRelationSuccess = true
                relationRoomTv?.visibility = View.GONE

                Log.e(SDKConstant.SDK_TAG, "关联盒子语音房成功")
                GMToastUtils.show("关联盒子语音房成功")
                if (boxIsHomeowner == true) {
                    boxTabTv?.visibility = View.GONE
                    viewTopTab?.setSelectPosition(TAB_GUILD_INDEX, true)
                }

                // 关联盒子语音房
                RTCRoomManager.getRTCOptions()?.gameInfo?.guildId?.let {
                    RTCRoomManager.getHttpHelper()?.trackUpload(RTCRoomCons.TRACK_UPLOAD_GUILD_RELATION_BOX, it, boxRoomDetailBean?.roomId ?: 0)
                }
                showGuildRoomView()
            }

            override fun onRequestDefeat(data: ResponseBean<*>?) {
                Log.e(SDKConstant.SDK_TAG, "关联盒子语音房失败${data?.msg}")
                // Failure code 98104 shows the server's own message, and every other failure shows
                // a generic retry toast.
                if (data?.code == 98104) {
                    GMToastUtils.show(data.msg)
                } else {
                    GMToastUtils.show("关联盒子语音房失败，请稍后重试")
                }
            }
        }

        boxRoomDetailBean?.let {
            // The request is sent only when both the box room details and a non-zero guild room id
            // are known; otherwise the call returns silently.
            if (HeartBeatHelper.get().mGuildRoomId != 0) {
                RTCRoomManager.relationBoxRoom(it.roomId!!, 0, HeartBeatHelper.get().mGuildRoomId, callback)
            }
        }
    }

    /**
     * Creates a guild room from gameInfo and then links it. The progress animation is stopped on
     * both the success path and the failure path.
     */
    private fun createAndRelationBoxRoom() {
        startProgressAnimation()
        val callback: BaseHttpRequest.Callback<ResponseBean<*>> = object : BaseHttpRequest.Callback<ResponseBean<*>>() {
            override fun onRequestSuccess(data: ResponseBean<*>?) {
                stopProgressAnimation()
                // A success with null data stops the animation and does nothing else.
                val rtcRoomId = data?.data ?: return
                // Stored in the shared helper before relationBoxRoom runs, since that method reads
                // it and needs it to be non-zero.
                HeartBeatHelper.get().mGuildRoomId = rtcRoomId as Int
                guildExistRTCRoomEx = true
                showGuildRoomView()
                relationBoxRoom()
            }

            override fun onRequestDefeat(data: ResponseBean<*>?) {
                stopProgressAnimation()
                Log.e(SDKConstant.SDK_TAG, "房间创建失败${data?.msg}")
                GMToastUtils.show("房间创建失败，请稍后重试")
            }
        }
        RTCRoomManager.getRTCOptions()?.gameInfo?.let {
            //公会房间创建
            RTCRoomManager.createRoom(
                it.account, 1, HttpConstant.SDK_GAME_ID.toInt(),
                it.gameName, it.gameServer, it.guildCreateTime, it.guildId, it.guildName,
                1, it.userName, it.serverId, it.uniqueId, it.userId, callback
            )
        }
    }

    /**
     * 获取已关联的公会列表
     */
    private fun showRelatedGuildList(boxRoomId: Int, page: Int) {
        // Results go to RelatedGuildListCallback, which is given the requested page and this
        // window.
        RTCRoomManager.queryRelatedGuildList(boxRoomId, page, countOfPage, RelatedGuildListCallback(page, this))
    }

    /**
     * 获取在线观众列表
     */
    fun onlinePersonList(isGuildRoom: Boolean) {
        // Guild rooms use type 1 with mGuildRoomId, and team rooms use type 2 with mTeamRoomId.
        // Nothing is sent while the chosen id is zero or userId is null.
        val callback = OnlinePersonListCallback(isGuildRoom, this)
        if (isGuildRoom) {
            if (HeartBeatHelper.get().mGuildRoomId != 0) {
                RTCRoomManager.getRTCOptions()?.gameInfo?.userId?.let {
                    RTCRoomManager.onlinePersonList(
                        1,
                        1, HeartBeatHelper.get().mGuildRoomId, it, callback
                    )
                }
            }
        } else {
            if (HeartBeatHelper.get().mTeamRoomId != 0) {
                RTCRoomManager.getRTCOptions()?.gameInfo?.userId?.let {
                    RTCRoomManager.onlinePersonList(
                        2,
                        1, HeartBeatHelper.get().mTeamRoomId, it, callback
                    )
                }
            }
        }
    }

    /**
     * 获取盒子房在线观众列表
     */
    fun onBoxLinePersonList() {
        val callback = object : BaseHttpRequest.Callback<ResponseBean<OnlinePersonsBean>>() {
            override fun onRequestSuccess(data: ResponseBean<OnlinePersonsBean>?) {
                val result = data?.data ?: return
                // The response is routed by the tab that is current at arrival, and the team tab
                // is ignored.
                when (currentTabIndex) {
                    TAB_BOX_INDEX -> {
                        boxRoomMembersRv?.setMaiWeiData(result.roomPersonInfoList)
                        // On the box tab, the header and bottom bar are shown only when the list
                        // is non-empty and are hidden otherwise.
                        if (!result.roomPersonInfoList.isNullOrEmpty()) {
                            bottomLayout?.visibility = View.VISIBLE
                            clVoiceTopTitle?.visibility = View.VISIBLE
                        } else {
                            bottomLayout?.visibility = View.GONE
                            clVoiceTopTitle?.visibility = View.GONE
                        }
                    }
                    TAB_GUILD_INDEX -> {
                        guildRoomMembersRv?.setMaiWeiData(result.roomPersonInfoList)
                        if (!result.roomPersonInfoList.isNullOrEmpty()) {
                            bottomLayout?.visibility = View.VISIBLE
                            clVoiceTopTitle?.visibility = View.VISIBLE
                        }
                        // On the guild tab, a non-empty list first shows the header and bar.
                        // Unless currentGuildTabShowTag is 1, this block then hides them again
                        // together with the box layout.
                        if (currentTabIndex == TAB_GUILD_INDEX && currentGuildTabShowTag != 1) {
                            boxRoomLayout?.visibility = View.GONE
                            bottomLayout?.visibility = View.GONE
                            clVoiceTopTitle?.visibility = View.GONE
                        }
                    }
                }
            }

            override fun onRequestDefeat(data: ResponseBean<*>?) {
                Log.e(SDKConstant.SDK_TAG, "获取在线观众列表失败${data?.msg}")
                // A failed request leaves the lists as they were but hides the header and the
                // bottom bar.
                bottomLayout?.visibility = View.GONE
                clVoiceTopTitle?.visibility = View.GONE
            }
        }
        val boxUserId = RTCRoomManager.getRTCOptions()?.boxUserId
        val boxRoomId = RTCRoomManager.getRTCOptions()?.boxRoomId
        // Uses room type 0 and is sent only when both the box user id and the box room id are set.
        if (boxUserId != null && boxRoomId != null) {
            RTCRoomManager.onlinePersonList(0, 1, boxRoomId, boxUserId, callback)
        }
    }

    /**
     * 加入房间
     */
    fun joinRoom(roomType: Int, roomId: Int) {
        // The third argument depends on the room type: 0 or 2 for a box room, depending on
        // homeowner status, roleId for a guild room and teamRoleId for a team room. Any other
        // roomType sends nothing.
        val callback = JoinRoomCallback(roomType, this, roomId)
        when (roomType) {
            RTCRoomCons.ROOM_FROM_TYPE_BOX -> {
                RTCRoomManager.joinRoom(
                    roomType, roomType, if (RTCRoomManager.getRTCOptions()?.boxIsHomeowner == true) 0
                    else 2, roomId, RTCRoomManager.getRTCOptions()?.boxUserId!!, callback
                )
            }
            RTCRoomCons.ROOM_FROM_TYPE_GUILD -> {
                RTCRoomManager.joinRoom(
                    roomType, roomType, RTCRoomManager.getRTCOptions()?.gameInfo?.roleId!!, roomId, RTCRoomManager.getRTCOptions()?.gameInfo?.userId!!, callback
                )
            }
            RTCRoomCons.ROOM_FROM_TYPE_TEAM -> {
                RTCRoomManager.joinRoom(
                    roomType, roomType, RTCRoomManager.getRTCOptions()?.gameInfo?.teamRoleId!!, roomId, RTCRoomManager.getRTCOptions()?.gameInfo?.userId!!, callback
                )
            }
        }
    }

    /**
     * 公会房间全员禁言/解禁
     */
    private fun allTaboo() {
        // On success, the icon follows the value guildRoomAllMicIsBan holds when the response
        // arrives, and it changes only if the guild tab is still selected.
        val callback = object : BaseHttpRequest.Callback<ResponseBean<*>>() {
            override fun onRequestSuccess(data: ResponseBean<*>?) {
                if (guildRoomAllMicIsBan) {
                    if (currentTabIndex == TAB_GUILD_INDEX) {
                        allTabooIv?.setImageResource(R.mipmap.rtc_all_taboo_open)
                        showTabooDesc()
                    }
                } else {
                    if (currentTabIndex == TAB_GUILD_INDEX) {
                        allTabooIv?.setImageResource(R.mipmap.rtc_all_taboo_close)
                        tabooTv?.visibility = View.GONE
                    }
                }
                Log.e(SDKConstant.SDK_TAG, "全员禁言/取消禁言 操作成功")
            }

            override fun onRequestDefeat(data: ResponseBean<*>?) {
                Log.e(SDKConstant.SDK_TAG, "全员禁言/取消禁言 操作失败${data?.msg}")
            }
        }
        // A false flag sends 1 and a true flag sends 0. For example, a flag of false sends 1, and
        // if the flag is still false on success, the close icon is set and the description is
        // hidden.
        val operationType = if (!guildRoomAllMicIsBan) 1 else 0
        val roomId = HeartBeatHelper.get().mGuildRoomId
        val userId = RTCRoomManager.getRTCOptions()?.gameInfo?.userId
        // The request needs a non-zero guild room id and a non-null, non-zero userId.
        if (roomId != 0 && userId != null && userId != 0) {
            RTCRoomManager.allTaboo(1, operationType, roomId, userId, callback)
        }
    }

    /**
     * 团队房间全员禁言/解禁
     */
    private fun allTabooForTeam() {
        // Mirrors allTaboo for the team room, using room type 2, mTeamRoomId, teamRoomAllMicIsBan
        // and TAB_TEAM_INDEX.
        val callback = object : BaseHttpRequest.Callback<ResponseBean<*>>() {
            override fun onRequestSuccess(data: ResponseBean<*>?) {
                if (teamRoomAllMicIsBan) {
                    if (currentTabIndex == TAB_TEAM_INDEX) {
                        allTabooIv?.setImageResource(R.mipmap.rtc_all_taboo_open)
                        showTabooDesc()
                    }
                } else {
                    if (currentTabIndex == TAB_TEAM_INDEX) {
                        allTabooIv?.setImageResource(R.mipmap.rtc_all_taboo_close)
                        tabooTv?.visibility = View.GONE
                    }
                }
                Log.e(SDKConstant.SDK_TAG, "全员禁言/取消禁言 操作成功")
            }

            override fun onRequestDefeat(data: ResponseBean<*>?) {
                Log.e(SDKConstant.SDK_TAG, "全员禁言/取消禁言 操作失败${data?.msg}")
            }
        }
        // The rule is the same as in allTaboo: a false flag sends 1 and a true flag sends 0.
        val operationType =
            if (!teamRoomAllMicIsBan) 1 else 0
        val roomId = HeartBeatHelper.get().mTeamRoomId
        val userId = RTCRoomManager.getRTCOptions()?.gameInfo?.userId
        if (roomId != 0 && userId != null && userId != 0) {
            RTCRoomManager.allTaboo(2, operationType, roomId, userId, callback)
        }
    }

    /**
     * 查询房间详情
     */
    private fun boxRoomDetails() {
        val callback =
            object : BaseHttpRequest.Callback<ResponseBean<RoomDetailsBean>>() {
                // Acts only when the response, its data and its boxRoomDetail are all non-null;
                // otherwise no field changes and no details are shown.
                override fun onRequestSuccess(data: ResponseBean<RoomDetailsBean>?) {
                    data?.data?.let {
                            it.boxRoomDetail?.let { boxRoomDetail ->
                                currentRoomDetailsBean = data.data
                                boxRoomDetailBean = boxRoomDetail
                                // relationMaxSize is overwritten only when relateMaxSdkNum is
                                // non-null, so a null value keeps the previous limit (300 before
                                // any success).
                                boxRoomDetail.relateMaxSdkNum?.let { maxSize -> relationMaxSize = maxSize }
                                // Runs after the three fields are assigned, so the display step
                                // can read the new values.
                                showBoxRoomDetails()
                            }
                        }
                }

                // On failure the fields keep whatever an earlier success stored; only a log line
                // is written.
                override fun onRequestDefeat(data: ResponseBean<*>?) {
                    Log.e(SDKConstant.SDK_TAG, "获取语音房信息失败" + data?.msg)
                }
            }
        // checkBoxRoom writes this value when it finds a linkable room, so after such a success it
        // is non-zero and the login-ID lookup below is skipped.
        val curBoxRoomId = HeartBeatHelper.get().mRelateBoxRoomId
        var curBoxUserId = RTCRoomManager.getRTCOptions()?.boxUserId
        // 未关联语音房且没有盒子用户 ID 时，使用登录用户 ID
        if ((curBoxRoomId == 0) && (curBoxUserId == null || curBoxUserId == 0)) {
            // Reached only when no room is linked and boxUserId is null or 0. Example: room id 0,
            // boxUserId null, login userId "1024" gives curBoxUserId 1024. An empty userId leaves
            // it null or 0, and a non-numeric one throws and falls back to 0.
            try {
                val userId = SDKServiceUtil.getLoginService().userId
                if (!TextUtils.isEmpty(userId)) {
                    curBoxUserId = userId.toInt()
                    // The resolved ID is written back into the shared options, so later calls find
                    // a non-zero boxUserId and skip this lookup.
                    RTCRoomManager.getRTCOptions()?.boxUserId = curBoxUserId
                }
            } catch (e: Exception) {
                e.printStackTrace()
                curBoxUserId = 0
            }
        }
        // fromType is always 0 from this call site; the room id is passed as read, even when it is 0.
        RTCRoomManager.roomDetails(
            curBoxRoomId, fromType = 0,
            userId = curBoxUserId!!
            , callback
        )
    }

    /**
     * 检查可连接语音房信息
     */
    private fun checkBoxRoom() {
        val callback = object :
            BaseHttpRequest.Callback<ResponseBean<CheckBoxRoomBean>>() {
            // The result is stored before any branching, so checkBoxRoomBean holds even a response
            // that reports no room.
            override fun onRequestSuccess(data: ResponseBean<CheckBoxRoomBean>?) {
                data?.data?.let {
                    checkBoxRoomBean = it
                    // A null or 0 roomId counts as having no room to link: the create/link icon
                    // turns gray and the user is told to create a room first.
                    if (it.roomId == null || it.roomId == 0) {
                        createAndRelationRoomIv?.setImageResource(R.mipmap.rtc_create_relation_room_gray)
                        GMToastUtils.show("您需要在996传奇盒子APP中\n创建语音房间才可进行关联")
                    } else {
                        // 如果状态为 3 ，则说明语音房间正在被封禁中
                        if (it.status == 3) {
                            createAndRelationRoomIv?.setImageResource(R.mipmap.rtc_create_relation_room_gray)
                            GMToastUtils.show("语音房间封禁中，无法进行关联")
                        } else {
                            // roomId is known to be non-null and non-zero in this branch. Storing
                            // it makes later boxRoomDetails and checkBoxRoom calls skip the
                            // login-ID fallback.
                            HeartBeatHelper.get().mRelateBoxRoomId = it.roomId!!
                            showCreateAndRelationView()
                        }
                    }
                }
            }

            // Failure leaves checkBoxRoomBean and the linked room id unchanged.
            override fun onRequestDefeat(data: ResponseBean<*>?) {
                Log.e(SDKConstant.SDK_TAG, "检查语音房获取信息失败" + data?.msg)
            }
        }
        // Resolves the user ID with the same rules as boxRoomDetails. Here the room id only
        // decides whether the fallback runs; it is not sent.
        val curBoxRoomId = HeartBeatHelper.get().mRelateBoxRoomId
        var curBoxUserId = RTCRoomManager.getRTCOptions()?.boxUserId
        // 未关联语音房且没有盒子用户 ID 时，使用登录用户 ID
        if ((curBoxRoomId == 0) && (curBoxUserId == null || curBoxUserId == 0)) {
            try {
                val userId = SDKServiceUtil.getLoginService().userId
                if (!TextUtils.isEmpty(userId)) {
                    curBoxUserId = userId.toInt()
                    RTCRoomManager.getRTCOptions()?.boxUserId = curBoxUserId
                }
            } catch (e: Exception) {
                e.printStackTrace()
                curBoxUserId = 0
            }
        }
        RTCRoomManager.checkBoxRoom(
            curBoxUserId!!, callback
        )
    }

    /**
     * 更新麦克状态
     */
    internal fun updateMicStatus() {
        // Each tab reads only its own three flags; an index outside 0..2 changes nothing.
        when (currentTabIndex) {
            TAB_BOX_INDEX -> {
                // If the options are null, the value is null and the non-owner branch below is
                // taken.
                RTCRoomManager.getRTCOptions()?.boxIsHomeowner.also { isHouseOwner ->
                    if (isHouseOwner == true) {
                        // For the homeowner the ban flags are ignored and only the opened flag
                        // decides muting.
                        if (boxFreeRoomMicOpened) {
                            // 打开本地音频
                            micIv?.setImageResource(R.mipmap.rtc_bottom_mic_speaking)
                            RTCRoomManager.muteLocalAudioStream(false)
                        } else {
                            // 关闭本地音频
                            RTCRoomManager.muteLocalAudioStream(true)
                            micIv?.setImageResource(R.mipmap.rtc_bottom_mic)
                        }
                    } else {
                        // A personal ban or an all-mute forces muting whatever the opened flag
                        // says. Example: boxFreeRoomMicOpened true and boxFreeRoomAllMicIsBan true
                        // give a muted stream and the closed icon.
                        if (boxFreeRoomMicIsBan || boxFreeRoomAllMicIsBan) {
                            // 关闭本地音频
                            RTCRoomManager.muteLocalAudioStream(true)
                            micIv?.setImageResource(R.mipmap.rtc_bottom_mic_close)
                            showTabooDesc()
                        } else {
                            // With no ban in force, the user's own opened flag decides, as in the
                            // owner branch.
                            if (boxFreeRoomMicOpened) {
                                // 打开本地音频
                                micIv?.setImageResource(R.mipmap.rtc_bottom_mic_speaking)
                                RTCRoomManager.muteLocalAudioStream(false)
                            } else {
                                // 关闭本地音频
                                RTCRoomManager.muteLocalAudioStream(true)
                                micIv?.setImageResource(R.mipmap.rtc_bottom_mic)
                            }
                        }
                    }
                }
            }
            TAB_GUILD_INDEX -> {
                // A missing gameInfo, or missing options, sends tab 1 into the ban-checking
                // branch. Only roleId 0 skips the ban flags.
                RTCRoomManager.getRTCOptions()?.gameInfo.also { gameInfo ->
                    if (gameInfo != null && gameInfo.roleId == RTCRoomCons.GUILD_ROLE_ID_CHAIR) {
                        if (guildRoomMicOpened) {
                            // 打开本地音频
                            micIv?.setImageResource(R.mipmap.rtc_bottom_mic_speaking)
                            RTCRoomManager.muteLocalAudioStream(false)
                        } else {
                            // 关闭本地音频
                            RTCRoomManager.muteLocalAudioStream(true)
                            micIv?.setImageResource(R.mipmap.rtc_bottom_mic)
                        }
                    } else {
                        if (guildRoomMicIsBan || guildRoomAllMicIsBan) {
                            // 关闭本地音频
                            RTCRoomManager.muteLocalAudioStream(true)
                            micIv?.setImageResource(R.mipmap.rtc_bottom_mic_close)
                            showTabooDesc()
                        } else {
                            if (guildRoomMicOpened) {
                                // 打开本地音频
                                micIv?.setImageResource(R.mipmap.rtc_bottom_mic_speaking)
                                RTCRoomManager.muteLocalAudioStream(false)
                            } else {
                                // 关闭本地音频
                                RTCRoomManager.muteLocalAudioStream(true)
                                micIv?.setImageResource(R.mipmap.rtc_bottom_mic)
                            }
                        }
                    }
                }
            }
            TAB_TEAM_INDEX -> {
                // Tab 2 follows the same rules as tab 1 but checks teamRoleId instead of roleId.
                RTCRoomManager.getRTCOptions()?.gameInfo.also { gameInfo ->
                    if (gameInfo != null && gameInfo.teamRoleId == 0) {
                        if (teamRoomMicOpened) {
                            // 打开本地音频
                            micIv?.setImageResource(R.mipmap.rtc_bottom_mic_speaking)
                            RTCRoomManager.muteLocalAudioStream(false)
                        } else {
                            // 关闭本地音频
                            RTCRoomManager.muteLocalAudioStream(true)
                            micIv?.setImageResource(R.mipmap.rtc_bottom_mic)
                        }
                    } else {
                        if (teamRoomMicIsBan || teamRoomAllMicIsBan) {
                            // 关闭本地音频
                            RTCRoomManager.muteLocalAudioStream(true)
                            micIv?.setImageResource(R.mipmap.rtc_bottom_mic_close)
                            showTabooDesc()
                        } else {
                            if (teamRoomMicOpened) {
                                // 打开本地音频
                                micIv?.setImageResource(R.mipmap.rtc_bottom_mic_speaking)
                                RTCRoomManager.muteLocalAudioStream(false)
                            } else {
                                // 关闭本地音频
                                RTCRoomManager.muteLocalAudioStream(true)
                                micIv?.setImageResource(R.mipmap.rtc_bottom_mic)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 更新扬声器状态
     */
    private fun updateReceiverView() {
        // Speakerphone routing and the icon always change together, taken from the current tab's
        // flag. All three flags start true, so a call before the speaker button is tapped turns
        // the speakerphone on.
        when (currentTabIndex) {
            TAB_BOX_INDEX -> {
                if (receiverOpenedForBox) {
                    // 打开扬声器
                    RTCRoomManager.setSpeakerphone(true)
                    receiverIv?.setImageResource(R.mipmap.rtc_bottom_receiver)
                } else {
                    // 关闭扬声器
                    RTCRoomManager.setSpeakerphone(false)
                    receiverIv?.setImageResource(R.mipmap.rtc_bottom_receiver_close)
                }
            }
            TAB_GUILD_INDEX -> {
                if (receiverOpened) {
                    // 打开扬声器
                    RTCRoomManager.setSpeakerphone(true)
                    receiverIv?.setImageResource(R.mipmap.rtc_bottom_receiver)
                } else {
                    // 关闭扬声器
                    RTCRoomManager.setSpeakerphone(false)
                    receiverIv?.setImageResource(R.mipmap.rtc_bottom_receiver_close)
                }
            }
            TAB_TEAM_INDEX -> {
                if (receiverOpenedForTeam) {
                    // 打开扬声器
                    RTCRoomManager.setSpeakerphone(true)
                    receiverIv?.setImageResource(R.mipmap.rtc_bottom_receiver)
                } else {
                    // 关闭扬声器
                    RTCRoomManager.setSpeakerphone(false)
                    receiverIv?.setImageResource(R.mipmap.rtc_bottom_receiver_close)
                }
            }
        }
    }

    /**
     * 更新全员禁言状态
     */
    internal fun updateAllTaboo() {
        // Only the role that skips ban checks in updateMicStatus sees the all-mute control.
        // Everyone else has both the control and its description hidden.
        when (currentTabIndex) {
            TAB_BOX_INDEX -> {
                // A null options object counts as not being the homeowner.
                if (RTCRoomManager.getRTCOptions()?.boxIsHomeowner == true) {
                    // The icon shows the flag's current state; the status description appears only
                    // while the all-mute is on.
                    if (boxFreeRoomAllMicIsBan) {
                        allTabooIv?.setImageResource(R.mipmap.rtc_all_taboo_open)
                        showTabooDesc()
                    } else {
                        allTabooIv?.setImageResource(R.mipmap.rtc_all_taboo_close)
                        tabooTv?.visibility = View.GONE
                    }
                } else {
                    // This only ever hides the views; no path in this method makes allTabooIv
                    // visible again.
                    allTabooIv?.visibility = View.GONE
                    tabooTv?.visibility = View.GONE
                }
            }
            TAB_GUILD_INDEX -> {
                // Tab 1 treats roleId 0 as allowed to see the control, the same test
                // updateMicStatus uses to skip ban checks.
                RTCRoomManager.getRTCOptions()?.gameInfo.also { gameInfo ->
                    if (gameInfo != null && gameInfo.roleId == RTCRoomCons.GUILD_ROLE_ID_CHAIR) {
                        if (guildRoomAllMicIsBan) {
                            allTabooIv?.setImageResource(R.mipmap.rtc_all_taboo_open)
                            showTabooDesc()
                        } else {
                            allTabooIv?.setImageResource(R.mipmap.rtc_all_taboo_close)
                            tabooTv?.visibility = View.GONE
                        }
                    } else {
                        allTabooIv?.visibility = View.GONE
                        tabooTv?.visibility = View.GONE
                    }
                }
            }
            TAB_TEAM_INDEX -> {
                // Tab 2 makes the same decision using teamRoleId.
                RTCRoomManager.getRTCOptions()?.gameInfo.also { gameInfo ->
                    if (gameInfo != null && gameInfo.teamRoleId == 0) {
                        if (teamRoomAllMicIsBan) {
                            allTabooIv?.setImageResource(R.mipmap.rtc_all_taboo_open)
                            showTabooDesc()
                        } else {
                            allTabooIv?.setImageResource(R.mipmap.rtc_all_taboo_close)
                            tabooTv?.visibility = View.GONE
                        }
                    } else {
                        allTabooIv?.visibility = View.GONE
                        tabooTv?.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * 盒子房全体禁麦操作
     */
    private fun allTabooForBox() {
        // Requests the opposite of the current all-mute state for the box room.
        val callback =
            object : BaseHttpRequest.Callback<ResponseBean<*>>() {
                // The callback does not change boxFreeRoomAllMicIsBan. It redraws from whatever
                // value the flag holds when the response arrives.
                override fun onRequestSuccess(data: ResponseBean<*>?) {
                    if (boxFreeRoomAllMicIsBan) {
                        // 已全体禁麦
                        if (currentTabIndex == TAB_BOX_INDEX) {
                            allTabooIv?.setImageResource(R.mipmap.rtc_all_taboo_open)
                            showTabooDesc()
                        }
                    } else {
                        // 已取消全体禁麦
                        if (currentTabIndex == TAB_BOX_INDEX) {
                            allTabooIv?.setImageResource(R.mipmap.rtc_all_taboo_close)
                            tabooTv?.visibility = View.GONE
                        }
                    }

                    // Success is logged at error level, the same level as the failure message.
                    Log.e(SDKConstant.SDK_TAG, "全员禁言/取消禁言 操作成功")
                }

                override fun onRequestDefeat(data: ResponseBean<*>?) {
                    Log.e(SDKConstant.SDK_TAG, "全员禁言/取消禁言 操作失败" + data?.msg)
                }
            }
        // The leading 0 is the value this call site passes for the box room. operateType
        // is 1 when the flag is false and 0 when it is true. If the options, boxRoomId or
        // boxUserId are null, the method returns before any request is sent.
        RTCRoomManager.allTaboo(
            0, operateType = if (!boxFreeRoomAllMicIsBan) 1 else 0,
            RTCRoomManager.getRTCOptions()?.boxRoomId ?: return,
            RTCRoomManager.getRTCOptions()?.boxUserId ?: return,
            callback
        )
    }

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
                        Log.e(SDKConstant.SDK_TAG, "请求行会语音房ID错误 ${data?.msg}")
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
            // Anchored to the activity's decor view at the left edge with no offset.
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
        mContext?.runOnUiThread { setMsgData(messages) }
        // A null list is still given to setMsgData, but the event loop below is skipped.
        messages?.run {
            for (message in this) {
                // currentTabIndex is read once for every message, so a tab change partway through
                // a batch affects only the messages that follow it.
                when (currentTabIndex) {
                    TAB_BOX_INDEX -> {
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
                                        mContext?.runOnUiThread {
                                            applyBoxAllMicBan(operateType, this@RTCRoomCreatePopWindow)
                                        }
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
                                                applyBoxMicBan(operateType, this@RTCRoomCreatePopWindow)
                                            }
                                        }
                                        showMsgTip(true)
                                    }

                                    "back_banned" -> {
                                        //限制上麦
                                        mContext?.runOnUiThread {
                                            // The full params map is passed on, so the handler
                                            // reads its own fields from it.
                                            onRoomBanMessage(params, this@RTCRoomCreatePopWindow)
                                        }
                                    }

                                    "back_banned_end" -> {
                                        //限制上麦结束
                                        mContext?.runOnUiThread {
                                            hideBanViewAndShowBoxRoom(this@RTCRoomCreatePopWindow)
                                        }
                                    }

                                    "close_mic" -> {
                                        //关麦
                                        var operateType = params["operateType"] as String? ?: ""
                                        var uid = params["uid"] as String? ?: ""
                                        if (uid == "${RTCRoomManager.getRTCOptions()?.boxUserId}") {
                                            mContext?.runOnUiThread {
                                                applyBoxUserMicBan(operateType, this@RTCRoomCreatePopWindow)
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
                                            promptBoxRoomJoin(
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
                                            updateBoxOnlineNum(number, this@RTCRoomCreatePopWindow)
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
                                                onSwitchRoomModel(
                                                    params,
                                                    this@RTCRoomCreatePopWindow
                                                )
                                            }
                                        }
                                    }

                                    "dissolve_room" -> {
                                        //解散语音房
                                        mContext?.runOnUiThread {
                                            onVoiceRoomWasDestroyed(this@RTCRoomCreatePopWindow)
                                        }
                                    }

                                    "voice_mic_operate" -> {
                                        // In this branch the tip is shown before the params are
                                        // read, and the user id is read from the "uid" key.
                                        showMsgTip(true)
                                        var operateType = params["operateType"] as String? ?: ""
                                        var userId = params["uid"] as String? ?: ""
                                        mContext?.runOnUiThread {
                                            updateWheatUpServer(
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
                                            showKickedOwner(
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
                    TAB_GUILD_INDEX -> {
                        // Messages older than the moment of entering the guild room are dropped,
                        // just as the box tab drops older box-room messages.
                        if (message.msgTime < HeartBeatHelper.get().mEnterGuildRoomTime) continue
                        if (message.body is EMCustomMessageBody) {
                            val messageBody = message.body as EMCustomMessageBody
                            val params = messageBody.params
                            val curRoomId = params["roomId"] as String? ?: ""
                            // Unlike the box and team tabs, imId defaults to "" here, so a
                            // message without one matches mImId's starting "" but never a null.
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
                                            applyGuildAllMicBan(operateType, this@RTCRoomCreatePopWindow)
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
                                                applyGuildMicBan(operateType, this@RTCRoomCreatePopWindow)
                                            }
                                        }
                                        showMsgTip(true)
                                    }

                                    "back_banned" -> {
                                        //限制上麦
                                        mContext?.runOnUiThread {
                                            showGuildBanMessage(params, this@RTCRoomCreatePopWindow)
                                        }
                                    }

                                    "back_banned_end" -> {
                                        //限制上麦结束
                                        mContext?.runOnUiThread {
                                            onGuildBanDismissed(this@RTCRoomCreatePopWindow)
                                        }
                                    }

                                    "close_mic" -> { //关麦
                                        var operateType = params["operateType"] as String? ?: ""
                                        var uid = params["uid"] as String? ?: ""
                                        if (uid == "${RTCRoomManager.getRTCOptions()?.gameInfo?.userId}") {
                                            mContext?.runOnUiThread {
                                                applyGuildMicBan(operateType, this@RTCRoomCreatePopWindow)
                                            }
                                        }
                                        showMsgTip(true)
                                    }

                                    "change_room_im" -> {
                                        //切换房间IM
                                        mContext?.runOnUiThread {
                                            onGuildModelSwitched(this@RTCRoomCreatePopWindow)
                                        }
                                    }

                                    "crowd_plat" -> {
                                        //人群操作
                                        val actionType = params["actionType"] as String?
                                        val crowdType = params["crowdType"] as String?
                                        val uid = params["uid"] as String?
                                        mContext?.runOnUiThread {
                                            showGuildRoomJoinPrompt(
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
                                        mContext?.runOnUiThread {
                                            roomIsBanLayout?.visibility = View.GONE
                                            // Only number is passed on; the actionType, crowdType
                                            // and uid read above are not used.
                                            refreshGuildOnlineCount(this@RTCRoomCreatePopWindow, number)
                                        }
                                    }

                                    "change_model" -> { //切换模式
                                        val userId = params["userId"] as String? ?: ""
                                        // The sender's own change_model event is ignored; any
                                        // other user's change is handled.
                                        if (userId != "${RTCRoomManager.getRTCOptions()?.gameInfo?.userId}") {
                                            mContext?.runOnUiThread {
                                                onGuildModelTypeChanged(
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
                                            updateGuildRoleFromParams(
                                                params,
                                                this@RTCRoomCreatePopWindow
                                            )
                                        }
                                    }

                                    "dissolve_room" -> {
                                        //解散语音房
                                        mContext?.runOnUiThread {
                                            onGuildRoomDisbanded(this@RTCRoomCreatePopWindow)
                                        }
                                    }

                                    "voice_mic_operate" -> { //操作上麦
                                        var operateType = params["operateType"] as String? ?: ""
                                        var uid = params["uid"] as String? ?: ""
                                        mContext?.runOnUiThread {
                                            onGuildWheatStandChanged(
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
                                            showKickedGuild(userId, this@RTCRoomCreatePopWindow,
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
                                        mContext?.runOnUiThread {
                                            applyTeamAllMicBan(operateType, this@RTCRoomCreatePopWindow)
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
                                                applyTeamMicBan(operateType, this@RTCRoomCreatePopWindow)
                                            }
                                        }
                                    }

                                    "back_banned" -> {
                                        //限制上麦
                                        mContext?.runOnUiThread {
                                            showTeamBanMessage(params, this@RTCRoomCreatePopWindow)
                                        }
                                    }

                                    "online_num" -> { //人群数量播报
                                        mContext?.runOnUiThread {
                                            // The number param is not read; the handler gets only
                                            // this window.
                                            refreshTeamOnlinePersons(this@RTCRoomCreatePopWindow)
                                        }
                                    }

                                    "role_change" -> {
                                        mContext?.runOnUiThread {
                                            updateTeamRoleFromParams(
                                                    params,
                                                    this@RTCRoomCreatePopWindow
                                            )
                                        }
                                    }

                                    "dissolve_room" -> {
                                        mContext?.runOnUiThread {
                                            // Each tab has its own dissolve handler, and this one
                                            // serves the team room.
                                            onTeamRoomDisbanded(this@RTCRoomCreatePopWindow)
                                        }
                                    }

                                    "back_banned_end" -> {
                                        //限制上麦结束
                                        mContext?.runOnUiThread {
                                            onTeamBanDismissed(this@RTCRoomCreatePopWindow)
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

    /**
     * Turns the speaking uid set into user-id strings, then updates the banner and seat highlights
     * on the UI thread. Example: on tab 0, {0, 1234} gives [boxUserId, id mapped from 1234].
     */
    override fun onHandleVoice(speakers: Set<Int>?) {
        Log.d("RTC_LOG", "onHandleVoice")
        val speakersUserIds: ArrayList<String> = ArrayList()
        if (speakers != null) {
            for (agoraUid in speakers) {
                // Uid 0 stands for the local user, so the id comes from the options rather than
                // the engine: boxUserId on tab 0, the game user id on other tabs.
                if (agoraUid == 0) {
                    if (currentTabIndex == TAB_BOX_INDEX) {
                        speakersUserIds.add(RTCRoomManager.getRTCOptions()?.boxUserId.toString())
                    } else {
                        speakersUserIds.add(RTCRoomManager.getRTCOptions()?.gameInfo?.userId.toString())
                    }
                } else {
                    // If the engine or the mapping is null, toString() yields the text "null",
                    // which matches no seat's userId.
                    speakersUserIds.add(RTCRoomManager.getRTCEngine()?.getUserIdByAgoraUid(agoraUid).toString())
                }
            }
        }
        Log.d("RTC_LOG", "当前说话的用户id：$speakersUserIds")
        // All view changes go through runOnUiThread, so they run on the main thread whichever
        // thread delivered the callback.
        mContext.runOnUiThread {
            val rtcViewService = SDKServiceUtil.getRTCViewService()
            // Only an empty list hides the banner here; a non-empty list leaves showing it to
            // onHandleSpeakingView, which shows it only when the speaker is found.
            if (speakersUserIds.isEmpty()) {
                clSpeakingTv?.visibility = View.GONE
                rtcViewService.showLoadLocal(false)
            } else {
                rtcViewService.showLoadLocal(true)
            }
            onHandleSpeakingView(speakersUserIds)
        }
    }

    /**
     * Refreshes the receiver view and the mic (the current tab's flags) after joining, then shows the
     * open-mic prompt unless the current tab's model flag suppresses it; tab 2 always shows it.
     */
    override fun onHandJoinChannel(channel: String?, uid: Int, elapsed: Int) {
        updateReceiverView()
        updateMicStatus()
        when (currentTabIndex) {
            TAB_BOX_INDEX -> {
                if (isRoomModel.not()) {
                    showOpenMic()
                }
            }
            TAB_GUILD_INDEX -> {
                if (isRelationBoxRoomModel.not()) {
                    showOpenMic()
                }
            }
            TAB_TEAM_INDEX -> {
                showOpenMic()
            }
        }

    }

    /**
     * Passes the speaker ids to the current tab's list so it can highlight them, then names one
     * speaker in the banner. If that speaker is not found, the banner keeps its previous text and
     * visibility.
     */
    private fun onHandleSpeakingView(speakersUserIds: ArrayList<String>) {
        if (currentTabIndex == TAB_BOX_INDEX) {
            //盒厅
            boxRoomMembersRv?.updateOnSpeak(speakersUserIds)
            if (speakersUserIds.isNotEmpty()) {
                // The last id is the one named; its position follows the iteration order of the
                // speaker set passed to onHandleVoice.
                val sayId = speakersUserIds[speakersUserIds.size - 1]
                val data = boxRoomMembersRv?.getCurMaiWeiData()
                if (!data.isNullOrEmpty()) {
                    for (item in data) {
                        // Ids are compared as strings, because speaker ids were built with
                        // toString().
                        if (sayId == item.userId.toString()) {
                            speakingTv?.text = "${item.nickname} 正在说话"
                            clSpeakingTv?.visibility = View.VISIBLE
                            break
                        }
                    }
                }
            }

        } else if (currentTabIndex == TAB_GUILD_INDEX) {
            //公会
            guildRoomMembersRv?.updateOnSpeak(speakersUserIds)
            if (speakersUserIds.isNotEmpty()) {
                val sayId = speakersUserIds[speakersUserIds.size - 1]
                val data = guildRoomMembersRv?.getCurMaiWeiData()
                if (!data.isNullOrEmpty()) {
                    for (item in data) {
                        if (sayId == item.userId.toString()) {
                            speakingTv?.text = "${item.nickname} 正在说话"
                            clSpeakingTv?.visibility = View.VISIBLE
                            break
                        }
                    }
                }
            }

        } else {
            teamRoomMembersLv?.updateOnSpeak(speakersUserIds)
            //战队
            if (speakersUserIds.isNotEmpty()) {
                val sayId = speakersUserIds[speakersUserIds.size - 1]
                val data = teamRoomMembersLv?.mAdapter?.dataList
                if (!data.isNullOrEmpty()) {
                    for (item in data) {
                        if (sayId == item.userId.toString()) {
                            speakingTv?.text = "${item.nickname} 正在说话"
                            clSpeakingTv?.visibility = View.VISIBLE
                            break
                        }
                    }
                }
            }


        }
    }

    /**
     * 开始加载动画
     */
    private fun startProgressAnimation() {
        // Made visible before animating, because stopProgressAnimation leaves the view GONE.
        mIvLoading?.visibility = View.VISIBLE
        mIvLoading?.startAnimation(mLoadAnim)
    }

    /**
     * 停止加载动画
     */
    private fun stopProgressAnimation() {
        mIvLoading?.clearAnimation()
        mIvLoading?.visibility = View.GONE
    }

    /**
     * 设置IM消息
     */
    private fun setMsgData(messages: List<EMMessage>?) {
        // Points the chat and tip views at a room id and passes the matching entry time; room ids
        // and imId are set even when messages is null. Indexes other than 0 and 1 change nothing.
        when (currentTabIndex) {
            TAB_BOX_INDEX -> {
                msgView?.setRoomId(RTCRoomManager.getRTCOptions()?.boxRoomId.toString())
                msgView?.setImId(mImId)
                msgTipView?.setSDKRoomId(RTCRoomManager.getRTCOptions()?.boxRoomId.toString())
                msgTipView?.setImId(mImId)
                messages?.let {
                    msgView?.setMsgData(it, HeartBeatHelper.get().mEnterBoxRoomTime)
                    msgTipView?.setMsgData(it, HeartBeatHelper.get().mEnterBoxRoomTime)
                }
            }
            TAB_GUILD_INDEX -> {
                // Because of "== true", null options count as not related, so the guild room and
                // the guild entry time are used.
                if (RTCRoomManager.getRTCOptions()?.boxIsRelation == true) {
                    // A related guild tab shows the related box room and filters by the box entry
                    // time, not the guild one.
                    msgView?.setRoomId(HeartBeatHelper.get().mRelateBoxRoomId.toString())
                    msgView?.setImId(mImId)
                    msgTipView?.setSDKRoomId(HeartBeatHelper.get().mRelateBoxRoomId.toString())
                    msgTipView?.setImId(mImId)
                    messages?.let {
                        msgView?.setMsgData(it, HeartBeatHelper.get().mEnterBoxRoomTime)
                        msgTipView?.setMsgData(it, HeartBeatHelper.get().mEnterBoxRoomTime)
                    }
                } else {
                    msgView?.setRoomId(HeartBeatHelper.get().mGuildRoomId.toString())
                    msgView?.setImId(mImId)
                    msgTipView?.setSDKRoomId(HeartBeatHelper.get().mGuildRoomId.toString())
                    msgTipView?.setImId(mImId)
                    messages?.let {
                        msgView?.setMsgData(it, HeartBeatHelper.get().mEnterGuildRoomTime)
                        msgTipView?.setMsgData(it, HeartBeatHelper.get().mEnterGuildRoomTime)
                    }
                }

            }
        }
    }

    private fun showMsgTip(show: Boolean) {
        mContext?.runOnUiThread {
            if (show) {
                msgTipView?.visibility = View.VISIBLE
            } else {
                msgTipView?.visibility = View.GONE
            }
        }
    }

    /**
     * Checks before each assignment, so a view is only reassigned when its visibility actually
     * changes; the chat is GONE when hidden, while roomInfoView is only INVISIBLE when the chat is
     * shown.
     */
    override fun showChatView(show: Boolean) {
        if (show) {
            if (msgView?.visibility != View.VISIBLE) {
                msgView?.visibility = View.VISIBLE
            }
            if (roomInfoView?.visibility != View.INVISIBLE) {
                roomInfoView?.visibility = View.INVISIBLE
            }
        } else {
            if (msgView?.visibility != View.GONE) {
                msgView?.visibility = View.GONE
            }
            if (roomInfoView?.visibility != View.VISIBLE) {
                roomInfoView?.visibility = View.VISIBLE
            }
        }
    }

    private fun showDayGiftBag(dayOfGift: Boolean) {
        // The tracking event is sent only when the icon is being shown.
        if (dayOfGift) {
            //上传礼包展示埋点
            VRoomTrackUploadUtils.showMRLB()
        }
        dayGiftView?.showGiftBagIcon(dayOfGift)
    }

    private fun showMasterGiftBag(masterGift: Boolean) {
        exclusiveGiftView?.showGiftBagIcon(masterGift)
    }

    /**
     * 设置userId，roomId，礼包回调
     */
    fun setGiftParam(userId: String?, roomId: String?) {
        dayGiftView?.userId = userId
        exclusiveGiftView?.userId = userId
        dayGiftView?.roomId = roomId
        exclusiveGiftView?.roomId = roomId
        dayGiftView?.callBack = this
        exclusiveGiftView?.callBack = this

    }

    override fun onReceive(giftType: Int) {
        // Only type 0 hides the exclusive icon; other types leave both icons unchanged.
        if (giftType == 0) {
            showMasterGiftBag(false)
        }
    }

    /**
     * Requires relatedGuildListAdapter to be set, because of the "!!". Example: with countOfPage
     * 10, a page of 7 ends loading, and a page of 10 allows more.
     */
    fun setAdapterLoad(list: ArrayList<*>?) {
        if (list.isNullOrEmpty() || list.size < countOfPage) {
            //显示加载完成
            relatedGuildListAdapter!!.loadMoreModule.loadMoreEnd()
        } else {
            //显示加载更多
            relatedGuildListAdapter!!.loadMoreModule.loadMoreComplete()
        }
    }


    /**
     * 显示说明弹窗
     */
    private fun showExplainDialog() {
        // Created once and reused for later calls.
        if (explainDialog == null) {
            explainDialog = BaseDialogHolder(mContext)
        }
        // The comparison is case-sensitive; a cached non-placeholder text opens the dialog at once
        // without a request.
        if (!TextUtils.isEmpty(relatedContentExplain) && !"暂无内容".equals(relatedContentExplain, false)) {
            explainDialog?.setDialogTitle("说明")
            explainDialog?.show(relatedContentExplain!!)

        } else {
            val callback = object : BaseHttpRequest.Callback<ResponseBean<String>>() {
                override fun onRequestSuccess(data: ResponseBean<String>?) {
                    // An empty response becomes the placeholder, which is still shown but is
                    // fetched again on the next call.
                    relatedContentExplain = data?.data
                    if (TextUtils.isEmpty(relatedContentExplain)) {
                        relatedContentExplain = "暂无内容"
                    }
                    explainDialog?.setDialogTitle("说明")
                    explainDialog?.show(relatedContentExplain!!)
                }

                // On failure no dialog is shown and the cache stays as it was.
                override fun onRequestDefeat(data: ResponseBean<*>?) {

                }

            }
            // If getHttpHelper returns null, no request is sent and no dialog appears.
            RTCRoomManager.getHttpHelper()?.roomInstructions(callback)
        }

    }

    /**
     * The tab indices 0, 1 and 2 match the room-type numbers that the member-list requests here
     * send for box, guild and team rooms.
     *
     * The handlers take the window as a parameter instead of using this, and reach its private
     * members because the companion sits inside the class. Each mute handler acts only on
     * operateType "0" (mute) or "1" (unmute); any other string leaves all state and views
     * unchanged.
     *
     * Event handlers for the window. Each takes the window as a parameter instead of being a
     * member. An operateType or modelType outside the documented values matches no branch and
     * changes nothing.
     */
    companion object {

        /**
         * 盒子语音房tab
         */
        private const val TAB_BOX_INDEX = 0

        /**
         * 公会房tab
         */
        private const val TAB_GUILD_INDEX = 1

        /**
         * 团队房tab
         */
        private const val TAB_TEAM_INDEX = 2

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
         *
         * 家族房 禁麦 / 解除禁麦
         * operateType: "0" 禁麦，"1" 解除禁麦
         */
        private fun applyGuildMicBan(operateType: String, popWindow: RTCRoomCreatePopWindow) {
            // Mute aimed at the current user only: tabooTv reads "禁麦中" rather than the room-wide
            // "全员禁麦中", and showTabooDesc is not called.
            // For "0", the flags are set before updateMicStatus, so the mic control redraws as
            // banned and closed. The ban label and the list refresh follow.
            if (operateType == "0") {//禁麦
                popWindow.guildRoomMicIsBan = true
                popWindow.guildRoomMicOpened = false
                //更新麦的状态
               popWindow.updateMicStatus()
                popWindow.tabooTv?.visibility = View.VISIBLE
                popWindow.tabooTv?.text = "禁麦中"

                // Free mode refreshes the online person list. Entertainment mode refreshes the
                // wheat preface list instead, because only one of the two is visible in each mode.
                if (!popWindow.isRelationBoxRoomModel) {
                    //语音数据
                    popWindow.onlinePersonList(true)
                }else{
                    popWindow.initWheatPrefaceList()
                }
                GMToastUtils.show("您已被禁麦")
            }else if (operateType == "1"){//解除禁麦
                // Lifting the ban also leaves the mic closed, so the user has to open it again.
                // The label is hidden before updateMicStatus runs.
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
        private fun promptBoxRoomJoin(actionType: String?, uid: String?, crowdType: String?, popWindow: RTCRoomCreatePopWindow) {
            // The dialog opens only when actionType is exactly "1"; "2", "" or null do nothing. It
            // also needs the user to be the owner, the box user id (as text) to equal uid,
            // and crowdType to be neither "1" nor "-1".
            if ("1" == actionType) {
                val rtcOptions = RTCRoomManager.getRTCOptions()
                if (rtcOptions != null && rtcOptions.boxIsHomeowner) {
                    if (RTCRoomManager.getRTCOptions()?.boxUserId.toString() == uid && "1" != crowdType && "-1" != crowdType) {
                        RtcRoomDialog.Builder(popWindow.mContext)
                            .setLeftClick { dialog, which ->
                                dialog.dismiss()
                                // The left button rejoins the stored box room by passing 0 and the
                                // saved box room id to joinRoom.
                                popWindow.joinRoom(RTCRoomCons.ROOM_FROM_TYPE_BOX, RTCRoomManager.getRTCOptions()?.boxRoomId!!)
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
            RTCRoomManager.getRTCOptions()?.boxRoomId = 0
           RTCRoomManager.getRTCOptions()?.boxUserId = 0
           RTCRoomManager.getRTCOptions()?.boxIsHomeowner = false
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
            if (userId == rtcOptions?.boxUserId.toString()){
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
            if (outId == RTCRoomManager.getRTCOptions()?.boxUserId.toString()){
                val dialog = KickedTipDialog(popWindow.mContext)
                dialog.setContent(outName,outTime)
                dialog.setClickListener(BoxKickedTipOnClick(popWindow,outMessage))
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
            val gameInfo = RTCRoomManager.getRTCOptions()?.gameInfo
            if (outId == gameInfo?.userId.toString()){

                val dialog = KickedTipDialog(popWindow.mContext)
                dialog.setContent(outName,outTime)
                dialog.setClickListener(GuildKickedTipOnClick(popWindow,outMessage))
                dialog.show()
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
            actionType: String?, uid: String?, crowdType: String?,
            window: RTCRoomCreatePopWindow
        ) {
            // The dialog appears only when all of these hold: the event actionType is "1", the local
            // roleId is 0, the event uid is the current user, and crowdType is neither "1"
            // nor "-1". Example: actionType "1", uid "1001", local userId 1001, crowdType "0" shows the
            // dialog.
            if ("1" == actionType) {
                if (RTCRoomManager.getRTCOptions()?.gameInfo?.roleId == RTCRoomCons.GUILD_ROLE_ID_CHAIR) {
                    val userId = RTCRoomManager.getRTCOptions()?.gameInfo?.userId
                    // uid.toInt() throws NumberFormatException for non-numeric text. If
                    // userId and uid are both null, the comparison still holds.
                    if (userId == uid?.toInt()
                        && "1" != crowdType && "-1" != crowdType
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
            window.joinRoom(RTCRoomCons.ROOM_FROM_TYPE_GUILD, HeartBeatHelper.get().mGuildRoomId)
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
            RTCRoomManager.getRTCOptions()?.gameInfo?.roleId = RTCRoomCons.GUILD_ROLE_ID_MEMBER
            val boxRoomID = window.boxRoomID
            // The box room view is shown only when boxRoomID is null or non-zero and enterType is
            // 1. Otherwise the guild view is redrawn.
            if (boxRoomID != 0) {
                if (RTCRoomManager.getRTCOptions()?.enterType == RTCRoomCons.ENTER_TYPE_BOX) {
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
            // Leaves the voice channel so the heartbeat joins the guild room (type 1) again, in the
            // channel of the new ids the rebuilt view's join brings.
            HeartBeatHelper.get().stopRoomHeartBeat(1)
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
