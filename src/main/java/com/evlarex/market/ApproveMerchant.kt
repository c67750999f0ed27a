/*
 * Shows a merchant's address, store name and mobile number taken from the launching intent's
 * extras, and lets the signed-in user approve that merchant with a POST to the market API.
 * onCreate sets up the toolbar, the drawer and its header from the "activity" shared preferences,
 * then fills the three text views. The approve button calls approveMerchant, whose getParams reads
 * the mobile text view back, so the POST carries whatever onCreate displayed. The server's message
 * is toasted: the exact approval sentence moves on to MainActivity, and any other message sets the
 * approve button enabled. onNavigationItemSelected maps drawer items to activities and builds two
 * share links from the stored mobile number.
 */
package com.evlarex.market

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.android.volley.toolbox.StringRequest
import com.google.android.material.navigation.NavigationView

import java.nio.charset.Charset
import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

class ApproveMerchant : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    lateinit var toolbar: Toolbar
    lateinit var drawerLayout: DrawerLayout
    lateinit var navView: NavigationView
    lateinit var imageView: ImageView
    lateinit var btn: Button
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_approve_merchant)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        // Implement Navigation Drawer Toggle
        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)
        val toggle = ActionBarDrawerToggle(
            this, drawerLayout, toolbar, 0, 0
        )
        drawerLayout.addDrawerListener(toggle)
        // syncState after addDrawerListener makes the toolbar icon match the drawer's current open
        // or closed state; the two zero arguments are the toggle's accessibility string ids.
        toggle.syncState()
        navView.setNavigationItemSelectedListener(this)

        // Every user value on this screen comes from the "activity" preferences file, and missing
        // keys fall back to an empty string, so with no stored fullname the header name is blank.
        val shared = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val sharename = shared.getString("fullname", "")
        // The stored name is shown in the logoname view of the first drawer header.
        val headerView: View = navView.getHeaderView(0)

        val navUsername = headerView.findViewById<TextView>(R.id.logoname)
        navUsername.text = sharename

        //Code to add main menu
        val code = shared.getString("code", "")
        // The drawer menu is chosen at runtime: a stored code of exactly "20" gets the menu with
        // the go-back entry, and any other value, including the empty default, gets the plain
        // menu.
        if (code == "20") {
            navView.inflateMenu(R.menu.nav_menu_goback)
        } else {
            navView.inflateMenu(R.menu.nav_menu_plain)
        }
        btn = findViewById(R.id.approve)
        btn.setOnClickListener(View.OnClickListener { approveMerchant() })
        // Extras may be null when the activity is started without them; the safe calls then set
        // null text, which a TextView shows as empty.
        val extras = intent.extras
        var address = findViewById<TextView>(R.id.address)
        address.text = extras?.getString("address")
        var store = findViewById<TextView>(R.id.store)
        store.text = extras?.getString("store")
        // The mobile view holds the merchant extra, and getParams reads this view back, so its
        // text is the merchant id sent to the server.
        var merchant = findViewById<TextView>(R.id.mobile)
        merchant.text = extras?.getString("merchant")
    }

    /**
     * Sends the approval as a form-encoded POST through the shared Volley queue; Volley calls the
     * listeners on the main thread, so they can touch views and start activities directly.
     */
    private fun approveMerchant() {
        val url = "https://www.market-app.example/market/api.php?op=approveMerchantChange"
        val stringRequest: StringRequest = object : StringRequest(Method.POST, url, com.android.volley.Response.Listener {
            try {
                val jsonObject = JSONObject(it)
                Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                // Success is detected by comparing the server message with one exact sentence; any
                // other wording, even a differently phrased approval, takes the else branch.
                if(jsonObject.getString("message")=="You have approved this merchant"){
                var intent = Intent(this@ApproveMerchant, com.evlarex.market.MainActivity::class.java)
                startActivity(intent);
                }else{
                    val button = findViewById<Button>(R.id.approve)
                    button.isEnabled = true
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }, com.android.volley.Response.ErrorListener { error ->
            Toast.makeText(getApplicationContext(), error.message, Toast.LENGTH_LONG).show();
        }) {
            // Volley calls this when it builds the request body after the click, so the values
            // reflect the preferences and views at send time: mobile comes from preferences,
            // merchant from the mobile text view, mType from the extras.
            override fun getParams(): Map<String, String> {
                val bundle = intent.extras
                var mobile = ""
                var mType = ""
                if (bundle != null) {
                    bundle.getString("merchant")
                }
                // With no extras or no mType key, toString on the null result gives the text
                // "null", and that is what is sent as mType.
                mType = bundle?.getString("mType").toString()
                val shared = getSharedPreferences("activity", Context.MODE_PRIVATE)
                mobile = shared.getString("mobile", "").toString()
                val params: MutableMap<String, String> = HashMap()
                params["mobile"] = mobile.toString()
                val textView = findViewById<TextView>(R.id.mobile)
                params["merchant"] = textView.text.toString()
                params["mType"] = mType.toString()
                return params
            }
        };
        // If getInstance returns null, the safe call skips queueing and nothing is sent or shown.
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)
    }

    /**
     * Handles every drawer tap: most items open one activity each, the two share items send a text
     * link, and for every item, matched or not, the drawer closes and true is returned.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Implement Navigation Menu Item Clicks
        val shared = getSharedPreferences("activity", Context.MODE_PRIVATE)
        // The share links are built on every tap, even for items that don't share: the stored
        // mobile number is UTF-8 encoded, then Base64 encoded, so a stored "12" becomes "MTI="
        // followed by the line break Base64.DEFAULT adds. The two links differ only in their query
        // key, r or m.
        val mobile = shared.getString("mobile", "")
        var strAppLink = ""
        var mobileNumber: String
        mobileNumber = mobile!!
        val mobileBytes = mobileNumber.toByteArray(Charset.forName("UTF-8"))
        strAppLink = Base64.encodeToString(mobileBytes, Base64.DEFAULT)
        strAppLink = "https://www.market-app.example/market/?r=$strAppLink"
        var strAppLink2 = ""
        var mobileNumber2: String
        mobileNumber2 = mobile!!
        val mobileBytes2 = mobileNumber2.toByteArray(Charset.forName("UTF-8"))
        strAppLink2 = Base64.encodeToString(mobileBytes2, Base64.DEFAULT)
        strAppLink2 = "https://www.market-app.example/market/?m=$strAppLink2"
        when (item.itemId) {
            R.id.nav_store -> startActivity(Intent(this, com.evlarex.market.MerchantAddress::class.java))
            R.id.nav_add_products -> startActivity(Intent(this, com.evlarex.market.AddProductsDash::class.java))
            R.id.nav_edit_products -> startActivity(Intent(this, com.evlarex.market.EditProducts::class.java))
            R.id.nav_all_products -> startActivity(Intent(this, com.evlarex.market.ShowAllProducts::class.java))
            R.id.nav_add_stock -> startActivity(Intent(this, com.evlarex.market.AddStock::class.java))
            R.id.nav_stock -> startActivity(Intent(this, com.evlarex.market.StockInventory::class.java))
            R.id.nav_history -> startActivity(Intent(this, com.evlarex.market.History::class.java))
            R.id.nav_change -> startActivity(Intent(this, com.evlarex.market.ChangePassword::class.java))
            R.id.nav_bulk -> startActivity(Intent(this, com.evlarex.market.BulkDemand::class.java))
            R.id.nav_upi -> startActivity(Intent(this, com.evlarex.market.Merchant::class.java))
            // nav_dashboard, nav_go_back and nav_merchant all open MerchantDashboard; nav_go_back
            // is only in the menu chosen when the stored code is "20".
            R.id.nav_dashboard -> startActivity(Intent(this, com.evlarex.market.MerchantDashboard::class.java))
            R.id.nav_go_back -> startActivity(Intent(this, com.evlarex.market.MerchantDashboard::class.java))
            R.id.nav_fruits -> startActivity(Intent(this, com.evlarex.market.Fruits::class.java))
            R.id.nav_veg -> startActivity(Intent(this, com.evlarex.market.ProductsVegetables::class.java))
            R.id.nav_rice -> startActivity(Intent(this, com.evlarex.market.ProductsRice::class.java))
            R.id.nav_pulses -> startActivity(Intent(this, com.evlarex.market.ProductsDals::class.java))
            R.id.nav_spice -> startActivity(Intent(this, com.evlarex.market.ProductsSpices::class.java))
            R.id.nav_oils -> startActivity(Intent(this, com.evlarex.market.ProductsOil::class.java))
            R.id.nav_meat -> startActivity(Intent(this, com.evlarex.market.ProductsMeat::class.java))
            R.id.nav_fish -> startActivity(Intent(this, com.evlarex.market.ProductFish::class.java))
            R.id.nav_dairy -> startActivity(Intent(this, com.evlarex.market.ProductsDairy::class.java))
            R.id.nav_nuts -> startActivity(Intent(this, com.evlarex.market.ProductsNuts::class.java))
            R.id.nav_clean -> startActivity(Intent(this, com.evlarex.market.ProductsCleaning::class.java))
            R.id.nav_toiletries -> startActivity(Intent(this, com.evlarex.market.ProductsToiletries::class.java))
            R.id.nav_pooja -> startActivity(Intent(this, com.evlarex.market.ProductsPooja::class.java))
            R.id.nav_merchant -> startActivity(Intent(this, com.evlarex.market.MerchantDashboard::class.java))
            R.id.nav_today -> startActivity(Intent(this, com.evlarex.market.TodaySales::class.java))
            R.id.nav_set -> startActivity(Intent(this, com.evlarex.market.SetMinimumOrder::class.java))
            R.id.nav_order -> startActivity(Intent(this, com.evlarex.market.OrderHistory::class.java))
            R.id.nav_delivery -> startActivity(Intent(this, com.evlarex.market.DeliveryAddress::class.java))
            R.id.nav_merchant_switch -> startActivity(Intent(this, com.evlarex.market.Products::class.java))
            R.id.nav_list_products -> startActivity(Intent(this, com.evlarex.market.ListAllProducts::class.java))
            R.id.nav_list_customers -> startActivity(Intent(this, com.evlarex.market.ListCustomers::class.java))
            R.id.nav_list_orders -> startActivity(Intent(this, com.evlarex.market.ListOrders::class.java))
            R.id.nav_logout -> startActivity(Intent(this, com.evlarex.market.Signout::class.java))
            R.id.nav_pending -> startActivity(Intent(this, com.evlarex.market.PendingOrders::class.java))
            // Both share items send the same promotional text and differ only in the appended
            // link, the r link here and the m link below; createChooser with a null title lets the
            // system use its default chooser title.
            R.id.nav_share -> {
                val i2 = Intent()
                i2.action = Intent.ACTION_SEND
                i2.putExtra(Intent.EXTRA_SUBJECT, """
     Shop online your daily needs.
     +Buy Vegetables onlline
     +Buy Groceries onlline
     +Save time - Save money.
     
     """.trimIndent())
                i2.putExtra(Intent.EXTRA_TEXT, """
     Shop online your daily needs.
     +Buy Vegetables onlline.
     +Buy Groceries onlline.
     +Save time - Save money.
     $strAppLink
     """.trimIndent())
                i2.type = "text/plain"
                startActivity(Intent.createChooser(i2, null))
            }
            R.id.nav_share1 -> {
                val inn2 = Intent()
                inn2.action = Intent.ACTION_SEND
                inn2.putExtra(Intent.EXTRA_SUBJECT, """
     Shop online your daily needs.
     +Buy Vegetables onlline
     +Buy Groceries onlline
     +Save time - Save money.
     
     """.trimIndent())
                inn2.putExtra(Intent.EXTRA_TEXT, """
     Shop online your daily needs.
     +Buy Vegetables onlline.
     +Buy Groceries onlline.
     +Save time - Save money.
     $strAppLink2
     """.trimIndent())
                inn2.type = "text/plain"
                startActivity(Intent.createChooser(inn2, null))
            }
        }
        // Closing at START matches a drawer anchored on the start edge; returning true marks the
        // item as handled.
        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }
}
