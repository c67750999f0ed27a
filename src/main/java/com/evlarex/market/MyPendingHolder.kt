/*
 * Opens DetailedOrders when a list row is tapped, passing three of the row's displayed texts as
 * extras.
 */
package com.evlarex.market

import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class MyPendingHolder(val view: View) : RecyclerView.ViewHolder(view) {




    init {
        view.setOnClickListener {
        val intent = Intent(view.context, DetailedOrders::class.java)
            // The texts are read at tap time, so they match whatever was last bound into this
            // reused holder.
            intent.putExtra("billno", itemView.findViewById<TextView>(R.id.amount).text.toString())
            intent.putExtra("clientMobile", itemView.findViewById<TextView>(R.id.mobile).text.toString())
            intent.putExtra("delivered", itemView.findViewById<TextView>(R.id.status).text.toString())
            view.context.startActivity(intent)
        }
    }
}
