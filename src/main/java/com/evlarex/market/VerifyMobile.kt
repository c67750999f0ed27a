/*
 * Verifies a mobile number by posting it, taken from the launching intent's "mobile" extra,
 * together with the typed code to the server's verify operation through the shared Volley queue.
 * The button wired in onCreate triggers verify(), which builds the request and queues it. On the
 * exact success message the number is saved to the "activity" preferences and MainActivity is
 * opened; any other message keeps the user here to retry.
 */
package com.evlarex.market

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import org.json.JSONException
import org.json.JSONObject

class VerifyMobile : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify_mobile)
        findViewById<Button>(R.id.verify).setOnClickListener { verify() }
    }

    private fun verify() {
        val request = object : StringRequest(Request.Method.POST, "https://www.market-service.example/market/api.php?op=verify", Response.Listener { response ->
            try {
                val jsonObject = JSONObject(response)
                Toast.makeText(this@VerifyMobile.applicationContext, jsonObject.getString("message"), Toast.LENGTH_LONG).show()
                // Success depends on an exact match of the server's message text, so any other
                // wording takes the else branch.
                if (jsonObject.getString("message") == "Your mobile has been verified") {
                    val m = intent.extras?.getString("mobile")
                    val intent = Intent(this@VerifyMobile, MainActivity::class.java)
                    val editor = getSharedPreferences("activity", Context.MODE_PRIVATE).edit()
                    editor.putString("mobile", m.toString())
                    editor.apply()
                    startActivity(intent)
                } else {
                    findViewById<Button>(R.id.verify).isEnabled = true
                }
            } catch (e: JSONException) {
                // A non-JSON reply or a missing "message" key is only logged, so nothing is shown
                // and no navigation happens.
                e.printStackTrace()
            }
        }, Response.ErrorListener { error: VolleyError ->
            Toast.makeText(this@VerifyMobile.applicationContext, error.message, Toast.LENGTH_LONG).show()
        }) {
            @Throws(AuthFailureError::class)
            public override fun getParams(): MutableMap<String, String> {
                // If the extra is absent, m is null and toString() sends the text "null".
                val m = intent.extras?.getString("mobile")
                val params: MutableMap<String, String> = HashMap()
                params["mobile"] = m.toString()
                params["otp"] = this@VerifyMobile.findViewById<EditText>(R.id.vcode).text.toString()
                return params
            }
        }
        // When no application instance is registered, the ?. call queues nothing and no request is
        // sent.
        VolleySingleton.instance?.addToRequestQueue(request)
    }

}
