/*
 * Logs the result of a guild role change request, success and failure alike; neither branch
 * changes any state or calls anything else, so nothing in the room reacts to this answer.
 */
package com.galravex.rtc.http

import com.galravex.lib.network.net.BaseHttpRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.log.GMLogUtils

/**
 * guildRoleChange 结果 (logged only; the window follows the role_change message)
 */
class GuildRoleChangeCallback : BaseHttpRequest.Callback<ResponseBean<*>>() {

    override fun onRequestSuccess(data: ResponseBean<*>?) {
        GMLogUtils.d("RTC_LOG,guildRoleChange,$data")
    }

    override fun onRequestDefeat(data: ResponseBean<*>?) {
        GMLogUtils.d("RTC_LOG,guildRoleChange defeat,$data")
    }
}
