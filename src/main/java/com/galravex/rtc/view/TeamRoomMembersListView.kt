package com.galravex.rtc.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galravex.rtc.RTCRoomManager
import com.galravex.rtc.entity.OnlinePersonsBean
import com.galravex.rtc.view.adapter.TeamMembersListAdapter

/**
 * Member list of the team room.
 */
class TeamRoomMembersListView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {

    val mAdapter = TeamMembersListAdapter(context)

    private var currentIsEmptyData = true

    init {
        layoutManager = LinearLayoutManager(context)
        adapter = mAdapter
    }

    fun isTeamLeader(isLeader: Boolean) {
        mAdapter.currentUserIsTeamLeader = isLeader
        mAdapter.notifyDataSetChanged()
    }

    fun setCurrentIsEmptyData(isEmpty: Boolean) {
        currentIsEmptyData = isEmpty
    }

    fun getCurrentIsEmptyData(): Boolean = currentIsEmptyData

    fun setMaiWeiData(list: List<OnlinePersonsBean.RoomPersonInfo>?) {
        mAdapter.setDataList(list ?: emptyList())
        // The current user's row of a fresh list carries the team role: when it differs from the
        // stored teamRoleId, that role is kept and the room view redrawn (outside any row bind, so
        // a stale row never writes an old role back). roleId must be non-null here.
        val gameInfo = RTCRoomManager.getRTCOptions()?.gameInfo
        val own = list?.firstOrNull { it.userId == gameInfo?.userId }
        if (own != null && own.roleId != gameInfo?.teamRoleId) {
            gameInfo?.teamRoleId = own.roleId!!
            RTCRoomViewManager.get().updateRTCRoomView(context as Activity, 1)
        }
    }

    fun updateOnSpeak(speakersUserIds: List<String>) {
        mAdapter.dataList.forEachIndexed { index, data ->
            val speaking = speakersUserIds.contains(data.userId.toString())
            if (data.isSpeaking != speaking) {
                data.isSpeaking = speaking
                mAdapter.notifyItemChanged(index)
            }
        }
    }
}
