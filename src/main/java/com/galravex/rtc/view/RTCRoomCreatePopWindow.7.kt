/*
 * Manages a voice-room popup with box, guild and team tabs. It creates a guild room and links it
 * to the box room, loads member lists, joins rooms and toggles mute-all. Room ids are shared
 * through the HeartBeatHelper singleton, and a zero id blocks each request that uses it.
 * currentTabIndex decides which view a late network response may update. createAndRelationBoxRoom
 * must store the new guild room id before it calls relationBoxRoom, because that call does nothing
 * while the id is zero.
 */
package com.galravex.rtc.view

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.network.net.BaseHttpRequest
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.rtc.RTCRoomManager
import com.galravex.rtc.entity.OnlinePersonsBean
import com.galravex.rtc.entity.RoomDetailsBean
import com.galravex.rtc.http.HeartBeatHelper
import com.galravex.rtc.view.chat.IGMChatShowListener
import com.galravex.rtc.view.giftbag.view.RTCGiftBagIconView

/**
 * Serves as its own click, chat-show and gift-bag listener, and hands itself to
 * RelatedGuildListCallback, OnlinePersonListCallback and JoinRoomCallback so that their results
 * come back here.
 */
class RTCRoomCreatePopWindow(val context: Context) : BasePopWindow(), View.OnClickListener, IGMChatShowListener, RTCGiftBagIconView.OnGiftBagReceiveCallBack {

    /**
     * The tab indices 0, 1 and 2 match the room-type numbers that the member-list requests here
     * send for box, guild and team rooms.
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
    }


    /**
     * All view references are nullable and every access uses a safe call, so a callback that runs
     * before the views are bound changes nothing.
     */
    private var tabooTv: TextView? = null
    private var allTabooIv: ImageView? = null
    private var relationRoomTv: TextView? = null
    private var bottomLayout: ConstraintLayout? = null
    private var clVoiceTopTitle: ConstraintLayout? = null
    private var boxRoomLayout: ConstraintLayout? = null
    private var boxRoomMembersRv: RTCBoxRoomListView? = null
    private var guildRoomMembersRv: RTCRoomListView? = null
    private var boxTabTv: TextView? = null
    private var viewTopTab: RelationBoxTopTabView? = null

    /**
     * relationBoxRoom does nothing while this is null, and a null roomId is tracked as 0.
     */
    private var boxRoomDetailBean: RoomDetailsBean.BoxRoomDetails? = null

    /**
     * Responses only touch the views of the tab still selected when they arrive;
     * onBoxLinePersonList keeps the box layout visible on the guild tab only when
     * currentGuildTabShowTag is 1.
     */
    private var currentTabIndex: Int = TAB_BOX_INDEX
    private var currentGuildTabShowTag: Int = TAB_BOX_INDEX

    /**
     * Becomes true only in the link-success callback.
     */
    private var currentRelationSuccess = false

    /**
     * 当前公会房间全员禁言/解禁标志
     */
    private var guildRoomAllMicIsBan = false

    /**
     * 当前团队房间全员禁言/解禁标志
     */
    private var teamRoomAllMicIsBan = false

    /**
     * Becomes true only after createAndRelationBoxRoom gets a room id back.
     */
    private var guildExistRTCRoomEx = false

    /**
     * Read once when the window is built, while joinRoom reads the option again on every call.
     */
    private val boxIsHomeowner = RTCRoomManager.getRTCOptions()?.boxIsHomeowner

    /**
     * Sent with every related-guild page query, next to the page number.
     */
    private var countOfPage = 0

    /**
     * Links the box room to the current guild room. On success it hides the link button and, for
     * the box homeowner, hides the box tab and selects the guild tab before it records the
     * tracking event and shows the guild view.
     */
    private fun relationBoxRoom() {
        val request: BaseHttpRequest.Callback<ResponseBean<*>> = object : BaseHttpRequest.Callback<ResponseBean<*>>() {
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
                    RTCRoomManager.httpHelper?.trackUpload(3, it, boxRoomDetailBean?.roomId ?: 0)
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
                RTCRoomManager.relationBoxRoom(it.roomId!!, 0, HeartBeatHelper.get().mGuildRoomId, request)
            }
        }
    }

    /**
     * Creates a guild room from gameInfo and then links it. The progress animation is stopped on
     * both the success path and the failure path.
     */
    private fun createAndRelationBoxRoom() {
        startProgressAnimation()
        val request: BaseHttpRequest.Callback<ResponseBean<*>> = object : BaseHttpRequest.Callback<ResponseBean<*>>() {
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
                1, it.userName, it.serverId, it.uniqueId, it.userId, request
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
            0 -> {
                RTCRoomManager.joinRoom(
                    roomType, roomType, if (RTCRoomManager.getRTCOptions()?.boxIsHomeowner == true) 0
                    else 2, roomId, RTCRoomManager.getRTCOptions()?.boxUserId!!, callback
                )
            }
            1 -> {
                RTCRoomManager.joinRoom(
                    roomType, roomType, RTCRoomManager.getRTCOptions()?.gameInfo?.roleId!!, roomId, RTCRoomManager.getRTCOptions()?.gameInfo?.userId!!, callback
                )
            }
            2 -> {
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

}
