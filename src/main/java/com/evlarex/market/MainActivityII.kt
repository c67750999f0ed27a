/*
 * Fetches the manager profile for the mobile number stored in the "activity" preferences and opens
 * one of four screens; MainActivity starts it for users who are not their own merchant. Only the
 * first userdetails row is used. A code of "20" picks MerchantTour or MerchantDashboard by
 * merchantOK. Any other code picks YourMerchant or UserDash, and these two routes also save
 * mPurchase, merchant, cod, the fish, grocery, meat, vegetables and fruits merchant fields, and a
 * token. Every choice is written to the same preferences before the next screen starts, so that
 * screen reads it from there.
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

import java.util.UUID

class MainActivityII : AppCompatActivity() {
    private var myAdapter: MyAdapter? = null
    private val datalist: MutableList<dataString> = ArrayList<dataString>()
    private val datalist1: MutableList<dataString> = ArrayList<dataString>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val prefs = getSharedPreferences("activity", MODE_PRIVATE)
        var simpleValue1 = prefs.getString("mobile", "")
        // The profile is requested without checking the stored number. If the key is missing,
        // getString returns an empty string and that empty value is sent.
        myprofileManage()
    }


    private fun myprofileManage() {
        val prefs = getSharedPreferences("activity", MODE_PRIVATE)
        val simpleValue1 = prefs.getString("mobile", "")
        // The networking library is initialised with this activity before the request is built.
        AndroidNetworking.initialize(this)
        AndroidNetworking.get("https://market-api.example/market/api.php?op=myprofilemanager&mobile=$simpleValue1")
            .build()
            .getAsObject(Regres::class.java, object : ParsedRequestListener<Regres?> {
                override fun onResponse(response: Regres?) {
                    // response!! throws on a null reply, and get(0) throws on an empty userdetails
                    // list. Any rows after the first are ignored.
                    datalist1.addAll(response!!.userdetails)
                    val dataItem = datalist1.get(0)
                    var len = datalist1.size
                    // Handle the response
                    val code: String = dataItem.code.toString()
                    // mPurchase is read as an Int and later stored with putString, so every
                    // preference this file writes is a string.
                    val mPurchase: Int = dataItem.mPurchase
                    val cod: String = dataItem.cod.toString()
                    val fullname: String = dataItem.fullname.toString()
                    val mType = dataItem.mType.toString()
                    val merchant = dataItem.merchant.toString()
                    val fishMerchant = dataItem.fishMerchant.toString()
                    val groceryMerchant = dataItem.groceryMerchant.toString()
                    val meatMerchant = dataItem.meatMerchant.toString()
                    val vegetablesMerchant = dataItem.vegetablesMerchant.toString()
                    val freelancerType = dataItem.freelancerType.toString()
                    val fruitsMerchant = dataItem.fruitsMerchant.toString()
                    val doorno: String = dataItem.doorno.toString()
                    val merchantOK: Int = dataItem.merchantOK
                    // code is compared as text, so only the exact string "20" takes the merchant
                    // routes. For example, "020" goes to the else branch.
                    if (code == "20") {
                        if (merchantOK == 0) {
                            val geteditor = getSharedPreferences("activity", MODE_PRIVATE).edit()
                            val i: Intent = Intent(applicationContext, MerchantTour::class.java)
                            geteditor.putString("code", code)
                            geteditor.putString("fullname", fullname)
                            geteditor.putString("freelancerType", freelancerType)
                            geteditor.putString("mType", mType)
                            geteditor.putString("doorno", doorno)
                            geteditor.apply()
                            startActivity(i)
                        } else if (merchantOK == 1) {
                            val geteditor = getSharedPreferences("activity", MODE_PRIVATE).edit()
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
                        }
                    } else {
                        // For other codes, merchantOK 0 opens YourMerchant and every other value,
                        // such as 1 or 2, opens UserDash.
                        if (merchantOK == 0) {
                            val geteditor = getSharedPreferences("activity", MODE_PRIVATE).edit()
                            val i: Intent = Intent(
                                applicationContext,
                                YourMerchant::class.java
                            )
                            geteditor.putString("code", code)
                            // The token is read from the stored preferences before this edit is
                            // applied. An existing token is written back unchanged, and a new
                            // random UUID is created only when none is stored, so the same token
                            // is reused on later passes.
                            val simpleValue = prefs.getString("token", "")
                            if (simpleValue == "") {
                                geteditor.putString("token", UUID.randomUUID().toString())
                            } else {
                                geteditor.putString("token", simpleValue)
                            }
                            // Stored with putString, so the number is kept in preferences as its
                            // decimal text, for example 3 becomes "3".
                            geteditor.putString("mPurchase", mPurchase.toString())
                            geteditor.putString("merchant", merchant)
                            geteditor.putString("fullname", fullname)
                            geteditor.putString("cod", cod)
                            geteditor.putString("freelancerType", freelancerType)
                            geteditor.putString("mType", mType)
                            geteditor.putString("fishMerchant", fishMerchant)
                            geteditor.putString("groceryMerchant", groceryMerchant)
                            geteditor.putString("meatMerchant", meatMerchant)
                            geteditor.putString("vegetablesMerchant", vegetablesMerchant)
                            geteditor.putString("fruitsMerchant", fruitsMerchant)
                            geteditor.putString("doorno", doorno)
                            geteditor.apply()
                            // The keys are saved before YourMerchant starts, so that screen can
                            // read them from the shared "activity" preferences.
                            startActivity(i)
                        } else {
                            val geteditor = getSharedPreferences("activity", MODE_PRIVATE).edit()
                            val i: Intent = Intent(applicationContext, UserDash::class.java)
                            geteditor.putString("code", code)
                            geteditor.putString("mPurchase", mPurchase.toString())
                            geteditor.putString("merchant", merchant)
                            geteditor.putString("freelancerType", freelancerType)
                            geteditor.putString("fullname", fullname)
                            geteditor.putString("cod", cod)
                            // Same keep-or-create rule for the token as in the YourMerchant
                            // branch: an empty stored value gets a fresh UUID, and any other value
                            // is kept.
                            val simpleValue = prefs.getString("token", "")
                            if (simpleValue == "") {
                                geteditor.putString("token", UUID.randomUUID().toString())
                            } else {
                                geteditor.putString("token", simpleValue)
                            }
                            geteditor.putString("mType", mType)
                            geteditor.putString("fishMerchant", fishMerchant)
                            geteditor.putString("groceryMerchant", groceryMerchant)
                            geteditor.putString("meatMerchant", meatMerchant)
                            geteditor.putString("freelancerType", freelancerType)
                            geteditor.putString("vegetablesMerchant", vegetablesMerchant)
                            geteditor.putString("fruitsMerchant", fruitsMerchant)

                            geteditor.putString("doorno", doorno)
                            // apply() makes the values visible to UserDash at once while the disk
                            // write finishes in the background.
                            geteditor.apply()
                            startActivity(i)
                        }
                    }
                }

                override fun onError(anError: ANError) {
                    // Any request error only shows a toast. Nothing is saved and this activity
                    // stays on its own layout.
                    Toast.makeText(applicationContext, anError.message, Toast.LENGTH_LONG).show()
                }
            })
    }
}
