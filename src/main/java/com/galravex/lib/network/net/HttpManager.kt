package com.galravex.lib.network.net

import android.content.Context
import android.os.Handler
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The request layer's start: one background thread runs the requests in the order they are sent, and
 * their answers are handed to the main thread. Requests need init to have run (preInit).
 */
object HttpManager {

    lateinit var executor: ExecutorService
    lateinit var mainHandler: Handler

    @JvmStatic
    fun init(context: Context) {
        if (::executor.isInitialized) return
        executor = Executors.newFixedThreadPool(1)
        mainHandler = Handler(context.mainLooper)
    }
}
