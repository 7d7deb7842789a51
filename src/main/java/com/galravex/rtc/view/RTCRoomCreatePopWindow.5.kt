/*
 * Runs a voice-room popup that serves two tabs, chosen by currentTabIndex, and swaps which layouts
 * are visible after server calls. showDialog either sends the user to the app's system settings or
 * asks for the record-audio permission. switchRoomModel posts a mode change for the active tab. On
 * success it toggles between the per-mode layout and the mic-seat list, which initWheatPrefaceList
 * fills from a mic-person request. showKickOutView hides every section except the ban notice. All
 * views are nullable fields shared by these methods, so each update does nothing for a view that
 * is still null.
 */
package com.galravex.rtc.view

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.network.net.BaseHttpRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.permission.PermissionsUtils
import com.galravex.rtc.RTCRoomManager
import com.galravex.rtc.entity.MicPersonListBean
import com.galravex.rtc.http.HeartBeatHelper
import com.galravex.rtc.sp.PermissionsSp
import com.galravex.rtc.view.chat.IGMChatShowListener
import com.galravex.rtc.view.giftbag.view.RTCGiftBagIconView
import com.galravex.rtc.view.util.VRoomTrackUploadUtils

class RTCRoomCreatePopWindow : BasePopWindow(), View.OnClickListener, IGMChatShowListener, RTCGiftBagIconView.OnGiftBagReceiveCallBack {

    /**
     * Declared lateinit, so it must be assigned before showDialog runs; otherwise the first access
     * throws UninitializedPropertyAccessException.
     */
    lateinit var mContext: Activity
    private var clVoiceTopTitle: ConstraintLayout? = null
    private var tvVoicePatternSwitch: TextView? = null

    private var clVoicePatternSwitch: ConstraintLayout? = null
    private var bottomLayout: ConstraintLayout? = null
    private var boxRoomLayout: ConstraintLayout? = null
    private var guildRoomLayout: ConstraintLayout? = null
    private var boxRoomWheatPreface: ConstraintLayout? = null

    private var roomImgEmpty: ImageView? = null//被封禁的图片
    private var roomIsBanLayout: LinearLayout? = null
    private var roomIsBanDescTv: TextView? = null
    private var allTabooIv: ImageView? = null
    private var rvWheatPrefaceList: VRoomWheatPrefaceView? = null

    /**
     * Picks the room that the request methods target. Tab 0 uses boxRoomId and boxUserId from the
     * RTC options. Tab 1 uses the guild room id from HeartBeatHelper and the gameInfo user id.
     */
    private var currentTabIndex = 0 //当前标签（0:盒子房间  1:公会）

    /**
     * switchRoomModel reads this flag twice: to pick the mode value it sends (true sends 0, false
     * sends 1) and to pick the layout shown after success. The guild flag below plays the same
     * role for tab 1.
     */
    private var isRoomModel = false  //盒子房间是否娱乐模式
    private var isRelationBoxRoomModel = false  //公会房间是否娱乐模式

    /**
     * initWheatPrefaceList keeps the mic-seat list visible on tab 1 only when this equals 1.
     */
    private var currentGuildTabShowTag = 0 //记录当前当前公会房模块弹窗面板显示状态

    /**
     *    *  权限申请
     */
    fun showDialog() {
        // When the stored audio flag is true, the user is sent to the settings dialog instead of
        // being asked again; otherwise the runtime permission request runs.
        if (PermissionsSp.getAudio()) {
            VRoomTrackUploadUtils.clickMicTipDialog("yuyinsdk_maikefengwuquan_1")
            MicrophoneTipDialog(mContext, 1).apply {
                setContent("如想正常使用，请打开设置-隐私-麦克风，重启盒子使用权限")
                btnConfirm = "去设置"
                setTitle("获取麦克风权限失败")
                setClickListener(object : MicrophoneTipDialog.OnClick {
                    override fun onClick() {
                        VRoomTrackUploadUtils.clickMicTipDialog("yuyinsdk_maikefengwuquan_2")
                        // Targets the system app-details screen for this app, built from a
                        // "package" scheme URI of mContext's package name.
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        val uri = Uri.fromParts(
                            "package",
                            mContext.packageName, null
                        )
                        intent.data = uri
                        // startActivity throws if no activity can handle the intent; the catch
                        // only prints the trace, so the tap does not crash the popup.
                        try {
                            mContext.startActivity(intent)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
                show()
            }
        } else {
            VRoomTrackUploadUtils.clickMicTipDialog("yuyinsdk_maikefengxunwen_1")
            // ShowDialogPermissionCallback handles the grant or denial result.
            PermissionsUtils.with(mContext)
                .permission(Manifest.permission.RECORD_AUDIO)
                .request(ShowDialogPermissionCallback())
        }
    }


    /**
     * 语音模式切换
     */
    private fun switchRoomModel() {
        // One callback serves both tabs. The failure method is empty, so a rejected switch leaves
        // the UI as it was.
        val callback: BaseHttpRequest.Callback<ResponseBean<*>> = object : BaseHttpRequest.Callback<ResponseBean<*>> {
            override fun onRequestSuccess(data: ResponseBean<*>?) {
                // currentTabIndex and the mode flags are read when the response arrives, not when
                // the request was sent.
                when (currentTabIndex) {
                    0 -> {
                        // A false flag shows the box layout and reloads it with
                        // onBoxLinePersonList. A true flag shows the mic-seat section and reloads
                        // it through initWheatPrefaceList. The taboo icon is shown either way.
                        if (!isRoomModel) {
                            tvVoicePatternSwitch?.text = "自由模式"
                            boxRoomWheatPreface?.visibility = ConstraintLayout.GONE
                            boxRoomLayout?.visibility = ConstraintLayout.VISIBLE
                            allTabooIv?.visibility = ImageView.VISIBLE
                            onBoxLinePersonList()
                        } else {
                            tvVoicePatternSwitch?.text = "娱乐模式"
                            boxRoomWheatPreface?.visibility = ConstraintLayout.VISIBLE
                            boxRoomLayout?.visibility = ConstraintLayout.GONE
                            allTabooIv?.visibility = ImageView.VISIBLE
                            initWheatPrefaceList()

                        }
                        // Clears any ban notice that showKickOutView left visible.
                        roomIsBanLayout?.visibility = LinearLayout.GONE

                    }
                    1 -> {
                        if (!isRelationBoxRoomModel) {
                            tvVoicePatternSwitch?.text = "自由模式"
                            boxRoomWheatPreface?.visibility = ConstraintLayout.GONE
                            guildRoomLayout?.visibility = ConstraintLayout.VISIBLE
                            allTabooIv?.visibility = ImageView.VISIBLE
                            // In this branch tab 1 refreshes through onlinePersonList(true), not
                            // onBoxLinePersonList.
                            onlinePersonList(true)
                        } else {
                            tvVoicePatternSwitch?.text = "娱乐模式"
                            boxRoomWheatPreface?.visibility = ConstraintLayout.VISIBLE
                            guildRoomLayout?.visibility = ConstraintLayout.GONE
                            allTabooIv?.visibility = ImageView.VISIBLE
                            initWheatPrefaceList()
                        }
                        roomIsBanLayout?.visibility = LinearLayout.GONE
                    }
                }
            }

            override fun onRequestDefeat(data: ResponseBean<*>?) {

            }
        }

        if (currentTabIndex == 0) {
            val userId = RTCRoomManager.getRTCOptions()?.boxUserId
            val roomID = RTCRoomManager.getRTCOptions()?.boxRoomId
            // Example: isRoomModel true sends 0, and false sends 1. The leading 0 in the call
            // marks the box tab.
            val roomModel = if (isRoomModel) 0 else 1//语音模式
            Log.e(SDKConstant.SDK_TAG, "roomID" + roomID + "---------" + "userId" + userId)
            // If either id is missing, the request is skipped silently; only the log line above
            // records it.
            if (roomID == null || userId == null) return
            RTCRoomManager.changeRoomModel(
                0,
                roomModel,
                roomID,
                userId,
                RTCRoomManager.getRTCOptions()?.boxIsRelation == true,
                callback
            )
        } else if (currentTabIndex == 1) {

            val userId = RTCRoomManager.getRTCOptions()?.gameInfo?.userId
            // The guild room id is passed through without a null check; only the user id is
            // checked before sending.
            val roomID = HeartBeatHelper.get().mGuildRoomId
            val roomModel = if (isRelationBoxRoomModel) 0 else 1//语音模式
            Log.e(SDKConstant.SDK_TAG, "roomID" + roomID + "---------" + "userId" + userId)
            if (userId == null) return
            RTCRoomManager.changeRoomModel(
                1,
                roomModel,
                roomID,
                userId,
                RTCRoomManager.getRTCOptions()?.boxIsRelation == true,
                callback
            )
        }

    }

    /**
     * Sets roomType and type on the list view before the request goes out, then fills or clears
     * the list from the response.
     */
    internal fun initWheatPrefaceList() {
        if (currentTabIndex == 0) {
            // Box tab example: boxIsHomeowner true gives 2000. False, or null options, gives 1000.
            val isMe = RTCRoomManager.getRTCOptions()?.boxIsHomeowner == true
            if (isMe) {
                rvWheatPrefaceList?.roomType=2000
            }else{
                rvWheatPrefaceList?.roomType=1000
            }
            rvWheatPrefaceList?.type = 0

        } else if (currentTabIndex == 1) {

            // Guild tab: 2000 only when gameInfo exists and its roleId is 0. A null gameInfo or
            // any other roleId gives 1000.
            val isMe=RTCRoomManager.getRTCOptions()?.gameInfo
            if (isMe!=null&&isMe.roleId == 0){
                rvWheatPrefaceList?.roomType=2000
            }else{
                rvWheatPrefaceList?.roomType=1000
            }
            rvWheatPrefaceList?.type = 1
        }

        val callback: BaseHttpRequest.Callback<ResponseBean<List<MicPersonListBean>?>> = object : BaseHttpRequest.Callback<ResponseBean<List<MicPersonListBean>?>> {
            override fun onRequestSuccess(data: ResponseBean<List<MicPersonListBean>?>?) {
                // A null response or null payload returns without touching any view.
                if (data == null) return
                val bean = data.data ?: return
                rvWheatPrefaceList?.setMaiWeiData(bean)
                // An empty list hides the bottom bar and title; one or more entries show them.
                if (bean.size == 0) {
                    bottomLayout?.visibility = View.GONE
                    clVoiceTopTitle?.visibility = View.GONE
                } else {
                    bottomLayout?.visibility = View.VISIBLE
                    clVoiceTopTitle?.visibility = View.VISIBLE
                }
                // The tab 1 panel state wins over the data. Unless currentGuildTabShowTag is 1,
                // the whole mic-seat section, bottom bar and title are hidden even after entries
                // arrive.
                if (currentTabIndex == 1 && !(currentGuildTabShowTag == 1)) {
                    boxRoomWheatPreface?.visibility = ConstraintLayout.GONE
                    bottomLayout?.visibility = View.GONE
                    clVoiceTopTitle?.visibility = View.GONE
                }

            }

            // On failure it hides the bar and title and clears the list, so seats from an earlier
            // load are not left on screen.
            override fun onRequestDefeat(data: ResponseBean<*>?) {
                val msg = data?.msg
                bottomLayout?.visibility = View.GONE
                clVoiceTopTitle?.visibility = View.GONE
                rvWheatPrefaceList?.clearData()
                Log.e("TAG", "onRequestDefeat: $msg")
            }
        }
        // The box tab requires boxRoomId and boxUserId in the RTC options to be non-null; the !!
        // operators throw otherwise.
        if (currentTabIndex == 0) {
            RTCRoomManager.micPersonList(
                0,
                RTCRoomManager.getRTCOptions()?.boxRoomId!!,
                RTCRoomManager.getRTCOptions()?.boxUserId!!,
                callback
            )
        } else if (currentTabIndex == 1) {
            // The guild tab requires gameInfo and its userId to be non-null, for the same reason.
            RTCRoomManager.micPersonList(
                1,
                HeartBeatHelper.get().mGuildRoomId,
                RTCRoomManager.getRTCOptions()?.gameInfo?.userId!!,
                callback
            )
        }
    }

    /**
     * 房间被封禁显示
     */
    private fun showKickOutView(msg: String) {
        // Shows the ban image and msg and hides the title, mode switch, bottom bar, box layout and
        // mic-seat sections. A later successful switchRoomModel hides the notice again.
        boxRoomLayout?.visibility = ConstraintLayout.GONE
        roomIsBanLayout?.visibility = LinearLayout.VISIBLE
        roomIsBanDescTv?.text = msg
        roomImgEmpty?.setImageResource(R.mipmap.rtc_room_ban)
        bottomLayout?.visibility = ConstraintLayout.GONE
        boxRoomWheatPreface?.visibility = ConstraintLayout.GONE
        clVoiceTopTitle?.visibility = ConstraintLayout.GONE
        clVoicePatternSwitch?.visibility = ConstraintLayout.GONE

    }

}
