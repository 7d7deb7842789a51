/*
 * Checks what happens to a tracking event when its upload fails. The failed event must become a
 * row of the statistics_event table, with device, network and version fields added. A 401 answer
 * must also clear the held credentials. The table can already hold rows from earlier work, so each
 * test counts the rows before a call and after it, and never checks a fixed number.
 */
package com.galravex.lib

import android.database.sqlite.SQLiteOpenHelper
import com.fasterxml.jackson.databind.ObjectMapper
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.db.statistics.StatisticsSql
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.rtc.RTCRoomManager
import com.galravex.rtc.RoomTestBase
import com.galravex.rtc.view.util.VRoomTrackUploadUtils
import com.galravex.statistics.constant.SendEventDataCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class StatisticsTest : RoomTestBase() {

    /**
     * Runs the library's preInit with the app context before every test, so it comes before any
     * read of the store and any upload.
     */
    @Before
    fun preInit() = RTCRoomManager.preInit(activity.applicationContext)

    /** The stored events (JSON), read through the helper the library writes with. */
    private fun stored(): List<String> {
        // Gets the private Kotlin delegate field "helper$delegate" of the StatisticsSql object.
        // Reading the Lazy's value builds the helper if it is not built yet. Rows come back in id
        // order, so last() is the newest one.
        val helper = StatisticsSql::class.java.getDeclaredField("helper\$delegate").apply { isAccessible = true }
            .get(StatisticsSql) as Lazy<*>
        (helper.value as SQLiteOpenHelper).readableDatabase.rawQuery("SELECT data FROM statistics_event ORDER BY id", null)
            .use { c -> return List(c.count) { c.moveToNext(); c.getString(0) } }
    }

    @Test
    fun failedUploadIsStoredWithDeviceNetworkAndVersion() {
        // This first read builds the lazily made helper before anything else in the test.
        stored()
        // The back end is stopped, so the upload cannot succeed and SendEventDataCallback's
        // failure path has to run.
        backend.stop()
        val before = stored().size
        VRoomTrackUploadUtils.clickMicTipDialog("yuyinsdk_maikefengyindao_1")
        // The event is stored only after the request has failed, so the count is polled until it
        // grows.
        waitFor("the event stored") { stored().size == before + 1 }
        val event = ObjectMapper().readValue(stored().last(), Map::class.java)
        assertEquals("yuyinsdk_maikefengyindao_1", event["event"])
        // The device object must carry exactly these four keys and no more.
        assertEquals(setOf("brand", "model", "os_ver", "sdk_int"), (event["device"] as Map<*, *>).keys)
        assertTrue(event["net_type"] in setOf("WIFI", "MOBILE", "ETHERNET", "UNKNOWN", "NONE"))
        assertEquals("rtc1.7.0", event["sdk_ver"])
        assertTrue(event.containsKey("app_ver"))
    }

    @Test
    fun unauthorizedDropsTheTokenAndDurationEventsAreNotStored() {
        // The credentials start non-empty, so the test can see them being cleared.
        SDKConstant.ALIYUN_SECURITY_TOKEN = "token"
        SDKConstant.ALIYUN_ACCESS_KEY_ID = "id"
        val before = stored().size
        // The 401 answer clears both credentials, and the event is still stored, so the count
        // grows by one.
        SendEventDataCallback(mutableMapOf("event" to "yuyinsdk_mrlb")).onRequestDefeat(ResponseBean<Any>().apply { code = 401 })
        assertEquals("" to "", SDKConstant.ALIYUN_SECURITY_TOKEN to SDKConstant.ALIYUN_ACCESS_KEY_ID)
        assertEquals(before + 1, stored().size)
        // A null answer for an "exit" event with game_duration, or for "app_duration", stores
        // nothing, and the count stays at before + 1.
        SendEventDataCallback(mutableMapOf("event" to "exit", "game_duration" to 30)).onRequestDefeat(null)
        SendEventDataCallback(mutableMapOf("event" to "app_duration")).onRequestDefeat(null)
        assertEquals(before + 1, stored().size)
    }
}
