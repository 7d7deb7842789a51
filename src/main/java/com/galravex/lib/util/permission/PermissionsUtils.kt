package com.galravex.lib.util.permission

import android.app.Activity
import android.app.Fragment
import android.content.pm.PackageManager
import android.os.Bundle

/**
 * Runtime permission request: PermissionsUtils.with(activity).permission(p).request(callback).
 * Permissions already held are answered at once with hasPermission(list, true). Otherwise the system
 * dialog is shown through a headless platform fragment added to the activity, which receives the
 * result and answers hasPermission (all granted) or noPermission (the refused ones), then removes
 * itself.
 */
class PermissionsUtils private constructor(private val activity: Activity) {

    private val permissions = ArrayList<String>()

    fun permission(permission: String): PermissionsUtils {
        permissions.add(permission)
        return this
    }

    fun request(callback: OnPermission) {
        if (permissions.all { activity.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }) {
            callback.hasPermission(ArrayList(permissions), true)
            return
        }
        val fragment = RequestFragment()
        fragment.permissions = permissions.toTypedArray()
        fragment.callback = callback
        @Suppress("DEPRECATION")
        activity.fragmentManager.beginTransaction().add(fragment, null).commitAllowingStateLoss()
    }

    @Suppress("DEPRECATION", "OVERRIDE_DEPRECATION")
    class RequestFragment : Fragment() {
        var permissions: Array<String> = emptyArray()
        var callback: OnPermission? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // a fragment re-created by the system has lost its callback: drop it
            if (callback == null) fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            else requestPermissions(permissions, 1)
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            val denied = permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) != PackageManager.PERMISSION_GRANTED }
            if (denied.isEmpty()) callback?.hasPermission(permissions.toMutableList(), true)
            else callback?.noPermission(denied.toMutableList(), denied.any { !shouldShowRequestPermissionRationale(it) })
            callback = null
            fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity) = PermissionsUtils(activity)
    }
}
