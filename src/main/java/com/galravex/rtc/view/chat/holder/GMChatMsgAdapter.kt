/*
 * Supplies a RecyclerView with system tip rows for a voice room, one text row per
 * GMChatMsgBaseBean. Items live in an internal list that grows only through setDataList, until
 * clear empties it. Each bean's chatType is reported as its view type and read again in
 * onBindViewHolder to cast the bean to its subclass and pick one of five span builders. Every
 * builder starts with the tip icon and a fixed grey prefix, colours names apart from the
 * surrounding white text, and writes into the holder's mainTextView.
 */
package com.galravex.rtc.view.chat.holder

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galravex.lib.util.SpanUtils
import com.galravex.rtc.view.R
import com.galravex.rtc.view.chat.bean.GMChatMsgAloneMuteMicBean
import com.galravex.rtc.view.chat.bean.GMChatMsgBaseBean
import com.galravex.rtc.view.chat.bean.GMChatMsgKickOutBean
import com.galravex.rtc.view.chat.bean.GMChatMsgMicOperateBean
import com.galravex.rtc.view.chat.bean.GMChatMsgMuteAllBean
import com.galravex.rtc.view.chat.bean.GMChatMsgRoomModelBean
import com.galravex.rtc.view.chat.emuns.GMChatMagType
import com.galravex.rtc.view.chat.utils.MyLinkedMovementMethod

/**
 * 聊天提示消息列表adapter
 */
class GMChatMsgAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Backing list for all rows; the positions RecyclerView passes in index straight into it.
     */
    private val dataListAll = mutableListOf<GMChatMsgBaseBean>()

    fun clear() {
        dataListAll.clear()
        // Every row goes at once, so a full data-set change is signalled instead of ranged
        // removals.
        notifyDataSetChanged()
    }

    /**
     * Appends rather than replaces, so repeated calls add up rows. A null list is ignored, while
     * an empty one still triggers a full refresh.
     */
    fun setDataList(dataList: MutableList<GMChatMsgBaseBean>?) {
        if (null != dataList) {
            dataListAll.addAll(dataList)
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // Every view type inflates the same layout and holder; the types differ only in how
        // onBindViewHolder fills the text.
        return GMChatTextHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_gm_chat_text, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is GMChatTextHolder) {
            val bean = dataListAll[position]
            holder.run {
                val textView = mainTextView
                // Each branch's cast relies on chatType matching the bean's class, so a bean whose
                // chatType names another subclass throws ClassCastException.
                when (dataListAll[position].chatType) {
                    GMChatMagType.MSG_TYPE_All_MUTE -> {//全员禁麦消息
                        setMsgMuteAllData(this, bean as GMChatMsgMuteAllBean)
                    }
                    GMChatMagType.MSG_TYPE_ALONE_MUTE_MIC -> {//单独禁麦消息
                        setAloneMuteMicData(this, bean as GMChatMsgAloneMuteMicBean)
                    }
                    GMChatMagType.MSG_TYPE_KICK_OUT -> {//踢出房间消息
                        setKickOutData(this, bean as GMChatMsgKickOutBean)
                    }

                    GMChatMagType.MSG_TYPE_ROOM_MODEL -> {//房间模式
                        setMsgRoomModelData(this, bean as GMChatMsgRoomModelBean)
                    }

                    GMChatMagType.MSG_TYPE_MIC_OPERATE -> {//麦位操作文字提示
                        setMsgMicOperateData(this, bean as GMChatMsgMicOperateBean)
                    }
                    else -> {
                        // Unknown types clear the text, so a recycled row does not keep the
                        // previous item's tip.
                        textView?.text = ""
                    }
                }
            }
        }
    }

    /**
     * 显示麦位操作提示消息
     */
    private fun setMsgMicOperateData(binding: GMChatTextHolder, data: GMChatMsgMicOperateBean) {

        // Order is icon, grey prefix, white label, then sourceUserName and nickName each in
        // brackets and coloured as names, with data.msg in white at the end.
        val span = SpanUtils().apply {
            appendImage(R.mipmap.ic_voice_room_tip, 2)
                    .append("\u3010\u63d0\u793a\u3011").setForegroundColor(Color.parseColor("#99FFFFFF"))
                    .append("\u7ba1\u7406\u5458").setForegroundColor(Color.parseColor("#ffffff"))
                    .append("[" + data.sourceUserName + "]").setForegroundColor(Color.parseColor("#F8821E"))
                    .append("\u5c06").setForegroundColor(Color.parseColor("#ffffff"))
                    .append("[" + data.nickName + "]").setForegroundColor(Color.parseColor("#F8821E"))
                    .append(data.msg).setForegroundColor(Color.parseColor("#ffffff"))
        }
        val create = span.create()

        // mainTextView is nullable, so each write is skipped when it is absent. The movement
        // method handles touches on spans, and the transparent highlight hides the tap tint.
        binding.mainTextView?.movementMethod = MyLinkedMovementMethod.getInstance()
        binding.mainTextView?.text = create
        binding.mainTextView?.highlightColor = Color.TRANSPARENT
    }

    /**
     * 房间模式提示消息
     */
    private fun setMsgRoomModelData(binding: GMChatTextHolder, data: GMChatMsgRoomModelBean) {

        // Same layout as the mic-operate tip, but only the acting user's bracketed name comes
        // before data.msg.
        val span = SpanUtils().apply {
            appendImage(R.mipmap.ic_voice_room_tip, 2)
                    .append("\u3010\u63d0\u793a\u3011").setForegroundColor(Color.parseColor("#99FFFFFF"))
                    .append("\u7ba1\u7406\u5458").setForegroundColor(Color.parseColor("#ffffff"))
                    .append("[" + data.sourceUserName + "]").setForegroundColor(Color.parseColor("#F8821E"))
                    .append(data.msg).setForegroundColor(Color.parseColor("#ffffff"))
        }
        val create = span.create()

        binding.mainTextView?.movementMethod = MyLinkedMovementMethod.getInstance()
        binding.mainTextView?.text = create
        binding.mainTextView?.highlightColor = Color.TRANSPARENT
    }

    /**
     * 显示全员禁麦/取消全员禁麦提示消息
     */
    private fun setMsgMuteAllData(binding: GMChatTextHolder, data: GMChatMsgMuteAllBean) {

        val span = SpanUtils().apply {
            appendImage(R.mipmap.ic_voice_room_tip, 2)
                    .append("\u3010\u63d0\u793a\u3011").setForegroundColor(Color.parseColor("#99FFFFFF"))
                    .append("\u7ba1\u7406\u5458").setForegroundColor(Color.parseColor("#ffffff"))
                    .append("[" + data.nickName + "]").setForegroundColor(Color.parseColor("#F8821E"))
                    .append(data.muteMsg + "[" + data.roomName + "]\u623f\u95f4\u5168\u5458\u4f7f\u7528\u8bed\u97f3\u3001\u6587\u5b57\u804a\u5929").setForegroundColor(Color.parseColor("#ffffff"))

        }
        val create = span.create()

        binding.mainTextView?.movementMethod = MyLinkedMovementMethod.getInstance()
        binding.mainTextView?.text = create
        binding.mainTextView?.highlightColor = Color.TRANSPARENT
    }


    /**
     * 显示T出房间消息
     */
    private fun setKickOutData(binding: GMChatTextHolder, data: GMChatMsgKickOutBean) {
        val span = SpanUtils().apply {
            appendImage(R.mipmap.ic_voice_room_tip, 2)
                    .append("\u3010\u63d0\u793a\u3011").setForegroundColor(Color.parseColor("#99FFFFFF"))
                    .append("[" + data.recipientNickName + "]").setForegroundColor(Color.parseColor("#F8821E"))//被操作人的昵称
                    .append("\u88ab\u7ba1\u7406\u5458").setForegroundColor(Color.parseColor("#ffffff"))
                    .append("[" + data.sourceUserName + "]").setForegroundColor(Color.parseColor("#F8821E"))
                    .append("\u8bf7\u51fa[" + data.roomName + "]\u623f\u95f4").setForegroundColor(Color.parseColor("#ffffff"))

        }
        val create = span.create()

        binding.mainTextView?.movementMethod = MyLinkedMovementMethod.getInstance()
        binding.mainTextView?.text = create
        binding.mainTextView?.highlightColor = Color.TRANSPARENT

    }

    /**
     * 显示单独禁麦消息
     */
    private fun setAloneMuteMicData(binding: GMChatTextHolder, data: GMChatMsgAloneMuteMicBean) {

        val span = SpanUtils().apply {
            appendImage(R.mipmap.ic_voice_room_tip, 2)
                    .append("\u3010\u63d0\u793a\u3011").setForegroundColor(Color.parseColor("#99FFFFFF"))
                    .append("\u7ba1\u7406\u5458").setForegroundColor(Color.parseColor("#ffffff"))
                    .append("[" + data.sourceUserName + "]").setForegroundColor(Color.parseColor("#F8821E"))
                    .append(data.muteMsg).setForegroundColor(Color.parseColor("#ffffff"))
                    .append("[" + data.recipientNickName + "]").setForegroundColor(Color.parseColor("#F8821E"))//被操作人的昵称
                    .append("\u4f7f\u7528\u8bed\u97f3\u3001\u6587\u5b57\u804a\u5929").setForegroundColor(Color.parseColor("#ffffff"))

        }
        val create = span.create()

        binding.mainTextView?.movementMethod = MyLinkedMovementMethod.getInstance()
        binding.mainTextView?.text = create
        binding.mainTextView?.highlightColor = Color.TRANSPARENT
    }

    override fun getItemCount(): Int {
        return dataListAll.size
    }

    /**
     * Returns chatType unchanged, so the view type values are the same GMChatMagType constants
     * that onBindViewHolder switches on.
     */
    override fun getItemViewType(position: Int): Int {
        return dataListAll[position].chatType
    }

    private fun nicknameClick(uid: String, nickname: String) {


    }


}
