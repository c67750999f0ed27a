/*
 * Shows one grocery product at a time so a merchant can price it, then add it to their catalogue
 * or skip it. onCreate sets up the drawer and the header name from the "activity" shared
 * preferences, then loads products with AndroidNetworking: either the merchant's Groceries list or
 * the single product named in the "product" extra. The first result fills the product, price,
 * denomination and image views. The Add and Skip buttons post the stored mobile, the edited price
 * and the shown product name through the Volley singleton. When the server replies with the
 * expected message, a fresh instance of this activity is started so another load runs.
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
import android.widget.ImageView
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
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.ParsedRequestListener
import com.google.android.material.navigation.NavigationView
import com.evlarex.market.model.Regres
import com.evlarex.market.model.dataProducts
import com.squareup.picasso.Picasso
import java.nio.charset.Charset
import java.util.ArrayList
import java.util.HashMap
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as both the product-review screen and the drawer's item listener, so every drawer tap lands
 * in onNavigationItemSelected below.
 */
class AddProductsGroceries : AppCompatActivity(),NavigationView.OnNavigationItemSelectedListener{
    lateinit var toolbar: Toolbar
    lateinit var drawerLayout: DrawerLayout
    lateinit var navView: NavigationView
    /**
     * Filled by whichever loader onCreate picks; only datalist[0] ever reaches the views. Each
     * instance calls one loader once, so the list holds a single response's products.
     */
    private val datalist: MutableList<dataProducts> = ArrayList()
    lateinit var imageView: ImageView
    private var context: Context? = null
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_products)
        toolbar= findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        drawerLayout= findViewById(R.id.drawer_layout)
        navView= findViewById(R.id.nav_view)
        imageView= findViewById(R.id.img)
        // The toggle ties the toolbar's drawer icon to the drawer. syncState runs after the
        // listener is added so the icon matches the drawer's current open or closed state.
        val toggle= ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0)
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        navView.setNavigationItemSelectedListener(this)
        // The "activity" preferences supply "fullname" here and "mobile" to every request below. A
        // missing name leaves the header blank.
        val prefs= getSharedPreferences("activity", Context.MODE_PRIVATE)
        val fullName = prefs.getString("fullname", "")
        val headerView= navView.getHeaderView(0)
        val navUsername: TextView = headerView.findViewById(R.id.logoname)
         navUsername.setText(fullName)

        val extras = intent.extras
        // Without extras, or without a "product" string, the merchant's whole Groceries list is
        // requested. Otherwise only the named product is fetched.
        if (extras?.getString("product") == null) {
            getproducts()
        } else {
            getproductsbyID()
        }
        // Each tap enqueues a new POST. The response handlers decide whether the screen restarts
        // or the button is re-enabled.
        findViewById<Button>(R.id.skip).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                skipProducts()
            }
        })
        findViewById<Button>(R.id.add).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                addproducts()
            }
        })
    }
    /**
     * Posts to the skipmerchantproducts operation with the same three parameters addproducts
     * sends. Only an exact "Product skipped" message counts as success.
     */
    private fun skipProducts() {
        val url = "https://www.shop.example/market/api.php?op=" + "skipmerchantproducts"

        val stringRequest: StringRequest = object : StringRequest(
            Request.Method.POST,
            url,
            object : Response.Listener<String?> {
                override fun onResponse(s: String?) {
                    try {
                        // A body that is not a JSON object, or one without a "message" key, throws
                        // JSONException. It is caught below, so no toast appears and nothing
                        // restarts.
                        val jsonObject = JSONObject(s)
                        Toast.makeText(applicationContext, jsonObject.getString("message"), Toast.LENGTH_LONG)
                            .show()
                        // The match is exact and case-sensitive, so any other wording takes the
                        // else branch and the screen stays as it is.
                        if (jsonObject.getString("message") == "Product skipped") {
                            // The new intent carries no "product" extra, so the new instance runs
                            // getproducts. This instance is not finished and stays on the back
                            // stack.
                            val intent = Intent(this@AddProductsGroceries, AddProductsGroceries::class.java)
                            startActivity(intent)
                        } else {
                            findViewById<Button>(R.id.skip).setEnabled(true)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            },
            object : Response.ErrorListener {
                override fun onErrorResponse(volleyError: VolleyError) {
                    // Covers network and HTTP failures. The message is shown and the button and
                    // views are left unchanged.
                    Toast.makeText(applicationContext, volleyError.message, Toast.LENGTH_LONG).show()
                }
            }
        ) {
            // Volley calls this while it builds the request body, so price and product are read
            // from the views at that point rather than captured at the moment of the tap.
            protected override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                // The merchant is identified by the stored mobile, or by an empty string if none
                // is saved.
                params["merchant"] = getSharedPreferences("activity", Context.MODE_PRIVATE)
                    .getString("mobile", "").toString()
                params["price"] = findViewById<EditText>(R.id.price).text.toString()
                params["product"] = findViewById<TextView>(R.id.product).text.toString()
                return params
            }
        }

        // If getInstance returns null, the safe call skips enqueueing and the tap has no effect.
        VolleySingleton.Companion.getInstance()?.addToRequestQueue(stringRequest)
    }

    /**
     * Fetches the merchant's Groceries products with a GET whose query holds the stored mobile.
     * With no mobile saved, the merchant parameter is empty.
     */
    private fun getproducts() {
        val prefs= getSharedPreferences("activity", Context.MODE_PRIVATE)
        val mobile = prefs.getString("mobile", "")
        // AndroidNetworking is initialized with this activity on every load, before the request is
        // built.
        AndroidNetworking.initialize(this)
        AndroidNetworking.get("https://shop.example/market/api.php?op=getproducts&merchant=$mobile&mType=Groceries")
            .build()
            .getAsObject(Regres::class.java, object : ParsedRequestListener<Regres?> {
                override fun onResponse(response: Regres?) {
                    // A null response or a null products list adds nothing, which leads into the
                    // "No products to add" toast below.
                    datalist.addAll(response?.products.orEmpty())
                    if (datalist.isEmpty()) {
                        Toast.makeText(applicationContext, "No products to add", Toast.LENGTH_LONG).show()
                        return
                    }
                    // For example, if three products come back, only the first one is shown. The
                    // product name is what later gets posted by Add or Skip.
                    val dataItem: dataProducts = datalist[0]
                    val product = findViewById<TextView>(R.id.product)
                    // toString on a nullable field turns a null name into the text "null", and
                    // that text would then be posted as the product.
                    product.text = dataItem.productName.toString()
                    val price = findViewById<EditText>(R.id.price)
                    price.setText(dataItem.price.toString())
                    val denomination = findViewById<TextView>(R.id.denomination)
                    // Joins amount and unit with one space, so a quantity of 500 and a quantum of
                    // "g" show as "500 g".
                    denomination.text = dataItem.quantity.toString() + " " + dataItem.quantum.toString()
                    Picasso
                        .get()
                        .load(dataItem.url.toString().ifEmpty { null })
                        .into(findViewById<ImageView>(R.id.img))
                }

                override fun onError(anError: ANError?) {

                }
            })
    }

    /**
     * Works like getproducts but fills the views from one product. It uses the getproductsbynull
     * operation and puts the product name from the extra into the query.
     */
    private fun getproductsbyID() {
        val prefs= getSharedPreferences("activity", Context.MODE_PRIVATE)
        val mobile = prefs.getString("mobile", "")
        val extras = intent.extras
        // This path runs only when onCreate saw a non-null "product" extra, so productName is set
        // here.
        val productName = extras?.getString("product")
        AndroidNetworking.initialize(this)
        // The product name is interpolated into the query as is, next to the stored mobile.
        AndroidNetworking.get("https://shop.example/market/api.php?op=getproductsbynull&merchant=$mobile&product=$productName")
            .build()
            .getAsObject(Regres::class.java, object : ParsedRequestListener<Regres?> {
                override fun onResponse(response: Regres?) {
                    // The response is handled exactly as in getproducts: an empty result shows the
                    // toast, and otherwise the first item fills the views.
                    datalist.addAll(response?.products.orEmpty())
                    if (datalist.isEmpty()) {
                        Toast.makeText(applicationContext, "No products to add", Toast.LENGTH_LONG).show()
                        return
                    }
                    // With a single-product query, datalist[0] is the product that was asked for,
                    // provided the server returned it first.
                    val dataItem: dataProducts = datalist[0]
                    val product = findViewById<TextView>(R.id.product)
                    product.text = dataItem.productName.toString()
                    val price = findViewById<EditText>(R.id.price)
                    price.setText(dataItem.price.toString())
                    val denomination = findViewById<TextView>(R.id.denomination)
                    denomination.text = dataItem.quantity.toString() + " " + dataItem.quantum.toString()
                    Picasso
                        .get()
                        .load(dataItem.url.toString().ifEmpty { null })
                        .into(findViewById<ImageView>(R.id.img))
                }

                override fun onError(anError: ANError?) {

                }
            })
    }

    /**
     * Posts to addmerchantproducts with the merchant, the possibly edited price and the shown
     * product name. Success restarts the screen so the next load runs.
     */
    private fun addproducts() {
        val url = "https://www.shop.example/market/api.php?op=" + "addmerchantproducts"

        val stringRequest: StringRequest = object : StringRequest(
            Request.Method.POST,
            url,
            object : Response.Listener<String?> {
                override fun onResponse(s: String?) {
                    try {
                        val jsonObject = JSONObject(s)
                        Toast.makeText(applicationContext, jsonObject.getString("message"), Toast.LENGTH_LONG)
                            .show()
                        // Only the exact text "Added successfully" restarts the screen. Any other
                        // message re-enables the Add button.
                        if (jsonObject.getString("message") == "Added successfully") {
                            val intent = Intent(this@AddProductsGroceries, AddProductsGroceries::class.java)
                            startActivity(intent)
                        } else {
                            findViewById<Button>(R.id.add).setEnabled(true)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            },
            object : Response.ErrorListener {
                override fun onErrorResponse(volleyError: VolleyError) {
                    Toast.makeText(applicationContext, volleyError.message, Toast.LENGTH_LONG).show()
                }
            }
        ) {
            // These are the same parameters as in skipProducts, read from the views when Volley
            // builds the body, so a price edited after the tap but before sending is included.
            protected override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["merchant"] = getSharedPreferences("activity", Context.MODE_PRIVATE)
                    .getString("mobile", "").toString()
                params["price"] = findViewById<EditText>(R.id.price).text.toString()
                params["product"] = findViewById<TextView>(R.id.product).text.toString()
                return params
            }
        }

        VolleySingleton.Companion.getInstance()?.addToRequestQueue(stringRequest)
    }


    /**
     * Maps each drawer item to an activity, or to a share sheet for the two share items. Any other
     * ID does nothing but still closes the drawer and returns true.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Share links carry the Base64-encoded merchant mobile number
        val mobile= getSharedPreferences("activity", Context.MODE_PRIVATE).getString("mobile","")
        val bytes = mobile?.toByteArray(Charset.forName("UTF-8"))
        // Base64.DEFAULT wraps lines and ends with a newline, and that newline becomes part of
        // both links.
        val regString = Base64.encodeToString(bytes,Base64.DEFAULT)
        // url1 with "r" goes into the nav_share text and url2 with "m" into nav_share1. Both are
        // built on every selection, even when neither share item was tapped.
        val url1="https://www.shop.example/market/?r="+regString
        val url2="https://www.shop.example/market/?m="+regString
        val id= item.itemId
        when (id){
            // Several items open the same screen: nav_dashboard, nav_merchant and nav_go_back all
            // start MerchantDashboard.
            R.id.nav_merchant_switch ->{
                val intent= Intent(this@AddProductsGroceries, Products::class.java)
                startActivity(intent)
            }
            R.id.nav_dashboard ->{
                val intent= Intent(this@AddProductsGroceries, MerchantDashboard::class.java)
                startActivity(intent)
            }
            R.id.nav_merchant ->{
                val intent= Intent(this@AddProductsGroceries, MerchantDashboard::class.java)
                startActivity(intent)
            }
            R.id.nav_order -> {
                val intent= Intent(this@AddProductsGroceries, OrderHistory::class.java)
                startActivity(intent)
            }
            R.id.nav_veg -> {
                val intent= Intent(this@AddProductsGroceries, ProductsVegetables::class.java)
                startActivity(intent)
            }
            R.id.nav_fruits -> {
                val intent= Intent(this@AddProductsGroceries, Fruits::class.java)
                startActivity(intent)
            }

            R.id.nav_pulses -> {
                val intent= Intent(this@AddProductsGroceries, ProductsDals::class.java)
                startActivity(intent)
            }
            R.id.nav_oils -> {
                val intent= Intent(this@AddProductsGroceries, ProductsOil::class.java)
                startActivity(intent)
            }
            R.id.nav_spice -> {
                val intent= Intent(this@AddProductsGroceries, ProductsSpices::class.java)
                startActivity(intent)
            }
            R.id.nav_nuts -> {
                val intent= Intent(this@AddProductsGroceries, ProductsNuts::class.java)
                startActivity(intent)
            }
            R.id.nav_dairy -> {
                val intent= Intent(this@AddProductsGroceries, ProductsDairy::class.java)
                startActivity(intent)
            }

            R.id.nav_meat -> {
                val intent= Intent(this@AddProductsGroceries, ProductsMeat::class.java)
                startActivity(intent)
            }
            R.id.nav_rice -> {
                val intent= Intent(this@AddProductsGroceries, ProductsRice::class.java)
                startActivity(intent)
            }
            R.id.nav_pooja -> {
                val intent= Intent(this@AddProductsGroceries, ProductsPooja::class.java)
                startActivity(intent)
            }
            R.id.nav_toiletries -> {
                val intent= Intent(this@AddProductsGroceries, ProductsToiletries::class.java)
                startActivity(intent)
            }
            R.id.nav_clean -> {
                val intent= Intent(this@AddProductsGroceries, ProductsCleaning::class.java)
                startActivity(intent)
            }
            R.id.nav_list_products -> {
                val intent= Intent(this@AddProductsGroceries, ListAllProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_fish -> {
                val intent= Intent(this@AddProductsGroceries, ProductFish::class.java)
                startActivity(intent)
            }
            R.id.nav_stock -> {
                val intent= Intent(this@AddProductsGroceries, StockInventory::class.java)
                startActivity(intent)
            }
            R.id.nav_history -> {
                val intent= Intent(this@AddProductsGroceries, History::class.java)
                startActivity(intent)
            }
            R.id.nav_today -> {
                val intent= Intent(this@AddProductsGroceries, TodaySales::class.java)
                startActivity(intent)
            }
            R.id.nav_list_customers -> {
                val intent= Intent(this@AddProductsGroceries, ListCustomers::class.java)
                startActivity(intent)
            }
            R.id.nav_store -> {
                val intent= Intent(this@AddProductsGroceries, MerchantAddress::class.java)
                startActivity(intent)
            }

            R.id.nav_upi -> {
                val intent= Intent(this@AddProductsGroceries, Merchant::class.java)
                startActivity(intent)
            }

            R.id.nav_change -> {
                val intent= Intent(this@AddProductsGroceries, ChangePassword::class.java)
                startActivity(intent)
            }

            R.id.nav_bulk -> {
                val intent= Intent(this@AddProductsGroceries, BulkDemand::class.java)
                startActivity(intent)
            }

            R.id.nav_set -> {
                val intent= Intent(this@AddProductsGroceries, SetMinimumOrder::class.java)
                startActivity(intent)
            }
            // Sends plain text with a subject and a body that ends in url1. createChooser with a
            // null title lets the system show its default chooser heading.
            R.id.nav_share-> {
                val shareSubject= "Shop online your daily needs.\n" +
                "+Buy Vegetables onlline\n" +
                "+Buy Groceries onlline\n" +
                "+Save time - Save money.\n"
                val shareBody= "Shop online your daily needs.\n" +
                "+Buy Vegetables onlline.\n" +
                "+Buy Groceries onlline.\n" +
                "+Save time - Save money.\n"+url1
                val myIntent= Intent(Intent.ACTION_SEND)
                myIntent.setAction(Intent.ACTION_SEND)
                myIntent.putExtra(Intent.EXTRA_SUBJECT,shareSubject)
                myIntent.putExtra(Intent.EXTRA_TEXT,shareBody)
                myIntent.setType("text/plain")
                startActivity(Intent.createChooser(myIntent,null))
            }

            // Same share flow as nav_share, but the body ends in url2, the "m" link.
            R.id.nav_share1-> {
                val shareSubject= "Shop online your daily needs.\n" +
                        "+Buy Vegetables onlline\n" +
                        "+Buy Groceries onlline\n" +
                        "+Save time - Save money.\n"
                val shareBody= "Shop online your daily needs.\n" +
                "+Buy Vegetables onlline.\n" +
                "+Buy Groceries onlline.\n" +
                        "+Save time - Save money.\n"+url2
                val myIntent= Intent(Intent.ACTION_SEND)
                myIntent.setAction(Intent.ACTION_SEND)
                myIntent.putExtra(Intent.EXTRA_SUBJECT,shareSubject)
                myIntent.putExtra(Intent.EXTRA_TEXT,shareBody)
                myIntent.setType("text/plain")
                startActivity(Intent.createChooser(myIntent,null))
            }
            R.id.nav_add_products -> {
                val intent= Intent(this@AddProductsGroceries, AddProductsDash::class.java)
                startActivity(intent)
            }
            R.id.nav_all_products -> {
                val intent= Intent(this@AddProductsGroceries, ShowAllProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_edit_products -> {
                val intent= Intent(this@AddProductsGroceries, EditProducts::class.java)
                startActivity(intent)
            }

            // Opens Signout like any other screen. Nothing here clears the "activity" preferences
            // or finishes this activity.
            R.id.nav_logout -> {
                val intent= Intent(this@AddProductsGroceries, Signout::class.java)
                startActivity(intent)
            }
            R.id.nav_go_back -> {
                val intent= Intent(this@AddProductsGroceries, MerchantDashboard::class.java)
                startActivity(intent)
            }


            R.id.nav_list_orders -> {
                val intent= Intent(this@AddProductsGroceries, ListOrders::class.java)
                startActivity(intent)
            }

            R.id.nav_pending -> {
                val intent= Intent(this@AddProductsGroceries, PendingOrders::class.java)
                startActivity(intent)
            }

            R.id.nav_delivery -> {
                val intent= Intent(this@AddProductsGroceries, DeliveryAddress::class.java)
                startActivity(intent)
            }

        }
        // The drawer is closed after every item, including unmatched ones, so returning to this
        // screen shows it without the drawer open. Returning true marks the item as handled.
        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }
}
