/*
 * Holds the related-guild rows and drives paging. setData either restarts the list on page 1 or
 * appends a later page, and binding the last row triggers LoadMoreModule, which calls the
 * registered listener for the next page. The caller then closes each request with loadMoreComplete
 * or loadMoreEnd, and no further request fires until it does.
 */
package com.galravex.rtc.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galravex.rtc.entity.RelatedGuildListBean
import com.galravex.rtc.view.R
import com.galravex.rtc.view.util.GlideUtils

/**
 * Guilds related to the box room (item_related_guild_list), loaded page by page through
 * [loadMoreModule].
 */
class RelatedGuildListAdapter : RecyclerView.Adapter<RelatedGuildListAdapter.GuildHolder>() {

    private val dataList = mutableListOf<RelatedGuildListBean.RelatedGuild>()

    val loadMoreModule = LoadMoreModule()

    /**
     * Page 1 replaces the rows (and allows loading more again); later pages are added after them.
     */
    fun setData(list: List<RelatedGuildListBean.RelatedGuild>?, page: Int) {
        if (page == 1) {
            dataList.clear()
            // Page 1 clears the end flag so a refreshed list can page again; the loading flag is
            // not touched here.
            loadMoreModule.reset()
        }
        // A null list adds nothing, but page 1 has already emptied the rows.
        list?.let { dataList.addAll(it) }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GuildHolder {
        return GuildHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_related_guild_list, parent, false))
    }

    override fun onBindViewHolder(holder: GuildHolder, position: Int) {
        val guild = dataList[position]
        holder.nameTv.text = guild.guildName
        holder.roomIdTv.text = "ID:${guild.showRoomId ?: ""}"
        if (!guild.logoUrl.isNullOrEmpty()) {
            // The logo is loaded with 6f rounded corners only when a URL is present.
            GlideUtils.setCornersImageView(holder.itemView.context, guild.logoUrl!!, holder.logoIv, 6f)
        }
        // Binding the last row, e.g. position 19 of 20, asks for more; the module's flags stop
        // repeat calls while that row rebinds.
        if (position == itemCount - 1) loadMoreModule.onLastItemShown()
    }

    override fun getItemCount(): Int = dataList.size

    class GuildHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val logoIv: ImageView = itemView.findViewById(R.id.iv_related_guild_logo)
        val nameTv: TextView = itemView.findViewById(R.id.tv_related_guild_name)
        val roomIdTv: TextView = itemView.findViewById(R.id.tv_related_guild_room_id)
    }

    /**
     * Load-more state: with auto load-more on, showing the last row asks the listener for the next
     * page once; loadMoreComplete allows the next request, loadMoreEnd stops them.
     */
    class LoadMoreModule {
        var isEnableLoadMore = false
        var isAutoLoadMore = false
        private var listener: (() -> Unit)? = null
        private var loading = false
        private var end = false

        fun setOnLoadMoreListener(listener: () -> Unit) {
            this.listener = listener
        }

        fun loadMoreComplete() {
            loading = false
        }

        fun loadMoreEnd() {
            loading = false
            end = true
        }

        internal fun reset() {
            end = false
        }

        internal fun onLastItemShown() {
            // All four conditions must hold: both switches on, no request in flight, and no end
            // reported since the last page-1 reset.
            if (isEnableLoadMore && isAutoLoadMore && !loading && !end) {
                loading = true
                listener?.invoke()
            }
        }
    }
}
