/*
 * Shows a merchant's store profile to the signed-in user and lets them approve that merchant,
 * inside a navigation-drawer screen. onCreate wires the drawer, picks a menu from the saved "code"
 * value, starts an asynchronous profile fetch and hooks up two buttons. The profile response fills
 * the text views. verify later reads the merchant number back from the R.id.mobile view to build
 * its POST, so approval depends on the profile having loaded first. All three methods read the
 * same "activity" shared preferences, chiefly the stored mobile number.
 */
package com.evlarex.market

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.MenuItem
import android.widget.Button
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

import org.json.JSONException
import org.json.JSONObject

/**
 * Activity that is also its own drawer listener, so onNavigationItemSelected receives every menu
 * tap from navView.
 */
class YourMerchant : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    lateinit var toolbar:Toolbar
    lateinit var drawerLayout: DrawerLayout
    lateinit var navView: NavigationView
    /**
     * Holds every profile row received so far. Only its first entry is shown, and myprofile runs
     * once per onCreate, so that is the first row of the response.
     */
    private val datalist: MutableList<dataString> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_your_merchant)
        setSupportActionBar(findViewById(R.id.toolbar))
        toolbar = findViewById(R.id.toolbar)
        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)
        // The two zero arguments stand in for the open and close description string resources.
        // syncState after adding the listener makes the toolbar icon match the drawer's current
        // state.
        val toggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0)
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        navView.setNavigationItemSelectedListener(this)
        // The "activity" preferences file supplies fullname, code and mobile here, and mobile
        // again in myprofile, verify and the share links. A missing key reads as an empty string.
        val sharedPref = getSharedPreferences("activity", Context.MODE_PRIVATE)

        val fullname = sharedPref.getString("fullname", "")
        val headerView = navView.getHeaderView(0)
        headerView.findViewById<TextView>(R.id.logoname).text = fullname
        val code = sharedPref.getString("code", "")
        // Only the exact string "20" gets the merchant menu. Any other value, including a missing
        // code (""), gets the plain menu, so menu ids absent from that menu never reach the when
        // block below.
        if (code == "20") {
            navView.inflateMenu(R.menu.nav_menu_merchant)

        } else {
            navView.inflateMenu(R.menu.nav_menu_plain)
        }
        // The fetch is asynchronous, so the buttons below are live before the profile fields are
        // filled.
        myprofile()
        val mApprove = findViewById<Button>(R.id.approve)
        mApprove.setOnClickListener {
            verify()
        }
        // The Change button opens YourPinCode and does not touch this screen's data.
        val mEdit = findViewById<Button>(R.id.change)
        mEdit.setOnClickListener {
            val intent = Intent(this@YourMerchant, YourPinCode::class.java)
            startActivity(intent)
        }
    }

    /**
     * Fetches the profile for the stored mobile number and copies the first returned record into
     * the screen's text views.
     */
    private fun myprofile() {
        val sharedPref = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val mobile: String? = sharedPref.getString("mobile", "")
        // Initialises the networking library before the request is built. This runs on every call
        // to myprofile.
        AndroidNetworking.initialize(this)
        // Uri.encode escapes the number for the query string. With no stored mobile the request is
        // sent with an empty mobile= value.
        AndroidNetworking.get("https://shop.example/market/api.php?op=myprofilemanager&mobile=${Uri.encode(mobile)}")
            .build()
            .getAsObject(Regres::class.java, object : ParsedRequestListener<Regres> {
                override fun onResponse(response: Regres) {

                    // Rows are appended rather than replacing the list, so firstOrNull picks the
                    // oldest row held in datalist.
                    datalist.addAll(response.userdetails)
                    // An empty userdetails leaves the screen as it is.
                    val profile = datalist.firstOrNull() ?: return
                    val store = findViewById<TextView>(R.id.merchant)
                    store.text = "${profile.store}"
                    val address = findViewById<TextView>(R.id.address)
                    // Door and street share one view. For example, door 12 and street Main Road
                    // show as "12, Main Road".
                    address.text = "${profile.door}, ${profile.street}"
                    val location = findViewById<TextView>(R.id.location)
                    location.text = "${profile.locality}"
                    val landmark = findViewById<TextView>(R.id.landmark)
                    landmark.text = "${profile.landmark}"
                    // This view shows the merchant number, and verify reads its text back as the
                    // "merchant" POST parameter.
                    val merchant = findViewById<TextView>(R.id.mobile)
                    merchant.text = "${profile.merchant}"
                    val city = findViewById<TextView>(R.id.city)
                    // City and pin are joined the same way as the address, e.g. "Chennai, 600001".
                    city.text = "${profile.city}, ${profile.pin}"
                }

                override fun onError(anError: ANError) {

                }
            })
    }

    /**
     * Posts the user's mobile and the shown merchant number to approveMerchant, then acts on the
     * "message" field of the JSON reply.
     */
    private fun verify() {
        val stringRequest = object :
            StringRequest(Request.Method.POST, "https://www.shop.example/market/api.php?op=approveMerchant",
                Response.Listener<String> { response ->
                    try {
                        val obj = JSONObject(response)
                        // Every parsed reply is shown as a toast. A reply that is not JSON, or
                        // that has no "message" key, throws before the toast and reaches the catch
                        // block instead.
                        Toast.makeText(
                            applicationContext,
                            obj.getString("message"), Toast.LENGTH_LONG
                        ).show()
                        // Success is recognised only by this exact message text. Any other
                        // wording, including an error from the server, takes the else branch and
                        // leaves the user on this screen.
                        if (obj.getString("message") == "You have approved this merchant") {
                            val intent = Intent(this@YourMerchant, Products::class.java)
                            startActivity(intent)
                        } else {
                            val mApprove1 = findViewById<Button>(R.id.approve)
                            mApprove1.isEnabled = true
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }


                },
                Response.ErrorListener { error ->
                    Toast.makeText(
                        applicationContext,
                        error.message, Toast.LENGTH_LONG
                    ).show()
                }) {
            // Volley calls this when it builds the request body, so the merchant value is whatever
            // the R.id.mobile view holds at that moment, not when the button was tapped.
            override fun getParams(): Map<String, String> {
                val sharedPref = getSharedPreferences("activity", Context.MODE_PRIVATE)
                val m = sharedPref.getString("mobile", "")
                val params = HashMap<String, String>()
                params["mobile"] = "$m"
                val business = findViewById<TextView>(R.id.mobile)

                params["merchant"] = business.text.toString()
                return params
            }
        }
        // If getInstance() returns null, the request is never queued and neither listener runs.
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)
    }

    /**
     * Builds both share links on every selection, then starts the screen or chooser for the tapped
     * id. Ids not listed do nothing except close the drawer.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val sharedPref = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val s = sharedPref.getString("mobile", "")
        // Share links carry the Base64-encoded mobile number
        val base64Mobile = Base64.encodeToString(s?.toByteArray(Charset.forName("UTF-8")), Base64.DEFAULT)


        // Two links differ only in their query key: r is used by nav_share and m by nav_share1. A
        // mobile of 9876543210 gives the Base64 text OTg3NjU0MzIxMA== after the key.
        val url1 = "https://www.shop.example/market/?r=$base64Mobile"
        val url2 = "https://www.shop.example/market/?m=$base64Mobile"
        when (item.itemId) {
            // nav_dashboard, nav_merchant and nav_go_back all open MerchantDashboard.
            R.id.nav_dashboard -> {
                startActivity(Intent(this, MerchantDashboard::class.java))
            }
            R.id.nav_merchant -> {
                startActivity(Intent(this, MerchantDashboard::class.java))
            }
            R.id.nav_upi -> {
                startActivity(Intent(this, Merchant::class.java))
            }
            R.id.nav_stock -> {
                startActivity(Intent(this, StockInventory::class.java))
            }
            R.id.nav_store -> {
                startActivity(Intent(this, MerchantAddress::class.java))
            }
            R.id.nav_pending -> {
                startActivity(Intent(this, PendingOrders::class.java))
            }
            R.id.nav_delivery -> {
                startActivity(Intent(this, DeliveryAddress::class.java))
            }
            R.id.nav_merchant_switch -> {
                startActivity(Intent(this, Products::class.java))
            }
            R.id.nav_bulk -> {
                startActivity(Intent(this, BulkDemand::class.java))
            }
            R.id.nav_share -> {
                // A plain-text ACTION_SEND whose body ends with the r= link. Passing a null title
                // to createChooser lets the system choose the chooser heading.
                val intent = Intent().setAction(Intent.ACTION_SEND)
                    .putExtra(
                        Intent.EXTRA_SUBJECT, "Shop online your daily needs.\n" +
                                "+Buy Vegetables onlline\n" +
                                "+Buy Groceries onlline\n" +
                                "+Save time - Save money.\n"
                    )
                    .putExtra(
                        Intent.EXTRA_TEXT, "Shop online your daily needs.\n+Buy Vegetables onlline.\n" +
                                "+Buy Groceries onlline.\n+Save time - Save money.\n$url1"
                    )
                    .setType("text/plain")

                startActivity(Intent.createChooser(intent, null))
            }
            R.id.nav_share1 -> {
                // Same message as nav_share, except that the body ends with the m= link.
                val intent = Intent().setAction(Intent.ACTION_SEND)
                    .putExtra(
                        Intent.EXTRA_SUBJECT, "Shop online your daily needs.\n" +
                                "+Buy Vegetables onlline\n" +
                                "+Buy Groceries onlline\n" +
                                "+Save time - Save money.\n"
                    )
                    .putExtra(
                        Intent.EXTRA_TEXT,
                        "Shop online your daily needs.\n+Buy Vegetables onlline.\n" +
                                "+Buy Groceries onlline.\n+Save time - Save money.\n$url2"
                    )
                    .setType("text/plain")

                startActivity(Intent.createChooser(intent, null))
            }
            // Logging out only starts the Signout activity. This screen does not clear any
            // preferences itself.
            R.id.nav_logout -> {
                startActivity(Intent(this, Signout::class.java))
            }
            R.id.nav_history -> {
                startActivity(Intent(this, History::class.java))
            }
            R.id.nav_order -> {
                startActivity(Intent(this, OrderHistory::class.java))
            }
            R.id.nav_set -> {
                startActivity(Intent(this, SetMinimumOrder::class.java))
            }
            R.id.nav_list_products -> {
                startActivity(Intent(this, ListAllProducts::class.java))
            }
            R.id.nav_list_customers -> {
                startActivity(Intent(this, ListCustomers::class.java))
            }
            R.id.nav_today -> {
                startActivity(Intent(this, TodaySales::class.java))
            }
            R.id.nav_list_orders -> {
                startActivity(Intent(this, ListOrders::class.java))
            }
            R.id.nav_all_products -> {
                startActivity(Intent(this, ShowAllProducts::class.java))
            }
            R.id.nav_edit_products -> {
                startActivity(Intent(this, EditProducts::class.java))
            }
            R.id.nav_add_products -> {
                startActivity(Intent(this, AddProductsDash::class.java))
            }
            R.id.nav_add_stock -> {
                startActivity(Intent(this, AddStock::class.java))
            }
            R.id.nav_change -> {
                startActivity(Intent(this, ChangePassword::class.java))
            }
            R.id.nav_go_back -> {
                startActivity(Intent(this, MerchantDashboard::class.java))
            }
            R.id.nav_veg -> {
                startActivity(Intent(this, ProductsVegetables::class.java))
            }
            R.id.nav_pulses -> {
                startActivity(Intent(this, ProductsDals::class.java))
            }
            R.id.nav_rice -> {
                startActivity(Intent(this, ProductsRice::class.java))
            }
            R.id.nav_oils -> {
                startActivity(Intent(this, ProductsOil::class.java))
            }
            R.id.nav_spice -> {
                startActivity(Intent(this, ProductsSpices::class.java))
            }
            R.id.nav_nuts -> {
                startActivity(Intent(this, ProductsNuts::class.java))
            }
            R.id.nav_toiletries -> {
                startActivity(Intent(this, ProductsToiletries::class.java))
            }
            R.id.nav_pooja -> {
                startActivity(Intent(this, ProductsPooja::class.java))
            }
            R.id.nav_dairy -> {
                startActivity(Intent(this, ProductsDairy::class.java))
            }
            R.id.nav_fruits -> {
                startActivity(Intent(this, Fruits::class.java))
            }
            R.id.nav_clean -> {
                startActivity(Intent(this, ProductsCleaning::class.java))
            }
            R.id.nav_fish -> {
                startActivity(Intent(this, ProductFish::class.java))
            }
            R.id.nav_meat -> {
                startActivity(Intent(this, ProductsMeat::class.java))
            }
        }
        // The drawer is closed after every selection, whether or not the id matched a branch.
        drawerLayout.closeDrawer(GravityCompat.START)
        // Returning true marks the tapped item as the selected item in the drawer.
        return true
    }
}
