/*
 * Shows each product record as one row of the merchant products layout, with its name, a
 * rupee-prefixed price, quantity and unit, the raw image url and an image loaded by Picasso.
 * onCreateViewHolder inflates a row and keeps the parent's context, and onBindViewHolder fills
 * that row from the record at the given position. Views are looked up by id on every bind. The
 * imageView field is overwritten on each bind, so it only holds the most recently bound row's
 * image view.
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

class MyAdapterAllProducts(private val datalist: List<dataProducts>) :
    RecyclerView.Adapter<MyHolderMerchantProducts>() {
    /**
     * Assigned in onCreateViewHolder; reading it before the first row is created throws, since it
     * is lateinit.
     */
    private lateinit var context: Context
    private lateinit var imageView: ImageView
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolderMerchantProducts {
        context = parent.context
        return MyHolderMerchantProducts(
            LayoutInflater.from(context).inflate(
                R.layout.list_merchant_products_view,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return datalist.size
    }


    override fun onBindViewHolder(holder: MyHolderMerchantProducts, position: Int) {
        val products = datalist[position]

        holder.itemView.findViewById<TextView>(R.id.product).text = products.productName.toString()
        // String concatenation, so a price of 250 shows as ₹250.
        holder.itemView.findViewById<TextView>(R.id.price).text = "₹" + products.price


        // quantity and quantum are joined with one space, so "2" and "kg" give "2 kg".
        holder.itemView.findViewById<TextView>(R.id.date).text =
            products.quantity + " " + products.quantum
        holder.itemView.findViewById<TextView>(R.id.staffAvatar).text = products.url.toString()
        holder.itemView.findViewById<TextView>(R.id.quantity).text = products.quantity.toString()
        holder.itemView.findViewById<TextView>(R.id.quantum).text = products.quantum.toString()
        holder.itemView.findViewById<TextView>(R.id.TVlogin).text = products.price.toString()
        // Replaced on every bind, so it points at the current row's view just long enough for the
        // Picasso call below.
        imageView = holder.itemView.findViewById(R.id.appt_avatar)

        // The image loads from the same url text shown above; an empty url loads no image.
        Picasso.get().load(products.url.toString().ifEmpty { null })
            .into(imageView)

    }

}
