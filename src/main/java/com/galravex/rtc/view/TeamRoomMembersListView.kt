package com.galravex.rtc.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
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
