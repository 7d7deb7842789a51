package com.galravex.lib.network.net

import android.content.Context

/**
 * Requests need no set-up (HttpURLConnection), so init has nothing to do.
 */
object HttpManager {

    @JvmStatic
    fun init(context: Context) {
    }
}
