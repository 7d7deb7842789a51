/*
 * Shows room seats as a five-column grid and turns taps on a seat into server requests through
 * RTCRoomManager. setMaiWeiData hands the list to the adapter and copies it into newDataList,
 * which the click handlers and TabooCallback index by adapter position, so both must keep the same
 * order. mType picks box-room ids from getRTCOptions or guild-room ids from gameInfo and
 * HeartBeatHelper; roomType 2000 enables the mute and remove actions. Seat numbers sent to the
 * server are position + 1.
 */
package com.galravex.rtc.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager

import com.galravex.lib.util.GMToastUtils
import com.galravex.rtc.RTCRoomManager
import com.galravex.rtc.entity.MicPersonListBean
import com.galravex.rtc.http.HeartBeatHelper
import com.galravex.rtc.view.adapter.VRoomWheatPrefaceAdapter
import com.galravex.rtc.view.databinding.ViewWheatPrefaceBinding

class VRoomWheatPrefaceView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
): ConstraintLayout(context, attrs) {

    internal var mAdapter: VRoomWheatPrefaceAdapter? = null
    private val mBinding = ViewWheatPrefaceBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * 0 sends box-room requests; any other value sends guild-room requests.
     */
    private var mType = 0
    /**
     * Copy of the last list set; TabooCallback flips closeMicStatus on its entries in place and
     * redraws.
     */
    internal var newDataList: MutableList<MicPersonListBean> = mutableListOf()
    /**
     * Starts at 1000; only 2000 enables mute and remove taps, and it reaches the adapter only on
     * setMaiWeiData.
     */
    private var roomType = 1000

    /**
     * Returns the live list, not a copy, so callers see later changes.
     */
    fun getCurMaiWeiData(): List<MicPersonListBean> {
        return newDataList
    }

    fun setRoomType(roomType: Int) {
        this.roomType = roomType
    }

    fun clearData() {
        mAdapter?.run {
            clear()
            newDataList.clear()
            // The list was just cleared, so the empty view is always shown here; the grid's own
            // visibility is left unchanged.
            if (newDataList.size == 0) {
                mBinding.emptyGroupView.visibility = View.VISIBLE
            } else {
                mBinding.emptyGroupView.visibility = View.GONE
            }
        }
    }

    fun setType(type: Int) {
        mType = type
    }

    init {
        // Five columns, matching the column count given to the divider below.
        mBinding.voicePositionList.layoutManager = GridLayoutManager(context, 5)
        mAdapter = VRoomWheatPrefaceAdapter(context)
        mBinding.voicePositionList.adapter = mAdapter
        // Top and bottom divider heights are both set to dp_25.
        GridDividerMutilRow(
            context,
            mBinding.voicePositionList.resources.getDimensionPixelSize(R.dimen.dp_0),
            mBinding.voicePositionList.resources.getDimensionPixelSize(R.dimen.dp_25),
            mBinding.voicePositionList.resources.getDimensionPixelSize(R.dimen.dp_0),
            5
        ).apply {
            setBottomDividerHeight(
                mBinding.voicePositionList.resources.getDimensionPixelSize(
                    R.dimen.dp_25
                )
            )
            setTopDividerHeight(
                mBinding.voicePositionList.resources.getDimensionPixelSize(
                    R.dimen.dp_25
                )
            )
        }.run {
            mBinding.voicePositionList.addItemDecoration(this)
        }
        mAdapter?.setOnClickListener(object : VRoomWheatPrefaceAdapter.ClickListener {
            override fun onClickItem(position: Int) {
                // micStatus 11 and 12 stop the tap with the occupied or locked toast; any other
                // status goes on to a request.
                if (newDataList[position].micStatus == 11) {
                    GMToastUtils.show("该麦位已被占用")
                    return
                }
                if (newDataList[position].micStatus == 12) {
                    GMToastUtils.show("该麦位已被锁")
                    return
                }
                if (mType == 0) {
                    // Target and operator are both the current user, and each !! throws if the
                    // options or those ids are null; tapping the third cell sends seat 3.
                    RTCRoomManager.micOperate(0, position + 1, 0, RTCRoomManager.getRTCOptions()?.boxUserId!!, RTCRoomManager.getRTCOptions()?.boxRoomId!!,
                        RTCRoomManager.getRTCOptions()?.boxUserId!!, false, ItemCallback())
                } else {
                    // The guild room passes the seat's isSdk, taking true when it is null.
                    RTCRoomManager.micOperate(1, position + 1, 0, RTCRoomManager.getRTCOptions()?.gameInfo?.userId!!, HeartBeatHelper.get().mGuildRoomId,
                        RTCRoomManager.getRTCOptions()?.gameInfo?.userId!!, newDataList[position].isSdk ?: true, ItemCallback())
                }
            }

            override fun onClickTaboo(position: Int) {
                // Mute and remove taps are ignored unless roomType is 2000.
                if (roomType == 2000) {
                    if (mType == 0) {
                        // Sends 1 when closeMicStatus is true and 0 otherwise, null included;
                        // stayRoomId!! throws if the seat has none.
                        RTCRoomManager.memberTaboo(newDataList[position].userId, 0, if (newDataList[position].closeMicStatus == true) 1 else 0, newDataList[position].stayRoomId!!,
                            RTCRoomManager.getRTCOptions()?.boxUserId!!, false, TabooCallback(this@VRoomWheatPrefaceView, position))
                    } else {
                        RTCRoomManager.memberTaboo(newDataList[position].userId, 1, if (newDataList[position].closeMicStatus == true) 1 else 0, HeartBeatHelper.get().mGuildRoomId,
                            RTCRoomManager.getRTCOptions()?.gameInfo?.userId!!, newDataList[position].isSdk ?: true, TabooCallback(this@VRoomWheatPrefaceView, position))
                    }
                }
            }

            // The target is the seat occupant's userId, so the current user acts on someone else;
            // a success changes no local data.
            override fun onClickDownWheat(position: Int) {
                if (roomType == 2000) {
                    if (mType == 0) {
                        RTCRoomManager.micOperate(0, position + 1, 1, RTCRoomManager.getRTCOptions()?.boxUserId!!, RTCRoomManager.getRTCOptions()?.boxRoomId!!,
                            newDataList[position].userId, false, DownWheatCallback())
                    } else {
                        RTCRoomManager.micOperate(1, position + 1, 1, RTCRoomManager.getRTCOptions()?.gameInfo?.userId!!, HeartBeatHelper.get().mGuildRoomId,
                            newDataList[position].userId, newDataList[position].isSdk ?: true, DownWheatCallback())
                    }
                }
            }

        })
    }

    /**
     * roomType must be set before this call to reach the adapter; the adapter and newDataList get
     * the same list, so positions line up.
     */
    fun setMaiWeiData(list: List<MicPersonListBean>) {
        mAdapter?.setRoomType(roomType)
        mAdapter?.clear()
        mAdapter?.setDataList(list)
        setNewData(list)
    }

    /**
     * Refills the existing list object, so a reference from getCurMaiWeiData stays valid; empty
     * input hides the grid and shows the empty view.
     */
    private fun setNewData(list: List<MicPersonListBean>) {
        newDataList.clear()
        newDataList.addAll(list)
        if (newDataList.size == 0) {
            mBinding.voicePositionList.visibility = View.GONE
            mBinding.emptyGroupView.visibility = View.VISIBLE
        } else {
            mBinding.voicePositionList.visibility = View.VISIBLE
            mBinding.emptyGroupView.visibility = View.GONE
        }
    }
}
