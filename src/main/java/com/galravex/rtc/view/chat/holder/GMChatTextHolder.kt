/*
 * Looks up the row's text view once per holder; it is null when the inflated row lacks that id.
 */
package com.galravex.rtc.view.chat.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galravex.rtc.view.R

/**
 * One chat tip row (item_gm_chat_text).
 */
class GMChatTextHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val mainTextView: TextView? = itemView.findViewById(R.id.tv_gm_chat_text)
}
