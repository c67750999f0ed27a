/*
 * Adapter that shows one list_products_view row per dataProducts. It binds the name, the quantity
 * and a formatted price line, and loads the product image with Picasso. The imageView field is
 * shared across binds and is reassigned on each one.
 */
package com.evlarex.market

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evlarex.market.model.dataProducts
import com.squareup.picasso.Picasso

/*
 * Product Name, Quantity, Price and Image is displayed through MyProductsHolder
 */

class MyAdapterProducts (private val datalist : List<dataProducts>) : RecyclerView.Adapter<MyProductsHolder>() {
    private lateinit var context: Context
    private lateinit var txtOk : TextView
    /**
     * Points only at the ImageView of the row being bound and is overwritten on the next bind.
     */
    private lateinit var imageView : ImageView
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyProductsHolder {
        context = parent.context
        val view = LayoutInflater.from(context).inflate(R.layout.list_products_view, parent,false)
        return MyProductsHolder(view)
    }

    override fun getItemCount(): Int {
        return datalist.size
    }

    override fun onBindViewHolder(holder: MyProductsHolder, position: Int) {
        val products = datalist[position]

        holder.itemView.findViewById<TextView>(R.id.assign_fullname).text = products.productName.toString()
        holder.itemView.findViewById<TextView>(R.id.quantityTV).text = products.quantity.toString()
        holder.itemView.findViewById<TextView>(R.id.price).text = "" + "\u20B9" +products.price + "/ " + products.quantity +" "+ products.quantum
        imageView = holder.itemView.findViewById(R.id.appt_avatar)

        // TVquantity receives the product name, and TVprice receives the bare price without a
        // currency sign.
        holder.itemView.findViewById<TextView>(R.id.TVquantity).text = products.productName.toString()
        holder.itemView.findViewById<TextView>(R.id.TVprice).text = products.price.toString()
        // An empty url becomes null because Picasso rejects an empty path, while a null path makes
        // no request.
        val creator = Picasso.get().load(products.url.toString().ifEmpty { null })
        creator.into(imageView)
    }

    interface OnItemClickListener {
        fun onItemClick()
    }
}
