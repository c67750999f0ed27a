/*
 * Shows a toolbar and navigation drawer screen, and on first creation posts the current order to
 * the shop API. When the server reports the order ready, it moves on to GoCartSplit. onCreate sets
 * up the drawer, puts the stored full name in the header and picks one of two menus from the
 * stored code. shop builds the request; its body is read from the "activity" preferences and the
 * launching intent only when Volley asks for it. onNavigationItemSelected maps each menu id to a
 * screen or a share sheet, then closes the drawer.
 */
package com.evlarex.market

import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.android.material.navigation.NavigationView

import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

/**
 * The activity is its own drawer listener, so the items of whichever menu onCreate inflates are
 * all handled in onNavigationItemSelected.
 */
class GoNext : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    /**
     * These three views are assigned in onCreate; reading any of them before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var drawerLayout: DrawerLayout
    lateinit var navView: NavigationView
    lateinit var toolbar: Toolbar
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_go_next)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)
        // The toggle links the toolbar's drawer icon to the drawer. syncState makes the icon match
        // the drawer's current open or closed state, so it must run after the listener is added.
        val toggle = ActionBarDrawerToggle(this, drawerLayout,toolbar, 0, 0)
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        navView.setNavigationItemSelectedListener(this)

        // Display Logged User name into Menu Header
        val sharedPref = getSharedPreferences("activity", MODE_PRIVATE)
        // A missing name gives the empty default, so the header text is left blank rather than
        // null.
        val name = sharedPref.getString("fullname", "")
        val headerView =  navView.getHeaderView(0)
        val username : TextView = headerView.findViewById(R.id.logoname)
        username.text = name
        // A code of exactly "20" gets the menu with the go-back entry. Any other value, including
        // the empty default when nothing is stored, gets the plain menu.
        val code = sharedPref.getString("code", "")

        // Adding Go Back Option
        if (code == "20") {
            navView.inflateMenu(R.menu.nav_menu_goback)
        } else {
            navView.inflateMenu(R.menu.nav_menu_plain)
        }

        // The order request goes out when the screen is first created, not again when a
        // configuration change recreates it.
        if (savedInstanceState == null) shop()

        // Go to Home
        val home = findViewById<TextView>(R.id.home)
        // UserDash is started without finishing this screen, so this screen stays on the back
        // stack behind it.
        home.setOnClickListener {
            val myIntent = Intent(this@GoNext, UserDash::class.java)
            startActivity(myIntent)
        }
    }

    /**
     * Queues the order request and returns at once. The listeners run later, on the main thread,
     * when Volley delivers the response or error.
     */
    private fun shop() {
        val stringRequest: StringRequest =
        object : StringRequest(Method.POST, "https://www.shopfront.example/market/api.php?op=shop",
            Response.Listener { response ->
                try {
                    val obj = JSONObject(response)
                    // Success is an exact match on the message text. Any other message is shown as
                    // a toast and the user stays on this screen.
                    if(obj.getString("message")=="Your order is ready!")
                    {
                        Toast.makeText(this.getApplicationContext(),"Your order is successfull",Toast.LENGTH_LONG).show()
                        // GoCartSplit is started without extras, and this screen is not finished.
                        var myIntent = Intent(this@GoNext, GoCartSplit::class.java)
                        startActivity(myIntent)
                    } else Toast.makeText(this.getApplicationContext(),obj.getString("message"),Toast.LENGTH_LONG).show()
                } catch (e: JSONException) {
                    // A body that is not JSON, or that lacks a "message" key, lands here. It is
                    // only logged, so the user sees no toast.
                    e.printStackTrace()
                } }, Response.ErrorListener { error -> Toast.makeText(this.getApplicationContext(),error.message,Toast.LENGTH_LONG).show() }) {
            // The error listener above covers network and HTTP failures and shows Volley's error
            // message as a toast.
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                val sharedPref = getSharedPreferences("activity", MODE_PRIVATE)
                val mobile = sharedPref.getString("mobile", "")
                val fullname = sharedPref.getString("fullname", "")
                val token = sharedPref.getString("token", "")
                // If the screen was started without extras, bundle is null and both merchant1 and
                // mType1 come out null.
                val bundle = intent.extras
                val merchant1= bundle?.getString("merchant")
                val mType1= bundle?.getString("mType")

                val params: MutableMap<String, String> = HashMap()
                // A missing preference arrives as the empty default. A null extra becomes the
                // literal text "null" through toString, so every key is always present in the
                // body.
                params["fullname"] = fullname.toString()
                params["mobile"] = mobile.toString()
                params["merchant"] = merchant1.toString()
                params["token"] = token.toString()
                params["mType"] = mType1.toString()
                return params
            }
        }
        // If no singleton instance is returned, the request is never queued and nothing tells the
        // user.
        val volleySingleton = VolleySingleton.getInstance()
        if (volleySingleton != null) {
            volleySingleton.addToRequestQueue(stringRequest)
        }
    }

    /**
     * Both referral links are built before the branch on every selection, even though only the two
     * share items use them.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Open Navigation Menu Items
        val sharedPref = getSharedPreferences("activity", MODE_PRIVATE)
        val mobile = sharedPref.getString("mobile", "")
        // The stored mobile is turned into UTF-8 bytes and then Base64 text. For example, "12345"
        // becomes "MTIzNDU=".
        val data: ByteArray? = mobile?.toByteArray(charset("UTF-8"))
        val base64pf: String = Base64.encodeToString(data, Base64.DEFAULT)
        // The two links differ only in the query key, r or m; both carry the same encoded mobile.
        val r = "https://www.shopfront.example/market/?r=$base64pf"
        val m = "https://www.shopfront.example/market/?m=$base64pf"
        // An id not listed below starts nothing, but the drawer is still closed and true is still
        // returned.
        when(item.getItemId()) {

            // Product Settings
            R.id.nav_bulk -> {
                val myIntent = Intent(this@GoNext, BulkDemand::class.java)
                startActivity(myIntent)
            }
            R.id.nav_set -> {
                val myIntent = Intent(this@GoNext, SetMinimumOrder::class.java)
                startActivity(myIntent)
            }
            R.id.nav_add_products-> {
                val myIntent = Intent(this@GoNext, AddProductsDash::class.java)
                startActivity(myIntent)
            }
            R.id.nav_add_stock-> {
                val myIntent = Intent(this@GoNext, AddStock::class.java)
                startActivity(myIntent)
            }
            R.id.nav_all_products-> {
                val myIntent = Intent(this@GoNext, ShowAllProducts::class.java)
                startActivity(myIntent)
            }
            R.id.nav_edit_products -> {
                val myIntent = Intent(this@GoNext, EditProducts::class.java)
                startActivity(myIntent)
            }
            R.id.nav_stock -> {
                val myIntent = Intent(this@GoNext, StockInventory::class.java)
                startActivity(myIntent)
            }

            // Delivery
            R.id.nav_delivery -> {
                val myIntent = Intent(this@GoNext, DeliveryAddress::class.java)
                startActivity(myIntent)
            }

            // Merchant Info
            R.id.nav_store -> {
                val myIntent = Intent(this@GoNext, MerchantAddress::class.java)
                startActivity(myIntent)
            }
            R.id.nav_upi -> {
                var myIntent = Intent(this@GoNext, Merchant::class.java)
                startActivity(myIntent)
            }

            // Change Password
            R.id.nav_change -> {
                val myIntent = Intent(this@GoNext, ChangePassword::class.java)
                startActivity(myIntent)
            }

            // Reports
            R.id.nav_today -> {
                var myIntent = Intent(this@GoNext, TodaySales::class.java)
                startActivity(myIntent)
            }
            R.id.nav_history -> {
                var myIntent = Intent(this@GoNext, History::class.java)
                startActivity(myIntent)
            }

            // Refer
            R.id.nav_share -> {
                // Sends a plain-text share through the system chooser. The r link is appended
                // right after the last line break of the promo text. The subject repeats the promo
                // text without the link.
                val sharingIntent = Intent()
                sharingIntent.action = Intent.ACTION_SEND
                sharingIntent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    "Shop online your daily needs.\n" +
                            "+Buy Vegetables onlline\n" +
                            "+Buy Groceries onlline\n" +
                            "+Save time - Save money.\n"
                )
                sharingIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Shop online your daily needs.\n" +
                            "+Buy Vegetables onlline.\n" +
                            "+Buy Groceries onlline.\n" +
                            "+Save time - Save money.\n" +
                            r
                )
                sharingIntent.type = "text/plain"
                startActivity(Intent.createChooser(sharingIntent, null))
            }

            // Same share as nav_share, except the text ends with the m link instead of r.
            R.id.nav_share1 -> {
                val sharingIntent = Intent()
                sharingIntent.action = Intent.ACTION_SEND
                sharingIntent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    "Shop online your daily needs.\n" +
                            "+Buy Vegetables onlline\n" +
                            "+Buy Groceries onlline\n" +
                            "+Save time - Save money.\n"
                )
                sharingIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Shop online your daily needs.\n" +
                            "+Buy Vegetables onlline.\n" +
                            "+Buy Groceries onlline.\n" +
                            "+Save time - Save money.\n" +
                            m
                )
                sharingIntent.type = "text/plain"
                startActivity(Intent.createChooser(sharingIntent, null))
            }

            // Logout
            R.id.nav_logout -> {
                // Signout is started like any other screen; this activity is not finished here.
                val myIntent = Intent(this@GoNext, Signout::class.java)
                startActivity(myIntent)
            }

            // Merchant Dashboard
            R.id.nav_dashboard -> {
                // nav_dashboard, nav_merchant and nav_go_back all open MerchantDashboard, so
                // changing that target means changing all three branches.
                val myIntent = Intent(this@GoNext, MerchantDashboard::class.java)
                    startActivity(myIntent)
                }
            R.id.nav_order -> {
                val myIntent = Intent(this@GoNext, OrderHistory::class.java)
                startActivity(myIntent)
            }
            R.id.nav_pending -> {
                val myIntent = Intent(this@GoNext, PendingOrders::class.java)
                startActivity(myIntent)
            }
            R.id.nav_merchant -> {
                val myIntent = Intent(this@GoNext, MerchantDashboard::class.java)
                startActivity(myIntent)
            }
            R.id.nav_merchant_switch -> {
                // The merchant switch item opens Products.
                val myIntent = Intent(this@GoNext, Products::class.java)
                startActivity(myIntent)
            }

            // List of Products
            R.id.nav_list_products -> {
                val myIntent = Intent(this@GoNext, ListAllProducts::class.java)
                startActivity(myIntent)
            }
            R.id.nav_list_orders -> {
                val myIntent = Intent(this@GoNext, ListOrders::class.java)
                startActivity(myIntent)
            }
            R.id.nav_list_customers -> {
                val myIntent = Intent(this@GoNext, ListCustomers::class.java)
                startActivity(myIntent)
            }

            // Select Category
            R.id.nav_nuts -> {
                // Each category item below opens its own product-list screen without passing
                // extras.
                val myIntent = Intent(this@GoNext, ProductsNuts::class.java)
                startActivity(myIntent)
            }
            R.id.nav_rice -> {
                val myIntent = Intent(this@GoNext, ProductsRice::class.java)
                startActivity(myIntent)
            }
            R.id.nav_pulses -> {
                val myIntent = Intent(this@GoNext, ProductsDals::class.java)
                startActivity(myIntent)
            }
            R.id.nav_oils -> {
                val myIntent = Intent(this@GoNext, ProductsOil::class.java)
                startActivity(myIntent)
            }
            R.id.nav_spice -> {
                val myIntent = Intent(this@GoNext, ProductsSpices::class.java)
                startActivity(myIntent)
            }
            R.id.nav_toiletries -> {
                val myIntent = Intent(this@GoNext, ProductsToiletries::class.java)
                startActivity(myIntent)
            }
            R.id.nav_meat -> {
                val myIntent = Intent(this@GoNext, ProductsMeat::class.java)
                startActivity(myIntent)
            }
            R.id.nav_fish -> {
                val myIntent = Intent(this@GoNext, ProductFish::class.java)
                startActivity(myIntent)
            }
            R.id.nav_pooja -> {
                val myIntent = Intent(this@GoNext, ProductsPooja::class.java)
                startActivity(myIntent)
            }
            R.id.nav_clean -> {
                val myIntent = Intent(this@GoNext, ProductsCleaning::class.java)
                startActivity(myIntent)
            }
            R.id.nav_fruits -> {
                val myIntent = Intent(this@GoNext, Fruits::class.java)
                startActivity(myIntent)
            }
            R.id.nav_veg -> {
                val myIntent = Intent(this@GoNext, ProductsVegetables::class.java)
                startActivity(myIntent)
            }
            R.id.nav_dairy -> {
                val myIntent = Intent(this@GoNext, ProductsDairy::class.java)
                startActivity(myIntent)
            }

            // Go Back to Previous Menu
            R.id.nav_go_back-> {
                val myIntent = Intent(this@GoNext, MerchantDashboard::class.java)
                startActivity(myIntent)
            }
        }

        // Closes the drawer after any selection. Returning true marks the item as handled, so it
        // shows as selected.
        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * The body is empty and super is not called, so the back key neither closes this screen nor
     * returns to the previous one.
     */
    override fun onBackPressed() {
    }
}
