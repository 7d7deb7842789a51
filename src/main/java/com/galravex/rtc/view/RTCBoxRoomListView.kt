/*
 * Custom ConstraintLayout that lists room members in a RecyclerView and shows an empty view when
 * there are none. Rows are bound in the adapter's onRoomDataProcess callback, which sets the name,
 * icons and role badge, and also re-applies each member's shield state to that member's remote
 * audio stream. newDataList holds the shown members. setMaiWeiData replaces it, while
 * updateOnSpeak and the two button handlers edit items in place and then redraw a row.
 */
package com.galravex.rtc.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager

import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.network.net.BaseHttpRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.rtc.RTCRoomManager
import com.galravex.rtc.entity.OnlinePersonsBean.RoomPersonInfo
import com.galravex.rtc.view.adapter.RoomListAdapter
import com.galravex.rtc.view.adapter.RoomListAdapter.RoomListener
import com.galravex.rtc.view.databinding.RoomListItemBinding
import com.galravex.rtc.view.databinding.ViewWheatPrefaceBinding

class RTCBoxRoomListView constructor(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs) {

    /**
     * attachToParent is true, so the inflated layout is already a child of this view.
     */
    private val mBinding: ViewWheatPrefaceBinding =
        ViewWheatPrefaceBinding.inflate(LayoutInflater.from(context), this, true)

    private var mAdapter: RoomListAdapter? = null
    /**
     * Holds the list last passed to setMaiWeiData; getCurMaiWeiData returns this object itself,
     * not a copy.
     */
    private var newDataList = mutableListOf<RoomPersonInfo>()

    //当前数据是否为空
    var currentIsEmptyData = true


    init {
        val layoutManager = LinearLayoutManager(context)//RecyclerView 布局管理器
        mBinding.voicePositionList.layoutManager = layoutManager
        mAdapter = RoomListAdapter()
        mBinding.voicePositionList.adapter = mAdapter
        mAdapter?.setOnRoomListener(object : RoomListener {
            override fun onRoomDataProcess(
                data: RoomPersonInfo,
                position: Int,
                binding: RoomListItemBinding
            ) {
                val boxUserId = RTCRoomManager.getRTCOptions()?.boxUserId
                binding.roomTextName.text = data.nickname
                if (data.isSpeaking == true) {
                    binding.speakingIv.setImageResource(R.mipmap.rtc_online)
                } else {
                    binding.speakingIv.setImageResource(R.mipmap.rtc_online_no)
                }
                // Buttons show only on the first 128 rows and never on the box user's own row. For
                // example, row 5 for another user with boxIsHomeowner false gets receiver VISIBLE
                // and horn GONE.
                if (position < 128 && boxUserId != data.userId) {
                    if (RTCRoomManager.getRTCOptions()?.boxIsHomeowner == true) {
                        binding.roomImgReceiver.visibility = VISIBLE
                        binding.roomImgHorn.visibility = VISIBLE
                    } else {
                        binding.roomImgReceiver.visibility = VISIBLE
                        binding.roomImgHorn.visibility = GONE
                    }
                } else {
                    binding.roomImgReceiver.visibility = GONE
                    binding.roomImgHorn.visibility = GONE
                }
                // roomImgBox is set VISIBLE again after the badge, so it ends up visible on every
                // row.
                binding.roomImgBox.visibility = GONE
                binding.roomImgGuild.visibility = GONE
                //权限
                when (data.roleId) {
                    -1 -> {
                        // roleId -1, 0, 1 and 2 each get their own badge; any other value uses the
                        // else badge.
                        binding.personVest.setImageResource(R.mipmap.ic_voice_vest_supertube)
                    }
                    0 -> {
                        binding.personVest.setImageResource(R.mipmap.ic_voice_vest_president)
                    }
                    1 -> {
                        binding.personVest.setImageResource(R.mipmap.ic_voice_vest_administrators)
                    }
                    2 -> {
                        binding.personVest.setImageResource(R.mipmap.ic_voice_vest_fellow)
                    }
                    else -> {
                        binding.personVest.setImageResource(R.mipmap.ic_voice_vest_tourist)
                    }
                }

                binding.roomImgBox.visibility = VISIBLE
                // Each bind mutes or unmutes this member's stream to match shieldStatus. If userId
                // or the engine is null, the audio change is skipped.
                if (data.shieldStatus == true) {
                    binding.roomImgReceiver.setImageResource(R.mipmap.rtc_receiver_room_no)
                    data.userId?.let {
                        RTCRoomManager.getRTCEngine()?.getAgoraUidByUserId(it, 0, false)?.let { agoraUid ->
                            RTCRoomManager.muteRemoteAudioStream(agoraUid, true)
                        }
                    }
                } else {
                    binding.roomImgReceiver.setImageResource(R.mipmap.rtc_receiver_room)
                    data.userId?.let {
                        RTCRoomManager.getRTCEngine()?.getAgoraUidByUserId(it, 0, false)?.let { agoraUid ->
                            RTCRoomManager.muteRemoteAudioStream(agoraUid, false)
                        }
                    }
                }
                // A muted member's speaking icon is replaced by the prohibition icon, which
                // overrides the speaking state set above.
                if (data.micStatus == true) {
                    binding.roomImgHorn.setImageResource(R.mipmap.rtc_horn_room_no)
                    binding.speakingIv.setImageResource(R.mipmap.rtc_prohibition)
                } else {
                    binding.roomImgHorn.setImageResource(R.mipmap.rtc_horn_room)
                }
                // Listeners are reset on every bind, so they capture this row's data and position.
                binding.roomImgHorn.setOnClickListener {
                    //设置用户禁言事件
                    setMemberTaboo(data, position)
                }
                binding.roomImgReceiver.setOnClickListener {
                    //设置用户声音屏蔽事件
                    setMemberVoiceShield(data, position)
                }
            }
        })
    }


    /**
     * 获取当前麦位数据
     */
    fun getCurMaiWeiData(): MutableList<RoomPersonInfo> {
        return newDataList
    }


    /**
     * 清空麦位数据
     */
    fun clearData() {
        // Runs only when the adapter exists. newDataList is always empty at the check, so the
        // empty view is shown.
        mAdapter?.run {
            clear()
            newDataList.clear()
            currentIsEmptyData = true
            if (newDataList.size == 0) {
                mBinding.emptyGroupView.visibility = VISIBLE
            } else {
                mBinding.emptyGroupView.visibility = GONE
            }
        }
    }

    /**
     * 给麦位列表设置数据
     */
    fun setMaiWeiData(list: MutableList<RoomPersonInfo>?) {
        // On null or empty input the old rows are cleared and the empty view shows.
        if (mAdapter == null || list == null || list.size <= 0) {
            clearData()
            // Set again because clearData does nothing when mAdapter is null.
            mBinding.emptyGroupView.visibility = VISIBLE
            currentIsEmptyData = true
            return
        }
        mBinding.emptyGroupView.visibility = GONE
        currentIsEmptyData = false
        mAdapter?.run {
            //清除原有数据
            clear()
            // The caller's list becomes newDataList itself, so the caller's later changes show
            // through here and in updateOnSpeak.
            newDataList = list
            mAdapter?.setDataList(list)
        }
    }

    /**
     * Marks a member as speaking when its userId, as a string, is in speakersUserIds, then redraws
     * that row. For example, ["7"] sets userId 7 to true and every other member to false.
     */
    fun updateOnSpeak(speakersUserIds: List<String>) {
        getCurMaiWeiData().forEach {
            it.isSpeaking = speakersUserIds.contains(it.userId.toString())
            mAdapter?.notifyItemChanged(getCurMaiWeiData().indexOf(it), newDataList)
        }
    }

    /**
     * Replaces the contents of newDataList in place and keeps the same list object; a null list
     * leaves it unchanged.
     */
    private fun setNewData(list: List<RoomPersonInfo>?) {
        list?.let {
            newDataList.clear()
            newDataList.addAll(it)
        }
    }

    /**
     * Sends the current micStatus as 1 or 0 and flips the local flag only on success. Nothing is
     * sent if boxUserId or stayRoomId is null.
     */
    private fun setMemberTaboo(roomPersonInfo: RoomPersonInfo, position: Int) {
        val callback: BaseHttpRequest.Callback<ResponseBean<*>> =
            object : BaseHttpRequest.Callback<ResponseBean<*>>() {
                override fun onRequestSuccess(data: ResponseBean<*>?) {
                    roomPersonInfo.micStatus = roomPersonInfo.micStatus != true
                    mAdapter?.notifyItemChanged(position, newDataList)
                }

                override fun onRequestDefeat(data: ResponseBean<*>?) {
                    Log.e(SDKConstant.SDK_TAG, "设置成员禁言操作失败")
                    data?.let {
                        // Only code 98004 shows its message to the user; other failures are just
                        // logged.
                        if (it.code == 98004) {
                            GMToastUtils.show(it.msg)
                        }
                    }
                }
            }
        val micStatus = if (roomPersonInfo.micStatus == true) {
            1
        } else {
            0
        }

        val boxUserId = RTCRoomManager.getRTCOptions()?.boxUserId
        if (boxUserId != null) {
            roomPersonInfo.stayRoomId?.let {
                RTCRoomManager.memberTaboo(
                    roomPersonInfo.userId!!,
                    0,
                    micStatus,
                    it,
                    boxUserId,
                    roomPersonInfo.isSdk ?: false,
                    callback
                )
            }
        }
    }

    /**
     * Shields or unshields a member and flips shieldStatus only on success. If boxRoomId or the
     * local user id is null, the local audio switch still happens but no request is sent.
     */
    private fun setMemberVoiceShield(roomPersonInfo: RoomPersonInfo, position: Int) {
        val callback: BaseHttpRequest.Callback<ResponseBean<*>> =
            object : BaseHttpRequest.Callback<ResponseBean<*>>() {
                override fun onRequestSuccess(data: ResponseBean<*>?) {
                    roomPersonInfo.shieldStatus = roomPersonInfo.shieldStatus != true
                    mAdapter?.notifyItemChanged(position, newDataList)
                }

                override fun onRequestDefeat(data: ResponseBean<*>?) {
                    // Restores the stream from the unchanged shieldStatus: muted if it was
                    // shielded, unmuted if not.
                    RTCRoomManager.muteRemoteAudioStream(roomPersonInfo.userId!!, roomPersonInfo.shieldStatus == true)
                    Log.e(SDKConstant.SDK_TAG, "设置成员声音屏蔽操作失败")
                }
            }
        // Sends the state before the toggle. For example, shieldStatus true sends 1 and unmutes
        // the member locally.
        val shieldStatus = if (roomPersonInfo.shieldStatus == true) {
            1
        } else {
            0
        }
        // Local audio changes before the request and is rolled back if the request fails.
        if (shieldStatus == 1) {//取消屏蔽
            RTCRoomManager.muteRemoteAudioStream(roomPersonInfo.userId!!, false)
        } else {
            RTCRoomManager.muteRemoteAudioStream(roomPersonInfo.userId!!, true)
        }

        val boxRoomId = RTCRoomManager.getRTCOptions()?.boxRoomId
        val localUserId = RTCRoomManager.getRTCOptions()?.gameInfo?.userId

        if (localUserId != null && boxRoomId != null) {
            RTCRoomManager.memberReceiverOperation(
                roomPersonInfo.userId!!,
                0,
                shieldStatus,
                boxRoomId,
                localUserId,
                roomPersonInfo.isSdk ?: false,
                callback
            )
        }
    }


}
