/*
 * Handles the reply to a statistics event upload. Success is only logged. On failure, it adds
 * device, network, version, app id and channel fields to the event map, turns the map into JSON
 * and saves it to the local statistics table. Duration events are the exception and are not saved.
 */
package com.galravex.statistics.constant

import com.galravex.lib.SDKContextHolder
import com.galravex.lib.constant.DeviceInfoConstant
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.db.statistics.StatisticsSql
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.network.urlhttp.helper.AbsBaseRequest
import com.galravex.lib.network.utils.JsonUtils
import com.galravex.lib.util.deviceutils.GMAppVersionUtils
import com.galravex.lib.util.deviceutils.GMNetworkUtils
import com.galravex.lib.util.log.GMLogUtils

/**
 * 埋点数据回调
 */
class SendEventDataCallback(private val map: MutableMap<String, Any>): AbsBaseRequest.CallBack<ResponseBean<*>>() {

    override fun onRequestSuccess(data: ResponseBean<*>?) {
        GMLogUtils.d("onRequestSuccess: ")
    }

    override fun onRequestDefeat(data: ResponseBean<*>?) {
        GMLogUtils.e("onRequestDefeat: " + data?.code)
        // A 401 also triggers a token refresh, but the record is still processed below; null data
        // skips the refresh.
        if (data != null && data.code == 401){
            StatisConstant.refreshStsToken()
        }
        // The caller's map is changed in place, and existing keys are overwritten.
        val device = DeviceInfoConstant.getDeviceInfo()
        //设备信息
        map["device"] = device
        val netType = GMNetworkUtils.getNetworkType(SDKContextHolder.context)
        /**
         * 网络状态
         */
        map["net_type"] = netType
        map["sdk_ver"] = SDKConstant.VERSION_NAME//SDK版本号
        val versionName = GMAppVersionUtils.getVersionName(SDKContextHolder.context)
        map["app_ver"] = versionName//应用版本号
        /**
         * appid
         */
        map["appid"] = SDKConstant.SDK_APP_ID
        /**
         * 渠道号
         * **/
        if ("" != SDKConstant.SDK_CHANNEL)//渠道号
            map["channel"] = SDKConstant.SDK_CHANNEL

        val dataJson = JsonUtils.ObjectToJson(map)
        // This matches text anywhere in the map, keys or values. For example, a map containing
        // app_duration=30 is not saved.
        if (map.toString().indexOf("game_duration") == -1 && map.toString().indexOf("app_duration") == -1) {
            StatisticsSql.insert(dataJson)
        }
    }
}
