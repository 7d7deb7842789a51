package com.galravex.rtc.view.util

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.widget.TextView
import com.galravex.rtc.view.R

/**
 * Asks whether to enter the voice room again: the left button enters, the right one leaves the
 * channel. Built with [Builder].
 */
class RtcRoomDialog private constructor(activity: Activity) : Dialog(activity, R.style.baseDialogStyle) {

    class Builder(private val activity: Activity) {
        private var leftClick: DialogInterface.OnClickListener? = null
        private var rightClick: DialogInterface.OnClickListener? = null
        private var widthRatio = 0f
        private var heightRatio = 0f

        fun setLeftClick(listener: DialogInterface.OnClickListener): Builder {
            leftClick = listener
            return this
        }

        fun setRightClick(listener: DialogInterface.OnClickListener): Builder {
            rightClick = listener
            return this
        }

        /**
         * Dialog width as a share of the screen width, e.g. 0.5f.
         */
        fun setWith(ratio: Float): Builder {
            widthRatio = ratio
            return this
        }

        /**
         * Dialog height as a share of the screen height, e.g. 0.5f.
         */
        fun setContentView(ratio: Float): Builder {
            heightRatio = ratio
            return this
        }

        fun create(): RtcRoomDialog {
            val dialog = RtcRoomDialog(activity)
            dialog.setContentView(R.layout.dialog_rtc_room)
            dialog.setCancelable(false)
            dialog.findViewById<TextView>(R.id.tv_rtc_dialog_left).setOnClickListener {
                leftClick?.onClick(dialog, DialogInterface.BUTTON_NEGATIVE)
            }
            dialog.findViewById<TextView>(R.id.tv_rtc_dialog_right).setOnClickListener {
                rightClick?.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
            }
            val metrics = activity.resources.displayMetrics
            dialog.window?.setLayout((metrics.widthPixels * widthRatio).toInt(), (metrics.heightPixels * heightRatio).toInt())
            return dialog
        }
    }
}
