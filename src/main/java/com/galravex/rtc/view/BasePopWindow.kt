package com.galravex.rtc.view

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.PopupWindow

/**
 * Base of the room pop window: an empty PopupWindow whose subclass sets the content view, size,
 * focus and animation, and shows / dismisses it (showAtLocation, dismiss, isShowing).
 */
open class BasePopWindow : PopupWindow() {
    init {
        // A background lets a tap outside the window dismiss it.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isOutsideTouchable = true
    }
}
