package com.galravex.rtc.view

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.hyphenate.chat.EMMessage
import com.galravex.lib.authentication.SDKServiceUtil
import com.galravex.lib.network.net.BaseHttpRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.rtc.RTCRoomManager
import com.galravex.rtc.http.HeartBeatHelper
import com.galravex.rtc.view.adapter.RelatedGuildListAdapter
import com.galravex.rtc.view.chat.GMChatMsgView
import com.galravex.rtc.view.chat.GMChatTipView
import com.galravex.rtc.view.chat.IGMChatShowListener
import com.galravex.rtc.view.giftbag.view.RTCGiftBagIconView
import com.galravex.rtc.view.util.VRoomTrackUploadUtils

/**
 * Popup for a voice room that reacts to speaker, channel-join, chat-visibility and gift-bag
 * callbacks; most of its behaviour depends on currentTabIndex, which chooses between the box hall
 * list, the guild list and the team list.
 */
class RTCRoomCreatePopWindow(private val mContext: Activity) : BasePopWindow(), View.OnClickListener,
    IGMChatShowListener, RTCGiftBagIconView.OnGiftBagReceiveCallBack {

    /** 礼包礼物 */
    private var dayGiftView: RTCGiftBagIconView? = null

    /** 专属礼包 */
    private var exclusiveGiftView: RTCGiftBagIconView? = null

    /** 麦位 */
    private var boxRoomMembersRv: RTCBoxRoomListView? = null
    /**
     * Member list used for every tab index other than 0 and 1; the speaking lookup reads its
     * adapter's dataList.
     */
    var teamRoomMembersLv: TeamRoomMembersListView? = null
    /**
     * Seat list used when currentTabIndex is 1.
     */
    var guildRoomMembersRv: RTCRoomListView? = null
    /**
     * Container of the "正在说话" banner; it is hidden when no one speaks and shown only when the last
     * speaker is found on the current tab's list.
     */
    private var clSpeakingTv: ConstraintLayout? = null
    private var speakingTv: TextView? = null

    /** 分页数量 */
    private var countOfPage = 0

    /** 公会房下的房间列表 */
    var relatedGuildListAdapter: RelatedGuildListAdapter? = null

    /**
     * When true, joining a channel on tab 1 does not call showOpenMic.
     */
    var isRelationBoxRoomModel = false
    /**
     * When true, joining a channel on tab 0 does not call showOpenMic.
     */
    var isRoomModel = false

    /*** 当前的tab索引 */
    var currentTabIndex = 0

    /*** im相关ID，key */
    var mImId: String? = null

    /*** IM消息 */
    private var msgView: GMChatMsgView? = null
    private var msgTipView: GMChatTipView? = null

    /*** 房间内容介绍弹窗 */
    private var explainDialog: BaseDialogHolder? = null
    /**
     * Cached explanation text; the placeholder "暂无内容" counts as no cache, so the next
     * showExplainDialog call requests it again.
     */
    private var relatedContentExplain: String? = null

    /***  loading */
    private var mIvLoading: ImageView? = null
    private var mLoadAnim: Animation? = null
    /**
     * Swapped with msgView by showChatView: it becomes INVISIBLE, keeping its layout space, while
     * the chat is shown.
     */
    private var roomInfoView: ConstraintLayout? = null


    /**
     * Turns the speaking uid set into user-id strings, then updates the banner and seat highlights
     * on the UI thread. Example: on tab 0, {0, 1234} gives [boxUserId, id mapped from 1234].
     */
    override fun onHandleVoice(speakers: Set<Int>?) {
        Log.d("RTC_LOG", "onHandleVoice")
        val speakersUserIds: ArrayList<String> = ArrayList()
        if (speakers != null) {
            for (speaker in speakers) {
                val agroaId = speaker.toInt()
                // Uid 0 stands for the local user, so the id comes from the options rather than
                // the engine: boxUserId on tab 0, the game user id on other tabs.
                if (agroaId == 0) {
                    if (currentTabIndex == 0) {
                        speakersUserIds.add(RTCRoomManager.getRTCOptions()?.boxUserId.toString())
                    } else {
                        speakersUserIds.add(RTCRoomManager.getRTCOptions()?.gameInfo?.userId.toString())
                    }
                } else {
                    // If the engine or the mapping is null, toString() yields the text "null",
                    // which matches no seat's userId.
                    speakersUserIds.add(RTCRoomManager.getRTCEngine()?.getUserIdByAgoraUid(agroaId).toString())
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
            if (speakersUserIds.isNullOrEmpty()) {
                clSpeakingTv?.visibility = View.GONE
                rtcViewService.showLoadLocal(false)
            } else {
                rtcViewService.showLoadLocal(true)
            }
            onHandleSpeakingView(speakersUserIds)
        }
    }

    /**
     * Refreshes the receiver view after joining, then shows the open-mic prompt unless the current
     * tab's model flag suppresses it; tab 2 always shows it.
     */
    override fun onHandJoinChannel(channel: String?, uid: Int, elapsed: Int) {
        updateReceiverView()
        when (currentTabIndex) {
            0 -> {
                if (isRoomModel.not()) {
                    showOpenMic()
                }
            }
            1 -> {
                if (isRelationBoxRoomModel.not()) {
                    showOpenMic()
                }
            }
            2 -> {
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
        if (currentTabIndex == 0) {
            //盒厅
            boxRoomMembersRv?.updateOnSpeak(speakersUserIds)
            if (speakersUserIds.isNotEmpty()) {
                // The last id is the one named; its position follows the iteration order of the
                // speaker set passed to onHandleVoice.
                val sayId = speakersUserIds[speakersUserIds.size - 1]
                val data = boxRoomMembersRv?.curMaiWeiData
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

        } else if (currentTabIndex == 1) {
            //公会
            guildRoomMembersRv?.updateOnSpeak(speakersUserIds)
            if (speakersUserIds.isNotEmpty()) {
                val sayId = speakersUserIds[speakersUserIds.size - 1]
                val data = guildRoomMembersRv?.curMaiWeiData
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
                val mAdapter = teamRoomMembersLv?.mAdapter
                val data = mAdapter?.dataList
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
            0 -> {
                msgView?.roomId = RTCRoomManager.getRTCOptions()?.boxRoomId.toString()
                msgView?.imId = mImId
                msgTipView?.setSDKRoomId(RTCRoomManager.getRTCOptions()?.boxRoomId.toString())
                msgTipView?.imId = mImId
                messages?.let {
                    msgView?.setMsgData(it, HeartBeatHelper.get().mEnterBoxRoomTime)
                    msgTipView?.setMsgData(it, HeartBeatHelper.get().mEnterBoxRoomTime)
                }
            }
            1 -> {
                // Because of "== true", null options count as not related, so the guild room and
                // the guild entry time are used.
                if (RTCRoomManager.getRTCOptions()?.boxIsRelation == true) {
                    // A related guild tab shows the related box room and filters by the box entry
                    // time, not the guild one.
                    msgView?.roomId = HeartBeatHelper.get().mRelateBoxRoomId.toString()
                    msgView?.imId = mImId
                    msgTipView?.setSDKRoomId(HeartBeatHelper.get().mRelateBoxRoomId.toString())
                    msgTipView?.imId = mImId
                    messages?.let {
                        msgView?.setMsgData(it, HeartBeatHelper.get().mEnterBoxRoomTime)
                        msgTipView?.setMsgData(it, HeartBeatHelper.get().mEnterBoxRoomTime)
                    }
                } else {
                    msgView?.roomId = HeartBeatHelper.get().mGuildRoomId.toString()
                    msgView?.imId = mImId
                    msgTipView?.setSDKRoomId(HeartBeatHelper.get().mGuildRoomId.toString())
                    msgTipView?.imId = mImId
                    messages?.let {
                        msgView?.setMsgData(it, HeartBeatHelper.get().mEnterGuildRoomTime)
                        msgTipView?.setMsgData(it, HeartBeatHelper.get().mEnterGuildRoomTime)
                    }
                }

            }
        }
    }

    private fun showMsgTip(show: Boolean) {
        if (show) {
            msgTipView?.visibility = View.VISIBLE
        } else {
            msgTipView?.visibility = View.GONE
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
            // If httpHelper is null, no request is sent and no dialog appears.
            RTCRoomManager.httpHelper?.roomInstructions(callback)
        }

    }

}
