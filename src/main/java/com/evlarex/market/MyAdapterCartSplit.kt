/*
 * Lists cart split entries, one row per ListCart. Each bind writes the entry's dhana and mT into
 * two text views and builds a button label that joins both values. The goCartSplit constructor
 * argument is not kept as a property.
 */
package com.evlarex.market

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evlarex.market.model.ListCart

class MyAdapterCartSplit(private val datalist: List<ListCart>, goCartSplit: GoCartSplit
    ) :
    RecyclerView.Adapter<MySplitHolder>() {
    private lateinit var context: Context
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MySplitHolder {
        context = parent.context
        return MySplitHolder(
            LayoutInflater.from(context).inflate(
                R.layout.list_cart_split_view,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return datalist.size
    }


    override fun onBindViewHolder(holder: MySplitHolder, position: Int) {
        val data = datalist[position]

        holder.itemView.findViewById<TextView>(R.id.amt).text = data.dhana.toString()
        holder.itemView.findViewById<TextView>(R.id.mType).text = data.mT.toString()
        // The label puts mT first, then a colon, two spaces and the rupee sign, so mT "A" and
        // dhana 200 give "A:  ₹200".
        holder.itemView.findViewById<Button>(R.id.selva).text = "${data.mT}:  ₹${data.dhana}"

    }

}
