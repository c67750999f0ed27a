/*
 * Wraps one list row view and attaches an empty click listener to the whole row.
 */
package com.evlarex.market

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class MyPendingHolderDetailed(val view: View) : RecyclerView.ViewHolder(view) {




    init {
        view.setOnClickListener {

        }
    }
}
