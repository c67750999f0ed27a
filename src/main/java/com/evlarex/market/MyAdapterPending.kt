/*
 * Adapter that gives a RecyclerView one row per PendingOrder. onCreateViewHolder inflates
 * list_pending_view into a MyPendingHolder, getItemCount reports the list size, and
 * onBindViewHolder copies each order's fields into the row's TextViews by view id. The list is
 * fixed at construction, so a change needs a new adapter or a notify call.
 */
package com.evlarex.market

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evlarex.market.model.PendingOrder

/*
 * Displays small order information of pending orders
 */
class MyAdapterPending (private val datalist : List<PendingOrder>) : RecyclerView.Adapter<MyPendingHolder>() {
    /**
     * Taken from the parent in onCreateViewHolder; being lateinit, reading it before the first row
     * is created throws.
     */
    private lateinit var context: Context
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyPendingHolder {
        context = parent.context
        val view = LayoutInflater.from(context).inflate(R.layout.list_pending_view, parent,false)
        return MyPendingHolder(view)
    }

    override fun getItemCount(): Int {
        return datalist.size
    }

    override fun onBindViewHolder(holder: MyPendingHolder, position: Int) {
        // The position runs from 0 to one less than the size given by getItemCount.
        val order = datalist[position]
        holder.itemView.findViewById<TextView>(R.id.slno).text = order.slno.toString()
        holder.itemView.findViewById<TextView>(R.id.product).text = order.fullname.toString()
        // The quantity view shows the payment type, and the amount view below shows the bill
        // number.
        holder.itemView.findViewById<TextView>(R.id.quantity).text = order.paymentType.toString()
        holder.itemView.findViewById<TextView>(R.id.mobile).text = order.mobile.toString()
        holder.itemView.findViewById<TextView>(R.id.amount).text = order.billno.toString()
        holder.itemView.findViewById<TextView>(R.id.location).text = order.location.toString()
        // Visibility is set on every bind, so a recycled row never keeps a state left by another
        // position.
        holder.itemView.findViewById<TextView>(R.id.location).visibility = View.VISIBLE
        holder.itemView.findViewById<ImageButton>(R.id.remove).visibility = View.GONE
        holder.itemView.findViewById<TextView>(R.id.quantity).visibility = View.VISIBLE
        holder.itemView.findViewById<TextView>(R.id.status).text = order.delivered.toString()
    }
}
