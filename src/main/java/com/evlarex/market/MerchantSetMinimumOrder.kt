/*
 * Lets a merchant view and change a minimum order value. On creation the screen wires up a
 * navigation drawer, shows the stored full name in the drawer header and fetches the merchant's
 * store record to prefill the minimum field. Pressing submit posts the mobile number and the
 * entered minimum as form parameters; when the server's message equals the exact success text, the
 * payment screen opens. Both network calls read the "mobile" entry of the "activity" shared
 * preferences, so that entry should be set before this screen opens. Tapping a drawer item either
 * opens another screen or shows a share sheet with a link built from the same mobile number.
 */
package com.evlarex.market

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.ParsedRequestListener
import com.google.android.material.navigation.NavigationView
import com.evlarex.market.model.Regres
import com.evlarex.market.model.dataString

import java.nio.charset.Charset
import java.util.ArrayList
import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as its own drawer item listener; onCreate registers it on navView, so every drawer tap goes
 * to onNavigationItemSelected below.
 */
class MerchantSetMinimumOrder : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    lateinit var toolbar: Toolbar
    lateinit var drawerLayout: DrawerLayout
    lateinit var navView: NavigationView

    /**
     * Holds the user details from the store fetch; entries are appended, and only the first entry
     * ever fills the minimum field.
     */
    private val datalist: MutableList<dataString> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_minimum_order)

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)

        val toggle = ActionBarDrawerToggle(this,drawerLayout,toolbar,0,0)
        // The toggle must be added as a drawer listener and then synced so the toolbar icon
        // matches the drawer's current open or closed state.
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()

        navView.setNavigationItemSelectedListener(this)

        // A missing key yields the empty default, so the drawer header then shows blank text
        // rather than failing.
        val fullname = this.getSharedPreferences("activity", Context.MODE_PRIVATE).getString("fullname", "")

        // Index 0 is the first header view inflated into the navigation view, where the name label
        // lives.
        val headerView: View =  navView.getHeaderView(0)
        val navFullName = headerView.findViewById<TextView>(R.id.logoname)


        navFullName.text = fullname


        // The fetch is asynchronous, so the field stays empty until the response arrives; text
        // typed before then is replaced by the fetched value.
        myprofile()

        val submit = findViewById<Button>(R.id.submit)
        submit.setOnClickListener {

            set()
        }


    }
    /**
     * Builds a form POST whose parameters come from getParams, which Volley calls when it builds
     * the request body, so the minimum sent is whatever the field holds at that moment.
     */
    private fun set() {
        val stringRequest: StringRequest =
            object : StringRequest(
                    Request.Method.POST, "https://www.market-host.example/market/api.php?op=setminimum",
                    Response.Listener<String> { response ->
                        try {
                            // The body must be a JSON object with a "message" key; otherwise the
                            // JSONException is only printed and the user sees no toast.
                            val jObj = JSONObject(response)
                            Toast.makeText(applicationContext, jObj.getString("message"), Toast.LENGTH_LONG).show()


                            // The comparison is exact and case-sensitive; any other text, such as
                            // "Updated" alone or a validation message, takes the else branch.
                            if (jObj.getString("message") =="Updated successfully") {
                                // This screen is not finished, so pressing back from the payment
                                // screen returns here.
                                val i = Intent(this@MerchantSetMinimumOrder, PaymentMerchant::class.java)
                                startActivity(i)

                            } else {
                                // The button is looked up again because the lambda has no
                                // reference to the local variable in onCreate.
                                val submit = findViewById<Button>(R.id.submit)
                                submit.isEnabled = true
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    },
                    Response.ErrorListener { error ->
                        Toast.makeText(applicationContext, error.message, Toast.LENGTH_LONG).show()
                    }) {

                // Sends two form fields, mobile and minimum; a missing preference sends an empty
                // mobile value.
                override fun getParams(): Map<String, String> {
                    val mobile = this@MerchantSetMinimumOrder.getSharedPreferences("activity", Context.MODE_PRIVATE).getString("mobile", "")
                    val params = HashMap<String, String>()
                    params["mobile"] = mobile.toString()
                    val minimum  = findViewById<EditText>(R.id.minimum)
                    // The raw text is sent without trimming or numeric checks, so an empty field
                    // posts an empty minimum and leaves validation to the server's reply.
                    params["minimum"] = minimum.text.toString()
                    return params
                }
            }
        // getInstance returns a nullable value; with the safe call, a null instance means the
        // request is never queued and nothing is shown.
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)

    }
    /**
     * Issues a GET with the mobile number in the query string and lets the networking library
     * parse the reply into Regres on its own thread before calling back.
     */
    private fun myprofile() {
        val mobile = this.getSharedPreferences("activity", Context.MODE_PRIVATE).getString("mobile", "")
        // Initialization runs on every fetch, using this activity as the context.
        AndroidNetworking.initialize(this)
        AndroidNetworking.get("https://market-host.example/market/api.php?op=myStore&merchant=$mobile")
            .build()
            .getAsObject(Regres::class.java, object : ParsedRequestListener<Regres> {
                override fun onResponse(response: Regres?) {
                    // The response is asserted non-null; its userdetails list is appended to
                    // datalist.
                    datalist.addAll(response!!.userdetails)

                    // An empty details list returns early, leaving the minimum field as it was.
                    val data = datalist.firstOrNull() ?: return
                    val mobile = data.code.toString()

                    val minimum  = findViewById<EditText>(R.id.minimum)
                    // The stored purchase value is shown through its string form, e.g. a value of
                    // 250 appears as "250".
                    minimum.setText(data.mPurchase.toString())



                }

                // On a network or parse error only a toast is shown, and the field keeps its
                // current contents.
                override fun onError(anError: ANError?) {
                    Toast.makeText(applicationContext, anError?.message, Toast.LENGTH_LONG).show()
                }
            })

    }


        /**
         * The share texts and the encoded mobile number are built on every tap, even for items
         * that just open a screen.
         */
        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            val mobile = this.getSharedPreferences("activity", Context.MODE_PRIVATE).getString("mobile", "")
            // A mobile of "123" becomes bytes 31 32 33 and encodes to "MTIz"; with Base64.DEFAULT
            // the output ends in a newline, which becomes part of the link text.
            var bytes = mobile?.toByteArray(Charset.forName("UTF-8"))
            var base64 = Base64.encodeToString(bytes, Base64.DEFAULT)

            var customerSubject = "Shop online your daily needs.\n+Buy Vegetables onlline\n+Buy Groceries onlline\n+Save time - Save money.\n"
            var customerText = "Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money.\n"

            // The customer link carries the encoded number as the r parameter; the merchant link
            // below carries the same value as m.
            var customerLink = "https://www.market-host.example/market/?r=$base64"

            var merchantSubject = "Shop online your daily needs.\n+Buy Vegetables onlline\n+Buy Groceries onlline\n+Save time - Save money.\n"
            var merchantText = "Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money.\n"

            var merchantLink = "https://www.market-host.example/market/?m=$base64"

            // An id not matched here starts nothing, but the drawer still closes and the tap still
            // returns true.
            when(item.itemId)
            {

                R.id.nav_dashboard -> {
                    val intent = Intent(this, MerchantDashboard::class.java)
                    startActivity(intent)
                }
                R.id.nav_today -> {
                    val intent = Intent(this, TodaySales::class.java)
                    startActivity(intent)
                }

                // Starts a new copy of this same screen on top of the current one, which then
                // fetches the profile again.
                R.id.nav_set -> {
                    val intent = Intent(this, MerchantSetMinimumOrder::class.java)
                    startActivity(intent)
                }
                R.id.nav_add_products -> {
                    val intent = Intent(this, AddProductsDash::class.java)
                    startActivity(intent)
                }
                R.id.nav_add_stock -> {
                    val intent = Intent(this, AddStock::class.java)
                    startActivity(intent)
                }
                R.id.nav_stock -> {
                    val intent = Intent(this, StockInventory::class.java)
                    startActivity(intent)
                }

                R.id.nav_all_products -> {
                    val intent = Intent(this, ShowAllProducts::class.java)
                    startActivity(intent)
                }

                R.id.nav_order -> {
                    val intent = Intent(this, OrderHistory::class.java)
                    startActivity(intent)
                }
                R.id.nav_history -> {
                    val intent = Intent(this, History::class.java)
                    startActivity(intent)
                }
                R.id.nav_bulk -> {
                    val intent = Intent(this, BulkDemand::class.java)
                    startActivity(intent)
                }
                R.id.nav_pending -> {
                    val intent = Intent(this, PendingOrders::class.java)
                    startActivity(intent)
                }
                R.id.nav_merchant_switch -> {
                    val intent = Intent(this, Products::class.java)
                    startActivity(intent)
                }
                R.id.nav_change -> {
                    val intent = Intent(this, ChangePassword::class.java)
                    startActivity(intent)
                }
                R.id.nav_upi -> {
                    val intent = Intent(this, Merchant::class.java)
                    startActivity(intent)
                }
                R.id.nav_delivery -> {
                    val intent = Intent(this, DeliveryAddress::class.java)
                    startActivity(intent)
                }
                R.id.nav_store -> {
                    val intent = Intent(this, MerchantAddress::class.java)
                    startActivity(intent)
                }



                R.id.nav_list_products -> {
                    val intent = Intent(this, ListAllProducts::class.java)
                    startActivity(intent)
                }
                // This item and nav_go_back open the same dashboard as nav_dashboard.
                R.id.nav_merchant -> {
                    val intent = Intent(this, MerchantDashboard::class.java)
                    startActivity(intent)
                }
                R.id.nav_go_back -> {
                    val intent = Intent(this, MerchantDashboard::class.java)
                    startActivity(intent)
                }
                R.id.nav_veg -> {
                    val intent = Intent(this, ProductsVegetables::class.java)
                    startActivity(intent)
                }
                R.id.nav_fruits -> {
                    val intent = Intent(this, Fruits::class.java)
                    startActivity(intent)
                }
                R.id.nav_rice -> {
                    val intent = Intent(this, ProductsRice::class.java)
                    startActivity(intent)
                }
                R.id.nav_dairy -> {
                    val intent = Intent(this, ProductsDairy::class.java)
                    startActivity(intent)
                }

                R.id.nav_meat -> {
                    val intent = Intent(this, ProductsMeat::class.java)
                    startActivity(intent)
                }
                R.id.nav_fish -> {
                    val intent = Intent(this, ProductFish::class.java)
                    startActivity(intent)
                }
                R.id.nav_nuts -> {
                    val intent = Intent(this, ProductsNuts::class.java)
                    startActivity(intent)
                }
                R.id.nav_pulses -> {
                    val intent = Intent(this, ProductsDals::class.java)
                    startActivity(intent)
                }


                R.id.nav_spice -> {
                    val intent = Intent(this, ProductsSpices::class.java)
                    startActivity(intent)
                }

                R.id.nav_pooja -> {
                    val intent = Intent(this, ProductsPooja::class.java)
                    startActivity(intent)
                }

                R.id.nav_clean -> {
                    val intent = Intent(this, ProductsCleaning::class.java)
                    startActivity(intent)
                }

                R.id.nav_toiletries -> {
                    val intent = Intent(this, ProductsToiletries::class.java)
                    startActivity(intent)
                }


                R.id.nav_oils -> {
                    val intent = Intent(this, ProductsOil::class.java)
                    startActivity(intent)
                }

                R.id.nav_list_orders -> {
                    val intent = Intent(this, ListOrders::class.java)
                    startActivity(intent)
                }
                R.id.nav_list_customers -> {
                    val intent = Intent(this, ListCustomers::class.java)
                    startActivity(intent)
                }
                R.id.nav_edit_products -> {
                    val intent = Intent(this, EditProducts::class.java)
                    startActivity(intent)
                }


                // Sends plain text through a system chooser with no title; the link is appended
                // directly after the text's final newline.
                R.id.nav_share -> {

                    val share = Intent()
                    share.action = Intent.ACTION_SEND
                    share.putExtra(
                        Intent.EXTRA_SUBJECT,
                        customerSubject
                    )
                    share.putExtra(
                        Intent.EXTRA_TEXT,
                        customerText + customerLink
                    )
                    share.type = "text/plain"
                    startActivity(
                        Intent.createChooser(
                            share,
                            null
                        )
                    )
                }

                // Same share flow as above, but uses the merchant texts and the m link.
                R.id.nav_share1 -> {
                    val share = Intent()
                    share.action = Intent.ACTION_SEND
                    share.putExtra(
                        Intent.EXTRA_SUBJECT,
                        merchantSubject
                    )
                    share.putExtra(
                        Intent.EXTRA_TEXT,
                        merchantText + merchantLink
                    )
                    share.type = "text/plain"
                    startActivity(
                        Intent.createChooser(
                            share,
                            null
                        )
                    )
                }

                // Logging out just opens the Signout screen; this screen stays on the back stack.
                R.id.nav_logout -> {
                    val i = Intent(this, Signout::class.java)
                    startActivity(i)
                }

            }
            // The drawer closes after the chosen screen or chooser has been launched.
            drawerLayout.closeDrawer(GravityCompat.START)

            // Returning true tells the navigation view to show the tapped item as selected.
            return true
        }
    }
