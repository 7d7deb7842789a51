/*
 * WindowTestBase gives the room-window tests helpers over the popup that open() stores in window.
 * The helpers tap, view, text, shown and icon look views up in that popup's content view, so open
 * must come first. Box rooms are made through asOther, as the box app makes them, and boxOptions
 * sets the user up as their owner. RoomWindowTest drives the box, guild and team tabs, the empty
 * and banned panels, mode switching and the instructions dialog against the back end.
 */
package com.galravex.rtc.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.galravex.rtc.RTCRoomManager
import com.galravex.rtc.RoomTestBase
import com.galravex.rtc.entity.RTCOptions
import com.galravex.rtc.entity.RoomDetailsBean
import com.galravex.rtc.http.HeartBeatHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.assertSame
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** What the room-window tests share: taps by view id, icons, box rooms. */
abstract class WindowTestBase : RoomTestBase() {
    /**
     * Set only by open. Reading it before open throws UninitializedPropertyAccessException, and
     * this applies to every view helper.
     */
    lateinit var window: RTCRoomCreatePopWindow

    fun open(): RTCRoomCreatePopWindow = openWindow().also { window = it }

    /**
     * Each click is followed by idle(), so the assertion after a tap sees the effects of the
     * click.
     */
    fun tap(id: Int) {
        window.contentView.findViewById<View>(id).performClick()
        idle()
    }

    fun <T : View> view(id: Int): T = window.contentView.findViewById(id)

    fun text(id: Int) = view<TextView>(id).text.toString()

    fun shown(id: Int) = view<View>(id).visibility == View.VISIBLE

    /**
     * Gives the resource id the ImageView's current drawable was created from, read through
     * Robolectric's shadow, so tests compare icons by mipmap id.
     */
    fun icon(id: Int) = shadowOf(view<ImageView>(id).drawable).createdFromResId

    /** A box user's voice room, made as the box app makes it. */
    fun boxRoom(boxUserId: Int) = asOther("createroom", "fromType" to 0, "userId" to boxUserId, "nickName" to "box", "modelType" to 1) as Int

    /**
     * Starts from guildOptions and marks the user as the box room's owner, entering with enterType
     * 1. A caller can turn boxIsHomeowner back off in its own apply, as the mode-switch refusal
     * test does.
     */
    fun boxOptions(boxUserId: Int, boxRoomId: Int, roleId: Int = 0) = guildOptions(roleId = roleId).apply {
        enterType = 1; this.boxUserId = boxUserId; this.boxRoomId = boxRoomId; boxIsHomeowner = true
    }

    /**
     * The default userId is read from the current options at each call, so calling this before the
     * SDK starts throws through the !!.
     */
    fun details(roomId: Int, fromType: Int = 1, userId: Int = RTCRoomManager.getRTCOptions()!!.gameInfo.userId) =
        answer<RoomDetailsBean> { RTCRoomManager.roomDetails(roomId, fromType, userId, it) }.data!!
}

class RoomWindowTest : WindowTestBase() {

    /**
     * Each tab joins its own IM group, "group" plus the room id, and its own voice channel. That
     * channel is the bare id for the box room, "sdkVoice" plus the id for the guild room and
     * "tempVoice" plus the id for the team room.
     */
    @Test
    fun tabsJoinTheBoxGuildAndTeamRoomsAndTheirVoiceChannels() {
        val box = boxRoom(777)
        val options = boxOptions(777, box)
        startSdk(options)
        val guild = createGuildRoom()
        RTCRoomManager.startHeartBeat()
        waitFor("the heartbeat") { HeartBeatHelper.get().mGuildRoomId == guild }
        open()
        // The view status is 1 while the window is shown, 2 after onPause and 0 after destroy.
        // Showing the window again restores 1 and reuses the same popup instance.
        assertEquals(1, RTCRoomViewManager.get().getRTCViewStatus())
        assertEquals(0, window.currentTabIndex)
        waitFor("the box room") { window.mImId == "group$box" && inChannel("$box") }
        assertEquals("$box", window.tvRoomNo!!.text.toString())

        tap(R.id.tv_tab_guild)
        assertEquals(1, window.currentTabIndex)
        waitFor("the guild room") { window.mImId == "group$guild" && inChannel("sdkVoice$guild") }
        assertEquals(View.VISIBLE, window.guildRoomLayout!!.visibility)

        // The team room exists only after teamHandle and the heartbeat's report of it, so the team
        // tab is tapped after the wait.
        RTCRoomManager.teamHandle("team-1", 1, 0, options.gameInfo.uniqueId, options.gameInfo.originUserId)
        waitFor("the team room") { HeartBeatHelper.get().mTeamRoomId != 0 }
        val team = HeartBeatHelper.get().mTeamRoomId
        tap(R.id.tv_tab_team)
        assertEquals(2, window.currentTabIndex)
        waitFor("the team room") { window.mImId == "group$team" && inChannel("tempVoice$team") }

        RTCRoomViewManager.get().onPause()
        assertEquals(2, RTCRoomViewManager.get().getRTCViewStatus())
        RTCRoomViewManager.get().updateRTCRoomView(activity, 2)
        RTCRoomViewManager.get().showCreateRoomPopWindow(activity)
        assertEquals(1, RTCRoomViewManager.get().getRTCViewStatus())
        assertSame(window, shadowOf(activity.application).latestPopupWindow)
        RTCRoomViewManager.get().destroyRoomPopWindow()
        assertEquals(0, RTCRoomViewManager.get().getRTCViewStatus())
    }

    @Test
    fun anUnrelatedGuildPanelShowsNoOtherRoomsHeader() {
        val box = boxRoom(777)
        val me = startSdk(boxOptions(777, box))
        val guild = createGuildRoom()
        RTCRoomManager.startHeartBeat()
        waitFor("the heartbeat") { HeartBeatHelper.get().mGuildRoomId == guild }
        // in free mode (the member list) and in seat mode
        for (model in listOf(1, 0)) {
            answer<Any?> { RTCRoomManager.changeRoomModel(1, model, guild, me, false, it) }
            open()
            waitFor("the box header") { shown(R.id.cl_voice_top_title) && text(R.id.tv_room_no) == "$box" }
            tap(R.id.tv_tab_guild)
            waitFor("the guild room") { window.mImId == "group$guild" }
            settle()
            assertTrue(shown(R.id.bottomLayout))
            assertFalse(shown(R.id.cl_voice_top_title))
            RTCRoomViewManager.get().destroyRoomPopWindow()
        }
    }

    @Test
    fun emptyPanelsSayWhyNoRoomIsJoined() {
        val options = guildOptions(roleId = 2)
        startSdk(options)
        open()
        waitFor("the guild panel") { text(R.id.roomIsBanDescTv) == "行会会长暂未创建语音房间" }
        assertFalse(shown(R.id.bottomLayout))
        // the game says the player left the guild: the open panel is refreshed
        RTCRoomManager.guildHandle(2, "guild-7", "guild", options.gameInfo.uniqueId, options.gameInfo.originUserId, 0L)
        settle()
        assertEquals("还没有加入任何行会", text(R.id.roomIsBanDescTv))
        tap(R.id.tv_tab_team)
        assertEquals("当前暂无组队", text(R.id.roomIsBanDescTv))
        assertTrue(shown(R.id.roomIsBanLayout))
    }

    @Test
    fun aRefusedJoinShowsTheBanAndAForgottenUserEntersAgainAndJoins() {
        val chair = asOther("initentergame", "gameId" to 101, "uniqueId" to "chair", "guildId" to "guild-7", "roleId" to 0) as Int
        val guild = asOther("createroom", "fromType" to 1, "userId" to chair, "guildId" to "guild-7", "guildName" to "g", "modelType" to 1) as Int
        // The ban reason given here is the text the guild panel must show.
        backend.setRoomBanned(guild, "房间违规，已被封禁")
        val userId = startSdk(guildOptions(roleId = 2))
        open()
        waitFor("the ban view") { text(R.id.roomIsBanDescTv) == "房间违规，已被封禁" }
        assertTrue(shown(R.id.roomIsBanLayout))
        RTCRoomViewManager.get().destroyRoomPopWindow()
        // the back end forgot the user (98108): the game is entered again and the room joined
        backend.setRoomBanned(guild, null)
        // Once the back end has dropped the user, opening the window again enters the game under a
        // new user id and joins the now unbanned room.
        asOther("exitgame", "userId" to userId)
        open()
        waitFor("the guild room") { window.mImId == "group$guild" }
        assertTrue(RTCRoomManager.getRTCOptions()!!.gameInfo.userId != userId)
    }

    @Test
    fun modeSwitchShowsSeatsInRoomModeAndMembersInFreeMode() {
        val box = boxRoom(777)
        startSdk(boxOptions(777, box))
        open()
        waitFor("the box room") { window.mImId == "group$box" }
        assertTrue(shown(R.id.cl_voice_pattern_switch))
        tap(R.id.cl_voice_pattern_switch)
        waitFor("the mic seats") { view<VRoomWheatPrefaceView>(R.id.rv_wheat_preface_list).getCurMaiWeiData().size == 9 }
        assertEquals(0, details(box, 0, 777).modelType)
        assertTrue(shown(R.id.boxRoomWheatPreface))
        assertFalse(shown(R.id.boxRoomLayout))
        assertEquals("娱乐模式", text(R.id.tv_voice_pattern_switch))
        tap(R.id.cl_voice_pattern_switch)
        waitFor("free mode") { details(box, 0, 777).modelType == 1 && shown(R.id.boxRoomLayout) }
        assertFalse(shown(R.id.boxRoomWheatPreface))
        assertEquals("自由模式", text(R.id.tv_voice_pattern_switch))
        waitFor("the member list") { view<RTCBoxRoomListView>(R.id.boxRoomMembersRv).getCurMaiWeiData().any { it.userId == 777 } }
    }

    @Test
    fun onlyTheBoxOwnerAndTheGuildChairSwitchTheMode() {
        val box = boxRoom(888)
        // The box room belongs to 888 while the user is 777 and not its owner. Both switches are
        // refused, and the room keeps model 1, set when boxRoom created it.
        startSdk(boxOptions(777, box, roleId = 2).apply { boxIsHomeowner = false })
        open()
        waitFor("the box room") { window.mImId == "group$box" }
        tap(R.id.cl_voice_pattern_switch)
        assertEquals("只有房主才能进行模式切换", ShadowToast.getTextOfLatestToast())
        tap(R.id.tv_tab_guild)
        tap(R.id.cl_voice_pattern_switch)
        assertEquals("只有会长才能进行模式切换", ShadowToast.getTextOfLatestToast())
        assertEquals(1, details(box, 0, 777).modelType)
    }

    @Test
    fun explainButtonShowsTheRoomInstructionsFetchedOnce() {
        startSdk()
        open()
        tap(R.id.explainIv)
        waitFor("the instructions") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val content = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_dialog_content)
        assertTrue(content.text.startsWith("每个语音房可关联3个行会语音房"))
        ShadowDialog.getLatestDialog().dismiss()
        // The dialog's text is cleared and the back end stopped. The second tap can then show the
        // text again only from what was fetched the first time, and the same content view proves
        // the same dialog is reused.
        content.text = ""
        backend.stop()
        tap(R.id.explainIv)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(content.text.startsWith("每个语音房可关联3个行会语音房"))
    }
}
