package com.galravex.lib.util.permission

/**
 * The answer to PermissionsUtils.request.
 */
interface OnPermission {

    // granted: the permissions held; all: every requested permission is held
    fun hasPermission(granted: MutableList<String>?, all: Boolean)

    // denied: the permissions refused; quick: a refused one will not be asked again ("don't ask again")
    fun noPermission(denied: MutableList<String>?, quick: Boolean)
}
