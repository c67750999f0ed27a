/*
 * Shows a product list in a RecyclerView where each row lets the user pick a quantity and add the
 * product to, or remove it from, a server-side cart. onBindViewHolder copies a dataProducts item
 * into the row's views, including hidden fields such as unit price, unit and merchant, and resets
 * the row's buttons. The holder then reads those same views back, both to recompute the total in
 * plus and minus and to build the POST parameters for the add and remove requests. Cart requests
 * go through VolleySingleton and carry the mobile number and token from the "activity" shared
 * preferences, while row and button clicks are reported to UserClickCallbacks by position.
 */
package com.evlarex.market

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.evlarex.market.model.dataProducts
import com.squareup.picasso.Picasso

import org.json.JSONException
import org.json.JSONObject

/**
 * Only reads the list it is given, so getItemCount is always its size.
 */
class MyAdapterProductsNew(private val datalist: List<dataProducts>, val listener: UserClickCallbacks) :
    RecyclerView.Adapter<MyAdapterProductsNew.MyProductsNewHolder>() {
    /**
     * Shared by every row: onBindViewHolder points it at the avatar of the row being bound just
     * before Picasso loads into it.
     */
    private lateinit var imageView: ImageView
    private lateinit var txtOk: TextView
    private lateinit var context: Context
    /**
     * These belong to the adapter, not the holder: each holder's init reassigns mAddImage and
     * mDeleteImage to its own row's buttons and attaches listeners, so afterwards they refer to
     * the most recently created row.
     */
    private lateinit var mAddImage: ImageView
    private lateinit var mDeleteImage: ImageView;

    /**
     * Inner so it can reach the adapter's listener and button fields; its own onClick becomes the
     * row's click handler only after an add or remove press calls
     * itemView.setOnClickListener(this).
     */
    inner class MyProductsNewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        val view = view

        override fun onClick(v: View?) {
            // adapterPosition is NO_POSITION when the row has been removed or not yet laid out, so
            // the callback is skipped then.
            if (adapterPosition != RecyclerView.NO_POSITION) {
                listener.onItemClick(adapterPosition)
            }
        }

        init {
            mDeleteImage = itemView.findViewById(R.id.remove);
            mAddImage = itemView.findViewById(R.id.time);
            // The cart button starts the add request and reports the click at once, so the
            // listener is told before the server replies and cannot see whether the add worked.
            mAddImage.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    addtocart()
                    if (listener != null) {
                        val postion: Int = adapterPosition
                        if (postion != RecyclerView.NO_POSITION) {
                            listener.onItemClick(postion)
                        }

                    }
                }
            });

            // The remove request is sent and onDeleteClick gets the current position without
            // waiting for the server's response.
            mDeleteImage.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    removefromcart()
                    if (listener != null) {
                        val postion: Int = adapterPosition
                        if (postion != RecyclerView.NO_POSITION) {
                            listener.onDeleteClick(postion)
                        }

                    }


                }
            });


            // sub and add only change the on-screen quantity and total; nothing is sent until the
            // cart button is pressed.
            view.findViewById<ImageView>(R.id.sub).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    minus()
                }


            })
            view.findViewById<ImageView>(R.id.add).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    plus();
                }


            })


        }

        internal fun plus() {
            var no: String
            var cost: String

            // Quantity and unit price are read back from the views set in onBindViewHolder, so
            // toInt and toFloat throw NumberFormatException if those texts are not plain numbers.
            no = view.findViewById<TextView>(R.id.quantityTV).text.toString()
            cost = view.findViewById<TextView>(R.id.TVprice).text.toString()


            // Once quantity passes 1 the minus button is re-enabled; for example quantity 1 with
            // price 12.5 gives quantity 2 and total "25.00".
            var quantity = no.toInt() + 1
            if (quantity > 1)
                view.findViewById<ImageView>(R.id.sub).setEnabled(true)
            view.findViewById<TextView>(R.id.quantityTV).text = quantity.toString()
            var amount = quantity * cost.toFloat()
            // String.format uses the default locale, so the total may show a comma as decimal
            // separator, and that text is later sent as amount.
            var amount1 = String.format("%.2f", amount)
            view.findViewById<TextView>(R.id.total).text = amount1;


        }

        internal fun minus() {
            var no: String
            var cost: String

            no = view.findViewById<TextView>(R.id.quantityTV).text.toString()
            cost = view.findViewById<TextView>(R.id.TVprice).text.toString()


            // The minus button is disabled once the quantity reaches 1, so presses stop there.
            var quantity = no.toInt() - 1
            // With quantity 3 and price 10, one press gives quantity 2 and total "20.00"; a second
            // press gives 1 and disables sub.
            if (quantity == 1)
                view.findViewById<ImageView>(R.id.sub).setEnabled(false)
            view.findViewById<TextView>(R.id.quantityTV).text = quantity.toString()
            var amount = quantity * cost.toFloat()
            var amount1 = String.format("%.2f", amount)
            view.findViewById<TextView>(R.id.total).text = amount1;


        }

        internal fun addtocart() {
            addtocart1();


        }

        /**
         * Puts the row back into its not-in-cart state before the request is sent: cart button
         * shown, remove hidden, plus enabled, and minus enabled only when the displayed quantity
         * is above 1.
         */
        internal fun removefromcart() {
            itemView.setOnClickListener(this)
            view.findViewById<ImageButton>(R.id.time).setVisibility(View.VISIBLE)
            view.findViewById<ImageButton>(R.id.remove).setVisibility(View.GONE)
            view.findViewById<ImageView>(R.id.add).setEnabled(true)
            view.findViewById<ImageView>(R.id.sub).setEnabled(view.findViewById<TextView>(R.id.quantityTV).text.toString().toInt() > 1)
            removepro()


        }

        // CALLBACKS TO ADD ITEMS TO THE CART
        private fun addtocart1() {

            // From here on, tapping the whole row also reports onItemClick.
            itemView.setOnClickListener(this)

            val stringRequest = object : StringRequest(Request.Method.POST, "https://shop.example/market/api.php?op=addproduct",
                Response.Listener { response ->
                    try {
                        //converting response to json object
                        val obj = JSONObject(response)

                        Toast.makeText(view.context, obj.getString("message"), Toast.LENGTH_LONG).show()
                        // Success is recognised only by this exact message text; on a match the
                        // cart button is swapped for remove and both quantity buttons are
                        // disabled, freezing the quantity while the item shows as in the cart.
                        if (obj.getString("message") == "Added successfully") {
                            view.findViewById<ImageButton>(R.id.time).setVisibility(View.GONE);
                            view.findViewById<ImageButton>(R.id.remove).setVisibility(View.VISIBLE);
                            view.findViewById<ImageView>(R.id.add).setEnabled(false);
                            view.findViewById<ImageView>(R.id.sub).setEnabled(false);


                        } else {
                            // Any other message leaves the cart button visible and enabled for
                            // another try.
                            view.findViewById<ImageButton>(R.id.time).setEnabled(true);

                        }
                    } catch (e: JSONException) {
                        // A response that is not JSON or has no message key is only logged, and
                        // the row's buttons stay as they were.
                        e.printStackTrace()
                    }
                }, Response.ErrorListener { volleyError ->
                    Toast.makeText(view.context, volleyError.message, Toast.LENGTH_LONG).show()
                }) {
                // Volley calls this when it builds the request body, so the values come from the
                // row's views at that time rather than at the button press.
                override fun getParams(): Map<String, String> {
                    val activity = view.context.getSharedPreferences("activity", Context.MODE_PRIVATE)
                    // A missing mobile or token falls back to an empty string and is still sent.
                    val m1 = activity.getString("mobile", "")
                    val token = activity.getString("token", "")

                    val params = HashMap<String, String>()
                    params.put("mobile", m1.toString())
                    params.put("product", view.findViewById<TextView>(R.id.assign_fullname).text.toString())
                    params.put("token", token.toString())
                    // For example quantityTV "2", penQuantity "500" and penQuantum "g" give "2 X
                    // 500 g".
                    val quantity = view.findViewById<TextView>(R.id.quantityTV).text.toString() + " X " + view.findViewById<TextView>(R.id.penQuantity).text.toString() + " " + view.findViewById<TextView>(R.id.penQuantum).text.toString()
                    params.put("quantity", quantity)
                    params.put("price", view.findViewById<TextView>(R.id.TVprice).text.toString())
                    // amount is the formatted total shown in the row, not recomputed here.
                    params.put("amount", view.findViewById<TextView>(R.id.total).text.toString())
                    params.put("merchant", view.findViewById<TextView>(R.id.merchant).text.toString())
                    params.put("mType", view.findViewById<TextView>(R.id.mType).text.toString())

                    //returning the params
                    return params
                }
            }

            // If getInstance returns null, the safe call skips queueing and no request is made.
            VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)

        }

        // CALLBACK TO REMOVE ITEMS FROM THE CART
        private fun removepro() {
            val stringRequest = object : StringRequest(Request.Method.POST, "https://shop.example/market/api.php?op=removeproduct",
                Response.Listener { response ->
                    try {
                        //converting response to json object
                        val obj = JSONObject(response)

                        Toast.makeText(view.context, obj.getString("message"), Toast.LENGTH_LONG).show()
                        // Only a non-matching message changes the UI, by re-enabling the cart
                        // button; the row was already reset in removefromcart before the request.
                        if (obj.getString("message") != "Removed successfully") {
                            view.findViewById<ImageButton>(R.id.time).setEnabled(true);

                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }, Response.ErrorListener { volleyError ->
                    Toast.makeText(view.context, volleyError.message, Toast.LENGTH_LONG).show()
                }) {
                // Only mobile, token and the product name are sent, so the quantity plays no part
                // in a removal.
                override fun getParams(): Map<String, String> {
                    val activity = view.context.getSharedPreferences("activity", Context.MODE_PRIVATE)
                    val m1 = activity.getString("mobile", "")
                    val token = activity.getString("token", "")

                    val params = HashMap<String, String>()
                    params.put("mobile", m1.toString())
                    params.put("product", view.findViewById<TextView>(R.id.assign_fullname).text.toString())
                    params.put("token", token.toString())
                    //returning the params
                    return params
                }
            }

            VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)
        }
    }

    // INFLATE THE ROW LAYOUT AND CREATE ITS HOLDER
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyProductsNewHolder {
        context = parent.context;
        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        val v = LayoutInflater.from(parent.context).inflate(R.layout.list_products_view, parent, false)
        return MyProductsNewHolder(v)
    }

    // TO RETURN THE SIZE OF THE LIST
    override fun getItemCount(): Int {
        return datalist.size

    }

    // ASSIGN THE DATA TO THE APPROPRIATE TEXTFEILDs
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: MyProductsNewHolder, position: Int) {

        var i = datalist[position]

        holder.itemView.findViewById<TextView>(R.id.assign_fullname).text = i.productName.toString()
        // The quantity resets to "1" on every bind, so a recycled row loses any quantity it had
        // before, and the plus, minus and cart buttons are reset with it.
        holder.itemView.findViewById<TextView>(R.id.quantityTV).text = "1"
        holder.itemView.findViewById<ImageButton>(R.id.time).visibility = View.VISIBLE
        holder.itemView.findViewById<ImageButton>(R.id.remove).visibility = View.GONE
        holder.itemView.findViewById<ImageView>(R.id.add).isEnabled = true
        holder.itemView.findViewById<ImageView>(R.id.sub).isEnabled = false
        // The visible price line joins price, pack size and unit; for example price 40, quantity 1
        // and quantum "kg" give "₹40/ 1 kg".
        holder.itemView.findViewById<TextView>(R.id.price).text = "₹" + i.price + "/ " + i.quantity + " " + i.quantum

        imageView = holder.itemView.findViewById(R.id.appt_avatar)
        // The fields from here on are read back by plus, minus and the cart requests; total starts
        // equal to the unit price because the quantity is reset to 1.
        holder.itemView.findViewById<TextView>(R.id.TVquantity).text = i.productName.toString()
        holder.itemView.findViewById<TextView>(R.id.TVprice).text = i.price.toString()
        holder.itemView.findViewById<TextView>(R.id.total).text = i.price.toString()
        holder.itemView.findViewById<TextView>(R.id.penQuantum).text = i.quantum.toString()
        holder.itemView.findViewById<TextView>(R.id.penQuantity).text = i.quantity.toString()
        holder.itemView.findViewById<TextView>(R.id.merchant).text = i.merchant.toString()
        holder.itemView.findViewById<TextView>(R.id.mType).text = i.mType.toString()

        // An empty url becomes null, which Picasso treats as no image, whereas an empty path
        // string would make load throw.
        Picasso.get().load(i.url.toString().ifEmpty { null }).into(imageView);

    }


    /**
     * Receives adapter positions that the holder has already checked against NO_POSITION.
     */
    interface UserClickCallbacks {
        fun onItemClick(position: Int)
        fun onDeleteClick(position: Int)
    }


}
