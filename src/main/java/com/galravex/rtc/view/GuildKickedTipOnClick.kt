/*
 * Click listener for the kicked-tip dialog that shows the window's ban view with the message given
 * at construction.
 */
package com.galravex.rtc.view

import com.galravex.rtc.view.util.KickedTipDialog

/**
 *
 * <p>Description:  被踢提示弹窗点击监听</p>
 */
class GuildKickedTipOnClick(private val window: RTCRoomCreatePopWindow, private val outMsg: String) :
    KickedTipDialog.OnClick {
    override fun onClick() {
        window.showBanView(outMsg)
    }
}
