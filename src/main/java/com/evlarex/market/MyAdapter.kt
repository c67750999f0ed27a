/*
 * Shows a fixed list in a RecyclerView, one item_view row per dataString entry, binding each
 * entry's full name and mobile into that row's two text views. The list given to the constructor
 * is never replaced.
 */
package com.evlarex.market

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evlarex.market.model.dataString
import kotlinx.android.synthetic.main.item_view.view.*

class MyAdapter(private val datalist: List<dataString>) : RecyclerView.Adapter<MyHolder>() {
    // The context is taken from the parent in onCreateViewHolder, so it is always set before any
    // row is bound.
    private lateinit var context: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        context = parent.context
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_view, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return datalist.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        // The position comes from RecyclerView and is always below getItemCount, so the lookup
        // stays within the list's size.
        val data = datalist[position]
        holder.itemView.fullname.text = "${data.fullname}"
        holder.itemView.mobile.text = "${data.mobile}"
    }
}
