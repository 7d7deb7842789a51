/*
 * Drives RTCRoomManager's voice calls against RtcEngine. RtcEngine.joinRemote adds other accounts
 * to a channel, and reportSpeakers says who is talking. heard() returns the speakers the library
 * hands on to its views, with the player's own uid shown as 0. Every test follows the same order:
 * startSdk, then set the room id on HeartBeatHelper, then joinChannel, then idle() so the join
 * callback has run.
 */
package com.galravex.rtc

import android.media.AudioManager
import com.galravex.lib.SDKContextHolder
import com.galravex.rtc.http.HeartBeatHelper
import io.agora.rtc2.RtcEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class EngineTest : RoomTestBase() {
    private val m = RTCRoomManager

    @Test
    fun engineCallsAnswerMinusOneBeforeInitThenReachTheVoiceEngine() {
        // Before initAgoraSdk there is no engine, so all three mute calls answer -1.
        assertEquals(listOf(-1, -1, -1), listOf(m.muteLocalAudioStream(true), m.muteRemoteAudioStream(5, true), m.muteAllRemoteAudioStreams(true)))
        // setSpeakerphone is accepted with no engine and must not throw.
        m.setSpeakerphone(true)
        startSdk()
        val rtc = m.initAgoraSdk(activity, null)!!
        assertSame(rtc, m.getRTCEngine()!!.getAgoraRTCEngine())
        HeartBeatHelper.get().mGuildRoomId = 42
        // Join type 1 takes mGuildRoomId, so the player enters channel "sdkVoice42".
        m.getRTCEngine()!!.joinChannel("token", 1)
        idle()
        val me = m.getRTCEngine()!!.getAgoraUid()
        // Two remote accounts join the same guild channel. Each call returns the uid that account
        // speaks with.
        val (a, b) = listOf("sdkVoice5", "sdkVoice6").map { RtcEngine.joinRemote("sdkVoice42", it) }
        // All three are heard. The player's own uid comes back as 0.
        assertEquals(setOf(0, a, b), heard(me, a, b))
        assertEquals(listOf(0, 0), listOf(m.muteLocalAudioStream(true), m.muteRemoteAudioStream(a, true)))
        // After the player and a are muted, only b is heard.
        assertEquals(setOf(b), heard(me, a, b))
        m.setSpeakerphone(false)
        // With the speakerphone off nobody is heard. Turning it back on brings b back.
        assertEquals(emptySet<Int>(), heard(b))
        m.setSpeakerphone(true)
        assertEquals(setOf(b), heard(b))
        assertEquals(0, m.muteAllRemoteAudioStreams(true))
        assertEquals(emptySet<Int>(), heard(b))
    }

    @Test
    fun userIdsMapToVoiceUidsAndBackWithGuildAndTeamPrefixes() {
        val me = startSdk()
        val engine = m.getRTCEngine()!!
        assertEquals(0, engine.getAgoraUidByUserId(me, 1, true)) // not in a channel yet: no uid
        HeartBeatHelper.get().mGuildRoomId = 42
        assertEquals(0, engine.joinChannel("token", 1))
        idle() // the engine tells of the join later, on the main looper
        val guildUid = engine.getAgoraUid()
        // Guild room 42 maps to channel "sdkVoice42".
        assertTrue(inChannel("sdkVoice42"))
        // The team room uses join type 2 and its own channel. After the second join the player has
        // a different uid.
        HeartBeatHelper.get().mTeamRoomId = 43
        engine.joinChannel("token", 2)
        idle()
        val teamUid = engine.getAgoraUid()
        assertNotEquals(guildUid, teamUid)
        // The lookup keeps both uids: type 1 with isSdk gives the guild uid, and type 2 gives the
        // team uid.
        assertEquals(listOf(guildUid, teamUid), listOf(engine.getAgoraUidByUserId(me, 1, true), engine.getAgoraUidByUserId(me, 2, false)))
        assertEquals(listOf(me, me), listOf(engine.getUserIdByAgoraUid(guildUid), engine.getUserIdByAgoraUid(teamUid)))
        // a box user's account is the bare id, in the box room and in a guild room without isSdk
        val boxUid = RtcEngine.joinRemote("box-1", "777")
        // For a box account "777", type 0 and type 1 without isSdk resolve to the same uid, and
        // the reverse lookup gives 777.
        assertEquals(listOf(boxUid, boxUid, 777), listOf(engine.getAgoraUidByUserId(777, 0, false),
            engine.getAgoraUidByUserId(777, 1, false), engine.getUserIdByAgoraUid(boxUid)))
        // A uid the engine never reported maps to user id 0.
        assertEquals(0, engine.getUserIdByAgoraUid(-5))
    }

    @Test
    fun aListenerSetAgainAfterRemovalHearsTheEngineAndLeavingGivesBackTheAudioFocus() {
        startSdk()
        HeartBeatHelper.get().mTeamRoomId = 43
        m.getRTCEngine()!!.joinChannel("token", 2)
        idle()
        // The team channel for room 43 is "tempVoice43".
        val other = RtcEngine.joinRemote("tempVoice43", "tempVoice5")
        m.removeRTCEventListener()
        assertEquals(setOf(other), heard(other)) // heard() sets the window's listener again
        val audio = shadowOf(SDKContextHolder.getContext().getSystemService(AudioManager::class.java))
        // The audio focus listener requested on the join must be the same one abandoned when the
        // player leaves.
        val focus = audio.lastAudioFocusRequest.listener
        m.getRTCEngine()!!.leaveChannel()
        assertSame(focus, audio.lastAbandonedAudioFocusListener)
    }
}
