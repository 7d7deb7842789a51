/*
 * Tests relating a guild voice room to a box user's voice room from the guild tab of the room
 * window. Each test makes the box room with boxRoom, may have other guilds relate their rooms
 * first with otherGuildRelates, starts the SDK with box options, opens the window and taps. It
 * then checks the window's views and toasts, and checks the back end's related list through
 * related. The sign-out step after each test undoes the login user id that the last test sets.
 */
package com.galravex.rtc.view

import com.galravex.lib.authentication.SDKServiceUtil
import com.galravex.rtc.RTCRoomManager
import com.galravex.rtc.entity.RelatedGuildListBean
import com.galravex.rtc.http.HeartBeatHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class RelateBoxRoomTest : WindowTestBase() {

    /**
     * The login service's user id is shared state, and the no-box-room test sets it. If it were
     * not cleared, a later test started without a box user id would take "777" as its box user.
     */
    @After
    fun signOut() {
        SDKServiceUtil.getLoginService().userId = ""
    }

    /**
     * Asks the back end for the guild rooms related to box and keeps only their room ids. A
     * missing data or list throws through the !! and fails the test.
     */
    private fun related(box: Int) =
        answer<RelatedGuildListBean> { RTCRoomManager.queryRelatedGuildList(box, 1, 10, it) }.data!!.list!!.map { it.roomId }

    /** Another guild's chair relates their guild room to [box]. */
    private fun otherGuildRelates(box: Int, n: Int) {
        // Building the unique id and guild id from n makes each call a distinct chair and guild,
        // so three calls with n from 1 to 3 give three related rooms.
        val chair = asOther("initentergame", "gameId" to 101, "uniqueId" to "chair$n", "guildId" to "g$n", "roleId" to 0) as Int
        val room = asOther("createroom", "fromType" to 1, "userId" to chair, "guildId" to "g$n", "guildName" to "G$n", "modelType" to 1)
        asOther("relatebox", "boxRoomId" to box, "sdkRoomId" to room, "operateType" to 0)
    }

    @Test
    fun createAndRelateMakesTheGuildRoomAndRelatesItToTheBoxRoom() {
        // The box owner has no guild room yet, so the guild tab shows the empty text. The single
        // tap on the panel both creates the room and relates it, and the heartbeat's guild room id
        // is then the only related room.
        val box = boxRoom(777)
        startSdk(boxOptions(777, box))
        open()
        tap(R.id.tv_tab_guild)
        assertEquals("您暂未创建语音房间", text(R.id.emptyRoomTv))
        tap(R.id.createAndRelationRoomIv)
        waitFor("the relate panel") { text(R.id.createRelationTv) == "创建并关联" }
        assertTrue(shown(R.id.createAndRelationRoomLayout))
        tap(R.id.createAndRelationLayout)
        waitFor("the relation") { window.currentRelationSuccess }
        settle()
        val guild = HeartBeatHelper.get().mGuildRoomId
        assertEquals(listOf(guild), related(box))
        assertTrue(ShadowToast.showedToast("关联盒子语音房成功"))
    }

    @Test
    fun relateButtonRelatesTheExistingRoomListsRelatedGuildsAndTheWindowThenOpensOnTheGuild() {
        val box = boxRoom(777)
        otherGuildRelates(box, 1)
        startSdk(boxOptions(777, box))
        val guild = createGuildRoom()
        RTCRoomManager.startHeartBeat()
        waitFor("the heartbeat") { HeartBeatHelper.get().mGuildRoomId == guild }
        open()
        tap(R.id.tv_tab_guild)
        waitFor("the relate button") { shown(R.id.relationRoomTv) }
        tap(R.id.relationRoomTv)
        waitFor("the related guilds") { window.relatedGuildListAdapter!!.itemCount == 1 }
        // One other guild is already related, so the panel reads "relate" rather than "create and
        // relate" and counts one related guild.
        assertEquals("关联996传奇盒子语音房间", text(R.id.createRelationTv))
        assertTrue(text(R.id.relationGuildDescTv).endsWith("当前关联1 个行会"))
        assertTrue(shown(R.id.relationGuildHeadLayout))
        tap(R.id.createAndRelationLayout)
        waitFor("the relation") { related(box).size == 2 && window.currentRelationSuccess }
        assertTrue(guild in related(box))
        // related now: the box owner's window opens on the guild tab
        waitFor("the relation seen") { RTCRoomManager.getRTCOptions()!!.boxIsRelation }
        RTCRoomViewManager.get().destroyRoomPopWindow()
        open()
        assertEquals(1, window.currentTabIndex)
    }

    @Test
    fun atTheLimitOnlyDirectCreationIsOffered() {
        val box = boxRoom(777)
        // Three other guilds fill the box. The panel then offers only direct creation, and the new
        // guild room stays out of the related list, which still holds 3.
        for (n in 1..3) otherGuildRelates(box, n)
        startSdk(boxOptions(777, box))
        open()
        tap(R.id.tv_tab_guild)
        tap(R.id.createAndRelationRoomIv)
        waitFor("the relate panel") { text(R.id.createRelationTv) == "直接创建" }
        assertTrue(text(R.id.relationGuildDescTv).endsWith("无法继续关联行会"))
        tap(R.id.createAndRelationLayout)
        waitFor("the guild room") { HeartBeatHelper.get().mGuildRoomId != 0 && shown(R.id.guildRoomLayout) }
        assertFalse(HeartBeatHelper.get().mGuildRoomId in related(box))
        assertEquals(3, related(box).size)
    }

    @Test
    fun noBoxRoomOrABannedOneCannotBeRelated() {
        // no box user id from the host: the signed-in box account's id is used
        SDKServiceUtil.getLoginService().userId = "777"
        startSdk()
        open()
        waitFor("the create buttons") { shown(R.id.createAndRelationRoomIv) }
        tap(R.id.createAndRelationRoomIv)
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "您需要在996传奇盒子APP中\n创建语音房间才可进行关联" }
        // The first tap happened before any box room existed. This call creates the box room for
        // 777 and bans it, so the second tap meets the ban instead.
        backend.setRoomBanned(boxRoom(777), "封禁")
        tap(R.id.createAndRelationRoomIv)
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "语音房间封禁中，无法进行关联" }
        assertFalse(shown(R.id.createAndRelationRoomLayout))
        assertEquals(R.mipmap.rtc_create_relation_room_gray, icon(R.id.createAndRelationRoomIv))
        assertEquals(777, RTCRoomManager.getRTCOptions()!!.boxUserId)
    }
}
