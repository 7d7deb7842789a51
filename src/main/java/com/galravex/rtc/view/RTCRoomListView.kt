/*
 * Shows a voice room's online members as a list and lets the local user mute or shield each one.
 * setMaiWeiData and clearData replace the rows held by both the adapter and newDataList, and
 * switch the empty view. The adapter calls the listener set in init for each bound row; it draws
 * icons from the row's flags and also pushes that row's shield state to the RTC engine. A click on
 * a horn or receiver icon sends a request through RTCRoomManager, and on success flips the row's
 * flag and rebinds only that row.
 */
package com.galravex.rtc.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.network.net.BaseHttpRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.rtc.RTCRoomCons
import com.galravex.rtc.RTCRoomManager
import com.galravex.rtc.entity.OnlinePersonsBean
import com.galravex.rtc.http.HeartBeatHelper
import com.galravex.rtc.view.adapter.RoomListAdapter
import com.galravex.rtc.view.databinding.RoomListItemBinding
import com.galravex.rtc.view.databinding.ViewWheatPrefaceBinding

class RTCRoomListView(
    var mContext: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(mContext, attrs) {

    /**
     * Inflated with attachToParent set to true, so the layout becomes a child of this
     * ConstraintLayout and needs no addView.
     */
    private val mBinding = ViewWheatPrefaceBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * After setMaiWeiData this is the caller's list object itself, not a copy, so later changes
     * the caller makes to it show here and in getCurMaiWeiData.
     */
    private var newDataList: MutableList<OnlinePersonsBean.RoomPersonInfo> = ArrayList()

    /**
     * True after clearData and after setMaiWeiData with no rows.
     */
    var currentIsEmptyData = true

    private var mAdapter: RoomListAdapter? = null

    init {
        mBinding.voicePositionList.run {
            layoutManager = LinearLayoutManager(context)
        }
        mAdapter = RoomListAdapter()
        mBinding.voicePositionList.adapter = mAdapter
        mAdapter?.setOnRoomListener(object : RoomListAdapter.RoomListener {
            // Runs on every bind of a row, so every view state below is set in both branches;
            // otherwise a recycled row would keep icons from the member it showed before.
            override fun onRoomDataProcess(
                data: OnlinePersonsBean.RoomPersonInfo, position: Int, binding: RoomListItemBinding
            ) {
                // 当前登录的用户的userId
                val localUserId = RTCRoomManager.getRTCOptions()?.gameInfo?.userId
                binding.roomTextName.text = data.nickname
                // The mute check further down can replace this icon, so a muted member shows the
                // prohibition icon even while speaking.
                binding.speakingIv.apply {
                    if (data.isSpeaking == true) {
                        setImageResource(R.mipmap.rtc_online)
                    } else {
                        setImageResource(R.mipmap.rtc_online_no)
                    }
                }
                // The local user's own row, and any row at position 128 or beyond, get no
                // controls. Other rows always show the receiver icon, and show the horn only when
                // the local role is GUILD_ROLE_ID_CHAIR.
                if (position >= 128 || localUserId == data.userId) {
                    binding.roomImgHorn.visibility = View.GONE
                    binding.roomImgReceiver.visibility = View.GONE
                } else {
                    if (RTCRoomManager.getRTCOptions()?.gameInfo?.roleId == RTCRoomCons.GUILD_ROLE_ID_CHAIR) {
                        binding.roomImgReceiver.visibility = View.VISIBLE
                        binding.roomImgHorn.visibility = View.VISIBLE
                    } else {
                        binding.roomImgReceiver.visibility = View.VISIBLE
                        binding.roomImgHorn.visibility = View.GONE
                    }
                }
                // A roleId of -1 and the three guild role constants each map to their own vest;
                // null or any other value falls to the tourist vest.
                when (data.roleId) {
                    -1 -> {
                        binding.personVest.setImageResource(R.mipmap.ic_voice_vest_supertube)
                    }
                    RTCRoomCons.GUILD_ROLE_ID_CHAIR -> {
                        binding.personVest.setImageResource(R.mipmap.ic_voice_vest_president)
                    }
                    RTCRoomCons.GUILD_ROLE_ID_VICE_CHAIR -> {
                        binding.personVest.setImageResource(R.mipmap.ic_voice_vest_administrators)
                    }
                    RTCRoomCons.GUILD_ROLE_ID_MEMBER -> {
                        binding.personVest.setImageResource(R.mipmap.ic_voice_vest_fellow)
                    }
                    else -> {
                        binding.personVest.setImageResource(R.mipmap.ic_voice_vest_tourist)
                    }
                }
                // Keeps the stored local role in step with the role the list reports, then
                // rebuilds the room view with mode 1; the cast needs this view's context to be an
                // Activity.
                if (localUserId == data.userId) {
                    // 当前登录用户的角色发生变化时同步并刷新房间视图
                    if (data.roleId != RTCRoomManager.getRTCOptions()?.gameInfo?.roleId) {
                        RTCRoomManager.getRTCOptions()?.gameInfo?.roleId = data.roleId!!
                        RTCRoomViewManager.get()
                            .updateRTCRoomView(context as Activity, 1)
                    }
                }
                if (data.fromBox == true) {
                    // 来自盒子的用户显示盒子标记
                    binding.roomImgBox.visibility = View.VISIBLE
                } else {
                    binding.roomImgBox.visibility = View.GONE
                }
                if (data.isSdk == true) {
                    // 来自SDK的用户显示公会标记
                    binding.roomImgGuild.visibility = View.VISIBLE
                } else {
                    binding.roomImgGuild.visibility = View.GONE
                }
                // Binding also applies the mute to the engine, so audio follows shieldStatus each
                // time the row is drawn. When the userId is null or no engine is present, no mute
                // call is made.
                if (data.shieldStatus == true) {
                    // 屏蔽接收
                    binding.roomImgReceiver.setImageResource(R.mipmap.rtc_receiver_room_no)
                    val agoraUid: Int? = data.userId?.let { userId ->
                        RTCRoomManager.getRTCEngine()?.getAgoraUidByUserId(
                            userId, 1, data.isSdk!!
                        )
                    }
                    agoraUid?.let { RTCRoomManager.muteRemoteAudioStream(it, true) }
                } else {
                    // 未屏蔽接收
                    binding.roomImgReceiver.setImageResource(R.mipmap.rtc_receiver_room)
                    val agoraUid: Int? = data.userId?.let { userId ->
                        RTCRoomManager.getRTCEngine()?.getAgoraUidByUserId(
                            userId, 1, data.isSdk!!
                        )
                    }
                    agoraUid?.let { RTCRoomManager.muteRemoteAudioStream(it, false) }
                }
                if (data.micStatus == true) {
                    //已禁言
                    binding.roomImgHorn.setImageResource(R.mipmap.rtc_horn_room_no)
                    binding.speakingIv.setImageResource(R.mipmap.rtc_prohibition)
                } else {
                    //未禁言
                    binding.roomImgHorn.setImageResource(R.mipmap.rtc_horn_room)
                }
                // Listeners are set again on each bind, so a click acts on the data and position
                // from the latest bind.
                binding.roomImgHorn.setOnClickListener {
                    // 成员禁言操作
                    setMemberTaboo(data, position)
                }
                binding.roomImgReceiver.setOnClickListener {
                    // 成员屏蔽接收操作
                    setMemberVoiceShield(data, position)
                }
            }
        })
    }

    /**
     * mAdapter is assigned in init, so this branch runs unless the adapter was later set to null.
     */
    fun clearData() {
        if (mAdapter != null) {
            mAdapter?.clear()
            newDataList.clear()
            currentIsEmptyData = true
            if (newDataList.size == 0) {
                mBinding.emptyGroupView.visibility = View.VISIBLE
            } else {
                mBinding.emptyGroupView.visibility = View.GONE
            }
        }
    }


    /**
     * 设置成员麦位数据
     * @param list 数据
     */
    fun setMaiWeiData(list: MutableList<OnlinePersonsBean.RoomPersonInfo>?) {
        // A null or empty list clears the previous rows and shows the empty view.
        if (mAdapter == null || list == null || list.size <= 0) {
            clearData()
            mBinding.emptyGroupView.visibility = View.VISIBLE
            currentIsEmptyData = true
            return
        }
        mBinding.emptyGroupView.visibility = View.GONE
        currentIsEmptyData = false
        // The old rows are cleared before the new list is handed to the adapter.
        mAdapter?.run {
            clear()
            newDataList = list
            setDataList(list)
        }
    }

    /**
     * 获取当前声音位置麦位数据
     * @return 数据
     */
    fun getCurMaiWeiData(): List<OnlinePersonsBean.RoomPersonInfo> {
        return newDataList
    }

    /**
     * For each row, isSpeaking becomes true only when the string form of its userId is in the
     * list. For example, ids ["12"] with userId 12 gives true; a null userId is compared as
     * "null". indexOf finds the first equal row, and newDataList is passed as the payload so only
     * that row is redrawn.
     */
    fun updateOnSpeak(speakersUserIds: List<String>) {
        for (data in getCurMaiWeiData()) {
            data.isSpeaking = speakersUserIds.contains(data.userId.toString())
            mAdapter?.notifyItemChanged(getCurMaiWeiData().indexOf(data), newDataList)
        }
    }

    /**
     * 设置数据
     * @param list 数据
     */
    private fun setNewData(list: MutableList<OnlinePersonsBean.RoomPersonInfo>?) {
        if (list == null) {
            return
        }
        newDataList.clear()
        newDataList.addAll(list)
    }

    /**
     * 成员禁言操作
     * @param roomPersonInfo 数据
     * @param position 位置
     */
    private fun setMemberTaboo(roomPersonInfo: OnlinePersonsBean.RoomPersonInfo, position: Int) {
        val callback: BaseHttpRequest.Callback<ResponseBean<*>> =
            object : BaseHttpRequest.Callback<ResponseBean<*>>() {
                override fun onRequestSuccess(data: ResponseBean<*>?) {
                    // On success the flag is toggled: null or false becomes true, and true becomes
                    // false. Then the single row is rebound, which redraws the horn and speaking
                    // icons.
                    roomPersonInfo.micStatus = roomPersonInfo.micStatus != true
                    mAdapter?.notifyItemChanged(position, newDataList)
                }

                override fun onRequestDefeat(data: ResponseBean<*>?) {
                    Log.e(SDKConstant.SDK_TAG, "设置成员禁言操作失败")
                    data?.run {
                        // Only failure code 98004 shows the server's message to the user; all
                        // other failures are only logged.
                        if (98004 == data.code) {
                            GMToastUtils.show(data.msg)
                        }
                    }
                }
            }
        // Sends the member's current state, 1 when muted and 0 otherwise, and flips it locally
        // only after success. No request is sent when the local userId is unknown.
        val micStatus = if (roomPersonInfo.micStatus == true) 1 else 0
        val localUserUid = RTCRoomManager.getRTCOptions()?.gameInfo?.userId
        localUserUid?.let {
            RTCRoomManager.memberTaboo(
                roomPersonInfo.userId!!,
                1,
                micStatus,
                HeartBeatHelper.get().mGuildRoomId,
                it,
                roomPersonInfo.isSdk ?: false,
                callback
            )
        }
    }


    /**
     * 成员屏蔽接收操作
     * @param roomPersonInfo 数据
     * @param position 位置
     */
    private fun setMemberVoiceShield(roomPersonInfo: OnlinePersonsBean.RoomPersonInfo, position: Int) {
        val callback: BaseHttpRequest.Callback<ResponseBean<*>> =
            object : BaseHttpRequest.Callback<ResponseBean<*>>() {
                override fun onRequestSuccess(data: ResponseBean<*>?) {
                    roomPersonInfo.shieldStatus = roomPersonInfo.shieldStatus != true
                    mAdapter?.notifyItemChanged(position, newDataList)
                }

                override fun onRequestDefeat(data: ResponseBean<*>?) {
                    // Restores the engine mute to the shieldStatus that was unchanged, undoing the
                    // early toggle made before the request.
                    RTCRoomManager.muteRemoteAudioStream(roomPersonInfo.userId!!, roomPersonInfo.shieldStatus == true)
                    Log.e(SDKConstant.SDK_TAG, "设置成员屏蔽接收操作失败")
                }
            }
        // Example: when shieldStatus is true the flag is 1, so the member is unmuted locally at
        // once and 1 is sent; on success shieldStatus flips to false and the rebind leaves the
        // engine unmuted.
        val shieldFlag = if (roomPersonInfo.shieldStatus == true) 1 else 0
        // Local muting is applied at once, before the server answers. onRequestDefeat undoes it.
        if (shieldFlag == 1) {
            RTCRoomManager.muteRemoteAudioStream(roomPersonInfo.userId!!, false)
        } else {
            RTCRoomManager.muteRemoteAudioStream(roomPersonInfo.userId!!, true)
        }
        // The guild room id is read from HeartBeatHelper when the click happens, not when the row
        // was bound.
        val guildRoomId = HeartBeatHelper.get().mGuildRoomId
        val localUserId = RTCRoomManager.getRTCOptions()?.gameInfo?.userId
        val sdk = roomPersonInfo.isSdk ?: false

        localUserId?.let {
            RTCRoomManager.memberReceiverOperation(
                roomPersonInfo.userId!!,
                1,
                shieldFlag,
                guildRoomId,
                it,
                sdk,
                callback
            )
        }
    }
}
