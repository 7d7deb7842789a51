/*
 * Calls each host-facing room method of RTCRoomManager against the back end and checks the parsed
 * ResponseBean. A second player joins through asOther, so the lists hold two people. The later
 * checks depend on the earlier calls having changed the room, so the order matters.
 */
package com.galravex.rtc

import com.galravex.rtc.entity.CheckBoxRoomBean
import com.galravex.rtc.entity.MicPersonListBean
import com.galravex.rtc.entity.OnlinePersonsBean
import com.galravex.rtc.entity.RelatedGuildListBean
import com.galravex.rtc.entity.RoomDetailsBean
import org.junit.Assert.assertEquals
import org.junit.Test

class RoomCallsTest : RoomTestBase() {

    @Test
    fun hostRoomCallsGetTheBackEndsParsedAnswers() {
        val m = RTCRoomManager
        val me = startSdk()
        val room = createGuildRoom()
        val other = asOther("initentergame", "gameId" to 101, "uniqueId" to "role-2", "guildId" to "guild-7", "roleId" to 2) as Int
        asOther("joinroom", "fromType" to 1, "roomId" to room, "userId" to other)
        // A room id the back end never created is refused with code 98008, not 200, and the real
        // id is accepted.
        assertEquals(98008, answer<RoomDetailsBean> { m.joinRoom(1, 1, 0, room + 999, me, it) }.code)
        assertEquals(room, answer<RoomDetailsBean> { m.joinRoom(1, 1, 0, room, me, it) }.data!!.showRoomId)

        // micOperate returns the seat list with the player in the second seat. micPersonList must
        // list the same users in the same order.
        val seats = answer<MutableList<MicPersonListBean>> { m.micOperate(1, 2, 0, me, room, me, true, it) }.data!!
        assertEquals(listOf(0, me, 0), seats.take(3).map { it.userId })
        assertEquals(seats.map { it.userId }, answer<List<MicPersonListBean>> { m.micPersonList(1, room, me, it) }.data!!.map { it.userId })

        // what one call changes shows in the next answer
        listOf(answer<Any?> { m.allTaboo(1, 0, room, me, it) }, answer<Any?> { m.changeRoomModel(1, 0, room, me, true, it) },
            answer<Any?> { m.memberTaboo(other, 1, 0, room, me, true, it) },
            answer<Any?> { m.memberReceiverOperation(other, 1, 0, room, me, true, it) }).forEach { assertEquals(200, it.code) }
        val details = answer<RoomDetailsBean> { m.roomDetails(room, 1, me, it) }.data!!
        // These values reflect the allTaboo, changeRoomModel, memberTaboo and
        // memberReceiverOperation calls above, with both players counted in the audience.
        assertEquals(listOf<Any?>(0, 0, true, 2), listOf(details.allBanned, details.modelType, details.onMic, details.audienceNum))
        val online = answer<OnlinePersonsBean> { m.onlinePersonList(1, 1, room, me, it) }.data!!.roomPersonInfoList!!
        assertEquals(listOf(me, other), online.map { it.userId })
        // The list is flattened as roleId, micStatus and shieldStatus for each person, the player
        // first.
        assertEquals(listOf<Any?>(0, false, false, 2, true, true),
            online.flatMap { listOf(it.roleId, it.micStatus, it.shieldStatus) })

        // A box room is made by user 555 with fromType 0 and then linked to the guild room.
        val box = asOther("createroom", "fromType" to 0, "userId" to 555, "nickName" to "box", "modelType" to 1) as Int
        assertEquals(200, answer<Any?> { m.relationBoxRoom(box, 0, room, it) }.code)
        val related = answer<RelatedGuildListBean> { m.queryRelatedGuildList(box, 1, 10, it) }.data!!
        assertEquals(listOf(room), related.list!!.map { it.roomId })
        val checked = answer<CheckBoxRoomBean> { m.checkBoxRoom(555, it) }.data!!
        // checkBoxRoom, asked with the box owner's id, returns that box room and status 1.
        assertEquals(box to 1, checked.roomId to checked.status)
    }
}
