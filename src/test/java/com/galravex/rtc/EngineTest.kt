package com.galravex.rtc

import com.galravex.rtc.http.HeartBeatHelper
import io.agora.rtc2.RtcEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class EngineTest : RoomTestBase() {
    private val m = RTCRoomManager

    @Test
    fun engineCallsAnswerMinusOneBeforeInitThenReachTheVoiceEngine() {
        assertEquals(listOf(-1, -1, -1), listOf(m.muteLocalAudioStream(true), m.muteRemoteAudioStream(5, true), m.muteAllRemoteAudioStreams(true)))
        m.setSpeakerphone(true)
        startSdk()
        val rtc = m.initAgoraSdk(activity, null)!!
        assertSame(rtc, m.getRTCEngine()!!.getAgoraRTCEngine())
        assertEquals(listOf(0, 0, 0), listOf(m.muteLocalAudioStream(true), m.muteRemoteAudioStream(5, true), m.muteAllRemoteAudioStreams(true)))
        m.setSpeakerphone(false)
        assertTrue(rtc.describeState(), rtc.describeState().contains("localMuted=true allRemoteMuted=true mutedRemotes=[5] speakerphone=false playbackVolume=0"))
        m.setSpeakerphone(true)
        assertTrue(rtc.describeState(), rtc.describeState().contains("speakerphone=true playbackVolume=100"))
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
        assertTrue(engine.getAgoraRTCEngine()!!.describeState().startsWith("channel=sdkVoice42 uid=$guildUid "))
        HeartBeatHelper.get().mTeamRoomId = 43
        engine.joinChannel("token", 2)
        idle()
        val teamUid = engine.getAgoraUid()
        assertNotEquals(guildUid, teamUid)
        assertEquals(listOf(guildUid, teamUid), listOf(engine.getAgoraUidByUserId(me, 1, true), engine.getAgoraUidByUserId(me, 2, false)))
        assertEquals(listOf(me, me), listOf(engine.getUserIdByAgoraUid(guildUid), engine.getUserIdByAgoraUid(teamUid)))
        // a box user's account is the bare id, in the box room and in a guild room without isSdk
        val boxUid = RtcEngine.joinRemote("box-1", "777")
        assertEquals(listOf(boxUid, boxUid, 777), listOf(engine.getAgoraUidByUserId(777, 0, false),
            engine.getAgoraUidByUserId(777, 1, false), engine.getUserIdByAgoraUid(boxUid)))
        assertEquals(0, engine.getUserIdByAgoraUid(-5))
    }
}
