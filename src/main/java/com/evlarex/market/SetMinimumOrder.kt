/*
 * Lets a merchant view and change their store's minimum order value, and gives a navigation drawer
 * to the other merchant screens. onCreate sets up the toolbar, drawer and header name, calls
 * myprofile to fill the minimum field from the server, and wires the submit button to set, which
 * posts the new value. The merchant's mobile number, read from the "activity" preferences, is the
 * shared key for the fetch, the update and the share links. Drawer selections either start another
 * activity or share a link built from that number.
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
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.ParsedRequestListener
import com.google.android.material.navigation.NavigationView
import com.evlarex.market.model.Regres
import com.evlarex.market.model.dataString
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as its own drawer listener, so onNavigationItemSelected receives every menu tap from
 * navView.
 */
class SetMinimumOrder : AppCompatActivity(),NavigationView.OnNavigationItemSelectedListener {
    /**
     * Collects the userdetails entries from myprofile's response. addAll appends, so if more than
     * one response arrives, firstOrNull still returns the entry from the earliest one.
     */
    private val datalist = ArrayList<dataString>()
    lateinit var drawerLayout: DrawerLayout
    lateinit var navView: NavigationView
    lateinit var toolbar:Toolbar
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_minimum_order)

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)
        // The two zeros stand in for the open and close description string resources. syncState
        // must run after the listener is added so the toolbar icon matches the drawer's current
        // state.
        val toggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0)
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        navView?.setNavigationItemSelectedListener(this)
        // The header shows the stored "fullname", or an empty label when that key is missing.
        val prefs1 = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val n= prefs1.getString("fullname","")
        val headerView = navView.getHeaderView(0)
        val logoname = headerView.findViewById<TextView>(R.id.logoname)
        logoname.text=n
        // The fetch runs asynchronously. When its response arrives it replaces whatever text the
        // minimum field holds at that moment, including anything the user has typed.
        myprofile()
        val submit=findViewById<Button>(R.id.submit)
        submit.setOnClickListener {
            set()
        }
    }
    /**
     * Builds and queues a POST to the setminimum operation. The form fields come from getParams,
     * which Volley calls when it builds the request body, not when set runs. A network failure
     * only shows the error message in a toast.
     */
    private fun set() {
        val str=object : StringRequest(Request.Method.POST,"https://www.market-site.example/market/api.php?op=setminimum",
                Response.Listener { s ->
                    //converting response to json object
                    try {
                        // If the body is not JSON or has no "message" key, the JSONException is
                        // caught and only printed, so no toast appears and the button is left as
                        // it was.
                        val obj = JSONObject(s)

                        Toast.makeText(applicationContext, obj.getString("message"), Toast.LENGTH_LONG).show()
                        // The comparison is exact and case-sensitive. Any other server message,
                        // such as a validation error, takes the else branch and keeps the form
                        // usable.
                        if ((obj.getString("message")) == "Updated successfully") {
                            // Starts a fresh instance of this screen, which runs myprofile again
                            // and shows the value now stored on the server.
                            val intent = Intent(this@SetMinimumOrder, SetMinimumOrder::class.java)
                            startActivity(intent)
                        }else {
                            val submit=findViewById<Button>(R.id.submit)
                            submit.isEnabled = true
                        }

                    }catch(e : JSONException){
                        e.printStackTrace()
                    }
                }, Response.ErrorListener {
            //displaying the error in toast if occurrs
            Toast.makeText(applicationContext, it.message, Toast.LENGTH_LONG).show()
        }){
            @Throws(com.android.volley.AuthFailureError::class)
            override fun getParams(): Map<String, String>? {

                val prefs = getSharedPreferences("activity", Context.MODE_PRIVATE)
                // A missing "mobile" key sends an empty mobile field.
                val n= prefs.getString("mobile","")
                val param=HashMap<String,String>()


                param["mobile"] = n.toString()

                val m = findViewById<EditText>(R.id.minimum)
                    // The field's text is sent unchanged, with no numeric check. An empty field
                    // posts an empty minimum.
                    param["minimum"] = m.text.toString()

                return param
            }
        }
        // If getInstance returns null, the safe call skips queuing and nothing is sent or shown.
        VolleySingleton.getInstance()?.addToRequestQueue(str)
    }
    /**
     * Fetches this merchant's store record with a GET and copies its mPurchase value into the
     * minimum field.
     */
    private fun myprofile() {
        val prefs = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val n = prefs.getString("mobile", "")

        // Initialization happens on every call, before the request is built.
        AndroidNetworking.initialize(this)
        // The mobile number is appended to the query string without URL encoding.
        AndroidNetworking.get("https://market-site.example/market/api.php?op=myStore&merchant="+n)
                .build()
                .getAsObject(Regres::class.java, object : ParsedRequestListener<Regres> {
                    override fun onResponse(response: Regres) {
                        // Regres is parsed from the JSON body by the library, and its userdetails
                        // list is appended to datalist.
                        datalist.addAll(response.userdetails)

                        // An empty userdetails list returns early and leaves the field unchanged.
                        val data=datalist.firstOrNull() ?: return
                        val mobile=data.code.toString()
                        val et1 = findViewById<EditText>(R.id.minimum)
                        et1.setText(data.mPurchase.toString())

                    }
                    // Failures are ignored, so the field stays as the layout left it and the user
                    // gets no message.
                    override fun onError(anError: ANError) {
                    }
                })
    }
    /**
     * Both links are built on every selection, even for items that only open a screen.
     * Base64.DEFAULT adds a trailing newline. For example, mobile "12345" encodes to "MTIzNDU="
     * followed by "\n", and the link carries that newline.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val prefs = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val n= prefs.getString("mobile","")
        val base64 = n?.toByteArray()?.let { Base64.encodeToString(it, Base64.DEFAULT) }
        // Both links use the same encoded number. The customer link puts it in "r" and the
        // merchant link puts it in "m". They are used only by nav_share and nav_share1.
        val customerLink="https://www.market-site.example/market/?r="+base64
        val merchantLink="https://www.market-site.example/market/?m="+base64
        // An id with no matching branch starts nothing, but the drawer still closes and the method
        // still returns true.
        when (item.itemId) {

            // nav_merchant, nav_dashboard and nav_go_back all open the same dashboard.
            R.id.nav_merchant -> {
                val intent= Intent(this@SetMinimumOrder, MerchantDashboard::class.java)
                startActivity(intent)
            }

            R.id.nav_dashboard -> {
                val intent= Intent(this@SetMinimumOrder, MerchantDashboard::class.java)
                startActivity(intent)
            }

            R.id.nav_list_products -> {
                val intent= Intent(this@SetMinimumOrder, ListAllProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_list_orders -> {

                val intent= Intent(this@SetMinimumOrder, ListOrders::class.java)
                startActivity(intent)
            }
            R.id.nav_pending -> {

                val intent= Intent(this@SetMinimumOrder, PendingOrders::class.java)
                startActivity(intent)
            }

            R.id.nav_delivery -> {

                val intent= Intent(this@SetMinimumOrder, DeliveryAddress::class.java)
                startActivity(intent)
            }

            R.id.nav_order -> {

                val intent= Intent(this@SetMinimumOrder, OrderHistory::class.java)
                startActivity(intent)
            }
            R.id.nav_today -> {

                val intent= Intent(this@SetMinimumOrder, TodaySales::class.java)
                startActivity(intent)
            }

            R.id.nav_stock -> {

                val intent= Intent(this@SetMinimumOrder, StockInventory::class.java)
                startActivity(intent)
            }

            R.id.nav_store -> {

                val intent= Intent(this@SetMinimumOrder, MerchantAddress::class.java)
                startActivity(intent)
            }

            R.id.nav_change -> {

                val intent= Intent(this@SetMinimumOrder, ChangePassword::class.java)
                startActivity(intent)
            }
            R.id.nav_upi -> {

                val intent= Intent(this@SetMinimumOrder, Merchant::class.java)
                startActivity(intent)
            }
            // Opens another instance of this same screen on top of the current one.
            R.id.nav_set -> {

                val intent= Intent(this@SetMinimumOrder, SetMinimumOrder::class.java)
                startActivity(intent)
            }
            R.id.nav_list_customers -> {

                val intent= Intent(this@SetMinimumOrder, ListCustomers::class.java)
                startActivity(intent)
            }

            // Shares promotional text ending with the customer link through the system chooser.
            // The null title lets the platform supply its default chooser heading.
            R.id.nav_share -> {

                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Shop online your daily needs.\n"+"+Buy Vegetables onlline" + "\n"+"+Buy Groceries onlline" + "\n"+"+Save time - Save money." + "\n")
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Shop online your daily needs.\n"+"+Buy Vegetables onlline." + "\n"+"+Buy Groceries onlline." + "\n"+"+Save time - Save money." + "\n"+customerLink)
                sendIntent.type = "text/plain"
                startActivity(Intent.createChooser(sendIntent, null))

            }




            // Does the same as nav_share, but the text ends with the merchant link.
            R.id.nav_share1 -> {

                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Shop online your daily needs.\n"+"+Buy Vegetables onlline" + "\n"+"+Buy Groceries onlline" + "\n"+"+Save time - Save money." + "\n")
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Shop online your daily needs.\n"+"+Buy Vegetables onlline." + "\n"+"+Buy Groceries onlline." + "\n"+"+Save time - Save money." + "\n"+merchantLink)
                sendIntent.type = "text/plain"
                startActivity(Intent.createChooser(sendIntent, null))

            }
            R.id.nav_veg -> {

                val intent= Intent(this@SetMinimumOrder, ProductsVegetables::class.java)
                startActivity(intent)
            }

            R.id.nav_fruits -> {

                val intent= Intent(this@SetMinimumOrder, Fruits::class.java)
                startActivity(intent)
            }
            R.id.nav_dairy -> {

                val intent= Intent(this@SetMinimumOrder, ProductsDairy::class.java)
                startActivity(intent)
            }

            R.id.nav_nuts -> {

                val intent= Intent(this@SetMinimumOrder, ProductsNuts::class.java)
                startActivity(intent)
            }
            R.id.nav_oils -> {

                val intent= Intent(this@SetMinimumOrder, ProductsOil::class.java)
                startActivity(intent)
            }
            R.id.nav_fish -> {

                val intent= Intent(this@SetMinimumOrder, ProductFish::class.java)
                startActivity(intent)
            }
            R.id.nav_rice -> {

                val intent= Intent(this@SetMinimumOrder, ProductsRice::class.java)
                startActivity(intent)
            }
            R.id.nav_toiletries -> {

                val intent= Intent(this@SetMinimumOrder, ProductsToiletries::class.java)
                startActivity(intent)
            }
            R.id.nav_pulses -> {

                val intent= Intent(this@SetMinimumOrder, ProductsDals::class.java)
                startActivity(intent)
            }
            R.id.nav_meat -> {

                val intent= Intent(this@SetMinimumOrder, ProductsMeat::class.java)
                startActivity(intent)
            }
            R.id.nav_spice -> {

                val intent= Intent(this@SetMinimumOrder, ProductsSpices::class.java)
                startActivity(intent)
            }
            R.id.nav_clean -> {

                val intent= Intent(this@SetMinimumOrder, ProductsCleaning::class.java)
                startActivity(intent)
            }
            R.id.nav_pooja -> {

                val intent= Intent(this@SetMinimumOrder, ProductsPooja::class.java)
                startActivity(intent)
            }
            R.id.nav_all_products -> {

                val intent= Intent(this@SetMinimumOrder, ShowAllProducts::class.java)
                startActivity(intent)
            }


            R.id.nav_add_products -> {

                val intent= Intent(this@SetMinimumOrder, AddProductsDash::class.java)
                startActivity(intent)
            }




            R.id.nav_edit_products -> {

                val intent= Intent(this@SetMinimumOrder, EditProducts::class.java)
                startActivity(intent)
            }

            R.id.nav_go_back -> {

                val intent= Intent(this@SetMinimumOrder, MerchantDashboard::class.java)
                startActivity(intent)
            }

            R.id.nav_bulk -> {

                val intent= Intent(this@SetMinimumOrder, BulkDemand::class.java)
                startActivity(intent)
            }

            R.id.nav_history -> {

                val intent= Intent(this@SetMinimumOrder, History::class.java)
                startActivity(intent)
            }



            // Only starts the Signout screen. This activity is not finished here, so it stays on
            // the back stack.
            R.id.nav_logout -> {
                val intent= Intent(this@SetMinimumOrder, Signout::class.java)
                startActivity(intent)
            }
            R.id.nav_add_stock -> {
                val intent= Intent(this@SetMinimumOrder, AddStock::class.java)
                startActivity(intent)
            }

            R.id.nav_merchant_switch -> {
                val intent= Intent(this@SetMinimumOrder, Products::class.java)
                startActivity(intent)
            }

        }

        // The drawer is closed after any selection. Returning true tells NavigationView to show
        // the tapped item as selected.
        drawerLayout.closeDrawer(GravityCompat.START)

        return true
    }
}
