/*
 * Jackson target for one page of guilds linked to a box room, each entry's fields nullable.
 */
package com.galravex.rtc.entity

/**
 * 包房已关联的公会列表 (one page).
 */
class RelatedGuildListBean {
    var list: ArrayList<RelatedGuild>? = null

    class RelatedGuild {
        var guildId: String? = null
        var guildName: String? = null
        var logoUrl: String? = null
        var roomId: Int? = null
        var showRoomId: Int? = null
    }
}
