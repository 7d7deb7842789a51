package com.galravex.lib.util

import android.widget.Toast
import com.galravex.lib.SDKContextHolder

/**
 * Toasts on the SDK context. Call on the main thread.
 */
object GMToastUtils {

    @JvmStatic
    fun show(msg: String?) {
        Toast.makeText(SDKContextHolder.getContext(), msg, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun showLength(msg: String) {
        Toast.makeText(SDKContextHolder.getContext(), msg, Toast.LENGTH_LONG).show()
    }
}
