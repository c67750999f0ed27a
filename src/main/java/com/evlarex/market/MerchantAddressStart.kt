/*
 * Lets a signed-in merchant view and edit a store address. onCreate sets up the toolbar, the
 * navigation drawer and the header name from the "activity" shared preferences, then calls
 * myprofile. myprofile fetches the merchant's details with a GET keyed by the saved mobile number
 * and fills six address fields from the first record returned. Pressing submit calls
 * updateaddress, which posts those six fields plus the mobile number through the shared Volley
 * queue and opens MerchantType only when the server's message equals one exact success string. The
 * drawer handler maps each menu item to another screen, or to a share sheet carrying an encoded
 * link, and then closes the drawer.
 */
package com.evlarex.market

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.ParsedRequestListener
import com.google.android.material.navigation.NavigationView
import com.evlarex.market.model.Regres
import com.evlarex.market.model.dataString

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

/**
 * The activity is also its own drawer listener, registered on navView in onCreate, so every menu
 * tap arrives in onNavigationItemSelected.
 */
class MerchantAddressStart : AppCompatActivity(),
    NavigationView.OnNavigationItemSelectedListener {
    lateinit var toolbar: Toolbar
    lateinit var drawerLayout: DrawerLayout
    lateinit var navView: NavigationView
    /**
     * Receives every record parsed from the profile response in myprofile; the form reads only its
     * first element.
     */
    private val datalist: MutableList<dataString> = ArrayList()
    private lateinit var myAdapter: MyAdapterCart

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_merchant_address)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)
        // Ties the drawer to the toolbar's navigation icon so tapping the icon opens and closes
        // the drawer; syncState below makes the icon match the drawer's current open or closed
        // state.
        val toggle = ActionBarDrawerToggle(
            this,
            drawerLayout,
            toolbar,
            0,
            0
        )
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        navView.setNavigationItemSelectedListener(this)

        // The "activity" preferences file supplies both fullname and mobile on this screen; a
        // missing fullname falls back to the empty default, so the drawer header shows no name.
        val sharedPreferences =
            getSharedPreferences("activity", Context.MODE_PRIVATE)
        val fullname = sharedPreferences.getString("fullname", "")
        val headerView = navView.getHeaderView(0)
        val navUsername = headerView.findViewById<TextView>(R.id.logoname)
        navUsername.text = fullname

        // The fetch is asynchronous: onCreate finishes at once, and the address fields are filled
        // later, when the response reaches the listener on the main thread.
        myprofile()

        val button = findViewById<Button>(R.id.submit)
        // Each click posts whatever the fields hold at send time; nothing here disables the
        // button, and only the failure branch in updateaddress sets it enabled again.
        button.setOnClickListener {
            updateaddress()
        }
    }

    private fun myprofile(){

        val sharedPreferences =
            getSharedPreferences("activity", Context.MODE_PRIVATE)
        // The stored mobile number is the merchant key in the query string; if it was never saved,
        // the empty default is sent.
        val mobile = sharedPreferences.getString("mobile", "")

        // Initialization runs before every fetch, so the library is ready even when this screen is
        // the first to use it.
        AndroidNetworking.initialize(this)
        AndroidNetworking.get("https://shop.example/market/api.php?op=myStore&merchant=$mobile")
            .build()
            .getAsObject(
                Regres::class.java,
                object : ParsedRequestListener<Regres> {
                    override fun onResponse(regres: Regres?) {
                        // The parsed userdetails list is appended to datalist rather than
                        // replacing it.
                        datalist.addAll(regres!!.userdetails)
                        // An empty result returns here and leaves all six fields as the layout
                        // defines them; otherwise the first record fills door, street, locality,
                        // landmark, city and pin in that order.
                        val profile: dataString = datalist.firstOrNull() ?: return
                        val door = findViewById<EditText>(R.id.door)
                        door.setText(profile.door.toString())
                        val street = findViewById<EditText>(R.id.street)
                        street.setText(profile.street.toString())
                        val locality = findViewById<EditText>(R.id.locality)
                        locality.setText(profile.locality.toString())
                        val landmark = findViewById<EditText>(R.id.landmark)
                        landmark.setText(profile.landmark.toString())
                        val city = findViewById<EditText>(R.id.city)
                        city.setText(profile.city.toString())
                        val pin = findViewById<EditText>(R.id.pin)
                        pin.setText(profile.pin.toString())
                    }
                    // A failed fetch only shows the library's error message; the fields keep
                    // whatever they already held.
                    override fun onError(anError: ANError?) {
                        Toast.makeText(applicationContext, anError?.message, Toast.LENGTH_LONG).show()
                    }
                })
    }

    private fun updateaddress() {

        // An anonymous subclass lets getParams be overridden; Volley calls it when it builds the
        // request body, so the field values are read at dispatch time and sent as a form-encoded
        // POST body.
        val stringRequest: StringRequest = object : StringRequest(
            Request.Method.POST, "https://www.shop.example/market/api.php?op=updatemerchantaddressTour",
            Response.Listener { response ->

                try {
                    // The reply must be a JSON object with a "message" key; anything else throws
                    // JSONException, which the catch below only logs, with no toast and no change
                    // to the button.
                    var obj = JSONObject(response)
                    Toast.makeText(
                        applicationContext,
                        obj.getString("message"),
                        Toast.LENGTH_LONG
                    ).show()
                    // Success is decided by an exact, case-sensitive comparison with this text;
                    // any other message, such as a validation error, takes the else branch.
                    if (obj.getString("message") == "Updated successfully") {

                        val intent = Intent(
                            this@MerchantAddressStart,
                            MerchantType::class.java
                        )
                        // The new screen is started without finishing this one, so Back returns to
                        // the address form.
                        startActivity(intent)

                    } else {

                        // Enables submit again so the merchant can correct the fields and retry
                        // after a rejected update.
                        val button = findViewById<Button>(R.id.submit)
                        button.isEnabled = true

                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }, Response.ErrorListener { error ->
                Toast.makeText(
                    applicationContext,
                    error.message,
                    Toast.LENGTH_LONG
                ).show()
            }) {
            // Mirrors the checked exception in Volley's Java signature for getParams.
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {

                val sharedPreferences =
                    getSharedPreferences("activity", Context.MODE_PRIVATE)
                // Read again here, not captured from onCreate, so the request always carries the
                // value saved in preferences when the body is built.
                val mobile = sharedPreferences.getString("mobile", "")

                val params: MutableMap<String, String> =
                    HashMap()
                params["mobile"] = mobile.toString()
                // Each key is the parameter name the server reads, and each value is the field's
                // current text as typed, with no trimming or validation; for example, an empty pin
                // field sends pin as an empty string.
                val door = findViewById<EditText>(R.id.door)
                params["door"] = door.text.toString()
                val street = findViewById<EditText>(R.id.street)
                params["street"] = street.text.toString()
                val locality = findViewById<EditText>(R.id.locality)
                params["locality"] = locality.text.toString()
                val landmark = findViewById<EditText>(R.id.landmark)
                params["landmark"] = landmark.text.toString()
                val city = findViewById<EditText>(R.id.city)
                params["city"] = city.text.toString()
                val pin = findViewById<EditText>(R.id.pin)
                params["pin"] = pin.text.toString()

                return params
            }
        }
        // The instance is nullable, and with the safe call a null instance means the request is
        // never queued and no callback runs.
        val volleySingleton = VolleySingleton.instance
        volleySingleton?.addToRequestQueue(stringRequest)

    }

    /**
     * Every branch either starts an activity or opens a chooser. Ids not listed fall through to
     * closing the drawer, and returning true still marks the item as handled.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val sharedPreferences =
            getSharedPreferences("activity", Context.MODE_PRIVATE)
        // Read on every selection, so both share links are built even when the chosen item is not
        // a share item.
        val mobile = sharedPreferences.getString("mobile", "")

        // Share links carry the merchant's mobile number, Base64-encoded
        val shareurlr =
            "https://www.shop.example/market/?r=" + Base64.encodeToString(mobile?.toByteArray(charset("UTF-8")), Base64.DEFAULT)
        // Same encoding as shareurlr but under the query key m; nav_share sends the r link and
        // nav_share1 sends the m link.
        val shareurlm =
            "https://www.shop.example/market/?m=" + Base64.encodeToString(mobile?.toByteArray(charset("UTF-8")), Base64.DEFAULT)

        when (item.itemId) {
            // nav_dashboard, nav_go_back and nav_merchant all lead to MerchantDashboard.
            R.id.nav_dashboard -> {
                val intent = Intent(this, MerchantDashboard::class.java)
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
            R.id.nav_all_products -> {
                val intent = Intent(this, ShowAllProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_bulk -> {
                val intent = Intent(this, BulkDemand::class.java)
                startActivity(intent)
            }
            R.id.nav_clean -> {
                val intent = Intent(this, ProductsCleaning::class.java)
                startActivity(intent)
            }
            R.id.nav_dairy -> {
                val intent = Intent(this, ProductsDairy::class.java)
                startActivity(intent)
            }
            R.id.nav_delivery -> {
                val intent = Intent(this, DeliveryAddress::class.java)
                startActivity(intent)
            }
            R.id.nav_change -> {
                val intent = Intent(this, ChangePassword::class.java)
                startActivity(intent)
            }
            R.id.nav_edit_products -> {
                val intent = Intent(this, EditProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_fish -> {
                val intent = Intent(this, ProductFish::class.java)
                startActivity(intent)
            }
            R.id.nav_fruits -> {
                val intent = Intent(this, Fruits::class.java)
                startActivity(intent)
            }
            R.id.nav_go_back -> {
                val intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }
            R.id.nav_list_customers -> {
                val intent = Intent(this, ListCustomers::class.java)
                startActivity(intent)
            }
            R.id.nav_list_orders -> {
                val intent = Intent(this, ListOrders::class.java)
                startActivity(intent)
            }
            R.id.nav_list_products -> {
                val intent = Intent(this, ListAllProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_set -> {
                val intent = Intent(this, SetMinimumOrder::class.java)
                startActivity(intent)
            }
            R.id.nav_logout -> {
                val intent = Intent(this, Signout::class.java)
                startActivity(intent)
            }
            R.id.nav_history -> {
                val intent = Intent(this, History::class.java)
                startActivity(intent)
            }
            R.id.nav_merchant -> {
                val intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }
            R.id.nav_meat -> {
                val intent = Intent(this, ProductsMeat::class.java)
                startActivity(intent)
            }
            R.id.nav_merchant_switch -> {
                val intent = Intent(this, Products::class.java)
                startActivity(intent)
            }
            R.id.nav_nuts -> {
                val intent = Intent(this, ProductsNuts::class.java)
                startActivity(intent)
            }
            R.id.nav_oils -> {
                val intent = Intent(this, ProductsOil::class.java)
                startActivity(intent)
            }
            R.id.nav_order -> {
                val intent = Intent(this, OrderHistory::class.java)
                startActivity(intent)
            }
            R.id.nav_pending -> {
                val intent = Intent(this, PendingOrders::class.java)
                startActivity(intent)
            }
            R.id.nav_pooja -> {
                val intent = Intent(this, ProductsPooja::class.java)
                startActivity(intent)
            }
            R.id.nav_pulses -> {
                val intent = Intent(this, ProductsDals::class.java)
                startActivity(intent)
            }
            R.id.nav_rice -> {
                val intent = Intent(this, ProductsRice::class.java)
                startActivity(intent)
            }
            // Builds an implicit plain-text send intent; the text is the promotional lines
            // followed by the r link, and the subject omits the link.
            R.id.nav_share -> {
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    "Shop online your daily needs." +
                            "\n+Buy Vegetables onlline" +
                            "\n+Buy Groceries onlline" +
                            "\n+Save time - Save money." +
                            "\n"
                )
                sendIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Shop online your daily needs." +
                            "\n+Buy Vegetables onlline." +
                            "\n+Buy Groceries onlline." +
                            "\n+Save time - Save money." +
                            "\n" +
                            shareurlr
                )
                sendIntent.type = "text/plain"
                // Wrapping the intent in a chooser with a null title makes the system show its app
                // picker on every share instead of reusing a default app.
                startActivity(Intent.createChooser(sendIntent, null))
            }
            // Identical to nav_share except that the text ends with the m link.
            R.id.nav_share1 -> {
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    "Shop online your daily needs." +
                            "\n+Buy Vegetables onlline" +
                            "\n+Buy Groceries onlline" +
                            "\n+Save time - Save money." +
                            "\n"
                )
                sendIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Shop online your daily needs." +
                            "\n+Buy Vegetables onlline." +
                            "\n+Buy Groceries onlline." +
                            "\n+Save time - Save money." +
                            "\n" +
                            shareurlm
                )
                sendIntent.type = "text/plain"
                startActivity(Intent.createChooser(sendIntent, null))
            }
            R.id.nav_spice -> {
                val intent = Intent(this, ProductsSpices::class.java)
                startActivity(intent)
            }
            R.id.nav_stock -> {
                val intent = Intent(this, StockInventory::class.java)
                startActivity(intent)
            }
            R.id.nav_store -> {
                // Starts a fresh instance of this same screen on top of the current one, and that
                // instance fetches the profile again in its own onCreate.
                val intent = Intent(this, MerchantAddressStart::class.java)
                startActivity(intent)
            }
            R.id.nav_today -> {
                val intent = Intent(this, TodaySales::class.java)
                startActivity(intent)
            }
            R.id.nav_toiletries -> {
                val intent = Intent(this, ProductsToiletries::class.java)
                startActivity(intent)
            }
            R.id.nav_upi -> {
                val intent = Intent(this, Merchant::class.java)
                startActivity(intent)
            }
            R.id.nav_veg -> {
                val intent = Intent(this, ProductsVegetables::class.java)
                startActivity(intent)
            }
        }
        // Runs after every branch, including share and unmatched ids, so the drawer never stays
        // open over the next screen or the chooser.
        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }



}
