package com.galravex.rtc

import android.app.Activity
import android.os.Looper
import com.fasterxml.jackson.databind.ObjectMapper
import com.galravex.lib.network.net.BaseHttpRequest
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.HttpManager
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.rtc.entity.GameInfo
import com.galravex.rtc.entity.RTCOptions
import com.galravex.rtc.listener.IRTCRoomInitCallback
import com.galravex.rtc.view.RTCRoomCreatePopWindow
import com.galravex.rtc.view.RTCRoomViewManager
import com.galravex.rtc.view.callback.IMEventCallback
import com.galravex.rtc.view.util.IMEventListenerUtils
import com.hyphenate.chat.EMMessage
import io.agora.rtc2.RtcEngine
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.VoiceBackend
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ThreadPoolExecutor

/**
 * Shared set-up of the job tests: the back-end stand-in on loopback, a host activity with an AppCompat theme, the SDK
 * started as the host starts it, and waits that run the main looper while HTTP answers come in.
 */
@RunWith(RobolectricTestRunner::class)
abstract class RoomTestBase {
    lateinit var backend: VoiceBackend
    lateinit var activity: Activity
    val events = mutableListOf<String>()

    @Before
    fun startHost() {
        backend = VoiceBackend()
        HttpConstant.voiceUrl = backend.start(0)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
    }

    @After
    fun stopHost() {
        settle()
        if (RTCRoomManager.isInitialized()) RTCRoomManager.exitGame()
        settle()
        // the view manager is one per process: drop what it holds of this test's activity
        for (name in listOf("rtcRoomCreatePopWindow", "mFloatView", "mFloatViewWindow")) {
            RTCRoomViewManager::class.java.getDeclaredField(name).apply { isAccessible = true }.set(RTCRoomViewManager.get(), null)
        }
        backend.stop()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Waits until no request of the library has been in flight for a while: all answers are handled. */
    fun settle() {
        val pool = HttpManager::class.java.getDeclaredField("executor").apply { isAccessible = true }.get(null) as ThreadPoolExecutor? ?: return
        var quiet = 0
        waitFor("the answers") { quiet = if (pool.taskCount == pool.completedTaskCount) quiet + 1 else 0; quiet > 5 }
    }

    /** Who the player hears when the engine's [uids] speak: the speakers the library hands on to its views (0 = the player). */
    fun heard(vararg uids: Int): Set<Int> {
        var got = emptySet<Int>()
        RTCRoomViewManager.get().setEventListener()
        IMEventListenerUtils.get().addIMEventCallback(object : IMEventCallback {
            override fun onHandleMessage(messages: List<EMMessage>?) {}
            override fun onHandleVoice(speakers: Set<Int>?) { got = speakers.orEmpty() }
            override fun onHandJoinChannel(channel: String?, uid: Int, elapsed: Int) {}
        })
        RtcEngine.reportSpeakers(*uids)
        return got
    }

    /** Whether the player is in the voice [channel]: a player speaking there is heard. */
    fun inChannel(channel: String) = RtcEngine.joinRemote(channel, "listener").let { it in heard(it) }

    /** Whether the player's own mic is heard. */
    fun micHeard() = 0 in heard(RTCRoomManager.getRTCEngine()!!.getAgoraUid())

    fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    fun guildOptions(uniqueId: String = "role-1", roleId: Int = 0, guildId: String = "guild-7") = RTCOptions().apply {
        entranceForm = true
        gameInfo = GameInfo().apply {
            gameId = 101; gameName = "game"; serverId = 1; gameServer = "S1"
            this.uniqueId = uniqueId; originUserId = "acc-$uniqueId"; account = "acc-$uniqueId"; userName = "name-$uniqueId"
            this.guildId = guildId; guildName = "guild"; this.roleId = roleId
        }
    }

    /** Starts the SDK as the host does and returns the user id the back end gave. */
    fun startSdk(options: RTCOptions = guildOptions()): Int {
        RTCRoomManager.preInit(activity.applicationContext)
        RTCRoomViewManager.get().setEventListener()
        RTCRoomManager.init(activity, options, object : IRTCRoomInitCallback {
            override fun initSuccess() { events += "initSuccess" }
            override fun initError() { events += "initError" }
            override fun clickVoiceBall() { events += "clickVoiceBall" }
        })
        waitFor("init") { events.any { it.startsWith("init") } }
        return options.gameInfo.userId
    }

    /** Runs one request of the library and returns the back end's parsed answer (success or refusal). */
    fun <T> answer(send: (BaseHttpRequest.Callback<ResponseBean<T>>) -> Unit): ResponseBean<T> {
        var got: ResponseBean<T>? = null
        send(object : BaseHttpRequest.Callback<ResponseBean<T>>() {
            override fun onRequestSuccess(data: ResponseBean<T>?) { got = data }
            @Suppress("UNCHECKED_CAST")
            override fun onRequestDefeat(data: ResponseBean<*>?) { got = data as ResponseBean<T> }
        })
        waitFor("an answer") { got != null }
        return got!!
    }

    /** Creates the guild's voice room as its chair (the started user) and returns its id. */
    fun createGuildRoom(options: RTCOptions = RTCRoomManager.getRTCOptions()!!, modelType: Int = 1): Int {
        val g = options.gameInfo
        return answer<Any?> {
            RTCRoomManager.createRoom(g.account, 1, g.gameId, g.gameName, g.gameServer, g.guildCreateTime, g.guildId,
                g.guildName, modelType, g.userName, g.serverId, g.uniqueId, g.userId, it)
        }.data as Int
    }

    /** Another player, acting straight on the back end: posts [params] to [path] and returns the answer's data. */
    fun asOther(path: String, vararg params: Pair<String, Any?>): Any? {
        val c = URL("${HttpConstant.voiceUrl}/voice/${HttpConstant.JAVA_VERSION2}/sdk/$path").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write(ObjectMapper().writeValueAsBytes(mapOf(*params))) }
        return ObjectMapper().readValue(c.inputStream, Map::class.java)["data"]
    }

    /** Opens the room window from the float entrance's job and returns it. */
    fun openWindow(): RTCRoomCreatePopWindow {
        RTCRoomViewManager.get().showCreateRoomPopWindow(activity)
        idle()
        return shadowOf(activity.application).latestPopupWindow as RTCRoomCreatePopWindow
    }
}
