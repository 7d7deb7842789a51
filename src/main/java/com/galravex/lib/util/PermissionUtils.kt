package com.galravex.lib.util

import android.content.pm.PackageManager
import com.galravex.lib.SDKContextHolder

object PermissionUtils {

    /**
     * Whether the app holds the runtime permission, e.g. Manifest.permission.RECORD_AUDIO.
     */
    @JvmStatic
    fun isGranted(permission: String): Boolean =
        SDKContextHolder.getContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
}
