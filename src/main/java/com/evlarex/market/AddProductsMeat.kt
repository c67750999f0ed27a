/*
 * Shows a merchant one meat and chicken product at a time and lets them add it to their store at
 * an edited price or skip it. onCreate sets up the toolbar and navigation drawer, then loads
 * either the general product list or one product named by the "product" intent extra. Both load
 * paths fill the same product, price, denomination and image views from the first entry of
 * datalist. The add and skip buttons post the merchant's mobile number, the price field and the
 * product name. On the expected success message the activity starts a fresh copy of itself, and
 * that copy loads through the general path. The drawer menu opens other screens or shares a link
 * built from the merchant's mobile number.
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
import com.android.volley.AuthFailureError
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
import org.json.JSONException
import org.json.JSONObject

/**
 * Also acts as the drawer's item listener, which is why onCreate passes this to
 * setNavigationItemSelectedListener.
 */
class AddProductsMeat : AppCompatActivity(),NavigationView.OnNavigationItemSelectedListener {
    lateinit var navView: NavigationView
    lateinit var drawerLayout: DrawerLayout
    lateinit var toolbar: Toolbar
    lateinit var imageView: ImageView
    /**
     * Holds parsed products across both load callbacks; the views always show index 0 of it.
     */
    private val datalist: MutableList<dataProducts> = ArrayList()
    private var context: Context? = null
    /**
     * Wiring has to finish before any request callback or click can call findViewById on these
     * views. The load is started before the buttons get their listeners, but its result only
     * arrives later on the main thread.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_products)

        toolbar = findViewById(R.id.toolbar)
            setSupportActionBar(toolbar)
            drawerLayout = findViewById(R.id.drawer_layout)
            navView = findViewById(R.id.nav_view)
            imageView = findViewById(R.id.img)
            // Passing 0 for both description resources gives the toggle no accessibility text for
            // open and close.
            val toggle: ActionBarDrawerToggle =
                ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0)

        drawerLayout.addDrawerListener(toggle)
        // syncState makes the toolbar icon match the drawer's current open or closed state after
        // the listener is attached.
        toggle.syncState()
        navView.setNavigationItemSelectedListener(this)
        // The "activity" preferences file is shared by every method here. The "fullname" key feeds
        // the drawer header, and the "mobile" key identifies the merchant in every request. A
        // missing key yields an empty string.
        val sharedPref = this.getSharedPreferences("activity", Context.MODE_PRIVATE)
        var textName = sharedPref.getString("fullname", "")
        val headView: View = navView.getHeaderView(0)
        val logo: TextView = headView.findViewById(R.id.logoname)

        logo.text = textName
        val intent: Intent = intent
        val bundle: Bundle? = intent.extras
        // A missing extras bundle and a missing "product" key both give null here.
        val product = bundle?.getString("product")

        // With no "product" extra the general meat and chicken list is loaded. Otherwise only the
        // named product is requested.
        if (product == null) {
            getproducts()
        } else {
            getproductsbyID()
        }

        // The skip and add buttons are handled the same way and differ only in which request they
        // send.
        val b = findViewById<Button>(R.id.skip)
        b.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                skipProducts()
            }
        })
        val c = findViewById<Button>(R.id.add)
        c.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                addproducts()
            }
        })
    }
    /**
     * Posts the product currently on screen to the skip operation. On success it reopens this
     * activity so the next load runs. The body is built in getParams, so the fields are read at
     * send time, not at click time.
     */
    private fun skipProducts() {
        val stringRequest: StringRequest =
            object : StringRequest(
                Request.Method.POST,
                "https://www.market-api.example/market/api.php?op=skipmerchantproducts",
                object : Response.Listener<String?> {
                    // Volley delivers this on the main thread, so touching views and starting an
                    // activity here is allowed.
                    override fun onResponse(response: String?) {
                        try {
                            val jsonObj = JSONObject(response)
                            val message = jsonObj.getString("message")
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG)
                                .show();
                            // Only this exact message counts as success. The new Intent carries no
                            // "product" extra, so the new instance loads through getproducts.
                            if (jsonObj.getString("message") == "Product skipped") {
                                val intent = Intent(this@AddProductsMeat, AddProductsMeat::class.java)
                                startActivity(intent)

                            } else {
                                // Any other server message leaves this screen in place and sets
                                // the skip button enabled, so the merchant can try again.
                                val btn = findViewById<Button>(R.id.skip)
                                btn.isEnabled = true
                            }

                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                },
                object : Response.ErrorListener {
                    // Network and HTTP failures only show Volley's message. The screen and buttons
                    // keep their current state.
                    override fun onErrorResponse(volleyError: VolleyError) {
                        Toast.makeText(applicationContext, volleyError.message, Toast.LENGTH_LONG)
                            .show()
                    }
                }) {
                // Volley form-encodes this map as the POST body. Three keys are sent: merchant,
                // price and product.
                @Throws(AuthFailureError::class)
                override fun getParams(): Map<String, String> {
                    val params = HashMap<String, String>()

                    val sharedPref = getSharedPreferences("activity", Context.MODE_PRIVATE)
                    // A string template turns a null preference value into the text "null". The
                    // declared default makes an absent key send an empty merchant.
                    var mobile = sharedPref.getString("mobile","")
                    params.put("merchant", "$mobile")

                    // The price is sent as whatever the merchant typed, with no number check. An
                    // empty field sends an empty string.
                    val etname: EditText = findViewById(R.id.price)
                    params.put("price", etname.text.toString())


                    // The product name is read back from the TextView that the load callbacks
                    // filled, so it matches what the merchant sees.
                    val fproduct: TextView = findViewById(R.id.product)
                    params.put("product", fproduct.text.toString())

                    return params
                }
            }
        // Because of the safe call, nothing is queued and no callback runs if getInstance returns
        // null.
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest);
    }
    /**
     * Fetches this merchant's products of type "Meat & Chicken" and parses the JSON response into
     * Regres.
     */
    private fun getproducts() {
        val sharedPref = getSharedPreferences("activity", Context.MODE_PRIVATE)

        var mobile = sharedPref.getString("mobile","")


        // Initialisation is repeated on every load, so this request does not depend on any earlier
        // setup.
        AndroidNetworking.initialize(this)
        // The merchant is the "mobile" value from the "activity" preferences, or an empty string
        // when none is stored. The mType value "Meat & Chicken" is URL-encoded.
        AndroidNetworking.get("https://market-api.example/market/api.php?op=getproducts&merchant=$mobile&mType=Meat%20%26%20Chicken")
            .build()
            .getAsObject(Regres::class.java, object : ParsedRequestListener<Regres> {
                override fun onResponse(response: Regres?) {
                    // Products are appended to datalist and never cleared, so index 0 stays the
                    // first product ever loaded into this activity.
                    datalist.addAll(response?.products.orEmpty())
                    // Only the first product is shown; an empty list shows a message instead.
                    if (datalist.isEmpty()) {
                        Toast.makeText(applicationContext, "No products to add", Toast.LENGTH_LONG).show()
                        return
                    }
                    // Only the first element is used; the rest of the list is kept but never
                    // displayed.
                    var item = datalist.get(0)
                    var productname : TextView = findViewById(R.id.product)
                    productname.text = "${item.productName}"
                    var productprice : EditText = findViewById(R.id.price)
                    productprice.setText("${item.price}")
                    var productdenomination : TextView = findViewById(R.id.denomination)
                    // Quantity and unit are joined with one space; for example, quantity 500 and
                    // quantum "g" display as "500 g".
                    productdenomination.text = "${item.quantity} ${item.quantum}"
                    // A null url becomes the text "null", and only an empty url is mapped to null.
                    // Picasso rejects an empty path string but accepts null, which loads no image.
                    Picasso.get().load("${item.url}".ifEmpty { null }).into(findViewById<ImageView>(R.id.img))

                }

                // Load errors are shown; the views keep their layout defaults.
                override fun onError(anError: ANError?) {
                    Toast.makeText(applicationContext, anError?.message, Toast.LENGTH_LONG).show()
                }
            })
    }
    /**
     * Used when this activity was opened with a "product" extra. The extra is read again from the
     * intent here rather than passed in from onCreate.
     */
    private fun getproductsbyID() {
        val sharedPref = getSharedPreferences("activity", Context.MODE_PRIVATE)

        var mobile = sharedPref.getString("mobile","")

        val intent: Intent = intent

        val bundle: Bundle? = intent.extras
        val product = bundle?.getString("product")

        AndroidNetworking.initialize(this)
        // The merchant and product values are interpolated directly into the query string of the
        // "getproductsbynull" operation.
        AndroidNetworking.get("https://market-api.example/market/api.php?op=getproductsbynull&merchant=$mobile&product=$product")
            .build()
            .getAsObject(Regres::class.java, object : ParsedRequestListener<Regres> {
                // Because datalist is shared with getproducts, whatever entered the list first is
                // what both callbacks show.
                override fun onResponse(response: Regres?) {
                    // Same rules as getproducts: only the first entry shown.
                    datalist.addAll(response?.products.orEmpty())
                    if (datalist.isEmpty()) {
                        Toast.makeText(applicationContext, "No products to add", Toast.LENGTH_LONG).show()
                        return
                    }
                    var item = datalist.get(0)
                    var productname : TextView = findViewById(R.id.product)
                    productname.text = "${item.productName}"
                    var productprice : EditText = findViewById(R.id.price)
                    productprice.setText("${item.price}")
                    var productdenomination : TextView = findViewById(R.id.denomination)
                    productdenomination.text = "${item.quantity} ${item.quantum}"
                    Picasso.get().load("${item.url}".ifEmpty { null }).into(findViewById<ImageView>(R.id.img))

                }

                // As in getproducts, a failed load leaves the views at their layout defaults.
                override fun onError(anError: ANError?) {
                    Toast.makeText(applicationContext, anError?.message, Toast.LENGTH_LONG).show()
                }
            })
    }
    /**
     * Mirrors skipProducts with a different operation and success message. The merchant, price and
     * product fields are the same, taken from preferences and the two views.
     */
    private fun addproducts() {
        val stringRequest: StringRequest =
            object : StringRequest(
                Request.Method.POST,
                "https://www.market-api.example/market/api.php?op=addmerchantproducts",
                object : Response.Listener<String?> {
                    override fun onResponse(response: String?) {
                        try {
                            val jsonObj = JSONObject(response)
                            val message = jsonObj.getString("message")
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG)
                                .show();
                            // Success is recognised only by this exact text. Any other message,
                            // including another wording of success, re-enables the add button
                            // instead of moving on.
                            if (jsonObj.getString("message") == "Added successfully") {
                                val intent = Intent(this@AddProductsMeat, AddProductsMeat::class.java)
                                startActivity(intent)

                            } else {
                                val btn = findViewById<Button>(R.id.add)
                                btn.isEnabled = true
                            }

                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                },
                object : Response.ErrorListener {
                    override fun onErrorResponse(volleyError: VolleyError) {
                        Toast.makeText(applicationContext, volleyError.message, Toast.LENGTH_LONG)
                            .show()
                    }
                }) {
                // Builds the same three parameters as skipProducts. Changing a key here without
                // changing it there makes add and skip send different forms.
                @Throws(AuthFailureError::class)
                override fun getParams(): Map<String, String> {
                    val params = HashMap<String, String>()

                    val sharedPref = getSharedPreferences("activity", Context.MODE_PRIVATE)
                    var mobile = sharedPref.getString("mobile","")
                    params.put("merchant", "$mobile")

                    val etname: EditText = findViewById(R.id.price)
                    params.put("price", etname.text.toString())


                    val fproduct: TextView = findViewById(R.id.product)
                    params.put("product", fproduct.text.toString())



                    return params
                }
            }
        // The request runs asynchronously. This method returns at once, and the result arrives in
        // the listeners above.
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest);
    }

    /**
     * The share links are built on every selection, even when the chosen item is not a share item.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val sharedPref = getSharedPreferences("activity", Context.MODE_PRIVATE)
        var mob = sharedPref.getString("mobile", "")
        // A null mobile value gives null bytes here, which are then passed to
        // Base64.encodeToString.
        val data : ByteArray? = mob?.toByteArray(Charset.forName("UTF-8"))
        // Base64.DEFAULT output may contain line breaks. For example, three ASCII characters of
        // mobile number encode to four Base64 characters.
        var base64 : String = Base64.encodeToString(data, Base64.DEFAULT)
        // The two links differ only in their query key, r or m, and each share item below uses one
        // of them.
        var url = "https://www.market-api.example/market/?r=${base64}"
        var url1 = "https://www.market-api.example/market/?m=${base64}"

        // Each item maps to one screen. An id with no branch does nothing but still closes the
        // drawer.
        when (item.itemId) {
            // Dashboard, merchant and go back all open MerchantDashboard.
            R.id.nav_dashboard ->{
                startActivity(Intent(this, MerchantDashboard::class.java))
            }

            R.id.nav_merchant ->{
                startActivity(Intent(this, MerchantDashboard::class.java))
            }
            R.id.nav_store ->{
                startActivity(Intent(this, MerchantAddress::class.java))
            }
            R.id.nav_history ->{
                startActivity(Intent(this, History::class.java))
            }
            R.id.nav_order ->{
                startActivity(Intent(this, OrderHistory::class.java))
            }
            R.id.nav_list_orders ->{
                startActivity(Intent(this, ListOrders::class.java))
            }
            R.id.nav_list_customers ->{
                startActivity(Intent(this, ListCustomers::class.java))
            }
            R.id.nav_add_products ->{
                startActivity(Intent(this, AddProductsDash::class.java))
            }
            R.id.nav_all_products ->{
                startActivity(Intent(this, ShowAllProducts::class.java))
            }
            R.id.nav_list_products ->{
                startActivity(Intent(this, ListAllProducts::class.java))
            }
            R.id.nav_edit_products ->{
                startActivity(Intent(this, EditProducts::class.java))
            }
            R.id.nav_delivery ->{
                startActivity(Intent(this, DeliveryAddress::class.java))
            }

            R.id.nav_bulk ->{
                startActivity(Intent(this, BulkDemand::class.java))
            }
            R.id.nav_set ->{
                startActivity(Intent(this, SetMinimumOrder::class.java))
            }
            R.id.nav_change ->{
                startActivity(Intent(this, ChangePassword::class.java))
            }
            R.id.nav_merchant_switch ->{
                startActivity(Intent(this, Products::class.java))
            }
            R.id.nav_upi ->{
                startActivity(Intent(this, Merchant::class.java))
            }
            R.id.nav_logout ->{
                startActivity(Intent(this, Signout::class.java))
            }
            R.id.nav_pending ->{
                startActivity(Intent(this, PendingOrders::class.java))
            }
            R.id.nav_go_back ->{
                startActivity(Intent(this, MerchantDashboard::class.java))
            }
            // Sends plain text through the system chooser. The text is the promotional lines
            // followed by the r link; the subject holds the same lines without the link.
            R.id.nav_share -> {
                var shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Shop online your daily needs.\n+Buy Vegetables onlline\n+Buy Groceries onlline\n+Save time - Save money.\n");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money.\n${url}")
                shareIntent.type = "text/plain"
                startActivity(Intent.createChooser(shareIntent, null))
            }
            // Identical to nav_share except that the text ends with the m link.
            R.id.nav_share1 -> {
                var shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Shop online your daily needs.\n+Buy Vegetables onlline\n+Buy Groceries onlline\n+Save time - Save money.\n");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money.\n${url1}")
                shareIntent.type = "text/plain"
                startActivity(Intent.createChooser(shareIntent, null))
            }
            R.id.nav_spice ->{
                startActivity(Intent(this, ProductsSpices::class.java))
            }
            R.id.nav_rice ->{
                startActivity(Intent(this, ProductsRice::class.java))
            }
            R.id.nav_nuts ->{
                startActivity(Intent(this, ProductsNuts::class.java))
            }
            R.id.nav_pulses ->{
                startActivity(Intent(this, ProductsDals::class.java))
            }
            R.id.nav_oils ->{
                startActivity(Intent(this, ProductsOil::class.java))
            }
            // The meat item opens ProductsMeat, not this add screen.
            R.id.nav_meat ->{
                startActivity(Intent(this, ProductsMeat::class.java))
            }
            R.id.nav_fish ->{
                startActivity(Intent(this, ProductFish::class.java))
            }
            R.id.nav_dairy ->{
                startActivity(Intent(this, ProductsDairy::class.java))
            }
            R.id.nav_toiletries ->{
                startActivity(Intent(this, ProductsToiletries::class.java))
            }
            R.id.nav_pooja ->{
                startActivity(Intent(this, ProductsPooja::class.java))
            }
            R.id.nav_clean ->{
                startActivity(Intent(this, ProductsCleaning::class.java))
            }

            R.id.nav_veg ->{
                startActivity(Intent(this, ProductsVegetables::class.java))
            }
            R.id.nav_fruits ->{
                startActivity(Intent(this, Fruits::class.java))
            }
            R.id.nav_today ->{
                startActivity(Intent(this, TodaySales::class.java))
            }
            R.id.nav_stock ->{
                startActivity(Intent(this, StockInventory::class.java))
            }

        }
        // The drawer is closed after starting any activity, so it is shut if the user comes back
        // to this screen.
        drawerLayout.closeDrawer(GravityCompat.START)
        // Returning true for every item marks the tapped entry as selected in the drawer.
        return true
    }


}
