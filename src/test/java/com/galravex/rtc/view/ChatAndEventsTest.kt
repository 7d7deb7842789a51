/*
 * Drives the room window through back-end operations made as other players and checks the chat
 * tip, the chat rows, the mute and ban states, the kick dialog and the voice channel. joinAsMember
 * sets the fields in a fixed order: the chair enters the game and makes a guild room, the started
 * user joins as a plain member, the window opens, and the heartbeat runs until the room is
 * entered. Later helpers such as byChair and rows read these fields, so every test calls
 * joinAsMember first.
 */
package com.galravex.rtc.view

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galravex.rtc.RTCRoomManager
import com.galravex.rtc.RoomTestBase
import com.galravex.rtc.http.HeartBeatHelper
import com.galravex.rtc.view.chat.GMChatMsgView
import com.galravex.rtc.view.chat.GMChatTipView
import com.galravex.rtc.view.chat.holder.GMChatTextHolder
import com.galravex.rtc.view.callback.IMEventCallback
import com.galravex.rtc.view.util.IMEventListenerUtils
import com.galravex.rtc.view.util.KickedTipDialog
import com.hyphenate.chat.EMMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** Chat tips, pushed room events and the kick-out, each caused by another player's real operation on the back end. */
class ChatAndEventsTest : RoomTestBase() {
    /**
     * The window opened by joinAsMember; each view lookup below searches its content view.
     */
    private lateinit var w: RTCRoomCreatePopWindow
    /**
     * The chair's guild room id, used by byChair for every room operation.
     */
    private var room = 0
    /**
     * The chair's user id, returned when the chair enters the game.
     */
    private var chair = 0
    /**
     * The started user's id, the target of the mute and kick operations aimed at this window.
     */
    private var me = 0

    /**
     * Enters the game as another player through initentergame; the back end answers with the new
     * user id, cast to Int.
     */
    private fun player(key: String, name: String, roleId: Int, guildId: String = "guild-7") = asOther("initentergame",
        "gameId" to 101, "uniqueId" to key, "userName" to name, "guildId" to guildId, "roleId" to roleId) as Int

    /**
     * Creates a room as the given user with fromType 1, the type byChair also uses, and returns
     * the new room id.
     */
    private fun newGuildRoom(chair: Int, guildId: String = "guild-7", modelType: Int = 1) =
        asOther("createroom", "fromType" to 1, "userId" to chair, "guildId" to guildId, "guildName" to guildId, "modelType" to modelType) as Int

    /** The guild chair makes the room on the back end; the started user, a plain member, opens the window and joins. */
    private fun joinAsMember(modelType: Int = 1) {
        chair = player("role-0", "chair", 0)
        room = newGuildRoom(chair, modelType = modelType)
        me = startSdk(guildOptions(roleId = 2))
        w = openWindow()
        RTCRoomManager.startHeartBeat()
        // The user counts as joined only once the heartbeat has stored an enter time and the list
        // shows exactly one member, this user.
        waitFor("the guild room joined") { HeartBeatHelper.get().mEnterGuildRoomTime > 0 && members() == 1 }
        settle()
    }

    private fun members() = w.guildRoomMembersRv!!.getCurMaiWeiData().size
    private fun <V : View> view(id: Int) = w.contentView.findViewById<V>(id)
    private fun text(id: Int) = view<TextView>(id).text.toString()
    /**
     * Sends an operation on the chair's room with fromType 1; callers add the user and operation
     * fields.
     */
    private fun byChair(path: String, vararg p: Pair<String, Any?>) = asOther(path, "roomId" to room, "fromType" to 1, *p)
    private fun tip() = view<GMChatTipView>(R.id.tip_message).text.toString()
    /**
     * Binds every adapter position into a newly created holder rather than laying the list out, so
     * rows can be read while the chat view is GONE; the cast requires every item type to build a
     * GMChatTextHolder.
     */
    private fun rows() = view<GMChatMsgView>(R.id.view_chat).findViewById<RecyclerView>(R.id.rv_chat_msg).let { rv ->
        val a = rv.adapter!!
        (0 until a.itemCount).map { i ->
            (a.createViewHolder(rv, a.getItemViewType(i)) as GMChatTextHolder).also { a.bindViewHolder(it, i) }.mainTextView!!.text.toString()
        }
    }

    @Test
    fun chatTipShowsTheNewestEventAndTapOpensTheChatList() {
        joinAsMember()
        val tip = view<GMChatTipView>(R.id.tip_message)
        // operateType 0 mutes the whole room, and 1 further down lifts the mute.
        byChair("roomallbanned", "userId" to chair, "operateType" to 0)
        waitFor("the mute-all tip") { tip.text.startsWith("chair") }
        val began = tip.text.toString()
        byChair("roomallbanned", "userId" to chair, "operateType" to 1)
        // The tip is known to hold the lifting event only once its text differs from the text
        // shown for the mute.
        waitFor("the lifted tip") { tip.text.startsWith("chair") && tip.text.toString() != began }
        assertEquals(View.VISIBLE, tip.visibility)
        val chat = view<GMChatMsgView>(R.id.view_chat)
        assertEquals(View.GONE, chat.visibility)
        // Tapping the tip opens the chat list and hides the room info view.
        tip.performClick()
        assertEquals(View.VISIBLE, chat.visibility)
        assertEquals(View.INVISIBLE, view<View>(R.id.view_room_info).visibility)
        val texts = rows()
        // The chat keeps both events in order, the mute first and the lift second.
        assertEquals(2, texts.size)
        assertTrue(texts[0], texts[0].contains("[chair]禁止"))
        assertTrue(texts[1], texts[1].contains("[chair]允许"))
    }

    @Test
    fun pushedRoomEventsChangeTheWindow() {
        joinAsMember(modelType = 0)
        assertTrue(w.isRelationBoxRoomModel)
        val options = RTCRoomManager.getRTCOptions()!!
        // Each step is the pushed event's name, the operation that causes it and the state it must
        // produce; steps run in order because later ones rely on earlier ones, e.g. the room
        // starts in modelType 0 so that change_model to 1 shows.
        val steps = listOf<Triple<String, () -> Unit, () -> Boolean>>(
            Triple("online_num", { byChair("joinroom", "userId" to chair) }, { members() == 2 }),
            Triple("all_ban", { byChair("roomallbanned", "userId" to chair, "operateType" to 0) },
                { w.guildRoomAllMicIsBan && text(R.id.tabooTv) == "全员禁麦中" }),
            Triple("close_mic", { byChair("banoperate", "operateUserId" to chair, "userId" to me, "operateType" to 0) },
                { w.guildRoomMicIsBan && text(R.id.tabooTv) == "禁麦中" }),
            Triple("change_model", { byChair("changeroommodel", "userId" to chair, "modelType" to 1) },
                { !w.isRelationBoxRoomModel && text(R.id.tv_voice_pattern_switch) == "自由模式" }),
            Triple("voice_mic_operate", { byChair("micoperate", "operateUserId" to chair, "userId" to me, "micIndex" to 1, "operateType" to 0) },
                { w.isWheatStand }),
            Triple("role_change", { asOther("rolechange", "gameId" to 101, "uniqueId" to "role-1", "guildId" to "guild-7", "roleId" to 1) },
                { options.gameInfo.roleId == 1 }),
            Triple("back_banned", { backend.setRoomBanned(room, "封禁测试") },
                { view<View>(R.id.roomIsBanLayout).visibility == View.VISIBLE && text(R.id.roomIsBanDescTv) == "封禁测试" }),
            Triple("back_banned_end", { backend.setRoomBanned(room, null) }, { view<View>(R.id.roomIsBanLayout).visibility == View.GONE }),
            Triple("dissolve_room", { asOther("guildchange", "gameId" to 101, "uniqueId" to "role-0", "guildId" to "guild-7", "operatorType" to 0) },
                { HeartBeatHelper.get().mGuildRoomId == 0 && options.gameInfo.roleId == 2 }),
        )
        // The event name doubles as the waitFor label, and settle lets the window finish before
        // the next step begins.
        for ((event, act, done) in steps) {
            act()
            waitFor(event, done)
            settle()
        }
    }

    @Test
    fun pushedAllBanChangesOnlyItsOwnRoomsTab() {
        joinAsMember()
        val otherChair = player("role-8", "other", 0, "guild-8")
        val otherRoom = newGuildRoom(otherChair, "guild-8")
        // A mute-all on another guild's room also reaches this client, but it must leave this
        // room's flag unset.
        asOther("roomallbanned", "roomId" to otherRoom, "fromType" to 1, "userId" to otherChair, "operateType" to 0)
        idle()
        assertFalse(w.guildRoomAllMicIsBan)
        byChair("roomallbanned", "userId" to chair, "operateType" to 0)
        waitFor("own room's all_ban") { w.guildRoomAllMicIsBan }
        // The own room's mute-all sets only the guild tab's flag, not the box or team flags.
        assertFalse(w.boxFreeRoomAllMicIsBan || w.teamRoomAllMicIsBan)
    }

    @Test
    fun kickOutShowsTheDialogThenTheBanView() {
        joinAsMember()
        val other = player("role-3", "other", 2)
        byChair("joinroom", "userId" to other)
        // operateType 2 kicks; kicking another player must not show this user the kick dialog.
        byChair("banoperate", "operateUserId" to chair, "userId" to other, "operateType" to 2)
        idle()
        assertTrue(ShadowDialog.getShownDialogs().none { it is KickedTipDialog })
        byChair("banoperate", "operateUserId" to chair, "userId" to me, "operateType" to 2)
        waitFor("the kick dialog") { ShadowDialog.getShownDialogs().any { it is KickedTipDialog } }
        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<KickedTipDialog>().single()
        // The dialog names the chair who kicked the user.
        assertEquals("您被管理员[chair]请出频道\n10分钟后可重新进入房间", dialog.findViewById<TextView>(R.id.tv_content).text.toString())
        dialog.findViewById<View>(R.id.btn_cancel).performClick()
        assertFalse(dialog.isShowing)
        // Closing the dialog leaves the ban view, with its own text, in place of the room.
        assertEquals(View.VISIBLE, view<View>(R.id.roomIsBanLayout).visibility)
        assertEquals("您已被请出房间，10分钟内不能进入", text(R.id.roomIsBanDescTv))
    }

    @Test
    fun tipAndRowsNameTheActorFirstAndEveryKnownPlayer() {
        joinAsMember()
        val other = player("role-3", "other", 2)
        byChair("joinroom", "userId" to other)
        byChair("roomallbanned", "userId" to chair, "operateType" to 0)
        byChair("micoperate", "operateUserId" to chair, "userId" to other, "micIndex" to 1, "operateType" to 0)
        byChair("banoperate", "operateUserId" to chair, "userId" to other, "operateType" to 2)
        byChair("banoperate", "operateUserId" to chair, "userId" to me, "operateType" to 0)
        // The last operation mutes this user, whose name is name-role-1; the tip holds the newest
        // event, so the wait ends once that mute has arrived.
        waitFor("four rows") { rows().size == 4 && tip().contains("name-role-1") }
        // the chair mutes this player: both views name the chair before the player
        assertTrue(tip().indexOf("chair") in 0 until tip().indexOf("name-role-1"))
        val mute = rows().last()
        assertTrue(mute.indexOf("[chair]") in 0 until mute.indexOf("[name-role-1]"))
        // An empty bracket pair would show a player whose name was not known.
        assertTrue(rows().none { "[]" in it })
    }

    @Test
    fun aGuildTabWithNoRoomIgnoresTheOldRoomsEvents() {
        joinAsMember()
        val g = RTCRoomManager.getRTCOptions()!!.gameInfo
        // Leaves the guild tab with no room; the old room id is still what byChair uses.
        RTCRoomManager.guildHandle(2, g.guildId, g.guildName, g.uniqueId, g.originUserId, 0)
        settle()
        byChair("roomallbanned", "userId" to chair, "operateType" to 0)
        settle()
        assertEquals(View.VISIBLE, view<View>(R.id.roomIsBanLayout).visibility)
        assertEquals("还没有加入任何行会", text(R.id.roomIsBanDescTv))
        assertFalse(w.guildRoomAllMicIsBan)
        // Events from the old room reach neither the tip nor the chat rows.
        assertEquals("", tip())
        assertEquals(0, rows().size)
    }

    @Test
    fun changeRoomImMovesTheVoiceChannelToTheRelatedBoxRoom() {
        joinAsMember()
        // The guild room's voice channel is sdkVoice plus the room id, while the box room's
        // channel is the bare room id.
        assertTrue(inChannel("sdkVoice$room"))
        val box = asOther("createroom", "fromType" to 0, "userId" to 777, "nickName" to "box", "modelType" to 1) as Int
        // Relating a box room to the guild room moves this client's voice channel to the box
        // room's channel.
        asOther("relatebox", "boxRoomId" to box, "sdkRoomId" to room, "operateType" to 0)
        waitFor("the box room's channel") { inChannel("$box") }
    }

    @Test
    fun aMuteAllLiftedWhileOnAnotherTabIsGoneAfterTheRejoin() {
        joinAsMember()
        byChair("roomallbanned", "userId" to chair, "operateType" to 0)
        byChair("banoperate", "operateUserId" to chair, "userId" to me, "operateType" to 0)
        waitFor("both mutes") { w.guildRoomAllMicIsBan && w.guildRoomMicIsBan }
        // While the team tab is shown, the chair lifts the mute-all; the personal mute from above
        // stays.
        view<View>(R.id.tv_tab_team).performClick()
        byChair("roomallbanned", "userId" to chair, "operateType" to 1)
        view<View>(R.id.tv_tab_guild).performClick()
        settle()
        assertFalse(w.guildRoomAllMicIsBan)
        // After the rejoin only the personal mute is shown, so tabooTv carries the personal-mute
        // text.
        assertEquals("禁麦中", text(R.id.tabooTv))
    }

    @Test
    fun aCallbackThatClearsTheListDuringAnEventLeavesTheOthersServed() {
        joinAsMember()
        // A list that can be read safely while another thread appends to it, since waitFor reads
        // it while the callbacks add to it.
        val got = java.util.concurrent.CopyOnWriteArrayList<Boolean>()
        // Two callbacks are registered, and the first one clears the whole callback list while
        // handling the message.
        for (clears in listOf(true, false)) IMEventListenerUtils.get().addIMEventCallback(object : IMEventCallback {
            override fun onHandleMessage(messages: List<EMMessage>?) {
                got += clears
                if (clears) IMEventListenerUtils.get().removeIMEventCallback()
            }
            override fun onHandleVoice(speakers: Set<Int>?) {}
            override fun onHandJoinChannel(channel: String?, uid: Int, elapsed: Int) {}
        })
        byChair("roomallbanned", "userId" to chair, "operateType" to 0)
        // Both callbacks must run in registration order, so clearing the list during dispatch must
        // not stop the callback after it.
        waitFor("both callbacks") { got == listOf(true, false) }
    }
}
