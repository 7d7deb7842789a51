package com.galravex.rtc.view

import android.view.View
import com.galravex.rtc.RTCRoomManager
import com.galravex.rtc.RoomTestBase
import com.galravex.rtc.entity.MicPersonListBean
import com.galravex.rtc.view.databinding.ItemWheatPrefaceBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class MicSeatsTest : RoomTestBase() {
    private var me = 0
    private var roomId = 0
    private var other = 0
    private lateinit var seats: VRoomWheatPrefaceView

    /** The chair opens the guild room in seat mode with another member in it. */
    private fun seatRoom() {
        me = startSdk()
        roomId = createGuildRoom(modelType = 0)
        other = otherPlayer(1, roomId)
        seats = openWindow().contentView.findViewById(R.id.rv_wheat_preface_list)
        waitFor("the seats") { seats.getCurMaiWeiData().size == 9 }
        settle()
    }

    private fun seat(index: Int) = boundRows<ItemWheatPrefaceBinding>(seats)[index]

    /** The other member sits down on seat [micIndex] (1-based), straight on the back end. */
    private fun otherSits(micIndex: Int) = asOther("micoperate", "fromType" to 1, "micIndex" to micIndex,
        "operateType" to 0, "operateUserId" to other, "userId" to other, "roomId" to roomId)

    @Test
    fun chairTakesASeatThenMutesAndTakesDownAMember() {
        seatRoom()
        seat(0).ivItemInfoHead.performClick()
        waitFor("seat 1 taken") { seats.getCurMaiWeiData()[0].userId == me }
        assertEquals("name-role-1", seat(0).tvItemInfoName.text.toString())

        otherSits(2)
        waitFor("seat 2 taken") { seats.getCurMaiWeiData()[1].userId == other }
        assertEquals(View.VISIBLE, seat(1).ivItemDown.visibility)
        assertEquals(View.GONE, seat(0).ivItemDown.visibility)
        assertEquals(View.VISIBLE, seat(1).ivItemTaboo.visibility)
        seats.getCurMaiWeiData()[1].closeMicStatus = null // a seat sent without the flag counts as not muted
        seat(1).ivItemTaboo.performClick()
        waitFor("seat 2 muted") { seats.getCurMaiWeiData()[1].closeMicStatus == true }
        assertEquals(R.mipmap.ic_voice_taboo, seat(1).ivItemTaboo.drawnRes())
        seat(1).ivItemTaboo.performClick()
        waitFor("seat 2 unmuted") { seats.getCurMaiWeiData()[1].closeMicStatus == false }
        assertEquals(R.mipmap.ic_voice_no_taboo, seat(1).ivItemTaboo.drawnRes())
        seat(1).ivItemDown.performClick()
        waitFor("seat 2 left") { seats.getCurMaiWeiData()[1].micStatus == 10 }
        assertEquals("2麦", seat(1).tvItemInfoName.text.toString())
        assertEquals(me, seats.getCurMaiWeiData()[0].userId)
    }

    @Test
    fun takenAndLockedSeatsTellSo() {
        seatRoom()
        otherSits(2)
        waitFor("seat 2 taken") { seats.getCurMaiWeiData()[1].userId == other }
        seat(1).ivItemInfoHead.performClick()
        assertEquals("该麦位已被占用", ShadowToast.getTextOfLatestToast())

        // a seat still shown free when another takes it first: the back end's refusal is shown
        val free = seat(2)
        otherSits(3)
        free.ivItemInfoHead.performClick()
        // (and the seats reloaded after the other sat down, before the chair acts again)
        waitFor("the refusal") { ShadowToast.shownToastCount() == 2 && seats.getCurMaiWeiData()[2].userId == other }
        assertEquals("该麦位已被占用", ShadowToast.getTextOfLatestToast())

        // the chair locks the seat the other sits on: the other is moved off and the seat shows locked
        answer<MutableList<MicPersonListBean>> { RTCRoomManager.micOperate(1, 3, 2, me, roomId, me, true, it) }
        waitFor("seat 3 locked") { seats.getCurMaiWeiData()[2].micStatus == 12 }
        assertEquals(R.mipmap.icon_voice_room_info_lock, seat(2).ivItemInfoHead.drawnRes())
        seat(2).ivItemInfoHead.performClick()
        assertEquals("该麦位已被锁", ShadowToast.getTextOfLatestToast())
        assertTrue(seats.getCurMaiWeiData().none { it.userId == me })
    }
}
