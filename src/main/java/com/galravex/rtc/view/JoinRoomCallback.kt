/*
 * Handles the reply to a join-room request for one voice room type and writes the results into the
 * shared RTCRoomCreatePopWindow. On success the local audio stream is muted first. Then the branch
 * for roomType runs, but only if that type is the window's current tab. It copies the IM id, the
 * mode (mic-seat or free), the linked-room state and the mic-ban flags into the window, then asks
 * the window to refresh its ban list and mic state. Linked-room state and the first-open-mic flag
 * are also kept outside the window, in RTCRoomManager's options and in HeartBeatHelper. On
 * failure, three response codes lead to further action and all others are only logged.
 */
package com.galravex.rtc.view

import android.os.Handler
import android.util.Log
import android.view.View
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.network.net.BaseHttpRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.rtc.RTCRoomCons
import com.galravex.rtc.RTCRoomManager
import com.galravex.rtc.entity.RoomDetailsBean
import com.galravex.rtc.http.HeartBeatHelper

/**
 * 加入语音房间接口监听
 * @param roomType 语音房间类型
 * @param popWindow 语音房
 * @param roomId 房间id
 */
class JoinRoomCallback(
    private val roomType: Int,
    private val popWindow: RTCRoomCreatePopWindow,
    private val roomId: Int
) :
    BaseHttpRequest.Callback<ResponseBean<RoomDetailsBean>?>() {
    override fun onRequestSuccess(data: ResponseBean<RoomDetailsBean>?) {
        // Runs before any check, so the local stream is muted even when the tab no longer matches
        // or the response carries no data.
        RTCRoomManager.muteLocalAudioStream(true)
        //根据不同的房间类型，刷新各类型的房间界面
        when (roomType) {
            RTCRoomCons.ROOM_FROM_TYPE_GUILD -> {
                // If the window's current tab is not this room type, the reply changes nothing
                // beyond the mute; the guild and box branches also stop when data or its payload
                // is null.
                if (popWindow.currentTabIndex == roomType) {
                    if (data == null) return
                    data.data?.let { roomDetailsBean ->
                        popWindow.mImId = roomDetailsBean.imId
                        // A relateRoomId of null and one of 0 both count as no linked room; for
                        // example 0 takes this branch and clears the heartbeat's relate id to 0.
                        if (roomDetailsBean.relateRoomId == null || roomDetailsBean.relateRoomId == 0) {
                            //未关联房间
                            popWindow.viewTopTab?.setSelectPosition(roomType, false)
                            RTCRoomManager.getRTCOptions()?.boxIsRelation = false
                            //清空关联房间id
                            HeartBeatHelper.get().mRelateBoxRoomId = 0
                            popWindow.clVoicePatternSwitch?.visibility = View.GONE
                            // roomType is the guild type in this branch, so the argument passed
                            // here is always true.
                            popWindow.onlinePersonList(roomType == RTCRoomCons.ROOM_FROM_TYPE_GUILD)
                            //房主显示关联按钮
                            val gameInfo = RTCRoomManager.getRTCOptions()?.gameInfo
                            // Only the chair role gets the relation button shown; for any other
                            // role its visibility is left as it was.
                            val isHomeOwner = gameInfo?.roleId == RTCRoomCons.GUILD_ROLE_ID_CHAIR
                            if (isHomeOwner) {
                                popWindow.relationRoomTv?.visibility = View.VISIBLE
                            }

                        } else {
                            // The else of the null-or-zero test guarantees a non-null, non-zero id
                            // here, so the !! cannot throw; for example 12 is stored as the
                            // heartbeat's relate id.
                            HeartBeatHelper.get().mRelateBoxRoomId = roomDetailsBean.relateRoomId!!
                            RTCRoomManager.getRTCOptions()?.boxIsRelation = true
                                popWindow.currentRelationSuccess = true
                                //隐藏关联按钮
                                popWindow.relationRoomTv?.visibility = View.GONE
                                //房间id
                                popWindow.tvRoomNo?.setText(
                                    roomDetailsBean.showRoomId.toString())

                                //人在线数量
                                popWindow.tvRoomOnLineNum?.setText(

                                    roomDetailsBean.audienceNum.toString() + "人在线")

                                //显示模式切换
                                popWindow.clVoicePatternSwitch?.visibility =
                                    View.VISIBLE
                                //判断角色
                                if (RTCRoomManager.getRTCOptions()?.gameInfo?.roleId == RTCRoomCons.GUILD_ROLE_ID_CHAIR) {
                                    //房主身份
                                    if (popWindow.boxRoomID == 0) {
                                        // With a box room id of 0, the owner gets the tab marked
                                        // true without any change to the mic or heartbeat state.
                                        popWindow.viewTopTab?.setSelectPosition(roomType, true)
                                    } else {
                                        // Compared with true so that a null boxIsHomeowner falls
                                        // to the else branch and the tab is marked false.
                                        if (popWindow.boxIsHomeowner == true) {
                                            // boxOpenMic acts as a once-only flag: the guild mic
                                            // is switched on only while it is not yet true, and
                                            // later replies leave the mic state alone.
                                            if (RTCRoomManager.getRTCOptions()?.boxOpenMic != true) {
                                                RTCRoomManager.getRTCOptions()?.boxOpenMic = true

                                                popWindow.guildRoomMicOpened = true
                                                popWindow.setShowOpenMic(true)
                                            }

                                            popWindow.viewTopTab?.setSelectPosition(roomType, true)
                                            // relationGuild guards the toast and the heartbeat
                                            // stop so that they happen once; a repeat reply with
                                            // relationGuild already true only reselects the tab.
                                            if (!popWindow.relationGuild) {
                                                //将当前区域变为行会模式
                                                popWindow.relationGuild = true
                                                GMToastUtils.showLength("当前盒子语音房间和行会语音房间为同一个语音频道，将只保留行会语音房间")
                                                HeartBeatHelper.get().stopRoomHeartBeat(0)
                                            }

                                        } else {
                                            popWindow.viewTopTab?.setSelectPosition(roomType, false)

                                        }
                                    }
                                } else {
                                    //成员身份
                                    if (popWindow.boxRoomID == data.data?.relateRoomId) {
                                        if (RTCRoomManager.getRTCOptions()?.boxOpenMic != true) {

                                            RTCRoomManager.getRTCOptions()?.boxOpenMic = true

                                            popWindow.guildRoomMicOpened = true
                                            popWindow.setShowOpenMic(true)
                                        }

                                        popWindow.viewTopTab?.setSelectPosition(roomType, true)

                                        if (!popWindow.relationGuild) {
                                            popWindow.relationGuild = true
                                            GMToastUtils.showLength("当前盒子语音房间和行会语音房间为同一个语音频道，将只保留行会语音房间")
                                            HeartBeatHelper.get().stopRoomHeartBeat(0)
                                        }
                                    } else {
                                        // Not in the linked room: a box room id of 0 still marks
                                        // the tab true, and any other value marks it false.
                                        if (popWindow.boxRoomID == 0) {
                                            popWindow.viewTopTab?.setSelectPosition(roomType, true)
                                        } else {
                                            popWindow.viewTopTab?.setSelectPosition(roomType, false)

                                        }
                                    }
                                }
                            }
                        // modelType 0 selects the mic-seat layout with the seat list and room
                        // name; any other value selects the free layout with the guild online
                        // list.
                        if (roomDetailsBean.modelType == 0) {
                            //判断当前模式，是否是麦位模式
                            popWindow.isWheatStand = roomDetailsBean.onMic!!
                            popWindow.isRelationBoxRoomModel = true
                            popWindow.boxRoomWheatPreface?.visibility = View.VISIBLE
                            popWindow.guildRoomLayout?.visibility = View.GONE
                            popWindow.boxRoomLayout?.visibility = View.GONE
                            popWindow.emptyRoomLayout?.visibility = View.GONE
                            //获取麦位列表
                            popWindow.initWheatPrefaceList()
                            popWindow.tvVoicePatternSwitch?.text = "娱乐模式"
                            if (roomDetailsBean.roomName != null) {
                                popWindow.tvRoomName?.visibility = View.VISIBLE
                                popWindow.tvRoomName?.text = roomDetailsBean.roomName
                            } else {
                                popWindow.tvRoomName?.visibility = View.GONE
                            }
                        } else {
                            //隐藏房间名
                            popWindow.tvRoomName?.visibility = View.GONE
                            //自由模式
                            popWindow.isRelationBoxRoomModel = false
                            popWindow.boxRoomLayout?.visibility = View.GONE
                            popWindow.boxRoomWheatPreface?.visibility = View.GONE
                            popWindow.emptyRoomLayout?.visibility = View.GONE
                            popWindow.guildRoomLayout?.visibility = View.VISIBLE
                            popWindow.tvVoicePatternSwitch?.text = "自由模式"
                            // The free layout reloads the online list with the same true argument
                            // as the unlinked path above.
                            popWindow.onlinePersonList(roomType == RTCRoomCons.ROOM_FROM_TYPE_GUILD)

                        }
                        //刷新禁麦
                        if (roomDetailsBean.allBanned == 0) {
                            //全员禁麦
                            popWindow.guildRoomAllMicIsBan = true
                            // allBanned 0 and allBanned 1 both take the all-banned path; any other
                            // value falls through to the per-user micStatus. For example,
                            // allBanned 2 with micStatus true sets the personal ban, clears the
                            // all-ban and closes the mic.
                            popWindow.guildRoomMicOpened = false
                            popWindow.setShowOpenMic(true)
                        } else {

                            if (roomDetailsBean.allBanned == 1) {
                                //全员禁麦
                                popWindow.guildRoomAllMicIsBan = true
                                popWindow.guildRoomMicOpened = false
                                popWindow.setShowOpenMic(true)
                            } else {

                                //是否是禁麦状态
                                if (roomDetailsBean.micStatus == true) {

                                    popWindow.guildRoomAllMicIsBan = false
                                    popWindow.guildRoomMicIsBan = true
                                    popWindow.guildRoomMicOpened = false
                                    popWindow.setShowOpenMic(true)
                                } else {

                                    // With no ban of either kind, the mic is marked closed and
                                    // setShowOpenMic is not called, unlike in the three banned
                                    // cases.
                                    popWindow.guildRoomMicOpened = false
                                    popWindow.guildRoomAllMicIsBan = false
                                    popWindow.guildRoomMicIsBan = false
                                }
                            }
                        }
                        //刷新禁麦列表
                        popWindow.updateAllTaboo()
                        //刷新麦克风状态
                        popWindow.updateMicStatus()
                        // Runs after the ban flags are set and the ban list and mic state are
                        // refreshed; the gift parameters take the user id from the shared game
                        // info and the room id given at construction.
                        val gameInfo = RTCRoomManager.getRTCOptions()?.gameInfo
                        val currentUserId = gameInfo?.userId
                        popWindow.setGiftParam(currentUserId.toString(), roomId.toString())
                    }
                }
            }
            RTCRoomCons.ROOM_FROM_TYPE_BOX -> {
                // The box branch does not touch the linked-room state or the heartbeat, but it
                // applies the same tab and null checks as the guild branch.
                if (popWindow.currentTabIndex == roomType) {
                    if (data == null) return
                    data.data?.let { roomDetailsBean ->

                        popWindow.mImId = roomDetailsBean.imId
                        //根据不同的模式，嵌入不同的麦位逻辑
                        if (roomDetailsBean.modelType == 0) {
                            // isRoomModel is the box branch's mode flag: true for mic-seat mode
                            // (modelType 0) and false otherwise.
                            popWindow.isRoomModel = true
                            //判断当前模式，是否是麦位模式
                            popWindow.isWheatStand = roomDetailsBean.onMic!!
                            popWindow.initWheatPrefaceList()
                            //显示房间名
                            if (roomDetailsBean.roomName != null) {
                                popWindow.tvRoomName?.visibility = View.VISIBLE
                                popWindow.tvRoomName?.text = roomDetailsBean.roomName
                            } else {
                                popWindow.tvRoomName?.visibility = View.GONE
                            }
                        } else {
                            popWindow.isRoomModel = false
                            //隐藏房间名
                            popWindow.tvRoomName?.visibility = View.GONE
                            // Free mode loads the box online list instead of the seat list.
                            popWindow.onBoxLinePersonList()
                        }
                        //刷新禁麦
                        if (roomDetailsBean.allBanned == 0) {
                            popWindow.setShowOpenMic(true)
                            //全员禁麦
                            popWindow.boxFreeRoomAllMicIsBan = true
                            popWindow.boxFreeRoomMicOpened = false
                        } else {
                            if (roomDetailsBean.allBanned == 1) {
                                //全员禁麦
                                popWindow.setShowOpenMic(true)
                                popWindow.boxFreeRoomAllMicIsBan = true
                                popWindow.boxFreeRoomMicOpened = false
                            } else {
                                //是否是禁麦状态
                                if (roomDetailsBean.micStatus == true) {
                                    popWindow.setShowOpenMic(true)
                                    popWindow.boxFreeRoomAllMicIsBan = false
                                    popWindow.boxFreeRoomMicIsBan = true
                                    popWindow.boxFreeRoomMicOpened = false
                                } else {
                                    // On the first unbanned reply boxOpenMic is not yet true, so
                                    // the mic is opened and the flag is set; later unbanned
                                    // replies find it true and leave the box mic marked closed.
                                    if (RTCRoomManager.getRTCOptions()?.boxOpenMic != true) {
                                        //首次进入默认开麦
                                        RTCRoomManager.getRTCOptions()?.boxOpenMic = true
                                        popWindow.boxFreeRoomAllMicIsBan = false
                                        popWindow.boxFreeRoomMicIsBan = false
                                        popWindow.boxFreeRoomMicOpened = true
                                        popWindow.setShowOpenMic(true)
                                    } else {
                                        popWindow.boxFreeRoomAllMicIsBan = false
                                        popWindow.boxFreeRoomMicIsBan = false
                                        popWindow.boxFreeRoomMicOpened = false
                                    }
                                }
                            }
                        }
                        //刷新禁麦列表
                        Handler().postDelayed({
                            // Posted to run 500 ms later, so this refresh of the ban list and mic
                            // state comes after the title bar, room number and online count below
                            // have already been set.
                            popWindow.updateAllTaboo()
                            //刷新麦克风状态
                            popWindow.updateMicStatus()

                        }, 500)
                        //显示顶部标题栏
                        popWindow.clVoiceTopTitle?.visibility = View.VISIBLE
                        //房间id
                        popWindow.tvRoomNo?.setText(
                            roomDetailsBean.showRoomId.toString())
                        //人在线数量
                        popWindow.tvRoomOnLineNum?.setText(
                            roomDetailsBean.audienceNum.toString() + "人在线")
                    }
                }

            }
            RTCRoomCons.ROOM_FROM_TYPE_TEAM -> {
                // Unlike the other branches, the team branch hides the box layouts and reloads the
                // online list even when data or its payload is null; the argument is false because
                // roomType is the team type.
                if (popWindow.currentTabIndex == roomType) {
                    popWindow.boxRoomLayout?.visibility = View.GONE
                    popWindow.clVoiceTopTitle?.visibility = View.GONE
                    popWindow.boxRoomWheatPreface?.visibility = View.GONE
                    popWindow.onlinePersonList(roomType == RTCRoomCons.ROOM_FROM_TYPE_GUILD)
                    data?.data?.let { roomDetailsBean ->
                        popWindow.mImId = roomDetailsBean.imId
                        //刷新禁麦
                        if (roomDetailsBean.allBanned == 0) {
                            //全员禁麦
                            popWindow.teamRoomAllMicIsBan = true
                            // Every team case leaves teamRoomMicOpened false and none calls
                            // setShowOpenMic; only the ban flags differ. allBanned 0 or 1 sets the
                            // all-ban flag, and micStatus true sets the personal one.
                            popWindow.teamRoomMicOpened = false
                        } else {
                            if (roomDetailsBean.allBanned == 1) {
                                //全员禁麦
                                popWindow.teamRoomAllMicIsBan = true
                                popWindow.teamRoomMicOpened = false
                            } else {
                                //是否是禁麦状态
                                if (roomDetailsBean.micStatus == true) {
                                    popWindow.teamRoomAllMicIsBan = false
                                    popWindow.teamRoomMicIsBan = true
                                    popWindow.teamRoomMicOpened = false
                                } else {
                                    popWindow.teamRoomAllMicIsBan = false
                                    popWindow.teamRoomMicIsBan = false
                                    popWindow.teamRoomMicOpened = false
                                }
                            }
                        }
                        //刷新禁麦列表
                        popWindow.updateAllTaboo()
                        //刷新麦克风状态
                        popWindow.updateMicStatus()
                    }
                }
            }
        }
    }

    /**
     * Logs every failure; only codes 98005, 98008 and 98108 lead to further action, and a null
     * response is only logged.
     */
    override fun onRequestDefeat(data: ResponseBean<*>?) {
        //加入失败
        Log.e(SDKConstant.SDK_TAG, "加入语音房失败${data?.msg}")
        if (null != data && 98005 == data.code) {
            // The server message is passed on with !!, so a null msg with this code throws instead
            // of showing the ban view.
            popWindow.showBanView(data.msg!!)
        } else if (null != data && 98108 == data.code) {
            // For 98108 the HTTP helper is asked to rejoin the game, and RejoinCallback receives
            // the same window, room type and room id; if the helper is null, nothing more happens.
            val httpHelper = RTCRoomManager.getHttpHelper()
            httpHelper?.rejoinGame(RejoinCallback(popWindow, roomType, roomId))

        } else if (null != data && 98008 == data.code) {
            // 98008 is handled the same way as 98005.
            popWindow.showBanView(data.msg!!)
        }

    }

}
