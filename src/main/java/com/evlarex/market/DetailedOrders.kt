/*
 * Shows the line items of one bill for a merchant, lets the merchant confirm its delivery or phone
 * the client, and offers a navigation drawer that opens the other screens. The intent extras
 * billno, clientMobile and delivered, together with the merchant's mobile and fullname from the
 * "activity" shared preferences, feed both the GET that lists the items and the POST that confirms
 * delivery. The item list is owned by the activity and handed to the adapter. An asynchronous
 * response appends to that list, refreshes the adapter and fills the address view from the first
 * item. Setup order matters: the adapter must exist before listproducts runs, because the response
 * callback notifies it.
 */
package com.evlarex.market

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.ParsedRequestListener
import com.google.android.material.navigation.NavigationView
import com.evlarex.market.model.DetailedBill
import com.evlarex.market.model.Regres
import java.nio.charset.Charset
import java.util.ArrayList
import java.util.HashMap
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as its own drawer item listener, so drawer clicks arrive at onNavigationItemSelected below.
 */
class DetailedOrders : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    /**
     * Request code sent with the CALL_PHONE permission request, so a result for that request can
     * be told apart from others.
     */
    private val REQUEST_PHONE_CALL = 1

    private lateinit var myAdapter: MyAdapterDetailed
    /**
     * The same list object is given to MyAdapterDetailed and later appended to by listproducts,
     * followed by notifyDataSetChanged so the RecyclerView redraws.
     */
    private val datalist: MutableList<DetailedBill> = ArrayList()
    lateinit var drawerLayout: DrawerLayout
    lateinit var navView: NavigationView
    lateinit var toolbar: Toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detailed_orders)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)
        // The two zero arguments are the open and close description resources; syncState then
        // makes the toolbar icon match the drawer's current state.
        val toggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0)
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        navView.setNavigationItemSelectedListener(this)
        // Reads the merchant's name for the drawer header; if nothing was stored under fullname,
        // the header shows empty text.
        val prefs = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val name = prefs.getString("fullname", "")
        val headerView = navView.getHeaderView(0)
        val head = headerView.findViewById<TextView>(R.id.logoname)
        head.text = name
        // The adapter is created and attached before listproducts is called at the end of this
        // block, so the response callback always has an adapter to notify.
        myAdapter = MyAdapterDetailed(datalist)
        val rec = findViewById<RecyclerView>(R.id.my_recycler_view)
        rec.layoutManager = LinearLayoutManager(this@DetailedOrders)
        findViewById<RecyclerView>(R.id.my_recycler_view).addItemDecoration(DividerItemDecoration(this@DetailedOrders, DividerItemDecoration.VERTICAL))
        findViewById<RecyclerView>(R.id.my_recycler_view).adapter = myAdapter
        listproducts()
        // already delivered orders cannot be confirmed again
        val data = intent.extras
        // The extra is compared as the string "1"; a missing bundle, a missing key or any other
        // value leaves the button enabled with its layout text.
        val deli = data?.getString("delivered")
        if (deli == "1") {
            val conf =findViewById<Button>(R.id.confirm)
            conf.text="Delivered"
            val sett=findViewById<Button>(R.id.confirm)
            sett.isEnabled=false
        }
        // Attached even when the button was disabled above; a disabled button does not deliver
        // clicks, so a delivered bill cannot trigger confirmdelivery from here.
        findViewById<Button>(R.id.confirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                confirmdelivery()
            }
        })
        findViewById<TextView>(R.id.call).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // CALL_PHONE is a runtime permission, so it is checked on every tap; when it is
                // missing, only the request is made and no call starts on that tap, and a later
                // tap after it is granted reaches startcall.
                val check = ActivityCompat.checkSelfPermission(this@DetailedOrders, Manifest.permission.CALL_PHONE)
                if (check != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this@DetailedOrders, arrayOf(Manifest.permission.CALL_PHONE), REQUEST_PHONE_CALL)
                } else {
                    startcall()
                }
            }
        })
    }

    /**
     * Builds a tel: URI from the clientMobile extra of the intent that opened this screen.
     */
    private fun startcall() {
        val data = intent.extras
        val clientMobile = data?.getString("clientMobile")
        // ACTION_CALL places the call directly rather than opening the dialer, which is why the
        // CALL_PHONE check happens before this method is reached.
        val callIntent = Intent(Intent.ACTION_CALL)
        callIntent.data = Uri.parse("tel:$clientMobile")
        startActivity(callIntent)
    }

    /**
     * Sends a form POST built by getParams, then shows the server's message field as a toast. Only
     * one exact success text moves on to PendingOrders; any other message re-enables the confirm
     * button, and a body that is not JSON or lacks message is only logged.
     */
    private fun confirmdelivery() {
        val confirmRequest: StringRequest = object : StringRequest(Method.POST, "https://www.shop.example/market/api.php?op=confirmdelivery",
            Response.Listener { response ->
                try {
                    val jsonObject = JSONObject(response)
                    Toast.makeText(applicationContext, jsonObject.getString("message"), Toast.LENGTH_LONG).show()
                    val sendstatus = jsonObject.getString("message")
                    // Exact string comparison: a success reply worded even slightly differently is
                    // treated as failure, and the user stays on this screen.
                    if (sendstatus == "Delivery status updated successfully") {
                        val mainpage = Intent(this@DetailedOrders, PendingOrders::class.java)
                        startActivity(mainpage)
                    } else {
                        val confirmButton=findViewById<Button>(R.id.confirm)
                        confirmButton.isEnabled=true
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error: VolleyError -> Toast.makeText(applicationContext, error.message, Toast.LENGTH_LONG).show() }) {
            // Volley calls this when it builds the request body, so the extras and preferences are
            // read at send time. Nullable values go through toString, so a missing extra is sent
            // as the text null, while a missing merchant mobile falls back to the preference
            // default.
            override fun getParams(): Map<String, String> {
                val data = intent.extras
                val billno = data?.getString("billno")
                val clientMobile = data?.getString("clientMobile")
                val prefs = this@DetailedOrders.getSharedPreferences(
                    "activity", Context.MODE_PRIVATE)
                val merchant = prefs.getString("mobile", "")
                val params: MutableMap<String, String> = HashMap()
                params["merchant"] = merchant.toString()
                params["billno"] = billno.toString()
                params["client"] = clientMobile.toString()
                return params
            }
        }
        // Because of the safe call, if getInstance returns null the request is never queued and
        // nothing is shown to the user.
        VolleySingleton.getInstance()?.addToRequestQueue(confirmRequest)
    }

    /**
     * Fetches the bill's items with a GET whose query carries the client mobile, bill number and
     * merchant mobile, the same three identifiers the confirm request posts, and parses the reply
     * into Regres.
     */
    private fun listproducts() {
        val prefs = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val merchant = prefs.getString("mobile", "")
        val data = intent.extras
        val clientMobile = data?.getString("clientMobile")
        val bills = data?.getString("billno")
        // Initialises the networking library with this context before the request is built.
        AndroidNetworking.initialize(this)
        AndroidNetworking.get("https://shop.example/market/api.php?op=detailedorder&mobile=$clientMobile&billno=$bills&merchant=$merchant")
            .build()
            .getAsObject(Regres::class.java, object : ParsedRequestListener<Regres> {
                override fun onResponse(response: Regres?) {
                    // orEmpty makes a null response or a null store list add nothing; items are
                    // appended, not replaced, so a second call would add the same items again.
                    datalist.addAll(response?.store.orEmpty())
                    myAdapter.notifyDataSetChanged()
                    // The delivery address is taken from the first item only; with an empty list
                    // the method returns here and the address view keeps its layout text.
                    val customer = datalist.firstOrNull() ?: return
                    val address = this@DetailedOrders.findViewById<TextView>(R.id.address)
                    // Joins the fields with ", " in the order doorno, street, locality, landmark,
                    // city, pin; for example "12", "Main St", "North", "Park", "Town", "600001"
                    // becomes "12, Main St, North, Park, Town, 600001". Kotlin string
                    // concatenation writes a null field as null.
                    val building = customer.doorno + ", " + customer.street +
                        ", " + customer.locality +
                        ", " + customer.landmark + ", " +
                        customer.city + ", " +
                        customer.pin
                    address.text=building
                }

                // Errors are ignored, so on failure the list stays empty, the address is not set,
                // and the user gets no message.
                override fun onError(anError: ANError?) {

                }
            })
    }
    /**
     * Before dispatching, it builds two share links from the merchant mobile encoded in Base64 for
     * every item, although only the two share entries use them. Each entry starts an activity
     * without finishing this one, so Back returns here.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        val shop = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val number = shop.getString("mobile", "")
        val message = number?.toByteArray(Charset.forName("UTF-8"))
        val base64 = Base64.encodeToString(message, Base64.DEFAULT)
        // Both links carry the same encoded value; url sends it as parameter r and buyurl as
        // parameter m, for the two share entries below.
        val url = "https://www.shop.example/market/?r=$base64"
        val buyurl = "https://www.shop.example/market/?m=$base64"
        // Dashboard, go back and merchant all open MerchantDashboard; an id that matches no branch
        // opens nothing, but the drawer still closes.
        when (item.itemId) {
            R.id.nav_dashboard -> {
                val home = Intent(this, MerchantDashboard::class.java)
                startActivity(home)
            }
            R.id.nav_go_back -> {
                val goback = Intent(this, MerchantDashboard::class.java)
                startActivity(goback)
            }
            R.id.nav_merchant -> {
                val merchant = Intent(this, MerchantDashboard::class.java)
                startActivity(merchant)
            }
            R.id.nav_store -> {
                val store = Intent(this, MerchantAddress::class.java)
                startActivity(store)
            }
            R.id.nav_merchant_switch -> {
                val store = Intent(this, Products::class.java)
                startActivity(store)
            }
            R.id.nav_set -> {
                val setminorder = Intent(this, SetMinimumOrder::class.java)
                startActivity(setminorder)
            }
            R.id.nav_pending -> {
                val pending = Intent(this, PendingOrders::class.java)
                startActivity(pending)
            }
            R.id.nav_order -> {
                val order = Intent(this, OrderHistory::class.java)
                startActivity(order)
            }
            R.id.nav_today -> {
                val today = Intent(this, TodaySales::class.java)
                startActivity(today)
            }
            R.id.nav_add_stock -> {
                val addstock = Intent(this, AddStock::class.java)
                startActivity(addstock)
            }
            R.id.nav_stock -> {
                val stock = Intent(this, StockInventory::class.java)
                startActivity(stock)
            }
            R.id.nav_history -> {
                val history = Intent(this, History::class.java)
                startActivity(history)
            }
            R.id.nav_upi -> {
                val upi = Intent(this, Merchant::class.java)
                startActivity(upi)
            }
            R.id.nav_change -> {
                val change = Intent(this, ChangePassword::class.java)
                startActivity(change)
            }
            R.id.nav_list_customers -> {
                val custom = Intent(this, ListCustomers::class.java)
                startActivity(custom)
            }
            R.id.nav_list_orders -> {
                val order = Intent(this, ListOrders::class.java)
                startActivity(order)
            }
            R.id.nav_all_products -> {
                val products = Intent(this, ShowAllProducts::class.java)
                startActivity(products)
            }
            R.id.nav_edit_products -> {
                val editproducts = Intent(this, EditProducts::class.java)
                startActivity(editproducts)
            }
            R.id.nav_list_products -> {
                val listproducts = Intent(this, ListAllProducts::class.java)
                startActivity(listproducts)
            }
            R.id.nav_add_products -> {
                val addproducts = Intent(this, AddProductsDash::class.java)
                startActivity(addproducts)
            }
            R.id.nav_bulk -> {
                val bulkdemand = Intent(this, BulkDemand::class.java)
                startActivity(bulkdemand)
            }
            R.id.nav_delivery -> {
                val deliveryaddresses = Intent(this, DeliveryAddress::class.java)
                startActivity(deliveryaddresses)
            }
            // Shares plain text through the system chooser: the subject holds the promotional
            // lines, and the body repeats them followed by the r link.
            R.id.nav_share -> {
                val sendIntent = Intent()

                sendIntent.action = Intent.ACTION_SEND
                sendIntent.putExtra(
                    Intent.EXTRA_SUBJECT, "Shop online your daily needs.\n" +
                        "+Buy Vegetables onlline\n" +
                        "+Buy Groceries onlline\n" +
                        "+Save time - Save money.\n")
                sendIntent.putExtra(
                    Intent.EXTRA_TEXT, "Shop online your daily needs.\n" +
                        "+Buy Vegetables onlline.\n" +
                        "+Buy Groceries onlline.\n" +
                        "+Save time - Save money.\n" +
                        url)
                sendIntent.type = "text/plain"
                startActivity(Intent.createChooser(sendIntent, null))
            }
            // Identical to the share entry above except that the body ends with the m link.
            R.id.nav_share1 -> {
                val buysend = Intent()

                buysend.action = Intent.ACTION_SEND
                buysend.putExtra(
                    Intent.EXTRA_SUBJECT, "Shop online your daily needs.\n" +
                        "+Buy Vegetables onlline\n" +
                        "+Buy Groceries onlline\n" +
                        "+Save time - Save money.\n")
                buysend.putExtra(
                    Intent.EXTRA_TEXT, "Shop online your daily needs.\n" +
                        "+Buy Vegetables onlline.\n" +
                        "+Buy Groceries onlline.\n" +
                        "+Save time - Save money.\n" +
                        buyurl)
                buysend.type = "text/plain"
                startActivity(Intent.createChooser(buysend, null))
            }
            R.id.nav_logout -> {
                val logout = Intent(this, Signout::class.java)
                startActivity(logout)
            }
            R.id.nav_fruits -> {
                val fruits = Intent(this, Fruits::class.java)
                startActivity(fruits)
            }
            R.id.nav_veg -> {
                val vegetable = Intent(this, ProductsVegetables::class.java)
                startActivity(vegetable)
            }
            R.id.nav_nuts -> {
                val nuts = Intent(this, ProductsNuts::class.java)
                startActivity(nuts)
            }
            R.id.nav_rice -> {
                val rice = Intent(this, ProductsRice::class.java)
                startActivity(rice)
            }
            R.id.nav_dairy -> {
                val milk = Intent(this, ProductsDairy::class.java)
                startActivity(milk)
            }
            R.id.nav_pulses -> {
                val pulses = Intent(this, ProductsDals::class.java)
                startActivity(pulses)
            }
            R.id.nav_spice -> {
                val spices = Intent(this, ProductsSpices::class.java)
                startActivity(spices)
            }
            R.id.nav_oils -> {
                val oils = Intent(this, ProductsOil::class.java)
                startActivity(oils)
            }
            R.id.nav_fish -> {
                val fish = Intent(this, ProductFish::class.java)
                startActivity(fish)
            }
            R.id.nav_meat -> {
                val meat = Intent(this, ProductsMeat::class.java)
                startActivity(meat)
            }
            R.id.nav_pooja -> {
                val pooja = Intent(this, ProductsPooja::class.java)
                startActivity(pooja)
            }
            R.id.nav_clean -> {
                val cleaning = Intent(this, ProductsCleaning::class.java)
                startActivity(cleaning)
            }
            R.id.nav_toiletries -> {
                val toiletries = Intent(this, ProductsToiletries::class.java)
                startActivity(toiletries)
            }
        }
        // Runs for every item, matched or not; returning true tells the NavigationView the item is
        // handled and should be shown as selected.
        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }
}
