/*
 * Adapter that binds one list_merchant_products_view row per dataProducts. Besides the visible
 * name, price and quantity text, it writes the url, quantity, quantum and raw price into the
 * staffAvatar, quantity, quantum and TVlogin TextViews. MyHolderMerchantProducts reads those same
 * views back on a tap to build its EditProducts Intent, so the view ids here and there must match.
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
 * Lists products with their price, quantity and image
 */

class MyAdapterShowAllProducts (private val datalist : List<dataProducts>) : RecyclerView.Adapter<MyHolderWholeProducts>() {
    private lateinit var context: Context
    private lateinit var imageView : ImageView
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolderWholeProducts {
        context = parent.context
        val view = LayoutInflater.from(context).inflate(R.layout.list_merchant_products_view, parent,false)
        return MyHolderWholeProducts(view)
    }

    override fun getItemCount(): Int {
        return datalist.size
    }

    override fun onBindViewHolder(holder: MyHolderWholeProducts, position: Int) {
        val products = datalist[position]
        holder.itemView.findViewById<TextView>(R.id.product).text = products.productName.toString()
        // A price of 40 shows as "₹40".
        holder.itemView.findViewById<TextView>(R.id.price).text = ""+"\u20B9" + products.price
        // Shows, for example, "1 kg"; the click handler sends this text as "denomination".
        holder.itemView.findViewById<TextView>(R.id.date).text = products.quantity.toString() + " "+products.quantum
        // Keeps the image url as text so the click handler can pass it on.
        holder.itemView.findViewById<TextView>(R.id.staffAvatar).text = products.url.toString()
        holder.itemView.findViewById<TextView>(R.id.quantity).text = products.quantity.toString()
        holder.itemView.findViewById<TextView>(R.id.quantum).text = products.quantum.toString()
        // Raw price without the currency sign, sent as the "price" extra.
        holder.itemView.findViewById<TextView>(R.id.TVlogin).text = products.price.toString()
        imageView= holder.itemView.findViewById(R.id.appt_avatar)
        // An empty url is turned into null because Picasso rejects an empty path.
        val creator = Picasso.get().load(products.url.toString().ifEmpty { null })
        creator.into(imageView)
    }
}
