/*
 * Shows a list of customer records in a RecyclerView, one row per dataString item from a list
 * fixed when the adapter is built. Each row is inflated from list_view_customers when the view
 * asks for a new holder. onBindViewHolder then fills the row's eight text fields, from name and
 * mobile through the address parts to pin, using the item at the given position.
 */
package com.evlarex.market

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evlarex.market.model.dataString

class MyAdapterCustomers(private val datalist:List<dataString>) : RecyclerView.Adapter<MyCustomerHolder>() {
    /**
     * This is taken from the parent each time a holder is created, so it is set only once the
     * first row exists.
     */
    private lateinit var context: Context
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyCustomerHolder {
        context = parent.context
        val view = LayoutInflater.from(context).inflate(R.layout.list_view_customers, parent, false)
        return MyCustomerHolder(view)
    }

    override fun getItemCount(): Int {
        return datalist.size
    }

    override fun onBindViewHolder(holder: MyCustomerHolder, position: Int) {
        // The position comes from the RecyclerView and stays below getItemCount, so it always
        // indexes inside datalist.
        val data = datalist[position]
        holder.itemView.findViewById<TextView>(R.id.fullname).text = data.fullname.toString()
        holder.itemView.findViewById<TextView>(R.id.mobile).text = data.mobile.toString()
        holder.itemView.findViewById<TextView>(R.id.door).text = data.door.toString()
        holder.itemView.findViewById<TextView>(R.id.street).text = data.street.toString()
        holder.itemView.findViewById<TextView>(R.id.locality).text = data.locality.toString()
        holder.itemView.findViewById<TextView>(R.id.landmark).text = data.landmark.toString()
        holder.itemView.findViewById<TextView>(R.id.city).text = data.city.toString()
        holder.itemView.findViewById<TextView>(R.id.pin).text = data.pin.toString()
    }
}
