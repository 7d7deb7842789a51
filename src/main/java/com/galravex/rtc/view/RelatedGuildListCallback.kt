package com.galravex.rtc.view

import android.util.Log
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.network.net.BaseHttpRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.rtc.entity.RelatedGuildListBean

/**
 * 已关联公会列表回调: page 1 replaces the list, later pages are added; the window then ends or
 * allows load-more from the page size.
 */
class RelatedGuildListCallback(
    private val page: Int,
    private val popWindow: RTCRoomCreatePopWindow
) : BaseHttpRequest.Callback<ResponseBean<RelatedGuildListBean>>() {

    override fun onRequestSuccess(data: ResponseBean<RelatedGuildListBean>?) {
        val list = data?.data?.list
        popWindow.relatedGuildListAdapter?.setData(list, page)
        popWindow.currentPage = page
        popWindow.setAdapterLoad(list)
    }

    override fun onRequestDefeat(data: ResponseBean<*>?) {
        Log.e(SDKConstant.SDK_TAG, "获取关联公会列表失败${data?.msg}")
        // Lets a later scroll to the end ask for the same page again.
        popWindow.relatedGuildListAdapter?.loadMoreModule?.loadMoreComplete()
    }
}
