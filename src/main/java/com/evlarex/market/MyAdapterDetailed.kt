/*
 * Binds DetailedBill items to rows inflated from list_detailed_view, one row per item in a list
 * fixed at construction. onCreateViewHolder builds each row. onBindViewHolder writes the serial
 * number, product, quantity and price of the item at that position into its text views.
 */
package com.evlarex.market

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evlarex.market.model.DetailedBill

class MyAdapterDetailed(private val datalist:List<DetailedBill>) : RecyclerView.Adapter<MyPendingHolderDetailed>() {
    private lateinit var context: Context
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyPendingHolderDetailed {
        context = parent.context
        val view = LayoutInflater.from(context).inflate(R.layout.list_detailed_view, parent, false)
        return MyPendingHolderDetailed(view)
    }

    override fun getItemCount(): Int {
        return datalist.size
    }

    override fun onBindViewHolder(holder: MyPendingHolderDetailed, position: Int) {
        val data = datalist[position]
        holder.itemView.findViewById<TextView>(R.id.slno).text = data.slno.toString()
        holder.itemView.findViewById<TextView>(R.id.product).text = data.product.toString()
        holder.itemView.findViewById<TextView>(R.id.quantity).text =
            data.quantity.toString()
        // The view with id amount shows the item's price field as given, with no calculation
        // applied.
        holder.itemView.findViewById<TextView>(R.id.amount).text = data.price.toString()
    }
}
