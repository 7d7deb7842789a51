package com.galravex.rtc.http

import com.galravex.lib.network.net.BaseHttpRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.log.GMLogUtils
import com.galravex.rtc.RTCRoomCons
import com.galravex.rtc.RTCRoomManager
import com.galravex.rtc.entity.RoomDetailsBean

/**
 * 心跳加入房间回调: on success the room key is marked joined, the enter time is set and the voice
 * channel of the room is joined with the token of the answer, the local mic closed (the window then sets it
 * as the current tab's mic flag says).
 * @param roomType 0 盒子房间 1 公会房间 2 小队房间 (the fromType of joinChannel)
 */
class JoinRoomCallback(
    private val isHeartBeat: Boolean,
    private val joinRoomKey: String,
    private val roomType: Int,
    private val httpHelper: HttpHelper
) : BaseHttpRequest.Callback<ResponseBean<RoomDetailsBean>>() {

    override fun onRequestSuccess(data: ResponseBean<RoomDetailsBean>?) {
        GMLogUtils.d("RTC_LOG,joinRoom,roomType=$roomType,$data")
        if (!isHeartBeat) return
        val heartBeatHelper = HeartBeatHelper.get()
        heartBeatHelper.joinRoomMap[joinRoomKey] = true
        val enterTime = System.currentTimeMillis()
        when (roomType) {
            RTCRoomCons.ROOM_FROM_TYPE_BOX -> heartBeatHelper.mEnterBoxRoomTime = enterTime
            RTCRoomCons.ROOM_FROM_TYPE_GUILD -> heartBeatHelper.mEnterGuildRoomTime = enterTime
            RTCRoomCons.ROOM_FROM_TYPE_TEAM -> heartBeatHelper.mEnterTeamRoomTime = enterTime
        }
        //加入声网频道
        RTCRoomManager.muteLocalAudioStream(true)
        RTCRoomManager.getRTCEngine()?.joinChannel(data?.data?.agoraToken ?: "", roomType)
        if (roomType == RTCRoomCons.ROOM_FROM_TYPE_GUILD) {
            //加入公会房间埋点
            httpHelper.trackUpload(
                RTCRoomCons.TRACK_UPLOAD_GUILD_MEMBER_ENTER,
                RTCRoomManager.getRTCOptions()?.gameInfo?.guildId ?: ""
            )
        }
    }

    override fun onRequestDefeat(data: ResponseBean<*>?) {
        GMLogUtils.d("RTC_LOG,joinRoom defeat,roomType=$roomType,$data")
    }
}
