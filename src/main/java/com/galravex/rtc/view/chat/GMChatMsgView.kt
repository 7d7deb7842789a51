/*
 * Turns chat SDK messages into on-screen notices about room events (mode changes, muting, mic
 * moves, kick-outs) and shows them in a list. setMsgData keeps messages sent at or after the entry
 * time whose room or IM id matches the values set through setRoomId and setImId, so those setters
 * must run first. Each custom event is mapped to a bean by one of the set…Msg builders, and every
 * bean goes through setItemData. setItemData posts the list update and the scroll to the UI
 * thread, where msgList is changed and passed to the adapter.
 */
package com.galravex.rtc.view.chat

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hyphenate.chat.EMCustomMessageBody
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMTextMessageBody
import com.galravex.rtc.RTCRoomManager
import com.galravex.rtc.view.R
import com.galravex.rtc.view.chat.bean.GMChatMsgAloneMuteMicBean
import com.galravex.rtc.view.chat.bean.GMChatMsgBaseBean
import com.galravex.rtc.view.chat.bean.GMChatMsgKickOutBean
import com.galravex.rtc.view.chat.bean.GMChatMsgMicOperateBean
import com.galravex.rtc.view.chat.bean.GMChatMsgMuteAllBean
import com.galravex.rtc.view.chat.bean.GMChatMsgRoomModelBean
import com.galravex.rtc.view.chat.emuns.GMChatMagType
import com.galravex.rtc.view.chat.holder.GMChatMsgAdapter

/**
 * Inflates its own layout when constructed, so it can be used from XML or built with only a
 * context.
 */
class GMChatMsgView(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {

    companion object {
        private const val TAG = "GMChatMsgView --- >"
        /**
         * Writes debug output under the shared TAG prefix.
         */
        fun log(log: String) {
            Log.d(TAG, log)
        }
    }

    private var ivChatBack: TextView? = null

    private var rvChatMsg: RecyclerView? = null

    private var mAdapter: GMChatMsgAdapter? = null

    /**
     * Backing list for the adapter; it is changed only inside runnables posted by setItemData.
     */
    private val msgList: MutableList<GMChatMsgBaseBean> = mutableListOf()

    /**
     * Runs before the later property initializers, but the click handler reads listener only when
     * clicked, so a listener set afterwards still takes effect.
     */
    init {
        initView()
    }

    private var listener: IGMChatShowListener? = null

    fun setChatShowListener(listener: IGMChatShowListener) {
        this.listener = listener
    }

    private fun initView() {
        // With attachToRoot true, inflate returns this view, so the findViewById calls in apply
        // search the inflated children.
        LayoutInflater.from(context).inflate(R.layout.view_gm_chat_msg, this, true).apply {
            ivChatBack = findViewById(R.id.iv_chat_back)
            rvChatMsg = findViewById(R.id.rv_chat_msg)

            mAdapter = GMChatMsgAdapter()
            rvChatMsg?.adapter = mAdapter
            // The default LinearLayoutManager lays items out vertically, top to bottom, which
            // msgScrollToBottom relies on when it casts back to this type.
            rvChatMsg?.layoutManager = LinearLayoutManager(rvChatMsg?.context)

            // The back control asks the listener to hide the chat and scrolls back to the newest
            // item.
            ivChatBack?.setOnClickListener {
                listener?.showChatView(false)
                msgScrollToBottom()
            }
        }
    }

    /**
     * roomId and mImId are the keys that incoming messages are matched against. Both stay null
     * until their setters run.
     */
    private var roomId: String? = null
    private var mImId: String? = null

    fun setRoomId(roomId: String) {
        this.roomId = roomId
    }

    fun setImId(mImId: String?) {
        this.mImId = mImId
    }

    /**
     * Messages are checked one by one in list order. Only those with msgTime >= enterRoomTime are
     * used, so a message stamped exactly at the entry time is kept and one stamped a millisecond
     * earlier is dropped.
     */
    fun setMsgData(message: List<EMMessage>, enterRoomTime: Long) {
        message.forEach { msg ->
            if (msg.msgTime >= enterRoomTime) {
                when {
                    msg.body is EMTextMessageBody -> {
                        val message = (msg.body as EMTextMessageBody).message
                        val msgExt = msg.ext()

                        // ext() values are untyped, so an absent roomId falls back to the empty
                        // string before it is compared with the String? field.
                        val toRoomId = msgExt["roomId"] ?: ""

                        if (roomId == toRoomId) {
                            val uid = msgExt["uid"]
                            val nickname = msgExt["nickname"] as? String ?: ""
                            val isHomeowner = msgExt["isHomeowner"] as? Boolean ?: false
                            val authIcon = msgExt["authIcon"] as? String ?: ""
                        }
                    }

                    // Custom messages carry string params. The event name picks the handler and
                    // the params hold the names and operation codes.
                    msg.body is EMCustomMessageBody -> {
                        val msgParams = (msg.body as EMCustomMessageBody).params
                        val roomId = msgParams["roomId"] ?: ""
                        val imId = msgParams["imId"] ?: ""
                        // A match on either key is enough. If mImId is null and the message has no
                        // imId, the fallback "" does not equal null, so that key alone cannot
                        // match.
                        if (this.roomId == roomId || this.mImId == imId) {
                            val uid = msgParams["uid"] ?: ""
                            val nickname = msgParams["nickname"] ?: ""
                            log("当前消息 ChatMsgView event ${(msg.body as EMCustomMessageBody).event()}")
                            // Event names that are not listed below fall through without producing
                            // an item.
                            when ((msg.body as EMCustomMessageBody).event()) {
                                //切换房间模式
                            "change_model" -> {
                                val userName = msgParams["userName"] ?: ""
                                val modelTypeStr = msgParams["modelType"]
                                // A missing or non-numeric modelType gives null, so neither branch
                                // runs and no item is shown. 0 selects entertainment mode and 1
                                // selects free mode.
                                val modelType = modelTypeStr?.toIntOrNull()

                                if (modelType == 0) {
                                    setRoomModeMsg(userName, true)
                                } else if (modelType == 1) {
                                    setRoomModeMsg(userName, false)
                                }
                            }
                            //单独禁言上麦用户、关闭麦克风
                            "voice_ban", "close_mic" -> {
                                val muteOperateStr  = msgParams["operateType"]
                                val muteOperate = muteOperateStr?.toIntOrNull()

                                val recipientNickName = msgParams["userName"] ?: ""
                                val sourceUserId = msgParams["userId"] ?: ""

                                //是否为自己发出的消息，结果暂未使用
                                val isSelf = uid == RTCRoomManager.getRTCOptions()?.boxUserId.toString()

                                // Only operateType 0 means mute. Any other value, including a
                                // missing or non-numeric one, produces the "allow" wording.
                                val isMute = (muteOperate == 0)
                                // The userId param becomes the source id, the sender nickname
                                // becomes the source name, uid becomes the recipient id and the
                                // userName param becomes the recipient name.
                                setAloneMuteMicMsg(sourceUserId, nickname, uid, recipientNickName, isMute)
                            }
                            //全局禁止麦上用户发言权
                            "all_ban" -> {
                                val roomName = msgParams["roomName"] ?: ""
                                val muteAllOperateStr  = msgParams["operateType"]
                                val muteAllOperate = muteAllOperateStr?.toIntOrNull()

                                // Same rule as the single-user case: 0 mutes, and anything else
                                // allows speaking.
                                val isMute = (muteAllOperate == 0)
                                setAllMuteMsg(uid, nickname, isMute, roomName)
                            }
                            //上下麦消息 0上麦 1下麦
                            "voice_mic_operate" -> {
                                val userName = msgParams["userName"] ?: ""
                                val userId = msgParams["userId"] ?: ""
                                // Skips the notice when the userId param equals the message's uid.
                                // Then operateType 0 means moved onto the mic, 1 means moved off,
                                // and any other value shows nothing.
                                if (userId != uid ) {
                                    var operateStr  = msgParams["operateType"]
                                    val operate = operateStr?.toIntOrNull()

                                    if (operate == 0) {
                                        setMicOperateMsg(userName, nickname, true)
                                    }  else if (operate == 1) {
                                        setMicOperateMsg(userName, nickname, false)
                                    }
                                }
                            }
                            //踢出房间
                            "voice_kick_out" -> {
                                val userName = msgParams["userName"] ?: ""
                                val roomName = msgParams["roomName"] ?: ""
                                // The sender nickname is passed as the recipient name, in the
                                // second position.
                                setKickOutMsg(userName, nickname, roomName)
                            }
                        }
                        }
                    }
                }
            }
        }
    }

    /**
     * 切换房间模式
     */
    private fun setRoomModeMsg(nickName: String, isEntertainmentMode: Boolean) {
        // The content text tells users whether speaking requires taking a mic seat (entertainment)
        // or is open to all (free).
        val roomModelBean = GMChatMsgRoomModelBean().apply {
            sourceUserName = nickName
            val content = if (isEntertainmentMode) {
                "将当前房间模式设置为 娱乐模式，需上麦才可以发言"
            } else {
                "将当前房间模式设置为 自由模式，可以自由语音"
            }
            msg = content
            chatType = GMChatMagType.MSG_TYPE_ROOM_MODEL
        }
        setItemData(roomModelBean)
    }

    /**
     * 抱上麦/抱下麦
     */
    private fun setMicOperateMsg(sourceUserName: String, recipientNickName: String, operate: Boolean) {
        val micOperateBean = GMChatMsgMicOperateBean().apply {
            this.sourceUserName = sourceUserName
            nickName = recipientNickName
            // true maps to the "moved onto mic" text (operateType 0) and false to the "moved off"
            // text (operateType 1).
            msg = if (operate) {
                //0 抱上麦
                "抱上麦序"
            } else {
                //1 抱下麦
                "抱下麦序"
            }
            chatType = GMChatMagType.MSG_TYPE_MIC_OPERATE
        }
        setItemData(micOperateBean)
    }

    /**
     * 踢出房间
     */
    private fun setKickOutMsg(sourceUserName: String, recipientNickName: String, roomName: String) {
        // Only the names and room are stored. The wording is left to whatever renders
        // MSG_TYPE_KICK_OUT.
        val kickOutBean = GMChatMsgKickOutBean().apply {
            this.sourceUserName = sourceUserName
            this.recipientNickName = recipientNickName
            this.roomName = roomName
            chatType = GMChatMagType.MSG_TYPE_KICK_OUT
        }
        setItemData(kickOutBean)
    }

    /**
     * 禁止所有麦上用户发言权
     */
    private fun setAllMuteMsg(uid: String, nickName: String, mute: Boolean, roomName: String) {
        val muteAllBean = GMChatMsgMuteAllBean().apply {
            this.uid = uid
            this.nickName = nickName
            this.roomName = roomName

            // muteMsg holds only the verb, forbid or allow, for the holder to place into its
            // sentence.
            muteMsg = if (mute) { //如果所有麦上用户禁止发言权
                "禁止"
            } else {
                "允许"
            }

            chatType = GMChatMagType.MSG_TYPE_All_MUTE
        }
        setItemData(muteAllBean)

    }

    /**
     * 禁止单个麦上用户发言
     */
    private fun setAloneMuteMicMsg(sourceUserId: String, sourceUserName: String, recipientUid: String, recipientNickName:String,mute: Boolean) {
        // Holds both ends of the action, so the row can name who muted whom.
        val aloneMuteMicBean = GMChatMsgAloneMuteMicBean().apply {
            this.sourceUserId = sourceUserId
            this.sourceUserName = sourceUserName

            this.recipientUid = recipientUid
            this.recipientNickName = recipientNickName

            muteMsg = if (mute) {
                "禁止"
            } else {
                "允许"
            }

            chatType = GMChatMagType.MSG_TYPE_ALONE_MUTE_MIC
        }
        setItemData(aloneMuteMicBean)

    }

    /**
     * With the default false, only the local list is emptied and the adapter's current items are
     * left for setDataList to replace.
     */
    private fun clearMsg(isClearAdapter: Boolean = false) {
        msgList.clear()
        if (isClearAdapter) {
            mAdapter?.clear()
        }
    }

    private fun setItemData(data: GMChatMsgBaseBean) {
        // post defers the work to the UI thread, so list and adapter changes happen there even if
        // setMsgData was called elsewhere.
        post {
            // Because the list is cleared first, the list handed to setDataList holds just this
            // one bean.
            clearMsg()

            msgList.add(data)

            mAdapter?.setDataList(msgList)

            msgScrollToBottom()
        }
    }

    /**
     * Does nothing while the adapter is empty. Otherwise it posts to the RecyclerView so the
     * scroll runs after the pending data change.
     */
    fun msgScrollToBottom() {
        val itemCount = mAdapter?.itemCount
        if (itemCount!! > 0) {
            rvChatMsg?.post {
                try {
                    val layoutManager = rvChatMsg?.layoutManager as LinearLayoutManager
                    // Targets index itemCount - 1 with offset 0. For example, with 5 items it
                    // scrolls to position 4.
                    layoutManager.scrollToPositionWithOffset(
                        mAdapter?.itemCount!! - 1,
                        0
                    )
                } catch (e: java.lang.Exception) {
                    // Any failure in the cast or the scroll is printed and swallowed, so the
                    // caller is not interrupted.
                    e.printStackTrace()
                }
            }
        }
    }


}
