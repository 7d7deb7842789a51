package com.galravex.rtc.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Top tabs of the room window: box (0), guild (1) and team (2). A box room related to the guild
 * room is merged into the guild tab, so the box tab is hidden while the guild tab is related.
 */
class RelationBoxTopTabView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val tabs: List<TextView>
    private var listener: ClickListener? = null
    private var selectPosition = -1
    private var showBoxTab = true
    private var isRelation = false

    init {
        orientation = HORIZONTAL
        LayoutInflater.from(context).inflate(R.layout.view_relation_box_top_tab, this, true)
        tabs = listOf<TextView>(findViewById(R.id.tv_tab_box), findViewById(R.id.tv_tab_guild), findViewById(R.id.tv_tab_team))
        tabs.forEachIndexed { index, tab ->
            tab.setOnClickListener {
                if (index != selectPosition) {
                    when (index) {
                        0 -> listener?.onSelectBox()
                        1 -> listener?.onSelectGuild()
                        else -> listener?.onSelectOrganize()
                    }
                }
            }
        }
    }

    fun setOnClickListener(listener: ClickListener) {
        this.listener = listener
    }

    fun setShowBoxTab(show: Boolean) {
        showBoxTab = show
        updateTabs()
    }

    fun setSelectPosition(position: Int) {
        selectPosition = position
        updateTabs()
    }

    /**
     * Selects [position] and sets whether the guild room is related to the box room.
     */
    fun setSelectPosition(position: Int, isRelation: Boolean) {
        this.isRelation = isRelation
        setSelectPosition(position)
    }

    private fun updateTabs() {
        tabs[0].visibility = if (showBoxTab && !isRelation) View.VISIBLE else View.GONE
        tabs.forEachIndexed { index, tab ->
            val selected = index == selectPosition
            tab.isSelected = selected
            tab.setTextColor(Color.parseColor(if (selected) "#FFFFFF" else "#99FFFFFF"))
            tab.typeface = if (selected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        }
    }

    interface ClickListener {
        fun onSelectBox()
        fun onSelectGuild()
        fun onSelectOrganize()
    }
}
