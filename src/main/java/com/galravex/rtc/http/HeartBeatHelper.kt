package com.galravex.rtc.http

import android.os.Handler
import android.os.Looper

import com.galravex.lib.network.net.BaseHttpRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.log.GMLogUtils
import com.galravex.rtc.RTCRoomCons
import com.galravex.rtc.RTCRoomManager

/**
 * 房间心跳: every HEART_BEAT_PERIOD the room-heart request is sent on the main thread. Its answer is the guild
 * room id, kept in mGuildRoomId; then the current room (0 盒子 1 公会 2 小队, chosen by switchRoom) is joined
 * through the heartbeat joinRoom, once per room key (JoinRoomCallback marks joinRoomMap and joins the channel).
 */
class HeartBeatHelper private constructor() {

    companion object {
        const val HEART_BEAT_PERIOD = 10_000L
        private const val NO_ROOM = -1

        private val instance: HeartBeatHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { HeartBeatHelper() }

        @JvmStatic
        fun get(): HeartBeatHelper {
            return instance
        }
    }

    @JvmField
    var mGuildRoomId = 0
    @JvmField
    var mTeamRoomId = 0
    @JvmField
    var mRelateBoxRoomId = 0

    //进入房间的时间, older messages are not shown
    var mEnterBoxRoomTime = 0L
    var mEnterGuildRoomTime = 0L
    var mEnterTeamRoomTime = 0L

    //已通过心跳加入的房间
    val joinRoomMap = HashMap<String, Boolean>()

    //心跳加入的房间类型
    private var mCurRoomType = NO_ROOM

    private val mHandler = Handler(Looper.getMainLooper())

    private val mHeartBeatRunnable = object : Runnable {
        override fun run() {
            heartBeat()
            mHandler.postDelayed(this, HEART_BEAT_PERIOD)
        }
    }

    fun getHeartBeatJoinRoomKey(roomType: Int, roomId: Int): String {
        return "${roomType}_$roomId"
    }

    /**
     * 立即发送一次心跳并开始循环. Without a room chosen, the room the window opens on is taken
     * (the box room when entering from the box with a box room, else the guild room).
     */
    fun firstHeartBeat() {
        if (mCurRoomType == NO_ROOM) {
            val rtcOptions = RTCRoomManager.getRTCOptions()
            mCurRoomType = if (rtcOptions?.enterType == RTCRoomCons.ENTER_TYPE_BOX && rtcOptions.boxRoomId != 0) RTCRoomCons.ROOM_FROM_TYPE_BOX else RTCRoomCons.ROOM_FROM_TYPE_GUILD
        }
        mHandler.removeCallbacks(mHeartBeatRunnable)
        mHandler.post(mHeartBeatRunnable)
    }

    /**
     * 切换房间: leaves the voice channel and joins the given room with the next (immediate) heartbeat
     */
    fun switchRoom(roomType: Int) {
        if (mCurRoomType != roomType) {
            RTCRoomManager.getRTCEngine()?.leaveChannel()
            joinRoomMap.clear()
            mCurRoomType = roomType
        }
        firstHeartBeat()
    }

    /**
     * 停止加入该类型房间 (the heart request itself goes on)
     */
    fun stopRoomHeartBeat(roomType: Int) {
        joinRoomMap.keys.removeAll { it.startsWith("${roomType}_") }
        if (mCurRoomType == roomType) {
            mCurRoomType = NO_ROOM
        }
    }

    /**
     * 停止心跳并清空状态
     */
    fun release() {
        mHandler.removeCallbacks(mHeartBeatRunnable)
        joinRoomMap.clear()
        mCurRoomType = NO_ROOM
        mGuildRoomId = 0
        mTeamRoomId = 0
        mRelateBoxRoomId = 0
        mEnterBoxRoomTime = 0L
        mEnterGuildRoomTime = 0L
        mEnterTeamRoomTime = 0L
    }

    private fun heartBeat() {
        val httpHelper = RTCRoomManager.getHttpHelper() ?: return
        httpHelper.requestGuildRoomId(object : BaseHttpRequest.Callback<ResponseBean<String>>() {
            override fun onRequestSuccess(data: ResponseBean<String>?) {
                mGuildRoomId = data?.data?.toIntOrNull() ?: 0
                joinCurrentRoom(httpHelper)
            }

            override fun onRequestDefeat(data: ResponseBean<*>?) {
                GMLogUtils.d("RTC_LOG,roomHeart,$data")
                joinCurrentRoom(httpHelper)
            }
        })
    }

    /**
     * 心跳加入当前房间, with the ids and roles the window joins it with
     */
    private fun joinCurrentRoom(httpHelper: HttpHelper) {
        val rtcOptions = RTCRoomManager.getRTCOptions() ?: return
        val gameInfo = rtcOptions.gameInfo
        when (mCurRoomType) {
            RTCRoomCons.ROOM_FROM_TYPE_BOX -> httpHelper.joinRoom(RTCRoomCons.ROOM_FROM_TYPE_BOX, if (rtcOptions.boxIsHomeowner) 0 else 2, rtcOptions.boxRoomId ?: 0, rtcOptions.boxUserId ?: 0, true)
            RTCRoomCons.ROOM_FROM_TYPE_GUILD -> if (gameInfo != null) httpHelper.joinRoom(RTCRoomCons.ROOM_FROM_TYPE_GUILD, gameInfo.roleId, mGuildRoomId, gameInfo.userId, true)
            RTCRoomCons.ROOM_FROM_TYPE_TEAM -> if (gameInfo != null) httpHelper.joinRoom(RTCRoomCons.ROOM_FROM_TYPE_TEAM, gameInfo.teamRoleId, mTeamRoomId, gameInfo.userId, true)
        }
    }
}
