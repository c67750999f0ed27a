/*
 * Shows one fruit product at a time to the merchant whose mobile number is stored in the
 * "activity" preferences, and lets them add it at an edited price or skip it. onCreate sets up the
 * toolbar, drawer and header name, then loads either the next product (getproducts) or a specific
 * one when the launching intent carries a "product" extra (getproductsbyID). The loaded product
 * fills the product, price, denomination and image views. addproducts and skipProducts read the
 * name and price back from those views and post them with the merchant number. On the server's
 * success message they start this screen again to show the next product.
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
import com.android.volley.toolbox.StringRequest
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.ParsedRequestListener
import com.google.android.material.navigation.NavigationView
import com.evlarex.market.model.Regres
import com.evlarex.market.model.dataProducts
import org.json.JSONException
import org.json.JSONObject

class AddProductsFruits : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    /**
     * Receives the products from either load. Only element 0 is ever read, and nothing clears the
     * list, so a later load into the same instance would append and still show the first item.
     */
    private val datalist = mutableListOf<dataProducts>()
    lateinit var toolbar: Toolbar
    lateinit var imageView: ImageView
    private var context: Context? = null
    lateinit var drawerLayout: DrawerLayout
    lateinit var navView: NavigationView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_products)
        toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        navView = findViewById<NavigationView>(R.id.nav_view)
        imageView = findViewById<ImageView>(R.id.img)
        // Ties the drawer to the toolbar's navigation button. syncState then matches the indicator
        // to the drawer's current open or closed state.
        val toggle: ActionBarDrawerToggle = ActionBarDrawerToggle(
            this,
            drawerLayout,
            toolbar,
            0,
            0
        )
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        navView.setNavigationItemSelectedListener(this)
        // The same "activity" preference file supplies "fullname" here and "mobile" in every
        // request below. A missing name falls back to an empty header label.
        val localpreference = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val newfullname: String? = localpreference.getString("fullname", "")
        val headerView: View? = navView.getHeaderView(0)
        // The !! throws if the navigation view has no header at index 0, so the layout must define
        // one.
        val profile = headerView!!.findViewById<TextView>(R.id.logoname)
        profile.setText(newfullname)
        // Picks the load path. An intent with extra product="p7" goes to getproductsbyID, while
        // one with no extras or no such key goes to getproducts. The intents started after add or
        // skip carry no extras, so they always take the getproducts path.
        var iD: Bundle? = intent.extras
        val id = iD?.getString("product")
        if (null == id) {
            getproducts()
        }
        else {
            getproductsbyID()
        }

        val skip = findViewById<Button>(R.id.skip)
        skip.setOnClickListener(View.OnClickListener { skipProducts()})

        val add = findViewById<Button>(R.id.add)
        add.setOnClickListener(View.OnClickListener { addproducts() })
    }

    private fun skipProducts(){
        // Builds a form POST to the skip endpoint. Volley calls getParams only when it builds the
        // request body, so the price and product are whatever the views hold at that moment.
        val stringRequest: StringRequest =
            object : StringRequest(
                Request.Method.POST,
                "https://www.shop.example/market/api.php?op=skipmerchantproducts",
                Response.Listener<String> { response ->
                    try {
                        // A non-JSON body, or a body without "message", throws JSONException. That
                        // is caught below and only printed, with no toast and no change to the
                        // buttons.
                        val jsonObject = JSONObject(response)
                        Toast.makeText(
                            applicationContext,
                            jsonObject.getString("message"),
                            Toast.LENGTH_LONG
                        ).show()
                        // This is an exact string match. Any other text, including a different
                        // letter case, takes the else branch.
                        if (jsonObject.getString("message") == "Product skipped") {
                            // Reopen the screen to show the next product
                            val intent =
                                Intent(this@AddProductsFruits, AddProductsFruits::class.java)
                            // Starts a fresh copy of this activity with no extras, which loads the
                            // next product. This instance is not finished, so it stays on the back
                            // stack.
                            startActivity(intent)
                        } else {
                            // On any other message the skip button is enabled again so the
                            // merchant can retry.
                            val skip = findViewById<Button>(R.id.skip)
                            skip.isEnabled = true
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { error ->
                    Toast.makeText(
                        applicationContext,
                        error.message,
                        Toast.LENGTH_LONG
                    ).show()
                }) {
                // Sends three fields: merchant (the stored mobile, empty if absent), price from
                // the editable field so a changed price is posted, and product as the displayed
                // product-name text rather than any id.
                override fun getParams(): Map<String, String> {
                    val localpreference = getSharedPreferences("activity", Context.MODE_PRIVATE)
                    val newMobile: String? = localpreference.getString("mobile", "")
                    val params: MutableMap<String, String> = HashMap()
                    params["merchant"] = newMobile.toString()
                    val price = findViewById<EditText>(R.id.price)
                    params["price"] = price.getText().toString()
                    val product = findViewById<TextView>(R.id.product)
                    params["product"] = product.getText().toString()
                    return params
                }
            }
        // If getInstance returns null, the safe call means the request is never queued and nothing
        // is shown.
        val volleySingleton = VolleySingleton.getInstance()
        volleySingleton?.addToRequestQueue(stringRequest)
    }

    private fun getproducts(){
        val localpreference = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val newMobile: String? = localpreference.getString("mobile", "")
        // Initialises the networking library before each load, since this is the only place in
        // this class that uses it.
        AndroidNetworking.initialize(this)
        // The query is built by plain concatenation. A stored mobile "m1" gives
        // ...op=getproducts&merchant=m1&mType=Fruits, and an empty one gives merchant= with no
        // value.
        AndroidNetworking.get("https://shop.example/market/api.php?op=getproducts&merchant=" + newMobile + "&mType=Fruits" )
            .build()
            .getAsObject(Regres::class.java,object : ParsedRequestListener<Regres> {

                override fun onResponse(response1: Regres?) {
                    // A null response or a null products list becomes an empty list through
                    // orEmpty. That case shows a toast and returns, leaving the views at their
                    // layout defaults.
                    datalist.addAll(response1?.products.orEmpty())
                    if (datalist.isEmpty()) {
                        Toast.makeText(applicationContext, "No products to add", Toast.LENGTH_LONG).show()
                        return
                    }
                    // Only the first product is displayed. Add and skip act on it through the view
                    // contents, not through this object.
                    val details = datalist[0]
                    val productName = findViewById<TextView>(R.id.product)
                    // String templates turn a null value into the literal text null, so a missing
                    // name would display as "null".
                    productName.text = "${details.productName}"
                    val price = findViewById<EditText>(R.id.price)
                    price.setText("${details.price}")
                    val denomination = findViewById<TextView>(R.id.denomination)
                    // Joins quantity and unit with a space. For example, quantity 1 and quantum
                    // "kg" display as "1 kg".
                    denomination.text = "${details.quantity} ${details.quantum}"

                    val url = details.url
                    val imageview = findViewById<ImageView>(R.id.img)
                    // An empty URL is turned into null so Picasso loads nothing, because Picasso
                    // rejects an empty path string.
                    com.squareup.picasso.Picasso.get()
                        .load("${url}".ifEmpty { null })
                        .into(imageview)
                }
                override fun onError(anError: ANError?) {
                }
            })

    }

    /**
     * Loads one named product. It rereads the same "product" extra that onCreate checked, so it is
     * only reached when that extra is present.
     */
    private fun getproductsbyID(){
        val localpreference = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val newMobile: String? = localpreference.getString("mobile", "")
        var iD: Bundle? = intent.extras
        val ID = iD?.getString("product")
        AndroidNetworking.initialize(this)
        // With mobile "m1" and extra "p7" the URL ends in &merchant=m1&product=p7. The op value is
        // used as it stands.
        AndroidNetworking.get("https://shop.example/market/api.php?op=getproductsbynull&merchant=" + newMobile + "&product=" + ID )
            .build()
            .getAsObject(Regres::class.java,object : ParsedRequestListener<Regres> {

                override fun onResponse(response1: Regres?) {
                    // The handling matches getproducts. An empty or null result shows the same
                    // toast, and otherwise the first item fills the views.
                    datalist.addAll(response1?.products.orEmpty())
                    if (datalist.isEmpty()) {
                        Toast.makeText(applicationContext, "No products to add", Toast.LENGTH_LONG).show()
                        return
                    }
                    val details = datalist[0]
                    val productName = findViewById<TextView>(R.id.product)
                    productName.text = "${details.productName}"
                    val price = findViewById<EditText>(R.id.price)
                    price.setText("${details.price}")
                    val denomination = findViewById<TextView>(R.id.denomination)
                    denomination.text = "${details.quantity} ${details.quantum}"

                    val url = details.url
                    val imageview = findViewById<ImageView>(R.id.img)
                    com.squareup.picasso.Picasso.get()
                        .load("${url}".ifEmpty { null })
                        .into(imageview)
                }
                override fun onError(anError: ANError?) {
                }
            })

    }

    /**
     * Follows the same flow as skipProducts but posts to the add endpoint, and its success text is
     * "Added successfully".
     */
    private fun addproducts(){
        val stringRequest: StringRequest =
            object : StringRequest(
                Request.Method.POST,
                "https://www.shop.example/market/api.php?op=addmerchantproducts",
                Response.Listener<String> { response ->
                    try {
                        val jsonObject = JSONObject(response)
                        Toast.makeText(
                            applicationContext,
                            jsonObject.getString("message"),
                            Toast.LENGTH_LONG
                        ).show()
                        // Only this exact message moves on to the next product. Any other reply
                        // re-enables the add button so the merchant can correct the price and
                        // resend.
                        if (jsonObject.getString("message") == "Added successfully") {
                            val intent =
                                Intent(this@AddProductsFruits, AddProductsFruits::class.java)
                            startActivity(intent)
                        } else {
                            val add = findViewById<Button>(R.id.add)
                            add.isEnabled = true
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { error ->
                    Toast.makeText(
                        applicationContext,
                        error.message,
                        Toast.LENGTH_LONG
                    ).show()
                }) {
                // Sends the same three fields as the skip request, so the server receives whatever
                // price is currently typed in the field.
                override fun getParams(): Map<String, String> {
                    val localpreference = getSharedPreferences("activity", Context.MODE_PRIVATE)
                    val newMobile: String? = localpreference.getString("mobile", "")
                    val params: MutableMap<String, String> = HashMap()
                    params["merchant"] = newMobile.toString()
                    val price = findViewById<EditText>(R.id.price)
                    params["price"] = price.getText().toString()
                    val product = findViewById<TextView>(R.id.product)
                    params["product"] = product.getText().toString()
                    return params
                }
            }
        val volleySingleton = VolleySingleton.getInstance()
        volleySingleton?.addToRequestQueue(stringRequest)
    }

    /**
     * Handles every drawer item. Before branching it prepares both share links, even for items
     * that only open another screen.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val localpreference = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val newMobile = localpreference.getString("mobile", "")
        // The !! throws if the stored mobile is null. A missing key yields the empty default,
        // which encodes to an empty string.
        val data = newMobile!!.toByteArray(charset("UTF-8"))
        // With Base64.DEFAULT the encoded text ends with a line feed, and that line feed becomes
        // part of both links.
        val base64 = Base64.encodeToString(data, Base64.DEFAULT)
        // nav_share sends the r= link, while nav_share1 below sends the m= DirectLink. Both are
        // built from the same encoded mobile.
        val shareLink = "https://www.shop.example/market/?r=$base64"
        val DirectLink = "https://www.shop.example/market/?m=$base64"
        // An id with no branch starts nothing, but the drawer still closes and the item is still
        // reported as handled.
        when (item.itemId) {
            // nav_merchant, nav_dashboard and nav_go_back all open MerchantDashboard.
            R.id.nav_merchant -> {
                startActivity(Intent(this, MerchantDashboard::class.java))
            }
            R.id.nav_dashboard -> {
                startActivity(Intent(this, MerchantDashboard::class.java))
            }
            R.id.nav_order -> {
                startActivity(Intent(this, OrderHistory::class.java))
            }
            R.id.nav_veg -> {
                startActivity(Intent(this, ProductsVegetables::class.java))
            }
            R.id.nav_fruits -> {
                startActivity(Intent(this, Fruits::class.java))
            }
            R.id.nav_dairy -> {
                startActivity(Intent(this, ProductsDairy::class.java))
            }
            R.id.nav_fish -> {
                startActivity(Intent(this, ProductFish::class.java))
            }
            R.id.nav_meat -> {
                startActivity(Intent(this, ProductsMeat::class.java))
            }
            R.id.nav_nuts -> {
                startActivity(Intent(this, ProductsNuts::class.java))
            }
            R.id.nav_pooja -> {
                startActivity(Intent(this, ProductsPooja::class.java))
            }
            R.id.nav_clean -> {
                startActivity(Intent(this, ProductsCleaning::class.java))
            }
            R.id.nav_pulses -> {
                startActivity(Intent(this, ProductsDals::class.java))
            }
            R.id.nav_toiletries -> {
                startActivity(Intent(this, ProductsToiletries::class.java))
            }
            R.id.nav_rice -> {
                startActivity(Intent(this, ProductsRice::class.java))
            }
            R.id.nav_spice -> {
                startActivity(Intent(this, ProductsSpices::class.java))
            }
            R.id.nav_oils -> {
                startActivity(Intent(this, ProductsOil::class.java))
            }
            R.id.nav_add_products -> {
                startActivity(Intent(this, AddProductsDash::class.java))
            }
            R.id.nav_all_products -> {
                startActivity(Intent(this, ShowAllProducts::class.java))
            }
            R.id.nav_list_products -> {
                startActivity(Intent(this, ListAllProducts::class.java))
            }
            R.id.nav_edit_products -> {
                startActivity(Intent(this, EditProducts::class.java))
            }
            R.id.nav_store -> {
                startActivity(Intent(this, MerchantAddress::class.java))
            }
            R.id.nav_delivery -> {
                startActivity(Intent(this, DeliveryAddress::class.java))
            }
            R.id.nav_stock -> {
                startActivity(Intent(this, StockInventory::class.java))
            }
            R.id.nav_set -> {
                startActivity(Intent(this, SetMinimumOrder::class.java))
            }
            R.id.nav_bulk -> {
                startActivity(Intent(this, BulkDemand::class.java))
            }
            R.id.nav_upi -> {
                startActivity(Intent(this, Merchant::class.java))
            }
            R.id.nav_history -> {
                startActivity(Intent(this, History::class.java))
            }
            R.id.nav_share -> {
                // Sends a plain-text share through the system chooser. The subject carries the
                // promo lines, and the body repeats them with the r= link appended.
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    "Shop online your daily needs.\n" +
                            "+Buy Vegetables onlline\n" +
                            "+Buy Groceries onlline\n" +
                            "+Save time - Save money.\n"
                )
                shareIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Shop online your daily needs.\n" +
                            "+Buy Vegetables onlline.\n" +
                            "+Buy Groceries onlline.\n" +
                            "+Save time - Save money.\n" + shareLink
                )
                shareIntent.type = "text/plain"
                startActivity(Intent.createChooser(shareIntent, null))
            }
            R.id.nav_share1 -> {
                // Builds the same share as nav_share, but the body ends with the m= DirectLink
                // instead.
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    "Shop online your daily needs.\n" +
                            "+Buy Vegetables onlline\n" +
                            "+Buy Groceries onlline\n" +
                            "+Save time - Save money.\n"
                )
                shareIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Shop online your daily needs.\n" +
                            "+Buy Vegetables onlline.\n" +
                            "+Buy Groceries onlline.\n" +
                            "+Save time - Save money.\n" + DirectLink
                )
                shareIntent.type = "text/plain"
                startActivity(Intent.createChooser(shareIntent, null))
            }
            R.id.nav_merchant_switch -> {
                startActivity(Intent(this, Products::class.java))
            }
            R.id.nav_go_back -> {
                startActivity(Intent(this, MerchantDashboard::class.java))
            }
            R.id.nav_change -> {
                startActivity(Intent(this, ChangePassword::class.java))
            }
            R.id.nav_logout -> {
                startActivity(Intent(this, Signout::class.java))
            }
            R.id.nav_pending -> {
                startActivity(Intent(this, PendingOrders::class.java))
            }
            R.id.nav_today -> {
                startActivity(Intent(this, TodaySales::class.java))
            }
            R.id.nav_list_orders -> {
                startActivity(Intent(this, ListOrders::class.java))
            }
            R.id.nav_list_customers -> {
                startActivity(Intent(this, ListCustomers::class.java))
            }
        }
        // Closes the drawer after any selection. Returning true marks the item as handled so the
        // view shows it as selected.
        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }
}
