/*
 * Tests how speakers reported by the RtcEngine stub reach the guild member list, the speaking
 * banner and the floating entrance, and how the gift-bag icons show and hide. The first test puts
 * another member into the guild voice channel with joinRemote. It calls reportSpeakers with and
 * without that uid, idling before it reads the bound rows. The second test waits for the gift
 * answer that comes after start-up before it makes the room, then clicks the two gift icons.
 */
package com.galravex.rtc.view

import android.view.View
import com.galravex.rtc.RTCRoomManager
import com.galravex.rtc.RoomTestBase
import com.galravex.rtc.agora.AgoraCons
import com.galravex.rtc.http.HeartBeatHelper
import com.galravex.rtc.view.databinding.RoomListItemBinding
import com.galravex.rtc.view.giftbag.view.RTCGiftBagIconView
import io.agora.rtc2.RtcEngine
import org.junit.Assert.assertEquals
import org.junit.Test

class SpeakingAndGiftTest : RoomTestBase() {

    @Test
    fun engineSpeakersAreMarkedInTheListTheBannerAndTheEntrance() {
        startSdk()
        val roomId = createGuildRoom()
        val other = otherPlayer(1, roomId)
        // The stub reports only uids that are members of the engine's own channel. This channel
        // name must therefore match the one the SDK joins for the guild room, or the other member
        // is never heard.
        val otherUid = RtcEngine.joinRemote(AgoraCons.CHANNEL_GUILD_PREFIX + roomId, AgoraCons.CHANNEL_GUILD_PREFIX + other)
        val window = openWindow()
        RTCRoomManager.startHeartBeat()
        waitFor("the voice channel") { HeartBeatHelper.get().joinRoomMap.isNotEmpty() }
        val list = window.guildRoomMembersRv!!
        waitFor("guild members") { list.getCurMaiWeiData().size == 2 }
        settle()
        val at = list.getCurMaiWeiData().indexOfFirst { it.userId == other }
        val entrance = activity.findViewById<View>(R.id.float_speaking_anim)
        val banner = window.contentView.findViewById<View>(R.id.cl_speakingTv)

        assertEquals(setOf(otherUid), heard(otherUid))
        idle()
        var rows = boundRows<RoomListItemBinding>(list)
        assertEquals(R.mipmap.rtc_online, rows[at].speakingIv.drawnRes())
        // The list holds exactly two members, so 1 - at is the row of the local user.
        assertEquals(R.mipmap.rtc_online_no, rows[1 - at].speakingIv.drawnRes())
        assertEquals(View.VISIBLE, banner.visibility)
        assertEquals("other 正在说话", window.contentView.findViewById<android.widget.TextView>(R.id.speakingTv).text.toString())
        assertEquals(View.VISIBLE, entrance.visibility)

        // Calling it with no uids hands the handler an empty array with total volume 0, which must
        // clear all three marks.
        RtcEngine.reportSpeakers()
        idle()
        rows = boundRows(list)
        assertEquals(R.mipmap.rtc_online_no, rows[at].speakingIv.drawnRes())
        assertEquals(View.GONE, banner.visibility)
        assertEquals(View.GONE, entrance.visibility)

        // a muted member shows the prohibition mark while speaking
        rows[at].roomImgHorn.performClick()
        waitFor("the mute") { list.getCurMaiWeiData()[at].micStatus == true }
        RtcEngine.reportSpeakers(otherUid)
        idle()
        assertEquals(true, list.getCurMaiWeiData()[at].isSpeaking)
        assertEquals(R.mipmap.rtc_prohibition, boundRows<RoomListItemBinding>(list)[at].speakingIv.drawnRes())
    }

    @Test
    fun giftBagShowsAfterInitAndReceivingTheExclusiveOneHidesIt() {
        startSdk()
        waitFor("the gift bag answer") { RTCRoomManager.getRTCOptions()!!.isShowGift }
        createGuildRoom()
        val window = openWindow()
        val day = window.contentView.findViewById<RTCGiftBagIconView>(R.id.view_day_gift)
        val exclusive = window.contentView.findViewById<RTCGiftBagIconView>(R.id.view_exclusive_gift)
        // The day icon's room id becomes the guild room id, as a string, once the room is joined.
        waitFor("the room joined") { day.roomId == HeartBeatHelper.get().mGuildRoomId.toString() }
        assertEquals(View.VISIBLE, day.visibility)
        assertEquals(View.VISIBLE, exclusive.visibility)
        // Clicking the day icon leaves both icons up. Clicking the exclusive icon hides only that
        // icon.
        day.performClick()
        assertEquals(View.VISIBLE, exclusive.visibility)
        exclusive.performClick()
        assertEquals(View.GONE, exclusive.visibility)
        assertEquals(View.VISIBLE, day.visibility)
    }
}
