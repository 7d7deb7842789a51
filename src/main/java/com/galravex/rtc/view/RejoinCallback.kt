package com.galravex.rtc.view

import android.util.Log
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.network.net.BaseHttpRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.rtc.RTCRoomManager

/**
 * 重新进入游戏回调: after the game is entered again (join answered 98108), the same room is joined
 * again.
 */
class RejoinCallback(
    private val popWindow: RTCRoomCreatePopWindow,
    private val roomType: Int,
    private val roomId: Int
) : BaseHttpRequest.Callback<ResponseBean<*>>() {

    override fun onRequestSuccess(data: ResponseBean<*>?) {
        // the answer is the user id, as for the first entry: the join must use it
        (data?.data as? Int)?.let { RTCRoomManager.getRTCOptions()?.gameInfo?.userId = it }
        popWindow.joinRoom(roomType, roomId)
    }

    override fun onRequestDefeat(data: ResponseBean<*>?) {
        Log.e(SDKConstant.SDK_TAG, "重新进入游戏失败${data?.msg}")
    }
}
