/*
 * Shows a dialog telling the user that a named administrator removed them from the channel and how
 * many minutes remain before they can re-enter. Callers set the text through the setters and
 * register an OnClick. The button closes the dialog and then notifies that listener.
 */
package com.galravex.rtc.view.util

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.WindowManager
import com.galravex.lib.util.SpanUtils
import com.galravex.rtc.view.R
import com.galravex.rtc.view.chat.utils.MyLinkedMovementMethod
import com.galravex.rtc.view.databinding.DialogKickedTipBinding

class KickedTipDialog(context: Context) :
    Dialog(context, R.style.baseDialogStyle) {

    /**
     * Inflated on first use, so the setters may run before show(); onCreate then reuses the same
     * views.
     */
    private val mBinding by lazy {
        DialogKickedTipBinding.inflate(layoutInflater)
    }
    private var listener: OnClick? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mBinding.root)
        // Full screen width with the height fitting the content.
        window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        // Back press and outside taps do nothing, so the button is the only way to close it.
        setCancelable(false)
        initView()

    }

    private fun initView() {
        mBinding.btnCancel.setOnClickListener {
            // Dismissed first, so the listener runs with the dialog already closing.
            dismiss()
            listener?.onClick()
        }
    }



    fun setContent(userName: String, time: String) {
        val builder = SpanUtils().apply {
            append("您被管理员")
            // The name is wrapped in brackets, and the minutes follow on a new line.
            append("[${userName}]").setForegroundColor(Color.parseColor("#E9883B"))
            append("请出频道\n${time}分钟后可重新进入房间").setForegroundColor(Color.parseColor("#333333"))
        }.create()
        // A movement method lets link spans in the text respond to taps, and the transparent
        // highlight hides the press tint.
        mBinding.tvContent.movementMethod = MyLinkedMovementMethod.getInstance()
        mBinding.tvContent.text = builder
        mBinding.tvContent.highlightColor = Color.TRANSPARENT
    }

    fun setTitle(title: String) {
        mBinding.tvTitle.text = title
    }

    fun setBtnCancel(str: String) {
        mBinding.btnCancel.text = str
    }

    interface OnClick {
        fun onClick()
    }

    /**
     * Passing null removes the listener.
     */
    fun setClickListener(block: OnClick?) {
        listener = block
    }
}
