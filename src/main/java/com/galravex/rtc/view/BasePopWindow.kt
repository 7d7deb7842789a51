package com.galravex.rtc.view

import android.widget.PopupWindow

/**
 * Base of the room pop window: an empty PopupWindow whose subclass sets the content view, size,
 * focus and animation, and shows / dismisses it (showAtLocation, dismiss, isShowing).
 */
open class BasePopWindow : PopupWindow()
