package com.galravex.rtc.view.giftbag.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.galravex.rtc.view.R

/**
 * Gift bag icon of the room window: the daily gift (view_day_gift) or the owner's exclusive gift
 * (view_exclusive_gift, gift type 0). Once [userId] and [roomId] are set, a tap tells [callBack]
 * the gift type (no request is sent here).
 */
class RTCGiftBagIconView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    var userId: String? = null
    var roomId: String? = null
    var callBack: OnGiftBagReceiveCallBack? = null

    init {
        setOnClickListener {
            if (!userId.isNullOrEmpty() && !roomId.isNullOrEmpty()) {
                callBack?.onReceive(if (id == R.id.view_exclusive_gift) 0 else 1)
            }
        }
    }

    fun showGiftBagIcon(show: Boolean) {
        visibility = if (show) View.VISIBLE else View.GONE
    }

    interface OnGiftBagReceiveCallBack {
        fun onReceive(giftType: Int)
    }
}
