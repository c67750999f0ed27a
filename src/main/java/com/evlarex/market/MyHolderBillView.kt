/*
 * Plain ViewHolder whose listener makes the row clickable, but a tap does nothing.
 */
package com.evlarex.market

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class MyHolderBillView (val view: View) : RecyclerView.ViewHolder(view) {
    init{
        view.setOnClickListener(){
        }
    }
}
