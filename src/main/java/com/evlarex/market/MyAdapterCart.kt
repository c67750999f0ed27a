/*
 * Lists cart entries and lets the user remove one through a server request. onBindViewHolder fills
 * serial number, product, quantity and amount and hides the location and status views. Each holder
 * wires its remove button once, in init: a tap disables the button, queues a Volley POST carrying
 * the saved mobile and token and the row's displayed product name, then tells the listener the
 * row's position. The listener hears of the tap before the server answers. On the success message
 * the cart screen is started again; any other message re-enables the button, while a network error
 * only shows a toast.
 */
package com.evlarex.market

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.evlarex.market.model.ListCart
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap

class MyAdapterCart(private val datalist: List<ListCart>,
                    private val listener: UserClickCallbacks) :
    RecyclerView.Adapter<MyAdapterCart.MyCartHolder>() {
    private lateinit var context: Context
    /**
     * Receives the adapter position of the tapped row.
     */
    interface UserClickCallbacks {
        fun onItemClick(position: Int)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyCartHolder {
        context = parent.context
        return MyCartHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.list_cart_view,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return datalist.size
    }


    override fun onBindViewHolder(holder: MyCartHolder, position: Int) {
        val data = datalist[position]

        holder.itemView.findViewById<TextView>(R.id.slno).text = data.slno.toString()
        holder.itemView.findViewById<TextView>(R.id.product).text = data.product.toString()
        holder.itemView.findViewById<TextView>(R.id.quantity).text = data.quantity.toString()
        holder.itemView.findViewById<TextView>(R.id.amount).text = data.amount.toString()

        // Hidden on every bind, since recycled rows reuse the same views.
        holder.itemView.findViewById<TextView>(R.id.location).setVisibility(View.GONE)
        holder.itemView.findViewById<TextView>(R.id.status).setVisibility(View.GONE)

    }

    /**
     * Inner so the holder can reach the adapter's listener.
     */
    inner class MyCartHolder(val view: View) : RecyclerView.ViewHolder(view),
        View.OnClickListener {
        init {
                // Set once per holder, so the handler reads whatever row the holder is bound to at
                // tap time.
                view.findViewById<ImageButton>(R.id.remove).setOnClickListener {
                // Disabled so repeated taps cannot queue duplicate removals while a request is
                // pending.
                view.findViewById<ImageButton>(R.id.remove).setEnabled(false)
                removeItem()
                listener.onItemClick(adapterPosition)
            }
        }

        /**
         * Forwards the position only while the holder is still bound to an adapter position.
         */
        override fun onClick(v: View?) {
            val position = adapterPosition
            if (position != RecyclerView.NO_POSITION) {
                listener.onItemClick(position)
            }
        }

        // Asks the server to drop this row's product from the cart; reopens the cart on success.
        private fun removeItem() {
            val url = "https://api.shop.example/market/api.php?op=removeproduct"
            val stringRequest: StringRequest = object : StringRequest(
                Method.POST,
                url,
                Response.Listener { s ->
                    try {
                        val reader = JSONObject(s)
                        Toast.makeText(view.context, reader.getString("message"), Toast.LENGTH_LONG).show()
                        // Only this exact message counts as success; any other text re-enables the
                        // button so the user can retry.
                        if (reader.getString("message") == "Removed successfully") {
                            val intent = Intent(
                                view.context,
                                GoCart::class.java
                            )
                            // Starting the cart activity again reloads the cart without the
                            // removed product.
                            view.context.startActivity(intent)
                        } else {
                            view.findViewById<ImageButton>(R.id.remove).setEnabled(true)
                        }
                    } catch (e: JSONException) {
                        // A reply that is not valid JSON is only logged, and the button stays
                        // disabled.
                        e.printStackTrace()
                    }
                },
                object : Response.ErrorListener {
                    override fun onErrorResponse(volleyError: VolleyError) {
                        Toast.makeText(view.context, volleyError.message, Toast.LENGTH_LONG)
                            .show()
                    }
                }) {
                // Volley calls this when it builds the POST body, so the values are read at send
                // time. A missing saved key yields an empty string.
                override fun getParams(): MutableMap<String, String> {
                    val sp = view.context.getSharedPreferences(
                        "activity",
                        Context.MODE_PRIVATE
                    )
                    val mobile = sp.getString("mobile", "")
                    val token = sp.getString("token", "")
                    val params: MutableMap<String, String> = HashMap()
                    params["mobile"] = mobile.toString()
                    // The product is identified by the name shown in this row's text view.
                    params["product"] = view.findViewById<TextView>(R.id.product).text.toString()
                    params["token"] = token.toString()
                    return params
                }
            }
            // If getInstance returns null, the request is not queued and nothing is reported.
            VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)
        }
    }

}
