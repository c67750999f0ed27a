/*
 * Feeds a RecyclerView from a fixed list of dataString entries, one MyMerchantMeatHolder row per
 * entry. Rows come from list_view_merchants through onCreateViewHolder, and onBindViewHolder
 * writes the entry at the given position into ten TextViews found by id, so that layout must
 * contain each of those ids.
 */
package com.evlarex.market

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evlarex.market.model.dataString

class MyAdapterMerchantsMeat(private val datalist: List<dataString>) : RecyclerView.Adapter<MyMerchantMeatHolder>() {
    private lateinit var context: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyMerchantMeatHolder {
        context = parent.context
        val inflater = LayoutInflater.from(context)
        // false keeps the inflater from attaching the row; RecyclerView attaches it itself when
        // the row is laid out.
        return MyMerchantMeatHolder(
            inflater.inflate(
                R.layout.list_view_merchants,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return datalist.size
    }


    override fun onBindViewHolder(holder: MyMerchantMeatHolder, position: Int) {
        // position runs from 0 to getItemCount() minus 1, so with three entries it is 0, 1 or 2.
        val data = datalist[position]
        holder.itemView.findViewById<TextView>(R.id.store).text = data.store.toString()
        holder.itemView.findViewById<TextView>(R.id.mobile).text = data.merchant.toString()
        holder.itemView.findViewById<TextView>(R.id.door).text = data.door.toString()
        holder.itemView.findViewById<TextView>(R.id.street).text = data.street.toString()
        holder.itemView.findViewById<TextView>(R.id.locality).text = data.locality.toString()
        holder.itemView.findViewById<TextView>(R.id.landmark).text = data.landmark.toString()
        holder.itemView.findViewById<TextView>(R.id.city).text = data.city.toString()
        holder.itemView.findViewById<TextView>(R.id.pin).text = data.pin.toString()
        // The same mType appears twice: once after the "Supplies: " label here and once alone in
        // supplies.
        holder.itemView.findViewById<TextView>(R.id.suppliesTV).text = "Supplies: "+data.mType
        holder.itemView.findViewById<TextView>(R.id.supplies).text = data.mType.toString()
    }

}
