/*
 * Signs a user in again from a mobile number and password, then moves on to changing the password.
 * Tapping the login button posts both fields as form data through the shared Volley queue. The
 * reply's "message" is always shown as a toast. Only the exact success text stores the typed
 * mobile number in the "activity" preferences and opens ChangePassword.
 */
package com.evlarex.market

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest

import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

@Suppress("DEPRECATION")
class ReLogin : AppCompatActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_re_login)

        val login =findViewById<Button>(R.id.login)
        login.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                loginFun()
            }
        })
    }

    /**
     * Builds the POST and queues it, then returns at once; Volley delivers the response and error
     * listeners later on the main thread.
     */
    private fun loginFun() {
        val postRequest:StringRequest = object :StringRequest(
            Request.Method.POST, "https://www.storefront.example/market/api.php?op=login",
            object : Response.Listener<String?> {
                override fun onResponse(response: String?) {
                    try {
                        // A reply that is not JSON, or has no "message", throws here or on the
                        // next line and goes to the catch below.
                        val jsonObject = JSONObject(response)
                        Toast.makeText(this@ReLogin.applicationContext,jsonObject.getString("message"),Toast.LENGTH_LONG).show()
                        // The match is on exact text, so any other wording from the server,
                        // including a reworded success message, takes the else branch.
                        if (jsonObject.getString("message")=="Logged in successfully") {
                            val sharedpreferences= getSharedPreferences("activity", MODE_PRIVATE)
                            val editor = sharedpreferences.edit()
                            val intent = Intent(this@ReLogin, ChangePassword::class.java)
                            // The mobile number saved is the one in the field when the reply
                            // arrives, not a value returned by the server.
                            val et=findViewById<EditText>(R.id.mobile)
                            editor.putString("mobile", et.text.toString())
                            editor.apply()
                            startActivity(intent)
                        }else {
                            val login =findViewById<Button>(R.id.login)
                            login.isEnabled=true
                        }
                    } catch (e: JSONException) {
                        // Parse failures only print the trace, with no toast or screen change.
                        e.printStackTrace()
                    }
                }
            },
            object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError) {
                    Toast.makeText(this@ReLogin.applicationContext,error.message,Toast.LENGTH_LONG).show()
                }
            }) {
            // Volley calls this when it encodes the POST body, so the fields are read at send time
            // and sent form-encoded.
            override fun getParams(): Map<String, String>? {
                val params: MutableMap<String, String> = HashMap()
                val mobile=findViewById<EditText>(R.id.mobile)
                params["mobile"] = mobile.text.toString()
                val pass=findViewById<EditText>(R.id.pass)
                params["pass"] = pass.text.toString()
                return params
            }
        }
        // If getInstance returns null, the safe call skips queuing and no request is sent.
        VolleySingleton.getInstance()?.addToRequestQueue(postRequest)
    }
}
