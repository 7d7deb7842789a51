/*
 * Shows one tappable tip line in a voice chat room, built from custom IM messages about muting.
 * The room id and the current user's IM id should be set before setMsgData is called, because both
 * are used to decide which messages apply. setMsgData scans the list, keeps the custom messages
 * with a known event and posts one of two span builders to the UI thread. Each builder ends in
 * setTextData, which replaces the whole text, so after a batch the view shows the last matching
 * message in list order. Tapping the view asks the listener to show the chat list.
 */
package com.galravex.rtc.view.chat

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.hyphenate.chat.EMCustomMessageBody
import com.hyphenate.chat.EMMessage
import com.galravex.lib.util.SpanUtils
import com.galravex.lib.util.deviceutils.GMSizeUtils
import com.galravex.rtc.view.R
import com.galravex.rtc.view.chat.utils.MyLinkedMovementMethod

/**
 * 聊天消息提示View 显示全员禁麦/单独禁麦（语音聊天） 等提示消息
 */
class GMChatTipView(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    /**
     * 显示聊天列表view
     */
    private var listener: IGMChatShowListener? = null

    fun setChatShowListener(listener: IGMChatShowListener) {
        this.listener = listener
    }

    /**
     * 当前房间id
     */
    private var roomId: String? = null

    /**
     * 设置房间id
     */
    fun setSDKRoomId(roomId: String) {
        this.roomId = roomId
    }

    /**
     * 当前用户的环信id
     */
    private var mImId: String? = null

    /**
     * 设置当前用户的环信id
     */
    fun setImId(mImId: String?) {
        this.mImId = mImId
    }

    /**
     * 是否是房主
     */
    private var isHomeowner: Boolean? = null

    /**
     * 设置用户是否是房主
     */
    fun setSDKHomeowner(isHomeowner: Boolean) {
        this.isHomeowner = isHomeowner
    }

    init {
        // The listener is read at tap time, so one set after construction still takes effect; with
        // no listener set, a tap does nothing.
        setOnClickListener {
            listener?.showChatView(true)
        }


        isHomeowner = false
    }

    /**
     * @param message 消息数据列表
     * @param enterRoomTime 进入房间时间
     */
    fun setMsgData(message: List<EMMessage>, enterRoomTime: Long) {
        message.forEach {
            //只处理进入房间之后的消息
            if (it.msgTime >= enterRoomTime) {
                val body = it.body
                if (body is EMCustomMessageBody) { // 判断消息类型
                    val params = body.params
                    val roomId = params["roomId"] ?: ""//房间id
                    val imId = params["imId"] ?: ""//被操作人的 环信id
                    // A message applies if its room id equals the one set here or its target IM id
                    // equals the current user's. Missing params become empty strings, so while
                    // roomId is still null only the IM id can match, and a null mImId never
                    // matches.
                    if (this.roomId == roomId || mImId == imId) {
                        val nickName = params["nickname"] ?: ""//操作人的昵称

                        when (body.event()) {
                            "all_ban" -> {//全员禁麦/取消
                                // A missing operateType gives null, which is not 0, so it picks
                                // the first text just as 1 does. A non-numeric value makes toInt
                                // throw NumberFormatException.
                                val operateType = params["operateType"]?.toInt() //操作类型 0代开启全员禁麦，1为取消全员禁麦
                                // post queues the update on the view's UI thread rather than
                                // changing the text inside this loop.
                                post {
                                    setMsgMuteAllData(nickName, if (operateType != 0) "\u89e3\u9664\u4e86\u5168\u5458\u7981\u9ea6" else "\u5f00\u542f\u4e86\u5168\u5458\u7981\u9ea6")
                                }
                            }
                            "close_mic" -> { //单人禁麦
                                val operateType = params["operateType"]?.toInt()
                                val sourceUserName = params["userName"] ?: ""//被操作人的昵称
                                post {
                                    // The same rule applies as for all_ban: 0 picks the second
                                    // text and anything else, including a missing value, picks the
                                    // first, which is placed between the two nicknames.
                                    setAloneMuteMicData(nickName, sourceUserName, if (operateType != 0) "\u5141\u8bb8" else "\u7981\u6b62")
                                }
                            }
                            else -> {

                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 显示全员禁麦消息
     * @param nickName 操作人的昵称
     * @param muteMsg 提示文本
     */
    private fun setMsgMuteAllData(nickName: String, muteMsg: String) {
        // The operator's name comes first in its own colour, then a gap and the white tip text,
        // then the arrow drawable. dp2px turns the 4dp gap into pixels for the screen density.
        val span = SpanUtils().apply {
            append(nickName).setForegroundColor(Color.parseColor("#F8821E"))//操作人的昵称
                    .appendSpace(GMSizeUtils.dp2px(4f))
                    .append(muteMsg).setForegroundColor(Color.parseColor("#FFFFFF"))
                    .setSpans(GMSizeUtils.dp2px(4f))
                    .appendImage(R.drawable.rtc_gm_chat_arrow, 2)
        }
        setTextData(span.create())
    }

    /**
     *  显示单人禁麦
     * @param nickname 操作人的昵称
     * @param sourceUserName 被操作人的昵称
     * @param muteMsg 提示文本
     */
    private fun setAloneMuteMicData(nickname: String, sourceUserName: String, muteMsg: String) {
        val span = SpanUtils().apply {
            append(nickname).setForegroundColor(Color.parseColor("#F8821E"))//操作人的昵称
                    .appendSpace(GMSizeUtils.dp2px(4f))
                    .append(muteMsg).setForegroundColor(Color.parseColor("#ffffff"))
                    .appendSpace(GMSizeUtils.dp2px(4f))
                    .append(sourceUserName).setForegroundColor(Color.parseColor("#F8821E"))//被操作人的昵称
                    .appendSpace(GMSizeUtils.dp2px(4f))
                    .append("\u4f7f\u7528\u8bed\u97f3\u804a\u5929").setForegroundColor(Color.parseColor("#ffffff"))
                    .appendSpace(GMSizeUtils.dp2px(4f))
                    .appendImage(R.drawable.rtc_gm_chat_arrow, 2)

        }
        setTextData(span.create())
    }


    /**
     * Shared by both builders. The movement method set here handles touches on the spans, and the
     * transparent highlight stops a tap from showing a tint.
     */
    private fun setTextData(span: SpannableStringBuilder) {
        movementMethod = MyLinkedMovementMethod.getInstance()
        text = span
        highlightColor = Color.TRANSPARENT

    }

}
