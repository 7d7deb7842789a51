package com.galravex.rtc.view

import android.app.Activity
import android.app.Dialog
import android.widget.TextView

/**
 * Holds one text dialog (title, content and a close button) that can be shown again with new
 * content.
 */
class BaseDialogHolder(private val activity: Activity) {

    private val dialog = Dialog(activity, R.style.baseDialogStyle).apply {
        setContentView(R.layout.dialog_base_holder)
    }
    private val titleTv: TextView = dialog.findViewById(R.id.tv_dialog_title)
    private val contentTv: TextView = dialog.findViewById(R.id.tv_dialog_content)

    init {
        dialog.findViewById<TextView>(R.id.tv_dialog_close).setOnClickListener { dialog.dismiss() }
    }

    fun setDialogTitle(title: String) {
        titleTv.text = title
    }

    fun show(content: String) {
        contentTv.text = content
        if (!activity.isFinishing && !dialog.isShowing) {
            dialog.show()
        }
    }

    fun dismiss() {
        dialog.dismiss()
    }
}
