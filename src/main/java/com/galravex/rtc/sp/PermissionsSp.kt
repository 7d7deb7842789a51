/*
 * Persists one boolean about the microphone permission prompt in a private SharedPreferences file,
 * opened through the SDK's held context on each call.
 */
package com.galravex.rtc.sp

import android.content.Context
import android.content.SharedPreferences

import com.galravex.lib.SDKContextHolder

/**
 * 权限询问记录
 */
object PermissionsSp {

    private const val SP_NAME = "rtc_permissions"
    private const val KEY_AUDIO = "audio"

    private fun sp(): SharedPreferences {
        return SDKContextHolder.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
    }

    /**
     * 是否已询问过麦克风权限 (true = 用户拒绝过)
     */
    @JvmStatic
    fun getAudio(): Boolean {
        // Defaults to false until savePermissionsInfo has stored a value.
        return sp().getBoolean(KEY_AUDIO, false)
    }

    @JvmStatic
    fun savePermissionsInfo(audio: Boolean) {
        // apply writes to disk asynchronously, but the in-memory value changes at once, so a
        // following getAudio already sees it.
        sp().edit().putBoolean(KEY_AUDIO, audio).apply()
    }
}
