package com.galravex.rtc.view

import android.util.Log
import android.view.View
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.network.net.BaseHttpRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.rtc.entity.OnlinePersonsBean
import com.galravex.rtc.http.HeartBeatHelper

/**
 * 在线观众列表回调: fills the guild room list (isGuildRoom) or the team room list.
 */
class OnlinePersonListCallback(
    private val isGuildRoom: Boolean,
    private val popWindow: RTCRoomCreatePopWindow
) : BaseHttpRequest.Callback<ResponseBean<OnlinePersonsBean>>() {

    override fun onRequestSuccess(data: ResponseBean<OnlinePersonsBean>?) {
        val list = data?.data?.roomPersonInfoList
        if (isGuildRoom) {
            popWindow.guildRoomMembersRv?.setMaiWeiData(list)
            // The header and the bottom bar follow the list only while the guild tab is shown. The
            // header (room number and count, set by the join of a related room) shows only for a
            // room related to a box room.
            if (popWindow.currentTabIndex == 1) {
                val visibility = if (list.isNullOrEmpty()) View.GONE else View.VISIBLE
                popWindow.bottomLayout?.visibility = visibility
                popWindow.clVoiceTopTitle?.visibility = if (HeartBeatHelper.get().mRelateBoxRoomId == 0) View.GONE else visibility
            }
        } else {
            popWindow.teamRoomMembersLv?.setMaiWeiData(list)
        }
    }

    override fun onRequestDefeat(data: ResponseBean<*>?) {
        Log.e(SDKConstant.SDK_TAG, "获取在线观众列表失败${data?.msg}")
    }
}
