/*
 * ViewHolder whose row, when tapped, opens DetailedView with the token and bill texts shown in
 * that row.
 */
package com.evlarex.market

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class MyHistoryHolder (val view: View) : RecyclerView.ViewHolder(view) {
    init{
        view.setOnClickListener(){
            val intent = Intent(view.context, DetailedView::class.java)
            // The text is read at tap time, so it matches the position last bound to this holder.
            intent.putExtra("token","${view.findViewById<TextView>(R.id.token).text}")
            intent.putExtra("bill","${view.findViewById<TextView>(R.id.inv).text}")
            view.context.startActivity(intent)
        }
    }
}
