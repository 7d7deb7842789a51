/*
 * Callback for the request sent when a free seat is tapped; the success body is not read, so no
 * local seat data is updated by it.
 */
package com.galravex.rtc.view

import com.galravex.lib.network.net.BaseHttpRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.rtc.entity.MicPersonListBean

/**
 * 麦位点击回调
 */
class ItemCallback() : BaseHttpRequest.Callback<ResponseBean<MutableList<MicPersonListBean>?>>() {
    override fun onRequestSuccess(data: ResponseBean<MutableList<MicPersonListBean>?>?) {
    }

    override fun onRequestDefeat(data: ResponseBean<*>?) {
        val msg = data?.msg
        // Only error code 98004 reaches the user as a toast; a null reply or other codes give no
        // feedback.
        if (data != null && (98004 == data.code)) {
            GMToastUtils.show(msg)
        }
    }
}
