/*
 * Renders each member row of a team voice room and lets the viewer toggle, through server
 * requests, whether that member's audio is received and whether they are muted. Binding reads the
 * member's flags to pick icons and set control visibility. It also reapplies the receive mute to
 * the RTC engine on every bind. A click sends a request, and success flips the flag on the shared
 * member object and redraws that row, so the next bind reflects the new state.
 * currentUserIsTeamLeader should be set before rows bind, since it decides whether the mic control
 * appears.
 */
package com.galravex.rtc.view.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.network.net.BaseHttpRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.rtc.RTCRoomManager
import com.galravex.rtc.entity.OnlinePersonsBean
import com.galravex.rtc.http.HeartBeatHelper
import com.galravex.rtc.view.R
import com.galravex.rtc.view.databinding.ItemTeamRoomMembersBinding

class TeamMembersListAdapter(var mContext: Context) :
    BaseRVAdapter<OnlinePersonsBean.RoomPersonInfo, ItemTeamRoomMembersBinding>() {
    /**
     * Nullable, and only true shows the mic control on other members' rows; null and false behave
     * the same.
     */
    var currentUserIsTeamLeader: Boolean? = false

    override fun onBindingView(viewGroup: ViewGroup?, viewType: Int): ItemTeamRoomMembersBinding {
        return ItemTeamRoomMembersBinding.inflate(
            LayoutInflater.from(viewGroup?.context),
            viewGroup,
            false
        )
    }

    override fun onBindingData(
        holder: BaseViewHolder<ItemTeamRoomMembersBinding>?,
        data: OnlinePersonsBean.RoomPersonInfo,
        position: Int
    ) {
        val binding = holder?.viewBinding
        binding?.nickNameTv?.text = data.nickname
        // The micStatus branch below may overwrite this speaking icon, so it has to stay after
        // this step.
        if (data.isSpeaking == true) {
            binding?.speakingIv?.setImageResource(R.mipmap.rtc_online)
        } else {
            binding?.speakingIv?.setImageResource(R.mipmap.rtc_online_no)
        }
        // Only roleId 0 shows the leader badge, and the memberMicIv visibility set here is
        // overridden by the position and leader checks further down.
        if (data.roleId != 0) {
            binding?.teamLeaderIv?.visibility = View.GONE
            binding?.memberMicIv?.visibility = View.GONE
        } else {
            binding?.teamLeaderIv?.visibility = View.VISIBLE
            binding?.memberMicIv?.visibility = View.VISIBLE
        }

        if (data.fromBox == true) {
            binding?.box996RoomMemberIv?.visibility = View.VISIBLE
        } else {
            binding?.box996RoomMemberIv?.visibility = View.GONE
        }

        if (data.shieldStatus == true) {
            binding?.memberReceiverIv?.setImageResource(R.mipmap.rtc_receiver_room_no)
            // The engine mute is pushed on every bind, not only on click; if the uid lookup yields
            // null, no mute call is made.
            data.userId?.let { RTCRoomManager.getRTCEngine()?.getAgoraUidByUserId(it, 2, false)?.let { uid ->
                RTCRoomManager.muteRemoteAudioStream(uid, true)
            } }
        } else {
            binding?.memberReceiverIv?.setImageResource(R.mipmap.rtc_receiver_room)
            data.userId?.let { RTCRoomManager.getRTCEngine()?.getAgoraUidByUserId(it, 2, false)?.let { uid ->
                RTCRoomManager.muteRemoteAudioStream(uid, false)
            } }
        }
        if (data.micStatus == true) {
            binding?.memberMicIv?.setImageResource(R.mipmap.rtc_horn_room_no)
            binding?.speakingIv?.setImageResource(R.mipmap.rtc_prohibition)
        } else {
            binding?.memberMicIv?.setImageResource(R.mipmap.rtc_horn_room)
        }
        // Each later check overrides the earlier ones: a non-leader viewing a roleId 0 member at
        // position 5 sees the receiver control but no mic control, even though the roleId branch
        // made it visible.
        if (position >= 128) {
            binding?.memberReceiverIv?.visibility = View.GONE
            binding?.memberMicIv?.visibility = View.GONE
        } else if (currentUserIsTeamLeader == true) {
            binding?.memberReceiverIv?.visibility = View.VISIBLE
            binding?.memberMicIv?.visibility = View.VISIBLE
        } else {
            binding?.memberReceiverIv?.visibility = View.VISIBLE
            binding?.memberMicIv?.visibility = View.GONE
        }

        // The viewer's own row never shows either control, whatever the earlier checks set.
        if (data.userId == RTCRoomManager.getRTCOptions()?.gameInfo?.userId) {
            binding?.memberReceiverIv?.visibility = View.GONE
            binding?.memberMicIv?.visibility = View.GONE
        }

        // Both listeners capture the position from this bind, and their callbacks pass that index
        // to notifyItemChanged.
        binding?.memberReceiverIv?.setOnClickListener {
            setReceiverMemberVoice(
                data, position
            )
        }
        binding?.memberMicIv?.setOnClickListener { setMemberTaboo(data, position) }
    }

    /**
     * 设置成员频道内容
     */
    private fun setReceiverMemberVoice(
        roomPersonInfo: OnlinePersonsBean.RoomPersonInfo,
        position: Int
    ) {
        val callback: BaseHttpRequest.Callback<ResponseBean<*>?> =
            object : BaseHttpRequest.Callback<ResponseBean<*>?>() {
                override fun onRequestSuccess(data: ResponseBean<*>?) {
                    // The flag only flips once the server confirms, and the row redraw then
                    // rebinds and pushes the matching engine mute.
                    roomPersonInfo.shieldStatus = roomPersonInfo.shieldStatus != true
                    notifyItemChanged(position)
                }

                override fun onRequestDefeat(data: ResponseBean<*>?) {
                    // Reapplies the mute for the unchanged shieldStatus, because the flag is only
                    // toggled on success.
                    RTCRoomManager.muteRemoteAudioStream(roomPersonInfo.userId!!, roomPersonInfo.shieldStatus == true)
                    // Only this code shows the server's message to the user; other failures stay
                    // silent.
                    if (data?.code == 98004) {
                        GMToastUtils.show(data.msg)
                    }
                }
            }
        // The local mute flips at once, before the server answers, and is undone if it fails. The
        // flag sent is the state before the toggle.
        val shieldStatus = roomPersonInfo.shieldStatus == true
        if (shieldStatus) {
            RTCRoomManager.muteRemoteAudioStream(roomPersonInfo.userId!!, false)
        } else {
            RTCRoomManager.muteRemoteAudioStream(roomPersonInfo.userId!!, true)
        }


        // Nothing is sent when the viewer's user id is missing.
        RTCRoomManager.getRTCOptions()?.gameInfo?.userId?.let {
            RTCRoomManager.memberReceiverOperation(
                roomPersonInfo.userId!!,
                2,
                if (shieldStatus) 1 else 0,
                HeartBeatHelper.get().mTeamRoomId, it,
                roomPersonInfo.isSdk ?: false, callback
            );
        }
    }

    /**
     * 设置成员禁言
     */
    private fun setMemberTaboo(roomPersonInfo: OnlinePersonsBean.RoomPersonInfo, position: Int) {
        val callback: BaseHttpRequest.Callback<ResponseBean<*>?> =
            object : BaseHttpRequest.Callback<ResponseBean<*>?>() {
                override fun onRequestSuccess(data: ResponseBean<*>?) {
                    // micStatus changes only on success, and a failure leaves the row as drawn.
                    roomPersonInfo.micStatus = roomPersonInfo.micStatus != true
                    notifyItemChanged(position)
                }

                override fun onRequestDefeat(data: ResponseBean<*>?) {
                    Log.e(SDKConstant.SDK_TAG, "设置成员禁言操作失败")
                    if (data?.code == 98004) {
                        GMToastUtils.show(data.msg)
                    }
                }
            }

        RTCRoomManager.getRTCOptions()?.gameInfo?.userId?.let {
            RTCRoomManager.memberTaboo(
                roomPersonInfo.userId!!,
                2,
                if (roomPersonInfo.micStatus == true) 1 else 0,
                HeartBeatHelper.get().mTeamRoomId, it,
                roomPersonInfo.isSdk ?: false, callback
            );
        }
    }
}
