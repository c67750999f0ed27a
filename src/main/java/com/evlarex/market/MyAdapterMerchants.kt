/*
 * Presents merchant records in a RecyclerView, one row per dataString item, inflated from
 * list_view_merchants. Binding writes the store name, merchant, address parts and supply type into
 * the row's text views. It takes the same dataString type as MyAdapterCustomers but reads store,
 * merchant and mType instead of fullname and mobile.
 */
package com.evlarex.market

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evlarex.market.model.dataString

class MyAdapterMerchants(private val datalist:List<dataString>) : RecyclerView.Adapter<MyMerchantHolder>() {
    private lateinit var context: Context
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyMerchantHolder {
        context = parent.context
        val view = LayoutInflater.from(context).inflate(R.layout.list_view_merchants, parent, false)
        return MyMerchantHolder(view)
    }

    override fun getItemCount(): Int {
        return datalist.size
    }

    override fun onBindViewHolder(holder: MyMerchantHolder, position: Int) {
        val data = datalist[position]
        holder.itemView.findViewById<TextView>(R.id.store).text = data.store.toString()
        // The view with id mobile shows the merchant field here, not a mobile field.
        holder.itemView.findViewById<TextView>(R.id.mobile).text = data.merchant.toString()
        holder.itemView.findViewById<TextView>(R.id.door).text = data.door.toString()
        holder.itemView.findViewById<TextView>(R.id.street).text = data.street.toString()
        holder.itemView.findViewById<TextView>(R.id.locality).text = data.locality.toString()
        holder.itemView.findViewById<TextView>(R.id.landmark).text = data.landmark.toString()
        holder.itemView.findViewById<TextView>(R.id.city).text = data.city.toString()
        holder.itemView.findViewById<TextView>(R.id.pin).text = data.pin.toString()
        // The label adds a prefix, so an mType of Fruits reads Supplies: Fruits, while the
        // supplies view below gets the bare value.
        holder.itemView.findViewById<TextView>(R.id.suppliesTV).text = "Supplies: ${data.mType}"
        holder.itemView.findViewById<TextView>(R.id.supplies).text = data.mType.toString()
    }
}
