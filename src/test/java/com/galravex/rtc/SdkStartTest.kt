package com.galravex.rtc

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SdkStartTest : RoomTestBase() {

    @Test
    fun initEntersTheGameAndStartsEngineAndImClient() {
        val userId = startSdk()
        assertEquals(listOf("initSuccess"), events)
        assertTrue(userId > 0)
        assertTrue(RTCRoomManager.isInitialized())
        assertNotNull(RTCRoomManager.getRTCEngine())
        assertNotNull(RTCRoomManager.getIMClient()?.getEMClient())
    }
}
