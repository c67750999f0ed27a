/*
 * Represents a split-payment row whose selva button opens GoCartSplitPay, handing over the row's
 * shown type and amount.
 */
package com.evlarex.market

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class MySplitHolder(val view: View) : RecyclerView.ViewHolder(view) {




    init {
        view.findViewById<Button>(R.id.selva).setOnClickListener {
        val intent = Intent(view.context, GoCartSplitPay::class.java)
            // Both extras are the displayed strings, read at tap time, not parsed numbers.
            intent.putExtra("mType", itemView.findViewById<TextView>(R.id.mType).text.toString())
            intent.putExtra("amount", itemView.findViewById<TextView>(R.id.amt).text.toString())
            view.context.startActivity(intent)
        }

    }
}
