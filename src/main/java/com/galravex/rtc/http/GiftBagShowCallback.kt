package com.galravex.rtc.http

import com.galravex.lib.network.net.BaseHttpRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.log.GMLogUtils
import com.galravex.rtc.RTCRoomManager

/**
 * 礼包显示回调: data true shows the gift bag icons (RTCOptions.isShowGift, read by the room window).
 */
class GiftBagShowCallback : BaseHttpRequest.Callback<ResponseBean<*>>() {

    override fun onRequestSuccess(data: ResponseBean<*>?) {
        GMLogUtils.d("RTC_LOG,giftBagShow,$data")
        RTCRoomManager.getRTCOptions()?.isShowGift = data?.data == true
    }

    override fun onRequestDefeat(data: ResponseBean<*>?) {
        GMLogUtils.d("RTC_LOG,giftBagShow defeat,$data")
    }
}
