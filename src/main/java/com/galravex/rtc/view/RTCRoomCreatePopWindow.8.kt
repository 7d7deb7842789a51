/*
 * Drives a voice-room pop-up whose three tabs (index 0, 1, 2) each keep their own microphone,
 * speaker and all-mute flags, and turns those flags into local audio muting, speakerphone routing
 * and icon images. currentTabIndex picks which set of flags the update methods read. Network
 * requests go through RTCRoomManager with callback objects whose success handlers write results
 * into the fields here and into HeartBeatHelper.mRelateBoxRoomId, which the next request reads
 * back. Callers must set the flags before calling updateMicStatus or updateAllTaboo, because those
 * methods only read them. Views are nullable fields reached through safe calls, so updates aimed
 * at an unset view are skipped.
 */
package com.galravex.rtc.view

import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.galravex.lib.authentication.SDKServiceUtil
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.network.net.BaseHttpRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.rtc.RTCRoomManager
import com.galravex.rtc.entity.CheckBoxRoomBean
import com.galravex.rtc.entity.RoomDetailsBean
import com.galravex.rtc.http.HeartBeatHelper
import com.galravex.rtc.view.chat.IGMChatShowListener
import com.galravex.rtc.view.giftbag.view.RTCGiftBagIconView

/**
 * The per-tab flags are separate fields, so changing currentTabIndex alone makes the update
 * methods read another set without resetting any of them.
 */
internal class RTCRoomCreatePopWindow() : BasePopWindow(), View.OnClickListener, IGMChatShowListener, RTCGiftBagIconView.OnGiftBagReceiveCallBack {
    /**
     * 当前 Tab 页码
     * 初始状态为 盒子房
     * 0 = 盒子房
     * 1 = 服会房
     * 2 = 公会房
     */
    private var currentTabIndex = 0

    /**
     * 当前房间信息
     */
    private var currentRoomDetailsBean: RoomDetailsBean? = null

    /**
     * 盒子自由房信息
     */
    private var boxRoomDetailBean: RoomDetailsBean.BoxRoomDetails? = null

    /**
     * 检测可支持连接的语音房信息
     */
    private var checkBoxRoomBean: CheckBoxRoomBean? = null

    /**
     * 连接语音房最大数量
     */
    private var relationMaxSize = 0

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
                                // non-null, so a null value keeps the previous limit (0 before any
                                // success).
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
        if ((curBoxRoomId == 0) && ((curBoxUserId != null && curBoxUserId == 0) || curBoxUserId == null)) {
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
        // boxId is always 0 from this call site; the room id is passed as read, even when it is 0.
        RTCRoomManager.roomDetails(
            curBoxRoomId, boxId = 0,
            boxUserId = curBoxUserId!!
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
                        if (it.status != null && it.status == 3) {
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
        if ((curBoxRoomId == 0) && ((curBoxUserId != null && curBoxUserId == 0) || curBoxUserId == null)) {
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
     * Tab 0 盒子自由房
     * 麦克风是否开启
     */
    internal var boxFreeRoomMicOpened = false

    // 当前是否被禁麦
    internal var boxFreeRoomMicIsBan = false

    // 房间是否已全体禁麦
    internal var boxFreeRoomAllMicIsBan = false

    /**
     * Tab 1 服会房
     * 麦克风是否开启
     */
    internal var guildRoomMicOpened = false

    // 当前是否被禁麦
    internal var guildRoomMicIsBan = false

    // 房间是否已全体禁麦
    internal var guildRoomAllMicIsBan = false

    /**
     * Tab 2 公会房
     * 麦克风是否开启
     */
    internal var teamRoomMicOpened = false

    // 当前是否被禁麦
    internal var teamRoomMicIsBan = false

    // 房间是否已全体禁麦
    internal var teamRoomAllMicIsBan = false

    /**
     * 更新麦克状态
     */
    internal fun updateMicStatus() {
        // Each tab reads only its own three flags; an index outside 0..2 changes nothing.
        when (currentTabIndex) {
            0 -> {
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
            1 -> {
                // A missing gameInfo, or missing options, sends tab 1 into the ban-checking
                // branch. Only roleId 0 skips the ban flags.
                RTCRoomManager.getRTCOptions()?.gameInfo.also { gameInfo ->
                    if (gameInfo != null && gameInfo.roleId == 0) {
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
            2 -> {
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

    // 盒子房是否打开扬声器
    private var receiverOpenedForBox = false

    // 服会房是否打开扬声器
    private var receiverOpened = false

    // 公会房是否打开扬声器
    private var receiverOpenedForTeam = false

    /**
     * 更新扬声器状态
     */
    private fun updateReceiverView() {
        // Speakerphone routing and the icon always change together, taken from the current tab's
        // flag. All three flags start false, so the first call turns the speakerphone off.
        when (currentTabIndex) {
            0 -> {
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
            1 -> {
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
            2 -> {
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
            0 -> {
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
            1 -> {
                // Tab 1 treats roleId 0 as allowed to see the control, the same test
                // updateMicStatus uses to skip ban checks.
                RTCRoomManager.getRTCOptions()?.gameInfo.also { gameInfo ->
                    if (gameInfo != null && gameInfo.roleId == 0) {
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
            2 -> {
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

    // 全体禁麦
    private var allTabooIv: ImageView? = null

    // 扬声器开关图标
    private var receiverIv: ImageView? = null

    // 当前麦克图标
    private var micIv: ImageView? = null

    // 打开关闭状态描述
    private var tabooTv: TextView? = null

    // 创建/关联语音房图标
    private var createAndRelationRoomIv: ImageView? = null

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
                        if (currentTabIndex == 0) {
                            allTabooIv?.setImageResource(R.mipmap.rtc_all_taboo_open)
                            showTabooDesc()
                        }
                    } else {
                        // 已取消全体禁麦
                        if (currentTabIndex == 0) {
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
        // The leading 0 is the value this call site passes for the box room. isMicrophoneDisabled
        // is 1 when the flag is false and 0 when it is true. If the options, boxRoomId or
        // boxUserId are null, the method returns before any request is sent.
        RTCRoomManager.allTaboo(
            0, isMicrophoneDisabled = if (!boxFreeRoomAllMicIsBan) 1 else 0,
            RTCRoomManager.getRTCOptions()?.boxRoomId ?: return,
            RTCRoomManager.getRTCOptions()?.boxUserId ?: return,
            callback
        )
    }
}
