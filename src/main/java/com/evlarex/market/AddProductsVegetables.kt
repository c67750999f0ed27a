/*
 * Runs one screen where a merchant reviews vegetable products one at a time and either adds each
 * to their store with a possibly edited price or skips it. onCreate wires the drawer and picks a
 * loader: with a "product" extra it fetches by that value, otherwise it fetches the merchant's
 * vegetable list, and either loader fills the name, price, denomination and image views from the
 * first result. The add and skip buttons post the shown name and price field with the merchant's
 * mobile from shared preferences, and on the expected success message start a new instance of this
 * screen so another product loads. The navigation drawer sends menu items to other screens or to
 * share sheets.
 */
package com.evlarex.market

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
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
import com.evlarex.market.model.dataProducts
import com.squareup.picasso.Picasso

import org.json.JSONException
import org.json.JSONObject

/**
 * Implements the drawer's item listener itself, which is why onCreate can register this instance
 * with navView.
 */
class AddProductsVegetables : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    /**
     * Filled only by whichever loader runs; only its first element is ever shown, and since each
     * instance runs one loader once, it holds the products of a single response.
     */
    private val datalist: MutableList<dataProducts> = ArrayList()
    private var context: Context? = null
    lateinit var drawerLayout: DrawerLayout
    lateinit var navView: NavigationView
    lateinit var toolbar: Toolbar
    lateinit var imageView: ImageView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_products)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)
        imageView = findViewById(R.id.img)
        val toggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0)
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        navView.setNavigationItemSelectedListener(this)
        // The "activity" preferences file supplies fullname here and the mobile number used by
        // every request; a missing key falls back to an empty string.
        val prefs = getSharedPreferences("activity", MODE_PRIVATE)
        val fullName = prefs.getString("fullname", "")
        // The drawer header is child 0 of the navigation view and holds the logoname text view.
        val header = navView.getHeaderView(0)
        val logoName = header.findViewById<TextView>(R.id.logoname)
        logoName.text = fullName
        val extras = intent.extras
        // A "product" extra selects a single product; otherwise the next vegetable is loaded
        if (extras?.getString("product") == null) {
            getproducts()
        } else {
            getproductsbyID()
        }
        // Both handlers read the product view and price field when their request is built, so what
        // they send depends on a loader having filled those views first.
        findViewById<View>(R.id.skip).setOnClickListener { skipProducts() }
        findViewById<View>(R.id.add).setOnClickListener { addproducts() }
    }

    /**
     * Posts a skip for the product currently shown, as a form body built from getParams.
     */
    private fun skipProducts() {
        val stringRequest: StringRequest = object : StringRequest(
            Method.POST,
            "https://www.shop-host.example/market/api.php?op=skipmerchantproducts",
            Response.Listener { response ->
                try {
                    val jsonObject = JSONObject(response)

                    Toast.makeText(applicationContext, jsonObject.getString("message"), Toast.LENGTH_LONG)
                        .show()
                    // Only this exact message counts as success: it opens a new instance of this
                    // screen, which carries no "product" extra and so loads through getproducts.
                    // Any other message has already been shown by the toast above, and the skip
                    // button is re-enabled.
                    if (jsonObject.getString("message") == "Product skipped") {
                        val intent = Intent(this@AddProductsVegetables, AddProductsVegetables::class.java)
                        startActivity(intent)
                    } else {
                        findViewById<View>(R.id.skip).isEnabled = true
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error -> Toast.makeText(applicationContext, error.message, Toast.LENGTH_LONG).show() }) {
            // Volley calls this when it builds the request body, so the price text is read at that
            // moment and any edit the merchant made before tapping is what gets sent.
            override fun getParams(): Map<String, String?> {
                val params: MutableMap<String, String?> = HashMap()
                val prefs = getSharedPreferences("activity", MODE_PRIVATE)
                val mobile = prefs.getString("mobile", "")
                // Concatenating with an empty string turns the nullable preference value into a
                // non-null String for the map.
                params["merchant"] = "" + mobile
                val Price = findViewById<EditText>(R.id.price)
                params["price"] = Price.getText().toString()
                val product = findViewById<TextView>(R.id.product)
                params["product"] = product.getText().toString()
                return params
            }
        }
        // If getInstance returns null the request is never queued and the tap has no visible
        // effect.
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)
    }

    /**
     * Fetches the merchant's vegetable products with a GET carrying merchant and mType in the
     * query string, parses the body into Regres and shows the first product.
     */
    private fun getproducts() {
        val prefs = getSharedPreferences("activity", MODE_PRIVATE)
        val mobile = prefs.getString("mobile", "")
        val extras = intent.extras
        extras?.getString("product")
        // Initialization is required before any AndroidNetworking call; it is repeated on each
        // load with this activity as context.
        AndroidNetworking.initialize(this)
        AndroidNetworking.get("https://shop-host.example/market/api.php?op=getproducts&merchant=" + mobile + "&mType=Vegetables")
            .build()
            .getAsObject(Regres::class.java, object : ParsedRequestListener<Regres> {
                override fun onResponse(response: Regres?) {
                    // A null response or a null product list adds nothing, which leads to the
                    // toast and early return below and leaves the views as the layout defines
                    // them.
                    datalist.addAll(response?.products.orEmpty())
                    if (datalist.isEmpty()) {
                        Toast.makeText(applicationContext, "No products to add", Toast.LENGTH_LONG).show()
                        return
                    }
                    // Only the first product is displayed; the rest of the list is kept but never
                    // reached on this instance.
                    val `data` = datalist[0]
                    val Product = findViewById<TextView>(R.id.product)
                    Product.setText("" + `data`.productName)
                    val Price = findViewById<EditText>(R.id.price)
                    Price.setText("" + `data`.price)
                    val denomination = findViewById<TextView>(R.id.denomination)
                    // For example quantity 500 and quantum "g" display as "500 g".
                    denomination.setText("" + `data`.quantity + " " + `data`.quantum)
                    Picasso.get()
                        .load(("" + `data`.url).ifEmpty { null })
                        .into(findViewById<ImageView>(R.id.img))
                }

                // A failed fetch leaves the screen as it is and shows no message.
                override fun onError(error: ANError?) {
                }
            })
    }

    /**
     * Called from onCreate only when the "product" extra is present; it sends that extra and the
     * merchant's mobile in the query string and then shows the first product returned.
     */
    private fun getproductsbyID() {
        val prefs = getSharedPreferences("activity", MODE_PRIVATE)
        val mobile = prefs.getString("mobile", "")
        val extras = intent.extras
        val product = extras?.getString("product")
        AndroidNetworking.initialize(this)
        AndroidNetworking.get("https://shop-host.example/market/api.php?op=getproductsbynull&merchant=" + mobile + "&product=" + product)
            .build()
            .getAsObject(Regres::class.java, object : ParsedRequestListener<Regres> {
                // Repeats the display steps of getproducts, so a change to how a product is shown
                // has to be made in both listeners.
                override fun onResponse(response: Regres?) {
                    datalist.addAll(response?.products.orEmpty())
                    if (datalist.isEmpty()) {
                        Toast.makeText(applicationContext, "No products to add", Toast.LENGTH_LONG).show()
                        return
                    }
                    val `data` = datalist[0]
                    val Product = findViewById<TextView>(R.id.product)
                    Product.setText("" + `data`.productName)
                    val Price = findViewById<EditText>(R.id.price)
                    Price.setText("" + `data`.price)
                    val denomination = findViewById<TextView>(R.id.denomination)
                    denomination.setText("" + `data`.quantity + " " + `data`.quantum)
                    Picasso.get()
                        .load(("" + `data`.url).ifEmpty { null })
                        .into(findViewById<ImageView>(R.id.img))
                }

                override fun onError(error: ANError?) {
                }
            })
    }

    /**
     * Posts the shown product and price to the add operation, with the same parameters and success
     * handling as skipProducts but its own success message and button.
     */
    private fun addproducts() {
        val stringRequest: StringRequest = object : StringRequest(
            Method.POST,
            "https://www.shop-host.example/market/api.php?op=addmerchantproducts",
            Response.Listener { response ->
                try {
                    val jsonObject = JSONObject(response)

                    Toast.makeText(applicationContext, jsonObject.getString("message"), Toast.LENGTH_LONG)
                        .show()
                    // An exact match starts a new instance of this screen, which loads through
                    // getproducts because it has no "product" extra; any other message re-enables
                    // the add button.
                    if (jsonObject.getString("message") == "Added successfully") {
                        val intent = Intent(this@AddProductsVegetables, AddProductsVegetables::class.java)
                        startActivity(intent)
                    } else {
                        findViewById<View>(R.id.add).isEnabled = true
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error -> Toast.makeText(applicationContext, error.message, Toast.LENGTH_LONG).show() }) {
            // Sends the price as it stands in the field, so the merchant can override the price
            // the loader put there before adding.
            override fun getParams(): Map<String, String?> {
                val params: MutableMap<String, String?> = HashMap()
                val prefs = getSharedPreferences("activity", MODE_PRIVATE)
                val mobile = prefs.getString("mobile", "")
                params["merchant"] = "" + mobile
                val Price = findViewById<EditText>(R.id.price)
                params["price"] = Price.getText().toString()
                val product = findViewById<TextView>(R.id.product)
                params["product"] = product.getText().toString()
                return params
            }
        }
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)
    }

    /**
     * Handles every drawer tap: most items start another activity, two build share intents, and
     * the drawer closes afterwards in all cases.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val prefs = getSharedPreferences("activity", MODE_PRIVATE)
        val mobile = prefs.getString("mobile", "")
        // Base64.DEFAULT output is placed straight into both links; for example "123" encodes as
        // MTIz.
        val encodedMobile = Base64.encodeToString(mobile?.toByteArray(), Base64.DEFAULT)
        val customerLink =
            "https://www.shop-host.example/market/?r=$encodedMobile"
        val merchantLink =
            "https://www.shop-host.example/market/?m=$encodedMobile"
        // nav_merchant, nav_dashboard and nav_go_back all open MerchantDashboard; an id matching
        // no branch starts nothing.
        when (item.itemId) {
            R.id.nav_change -> {
                startActivity(Intent(this@AddProductsVegetables, ChangePassword::class.java))
            }
            R.id.nav_set -> {
                startActivity(Intent(this@AddProductsVegetables, SetMinimumOrder::class.java))
            }
            R.id.nav_order -> {
                startActivity(Intent(this@AddProductsVegetables, OrderHistory::class.java))
            }
            R.id.nav_upi -> {
                startActivity(Intent(this@AddProductsVegetables, Merchant::class.java))
            }
            R.id.nav_store -> {
                startActivity(Intent(this@AddProductsVegetables, MerchantAddress::class.java))
            }
            R.id.nav_merchant -> {
                startActivity(Intent(this@AddProductsVegetables, MerchantDashboard::class.java))
            }
            R.id.nav_edit_products -> {
                startActivity(Intent(this@AddProductsVegetables, EditProducts::class.java))
            }
            R.id.nav_add_products -> {
                startActivity(Intent(this@AddProductsVegetables, AddProductsDash::class.java))
            }
            R.id.nav_dashboard -> {
                startActivity(Intent(this@AddProductsVegetables, MerchantDashboard::class.java))
            }
            R.id.nav_history -> {
                startActivity(Intent(this@AddProductsVegetables, History::class.java))
            }
            R.id.nav_pending -> {
                startActivity(Intent(this@AddProductsVegetables, PendingOrders::class.java))
            }
            R.id.nav_delivery -> {
                startActivity(Intent(this@AddProductsVegetables, DeliveryAddress::class.java))
            }
            R.id.nav_logout -> {
                startActivity(Intent(this@AddProductsVegetables, Signout::class.java))
            }
            // Shares the merchant link (the m parameter); the subject carries only the promotional
            // lines and no link.
            R.id.nav_share1 -> {
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.putExtra(
                    Intent.EXTRA_SUBJECT, "Shop online your daily needs."
                            + "\n"
                            + "+Buy Vegetables onlline"
                            + "\n"
                            + "+Buy Groceries onlline"
                            + "\n"
                            + "+Save time - Save money."
                            + "\n"
                )
                intent.putExtra(
                    Intent.EXTRA_TEXT, "Shop online your daily needs."
                            + "\n"
                            + "+Buy Vegetables onlline."
                            + "\n"
                            + "+Buy Groceries onlline."
                            + "\n"
                            + "+Save time - Save money."
                            + "\n"
                            + merchantLink
                )
                intent.type = "text/plain"
                // Passing null as the chooser title leaves the system chooser without a custom
                // title.
                startActivity(Intent.createChooser(intent, null))
            }
            // Shares the customer link (the r parameter) with the same promotional text as
            // nav_share1.
            R.id.nav_share -> {
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.putExtra(
                    Intent.EXTRA_SUBJECT, "Shop online your daily needs."
                            + "\n"
                            + "+Buy Vegetables onlline"
                            + "\n"
                            + "+Buy Groceries onlline"
                            + "\n"
                            + "+Save time - Save money."
                            + "\n"
                )
                intent.putExtra(
                    Intent.EXTRA_TEXT, "Shop online your daily needs."
                            + "\n"
                            + "+Buy Vegetables onlline."
                            + "\n"
                            + "+Buy Groceries onlline."
                            + "\n"
                            + "+Save time - Save money."
                            + "\n"
                            + customerLink
                )
                intent.type = "text/plain"
                startActivity(Intent.createChooser(intent, null))
            }
            R.id.nav_go_back -> {
                startActivity(Intent(this@AddProductsVegetables, MerchantDashboard::class.java))
            }
            R.id.nav_veg -> {
                startActivity(Intent(this@AddProductsVegetables, ProductsVegetables::class.java))
            }
            R.id.nav_fruits -> {
                startActivity(Intent(this@AddProductsVegetables, Fruits::class.java))
            }
            R.id.nav_dairy -> {
                startActivity(Intent(this@AddProductsVegetables, ProductsDairy::class.java))
            }
            R.id.nav_spice -> {
                startActivity(Intent(this@AddProductsVegetables, ProductsSpices::class.java))
            }
            R.id.nav_pulses -> {
                startActivity(Intent(this@AddProductsVegetables, ProductsDals::class.java))
            }
            R.id.nav_rice -> {
                startActivity(Intent(this@AddProductsVegetables, ProductsRice::class.java))
            }
            R.id.nav_merchant_switch -> {
                startActivity(Intent(this@AddProductsVegetables, Products::class.java))
            }
            R.id.nav_meat -> {
                startActivity(Intent(this@AddProductsVegetables, ProductsMeat::class.java))
            }
            R.id.nav_fish -> {
                startActivity(Intent(this@AddProductsVegetables, ProductFish::class.java))
            }
            R.id.nav_toiletries -> {
                startActivity(Intent(this@AddProductsVegetables, ProductsToiletries::class.java))
            }
            R.id.nav_oils -> {
                startActivity(Intent(this@AddProductsVegetables, ProductsOil::class.java))
            }
            R.id.nav_pooja -> {
                startActivity(Intent(this@AddProductsVegetables, ProductsPooja::class.java))
            }
            R.id.nav_clean -> {
                startActivity(Intent(this@AddProductsVegetables, ProductsCleaning::class.java))
            }
            R.id.nav_nuts -> {
                startActivity(Intent(this@AddProductsVegetables, ProductsNuts::class.java))
            }
            R.id.nav_list_customers -> {
                startActivity(Intent(this@AddProductsVegetables, ListCustomers::class.java))
            }
            R.id.nav_all_products -> {
                val intent = Intent(this@AddProductsVegetables, ShowAllProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_list_orders -> {
                val intent = Intent(this@AddProductsVegetables, ListOrders::class.java)
                startActivity(intent)
            }
            R.id.nav_list_products -> {
                val intent = Intent(this@AddProductsVegetables, ListAllProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_today -> {
                val intent = Intent(this@AddProductsVegetables, TodaySales::class.java)
                startActivity(intent)
            }
            R.id.nav_bulk -> {
                val intent = Intent(this@AddProductsVegetables, BulkDemand::class.java)
                startActivity(intent)
            }
            R.id.nav_stock -> {
                val intent = Intent(this@AddProductsVegetables, StockInventory::class.java)
                startActivity(intent)
            }
        }
        // Runs after every branch, including unmatched ids; returning true tells the navigation
        // view the selection was handled.
        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }
}
