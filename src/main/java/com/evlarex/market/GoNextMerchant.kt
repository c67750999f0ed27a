/*
 * Shows a navigation-drawer screen that, as soon as it opens, posts the signed-in user's mobile
 * number and an amount from the launching intent to a shop endpoint, then either opens another
 * screen or shows the server's message. onCreate wires the toolbar, drawer and navigation view,
 * fills the drawer header from the "activity" shared preferences and picks one of two menus before
 * calling shop(). The request's parameter builder and the drawer handler read that same
 * preferences file again, so all three depend on keys such as "mobile" and "fullname" being stored
 * there. Drawer selections open other screens or share a link built from the stored mobile number.
 */
package com.evlarex.market

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.android.material.navigation.NavigationView
import org.json.JSONException
import org.json.JSONObject
import java.nio.charset.Charset
import java.util.HashMap
import android.widget.Toast

/**
 * Endpoint that shop() sends its POST to.
 */
private const val AUTHENTICATION_SHOP_MERCHANT_GONEXT =
    "https://shop.example/market/api.php?op=shopMerchant"

/**
 * Acts as its own drawer listener, so onNavigationItemSelected receives every tap on the menu
 * inflated in onCreate.
 */
class GoNextMerchant : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener
{
    // These lateinit views are assigned only in onCreate; touching them before that throws
    // UninitializedPropertyAccessException.
    lateinit var toolbar: Toolbar
    lateinit var drawerLayout: DrawerLayout
    lateinit var navView: NavigationView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_go_next)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)
        // The toggle ties the toolbar's navigation button to the drawer, so tapping it opens or
        // closes the drawer.
        val actToggle = ActionBarDrawerToggle(
            this,
            drawerLayout,
            toolbar,
            0,
            0
        )
        // Registered as a drawer listener so the toggle's icon follows the drawer as it slides.
        drawerLayout.addDrawerListener(actToggle)

        // Brings the toggle icon into line with the drawer's current open or closed state, which
        // the icon does not pick up on its own.
        actToggle.syncState()
        navView.setNavigationItemSelectedListener(this)
        val sharedPreferences = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val stfullname = sharedPreferences.getString("fullname", "")
        // Index 0 is the first header view of the navigation view; its "logoname" TextView shows
        // the stored full name, or stays empty when none is stored.
        val navigationView = navView.getHeaderView(0)
        val usernametext = navigationView.findViewById<TextView>(R.id.logoname)
        usernametext.setText(stfullname)

        // Exactly "20" selects the merchant menu; any other value, including the "" default,
        // selects the plain menu. Only one menu is inflated, so only its item IDs can reach
        // onNavigationItemSelected.
        val code = sharedPreferences.getString("code", "")
        if(code == "20") {
            navView.inflateMenu(R.menu.nav_menu_merchant)
        } else {
            navView.inflateMenu(R.menu.nav_menu_plain)
        }

        // The request goes out on every onCreate, including when Android recreates the activity
        // after a configuration change, so the POST is sent again each time.
        shop()

        // The "home" view from the shared layout is hidden on this screen.
        val homebtn = findViewById<TextView>(R.id.home)
        homebtn.visibility = View.GONE
    }
    // Volley Request
    private fun shop() {
        // Volley calls getParams() when it builds the request body and delivers both listeners on
        // the main thread, so the Toasts and startActivity calls run there.
        val sr: StringRequest =
            object : StringRequest(Request.Method.POST,
                AUTHENTICATION_SHOP_MERCHANT_GONEXT,
                Response.Listener { response ->
                    try {
                        // A response that is not a JSON object, or one without a "message" key,
                        // throws JSONException. That exception is caught below, so the user then
                        // sees nothing.
                        val obj = JSONObject(response)
                        // Only this exact message text counts as success; any other message is
                        // shown to the user as it stands.
                        if(obj.getString("message")=="Your order is ready!") {
                            Toast.makeText(applicationContext,
                                "Payment successful",
                                Toast.LENGTH_LONG).show()
                            // This screen is not finished first, so it stays on the back stack
                            // beneath AddProductsDash.
                            val intent = Intent(this@GoNextMerchant, AddProductsDash::class.java)
                            startActivity(intent)
                        } else Toast.makeText(applicationContext, obj.getString("message"), Toast.LENGTH_LONG).show()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { volleyError ->
                    Toast.makeText(applicationContext,
                        volleyError.message,
                        Toast.LENGTH_LONG).show()
                }) {
                @Throws(AuthFailureError::class)
                override fun getParams(): MutableMap<String, String> {
                    val sharedPreferences = getSharedPreferences("activity", Context.MODE_PRIVATE)
                    val stmobile= sharedPreferences.getString("mobile", "")
                    val stfullname = sharedPreferences.getString("fullname", "")
                    val stmerchant = sharedPreferences.getString("merchant", "")
                    val shoptoken = sharedPreferences.getString("token", "")

                    // Refers to the activity's own launching intent, the one whose extras carried
                    // "amount".
                    val intent = intent
                    val bundle: Bundle? = intent.extras
                    // When the extra or the bundle is missing, amount is null, and toString()
                    // below then sends the four-letter text "null".
                    val amount:String? = bundle?.getString("amount")
                    val params: MutableMap<String, String> = HashMap()
                    // Same rule for the mobile: a stored null becomes the text "null", while a
                    // missing key gives "".
                    params["mobile"] = stmobile.toString()
                    params["amount"] = amount.toString()

                    return params
                }
            }
        // The safe call means that if getInstance() returns null, the request is silently never
        // queued and neither listener runs.
        VolleySingleton.getInstance()?.addToRequestQueue(sr)
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Both share links are rebuilt on every selection, whichever item was tapped.
        val sharedPreferences = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val stmobile= sharedPreferences.getString("mobile", "")

        //encode query parameters
        val byte: ByteArray? = stmobile?.toByteArray(Charset.forName("UTF-8"))        //base64
        // Base64 of the UTF-8 bytes, for example "abc" becomes "YWJj". The DEFAULT flag also ends
        // the output with a line terminator, and that terminator is carried into both links below.
        val encodedBytes = Base64.encodeToString(byte,Base64.DEFAULT)

        // Both links use the same encoded value and differ only in the query key, "r" or "m",
        // which picks which of the two share entries a link belongs to.
        val customerLink = "https://shop.example/market/?r="+encodedBytes
        val merchantLink = "https://shop.example/market/?m="+encodedBytes

        // Each branch only starts another activity and never finishes this one, so back navigation
        // returns here. An ID with no branch falls through to closing the drawer.
        when (item.itemId) {
            // nav_dashboard, nav_merchant and nav_go_back all open MerchantDashboard.
            R.id.nav_dashboard -> {
                val intent = Intent(this@GoNextMerchant,MerchantDashboard::class.java)
                        startActivity(intent)
            }
            R.id.nav_merchant_switch -> {
                val intent = Intent(this@GoNextMerchant, Products::class.java)
                startActivity(intent)
            }
            R.id.nav_add_products -> {
                val intent = Intent(this@GoNextMerchant, AddProductsDash::class.java)
                startActivity(intent)
            }
            R.id.nav_edit_products -> {
                val intent = Intent(this@GoNextMerchant, EditProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_list_products -> {
                val intent = Intent(this@GoNextMerchant, ListAllProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_all_products -> {
                val intent = Intent(this@GoNextMerchant, ShowAllProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_order -> {
                val intent = Intent(this@GoNextMerchant, OrderHistory::class.java)
                startActivity(intent)
            }
            R.id.nav_store -> {
                val intent = Intent(this@GoNextMerchant, MerchantAddress::class.java)
                startActivity(intent)
            }
            R.id.nav_delivery -> {
                val intent = Intent(this@GoNextMerchant, DeliveryAddress::class.java)
                startActivity(intent)
            }
            R.id.nav_pending -> {
                val intent = Intent(this@GoNextMerchant, PendingOrders::class.java)
                startActivity(intent)
            }
            R.id.nav_change -> {
                val intent = Intent(this@GoNextMerchant, ChangePassword::class.java)
                startActivity(intent)
            }
            R.id.nav_merchant -> {
                val intent = Intent(this@GoNextMerchant, MerchantDashboard::class.java)
                startActivity(intent)
            }
            // Sends plain text through the system share chooser with no custom title. The subject
            // holds the slogan, and the body holds the slogan followed by the customer link.
            R.id.nav_share -> {
                val sharingIntent = Intent()
                sharingIntent.action = Intent.ACTION_SEND
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Shop online your daily needs.\n" + "+Buy Vegetables onlline\n" +
                        "+Buy Groceries onlline\n" + "+Save time - Save money.\n")
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "Shop online your daily needs.\n" + "+Buy Vegetables onlline.\n" +
                        "+Buy Groceries onlline.\n" + "+Save time - Save money.\n" +customerLink)
                sharingIntent.type = "text/plain"
                startActivity(Intent.createChooser(sharingIntent, null))
            }
            // Identical to nav_share except that the body ends with the merchant link.
            R.id.nav_share1 -> {
                val sharingIntent = Intent()
                sharingIntent.action = Intent.ACTION_SEND
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Shop online your daily needs.\n" + "+Buy Vegetables onlline\n" +
                        "+Buy Groceries onlline\n" + "+Save time - Save money.\n")
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "Shop online your daily needs.\n" + "+Buy Vegetables onlline.\n" +
                        "+Buy Groceries onlline.\n" + "+Save time - Save money.\n" +merchantLink)
                sharingIntent.type = "text/plain"
                startActivity(Intent.createChooser(sharingIntent, null))
            }
            R.id.nav_add_stock -> {
                val intent = Intent(this@GoNextMerchant, AddStock::class.java)
                startActivity(intent)
            }
            R.id.nav_list_orders -> {
                val intent = Intent(this@GoNextMerchant, ListOrders::class.java)
                startActivity(intent)
            }
            R.id.nav_list_customers -> {
                val intent = Intent(this@GoNextMerchant, ListCustomers::class.java)
                startActivity(intent)
            }
            R.id.nav_set -> {
                val intent = Intent(this@GoNextMerchant, SetMinimumOrder::class.java)
                startActivity(intent)
            }
            R.id.nav_today -> {
                val intent = Intent(this@GoNextMerchant, TodaySales::class.java)
                startActivity(intent)
            }
            R.id.nav_history -> {
                val intent = Intent(this@GoNextMerchant, History::class.java)
                startActivity(intent)
            }
            R.id.nav_upi -> {
                val intent = Intent(this@GoNextMerchant, Merchant::class.java)
                startActivity(intent)
            }
            R.id.nav_logout -> {
                // Redirect login screen
                val intent = Intent(this@GoNextMerchant, Signout::class.java)
                startActivity(intent)
            }
            R.id.nav_veg -> {
                val intent = Intent(this@GoNextMerchant, ProductsVegetables::class.java)
                startActivity(intent)
            }
            R.id.nav_pulses -> {
                val intent = Intent(this@GoNextMerchant, ProductsDals::class.java)
                startActivity(intent)
            }
            R.id.nav_rice -> {
                val intent = Intent(this@GoNextMerchant, ProductsRice::class.java)
                startActivity(intent)
            }
            R.id.nav_spice -> {
                val intent = Intent(this@GoNextMerchant, ProductsSpices::class.java)
                startActivity(intent)
            }
            R.id.nav_oils -> {
                val intent = Intent(this@GoNextMerchant, ProductsOil::class.java)
                startActivity(intent)
            }
            R.id.nav_fruits -> {
                val intent = Intent(this@GoNextMerchant, Fruits::class.java)
                startActivity(intent)
            }
            R.id.nav_meat -> {
                val intent = Intent(this@GoNextMerchant, ProductsMeat::class.java)
                startActivity(intent)
            }
            R.id.nav_fish -> {
                val intent = Intent(this@GoNextMerchant, ProductFish::class.java)
                startActivity(intent)
            }
            R.id.nav_dairy -> {
                val intent = Intent(this@GoNextMerchant, ProductsDairy::class.java)
                startActivity(intent)
            }
            R.id.nav_nuts -> {
                val intent = Intent(this@GoNextMerchant, ProductsNuts::class.java)
                startActivity(intent)
            }
            R.id.nav_clean -> {
                val intent = Intent(this@GoNextMerchant, ProductsCleaning::class.java)
                startActivity(intent)
            }
            R.id.nav_toiletries -> {
                val intent = Intent(this@GoNextMerchant, ProductsToiletries::class.java)
                startActivity(intent)
            }
            R.id.nav_pooja -> {
                val intent = Intent(this@GoNextMerchant, ProductsPooja::class.java)
                startActivity(intent)
            }
            R.id.nav_stock -> {
                val intent = Intent(this@GoNextMerchant, StockInventory::class.java)
                startActivity(intent)
            }
            R.id.nav_bulk -> {
                val intent = Intent(this@GoNextMerchant, BulkDemand::class.java)
                startActivity(intent)
            }
            R.id.nav_go_back -> {
                val intent = Intent(this@GoNextMerchant, MerchantDashboard::class.java)
                startActivity(intent)
            }
        }
        // Closes the drawer after every selection, matched or not. Returning true tells
        // NavigationView to show the item as selected.
        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }

    // The body is empty and does not call super, so pressing back does nothing and the activity
    // stays open.
    override fun onBackPressed() {

    }
}
