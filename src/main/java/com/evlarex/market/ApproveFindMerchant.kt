/*
 * Shows one merchant's address, store name and mobile number, taken from the launching intent's
 * extras, and lets the signed-in user approve that merchant with a form POST. onCreate sets up the
 * toolbar and drawer, puts the stored full name in the drawer header, picks a drawer menu from the
 * stored "code" value and fills the three text views. A tap on the approve button calls
 * approveMerchant. That method enqueues a Volley request whose form fields come from the
 * "activity" preferences file, the intent extras and the on-screen mobile view. Drawer taps open
 * other screens or a share chooser, then close the drawer.
 */
package com.evlarex.market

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
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.google.android.material.navigation.NavigationView
import java.nio.charset.Charset
import org.json.JSONException
import org.json.JSONObject

/**
 * Registers itself as the drawer's item listener, so onNavigationItemSelected receives every tap
 * on a menu item.
 */
class ApproveFindMerchant : AppCompatActivity() , NavigationView.OnNavigationItemSelectedListener {
    /**
     * These lateinit views are assigned in onCreate; onNavigationItemSelected uses drawerLayout,
     * so it relies on onCreate having run first.
     */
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
        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)
        // The toggle ties the toolbar's navigation icon to the drawer; syncState after
        // addDrawerListener makes the icon match the drawer's current open or closed state.
        val toggle = ActionBarDrawerToggle(
            this, drawerLayout, toolbar,
            0, 0
        )
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        navView.setNavigationItemSelectedListener(this)

        // The "activity" preferences file holds the signed-in user's fields; a missing "fullname"
        // falls back to an empty string, so the header shows blank text.
        val sharedPref = this.getSharedPreferences("activity", MODE_PRIVATE)
        val name = sharedPref.getString("fullname", "")
        // Index 0 assumes the layout declares at least one header view on the NavigationView.
        val menu = navView.getHeaderView(0)
        var tv: TextView = menu.findViewById(R.id.logoname)
        tv.text = name
        // Only the stored value "20" selects the go-back menu; any other value, including a
        // missing key (""), gets the plain menu. Drawer ids that are absent from the inflated menu
        // can never reach onNavigationItemSelected.
        if (sharedPref.getString("code", "") == "20") {
           navView.inflateMenu(R.menu.nav_menu_goback)
        } else {
            navView.inflateMenu(R.menu.nav_menu_plain)
        }
        btn = findViewById(R.id.approve)
        // Each tap enqueues a new request; no step here disables the button before sending.
        btn.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                approveMerchant()
            }
        })
        // Extras are null when the activity starts without any; each view then gets null, which a
        // TextView shows as empty text.
        var bundle :Bundle ?=intent.extras

        val address = findViewById<TextView>(R.id.address)
        address.setText(if(bundle != null) bundle.getString("address") else null)
        val shopname = findViewById<TextView>(R.id.store)
        shopname.setText(if(bundle != null) bundle.getString("store") else null)
        val merchant = findViewById<TextView>(R.id.mobile)
        // The "merchant" extra goes into the view with id mobile, and approveMerchant later reads
        // the merchant field back from this view rather than from the extras.
        merchant.setText(if(bundle != null) bundle.getString("merchant") else null)

    }
    /**
     * Posts the approval and reacts to the server's JSON reply on the main thread through the
     * listeners below.
     */
    private fun approveMerchant() {
        // The request is a POST, so getParams() below supplies the form body.
        val stringRequest = object : StringRequest(Method.POST, "https://www.market-host.example/market/api.php?op=approveMerchantFindChange",
            Response.Listener<String?>
            { response ->
                try {
                    // A body that is not JSON, or that has no "message" key, throws JSONException;
                    // the catch only prints the trace, so no toast appears and the screen stays as
                    // it is.
                    val jObj = JSONObject(response)
                    Toast.makeText(applicationContext, jObj.getString("message"), Toast.LENGTH_LONG).show()
                    // Success is decided by an exact string match on the message; any other
                    // wording, even a small change on the server, takes the else branch.
                    if (jObj.getString("message") == "You have approved this merchant") {
                        // MainActivity is started without finishing this activity, so Back can
                        // return here.
                        val intent = Intent(this@ApproveFindMerchant, MainActivity::class.java)
                        startActivity(intent)
                    }
                    else {
                        // Looks the button up again by id; it is the same view as the btn field.
                        val btn: Button = findViewById(R.id.approve)
                        btn.setEnabled(true)
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }, Response.ErrorListener
            { volleyError -> Toast.makeText(applicationContext, volleyError.message, Toast.LENGTH_LONG).show() }) {
            // Volley calls this when it encodes the form body, so the values are read then, not
            // when the request object is built.
            override fun getParams(): MutableMap<String, String> {
                var bundle :Bundle ?= intent.extras

                // Null when there are no extras or no "mType" key.
                val mtype = if(bundle != null) bundle.getString("mType") else null
                val sharedPref = getSharedPreferences("activity", MODE_PRIVATE)
                val mobile = sharedPref.getString("mobile", "")
                var params = HashMap<String, String>()
                // toString on a null String? gives the text "null". For example, a missing mType
                // extra is sent as mType=null, not as an empty field.
                params["mobile"] = mobile.toString()
                var merchantView: TextView
                merchantView = findViewById(R.id.mobile)
                params["merchant"] = merchantView.getText().toString()
                params["mType"] = mtype.toString()
                return params
            }
        }
        // When getInstance() returns null, the safe call skips the enqueue and no request is sent,
        // with no message to the user.
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)
    }

    /**
     * Both share links are built on every tap, whatever item was chosen; each branch then launches
     * one screen or one share chooser.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val sharedPref = this.getSharedPreferences("activity", MODE_PRIVATE)
        val phone = sharedPref.getString("mobile", "")
        // Share links carry the user's mobile number, Base64-encoded
        val data = phone?.toByteArray(Charset.forName("UTF-8"))
        val base64 = Base64.encodeToString(data, Base64.DEFAULT)
        // The same encoded value goes under two query keys: r for the customer link and m for the
        // merchant link.
        val customerLink = "https://www.market-host.example/market/?r=" + base64
        val merchantLink = "https://www.market-host.example/market/?m=" + base64
        when (item.itemId) {

            // Go back, merchant and dashboard items all open MerchantDashboard.
            R.id.nav_go_back -> {
                val intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }
            R.id.nav_merchant -> {
                val intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }
            R.id.nav_list_orders -> {
                val intent = Intent(this, ListOrders::class.java)
                startActivity(intent)
            }
            R.id.nav_dashboard -> {
                val intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }
            R.id.nav_add_stock -> {
                val intent = Intent(this, AddStock::class.java)
                startActivity(intent)
            }
            R.id.nav_all_products -> {
                val intent = Intent(this, ShowAllProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_list_customers -> {
                val intent = Intent(this, ListCustomers::class.java)
                startActivity(intent)
            }
            R.id.nav_list_products -> {
                val intent = Intent(this, ListAllProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_order -> {
                val intent = Intent(this, OrderHistory::class.java)
                startActivity(intent)
            }
            R.id.nav_bulk -> {
                val intent = Intent(this, BulkDemand::class.java)
                startActivity(intent)
            }
            R.id.nav_stock -> {
                val intent = Intent(this, StockInventory::class.java)
                startActivity(intent)
            }

            // Sign-out is delegated to the Signout activity; nothing is cleared from preferences
            // here.
            R.id.nav_logout -> {
                val intent = Intent(this, Signout::class.java)
                startActivity(intent)
            }
            R.id.nav_add_products -> {
                val intent = Intent(this, AddProductsDash::class.java)
                startActivity(intent)
            }
            R.id.nav_edit_products -> {
                val intent = Intent(this, EditProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_history -> {
                val intent = Intent(this, History::class.java)
                startActivity(intent)
            }
            R.id.nav_change -> {
                val intent = Intent(this, ChangePassword::class.java)
                startActivity(intent)
            }
            R.id.nav_store -> {
                val intent = Intent(this, MerchantAddress::class.java)
                startActivity(intent)
            }
            R.id.nav_upi -> {
                val intent = Intent(this, Merchant::class.java)
                startActivity(intent)
            }
            R.id.nav_today -> {
                val intent = Intent(this, TodaySales::class.java)
                startActivity(intent)
            }
            // Sends the customer link as plain text through the system chooser; EXTRA_SUBJECT is
            // read only by targets that support a subject.
            R.id.nav_share -> {
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Shop online your daily needs.\n+Buy Vegetables onlline\n+Buy Groceries onlline\n+Save time - Save money.\n")
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money.\n" + customerLink)
                shareIntent.type = "text/plain"
                startActivity(Intent.createChooser(shareIntent, null))
            }
            // Same as nav_share, but the text carries the merchant link instead.
            R.id.nav_share1 -> {
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Shop online your daily needs.\n+Buy Vegetables onlline\n+Buy Groceries onlline\n+Save time - Save money.\n")
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money.\n" + merchantLink)
                shareIntent.type = "text/plain"
                startActivity(Intent.createChooser(shareIntent, null))
            }
            R.id.nav_delivery -> {
                val intent = Intent(this, DeliveryAddress::class.java)
                startActivity(intent)
            }
            R.id.nav_merchant_switch -> {
                val intent = Intent(this, Products::class.java)
                startActivity(intent)
            }
            R.id.nav_pending -> {
                val intent = Intent(this, PendingOrders::class.java)
                startActivity(intent)
            }
            R.id.nav_set -> {
                val intent = Intent(this, SetMinimumOrder::class.java)
                startActivity(intent)
            }
            R.id.nav_clean -> {
                val intent = Intent(this, ProductsCleaning::class.java)
                startActivity(intent)
            }
            R.id.nav_fish -> {
                val intent = Intent(this, ProductFish::class.java)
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
            R.id.nav_oils -> {
                val intent = Intent(this, ProductsOil::class.java)
                startActivity(intent)
            }
            R.id.nav_pooja -> {
                val intent = Intent(this, ProductsPooja::class.java)
                startActivity(intent)
            }
            R.id.nav_spice -> {
                val intent = Intent(this, ProductsSpices::class.java)
                startActivity(intent)
            }
            R.id.nav_pulses -> {
                val intent = Intent(this, ProductsDals::class.java)
                startActivity(intent)
            }
            R.id.nav_fruits -> {
                val intent = Intent(this, Fruits::class.java)
                startActivity(intent)
            }
            R.id.nav_veg -> {
                val intent = Intent(this, ProductsVegetables::class.java)
                startActivity(intent)
            }
            R.id.nav_rice -> {
                val intent = Intent(this, ProductsRice::class.java)
                startActivity(intent)
            }
            R.id.nav_nuts -> {
                val intent = Intent(this, ProductsNuts::class.java)
                startActivity(intent)
            }
            R.id.nav_toiletries -> {
                val intent = Intent(this, ProductsToiletries::class.java)
                startActivity(intent)
            }
        }
        // Runs for every id, including ones no branch matches, so any tap closes the drawer;
        // returning true shows the item as selected.
        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }
}
