/*
 * RecyclerView adapter over a caller-owned mutable list. Each holder keeps the binding from the
 * given inflate function, created with the parent but not attached to it. onBindViewHolder()
 * passes that binding and the item at its position to onBindingData(). Callers that change data
 * must notify the adapter themselves.
 */
package com.zaldevel.rossini.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/**
 * A list adapter whose items are bound through their view binding.
 */
abstract class SimpleAdapter<T, VB : ViewBinding>(
    val data: MutableList<T>,
    private val inflate: (LayoutInflater, ViewGroup?, Boolean) -> VB
) : RecyclerView.Adapter<SimpleAdapter.ViewHolder<VB>>() {

    class ViewHolder<VB : ViewBinding>(val binding: VB) : RecyclerView.ViewHolder(binding.root)

    abstract fun onBindingData(binding: VB?, t: T, position: Int)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder<VB>, position: Int) =
        onBindingData(holder.binding, data[position], position)

    override fun getItemCount() = data.size
}
