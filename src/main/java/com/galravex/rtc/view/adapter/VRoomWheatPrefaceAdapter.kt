/*
 * Binds each MicPersonListBean to one row of a seat list, choosing the avatar, name, badge and
 * action buttons from the room type, the row's roleId and its micStatus. roomType and the click
 * listener are adapter-wide state set through setters and read only while a row is bound or
 * clicked. Each row's three tappable views forward their row position to the ClickListener, so the
 * caller maps positions back to its own seat data.
 */
package com.galravex.rtc.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.galravex.rtc.entity.MicPersonListBean
import com.galravex.rtc.view.ClickProxy
import com.galravex.rtc.view.R
import com.galravex.rtc.view.databinding.ItemWheatPrefaceBinding
import com.galravex.rtc.view.util.GlideUtils

class VRoomWheatPrefaceAdapter(var context:Context) : BaseRVAdapter<MicPersonListBean, ItemWheatPrefaceBinding>() {
    private var mOnClick: ClickListener? = null
    /**
     * Read on every bind: 1000 hides the mute and remove buttons on all rows, and any other value
     * lets roleId and micStatus decide; a change shows only on rows bound after it.
     */
    private var roomType=1000
    fun setRoomType(type:Int){
        roomType=type
    }
    override fun onBindingData(holder: BaseViewHolder<ItemWheatPrefaceBinding>?, data: MicPersonListBean, position: Int) {
        holder!!.viewBinding.run {
            if (roomType==1000){
                this.ivItemTaboo.visibility=View.GONE
                this.ivItemDown.visibility=View.GONE
            }else{
                // Rows with roleId 0 never get the mute or remove buttons.
                if (data.roleId != 0) {
                    this.ivItemTaboo.visibility=View.VISIBLE
                    this.ivItemDown.visibility=View.VISIBLE
                    // closeMicStatus is a nullable Boolean, so only true shows the muted icon,
                    // while false and null both show the unmuted one.
                    if (data.closeMicStatus==true){
                        this.ivItemTaboo.setImageResource(R.mipmap.ic_voice_taboo)
                    }else{
                        this.ivItemTaboo.setImageResource(R.mipmap.ic_voice_no_taboo)
                    }
                } else {
                    this.ivItemTaboo.visibility=View.GONE
                    this.ivItemDown.visibility=View.GONE
                }
            }
            // Runs after the room-type block, so the locked and empty-seat branches hide the
            // buttons again even in rooms other than 1000; any micStatus other than 11 or 12, null
            // included, falls to the empty-seat branch.
            when (data.micStatus) {
                // seat taken by a user
                11 -> {
                    // Kotlin's toString on a null userUrl yields the text "null", which is what
                    // gets passed to GlideUtils.
                    GlideUtils.setRoundImageView(context,data.userUrl.toString(),this.ivItemInfoHead)
                    this.tvItemInfoName.text = data.userName
                    if (data.roleId != 0) {
                    if (data.isSdk==true){
                        this.ivItemInfoIcon.visibility=View.VISIBLE
                    }else{
                        this.ivItemInfoIcon.visibility=View.GONE
                    }
                    }else{
                        this.ivItemInfoIcon.visibility=View.GONE
                    }
                    this.ivItemInfoBg.visibility=View.VISIBLE

                }
                // locked seat
                12 ->{
                    this.ivItemInfoHead.setImageResource(R.mipmap.icon_voice_room_info_lock)
                    // Seat labels are one-based, so position 0 reads "1麦".
                    this.tvItemInfoName.text = "${position+1}麦"
                    this.ivItemTaboo.visibility=View.GONE
                    this.ivItemDown.visibility=View.GONE
                    this.ivItemInfoIcon.visibility=View.GONE
                    this.ivItemInfoBg.visibility=View.GONE
                }
                else -> {
                    this.ivItemInfoHead.setImageResource(R.mipmap.ic_voice_vacancy)
                    this.tvItemInfoName.text =  "${position+1}麦"
                    this.ivItemTaboo.visibility=View.GONE
                    this.ivItemDown.visibility=View.GONE

                    this.ivItemInfoIcon.visibility=View.GONE
                    this.ivItemInfoBg.visibility=View.GONE
                }

            }
            // Listeners are replaced on each bind and capture that bind's position; mOnClick is
            // read at click time, so a listener set later still receives clicks, and with none set
            // a tap does nothing.
            this.ivItemDown.setOnClickListener( ClickProxy { mOnClick?.onClickDownWheat(position)})
            this.ivItemTaboo.setOnClickListener( ClickProxy { mOnClick?.onClickTaboo(position)})
            this.ivItemInfoHead.setOnClickListener( ClickProxy { mOnClick?.onClickItem(position)})
        }

    }

    override fun onBindingView(viewGroup: ViewGroup?, viewType: Int): ItemWheatPrefaceBinding {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        return ItemWheatPrefaceBinding.inflate(LayoutInflater.from(viewGroup?.context),viewGroup,false)
    }

    fun setOnClickListener(onClick: ClickListener) {
        mOnClick = onClick
    }
    interface ClickListener {
        fun onClickItem(position: Int)
        fun onClickDownWheat(position: Int)
        fun onClickTaboo(position: Int)

    }
}
