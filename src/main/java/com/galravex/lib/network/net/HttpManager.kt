package com.galravex.lib.network.net

import android.content.Context

/**
 * Requests need no set-up (HttpURLConnection); init keeps the application context it is given.
 */
object HttpManager {

    var context: Context? = null
        private set

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext ?: context
    }
}
