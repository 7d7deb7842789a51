/*
 * Checks the window's bottom controls against the voice engine and the back end: the mic and
 * speaker buttons, the open-mic prompt, mute bans, the permission flow and the mute-all button on
 * each tab. Most tests first put the started user in a guild room as its chair through
 * chairInGuildRoom, which waits until the window's mImId names that room, and then tap controls
 * and read the icons, the dialogs and what heard and micHeard report.
 */
package com.galravex.rtc.view

import android.Manifest
import android.app.Dialog
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.galravex.rtc.RTCRoomManager
import com.galravex.rtc.http.HeartBeatHelper
import com.galravex.rtc.sp.PermissionsSp
import io.agora.rtc2.RtcEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class MicAndSpeakerTest : WindowTestBase() {

    /**
     * Grants RECORD_AUDIO through Robolectric so the mic can open without asking.
     */
    private fun grantMic() = shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)

    /**
     * Reads a text view in the most recently shown dialog.
     */
    private fun dialogText(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id).text.toString()

    /** The guild chair in their guild room, the window open on it. */
    private fun chairInGuildRoom(): Int {
        startSdk()
        val guild = createGuildRoom()
        open()
        waitFor("the guild room") { window.mImId == "group$guild" }
        return guild
    }

    @Test
    fun micAndSpeakerButtonsDriveTheEngineAndIcons() {
        grantMic()
        val guild = chairInGuildRoom()
        RTCRoomManager.startHeartBeat()
        waitFor("the guild channel") { inChannel("sdkVoice$guild") }
        settle()
        // A remote user in the same channel stands for another speaker.
        val other = RtcEngine.joinRemote("sdkVoice$guild", "sdkVoice5")
        assertEquals(setOf(other), heard(other))
        // Horn taps toggle this user's mic and receiver taps toggle hearing others; each tap also
        // swaps the button's icon.
        tap(R.id.rtc_img_horn)
        assertTrue(micHeard())
        assertEquals(R.mipmap.rtc_bottom_mic_speaking, icon(R.id.rtc_img_horn))
        tap(R.id.rtc_img_receiver)
        assertEquals(emptySet<Int>(), heard(other))
        assertEquals(R.mipmap.rtc_bottom_receiver_close, icon(R.id.rtc_img_receiver))
        tap(R.id.rtc_img_horn)
        assertFalse(micHeard())
        assertEquals(R.mipmap.rtc_bottom_mic, icon(R.id.rtc_img_horn))
    }

    @Test
    fun speakerChoiceHoldsAcrossATabSwitchAndTheChannelJoinItBrings() {
        val guild = chairInGuildRoom()
        // The speaker is closed before the switch; going to the team tab and back rejoins the
        // guild channel.
        tap(R.id.rtc_img_receiver)
        tap(R.id.tv_tab_team)
        tap(R.id.tv_tab_guild)
        waitFor("the guild room") { window.mImId == "group$guild" && HeartBeatHelper.get().joinRoomMap.isNotEmpty() }
        settle()
        val other = RtcEngine.joinRemote("sdkVoice$guild", "sdkVoice5")
        // A speaker who joins after the rejoin is still not heard, because the closed speaker
        // carries over.
        assertEquals(emptySet<Int>(), heard(other))
        assertEquals(R.mipmap.rtc_bottom_receiver_close, icon(R.id.rtc_img_receiver))
        tap(R.id.rtc_img_receiver)
        assertEquals(setOf(other), heard(other))
    }

    @Test
    fun openMicPromptAfterTheChannelJoinOpensTheMicOnceAndLeavingTheTabMutesIt() {
        grantMic()
        chairInGuildRoom()
        RTCRoomManager.startHeartBeat()
        // With the permission granted, the prompt appears only after the heartbeat has joined the
        // channel.
        waitFor("the open-mic prompt") { ShadowDialog.getLatestDialog() is MicrophoneTipDialog }
        assertEquals("开启麦克风", dialogText(R.id.tv_mic_tip_confirm))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_mic_tip_confirm).performClick()
        assertTrue(window.guildRoomMicOpened)
        assertTrue(micHeard())
        // no second prompt on the next join; the team tab mutes the guild room's mic
        val prompt = ShadowDialog.getLatestDialog()
        // A further join callback, sent straight to the window, must leave the same dialog as the
        // latest one, which means no new prompt.
        window.onHandJoinChannel("any", 1, 0)
        assertTrue(prompt === ShadowDialog.getLatestDialog())
        // Leaving for the team tab closes the guild room's mic and resets its icon.
        tap(R.id.tv_tab_team)
        assertFalse(window.guildRoomMicOpened)
        assertFalse(micHeard())
        assertEquals(R.mipmap.rtc_bottom_mic, icon(R.id.rtc_img_horn))
    }

    @Test
    fun bannedMembersCannotOpenTheMicButTheChairCan() {
        grantMic()
        val chair = asOther("initentergame", "gameId" to 101, "uniqueId" to "chair", "guildId" to "guild-7", "roleId" to 0) as Int
        val guild = asOther("createroom", "fromType" to 1, "userId" to chair, "guildId" to "guild-7", "guildName" to "guild", "modelType" to 1) as Int
        // The chair mutes the room before the user, a role 2 member, enters it.
        asOther("roomallbanned", "roomId" to guild, "userId" to chair, "operateType" to 0)
        val options = guildOptions(roleId = 2)
        startSdk(options)
        open()
        RTCRoomManager.startHeartBeat()
        waitFor("the guild channel") { window.mImId == "group$guild" && inChannel("sdkVoice$guild") }
        settle()
        assertEquals(R.mipmap.rtc_bottom_mic_close, icon(R.id.rtc_img_horn))
        assertEquals("全员禁麦中", text(R.id.tabooTv))
        tap(R.id.rtc_img_horn)
        // Tapping the mic while the room is muted only shows a toast with the ban text.
        assertEquals("全员禁麦中", ShadowToast.getTextOfLatestToast())
        assertFalse(window.guildRoomMicOpened)
        assertFalse(micHeard())
        // made chair by the game: the ban no longer holds the mic
        RTCRoomManager.guildHandle(3, "guild-7", "guild", options.gameInfo.uniqueId, options.gameInfo.originUserId, 0L)
        settle()
        tap(R.id.rtc_img_horn)
        assertTrue(window.guildRoomMicOpened)
        assertTrue(micHeard())
    }

    @Test
    fun withoutPermissionTheMicAsksThenSendsToSettings() {
        chairInGuildRoom()
        tap(R.id.rtc_img_horn)
        // Without the permission the first tap starts Robolectric's permission request.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).nextStartedActivity.action)
        @Suppress("DEPRECATION")
        activity.fragmentManager.fragments.single().onRequestPermissionsResult(1,
            arrayOf(Manifest.permission.RECORD_AUDIO), intArrayOf(PackageManager.PERMISSION_DENIED))
        // After the denial the audio flag is set, so the next tap shows the failure dialog, whose
        // confirm opens the app's settings page.
        assertTrue(PermissionsSp.getAudio())
        assertFalse(window.guildRoomMicOpened)
        tap(R.id.rtc_img_horn)
        assertEquals("获取麦克风权限失败", dialogText(R.id.tv_mic_tip_title))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_mic_tip_confirm).performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun muteAllButtonMutesTheGuildRoomAndLiftsIt() {
        val guild = chairInGuildRoom()
        tap(R.id.rtc_tv_speak_no)
        waitFor("the room muted") { icon(R.id.rtc_tv_speak_no) == R.mipmap.rtc_all_taboo_open }
        // The back end stores 0 while the room is muted and 2 once the mute is lifted.
        assertEquals(0, details(guild).allBanned)
        assertEquals("全员禁麦中", text(R.id.tabooTv))
        tap(R.id.rtc_tv_speak_no)
        waitFor("the mute lifted") { icon(R.id.rtc_tv_speak_no) == R.mipmap.rtc_all_taboo_close }
        assertEquals(2, details(guild).allBanned)
        assertFalse(shown(R.id.tabooTv))
    }

    @Test
    fun muteAllOnTheBoxAndTeamTabsMutesOnlyThatTabsRoom() {
        // User 777 owns the box room and starts in it, so the window opens on the box room.
        val box = boxRoom(777)
        val options = boxOptions(777, box)
        startSdk(options)
        val guild = createGuildRoom()
        RTCRoomManager.teamHandle("team-1", 1, 0, options.gameInfo.uniqueId, options.gameInfo.originUserId)
        waitFor("the team room") { HeartBeatHelper.get().mTeamRoomId != 0 }
        val team = HeartBeatHelper.get().mTeamRoomId
        open()
        waitFor("the box room") { window.mImId == "group$box" }
        tap(R.id.rtc_tv_speak_no)
        // The box room is read with fromType 0 as its owner 777, while the guild room must keep
        // its allBanned value of 2.
        waitFor("the box room muted") { details(box, 0, 777).allBanned == 0 }
        assertEquals(2, details(guild).allBanned)
        tap(R.id.tv_tab_team)
        waitFor("the team room") { window.mImId == "group$team" }
        tap(R.id.rtc_tv_speak_no)
        waitFor("the team room muted") { details(team).allBanned == 0 }
        settle()
        assertEquals(R.mipmap.rtc_all_taboo_open, icon(R.id.rtc_tv_speak_no))
        // Muting the team room also leaves the guild room with allBanned 2.
        assertEquals(2, details(guild).allBanned)
    }
}
