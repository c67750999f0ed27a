/*
 * Shows a merchant screen with a navigation drawer and, each time the screen is created, posts the
 * stored user's details to the shop endpoint and shows the server's reply. onCreate sets up the
 * toolbar, drawer and navigation view, fills the drawer header from the "activity" shared
 * preferences, picks one of two menus and then calls shop(). shop() builds a Volley POST whose
 * form fields are read from those same preferences, and it opens Thanks only when the reply
 * carries one exact message. onNavigationItemSelected maps each drawer item to an activity or to a
 * share sheet holding a Base64 referral link, then closes the drawer.
 */
package com.evlarex.market

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.Gravity
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout

import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.google.android.material.navigation.NavigationView

import java.nio.charset.Charset

import org.json.JSONException
import org.json.JSONObject

/**
 * The activity is its own drawer item listener, so every menu inflated in onCreate reports clicks
 * to onNavigationItemSelected.
 */
class MerchantNext : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    /**
     * These lateinit views are assigned in onCreate after setContentView. drawerLayout is read
     * again in onNavigationItemSelected to close the drawer, so a click handled before onCreate
     * would throw UninitializedPropertyAccessException.
     */
    lateinit var toolbar: Toolbar
    lateinit var drawerLayout: DrawerLayout
    lateinit var navView: NavigationView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_go_next)
        toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar);
        drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        navView = findViewById<NavigationView>(R.id.nav_view)
        // The two zeros go where the open and close content description string resources belong.
        // The toggle draws the drawer indicator on the toolbar passed here.
        val toggle: ActionBarDrawerToggle =
            ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                0,
                0
            )
        // Once registered as a listener, the toggle's icon follows drawer slides. syncState then
        // sets the starting indicator to match whether the drawer is open.
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        navView.setNavigationItemSelectedListener(this)


        // The "activity" preferences file is state shared with other screens. A missing key reads
        // as the "" default, so the header shows an empty name if fullname was never stored.
        val sharedPreferences = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val fullname = sharedPreferences.getString("fullname", "")
        // This relies on the layout declaring a header view at index 0 that contains a TextView
        // with id logoname.
        val headerView = navView.getHeaderView(0)

        val navUsername = headerView.findViewById<TextView>(R.id.logoname)

        navUsername.setText(fullname)
        // Only a stored code of exactly "20" selects nav_menu_goback. Any other value, including a
        // missing key read as "", gets nav_menu_plain. Each call to inflateMenu adds items, so
        // exactly one of the two menus is added here.
        if(sharedPreferences.getString("code","")=="20"){
            navView.inflateMenu(R.menu.nav_menu_goback)

        }
        else{
            navView.inflateMenu(R.menu.nav_menu_plain)
        }

        // shop() runs from onCreate, so the POST is sent again whenever the activity is created
        // anew, including after a configuration change recreates it.
        shop()
        // The TextView with id home works as a button. It opens Products on top of this screen,
        // which stays in the back stack.
        val btn = findViewById<TextView>(R.id.home)
        btn.setOnClickListener {
            val intent = Intent(this, Products::class.java)
            startActivity(intent)
        }

    }

    /**
     * The request is only queued here, and the outcome arrives later through one of the two
     * listeners below. The form fields are not read until Volley builds the request body.
     */
    private fun shop() {
        val stringRequest: StringRequest =
            object : StringRequest(
                Request.Method.POST,
                "https://www.shop.example/market/api.php?op=shop",
                object : Response.Listener<String> {
                    override fun onResponse(response: String) {
                        try {
                            //converting response to json object
                            val obj = JSONObject(response)

                            // Any JSON object with a string "message" is shown, whatever it says.
                            // If the key is missing, getString throws a JSONException, which the
                            // catch below handles, so nothing is shown.
                            Toast.makeText(
                                getApplicationContext(),
                                obj.getString("message"),
                                Toast.LENGTH_LONG
                            ).show()
                            // Only an exact, case-sensitive match moves on to Thanks. For example,
                            // "Your order is ready" without the exclamation mark shows the toast
                            // and leaves the user on this screen.
                            if (obj.getString("message") == "Your order is ready!") {
                                val intent = Intent(this@MerchantNext, Thanks::class.java)
                                startActivity(intent)
                            }
                        } catch (e: JSONException) {
                            // A reply that is not JSON, such as an HTML error page, ends here. It
                            // is only logged, and the user sees no message.
                            e.printStackTrace()
                        }
                    }
                },
                object : Response.ErrorListener {
                    // Volley calls this for network failures, timeouts and non-2xx status codes.
                    // The toast shows whatever message the VolleyError carries.
                    override fun onErrorResponse(error: VolleyError) {
                        //displaying the error as toast
                        Toast.makeText(getApplicationContext(), error.message, Toast.LENGTH_LONG)
                            .show()
                    }
                }) {

                // Volley calls getParams while building the body, so the preference values are
                // read at send time, not when the request object is created. By default Volley
                // sends them form-encoded.
                @Throws(AuthFailureError::class)
                override fun getParams(): Map<String, String> {
                    //Adding the stored user details as parameters
                    val sharedPreferences =
                        getSharedPreferences("activity", Context.MODE_PRIVATE)
                    val mobile = sharedPreferences.getString("mobile", "")
                    val fullname = sharedPreferences.getString("fullname", "")
                    val merchant = sharedPreferences.getString("merchant", "")
                    val token = sharedPreferences.getString("token", "")
                    val params: MutableMap<String, String> =
                        HashMap()
                    // toString turns each nullable String? into a String. Missing keys already
                    // fall back to "", so all four fields are always sent. For example, with no
                    // stored token the body carries token with an empty value.
                    params["fullname"] = (fullname).toString()
                    params["mobile"] = (mobile).toString()
                    params["merchant"] = (merchant).toString()
                    params["token"] = (token).toString()
                    return params
                }
            }

        //Adding the string request to the queue
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)
    }

    /**
     * The referral value is computed on every click, although only nav_share and nav_share1 use
     * it.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val sharedPreferences = getSharedPreferences("activity", MODE_PRIVATE)
        val mobile = sharedPreferences.getString("mobile", "")
        val bArr =
            mobile?.toByteArray(Charset.forName("UTF-8"))
        // With Base64.DEFAULT the output ends with a line break and may contain '+', '/'
        // and '='; it is put into both links as it is. For mobile "12", bytes 0x31 0x32 encode to
        // "MTI=".
        val referral =
            Base64.encodeToString(bArr, Base64.DEFAULT)
        // url carries the encoded mobile under parameter r and url1 carries the same value under
        // parameter m. nav_share sends url and nav_share1 sends url1.
        val url = "https://www.shop.example/market/?r=$referral"
        val url1 = "https://www.shop.example/market/?m=$referral"

        // The when has no else branch, so an unlisted item id starts nothing but still closes the
        // drawer and returns true. nav_go_back, nav_dashboard and nav_merchant all open
        // MerchantDashboard. Each branch starts a new activity on top of this one and does not
        // finish it.
        when (item.itemId) {
            R.id.nav_go_back -> startActivity(
                Intent(
                    this,
                    MerchantDashboard::class.java
                )
            )
            R.id.nav_pooja -> startActivity(
                Intent(
                    this,
                    ProductsPooja::class.java
                )
            )
            R.id.nav_oils -> startActivity(
                Intent(
                    this,
                    ProductsOil::class.java
                )
            )
            R.id.nav_pulses -> startActivity(
                Intent(
                    this,
                    ProductsDals::class.java
                )
            )
            R.id.nav_rice -> startActivity(
                Intent(
                    this,
                    ProductsRice::class.java
                )
            )
            R.id.nav_fruits -> startActivity(
                Intent(
                    this,
                    Fruits::class.java
                )
            )
            R.id.nav_dairy -> startActivity(
                Intent(
                    this,
                    ProductsDairy::class.java
                )
            )
            R.id.nav_veg -> startActivity(
                Intent(
                    this,
                    ProductsVegetables::class.java
                )
            )
            R.id.nav_nuts -> startActivity(
                Intent(
                    this,
                    ProductsNuts::class.java
                )
            )
            R.id.nav_spice -> startActivity(
                Intent(
                    this,
                    ProductsSpices::class.java
                )
            )
            R.id.nav_meat -> startActivity(
                Intent(
                    this,
                    ProductsMeat::class.java
                )
            )
            R.id.nav_fish -> startActivity(
                Intent(
                    this,
                    ProductFish::class.java
                )
            )
            R.id.nav_clean -> startActivity(
                Intent(
                    this,
                    ProductsCleaning::class.java
                )
            )
            R.id.nav_toiletries -> startActivity(
                Intent(
                    this,
                    ProductsToiletries::class.java
                )
            )
            R.id.nav_bulk -> startActivity(
                Intent(
                    this,
                    BulkDemand::class.java
                )
            )
            R.id.nav_delivery -> startActivity(
                Intent(
                    this,
                    DeliveryAddress::class.java
                )
            )
            R.id.nav_store -> startActivity(
                Intent(
                    this,
                    MerchantAddress::class.java
                )
            )
            R.id.nav_set -> startActivity(
                Intent(
                    this,
                    SetMinimumOrder::class.java
                )
            )
            R.id.nav_upi -> startActivity(
                Intent(
                    this,
                    Merchant::class.java
                )
            )
            // An implicit ACTION_SEND with type text/plain goes through a chooser with a null
            // title, so the user picks the target app. The subject and the text differ only in
            // their trailing periods, and the text ends with url1.
            R.id.nav_share1 -> {
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    """Shop online your daily needs.
+Buy Vegetables onlline
+Buy Groceries onlline
+Save time - Save money.
"""
                )
                intent.putExtra(
                    Intent.EXTRA_TEXT,
                    """Shop online your daily needs.
+Buy Vegetables onlline.
+Buy Groceries onlline.
+Save time - Save money.
$url1"""
                )
                intent.type = "text/plain"
                startActivity(
                    Intent.createChooser(
                        intent,
                        null
                    )
                )
            }
            // This matches nav_share1 except that the shared text ends with url, the r-parameter
            // link.
            R.id.nav_share -> {
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    """Shop online your daily needs.
+Buy Vegetables onlline
+Buy Groceries onlline
+Save time - Save money.
"""
                )
                intent.putExtra(
                    Intent.EXTRA_TEXT,
                    """Shop online your daily needs.
+Buy Vegetables onlline.
+Buy Groceries onlline.
+Save time - Save money.
$url"""
                )
                intent.type = "text/plain"
                startActivity(
                    Intent.createChooser(
                        intent,
                        null
                    )
                )
            }
            R.id.nav_change -> startActivity(
                Intent(
                    this,
                    ChangePassword::class.java
                )
            )
            R.id.nav_dashboard -> startActivity(
                Intent(
                    this,
                    MerchantDashboard::class.java
                )
            )
            R.id.nav_merchant -> startActivity(
                Intent(
                    this,
                    MerchantDashboard::class.java
                )
            )
            R.id.nav_merchant_switch -> startActivity(
                Intent(
                    this,
                    Products::class.java
                )
            )
            R.id.nav_add_products -> startActivity(
                Intent(
                    this,
                    AddProductsDash::class.java
                )
            )
            R.id.nav_list_products -> startActivity(
                Intent(
                    this,
                    ListAllProducts::class.java
                )
            )
            R.id.nav_add_stock -> startActivity(
                Intent(
                    this,
                    AddStock::class.java
                )
            )
            R.id.nav_stock -> startActivity(
                Intent(
                    this,
                    StockInventory::class.java
                )
            )
            R.id.nav_edit_products -> startActivity(
                Intent(
                    this,
                    EditProducts::class.java
                )
            )
            R.id.nav_all_products -> startActivity(
                Intent(
                    this,
                    ShowAllProducts::class.java
                )
            )
            R.id.nav_order -> startActivity(
                Intent(
                    this,
                    OrderHistory::class.java
                )
            )
            R.id.nav_pending -> startActivity(
                Intent(
                    this,
                    PendingOrders::class.java
                )
            )
            R.id.nav_list_orders -> startActivity(
                Intent(
                    this,
                    ListOrders::class.java
                )
            )
            R.id.nav_list_customers -> startActivity(
                Intent(
                    this,
                    ListCustomers::class.java
                )
            )
            R.id.nav_today -> startActivity(
                Intent(
                    this,
                    TodaySales::class.java
                )
            )
            R.id.nav_history -> startActivity(
                Intent(
                    this,
                    History::class.java
                )
            )
            // This branch only starts Signout. Nothing here clears the stored preferences or
            // finishes this activity.
            R.id.nav_logout -> startActivity(
                Intent(
                    this,
                    Signout::class.java
                )
            )
        }
        // This closes the drawer docked at the start edge and runs after whichever branch matched,
        // including when no branch matched.
        drawerLayout.closeDrawer(Gravity.START)
        // Returning true tells NavigationView that the click was handled and that the item should
        // be shown as selected.
        return true
    }

    /**
     * Without a call to super.onBackPressed, the back key never finishes this activity. The user
     * leaves this screen only through a drawer item or the home view.
     */
    override fun onBackPressed() {
        // Back navigation is disabled on this screen
    }
}
