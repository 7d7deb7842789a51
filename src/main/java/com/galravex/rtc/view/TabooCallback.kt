package com.galravex.rtc.view

import com.galravex.lib.network.net.BaseHttpRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils

/**
 * 禁麦回调
 */
class TabooCallback(
    val view: VRoomWheatPrefaceView, private val position: Int) : BaseHttpRequest.Callback<ResponseBean<*>>() {
    /**
     * On success the seat's closeMicStatus is flipped locally instead of reloaded. position must
     * still point to the same seat; a null status counts as not muted, as the click sent it. Then
     * the whole grid is redrawn.
     */
    override fun onRequestSuccess(data: ResponseBean<*>?) {
        view.newDataList[position].apply {
            closeMicStatus = closeMicStatus != true
        }
        view.mAdapter?.notifyDataSetChanged()
    }

    override fun onRequestDefeat(data: ResponseBean<*>?) {
        // Only code 98004 shows a toast.
        if (data != null && (98004 == data.code)) {
            GMToastUtils.show(data.msg)
        }
    }
}
