/*
 * Acts as the start-up router. With no saved mobile number it opens Signup; otherwise it fetches
 * the profile for that number and picks the next screen. The number is the "mobile" entry that
 * Login writes to the private "activity" preferences. The reply is parsed into Regres, and only
 * its first userdetails row decides the route: a user whose merchant field equals their own mobile
 * goes through the merchant screens, and anyone else goes to MainActivityII. Each merchant route
 * first saves code, fullname, freelancerType, mType and doorno to the same preferences for the
 * next screen to read.
 */
package com.evlarex.market

import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.ParsedRequestListener
import com.evlarex.market.model.Regres
import com.evlarex.market.model.dataString

class MainActivity : AppCompatActivity() {
    private var myAdapter: MyAdapter? = null
    /**
     * Profile rows from the reply are appended here, and the routing below reads index 0 of this
     * list.
     */
    private val datalist: MutableList<dataString> = ArrayList<dataString>()
    private val datalist1: MutableList<dataString> = ArrayList<dataString>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val prefs = getSharedPreferences("activity", MODE_PRIVATE)
        // getString returns the empty-string default when the key is missing. So a fresh install
        // and a stored empty number both take the Signup branch.
        var simpleValue1 = prefs.getString("mobile", "")
        if (simpleValue1 == "") {
            val i: Intent = Intent(this,Signup::class.java)
            startActivity(i)
        } else {
            myprofile()
        }
    }

    private fun myprofile() {
        val prefs = getSharedPreferences("activity", MODE_PRIVATE)
        val simpleValue1 = prefs.getString("mobile", "")
        // The networking library is initialised with this activity before the request is built.
        AndroidNetworking.initialize(this)
        // The reply is mapped into Regres, so its JSON field names must match that model. A failed
        // request goes to onError instead of onResponse.
        AndroidNetworking.get("https://market-api.example/market/api.php?op=myprofile&mobile=$simpleValue1")
            .build()
            .getAsObject(Regres::class.java, object : ParsedRequestListener<Regres?> {
                override fun onResponse(response: Regres?) {
                    // response!! throws if the parsed reply is null, and get(0) throws if
                    // userdetails is empty. If there are several rows, only the first decides the
                    // route.
                    datalist.addAll(response!!.userdetails)
                    val dataItem = datalist.get(0)
                    var len = datalist.size
                    // Handle the response
                    val code: String = dataItem.code.toString()
                    val fullname: String = dataItem.fullname.toString()
                    val doorno: String = dataItem.doorno.toString()
                    val cod: String = dataItem.cod.toString()
                    val mobile = dataItem.mobile.toString()
                    val merchant = dataItem.merchant.toString()
                    val freelancerType = dataItem.freelancerType.toString()
                    val payMode = dataItem.payMode.toString()
                    val mType = dataItem.mType.toString()
                    val merchantOK = dataItem.merchantOK
                    val paid = dataItem.paid
                    // A user counts as a merchant when the merchant field holds their own mobile
                    // number. Both fields are compared in their string forms.
                    if (merchant == mobile) {
                        // merchantOK equal to 0 sends the merchant to MerchantTour. Any other
                        // value goes on to the payment checks.
                        if (merchantOK == 0) {
                            val geteditor = getSharedPreferences("activity", MODE_PRIVATE).edit()
                            val i: Intent = Intent(
                                applicationContext,
                                MerchantTour::class.java
                            )
                            geteditor.putString("code", code)
                            geteditor.putString("fullname", fullname)
                            geteditor.putString("freelancerType", freelancerType)
                            geteditor.putString("mType", mType)
                            geteditor.putString("doorno", doorno)
                            // apply() updates the in-memory preferences at once and writes to disk
                            // in the background, so MerchantTour can read these values as soon as
                            // it starts.
                            geteditor.apply()
                            startActivity(i)
                        } else {
                            // Worked routes for a merchant with merchantOK 1: paid 3 opens
                            // MerchantDashboard; paid 0 with payMode "PostPaid" also opens
                            // MerchantDashboard; paid 0 with any other payMode, for example
                            // "PrePaid", opens PaymentMerchant.
                            if (paid > 0) {
                                val geteditor =
                                    getSharedPreferences("activity", MODE_PRIVATE).edit()
                                val i: Intent = Intent(
                                    applicationContext,
                                    MerchantDashboard::class.java
                                )
                                geteditor.putString("code", code)
                                geteditor.putString("fullname", fullname)
                                geteditor.putString("freelancerType", freelancerType)
                                geteditor.putString("mType", mType)
                                geteditor.putString("doorno", doorno)
                                geteditor.apply()
                                startActivity(i)
                            } else {
                                // The match is exact and case-sensitive, so "postpaid" leads to
                                // PaymentMerchant.
                                if (payMode == "PostPaid") {
                                    val geteditor =
                                        getSharedPreferences("activity", MODE_PRIVATE).edit()
                                    val i: Intent = Intent(
                                        applicationContext,
                                        MerchantDashboard::class.java
                                    )
                                    geteditor.putString("code", code)
                                    geteditor.putString("fullname", fullname)
                                    geteditor.putString("freelancerType", freelancerType)
                                    geteditor.putString("mType", mType)
                                    geteditor.putString("doorno", doorno)
                                    geteditor.apply()
                                    startActivity(i)
                                } else {
                                    val geteditor =
                                        getSharedPreferences("activity", MODE_PRIVATE).edit()
                                    val i: Intent = Intent(
                                        applicationContext,
                                        PaymentMerchant::class.java
                                    )
                                    geteditor.putString("code", code)
                                    geteditor.putString("fullname", fullname)
                                    geteditor.putString("freelancerType", freelancerType)
                                    geteditor.putString("mType", mType)
                                    geteditor.putString("doorno", doorno)
                                    geteditor.apply()
                                    startActivity(i)
                                }
                            }
                        }
                    } else {
                        // Nothing is saved for non-merchants here. MainActivityII fetches its own
                        // profile using the same stored mobile number.
                        val i: Intent = Intent(
                            applicationContext,
                            MainActivityII::class.java
                        )
                        startActivity(i)
                    }
                }

                override fun onError(anError: ANError) {
                    // On any request error only a toast is shown. This screen stays open and no
                    // route is taken.
                    Toast.makeText(applicationContext, anError.message, Toast.LENGTH_LONG).show()
                }
            },)
    }
}
