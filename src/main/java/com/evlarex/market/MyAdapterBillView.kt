/*
 * Shows product records as bill rows, one per list entry. Each bind writes the product name, the
 * denomination with its weightage, the quantity, the selling price and the amount into five text
 * views. No arithmetic happens here: every figure is shown exactly as the record holds it.
 */
package com.evlarex.market

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evlarex.market.model.dataProducts

class MyAdapterBillView(
    private val datalist: List<dataProducts>
) : RecyclerView.Adapter<MyHolderBillView>() {
    /**
     * Assigned in onCreateViewHolder before any row is bound.
     */
    private lateinit var context: Context
    private lateinit var imageView: ImageView
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolderBillView {
        context = parent.context
        return MyHolderBillView(
            LayoutInflater.from(context).inflate(
                R.layout.list_merchant_bill_view,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return datalist.size
    }


    override fun onBindViewHolder(holder: MyHolderBillView, position: Int) {
        val products = datalist[position]

        holder.itemView.findViewById<TextView>(R.id.productName).text = products.productName.toString()
        // Denomination and weightage are joined with a space after the rupee sign, so 500 and "g"
        // give "₹500 g".
        holder.itemView.findViewById<TextView>(R.id.denomination).text = "₹" + products.denomination + " " + products.weightage
        holder.itemView.findViewById<TextView>(R.id.qty).text = products.quantity.toString()
        holder.itemView.findViewById<TextView>(R.id.price).text = products.sellingPrice.toString()
        // The stored amount is shown as is; it is not derived here from quantity and selling
        // price.
        holder.itemView.findViewById<TextView>(R.id.total).text = products.amount.toString()

    }

}
