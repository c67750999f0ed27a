/*
 * Drives one product row, which has a quantity stepper and an add-to-cart and a remove button that
 * swap visibility and lock or unlock the stepper. All state lives in the row's views. quantityTV
 * is the only place the count is kept, and it is read back with toInt both for the stepper and for
 * the request body. Adding or removing posts a form through the shared Volley queue, and the
 * response's message text decides whether the add-side UI is rolled back.
 */
package com.evlarex.market

import android.content.Context
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest

import org.json.JSONException
import org.json.JSONObject

class MyProductsHolder(val view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

    override fun onClick(p0: View?) {
        TODO("Not yet implemented")
    }


    init {

        view.findViewById<ImageButton>(R.id.time).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.sub).setOnClickListener {
            minus()
        }
        view.findViewById<ImageView>(R.id.add).setOnClickListener {
            plus()
        }

        // This listener replaces the one set on the same button at the top of init, so a tap on
        // time calls addtocart rather than onClick.
        view.findViewById<ImageButton>(R.id.time).setOnClickListener {
            addtocart()
        }
        view.findViewById<ImageButton>(R.id.remove).setOnClickListener {
            removefromcart()
        }



    }



    /**
     * Parses quantityTV, adds one and writes it back; text that is not an integer makes toInt
     * throw. Example: 1 becomes 2, and since 2 > 1 the minus button is enabled again.
     */
    private fun plus(){
        var i = view.findViewById<TextView>(R.id.quantityTV).text.toString().toInt()
        i += 1
        if (i > 1){
            view.findViewById<ImageView>(R.id.sub).isEnabled = true
        }
        view.findViewById<TextView>(R.id.quantityTV).text = i.toString()
        Toast.makeText(view.context, "add", Toast.LENGTH_LONG).show()
    }
    /**
     * Mirrors plus: 2 becomes 1 and the minus button is disabled, which is what keeps taps from
     * taking the count below 1.
     */
    private fun minus(){
        var i = view.findViewById<TextView>(R.id.quantityTV).text.toString().toInt()
        i -= 1
        if (i == 1){
            view.findViewById<ImageView>(R.id.sub).isEnabled = false
        }
        view.findViewById<TextView>(R.id.quantityTV).text = i.toString()
        Toast.makeText(view.context, "sub", Toast.LENGTH_LONG).show()
    }


     /**
      * Hides the add button, shows remove and freezes both stepper buttons, so the quantity sent
      * cannot change while the row counts as added.
      */
     private fun addtocart(){
         view.findViewById<ImageButton>(R.id.time).visibility = View.GONE
         view.findViewById<ImageButton>(R.id.remove).visibility = View.VISIBLE
         view.findViewById<ImageView>(R.id.add).isEnabled = false
         view.findViewById<ImageView>(R.id.sub).isEnabled =false
         // The UI switches before the server answers; a failed request switches it back.
         addtocart1()
     }
    /**
     * Restores the pre-add state, with minus enabled only when the shown quantity exceeds 1, as
     * plus and minus keep it. The removal request is sent after the UI has already switched.
     */
    private fun  removefromcart(){
        view.findViewById<ImageButton>(R.id.time).visibility = View.VISIBLE
        view.findViewById<ImageButton>(R.id.remove).visibility = View.GONE
        view.findViewById<ImageView>(R.id.add).isEnabled = true
        view.findViewById<ImageView>(R.id.sub).isEnabled = view.findViewById<TextView>(R.id.quantityTV).text.toString().toInt() > 1
        removepro()
    }

    /**
     * Posts the product to the addproduct operation asynchronously; its listeners update this
     * row's views when the answer arrives.
     */
    private fun addtocart1() {
        val stringRequest=object : StringRequest(
            Method.POST,
            "https://api.shop.example/market/api.php?op=addproduct",
            Response.Listener<String> { response ->
                try {
                    val innerJson1 = JSONObject(response)
                    Toast.makeText(view.context, innerJson1.getString("message"), Toast.LENGTH_LONG).show()
                    // Only this exact message counts as success; any other message rolls the row
                    // back to its pre-add state.
                    if (innerJson1.getString("message") == "Added successfully") {
                        val sharedPreferences = view.context.getSharedPreferences("activity", Context.MODE_PRIVATE)
                        sharedPreferences.edit()
                    } else {

                        // Not added: the row shows the add button and unlocked controls again.
                        view.findViewById<ImageButton>(R.id.time).isEnabled = true
                        view.findViewById<ImageButton>(R.id.time).visibility = View.VISIBLE
                        view.findViewById<ImageButton>(R.id.remove).visibility = View.GONE
                        view.findViewById<ImageView>(R.id.add).isEnabled = true
                        view.findViewById<ImageView>(R.id.sub).isEnabled = view.findViewById<TextView>(R.id.quantityTV).text.toString().toInt() > 1
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error -> Toast.makeText(view.context, error.message, Toast.LENGTH_LONG).show()
                view.findViewById<ImageButton>(R.id.time).visibility = View.VISIBLE
                view.findViewById<ImageButton>(R.id.remove).visibility = View.GONE
                view.findViewById<ImageView>(R.id.add).isEnabled = true
                view.findViewById<ImageView>(R.id.sub).isEnabled = view.findViewById<TextView>(R.id.quantityTV).text.toString().toInt() > 1 }) {
            // Volley calls this when it builds the POST body, so the views and the stored mobile
            // and token are read at send time. Missing preference keys send empty strings.
            override fun getParams(): MutableMap<String, String>? {
                val sharedPreferences = view.context.getSharedPreferences("activity", Context.MODE_PRIVATE)
                val mobile = sharedPreferences.getString("mobile", "")
                val token = sharedPreferences.getString("token", "")
                val hashMap = HashMap<String, String>()
                hashMap["mobile"] = mobile.toString()
                hashMap["product"] = view.findViewById<TextView>(R.id.assign_fullname).text.toString()
                hashMap["token"] = token.toString()
                // The quantity sent is quantityTV, which plus and minus change.
                hashMap["quantity"] = view.findViewById<TextView>(R.id.quantityTV).text.toString()
                hashMap["price"] = view.findViewById<TextView>(R.id.TVprice).text.toString()
                return hashMap
            }
        }
        // If getInstance returns null, the safe call skips queuing, so no request goes out and
        // neither listener runs.
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)
    }

    private fun removepro() {
        val stringRequest=object : StringRequest(
            Method.POST,
            "https://api.shop.example/market/api.php?op=removeproduct",
            Response.Listener<String> { response ->
                try {
                    val innerJson1 = JSONObject(response)
                    Toast.makeText(view.context, innerJson1.getString("message"), Toast.LENGTH_LONG).show()
                    // On any other message only the add button is re-enabled; its visibility is
                    // not switched back.
                    if (innerJson1.getString("message") == "Removed successfully") {
                        val sharedPreferences = view.context.getSharedPreferences("activity", Context.MODE_PRIVATE)
                        sharedPreferences.edit()
                    } else {

                        view.findViewById<ImageButton>(R.id.time).isEnabled = true
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error -> Toast.makeText(view.context, error.message, Toast.LENGTH_LONG).show() }) {
            // Sends only mobile, token and product, with no quantity or price. A failed request
            // just shows a toast and leaves the row as removed.
            override fun getParams(): MutableMap<String, String>? {
                val sharedPreferences = view.context.getSharedPreferences("activity", Context.MODE_PRIVATE)
                val mobile = sharedPreferences.getString("mobile", "")
                val token = sharedPreferences.getString("token", "")
                val hashMap = HashMap<String, String>()
                hashMap["mobile"] = mobile.toString()
                hashMap["product"] = view.findViewById<TextView>(R.id.assign_fullname).text.toString()
                hashMap["token"] = token.toString()

                return hashMap
            }
        }
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)
    }


}
