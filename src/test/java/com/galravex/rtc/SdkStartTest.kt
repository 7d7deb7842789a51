/*
 * Starts the SDK against the local back end and checks what init leaves behind: the recorded
 * callback events, the initialized flag, the engine and IM client, and which view appears, either
 * the float window's speaking view or the host's content view. Each test calls startSdk, which
 * returns the stored user id, and then reads RTCRoomManager's shared state, so a second start in
 * the same test must come after exitGame.
 */
package com.galravex.rtc

import android.view.View
import com.galravex.lib.network.net.HttpConstant
import com.galravex.rtc.view.R
import com.sun.net.httpserver.HttpServer
import com.galravex.rtc.view.RTCRoomViewManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.InetSocketAddress

class SdkStartTest : RoomTestBase() {

    /**
     * True only while the float window's speaking animation view is attached to the activity; a
     * refused init and entranceForm = false both leave it absent.
     */
    private fun floatWindowShown() = activity.findViewById<View>(R.id.float_speaking_anim) != null

    @Test
    fun initEntersTheGameAndStartsEngineAndImClient() {
        val userId = startSdk()
        assertEquals(listOf("initSuccess"), events)
        assertTrue(userId > 0)
        assertTrue(RTCRoomManager.isInitialized())
        assertNotNull(RTCRoomManager.getRTCEngine())
        assertNotNull(RTCRoomManager.getIMClient()?.getEMClient())
        assertTrue(floatWindowShown())
        // the gift-bag request goes out after the user id is stored: the back end knows the user and shows the bags
        waitFor("the gift bag answer") { RTCRoomManager.getRTCOptions()!!.isShowGift }
    }

    @Test
    fun refusal98206StillMarksInitializedOtherFailuresDoNot() {
        startSdk(guildOptions().apply { gameInfo.gameId = 0 }) // the back end refuses with 98206
        assertEquals(listOf("initError"), events)
        assertTrue(RTCRoomManager.isInitialized())
        assertFalse(floatWindowShown())
        assertNull(RTCRoomManager.getRTCEngine())
        // Without this exit the manager would still count as initialized, and the next start would
        // skip init as initIsSkippedWhenAlreadyInitialized shows.
        RTCRoomManager.exitGame()
        events.clear()
        backend.stop() // no answer at all
        startSdk()
        // With no answer at all, init still reports initError, but unlike the 98206 refusal the
        // manager stays uninitialized.
        assertEquals(listOf("initError"), events)
        assertFalse(RTCRoomManager.isInitialized())
    }

    @Test
    fun anInitAnswerWithoutAUserIdStillStartsTheSdk() {
        val empty = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0) // answers every request: success, no data
        empty.createContext("/") { ex ->
            val body = """{"code":200,"data":null}""".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        empty.start()
        // Port 0 above lets the system choose a free port, read back here so the voice back end
        // points at this server.
        HttpConstant.voiceUrl = "http://127.0.0.1:${empty.address.port}"
        try {
            // With data null there is no user id to store, so startSdk returns 0 even though init
            // reports success.
            assertEquals(0, startSdk())
            assertEquals(listOf("initSuccess"), events)
        } finally {
            // A delay of 0 stops the server at once without waiting for open exchanges.
            empty.stop(0)
        }
    }

    @Test
    fun initIsSkippedWhenAlreadyInitialized() {
        val userId = startSdk()
        val options = RTCRoomManager.getRTCOptions()
        // A second init with another role and no callback must keep the same options object and
        // the first user id.
        RTCRoomManager.init(activity, guildOptions("role-2"), null)
        idle()
        assertSame(options, RTCRoomManager.getRTCOptions())
        assertEquals(userId, options!!.gameInfo.userId)
    }

    @Test
    fun withoutFloatWindowTheHostsContentViewFollowsStartAndExit() {
        val content = RTCRoomViewManager.get().getFloatContentView(activity)!!
        // Hidden first, so that VISIBLE after the start can only come from the SDK showing it when
        // there is no float window.
        content.visibility = View.GONE
        startSdk(guildOptions().apply { entranceForm = false })
        assertEquals(View.VISIBLE, content.visibility)
        assertFalse(floatWindowShown())
        RTCRoomManager.exitGame()
        // exitGame hides the host's content view again.
        assertEquals(View.GONE, content.visibility)
    }
}
