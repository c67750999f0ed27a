/*
 * Lets a merchant enter up to five pincodes and saves them to the server, and provides the
 * merchant navigation drawer. onCreate wires the drawer and reads the "activity" SharedPreferences
 * for the header name and for "code", which chooses the drawer menu. When submit is pressed, the
 * filled pincodes are joined into txt1. set() then POSTs that text with the stored "mobile" value,
 * and a success message opens MerchantSetMinimumOrder. The drawer handler maps menu ids to other
 * screens or to share intents. Its share links are built from the Base64 of the same stored mobile
 * number.
 */
package com.evlarex.market

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.google.android.material.navigation.NavigationView

import java.nio.charset.Charset

import kotlinx.android.synthetic.main.activity_merchant_pincode.*

import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as its own drawer listener, so onNavigationItemSelected must handle the item ids of both
 * menus that onCreate may inflate.
 */
class MerchantPincode : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    /**
     * The next three fields are lateinit and assigned at the start of onCreate. Touching them
     * before setContentView and findViewById have run throws UninitializedPropertyAccessException.
     */
    lateinit var toolbar: Toolbar
    lateinit var drawerLayout: DrawerLayout
    lateinit var navView: NavigationView
    /**
     * Setup order matters here: setContentView must run before any findViewById or synthetic view
     * access. The toolbar must be set as the support action bar before the toggle is bound to it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_merchant_pincode)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)
        // Binds the hamburger icon to the drawer. Both description arguments are 0, so no string
        // resources are supplied for the open and close states.
        var toggle: ActionBarDrawerToggle = ActionBarDrawerToggle(
            this,
            drawerLayout,
            toolbar,
            0,
            0
        )
        drawerLayout.addDrawerListener(toggle)
        // syncState aligns the toggle icon with the drawer's current open or closed state. It is
        // needed once the toggle has been attached.
        toggle.syncState()
        navView.setNavigationItemSelectedListener(this)
        // All SharedPreferences reads in this activity use the "activity" file. A missing key
        // yields "", so the header shows blank and the plain menu is chosen.
        val sharedPreferences1 = getSharedPreferences("activity", Context.MODE_PRIVATE)
        var fullname: String? = sharedPreferences1.getString("fullname", "")
        var header_layout: View? = navView.getHeaderView(0)
        // The !! means the nav view must have a header at index 0. Without one, onCreate throws
        // NullPointerException.
        var navUsername = header_layout!!.findViewById<TextView>(R.id.logoname)
        navUsername.text = fullname
        var code = sharedPreferences1.getString("code", "")
        // Only the exact string "20" selects the menu with the go-back entry. Any other value,
        // including a missing key, inflates the plain menu.
        if (code == "20")
            navView.inflateMenu(R.menu.nav_menu_goback)
        else {
            navView.inflateMenu(R.menu.nav_menu_plain)
        }
        // Each of the four add buttons reveals its matching show view, but only when the pin field
        // beside it is non-empty. Pressing it on an empty field does nothing, and none of the
        // buttons ever hide a view again.
        add.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (pin.text.toString() != "") {
                    show1.visibility = View.VISIBLE
                }
            }
        })
        add2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (pin2.text.toString() != "") {
                    show2.visibility = View.VISIBLE
                }
            }
        })
        add3.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (pin3.text.toString() != "") {
                    show3.visibility = View.VISIBLE
                }
            }
        })
        add4.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (pin4.text.toString() != "") {
                    show4.visibility = View.VISIBLE
                }
            }
        })
        // Joins the leading filled pincode fields into txt1 and saves them
        submit.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // The branches test successively shorter prefixes of the fields, so only the
                // unbroken run starting at pin is sent. Example: pin="600001", pin2="600002", pin3
                // empty, pin4="600004" fails the first three tests and matches the fourth. txt1
                // becomes "600001, 600002" and pin4 is dropped.
                if (pin.text.toString() != "" && pin2.text.toString() != "" && pin3.text.toString() != "" && pin4.text.toString() != "" && pin5.text.toString() != "") {
                    // The local String named pin shadows the synthetic pin view for the rest of
                    // this branch. Its initializer still reads the view, because the local is not
                    // in scope until after its own declaration.
                    var pin = pin.text.toString() + ", " + pin2.text.toString() + ", " + pin3.text.toString() + ", " + pin4.text.toString() + ", " + pin5.text.toString()
                    txt1.text = pin
                    set()
                }
                else if (pin.text.toString() != "" && pin2.text.toString() != "" && pin3.text.toString() != "" && pin4.text.toString() != "") {
                    var pin = pin.text.toString() + ", " + pin2.text.toString() + ", " + pin3.text.toString() + ", " + pin4.text.toString()
                    txt1.text = pin
                    set()
                }
                else if (pin.text.toString() != "" && pin2.text.toString() != "" && pin3.text.toString() != "") {
                    var pin = pin.text.toString() + ", " + pin2.text.toString() + ", " + pin3.text.toString()
                    txt1.text = pin
                    set()
                }
                else if (pin.text.toString() != "" && pin2.text.toString() != "") {
                    var pin = pin.text.toString() + ", " + pin2.text.toString()
                    txt1.text = pin
                    set()
                }
                else if (pin.text.toString() != "") {
                    // A single filled first field is sent as-is, with no separator.
                    var pin = pin.text.toString()
                    txt1.text = pin
                    set()
                }
                else {
                    // When the first field is empty, txt1 is cleared and set() still runs. The
                    // request is then sent with an empty setPin, whatever the later fields hold.
                    txt1.text = ""
                    set()
                }
            }
        })
    }

    /**
     * Queues a form-encoded POST to the setPincode operation. The body is built from txt1 and the
     * stored mobile number, so callers must write txt1 before calling this.
     */
    private fun set() {
        val stringRequest: StringRequest = object : StringRequest(
            Request.Method.POST,
            "https://www.market-shop.example/market/api.php?op=setPincode",
            object : Response.Listener<String?> {
                override fun onResponse(response: String?) {
                    try {
                        // JSONObject throws JSONException for a body that is not a JSON object.
                        // getString throws the same when "message" is absent; both cases land in
                        // the catch below.
                        val jsonObject = JSONObject(response)
                        val message = jsonObject.getString("message")
                        // Success is recognised only by this exact message text. Any other message
                        // keeps the user here.
                        if (message == "Updated successfully") {
                            var intent: Intent =  Intent(this@MerchantPincode, MerchantSetMinimumOrder::class.java)
                            startActivity(intent)
                        } else {
                            // On a non-matching message, submit is re-enabled so the user can try
                            // again.
                            submit.isEnabled = true
                        }

                    } catch (e: JSONException) {
                        // A malformed response is only logged. There is no navigation and no
                        // user-visible message.
                        e.printStackTrace()
                    }
                }
            },
            object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError) {
                    // Network and HTTP failures surface as a long toast showing the Volley error's
                    // message text.
                    Toast.makeText(applicationContext, error.message, Toast.LENGTH_LONG).show()

                }
            }
        ) {
            // Volley calls getParams when it builds the request body, so txt1 is read at send time
            // rather than when set() was called.
            override fun getParams(): Map<String, String> {
                val sharedPreferences1 =
                    getSharedPreferences("activity", Context.MODE_PRIVATE)
                val mobile = sharedPreferences1.getString("mobile", "")
                val params: MutableMap<String, String> = HashMap()
                params.put("mobile", mobile.toString())
                // setPin carries the comma-and-space joined list, for example "600001, 600002".
                params.put("setPin", txt1.text.toString())
                return params
            }
        }
        // The safe call means that if getInstance() returns null, the request is never queued and
        // no listener fires.
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)
    }

    /**
     * Returns true for every item, including ids matched by no branch. The drawer is closed
     * afterwards in all cases.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        var sharedPreferences = getSharedPreferences("activity", Context.MODE_PRIVATE)
        var mobile = sharedPreferences.getString("mobile", "")
        // The stored mobile number is UTF-8 encoded and then Base64 encoded. This runs on every
        // selection, although only the two share items use the result.
        var base64Encoded = Base64.encodeToString(
            mobile?.toByteArray(Charset.forName("UTF-8")), Base64.DEFAULT
        )
        // The two share links differ only in their query key: r for nav_share and m for
        // nav_share1.
        var refer = "https://www.market-shop.example/market/?r=${base64Encoded}"
        var refer1 = "https://www.market-shop.example/market/?m=${base64Encoded}"
        when (item.itemId) {
            R.id.nav_add_products -> {
                val intent = Intent(this@MerchantPincode, AddProductsDash::class.java)
                startActivity(intent)
            }
            R.id.nav_today -> {
                val intent = Intent(this@MerchantPincode, TodaySales::class.java)
                startActivity(intent)
            }
            R.id.nav_order -> {
                val intent = Intent(this@MerchantPincode, OrderHistory::class.java)
                startActivity(intent)
            }
            R.id.nav_edit_products -> {
                val intent = Intent(this@MerchantPincode, EditProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_all_products -> {
                val intent = Intent(this@MerchantPincode, ShowAllProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_stock -> {
                val intent = Intent(this@MerchantPincode, StockInventory::class.java)
                startActivity(intent)
            }
            R.id.nav_add_stock -> {
                val intent = Intent(this@MerchantPincode, AddStock::class.java)
                startActivity(intent)
            }
            R.id.nav_history -> {
                val intent = Intent(this@MerchantPincode, History::class.java)
                startActivity(intent)
            }
            // nav_merchant, nav_dashboard and nav_go_back all open MerchantDashboard.
            R.id.nav_merchant -> {
                val intent = Intent(this@MerchantPincode, MerchantDashboard::class.java)
                startActivity(intent)
            }
            R.id.nav_dairy -> {
                val intent = Intent(this@MerchantPincode, ProductsDairy::class.java)
                startActivity(intent)
            }
            R.id.nav_clean -> {
                val intent = Intent(this@MerchantPincode, ProductsCleaning::class.java)
                startActivity(intent)
            }
            R.id.nav_fish -> {
                val intent = Intent(this@MerchantPincode, ProductFish::class.java)
                startActivity(intent)
            }
            R.id.nav_meat -> {
                val intent = Intent(this@MerchantPincode, ProductsMeat::class.java)
                startActivity(intent)
            }
            R.id.nav_pulses -> {
                val intent = Intent(this@MerchantPincode, ProductsDals::class.java)
                startActivity(intent)
            }
            R.id.nav_toiletries -> {
                val intent = Intent(this@MerchantPincode, ProductsToiletries::class.java)
                startActivity(intent)
            }
            R.id.nav_spice -> {
                val intent = Intent(this@MerchantPincode, ProductsSpices::class.java)
                startActivity(intent)
            }
            R.id.nav_rice -> {
                val intent = Intent(this@MerchantPincode, ProductsRice::class.java)
                startActivity(intent)
            }
            R.id.nav_oils -> {
                val intent = Intent(this@MerchantPincode, ProductsOil::class.java)
                startActivity(intent)
            }
            R.id.nav_pooja -> {
                val intent = Intent(this@MerchantPincode, ProductsPooja::class.java)
                startActivity(intent)
            }
            R.id.nav_nuts -> {
                val intent = Intent(this@MerchantPincode, ProductsNuts::class.java)
                startActivity(intent)
            }
            R.id.nav_list_products -> {
                val intent = Intent(this@MerchantPincode, ListAllProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_fruits -> {
                val intent = Intent(this@MerchantPincode, Fruits::class.java)
                startActivity(intent)
            }
            R.id.nav_veg -> {
                val intent = Intent(this@MerchantPincode, ProductsVegetables::class.java)
                startActivity(intent)
            }
            R.id.nav_change -> {
                val intent = Intent(this@MerchantPincode, ChangePassword::class.java)
                startActivity(intent)
            }
            R.id.nav_logout -> {
                val intent = Intent(this@MerchantPincode, Signout::class.java)
                startActivity(intent)
            }
            R.id.nav_list_orders -> {
                val intent = Intent(this@MerchantPincode, ListOrders::class.java)
                startActivity(intent)
            }
            R.id.nav_list_customers -> {
                val intent = Intent(this@MerchantPincode, ListCustomers::class.java)
                startActivity(intent)
            }
            R.id.nav_dashboard -> {
                val intent = Intent(this@MerchantPincode, MerchantDashboard::class.java)
                startActivity(intent)
            }
            R.id.nav_bulk -> {
                val intent = Intent(this@MerchantPincode, BulkDemand::class.java)
                startActivity(intent)
            }
            R.id.nav_go_back -> {
                val intent = Intent(this@MerchantPincode, MerchantDashboard::class.java)
                startActivity(intent)
            }
            R.id.nav_upi -> {
                val intent = Intent(this@MerchantPincode, Merchant::class.java)
                startActivity(intent)
            }
            R.id.nav_store -> {
                val intent = Intent(this@MerchantPincode, MerchantAddress::class.java)
                startActivity(intent)
            }
            // This opens SetMinimumOrder, not the MerchantSetMinimumOrder screen that a successful
            // save navigates to.
            R.id.nav_set -> {
                val intent = Intent(this@MerchantPincode, SetMinimumOrder::class.java)
                startActivity(intent)
            }
            R.id.nav_delivery -> {
                val intent = Intent(this@MerchantPincode, DeliveryAddress::class.java)
                startActivity(intent)
            }
            R.id.nav_pending -> {
                val intent = Intent(this@MerchantPincode, PendingOrders::class.java)
                startActivity(intent)
            }
            // Builds a plain-text ACTION_SEND. The subject holds the promotional lines, and the
            // body holds the same lines followed by the r= link.
            R.id.nav_share -> {
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    "Shop online your daily needs." + '\n' + "+Buy Vegetables onlline" + '\n' + "+Buy Groceries onlline" + '\n' + "+Save time - Save money." + '\n'
                )
                intent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Shop online your daily needs." + '\n' + "+Buy Vegetables onlline." + '\n' + "+Buy Groceries onlline." + '\n' + "+Save time - Save money." + '\n' + refer
                )
                intent.type = "text/plain"
                // createChooser with a null title lets the system show its default share picker.
                startActivity(Intent.createChooser(intent, null))
            }
            // Identical to nav_share except that the body ends with the m= link.
            R.id.nav_share1 -> {
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    "Shop online your daily needs." + '\n' + "+Buy Vegetables onlline" + '\n' + "+Buy Groceries onlline" + '\n' + "+Save time - Save money." + '\n'
                )
                intent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Shop online your daily needs." + '\n' + "+Buy Vegetables onlline." + '\n' + "+Buy Groceries onlline." + '\n' + "+Save time - Save money." + '\n' + refer1
                )
                intent.type = "text/plain"
                startActivity(Intent.createChooser(intent, null))
            }
            R.id.nav_merchant_switch -> {
                val intent = Intent(this@MerchantPincode, Products::class.java)
                startActivity(intent)
            }
        }
        // Closing the drawer here means every handled or unhandled selection dismisses it.
        // Destination activities are started without finishing this one.
        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }
}
