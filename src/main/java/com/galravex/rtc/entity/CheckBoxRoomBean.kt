package com.galravex.rtc.entity

/**
 * 盒子用户所在包房; status 3 = 封禁中
 */
class CheckBoxRoomBean {
    var roomId: Int? = null
    var status: Int? = null
}
