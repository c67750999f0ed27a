/*
 * Shows the line items of a bill, with each DetailedBill in the list becoming one row. Rows are
 * inflated from list_detailed_view, the same layout MyAdapterDetailed uses. Binding sets the
 * serial number, price, product and quantity for the item at the given position. Each write
 * targets its own view, so the order of the four writes does not matter.
 */
package com.evlarex.market

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evlarex.market.model.DetailedBill

class MyAdapterHistoryDetailed(private val datalist:List<DetailedBill>) : RecyclerView.Adapter<MyHistoryDetailedHolder>() {
    private lateinit var context: Context
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHistoryDetailedHolder {
        context = parent.context
        // The row is inflated without attaching it to the parent, because the RecyclerView adds it
        // itself.
        val view = LayoutInflater.from(context).inflate(R.layout.list_detailed_view, parent, false)
        return MyHistoryDetailedHolder(view)
    }

    override fun getItemCount(): Int {
        return datalist.size
    }

    override fun onBindViewHolder(holder: MyHistoryDetailedHolder, position: Int) {
        val data = datalist[position]
        holder.itemView.findViewById<TextView>(R.id.slno).text = data.slno.toString()
        holder.itemView.findViewById<TextView>(R.id.amount).text = data.price.toString()
        holder.itemView.findViewById<TextView>(R.id.product).text = data.product.toString()
        holder.itemView.findViewById<TextView>(R.id.quantity).text = data.quantity.toString()
    }
}
