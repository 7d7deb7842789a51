package com.galravex.rtc.view

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.galravex.rtc.RTCRoomManager

/**
 * The float entrance of the voice room: a small view that the host places itself
 * (getFloatContentView) or that is added over the activity's content (showFloatWindow); no system
 * overlay is used. A tap reports the click and opens the room window.
 */
class FloatView(private val activity: Activity) {

    private val floatContentView: View = LayoutInflater.from(activity).inflate(R.layout.view_float, null)
    private val speakingView: HyLottieAnimationView = floatContentView.findViewById(R.id.float_speaking_anim)

    init {
        floatContentView.setOnClickListener {
            RTCRoomManager.setClickMicListener()
            RTCRoomViewManager.get().showCreateRoomPopWindow(activity)
        }
    }

    fun getFloatContentView(): View? = floatContentView

    fun setFloatContentViewVisibility(visibility: Int) {
        floatContentView.visibility = visibility
    }

    fun getFloatContentViewVisibility(): Int = floatContentView.visibility

    /**
     * Adds the view at the left middle of the activity's content once; later calls only show it.
     */
    fun showFloatWindow() {
        if (floatContentView.parent == null) {
            activity.findViewById<ViewGroup>(android.R.id.content).addView(
                floatContentView,
                FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.START or Gravity.CENTER_VERTICAL
                )
            )
        }
        floatContentView.visibility = View.VISIBLE
    }

    fun hideFloatWindow() {
        (floatContentView.parent as? ViewGroup)?.removeView(floatContentView)
    }

    /**
     * Shows the speaking animation on the entrance while someone in the room speaks.
     */
    fun showLoadLocal(isShow: Boolean) {
        if (isShow) {
            speakingView.visibility = View.VISIBLE
            speakingView.playAnimation()
        } else {
            speakingView.cancelAnimation()
            speakingView.visibility = View.GONE
        }
    }
}
