/*
 * Signup screen that tries to learn the device's phone number, uses it for an automatic login
 * attempt, and otherwise lets the user register with name, mobile, type and password. The number
 * is looked for in order: a process-wide cache in the companion, the active SIM subscriptions, the
 * telephony line number, and then the Google phone-number hint picker, whose answer arrives in
 * onActivityResult. Whichever source succeeds, onGotPhoneNumberToSendTo fills the mobile field and
 * calls login, which posts the last ten digits. Both requests go through the shared Volley queue
 * and move on to VerifyMobile only when the reply's message equals an exact success string.
 */
package com.evlarex.market

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.os.Build
import android.os.Bundle
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.HintRequest
import com.google.android.gms.common.api.GoogleApiClient

import org.json.JSONException
import org.json.JSONObject

class Signup : AppCompatActivity() {

    /**
     * Built in onCreate before the hint picker is requested, because getHintPickerIntent takes
     * this client as an argument.
     */
    private lateinit var googleApiClient: GoogleApiClient

    companion object {
        /**
         * Request code for the hint picker; onActivityResult ignores results that carry any other
         * code.
         */
        private const val REQUEST_PHONE_NUMBER = 1
        /**
         * Lives in the companion, so it is shared by every Signup instance in the process and
         * outlasts a recreated activity; empty means no number is known yet.
         */
        private var phoneNumber = ""

        /**
         * Returns the first non-blank number found and stores it in the cache; on failure it
         * returns "" without caching, so the next call queries the system again.
         */
        private fun tryGetCurrentUserPhoneNumber(context: Context): String {
            // try to use cache
            if(phoneNumber.isNotEmpty())
                return phoneNumber

            // try from api >= 23
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val subscriptionManager = context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
                try {
                    val subscriptionInfoList = subscriptionManager.activeSubscriptionInfoList
                    if(subscriptionInfoList != null) {
                        // The first active subscription with a non-blank number wins: if the first
                        // SIM reports a blank number and the second a set one, the second is used.
                        for (subscriptionInfo in subscriptionInfoList) {
                            val number: String? = subscriptionInfo.number
                            if(!number.isNullOrBlank()) {
                                phoneNumber = number
                                return phoneNumber
                            }
                        }
                    }
                }
                catch (e: Exception)
                {
                    // catch SecurityException here
                }
            }

            // try from api < 23 (and as a fallback on newer versions)
            try {
                val telephoneManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                // line1Number may be null, which is mapped to "" so the blank check below treats
                // it as not found.
                val phoneNumberWOCountryCode: String = telephoneManager.line1Number ?: ""
                if(phoneNumberWOCountryCode.isNotBlank())
                {
                    phoneNumber = phoneNumberWOCountryCode
                    return phoneNumber
                }
            }
            catch (e: Exception)
            { }

            // unable to get phone number
            return ""
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup)
        // The return value is ignored; the isEmpty check below reads the cache this call writes,
        // so it must run first.
        tryGetCurrentUserPhoneNumber(this);

        googleApiClient = GoogleApiClient.Builder(this)
            .addApi(Auth.CREDENTIALS_API)
            .build()

        // The picker is shown only when no system source gave a number; if it cannot start, a
        // toast appears and the user has to type the number.
        if (phoneNumber.isEmpty()) {
            val hintRequest = HintRequest.Builder()
                .setPhoneNumberIdentifierSupported(true)
                .build()
            val intent = Auth.CredentialsApi.getHintPickerIntent(googleApiClient, hintRequest)
            try {
                startIntentSenderForResult(intent.intentSender, REQUEST_PHONE_NUMBER, null, 0, 0, 0)
            } catch (e: IntentSender.SendIntentException) {
                Toast.makeText(this, "failed to show phone picker", Toast.LENGTH_SHORT).show()
            }
        } else {
            onGotPhoneNumberToSendTo()
        }

        findViewById<Button>(R.id.submit).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // Disabled before sending so further taps cannot queue more signup requests while
                // one is in flight.
                findViewById<Button>(R.id.submit).isEnabled=false
                signup()
            }
        })
        findViewById<TextView>(R.id.login).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                val intent= Intent(this@Signup,Login::class.java)
                startActivity(intent)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelling the picker gives a result code other than RESULT_OK, which leaves the cache
        // and the field unchanged.
        if (requestCode == REQUEST_PHONE_NUMBER && resultCode == Activity.RESULT_OK) {
            val credential = data?.getParcelableExtra<Credential>(Credential.EXTRA_KEY)
            // For a phone-number hint request the credential's id holds the chosen number; a
            // missing credential or id leaves the cache empty.
            phoneNumber = credential?.id ?: ""
            if(phoneNumber.isEmpty()) {
                // credential is null or id is not set
                Toast.makeText(this, "failed to get phone number", Toast.LENGTH_SHORT).show()
            }
            else {
                onGotPhoneNumberToSendTo()

            }
        }
    }

    /**
     * The last 10 digits are the mobile number, with or without a country code: "+919876543210"
     * and "9876543210" both give "9876543210".
     */
    private fun onGotPhoneNumberToSendTo() {
        // show the number without its country code in the mobile field
        val r=phoneNumber.takeLast(10)
        findViewById<EditText>(R.id.mobile).setText(r)
        // An automatic login attempt starts as soon as a number is known, whether at startup or
        // after the picker returns.
        login()

    }

    private fun login(){
        val stringRequest = object : StringRequest(
            Request.Method.POST, "https://www.shopfront.example/market/api.php?op=loginSmart",
            Response.Listener<String> {
                    response ->try {
                val obj = JSONObject(response)
                // Exact, case-sensitive match; any other message refills the field instead. A
                // reply without a message key throws JSONException, which is only printed.
                if(obj.getString("message").equals("Logged in successfully")){
                    val intent= Intent(this@Signup,VerifyMobile::class.java)
                    // takeLast keeps a string shorter than ten characters whole, so "12345" stays
                    // "12345".
                    val r=phoneNumber.takeLast(10)
                    intent.putExtra("mobile", r)
                    // The activity is not finished, so clearing here means the field is empty if
                    // the user comes back.
                    findViewById<EditText>(R.id.mobile).setText("")
                    startActivity(intent)
                }else{
                    val r=phoneNumber.takeLast(10)
                    findViewById<EditText>(R.id.mobile).setText(r)
                }

            } catch (e: JSONException) {
                e.printStackTrace()
            }

            },
            Response.ErrorListener{
                    error ->
                Toast.makeText(applicationContext,error.message,Toast.LENGTH_LONG).show()
            }){
            // Volley calls this when the request is sent, not when it is built. The number is read
            // from the cache at that moment, trimmed as above.
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String,String>()
                val r=phoneNumber.takeLast(10)
                params.put("mobile", r)
                return  params
            }
        }
        // Nothing is sent when getInstance() returns null.
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)
    }

    private fun signup(){
        val selectedId: Int = findViewById<RadioGroup>(R.id.ftype).getCheckedRadioButtonId()
        // The selected radio button is taken at tap time, while the text fields are read later in
        // getParams, when Volley builds the request body.
        val ftype= findViewById<View>(selectedId) as RadioButton

        val stringRequest = object : StringRequest(
            Request.Method.POST, "https://www.shopfront.example/market/api.php?op=signup",
            Response.Listener<String> {
                    response ->try {
                val obj = JSONObject(response)
                // The server's message is shown whatever it says; only the exact success string
                // below leads on to verification.
                Toast.makeText(applicationContext,obj.getString("message"),Toast.LENGTH_LONG).show()
                if(obj.getString("message").equals("Signed successfully")){
                    val intent= Intent(this@Signup,VerifyMobile::class.java)
                    // Unlike login, the number passed on is the field's text as typed, not trimmed
                    // to ten digits.
                    intent.putExtra("mobile",findViewById<EditText>(R.id.mobile).text.toString())
                    startActivity(intent)
                }else{
                    // Re-enabled for a non-success reply, and after a network error.
                    findViewById<Button>(R.id.submit).isEnabled=true
                }

            } catch (e: JSONException) {
                e.printStackTrace()
            }

            },
            Response.ErrorListener{
                    error ->
                Toast.makeText(applicationContext,error.message,Toast.LENGTH_LONG).show()
                findViewById<Button>(R.id.submit).isEnabled=true
            }){
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String,String>()
                params.put("fullname",findViewById<EditText>(R.id.fullname).text.toString())
                params.put("mobile",findViewById<EditText>(R.id.mobile).text.toString())
                params.put("ftype",ftype.text.toString())
                params.put("pass",findViewById<EditText>(R.id.pass).text.toString())
                return  params
            }
        }
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)
    }
}
