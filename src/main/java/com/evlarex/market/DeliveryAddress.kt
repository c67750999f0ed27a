/*
 * Shows and edits the signed-in user's delivery address, and also hosts the app's navigation
 * drawer. onCreate sets up the toolbar and drawer and puts the stored full name in the drawer
 * header. It chooses the drawer menu from a stored code, then starts an asynchronous GET that
 * fills the form with the saved address. The update button posts the form fields, plus the stored
 * name and mobile, through the Volley queue; a matching success message opens MainActivity. Drawer
 * items open other screens or share a link carrying the Base64 of the stored mobile, and the
 * "activity" preferences file (fullname, mobile, code) is the state that all these steps read.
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
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.ParsedRequestListener
import com.google.android.material.navigation.NavigationView
import com.evlarex.market.model.Regres
import com.evlarex.market.model.dataString
import java.util.HashMap
import org.json.JSONException
import org.json.JSONObject

/**
 * The activity is its own drawer item listener, so every drawer tap arrives in
 * onNavigationItemSelected.
 */
class DeliveryAddress : AppCompatActivity(),
    NavigationView.OnNavigationItemSelectedListener {

    /**
     * These lateinit views are assigned in onCreate; drawerLayout is read again in
     * onNavigationItemSelected to close the drawer.
     */
    lateinit var toolbar: Toolbar
    lateinit var drawerLayout: DrawerLayout
    lateinit var navView: NavigationView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_delivery_address)

        toolbar =findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)


        // The toggle ties the toolbar's home icon to the drawer, so tapping the icon opens and
        // closes it.
        val toggle = ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                0,
                0
        )

        // As a drawer listener the toggle gets the slide events that animate its icon, and
        // syncState matches the icon to the drawer's current open or closed state.
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()

        navView.setNavigationItemSelectedListener(this)

        // A missing "fullname" entry leaves the header name empty, because getString falls back to
        // "".
        val sharedPreferences = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val username_prefs = sharedPreferences.getString("fullname", "")
        val headerView = navView.getHeaderView(0)
        val navUsername = headerView.findViewById<TextView>(R.id.logoname)
        navUsername.text = username_prefs

        // Only the exact stored code "20" loads the merchant menu; any other value, or no entry at
        // all, loads the plain menu, and both menus are handled by the same when block below.
        if (sharedPreferences.getString("code", "") == "20") {
            navView.inflateMenu(R.menu.nav_menu_merchant)
        } else {
            navView.inflateMenu(R.menu.nav_menu_plain)
        }

        // The request is asynchronous, so the fields are filled later, when the response arrives.
        getdeliveryaddress()

        val submitButton = findViewById<Button>(R.id.update)
        submitButton.setOnClickListener(View.OnClickListener {
            updateaddress()
        })
    }
    /**
     * Parsed address rows are appended here, and only the first row is used to fill the form.
     */
    private val datalist: MutableList<dataString> = ArrayList()
    private fun getdeliveryaddress() {
        val sharedPreferences = this@DeliveryAddress.getSharedPreferences("activity", Context.MODE_PRIVATE)
        val mobile_prefs = sharedPreferences.getString("mobile", "")

        // initialize networking
        AndroidNetworking.initialize(this)
        // The stored mobile goes into the query string as it is; when no mobile is stored the
        // parameter is sent empty.
        val url = "https://shop.example/market/api.php?op=getdeliveryaddress&mobile=$mobile_prefs"
        AndroidNetworking.get(url)
                .build()
                .getAsObject(Regres::class.java, object : ParsedRequestListener<Regres?> {
                    // A null response or a null userdetails list becomes an empty list, and then
                    // the return below leaves every field untouched.
                    override fun onResponse(users: Regres?) {
                        datalist.addAll(users?.userdetails.orEmpty())
                        // populate the address fields
                        val regres = datalist.firstOrNull() ?: return
                        regres.code.toString()
                        val input2: EditText = findViewById(R.id.door)
                        val value2 = regres.doorno.toString()
                        input2.setText(value2)
                        val input3: EditText = findViewById(R.id.street)
                        val value3 = regres.street.toString()
                        input3.setText(value3)
                        val input4: EditText = findViewById(R.id.locality)
                        val value4 = regres.locality.toString()
                        input4.setText(value4)
                        val input5: EditText = findViewById(R.id.landmark)
                        val value5 = regres.landmark.toString()
                        input5.setText(value5)
                        val input6: EditText = findViewById(R.id.city)
                        val value6 = regres.city.toString()
                        input6.setText(value6)
                        val input7: Spinner = findViewById(R.id.state)
                        // indexOf gives -1 when the state is not in R.array.states, and
                        // coerceAtLeast(0) turns that into 0, so an unknown state selects the
                        // first entry.
                        input7.setSelection(resources.getStringArray(R.array.states).indexOf(regres.state).coerceAtLeast(0))
                        val input8: EditText = findViewById(R.id.pin)
                        val value8 = regres.pin.toString()
                        input8.setText(value8)
                    }

                    // On a failed fetch the form keeps its layout defaults and the user is not
                    // told.
                    override fun onError(anError: ANError) {
                        // errors are ignored
                    }

                })
    }

    /**
     * The fields go out as form parameters in a POST, and the reply is expected to be JSON with a
     * "message" key.
     */
    private fun updateaddress() {
        val updateRequest = object : StringRequest(Method.POST, "https://www.shop.example/market/api.php?op=deliveryaddress",
                Response.Listener { response ->
                    try {
                        // A body that is not JSON, or that has no "message" key, throws
                        // JSONException; the catch below handles it, so in that case the app
                        // neither navigates nor re-enables the button.
                        val obj = JSONObject(response)
                        Toast.makeText(applicationContext, obj.getString("message"), Toast.LENGTH_LONG).show()

                        // The match is on the exact text, so any other message, including a
                        // wording change on the server, counts as a failure.
                        if (obj.getString("message") == "Updated successfully") {
                            val intent = Intent(this@DeliveryAddress, MainActivity::class.java)
                            startActivity(intent)
                        } else {
                            val submitButton = findViewById<Button>(R.id.update)
                            // The update button is enabled again so the user can try once more
                            // after a rejected update.
                            submitButton.isEnabled = true
                        }
                    } catch (e: JSONException) {
                        // A malformed reply is only logged, and the user sees nothing.
                        e.printStackTrace()
                    }
                }, Response.ErrorListener { error ->
            Toast.makeText(applicationContext, error.message, Toast.LENGTH_LONG).show()
        }) {
            // Volley calls this while it builds the request body, so the values sent are whatever
            // the views hold at that moment.
            override fun getParams(): Map<String, String> {
                val sharedPreferences = this@DeliveryAddress.getSharedPreferences("activity", Context.MODE_PRIVATE)
                val fullname_prefs = sharedPreferences.getString("fullname", "")
                val mobile_prefs = sharedPreferences.getString("mobile", "")
                val params: MutableMap<String, String> = HashMap()
                // The name and mobile come from preferences and not from the form, so the server
                // pairs this address with the stored account.
                params["fullname"] = fullname_prefs.toString()
                params["mobile"] = mobile_prefs.toString()
                val input2 = findViewById<EditText>(R.id.door)
                val value2 = input2.text.toString()
                params["doorno"] = value2
                val input3 = findViewById<EditText>(R.id.street)
                val value3 = input3.text.toString()
                params["street"] = value3
                val input4 = findViewById<EditText>(R.id.locality)
                val value4 = input4.text.toString()
                params["locality"] = value4
                val input5 = findViewById<EditText>(R.id.landmark)
                val value5 = input5.text.toString()
                params["landmark"] = value5
                val input6: EditText = findViewById(R.id.city)
                val value6 = input6.text.toString()
                params["city"] = value6
                val input7: Spinner = findViewById(R.id.state)
                // The state is sent as the spinner's displayed text, the same string that
                // getdeliveryaddress looks up in R.array.states.
                val value7 = input7.selectedItem.toString()
                params["state"] = value7
                val input8 = findViewById<EditText>(R.id.pin)
                val value8 = input8.text.toString()
                params["pin"] = value8
                return params
            }
        }
        // If getInstance returns null, the safe call skips queuing, so no request is sent and the
        // user gets no feedback.
        VolleySingleton.getInstance()?.addToRequestQueue(updateRequest)
    }
    /**
     * The two share links are built on every drawer tap, even for items that only open a screen.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val sharedPreferences = getSharedPreferences("activity", MODE_PRIVATE)
        val mobile_prefs = sharedPreferences.getString("mobile", "")
        // The mobile number is encoded to UTF-8 bytes and then to Base64, so the raw number does
        // not appear in the shared link.
        val data: ByteArray? = mobile_prefs?.toByteArray(charset("UTF-8"))
        val base64 = Base64.encodeToString(data, Base64.DEFAULT)
        // The two links differ only in their parameter: "r" for the referral link and "m" for the
        // merchant link.
        val referral = "https://www.shop.example/market/?r=$base64"
        val merchant = "https://www.shop.example/market/?m=$base64"
        when(item.itemId){

            R.id.nav_add_stock -> startActivity(Intent(this, AddStock::class.java))
            R.id.nav_add_products -> startActivity(Intent(this, AddProductsDash::class.java))
            R.id.nav_all_products -> startActivity(Intent(this, ShowAllProducts::class.java))
            R.id.nav_bulk -> startActivity(Intent(this, BulkDemand::class.java))
            R.id.nav_change -> startActivity(Intent(this, ChangePassword::class.java))
            R.id.nav_clean -> startActivity(Intent(this, ProductsCleaning::class.java))
            R.id.nav_dairy -> startActivity(Intent(this, ProductsDairy::class.java))
            // The dashboard, go-back and merchant items all open MerchantDashboard.
            R.id.nav_dashboard -> startActivity(Intent(this, MerchantDashboard::class.java))
            // Choosing this item while already on this screen starts a new instance of this
            // activity on top of the current one.
            R.id.nav_delivery -> startActivity(Intent(this, DeliveryAddress::class.java))
            R.id.nav_edit_products -> startActivity(Intent(this, EditProducts::class.java))

            R.id.nav_fish -> startActivity(Intent(this, ProductFish::class.java))
            R.id.nav_fruits -> startActivity(Intent(this, Fruits::class.java))
            R.id.nav_go_back -> startActivity(Intent(this, MerchantDashboard::class.java))
            R.id.nav_history -> startActivity(Intent(this, History::class.java))
            R.id.nav_list_customers-> startActivity(Intent(this, ListCustomers::class.java))
            R.id.nav_list_orders -> startActivity(Intent(this, ListOrders::class.java))
            R.id.nav_list_products -> startActivity(Intent(this, ListAllProducts::class.java))
            R.id.nav_logout -> startActivity(Intent(this, Signout::class.java))
            R.id.nav_meat -> startActivity(Intent(this, ProductsMeat::class.java))
            R.id.nav_merchant -> startActivity(Intent(this, MerchantDashboard::class.java))
            // The merchant-switch item leads to the Products screen, not to a merchant screen.
            R.id.nav_merchant_switch -> startActivity(Intent(this, Products::class.java))
            R.id.nav_nuts -> startActivity(Intent(this, ProductsNuts::class.java))
            R.id.nav_oils -> startActivity(Intent(this, ProductsOil::class.java))
            R.id.nav_order -> startActivity(Intent(this, OrderHistory::class.java))

            R.id.nav_pending -> startActivity(Intent(this, PendingOrders::class.java))
            R.id.nav_pooja -> startActivity(Intent(this, ProductsPooja::class.java))
            R.id.nav_pulses -> startActivity(Intent(this, ProductsDals::class.java))
            R.id.nav_rice -> startActivity(Intent(this, ProductsRice::class.java))
            R.id.nav_set -> startActivity(Intent(this, SetMinimumOrder::class.java))
            // nav_share1 shares the merchant link built with "m".
            R.id.nav_share1 -> {
                val sendIntent = Intent()
                sendIntent.action= Intent.ACTION_SEND
                sendIntent.putExtra(Intent.EXTRA_SUBJECT,"Shop online your daily needs.\n"+"+Buy Vegetables onlline\n"+"+Buy Groceries onlline\n"+"+Save time - Save money.\n")
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Shop online your daily needs.\n"+"+Buy Vegetables onlline.\n"+"+Buy Groceries onlline.\n"+"+Save time - Save money.\n" +merchant)
                sendIntent.type = "text/plain"
                // The chooser lets the user pick the app that receives the text; passing null
                // leaves its title to the system.
                startActivity(Intent.createChooser(sendIntent,null))
            }
            // nav_share shares the referral link built with "r", with the same subject and body
            // text as nav_share1.
            R.id.nav_share -> {
                val sendIntent = Intent()
                sendIntent.action= Intent.ACTION_SEND
                sendIntent.putExtra(Intent.EXTRA_SUBJECT,"Shop online your daily needs.\n"+"+Buy Vegetables onlline\n"+"+Buy Groceries onlline\n"+"+Save time - Save money.\n")
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Shop online your daily needs.\n"+"+Buy Vegetables onlline.\n"+"+Buy Groceries onlline.\n"+"+Save time - Save money.\n" +referral)
                sendIntent.type = "text/plain"
                startActivity(Intent.createChooser(sendIntent,null))
            }
            R.id.nav_spice -> startActivity(Intent(this, ProductsSpices::class.java))
            R.id.nav_stock -> startActivity(Intent(this, StockInventory::class.java))
            R.id.nav_store -> startActivity(Intent(this, MerchantAddress::class.java))
            R.id.nav_today -> startActivity(Intent(this, TodaySales::class.java))
            R.id.nav_toiletries -> startActivity(Intent(this, ProductsToiletries::class.java))
            R.id.nav_upi -> startActivity(Intent(this, Merchant::class.java))
            R.id.nav_veg -> startActivity(Intent(this, ProductsVegetables::class.java))
        }
        // The drawer closes after any tap, including ids that match no branch, and returning true
        // marks the tapped item as selected.
        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }

}
