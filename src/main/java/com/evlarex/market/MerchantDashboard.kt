/*
 * Merchant home screen that sets up a toolbar and navigation drawer, shows the stored full name in
 * the drawer header, and fills three counters in two network steps. The mobile number saved in the
 * "activity" shared preferences is posted to the usage endpoint, and only an exact success message
 * leads to a second request that fetches the store summary. That same preferences file supplies
 * the mobile number again when drawer items build share links. Each drawer selection either shares
 * a link or opens another screen, and then the drawer closes.
 */
package com.evlarex.market

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.MenuItem
import android.widget.ImageView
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
 * Implements the drawer listener itself, so onCreate can register this activity with the
 * NavigationView.
 */
class MerchantDashboard : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * These are assigned in onCreate, and onNavigationItemSelected relies on drawerLayout being
     * set by then.
     */
    lateinit var toolbar: Toolbar
    lateinit var drawerLayout: DrawerLayout
    lateinit var navView: NavigationView

    /**
     * Rows are only ever appended and the list is never cleared, so a second myprofile response in
     * the same instance would still show the first row received.
     */
    private val datalist: MutableList<dataString> = ArrayList<dataString>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_merchant_dashboard)
        val appUpdateChecker = AppUpdateChecker(this)

        appUpdateChecker.checkForUpdate(false)

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)

        // Calling syncState after the listener is attached makes the toolbar icon match the
        // drawer's current open or closed state.
        val toggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0)
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()

        navView.setNavigationItemSelectedListener(this)

        // When a key is missing, the empty default is used, so the header stays blank instead of
        // failing.
        val prefs = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val fullname = prefs.getString("fullname", "")
        val headerView = navView.getHeaderView(0)

        val navUsername = headerView.findViewById<TextView>(R.id.logoname)
        navUsername.text = fullname
        // Starts the request chain, and the counter views keep their layout text until both
        // requests succeed.
        usage()

        findViewById<ImageView>(R.id.billing).setOnClickListener {
            val intent = Intent(this@MerchantDashboard, Billing::class.java)
            startActivity(intent)
        }

    }

    private fun usage() {

        // This is a form POST, and Volley calls getParams to build the body when the request is
        // sent.
        val request = object : StringRequest(
            Request.Method.POST, "https://www.storefront.example/market/api.php?op=usage",
            Response.Listener { response ->
                try {
                    //converting response to json object
                    val obj = JSONObject(response)

                    //if no error in response
                    if (obj.getString("message") == "Logged in successfully") {
                        // Only this exact message triggers the profile fetch, so any other text
                        // leaves the counters unchanged.
                        myprofile()
                    }
                } catch (e: JSONException) {
                    // Malformed JSON or a missing "message" key ends up here, and it is only
                    // logged.
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error ->
                Toast.makeText(
                    this@MerchantDashboard.getApplicationContext(),
                    error.message,
                    Toast.LENGTH_LONG
                ).show()
            }) {

            // Preferences are read when Volley builds the request, not when usage() is called. If
            // the stored value were null, toString() would send the text "null".
            override fun getParams(): Map<String, String> {
                val prefs = getSharedPreferences("activity", Context.MODE_PRIVATE)
                val mobile = prefs.getString("mobile", "")
                val params = HashMap<String, String>()
                params["mobile"] = mobile.toString()
                return params
            }


        }

        // If getInstance() returns null, the safe call skips queuing, and no request or error
        // message follows.
        VolleySingleton.getInstance()?.addToRequestQueue(request)
    }

    private fun myprofile() {

        val prefs = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val mobile = prefs.getString("mobile", "")

        // The stored mobile number is placed straight into the query string as the merchant value.
        AndroidNetworking.initialize(this)
        AndroidNetworking.get("https://storefront.example/market/api.php?op=myStore&merchant=$mobile")
            .build()
            .getAsObject(Regres::class.java, object : ParsedRequestListener<Regres> {
                override fun onResponse(response: Regres?) {
                    // A null response or null userdetails becomes an empty list, so firstOrNull
                    // returns null and the handler exits without touching the views.
                    datalist.addAll(response?.userdetails.orEmpty())
                    val profile = datalist.firstOrNull() ?: return
                    val clients = findViewById<TextView>(R.id.clients)
                    // The counters are built by appending text, so a profile whose clients field
                    // is "12" shows "12 Clients", and the pending and products fields work the
                    // same way.
                    clients.text = profile.clients + " Clients"
                    val pending = findViewById<TextView>(R.id.pending)
                    pending.text = profile.pending + " Pending Orders"
                    val products = findViewById<TextView>(R.id.products)
                    products.text = profile.products + " Products"
                }

                // Failures are ignored: there is no message and the counters stay at their layout
                // text.
                override fun onError(anError: ANError) {
                }
            })
    }

    /**
     * Back finishes this activity and every activity below it in the same task, so it leaves the
     * app's task instead of returning to an earlier screen.
     */
    override fun onBackPressed() {
        finishAffinity()
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        val prefs1 = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val mobile = prefs1.getString("mobile", "")
        // The mobile number is UTF-8 encoded, then Base64 encoded with the DEFAULT flag, which
        // appends a newline. For example, "123" becomes "MTIz" followed by a line break, and that
        // goes into both links.
        val data = Base64.encodeToString(mobile?.toByteArray(Charset.forName("UTF-8")), Base64.DEFAULT)
        // The customer link uses the r parameter and the merchant link uses m. Both are built on
        // every selection, even for items that are not shares.
        val customerLink = "https://www.storefront.example/market/?r=$data"
        val merchantLink = "https://www.storefront.example/market/?m=$data"
        when (item.itemId) {
            // Shares the customer link, and only the message text includes the link, not the
            // subject.
            R.id.nav_share -> {
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    "Shop online your daily needs.\n" + "+Buy Vegetables onlline\n" + "+Buy Groceries onlline\n" + "+Save time - Save money.\n"
                )
                shareIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Shop online your daily needs.\n" + "+Buy Vegetables onlline.\n" + "+Buy Groceries onlline.\n" + "+Save time - Save money.\n" + customerLink
                )
                shareIntent.type = "text/plain"

                // A chooser with a null title lets the user pick a target app each time.
                startActivity(Intent.createChooser(shareIntent, null))
            }
            // Same share text as nav_share, but it carries the merchant link instead.
            R.id.nav_share1 -> {
                val shareIntent1 = Intent()
                shareIntent1.action = Intent.ACTION_SEND
                shareIntent1.putExtra(
                    Intent.EXTRA_SUBJECT,
                    "Shop online your daily needs.\n" + "+Buy Vegetables onlline\n" + "+Buy Groceries onlline\n" + "+Save time - Save money.\n"
                )
                shareIntent1.putExtra(
                    Intent.EXTRA_TEXT,
                    "Shop online your daily needs.\n" + "+Buy Vegetables onlline.\n" + "+Buy Groceries onlline.\n" + "+Save time - Save money.\n" + merchantLink
                )
                shareIntent1.type = "text/plain"

                startActivity(Intent.createChooser(shareIntent1, null))
            }
            R.id.nav_veg -> {
                startActivity(Intent(this, ProductsVegetables::class.java))
            }
            R.id.nav_toiletries -> {
                startActivity(Intent(this, ProductsToiletries::class.java))
            }
            R.id.nav_spice -> {
                startActivity(Intent(this, ProductsSpices::class.java))
            }
            R.id.nav_pulses -> {
                startActivity(Intent(this, ProductsDals::class.java))
            }
            R.id.nav_pooja -> {
                startActivity(Intent(this, ProductsPooja::class.java))
            }
            R.id.nav_oils -> {
                startActivity(Intent(this, ProductsOil::class.java))
            }
            R.id.nav_nuts -> {
                startActivity(Intent(this, ProductsNuts::class.java))
            }
            R.id.nav_meat -> {
                startActivity(Intent(this, ProductsMeat::class.java))
            }
            R.id.nav_fruits -> {
                startActivity(Intent(this, Fruits::class.java))
            }
            R.id.nav_fish -> {
                startActivity(Intent(this, ProductFish::class.java))
            }
            R.id.nav_dairy -> {
                startActivity(Intent(this, ProductsDairy::class.java))
            }
            R.id.nav_clean -> {
                startActivity(Intent(this, ProductsCleaning::class.java))
            }
            R.id.nav_rice -> {
                startActivity(Intent(this, ProductsRice::class.java))
            }
            R.id.nav_bulk -> {
                startActivity(Intent(this, BulkDemand::class.java))
            }
            R.id.nav_order -> {
                startActivity(Intent(this, OrderHistory::class.java))
            }
            R.id.nav_delivery -> {
                startActivity(Intent(this, DeliveryAddress::class.java))
            }
            R.id.nav_pending -> {
                startActivity(Intent(this, PendingOrders::class.java))
            }

            // This item, nav_go_back and nav_merchant all ask to start this same dashboard
            // activity again.
            R.id.nav_dashboard -> {
                startActivity(Intent(this, MerchantDashboard::class.java))
            }
            R.id.nav_go_back -> {
                startActivity(Intent(this, MerchantDashboard::class.java))
            }
            R.id.nav_merchant -> {
                startActivity(Intent(this, MerchantDashboard::class.java))
            }
            R.id.nav_list_orders -> {
                startActivity(Intent(this, ListOrders::class.java))
            }
            R.id.nav_list_products -> {
                startActivity(Intent(this, ListAllProducts::class.java))
            }
            R.id.nav_upi -> {
                startActivity(Intent(this, Merchant::class.java))
            }
            R.id.nav_set -> {
                startActivity(Intent(this, SetMinimumOrder::class.java))
            }
            R.id.nav_history -> {
                startActivity(Intent(this, History::class.java))
            }
            R.id.nav_today -> {

                startActivity(Intent(this, TodaySales::class.java))
            }

            R.id.nav_stock -> {
                startActivity(Intent(this, StockInventory::class.java))
            }
            R.id.nav_list_customers -> {
                startActivity(Intent(this, ListCustomers::class.java))
            }
            // Despite the switch naming, this item only opens the Products screen and changes no
            // stored state here.
            R.id.nav_merchant_switch -> {
                startActivity(Intent(this, Products::class.java))
            }
            R.id.nav_store -> {
                startActivity(Intent(this, MerchantAddress::class.java))
            }
            R.id.nav_add_stock -> {
                startActivity(Intent(this, AddStock::class.java))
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


            R.id.nav_change -> {
                startActivity(Intent(this, ChangePassword::class.java))
            }
            // Logout only opens the Signout screen, and nothing in this activity clears the stored
            // preferences.
            R.id.nav_logout -> {
                startActivity(Intent(this, Signout::class.java))
            }
        }
        // The drawer closes for every item, including ids with no branch, and returning true marks
        // the item as selected.
        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }
}
