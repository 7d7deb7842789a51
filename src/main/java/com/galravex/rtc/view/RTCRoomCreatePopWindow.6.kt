/*
 * Drives a popup for voice chat rooms that switches its views by the selected tab (0, 1 or 2) and
 * by flags held in its fields. The ban and mic-ban views read currentTabIndex to choose which
 * layouts to hide and which text to show, so the tab must be set before they run. Box room details
 * come from boxRoomDetailBean and, by comparing relateSdkNum with relationMaxSize, decide whether
 * the create and relate controls appear, then load page 1 of the related guild list. Direct
 * creation calls the room manager asynchronously and, on success, stores the new room id and
 * switches to the guild room view.
 */
package com.galravex.rtc.view

import android.app.Activity
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.network.net.BaseHttpRequest
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.rtc.RTCRoomManager
import com.galravex.rtc.entity.RoomDetailsBean
import com.galravex.rtc.http.HeartBeatHelper
import com.galravex.rtc.view.chat.IGMChatShowListener
import com.galravex.rtc.view.giftbag.view.RTCGiftBagIconView
import com.galravex.rtc.view.util.GlideUtils

/**
 * Acts as its own click listener, as a chat-show listener and as a gift-bag receive callback.
 */
class RTCRoomCreatePopWindow : BasePopWindow(), View.OnClickListener, IGMChatShowListener,
    RTCGiftBagIconView.OnGiftBagReceiveCallBack {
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
            0 -> {
                emptyRoomLayout?.visibility = View.GONE
                boxRoomLayout?.visibility = View.GONE
                bottomLayout?.visibility = View.GONE
                boxRoomWheatPreface?.visibility = View.GONE
                clVoiceTopTitle?.visibility = View.GONE
                //盒子房间房主权限
                if (RTCRoomManager.getRTCOptions()?.boxIsHomeowner == true) {
                    roomIsBanDescTv?.text = msg
                } else {
                    roomIsBanDescTv?.text = msg
                }
            }
            1 -> {
                emptyRoomLayout?.visibility = View.GONE
                guildRoomLayout?.visibility = View.GONE
                bottomLayout?.visibility = View.GONE
                boxRoomWheatPreface?.visibility = View.GONE
                clVoiceTopTitle?.visibility = View.GONE
                if (RTCRoomManager.getRTCOptions()?.gameInfo?.roleId == 0) {
                    roomIsBanDescTv?.text = msg
                } else {
                    roomIsBanDescTv?.text = msg
                }
            }
            2 -> {
                teamRoomMembersLv?.visibility = View.GONE
                bottomLayout?.visibility = View.GONE
                if (RTCRoomManager.getRTCOptions()?.gameInfo?.teamRoleId == 0) {
                    roomIsBanDescTv?.text = msg
                } else {
                    roomIsBanDescTv?.text = msg
                }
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
            0 -> {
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
            1 -> {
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
            2 -> {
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
            val stringBuilder = SpannableString("您在996传奇盒子")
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
            relationGuildDescTv?.append(stringBuilder)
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
        val mHttpCallBack = object : BaseHttpRequest.Callback<ResponseBean<Int>>() {
            override fun onRequestSuccess(data: ResponseBean<Int>?) {
                stopProgressAnimation()
                data?.apply {
                    // A success with null data only stops the animation. Otherwise the returned id
                    // is stored on the heartbeat helper before the guild view is shown.
                    if (this.data != null) {
                        HeartBeatHelper.get().mGuildRoomId =
                            this@apply.data as Int?
                        guildExistRTCRoomEx = true
                        showGuildRoomView()
                    }
                }
            }

            override fun onRequestDefeat(data: ResponseBean<Int>?) {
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
                mHttpCallBack
            )
        }
    }

    /**
     * Used for colour lookup and image loading. It is lateinit, so it must be assigned before
     * showBoxRoomDetails runs.
     */
    private lateinit var mContext: Activity
    private var teamRoomMembersLv: TeamRoomMembersListView? = null
    /**
     * Selects the tab whose views the ban and mic descriptions touch: 0 uses the box fields, 1 the
     * guild fields and 2 the team fields.
     */
    private var currentTabIndex = 0
    private var emptyRoomLayout: ConstraintLayout? = null
    private var boxRoomLayout: ConstraintLayout? = null
    private var guildRoomLayout: ConstraintLayout? = null
    private var boxRoomWheatPreface: ConstraintLayout? = null
    private var bottomLayout: ConstraintLayout? = null
    private var roomImgEmpty: ImageView? = null
    private var roomIsBanLayout: LinearLayout? = null
    private var roomIsBanDescTv: TextView? = null
    private var clVoiceTopTitle: ConstraintLayout? = null
    private var tabooTv: TextView? = null
    private var clSpeakingTv: ConstraintLayout? = null
    private var speakingTv: TextView? = null
    /**
     * Per-tab mic-ban flags read by showTabooDesc. For each tab, its all-members flag takes
     * priority over its single flag.
     */
    private var teamRoomMicIsBan = false
    private var guildRoomMicIsBan = false
    private var boxFreeRoomMicIsBan = false
    private var teamRoomAllMicIsBan = false
    private var guildRoomAllMicIsBan = false
    private var boxFreeRoomAllMicIsBan = false
    private var roomNameTv: TextView? = null
    private var roomIconIv: ImageView? = null
    private var roomIDTv: TextView? = null
    private var createAndRelationLayout: LinearLayout? = null
    private var createRelationTv: TextView? = null
    private var box996RoomTv: TextView? = null
    /**
     * Source of everything showBoxRoomDetails displays; while it is null, no details are drawn.
     */
    private var boxRoomDetailBean: RoomDetailsBean.BoxRoomDetails? = null

    private var relationGuildDescTv: TextView? = null
    private var relationGuildHeadLayout: LinearLayout? = null
    /**
     * Stays -1 until set. showBoxRoomDetails treats 1 as one case and every other value, including
     * -1, as the other.
     */
    private var currentRelationBoxRoomTag = -1
    /**
     * Compared with relateSdkNum. While it is 0, any non-null count counts as reaching the limit.
     */
    private var relationMaxSize = 0

    //是否存在RTC房间
    private var guildExistRTCRoomEx: Boolean = false
    /**
     * Page number passed to showRelatedGuildList; it is reset to 1 before each load of box room
     * details.
     */
    private var currentPage = 0
}
