/*
 * Inflates room_list_item rows through BaseRVAdapter but leaves filling them to a single
 * RoomListener, which receives each row's data, position and binding.
 */
package com.galravex.rtc.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.galravex.rtc.entity.OnlinePersonsBean
import com.galravex.rtc.view.databinding.RoomListItemBinding

/**
 * Online member rows (room_list_item); the owning list view fills each row through [RoomListener].
 */
class RoomListAdapter : BaseRVAdapter<OnlinePersonsBean.RoomPersonInfo, RoomListItemBinding>() {
    /**
     * Holds only one listener; setting it again replaces the previous one.
     */
    private var mRoomListener: RoomListener? = null

    fun setOnRoomListener(listener: RoomListener) {
        mRoomListener = listener
    }

    override fun onBindingView(viewGroup: ViewGroup?, viewType: Int): RoomListItemBinding {
        return RoomListItemBinding.inflate(LayoutInflater.from(viewGroup?.context), viewGroup, false)
    }

    override fun onBindingData(
        holder: BaseViewHolder<RoomListItemBinding>?,
        data: OnlinePersonsBean.RoomPersonInfo,
        position: Int
    ) {
        // With no listener set, or a null holder, the row stays as inflated, or as last bound when
        // recycled.
        holder?.let { mRoomListener?.onRoomDataProcess(data, position, it.viewBinding) }
    }

    interface RoomListener {
        fun onRoomDataProcess(data: OnlinePersonsBean.RoomPersonInfo, position: Int, binding: RoomListItemBinding)
    }
}
