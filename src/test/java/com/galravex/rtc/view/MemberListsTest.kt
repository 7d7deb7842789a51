/*
 * Checks the guild, box and team member lists: the rows they show for roles, origins and shield or
 * mute state, and whether tapping a row's controls reaches both the back end and the voice engine.
 * boundRows lays a list out and returns each row's binding. The tests read those bindings and then
 * check the engine through heard and the back end through held. A remote user joined with
 * RtcEngine.joinRemote stands for the other player's voice, so muting or shielding that user
 * empties what heard reports.
 */
package com.galravex.rtc.view

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.galravex.rtc.RTCRoomManager
import com.galravex.rtc.RoomTestBase
import com.galravex.rtc.agora.AgoraCons
import com.galravex.rtc.entity.OnlinePersonsBean
import com.galravex.rtc.entity.OnlinePersonsBean.RoomPersonInfo
import com.galravex.rtc.http.HeartBeatHelper
import com.galravex.rtc.view.adapter.BaseViewHolder
import com.galravex.rtc.view.databinding.ItemTeamRoomMembersBinding
import com.galravex.rtc.view.databinding.RoomListItemBinding
import io.agora.rtc2.RtcEngine
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Lays [list] out so its rows are bound, and returns the binding of each row. */
@Suppress("UNCHECKED_CAST")
fun <B> boundRows(list: View): List<B> {
    // Accepts either a RecyclerView itself or a container that holds one under voicePositionList.
    val rv = list as? RecyclerView ?: list.findViewById(R.id.voicePositionList)
    // An exact 3000 by 3000 measure and layout gives the list room to bind every row; a row not
    // laid out has no holder, and the cast below would throw.
    val spec = View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY)
    rv.measure(spec, spec)
    rv.layout(0, 0, 3000, 3000)
    return (0 until rv.adapter!!.itemCount).map { (rv.findViewHolderForAdapterPosition(it) as BaseViewHolder<*>).viewBinding as B }
}

/**
 * The resource id Robolectric records for the drawable the image was created from, so icons can be
 * compared with R.mipmap ids.
 */
fun ImageView.drawnRes() = shadowOf(drawable).createdFromResId

/** Another player of the game (a guild member) enters it and, when given, a room; returns the user id. */
fun RoomTestBase.otherPlayer(fromType: Int = 1, roomId: Int = 0): Int {
    val id = asOther("initentergame", "gameId" to 101, "uniqueId" to "role-2", "userName" to "other",
        "guildId" to "guild-7", "roleId" to 2) as Int
    if (roomId != 0) asOther("joinroom", "fromType" to fromType, "roomId" to roomId, "userId" to id, "roleId" to 2)
    return id
}

class MemberListsTest : RoomTestBase() {

    /** Joins the voice channel through the heartbeat, as the window's host does. */
    private fun joinVoice() {
        RTCRoomManager.startHeartBeat()
        waitFor("the voice channel") { HeartBeatHelper.get().joinRoomMap.isNotEmpty() }
    }

    /** The back end's member list as [viewer] sees it: the first member other than the viewer. */
    private fun held(fromType: Int, roomId: Int, viewer: Int) =
        answer<OnlinePersonsBean> { RTCRoomManager.onlinePersonList(fromType, 1, roomId, viewer, it) }
            .data!!.roomPersonInfoList!!.first { it.userId != viewer }

    @Test
    fun guildListShowsMembersAndTheirMuteAndShieldTapsReachBackEndAndEngine() {
        val me = startSdk()
        val roomId = createGuildRoom()
        val other = otherPlayer(1, roomId)
        // Channel names and user accounts both take the guild prefix, so the remote uid is what
        // heard reports for the other player.
        val otherUid = RtcEngine.joinRemote(AgoraCons.CHANNEL_GUILD_PREFIX + roomId, AgoraCons.CHANNEL_GUILD_PREFIX + other)
        val list = openWindow().guildRoomMembersRv!!
        joinVoice()
        waitFor("guild members") { list.getCurMaiWeiData().size == 2 }
        settle()
        // The member order is not fixed, so the other player's row is found by user id.
        val at = list.getCurMaiWeiData().indexOfFirst { it.userId == other }
        var row = boundRows<RoomListItemBinding>(list)[at]
        assertEquals("other", row.roomTextName.text.toString())
        assertEquals(R.mipmap.ic_voice_vest_fellow, row.personVest.drawnRes())
        assertEquals(View.VISIBLE, row.roomImgGuild.visibility)
        assertEquals(View.GONE, row.roomImgBox.visibility)
        assertEquals(View.VISIBLE, row.roomImgHorn.visibility)
        assertEquals(setOf(otherUid), heard(otherUid))

        // Receiver taps toggle the shield and horn taps toggle the mute; each wait ends on the
        // list data, not on the icons.
        row.roomImgReceiver.performClick()
        waitFor("the shield") { list.getCurMaiWeiData()[at].shieldStatus == true }
        row.roomImgHorn.performClick()
        waitFor("the mute") { list.getCurMaiWeiData()[at].micStatus == true }
        // The row is bound again because the icons change only when the list rebinds.
        row = boundRows<RoomListItemBinding>(list)[at]
        assertEquals(R.mipmap.rtc_receiver_room_no, row.roomImgReceiver.drawnRes())
        assertEquals(R.mipmap.rtc_prohibition, row.speakingIv.drawnRes())
        assertEquals(R.mipmap.rtc_horn_room_no, row.roomImgHorn.drawnRes())
        assertEquals(emptySet<Int>(), heard(otherUid))
        // The shield and mute must also be stored on the back end, read from the chair's side.
        val held = held(1, roomId, me)
        assertEquals(true, held.shieldStatus)
        assertEquals(true, held.micStatus)

        // The binding is fetched again before this tap because the earlier binding may no longer
        // be current.
        boundRows<RoomListItemBinding>(list)[at].roomImgReceiver.performClick()
        waitFor("the shield lifted") { list.getCurMaiWeiData()[at].shieldStatus == false }
        assertEquals(R.mipmap.rtc_receiver_room, boundRows<RoomListItemBinding>(list)[at].roomImgReceiver.drawnRes())
        assertEquals(setOf(otherUid), heard(otherUid))
    }

    @Test
    fun boxListShowsBoxMembersAndShieldTapReachesBackEndAndEngine() {
        val boxRoom = asOther("createroom", "fromType" to 0, "userId" to 5001, "nickName" to "boxer", "modelType" to 1) as Int
        asOther("joinroom", "fromType" to 0, "roomId" to boxRoom, "userId" to 5002, "roleId" to 2)
        val otherUid = RtcEngine.joinRemote(boxRoom.toString(), "5002")
        // The started user enters through the box room as its owner, so the window opens on tab 0.
        startSdk(guildOptions().apply { enterType = 1; boxRoomId = boxRoom; boxUserId = 5001; boxIsHomeowner = true })
        val window = openWindow()
        assertEquals(0, window.currentTabIndex)
        val list = window.contentView.findViewById<RTCBoxRoomListView>(R.id.boxRoomMembersRv)
        joinVoice()
        waitFor("box members") { list.getCurMaiWeiData().size == 2 }
        settle()
        val at = list.getCurMaiWeiData().indexOfFirst { it.userId == 5002 }
        var row = boundRows<RoomListItemBinding>(list)[at]
        // A box member with no nickname is shown by a fixed prefix plus the user id.
        assertEquals("盒子用户5002", row.roomTextName.text.toString())
        assertEquals(R.mipmap.ic_voice_vest_fellow, row.personVest.drawnRes())
        assertEquals(View.VISIBLE, row.roomImgBox.visibility)
        assertEquals(View.GONE, row.roomImgGuild.visibility)
        assertEquals(View.VISIBLE, row.roomImgReceiver.visibility)
        assertEquals(View.VISIBLE, row.roomImgHorn.visibility)
        assertEquals(setOf(otherUid), heard(otherUid))

        row.roomImgReceiver.performClick()
        waitFor("the shield") { list.getCurMaiWeiData()[at].shieldStatus == true }
        row.roomImgHorn.performClick()
        waitFor("the mute") { list.getCurMaiWeiData()[at].micStatus == true }
        row = boundRows<RoomListItemBinding>(list)[at]
        assertEquals(R.mipmap.rtc_receiver_room_no, row.roomImgReceiver.drawnRes())
        assertEquals(R.mipmap.rtc_horn_room_no, row.roomImgHorn.drawnRes())
        assertEquals(emptySet<Int>(), heard(otherUid))
        // The back end is read as box owner 5001 with fromType 0.
        val held = held(0, boxRoom, 5001)
        assertEquals(true, held.micStatus)
        assertEquals(true, held.shieldStatus)
    }

    @Test
    fun teamLeaderMutesAndShieldsMembers() {
        val me = startSdk()
        // The third argument is the team role: 0 here makes this user leader, and 2 later makes
        // them a member, as the teamRoleId check shows.
        RTCRoomManager.teamHandle("team-1", 1, 0, "role-1", "acc-role-1")
        waitFor("the team room") { HeartBeatHelper.get().mTeamRoomId != 0 }
        val teamRoom = HeartBeatHelper.get().mTeamRoomId
        val other = otherPlayer()
        // Adds the other player to team-1 as role 2 before they join the team room.
        asOther("temphandle", "guildId" to "team-1", "operateType" to 1, "roleId" to 2, "gameId" to 101, "uniqueId" to "role-2")
        asOther("joinroom", "fromType" to 2, "roomId" to teamRoom, "userId" to other, "roleId" to 2)
        val otherUid = RtcEngine.joinRemote(AgoraCons.CHANNEL_TEAM_PREFIX + teamRoom, AgoraCons.CHANNEL_TEAM_PREFIX + other)
        val window = openWindow()
        window.viewTopTab!!.findViewById<View>(R.id.tv_tab_team).performClick()
        val list = window.teamRoomMembersLv!!
        waitFor("team members") { list.mAdapter.dataList.size == 2 }
        waitFor("the voice channel") { HeartBeatHelper.get().joinRoomMap.isNotEmpty() }
        settle()
        val at = list.mAdapter.dataList.indexOfFirst { it.userId == other }
        var rows = boundRows<ItemTeamRoomMembersBinding>(list)
        // With two rows, 1 - at is this user's own row, which shows the leader icon and no
        // receiver control.
        assertEquals(View.VISIBLE, rows[1 - at].teamLeaderIv.visibility)
        assertEquals(View.GONE, rows[1 - at].memberReceiverIv.visibility)
        assertEquals(View.GONE, rows[at].teamLeaderIv.visibility)
        assertEquals(View.VISIBLE, rows[at].memberMicIv.visibility)
        assertEquals(setOf(otherUid), heard(otherUid))

        rows[at].memberMicIv.performClick()
        waitFor("the mute") { list.mAdapter.dataList[at].micStatus == true }
        rows[at].memberReceiverIv.performClick()
        waitFor("the shield") { list.mAdapter.dataList[at].shieldStatus == true }
        rows = boundRows(list)
        assertEquals(R.mipmap.rtc_horn_room_no, rows[at].memberMicIv.drawnRes())
        assertEquals(R.mipmap.rtc_receiver_room_no, rows[at].memberReceiverIv.drawnRes())
        assertEquals(emptySet<Int>(), heard(otherUid))
        val held = held(2, teamRoom, me)
        assertEquals(true, held.micStatus)
        assertEquals(true, held.shieldStatus)
        // the game makes the leader a member with the team tab open: the controls follow the fresh list
        RTCRoomManager.teamHandle("team-1", 1, 2, "role-1", "acc-role-1")
        settle()
        rows = boundRows(list)
        val now = list.mAdapter.dataList.indexOfFirst { it.userId == other }
        assertEquals(2, RTCRoomManager.getRTCOptions()!!.gameInfo.teamRoleId)
        // After the change no row shows the leader icon, the mic control is gone, the receiver
        // stays and the mute-all button is hidden.
        assertEquals(listOf(View.GONE, View.GONE), rows.map { it.teamLeaderIv.visibility })
        assertEquals(View.GONE, rows[now].memberMicIv.visibility)
        assertEquals(View.VISIBLE, rows[now].memberReceiverIv.visibility)
        assertEquals(View.GONE, window.contentView.findViewById<View>(R.id.rtc_tv_speak_no).visibility)
    }

    @Test
    fun guildRowsFollowRoleOriginAndShieldAndTheOwnRowSyncsTheRole() {
        val me = startSdk()
        val list = RTCRoomListView(activity)
        // The vest icons are checked in this role order; the rows are bound straight from the data
        // with no back end involved.
        val roles = listOf(-1, 0, 1, 2, 7)
        list.setMaiWeiData(roles.mapIndexed { k, role ->
            RoomPersonInfo().apply { userId = 900 + k; nickname = "m$k"; roleId = role; isSdk = k % 2 == 0; fromBox = k % 2 == 1; shieldStatus = k == 1 }
        }.plus(RoomPersonInfo().apply { userId = me; roleId = 1; isSdk = true }).toMutableList())
        val rows = boundRows<RoomListItemBinding>(list)
        assertEquals(listOf(R.mipmap.ic_voice_vest_supertube, R.mipmap.ic_voice_vest_president, R.mipmap.ic_voice_vest_administrators,
            R.mipmap.ic_voice_vest_fellow, R.mipmap.ic_voice_vest_tourist), rows.take(5).map { it.personVest.drawnRes() })
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.VISIBLE), rows.take(5).map { it.roomImgGuild.visibility })
        assertEquals(listOf(View.GONE, View.VISIBLE, View.GONE, View.VISIBLE, View.GONE), rows.take(5).map { it.roomImgBox.visibility })
        assertEquals(listOf(R.mipmap.rtc_receiver_room, R.mipmap.rtc_receiver_room_no, R.mipmap.rtc_receiver_room),
            rows.take(3).map { it.roomImgReceiver.drawnRes() })
        assertEquals(View.VISIBLE, rows[0].roomImgReceiver.visibility)
        // the own row has no controls, and the role the back end lists for the user becomes the local one
        assertEquals(View.GONE, rows[5].roomImgReceiver.visibility)
        assertEquals(1, RTCRoomManager.getRTCOptions()!!.gameInfo.roleId)
    }

    @Test
    fun aRoomThatEmptiesShowsNoOldRows() {
        startSdk()
        val box = RTCBoxRoomListView(activity)
        val guild = RTCRoomListView(activity)
        // Each list first gets one member and then an empty list; neither must keep its old row.
        box.setMaiWeiData(mutableListOf(RoomPersonInfo().apply { userId = 900; isSdk = true }))
        guild.setMaiWeiData(mutableListOf(RoomPersonInfo().apply { userId = 900; isSdk = true }))
        box.setMaiWeiData(mutableListOf())
        guild.setMaiWeiData(mutableListOf())
        assertEquals(listOf(0, 0), listOf(box, guild).map { boundRows<RoomListItemBinding>(it).size })
        assertEquals(listOf(0, 0), listOf(box.getCurMaiWeiData().size, guild.getCurMaiWeiData().size))
    }
}
