/*
 * ViewHolder whose row, when tapped, opens EditProducts. It passes as string extras the texts that
 * MyAdapterShowAllProducts wrote into the row's url, product, price, denomination, quantity and
 * quantum views.
 */
package com.evlarex.market

import android.content.Intent
import android.widget.TextView
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class MyHolderMerchantProducts (val view: View) : RecyclerView.ViewHolder(view) {
    init {
        view.setOnClickListener(){
            val intent = Intent(view.context, EditProducts::class.java)
            // The template turns each CharSequence into a String, so every extra is a string.
            intent.putExtra("url","${itemView.findViewById<TextView>(R.id.staffAvatar).text}")
            intent.putExtra("product","${itemView.findViewById<TextView>(R.id.product).text}")
            intent.putExtra("price","${itemView.findViewById<TextView>(R.id.TVlogin).text}")
            // Denomination is the combined "quantity quantum" text, such as "1 kg", even though
            // both parts are also sent separately.
            intent.putExtra("denomination","${itemView.findViewById<TextView>(R.id.date).text}")
            intent.putExtra("quantity","${itemView.findViewById<TextView>(R.id.quantity).text}")
            intent.putExtra("quantum","${itemView.findViewById<TextView>(R.id.quantum).text}")
            view.context.startActivity(intent)
        }
    }
}
