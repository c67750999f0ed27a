/*
 * Launches AddProductsGroceries from a product row and copies six of its TextViews into string
 * extras. The texts are read at click time, so a recycled holder sends whatever the adapter bound
 * to it last.
 */
package com.evlarex.market

import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

/**
 * Each row click opens AddProductsGroceries, passing the row's displayed texts as string extras; the
 * receiver reads them back by these key names.
 */
class MyHolderWholeProducts(val view: View) : RecyclerView.ViewHolder(view) {
    /**
     * The listener is set once per holder, not on each bind. Every id looked up below must exist
     * in the row layout, because findViewById gives null for a missing id and reading .text then
     * throws.
     */
    init {
        view.setOnClickListener {
            val intent = Intent(view.context, AddProductsGroceries::class.java)

            // The "url" extra comes from id staffAvatar. The price and denomination extras below
            // come from ids TVlogin and date.
            var urlView = itemView.findViewById<TextView>(R.id.staffAvatar)
            var url = urlView.text.toString()

            intent.putExtra("url", url)

            var pName = itemView.findViewById<TextView>(R.id.product)
            var product = pName.text.toString()
            intent.putExtra("product", product)

            var price = itemView.findViewById<TextView>(R.id.TVlogin)
            var productprice = price.text.toString()
            intent.putExtra("price", productprice)

            var denom = itemView.findViewById<TextView>(R.id.date)
            var denomination = denom.text.toString()
            intent.putExtra("denomination", denomination)

            var quantity = itemView.findViewById<TextView>(R.id.quantity)
            var quant = quantity.text.toString()
            intent.putExtra("quantity", quant)

            var quantum = itemView.findViewById<TextView>(R.id.quantum)
            var quant1 = quantum.text.toString()
            intent.putExtra("quantum", quant1)

            view.context.startActivity(intent)
        }
    }
}
