/*
 * Checks the float entrance that the view service attaches to the host activity. showLoadLocal
 * toggles the speaking animation, hideFloatWindow detaches the entrance and showFloatWindow
 * attaches it again. The host's content view is made once and shown or hidden on its own. A tap on
 * either view opens the room window, which shows as status 1. The host's clickVoiceBall callback
 * fires only once.
 */
package com.galravex.rtc

import android.view.View
import com.galravex.lib.authentication.SDKServiceUtil
import com.galravex.rtc.view.R
import com.galravex.rtc.view.RTCRoomViewManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class FloatEntranceTest : RoomTestBase() {

    @Test
    fun floatEntranceShowsHidesAndATapOpensTheRoomWindow() {
        // clickVoiceBall is once per process: forget a tap of an earlier test
        RTCRoomManager::class.java.getDeclaredField("isClickVoiceBall").apply { isAccessible = true }.setBoolean(null, false)
        startSdk()
        val service = SDKServiceUtil.getRTCViewService()
        val manager = RTCRoomViewManager.get()
        val speaking = activity.findViewById<View>(R.id.float_speaking_anim)
        // The entrance is the parent of the animation. A null parent after hiding means the
        // entrance was taken off the window.
        val entrance = speaking.parent as View
        service.showLoadLocal(true)
        assertEquals(View.VISIBLE, speaking.visibility)
        service.showLoadLocal(false)
        assertEquals(View.GONE, speaking.visibility)
        service.hideFloatWindow()
        assertNull(entrance.parent)
        service.showFloatWindow(activity)
        assertNotNull(entrance.parent)

        // the host-placed content view is its own view, shown and hidden through the service
        val content = manager.getFloatContentView(activity)!!
        assertSame(content, manager.getFloatContentView(activity))
        service.setFloatContentViewVisibility(View.GONE)
        // Hiding the content view leaves the entrance visible.
        assertEquals(View.GONE to View.VISIBLE, content.visibility to entrance.visibility)
        service.setFloatContentViewVisibility(View.VISIBLE)
        assertEquals(View.VISIBLE, content.visibility)

        entrance.performClick()
        idle()
        assertEquals(1, manager.getRTCViewStatus())
        manager.onPause()
        // The second tap comes after onPause and from the content view. It still leaves the window
        // open.
        content.performClick()
        idle()
        assertEquals(1, manager.getRTCViewStatus())
        // Two taps, but clickVoiceBall reaches the host once, after initSuccess.
        assertEquals(listOf("initSuccess", "clickVoiceBall"), events)
    }
}
