/*
 * Holds SDK-wide settings in one mutable singleton: a fixed version name and box flag, plus
 * initialization, logging and tracking switches, credentials and device details that start empty
 * and are assigned at runtime.
 */
package com.galravex.lib.constant

object SDKConstant {

    //版本名
    const val VERSION_NAME = "rtc1.7.0"

    //是否初始化
    var IS_INIT_LOGIN = false

    /**
     * Kept separate from IS_INIT_LOGIN, so the login and payment setup are each recorded on their
     * own.
     */
    var IS_INIT_PAY = false

    //是否是盒子
    const val IS_BOX = false

    //是否输出日志
    var IS_LOG: Boolean = false

    //日志埋点开关，默认 0
    var SDK_STATISTICS_VIP: Int = 0

    //埋点工具类型，默认 0
    var USE_TRACKER: Int = 0

    // sdk初始化内容
    var SDK_APP_KEY = ""
    var SDK_APP_ID = ""
    var SDK_CHANNEL = ""

    // 阿里云
    var ALIYUN_SECURITY_TOKEN = ""
    var ALIYUN_ACCESS_KEY_ID = ""
    var ALIYUN_ACCESS_KEY_SECRET = ""
    var ALIYUN_PROJECT = ""
    var ALIYUN_LOGSTORE = ""
    var ALIYUN_LOGSTORE_APM = ""
    var ALIYUN_ENDPOINT = ""

    var ALIYUN_EXPIRATION = ""

    val SDK_TAG = "SDKConfigure"

    // userAgent
    var USER_AGENT = ""
    // OAID错误信息
    var OAID_ERROR = ""
}
