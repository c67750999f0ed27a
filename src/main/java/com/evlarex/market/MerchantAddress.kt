/*
 * Lets a merchant view and edit the store address, with a navigation drawer shared with the other
 * merchant screens. onCreate sets up the toolbar and drawer, shows the stored full name in the
 * drawer header, fetches the store record through myprofile, and wires the submit button to
 * updateaddress. myprofile fills six address fields from a GET keyed by the stored mobile number.
 * updateaddress posts those same fields back with that number. Both requests and the drawer's
 * share links depend on the "mobile" key in the "activity" SharedPreferences file, which must
 * already be set.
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
import java.nio.charset.Charset
import java.util.HashMap
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as its own drawer listener, so onNavigationItemSelected below receives every drawer menu
 * tap.
 */
class MerchantAddress : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {


    lateinit var toolbar: Toolbar
    lateinit var drawerLayout: DrawerLayout
    lateinit var navView: NavigationView
    private var myAdapter: MyAdapterCart? = null
    /**
     * Each successful myStore response is appended rather than replacing the list, so the form is
     * filled from the first record ever received by this instance.
     */
    private val datalist: MutableList<dataString> = java.util.ArrayList()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_merchant_address)

        //_________Navigation Drawer________//

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)
        // Passing 0 for both description resources gives the hamburger toggle no accessibility
        // strings; syncState is needed so the icon matches the drawer's current open or closed
        // state.
        val toggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0)
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        navView.setNavigationItemSelectedListener(this)

        // A missing fullname defaults to an empty string, which leaves the drawer header label
        // blank.
        val shared = this.getSharedPreferences("activity", Context.MODE_PRIVATE)
        val nm = shared.getString("fullname", "")
        val headerView = navView.getHeaderView(0)
        val navigationname = headerView.findViewById<TextView>(R.id.logoname)
        navigationname.setText(nm)


        //_________Navigation Drawer________//

        myprofile()

        // The address is saved only from this button; loading in myprofile and saving here are
        // independent requests, so a tap before the load finishes posts whatever the fields hold
        // at that moment.
        findViewById<Button>(R.id.submit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                updateaddress()

            }
        })

    }

    /**
     * Loads the merchant's store record and copies its address parts into the editable fields so
     * the merchant edits the saved values.
     */
    private fun myprofile(){
        val shared = getSharedPreferences("activity", Context.MODE_PRIVATE)
        // With no stored mobile the query becomes merchant= with an empty value.
        val mobile = shared.getString("mobile", "")

        // Initialisation must happen before the get call below; it runs again on every call of
        // this method.
        AndroidNetworking.initialize(this)

        // The response is parsed into Regres, whose userdetails list holds the store records.
        AndroidNetworking.get("https://shopfront.example/market/api.php?op=myStore&merchant="+mobile)
            .build()
            .getAsObject(Regres::class.java, object : ParsedRequestListener<Regres> {
                override fun onResponse(response: Regres) {

                    datalist.addAll(response.userdetails)

                    // An empty userdetails list returns here and leaves the fields as the layout
                    // defines them.
                    val    profile = datalist.firstOrNull() ?: return
                    // Each value passes through toString() before becoming the field text, so the
                    // form shows the stored value in its text form.
                    findViewById<EditText>(R.id.door).setText(profile.door.toString())
                    findViewById<EditText>(R.id.street).setText(profile.street.toString())
                    findViewById<EditText>(R.id.locality).setText(profile.locality.toString())
                    findViewById<EditText>(R.id.landmark).setText(profile.landmark.toString())
                    findViewById<EditText>(R.id.city).setText(profile.city.toString())
                    findViewById<EditText>(R.id.pin).setText(profile.pin.toString())
                }

                // A failed load only shows the error text; the fields keep their layout values and
                // there is no retry.
                override fun onError(anError: ANError) {
                    Toast.makeText(applicationContext, anError.message, Toast.LENGTH_LONG).show()
                }
            })
    }

    /**
     * Sends the edited address as a form POST through the shared Volley queue and reacts to the
     * server's message text.
     */
    private fun updateaddress() {

        val stringRequest: StringRequest = object : StringRequest(Request.Method.POST,
            "https://www.shopfront.example/market/api.php?op=updatemerchantaddress",
            Response.Listener { response ->
                try {
                    // A reply that is not a JSON object throws here and goes to the catch below.
                    val obj = JSONObject(response)

                    // The server message is always shown first, whether it reports success or not;
                    // a missing "message" key throws JSONException.
                    Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_LONG).show()

                        // Success is detected only by an exact, case-sensitive match on this text.
                        // A match starts a fresh copy of this activity, which reruns onCreate and
                        // reloads the saved address. The current copy is not finished and stays on
                        // the back stack.
                        if (obj.getString("message") == "Updated successfully") {
                            val intent = Intent(this@MerchantAddress, MerchantAddress::class.java)
                            startActivity(intent)
                        } else {
                            // Any other message enables the submit button, so the merchant can
                            // correct the fields and send again.
                            val submit = findViewById<Button>(R.id.submit)
                            submit.setEnabled(true)

                        }

                } catch (e: JSONException) {
                    // Malformed replies are only logged, so the user sees no feedback beyond any
                    // toast already shown.
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error ->

                Toast.makeText(getApplicationContext(), error.message, Toast.LENGTH_LONG).show()

            }) {

            // Volley calls this when it builds the request body, not when updateaddress runs. The
            // values are therefore read from the fields at send time.
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                val shared = getSharedPreferences("activity", Context.MODE_PRIVATE)
                // The stored mobile number identifies which merchant's address is updated; the
                // empty default sends an empty mobile.
                val mobile = shared.getString("mobile", "")
                val params = HashMap<String, String>()
                params["mobile"] = mobile.toString()
                val  door = findViewById<EditText>(R.id.door)
                params["door"] = (door.getText().toString())
                val  street = findViewById<EditText>(R.id.street)
                params["street"] = (street.getText().toString())
                val  locality = findViewById<EditText>(R.id.locality)
                params["locality"] = (locality.getText().toString())
                val  landmark = findViewById<EditText>(R.id.landmark)
                params["landmark"] = (landmark.getText().toString())
                val  city = findViewById<EditText>(R.id.city)
                params["city"] = (city.getText().toString())
                val  pin = findViewById<EditText>(R.id.pin)
                params["pin"] = (pin.getText().toString())
                return params
            }
        }

        // If getInstance returns null, the safe call skips queuing and the tap has no visible
        // effect.
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)

    }



    //_________Navigation Drawer________//

    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        // The mobile number is read and encoded on every menu selection, even when the item is not
        // one of the two share entries.
        val shared = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val mobile = shared.getString("mobile", "")
        val bytes = mobile?.toByteArray(Charset.forName("UTF-8"))
        // Base64.DEFAULT ends its output with a newline, for example "abc" becomes "YWJj\n", and
        // that newline is carried into both links below.
        val base64 = Base64.encodeToString(bytes, Base64.DEFAULT)

        // Share links carry the merchant's mobile number, Base64-encoded
        val customerLink = "https://www.shopfront.example/market/?r=" + base64
        val merchantLink = "https://www.shopfront.example/market/?m=" + base64


        // Each branch starts its target activity without finishing this one; an id with no branch
        // just closes the drawer.
        when (item.getItemId()) {


            R.id.nav_add_products -> {
                val mainIntent = Intent(this, AddProductsDash::class.java)
                this.startActivity(mainIntent)



            }
            R.id.nav_add_stock -> {
                val mainIntent = Intent(this, AddStock::class.java)
                this.startActivity(mainIntent)
            }
            R.id.nav_all_products -> {
                val mainIntent = Intent(this, ShowAllProducts::class.java)
                this.startActivity(mainIntent)
            }

            R.id.nav_bulk -> {
                val mainIntent = Intent(this, BulkDemand::class.java)
                this.startActivity(mainIntent)
            }
            R.id.nav_change -> {
                val mainIntent = Intent(this, ChangePassword::class.java)
                this.startActivity(mainIntent)
            }
            R.id.nav_clean -> {
                val mainIntent = Intent(this, ProductsCleaning::class.java)
                this.startActivity(mainIntent)
            }
            R.id.nav_dairy-> {
                val mainIntent = Intent(this, ProductsDairy::class.java)
                this.startActivity(mainIntent)
            }
            R.id.nav_dashboard-> {
                val mainIntent = Intent(this, MerchantDashboard::class.java)
                this.startActivity(mainIntent)
            }

            R.id.nav_delivery -> {
                val mainIntent = Intent(this, DeliveryAddress::class.java)
                this.startActivity(mainIntent)
            }
            R.id.nav_edit_products -> {
                val mainIntent = Intent(this, EditProducts::class.java)
                this.startActivity(mainIntent)
            }
            R.id.nav_fish -> {
                val mainIntent = Intent(this, ProductFish::class.java)
                this.startActivity(mainIntent)
            }
            R.id.nav_fruits -> {
                val mainIntent = Intent(this, Fruits::class.java)
                this.startActivity(mainIntent)
            }
            // Despite its id, this does not pop the back stack; like nav_dashboard and
            // nav_merchant it starts a new MerchantDashboard.
            R.id.nav_go_back -> {
                val mainIntent = Intent(this, MerchantDashboard::class.java)
                this.startActivity(mainIntent)
            }
            R.id.nav_history -> {
                val mainIntent = Intent(this, History::class.java)
                this.startActivity(mainIntent)
            }
            R.id.nav_list_customers -> {
                val mainIntent = Intent(this, ListCustomers::class.java)
                this.startActivity(mainIntent)
            }
            R.id.nav_list_orders -> {
                val mainIntent = Intent(this, ListOrders::class.java)
                this.startActivity(mainIntent)
            }
            R.id.nav_list_products -> {
                val mainIntent = Intent(this, ListAllProducts::class.java)
                this.startActivity(mainIntent)
            }
            R.id.nav_logout -> {
                val mainIntent = Intent(this, Signout::class.java)
                this.startActivity(mainIntent)
            }
            R.id.nav_meat -> {
                val mainIntent = Intent(this, ProductsMeat::class.java)
                this.startActivity(mainIntent)
            }
            R.id.nav_merchant -> {
                val mainIntent = Intent(this, MerchantDashboard::class.java)
                this.startActivity(mainIntent)
            }
            R.id.nav_merchant_switch -> {
                val mainIntent = Intent(this, Products::class.java)
                this.startActivity(mainIntent)
            }
            R.id.nav_nuts -> {
                val mainIntent = Intent(this, ProductsNuts::class.java)
                this.startActivity(mainIntent)
            }
            R.id.nav_oils -> {
                val mainIntent = Intent(this, ProductsOil::class.java)
                this.startActivity(mainIntent)
            }
            R.id.nav_order -> {
                val mainIntent = Intent(this, OrderHistory::class.java)
                this.startActivity(mainIntent)
            }
            R.id.nav_pending -> {
                val mainIntent = Intent(this, PendingOrders::class.java)
                this.startActivity(mainIntent)
            }
            R.id.nav_pooja -> {
                val mainIntent = Intent(this, ProductsPooja::class.java)
                this.startActivity(mainIntent)
            }



            R.id.nav_pulses-> {
                val mainIntent = Intent(this, ProductsDals::class.java)
                this.startActivity(mainIntent)
            }
            R.id.nav_rice -> {
                val mainIntent = Intent(this, ProductsRice::class.java)
                this.startActivity(mainIntent)
            }

            R.id.nav_set-> {
                val mainIntent = Intent(this, SetMinimumOrder::class.java)
                this.startActivity(mainIntent)
            }
            R.id.nav_spice -> {
                val mainIntent = Intent(this, ProductsSpices::class.java)
                this.startActivity(mainIntent)
            }
            R.id.nav_stock -> {
                val mainIntent = Intent(this, StockInventory::class.java)
                this.startActivity(mainIntent)
            }
            // Selecting this screen's own entry still starts another copy of MerchantAddress on
            // top of the current one.
            R.id.nav_store -> {
                val mainIntent = Intent(this, MerchantAddress::class.java)
                this.startActivity(mainIntent)
            }
            R.id.nav_today -> {
                val mainIntent = Intent(this, TodaySales::class.java)
                this.startActivity(mainIntent)
            }
            R.id.nav_toiletries -> {
                val mainIntent = Intent(this, ProductsToiletries::class.java)
                this.startActivity(mainIntent)
            }

            R.id.nav_upi -> {
                val mainIntent = Intent(this, Merchant::class.java)
                this.startActivity(mainIntent)
            }
            R.id.nav_veg -> {
                val mainIntent = Intent(this, ProductsVegetables::class.java)
                this.startActivity(mainIntent)
            }


            // Shares the merchant link (the m= parameter), while nav_share below shares the
            // customer link (r=); otherwise the two branches build the same text.
            R.id.nav_share1 -> {


                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.putExtra(Intent.EXTRA_SUBJECT,
                    "Shop online your daily needs.\n"
                           + "+Buy Vegetables onlline\n"
                        +"+Buy Groceries onlline\n"
                        +"+Save time - Save money.\n")

                sendIntent.putExtra(Intent.EXTRA_TEXT,
                    "Shop online your daily needs.\n"
                            + "+Buy Vegetables onlline.\n"
                        +"+Buy Groceries onlline.\n"
                        +"+Save time - Save money.\n"
                   +merchantLink)
                sendIntent.type = "text/plain"
                // Wrapping in a chooser shows the app picker on every share; the null title leaves
                // its heading to the system.
                startActivity(Intent.createChooser(sendIntent, null))


            }

            R.id.nav_share -> {


                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.putExtra(Intent.EXTRA_SUBJECT,
                    "Shop online your daily needs.\n"
                            + "+Buy Vegetables onlline\n"
                            +"+Buy Groceries onlline\n"
                            +"+Save time - Save money.\n")

                sendIntent.putExtra(Intent.EXTRA_TEXT,
                    "Shop online your daily needs.\n"
                            + "+Buy Vegetables onlline.\n"
                            +"+Buy Groceries onlline.\n"
                            +"+Save time - Save money.\n"
                            +customerLink)
                sendIntent.type = "text/plain"
                startActivity(Intent.createChooser(sendIntent, null))


            }



        }

        // The drawer closes after any selection, and returning true marks the item as handled.
        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }
}
