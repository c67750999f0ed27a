/*
 * Asks the portal to reset a password for the entered mobile number and reacts to the server's
 * message. The recover button posts the mobile field through the shared Volley queue, and the
 * reply's message is shown as a toast. One exact success message moves the user to ReLogin; any
 * other message re-enables the recover button. The two text links open the Signup and Login
 * screens.
 */
package com.evlarex.market

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import org.json.JSONException
import org.json.JSONObject

class ForgotPassword : AppCompatActivity(){
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)
        findViewById<Button>(R.id.recover).setOnClickListener{
            recoverPass()
        }
        findViewById<TextView>(R.id.signup).setOnClickListener{
            val intent = Intent(this, Signup::class.java)
            startActivity(intent)
        }
        findViewById<TextView>(R.id.login).setOnClickListener{
            val intent = Intent(this, Login::class.java)
            startActivity(intent)
        }

    }


    private fun recoverPass() {
        val url ="https://www.shopping-portal.example/market/api.php?op=recover"
        // A POST StringRequest whose body Volley form-encodes from getParams.
        val stringRequest = object : StringRequest(
                Request.Method.POST,
                url,
                Response.Listener<String> { response ->
                    try {
                        val json = JSONObject(response)
                        Toast.makeText(this@ForgotPassword.applicationContext, json.getString("message"), Toast.LENGTH_LONG).show()
                        // Success is recognised only by this exact text, so any change in the
                        // server's wording sends the reply to the else branch.
                        if((json.getString("message"))=="New password has been sent to your mobile!"){
                            val intent = Intent(this@ForgotPassword, ReLogin::class.java)
                            this@ForgotPassword.startActivity(intent)
                        }else{
                            findViewById<Button>(R.id.recover).isEnabled = true
                        }
                    }
                    catch (e: JSONException) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { error: VolleyError -> Toast.makeText(this@ForgotPassword.applicationContext, error.message, Toast.LENGTH_LONG).show() }
        ) {
            // The only field sent is mobile, taken from the EditText when Volley asks for the
            // request body.
            override fun getParams(): Map<String, String?> {
                val params = HashMap<String, String?>()
                val mobile = findViewById<EditText>(R.id.mobile).text.toString()
                params["mobile"]= mobile
                return params
            }
        }
        // If getInstance returns null, the safe call skips the request and nothing is sent.
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)
    }
    }
