package com.galravex.statistics.constant

import com.galravex.lib.constant.SDKConstant

object StatisConstant {

    /**
     * Called when the statistics server answers 401: drops the held STS credentials
     * (SDKConstant.ALIYUN_SECURITY_TOKEN, ACCESS_KEY_ID, ACCESS_KEY_SECRET, EXPIRATION) so that
     * the host sets fresh ones.
     */
    @JvmStatic
    fun refreshStsToken() {
        SDKConstant.ALIYUN_SECURITY_TOKEN = ""
        SDKConstant.ALIYUN_ACCESS_KEY_ID = ""
        SDKConstant.ALIYUN_ACCESS_KEY_SECRET = ""
        SDKConstant.ALIYUN_EXPIRATION = ""
    }
}
