package com.galravex.rtc.view.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/**
 * List adapter over [dataList]: a subclass inflates a binding per row (onBindingView) and fills it
 * (onBindingData).
 */
abstract class BaseRVAdapter<T, VB : ViewBinding> : RecyclerView.Adapter<BaseViewHolder<VB>>() {

    val dataList: MutableList<T> = mutableListOf()

    abstract fun onBindingView(viewGroup: ViewGroup?, viewType: Int): VB

    abstract fun onBindingData(holder: BaseViewHolder<VB>?, data: T, position: Int)

    fun clear() {
        dataList.clear()
        notifyDataSetChanged()
    }

    /**
     * Replaces the rows with a copy of [list].
     */
    fun setDataList(list: List<T>) {
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<VB> {
        return BaseViewHolder(onBindingView(parent, viewType))
    }

    override fun onBindViewHolder(holder: BaseViewHolder<VB>, position: Int) {
        onBindingData(holder, dataList[position], position)
    }

    override fun getItemCount(): Int = dataList.size
}
