package com.galravex.rtc.view

import android.view.View

/**
 * Click listener that passes a click on to [origin] unless it comes within [MIN_INTERVAL] ms of
 * the last one, so a double tap sends one request.
 */
class ClickProxy(private val origin: View.OnClickListener) : View.OnClickListener {
    private var lastClickTime = 0L

    override fun onClick(v: View?) {
        val now = System.currentTimeMillis()
        if (now - lastClickTime >= MIN_INTERVAL) {
            lastClickTime = now
            origin.onClick(v)
        }
    }

    companion object {
        private const val MIN_INTERVAL = 500L
    }
}
