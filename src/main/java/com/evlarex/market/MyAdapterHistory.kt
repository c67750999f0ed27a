/*
 * Lists past bills in a RecyclerView, one row per dataHistory item from a list fixed at
 * construction. Each row comes from item_view_history, and binding copies the item's serial
 * number, bill number, date and token into four text views.
 */
package com.evlarex.market

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evlarex.market.model.dataHistory

class MyAdapterHistory(private val datalist:List<dataHistory>) : RecyclerView.Adapter<MyHistoryHolder>() {
    private lateinit var context: Context
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHistoryHolder {
        context = parent.context
        val view = LayoutInflater.from(context).inflate(R.layout.item_view_history, parent, false)
        return MyHistoryHolder(view)
    }

    override fun getItemCount(): Int {
        // An empty list gives zero rows, so onBindViewHolder is never called.
        return datalist.size
    }

    override fun onBindViewHolder(holder: MyHistoryHolder, position: Int) {
        val data = datalist[position]
        holder.itemView.findViewById<TextView>(R.id.slno).text = data.slno.toString()
        // The view with id inv shows the item's billno field.
        holder.itemView.findViewById<TextView>(R.id.inv).text = data.billno.toString()
        holder.itemView.findViewById<TextView>(R.id.date).text = data.date.toString()
        holder.itemView.findViewById<TextView>(R.id.token).text = data.token.toString()
    }
}
