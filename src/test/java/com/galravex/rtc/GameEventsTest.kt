/*
 * Drives guildHandle, guildRoleChange, teamHandle, startHeartBeat and exitGame. After each call
 * the test checks three things: the GameInfo fields, HeartBeatHelper's room ids and join map, and
 * what the back end holds. The back end is read either through asOther, acting as another player,
 * or through its recorded tracks. Back-end work runs on the library's HTTP pool, so those checks
 * go through waitFor or settle.
 */
package com.galravex.rtc

import android.os.Looper
import android.view.View
import com.galravex.rtc.http.HeartBeatHelper
import com.galravex.rtc.view.R
import com.galravex.rtc.view.RTCRoomViewManager
import com.hyphenate.chat.EMClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import server.VoiceBackend
import java.time.Duration

/** The game's own events: guild and team changes, the heartbeat and the exit. */
class GameEventsTest : RoomTestBase() {
    /**
     * HeartBeatHelper is one shared instance. Room ids set on it here are the ones the manager
     * reads.
     */
    private val heart = HeartBeatHelper.get()

    /** The guild ids of the tracking uploads of [series] the back end got. */
    @Suppress("UNCHECKED_CAST")
    private fun tracks(series: String) = synchronized(backend) {
        (VoiceBackend::class.java.getDeclaredField("tracks").apply { isAccessible = true }.get(backend) as List<Map<String, String>>)
            .filter { it["series"] == series }.map { it["union_id"] }
    }

    /**
     * Returns the new room's id, or null when the back end refuses.
     */
    private fun createRoomAsOther(userId: Int, guildId: String) =
        asOther("createroom", "fromType" to 1, "userId" to userId, "guildId" to guildId, "guildName" to "g", "modelType" to 1)

    /**
     * Moves the main looper clock on by one heartbeat period, so the next scheduled beat runs.
     */
    private fun nextHeartBeat() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HeartBeatHelper.HEART_BEAT_PERIOD))

    @Test
    fun guildEventsUpdateGameInfoViewAndBackEnd() {
        startSdk(guildOptions(roleId = 2))
        val g = RTCRoomManager.getRTCOptions()!!.gameInfo
        RTCRoomManager.guildHandle(2, "guild-7", "guild", g.uniqueId, g.originUserId, 0) // the back end gets both in this order
        RTCRoomManager.guildHandle(3, "guild-9", "Ninth", g.uniqueId, g.originUserId, 1234L)
        // After the two calls the local info holds guild-9, its name and its create time, with
        // role 0.
        assertEquals(listOf<Any>(0, "guild-9", "Ninth", 1234L), listOf(g.roleId, g.guildId, g.guildName, g.guildCreateTime))
        assertEquals(2, RTCRoomViewManager.get().getRTCViewStatus()) // the window is made and refreshed, not shown
        settle()
        val roomId = createRoomAsOther(g.userId, "guild-9") // refused unless the player is guild-9's chair
        // The room id is set by hand, so leaving the guild has a room to dissolve.
        heart.mGuildRoomId = roomId as Int
        RTCRoomManager.guildHandle(0, "guild-9", "Ninth", g.uniqueId, g.originUserId, 0)
        // guildHandle with 0 clears guildId, sets role 2 and resets the guild room id.
        assertEquals(listOf<Any>(2, "", 0), listOf(g.roleId, g.guildId, heart.mGuildRoomId))
        // roomdetail answers with null data once the room is gone.
        waitFor("the guild room dissolved") { asOther("roomdetail", "roomId" to roomId, "fromType" to 1) == null }
        waitFor("the tracking upload") { tracks("box_voice_relieve_union") == listOf("guild-9") }
        RTCRoomManager.guildHandle(1, "guild-5", "Fifth", g.uniqueId, g.originUserId, 0)
        // guildHandle with 1 moves the player into guild-5 with role 2.
        assertEquals(listOf<Any>("guild-5", "Fifth", 2), listOf(g.guildId, g.guildName, g.roleId))
    }

    @Test
    fun joiningAGuildWithARoomShowsTheRoomAndItsMembersOnTheGuildTab() {
        // A chair of guild-5 is made straight on the back end, with a room it has joined. Only
        // then does the SDK user start, with no guild.
        val chair = asOther("initentergame", "gameId" to 101, "uniqueId" to "chair", "userName" to "chair", "guildId" to "guild-5", "roleId" to 0) as Int
        val roomId = createRoomAsOther(chair, "guild-5") as Int
        asOther("joinroom", "fromType" to 1, "roomId" to roomId, "userId" to chair, "roleId" to 0)
        startSdk(guildOptions(roleId = 2, guildId = ""))
        val g = RTCRoomManager.getRTCOptions()!!.gameInfo
        val window = openWindow()
        RTCRoomManager.guildHandle(1, "guild-5", "Fifth", g.uniqueId, g.originUserId, 0)
        // The library has to find the existing room on its own and list the chair and the player
        // on the guild tab.
        waitFor("the guild room's members") { window.guildRoomMembersRv!!.getCurMaiWeiData().map { it.userId }.containsAll(listOf(chair, g.userId)) }
        assertEquals(roomId, heart.mGuildRoomId)
        assertEquals(View.VISIBLE, window.guildRoomLayout!!.visibility)
    }

    @Test
    fun roleChangeIsToldAndTrackedOnlyWhenTheChairStepsDownInOwnGuild() {
        startSdk(guildOptions(roleId = 2))
        val g = RTCRoomManager.getRTCOptions()!!.gameInfo
        RTCRoomManager.guildRoleChange("guild-7", 0, g.uniqueId, g.originUserId)
        // The back end accepts createroom only from a chair, so this polls until role 0 has
        // reached it.
        waitFor("the back end to make the player chair") { createRoomAsOther(g.userId, "guild-7") != null }
        assertEquals(2, g.roleId) // the local role follows the pushed role_change, not this call
        g.roleId = 0
        // A change in another guild, and a move to role 1, are not tracked. Only the step to 2 in
        // guild-7 is.
        RTCRoomManager.guildRoleChange("guild-8", 2, g.uniqueId, g.originUserId)
        RTCRoomManager.guildRoleChange("guild-7", 1, g.uniqueId, g.originUserId)
        RTCRoomManager.guildRoleChange("guild-7", 2, g.uniqueId, g.originUserId)
        waitFor("the tracking upload") { tracks("box_voice_relieve_union").isNotEmpty() }
        // settle() lets any late upload arrive before the check that there is exactly one track.
        settle()
        assertEquals(listOf("guild-7"), tracks("box_voice_relieve_union"))
    }

    @Test
    fun teamJoinAndLeaveSetTheTeamRoomAndRefreshTheTeamTab() {
        startSdk()
        val g = RTCRoomManager.getRTCOptions()!!.gameInfo
        RTCRoomManager.teamHandle("team-3", 1, 0, g.uniqueId, g.originUserId)
        // The team id and role are set locally at once. The room id comes later, from the back
        // end.
        assertEquals("team-3" to 0, g.teamId to g.teamRoleId)
        waitFor("the team room") { heart.mTeamRoomId != 0 }
        assertEquals(2, RTCRoomViewManager.get().getRTCViewStatus())
        RTCRoomManager.teamHandle("team-3", 0, 0, g.uniqueId, g.originUserId)
        waitFor("the team left") { heart.mTeamRoomId == 0 }
    }

    @Test
    fun heartBeatRepeatsKeepsTheGuildRoomAndJoinsOncePerRoom() {
        startSdk()
        val roomId = createGuildRoom()
        RTCRoomManager.startHeartBeat()
        // The join map key is "<type>_<roomId>", here "1_" for the guild room.
        waitFor("the heartbeat join") { heart.joinRoomMap["1_$roomId"] == true }
        assertEquals(roomId, heart.mGuildRoomId)
        idle()
        assertTrue(inChannel("sdkVoice$roomId"))
        assertFalse(micHeard()) // no window: mic closed
        waitFor("the join tracked") { tracks("box_voice_union_enter_room") == listOf("guild-7") }
        // Both values are cleared by hand, to see whether the next beat restores the id and joins
        // again.
        heart.mGuildRoomId = 0
        heart.mEnterGuildRoomTime = 0
        nextHeartBeat()
        waitFor("the next heartbeat") { heart.mGuildRoomId == roomId }
        settle()
        assertEquals(0L, heart.mEnterGuildRoomTime) // no second join for the room key
        heart.release()
        nextHeartBeat()
        settle()
        // After release(), a further period leaves the guild room id at 0.
        assertEquals(0, heart.mGuildRoomId)
    }

    @Test
    fun exitTellsTheBackEndAndReleasesEverything() {
        startSdk()
        val roomId = createGuildRoom()
        RTCRoomManager.startHeartBeat()
        waitFor("the heartbeat join") { heart.joinRoomMap.isNotEmpty() }
        openWindow()
        RTCRoomManager.getRTCOptions()!!.gameInfo.guildId = null // no guild: exit sends "" and goes on
        RTCRoomManager.exitGame()
        // After exitGame the manager is uninitialised, the room state is reset, the engine and the
        // IM client are gone, mute answers -1, the window status is 0 and the entrance is off the
        // activity.
        assertFalse(RTCRoomManager.isInitialized())
        assertEquals(0 to true, heart.mGuildRoomId to heart.joinRoomMap.isEmpty())
        assertNull(RTCRoomManager.getRTCEngine())
        assertEquals(-1, RTCRoomManager.muteLocalAudioStream(true))
        assertNull(RTCRoomManager.getIMClient())
        assertEquals(0, EMClient.getInstance().chatManager().deliver(emptyList())) // signed out
        assertEquals(0, RTCRoomViewManager.get().getRTCViewStatus())
        assertNull(activity.findViewById<View>(R.id.float_speaking_anim))
        // The back end sees the player leave, and the room's audience drops to 0.
        waitFor("the player gone from the room") {
            (asOther("roomdetail", "roomId" to roomId, "fromType" to 1) as Map<*, *>)["audienceNum"] == 0
        }
    }
}
