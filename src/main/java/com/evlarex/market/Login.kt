/*
 * Lets a user sign in by posting the mobile number and password typed on the login screen to the
 * server's login operation. It also opens the sign-up and password-recovery screens. If the
 * reply's message is exactly the success text, the mobile number is saved under "mobile" in the
 * private "activity" preferences and MainActivity starts. A rejected reply or a network error
 * re-enables the login button so the user can try again.
 */
package com.evlarex.market

import android.content.Intent
import android.os.Bundle
import android.view.View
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

class Login : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        findViewById<Button>(R.id.login).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The button is disabled before the request is queued, so repeated taps cannot
                // send duplicate logins. The reply handlers in login() re-enable it after a
                // rejected reply or a network error.
                findViewById<Button>(R.id.login).isEnabled = false
                login();

            }

        })

        findViewById<TextView>(R.id.signup).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val intent:Intent = Intent(this@Login,Signup::class.java)
                startActivity(intent)
            }

        })

        findViewById<TextView>(R.id.recover).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?){
                val intent = Intent(this@Login, ForgotPassword::class.java)
                startActivity(intent);
            }

        })

    }

    private fun login()
    {
        // Volley calls both listeners on the main thread, so they can touch views directly.
        val postRequest: StringRequest = object : StringRequest(Request.Method.POST, "https://www.market-api.example/market/api.php?op=login",
                Response.Listener<String> { response ->
                    try {
                        val jObj: JSONObject = JSONObject(response)
                        Toast.makeText(applicationContext,jObj.getString("message"),Toast.LENGTH_LONG)?.show()
                        // Success depends only on an exact, case-sensitive match of the message
                        // text. Any other wording is treated as a failure.
                        if (jObj.getString("message") == "Logged in successfully") {
                            val prefs = getSharedPreferences("activity", MODE_PRIVATE)
                            val geteditor = prefs.edit()
                            val i: Intent = Intent(this@Login,MainActivity::class.java)
                            val txtMobile: EditText = findViewById(R.id.mobile)
                            // The mobile field is read again when the reply arrives, so the stored
                            // value is the field's current text. MainActivity later loads the
                            // profile with this key.
                            geteditor.putString("mobile",txtMobile.getText().toString());
                            geteditor.apply()
                            startActivity(i)

                        } else {
                            findViewById<Button>(R.id.login).isEnabled = true
                        }
                    } catch (e: JSONException) {
                        // A reply that is not valid JSON, or has no "message", ends here with only
                        // a stack trace.
                        e.printStackTrace()
                    }

                },
                Response.ErrorListener { volleyError ->
                    Toast.makeText(applicationContext, volleyError.message, Toast.LENGTH_LONG)?.show()
                    findViewById<Button>(R.id.login).isEnabled = true
                }) {
            // Volley calls this while building the POST body, so both fields are read at send time
            // and form-encoded as mobile and pass.
            override fun getParams(): MutableMap<String, String>? {
                val params: MutableMap<String, String> = HashMap()
                val txtMobile: EditText = findViewById(R.id.mobile)
                params["mobile"] = txtMobile.getText().toString()
                val txtPassword: EditText = findViewById(R.id.pass)
                params["pass"] = txtPassword.getText().toString()
                return params

            }

        }

        // Because of the safe call, no request is queued if getInstance() returns null.
        VolleySingleton.getInstance()?.addToRequestQueue(postRequest)
    }
}
