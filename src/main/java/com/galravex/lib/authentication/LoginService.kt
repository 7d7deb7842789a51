package com.galravex.lib.authentication

/**
 * A plain stand-in for the sign-in service: it only keeps the signed-in user's id, which is empty
 * until the host sets it (SDKServiceUtil.getLoginService().userId = "...").
 */
object LoginService {

    var userId: String = ""
}
