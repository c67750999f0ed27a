/*
 * Shows one fish product to the signed-in merchant and lets them add it to their catalogue at the
 * price in the price field, or skip it. On create it wires the drawer and shows the stored full
 * name. It then fetches either the merchant's fish list or the single product named by the
 * "product" extra, and fills the name, price, denomination and image from the first entry of
 * datalist. Add and skip each POST the merchant mobile, the price text and the product text
 * through Volley. On the expected success message either one starts a fresh AddProductsFish, which
 * fetches the list again.
 */
package com.evlarex.market

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.MenuItem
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

class AddProductsFish : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    lateinit var toolbar: Toolbar
    lateinit var drawerLayout: DrawerLayout
    lateinit var navView: NavigationView
    private var context: Context? = null
    lateinit var imageView: ImageView

    /**
     * Filled by whichever fetch callback runs. The callbacks append without clearing and then read
     * index 0, so the product on screen is the first one appended in this activity instance.
     */
    private val datalist: MutableList<dataProducts> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_products)

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)
        imageView=findViewById(R.id.img)

        // syncState runs after addDrawerListener so the toolbar icon matches the drawer's state
        // from the first frame.
        val toggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0)
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        navView.setNavigationItemSelectedListener(this)
        // A missing full name falls back to the empty string, so the header label is then blank.
        val prefs = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val fname = prefs.getString("fullname", "")
        val header = navView.getHeaderView(0)
        val logoName = header.findViewById<TextView>(R.id.logoname)
        logoName.text = fname

        val b=intent.extras
        // The branch depends only on whether the "product" extra is present. With no extras at
        // all, b is null and productName is null too, so the list fetch runs.
        val productName=b?.getString("product")
        if (productName == null) {
            getproducts()
        }else{
            getproductsbyID()
        }
        // Both buttons send the same three fields. They differ only in endpoint and in the success
        // message they compare against.
        findViewById<Button>(R.id.skip).setOnClickListener{
            skipProducts()
        }
        findViewById<Button>(R.id.add).setOnClickListener{
            addproducts()
        }
    }
    /**
     * getParams reads the merchant, price and product when Volley builds the request body, not
     * when the button is pressed, so it picks up the field contents at send time.
     */
    private fun skipProducts(){
        val stringRequest: StringRequest =
            object : StringRequest(Method.POST, "https://www.shop.example/market/api.php?op=skipmerchantproducts", Response.Listener { response ->
                try {
                    val responseData = JSONObject(response)
                    Toast.makeText(this@AddProductsFish.applicationContext, responseData.getString("message"), Toast.LENGTH_LONG).show()
                    // Only the exact text "Product skipped" counts as success. That branch starts
                    // a new AddProductsFish with no extras, so it loads through getproducts. This
                    // instance is not finished and stays on the back stack.
                    if (responseData.getString("message") == "Product skipped") {
                        val intent= Intent(this@AddProductsFish, AddProductsFish::class.java)
                        this@AddProductsFish.startActivity(intent)
                    } else {
                        // Any other message leaves the activity in place and sets the skip button
                        // enabled so the merchant can press it again.
                        val button = findViewById<Button>(R.id.skip)
                        button.isEnabled = true
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }, Response.ErrorListener { volleyError -> Toast.makeText(this@AddProductsFish.applicationContext, volleyError.message, Toast.LENGTH_LONG).show() }) {
                override fun getParams(): Map<String, String> {
                    val params: MutableMap<String, String> = HashMap()
                    val shared = getSharedPreferences("activity", Context.MODE_PRIVATE)
                    val mobile = shared.getString("mobile", "")
                    // The template turns the nullable preference value into a String, as the
                    // params map requires.
                    params["merchant"] ="${mobile}"
                    val priceTV = findViewById<EditText>(R.id.price)
                    val priceT = priceTV.text.toString()
                    // The price goes out exactly as typed, with no parsing here. An empty field
                    // sends an empty string.
                    params["price"] = priceT

                    val product = findViewById<TextView>(R.id.product)
                    val products = product.text.toString()
                    // The product name is read back from the label that the fetch callback filled,
                    // so it is empty or the layout default if no fetch has succeeded.
                    params["product"] = products
                    return params
                }
            }
        val instance = VolleySingleton.getInstance()

        // getInstance returns a nullable value. When it is null the safe call skips queueing and
        // nothing is sent.
        instance?.addToRequestQueue(stringRequest)
    }
    /**
     * Fetches the merchant's products of type Fish, passing mobile and mType in the query string,
     * and parses the reply into Regres. AndroidNetworking.initialize runs on every call before the
     * request is built.
     */
    private fun getproducts() {
        val shared = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val mobile = shared.getString("mobile", "")

        AndroidNetworking.initialize(this)
        AndroidNetworking.get("https://shop.example/market/api.php?op=getproducts" +  "&merchant=" + mobile + "&mType=Fish")
            .build()
            .getAsObject(Regres::class.java, object : ParsedRequestListener<Regres> {
                override fun onResponse(response : Regres?) {
                    // orEmpty turns a null response or a null product list into an empty addition.
                    // That falls through to the empty check when nothing was in datalist before.
                    datalist.addAll(response?.products.orEmpty())
                    if (datalist.isEmpty()) {
                        Toast.makeText(applicationContext, "No products to add", Toast.LENGTH_LONG).show()
                        return
                    }
                    // Only index 0 is displayed. If the reply holds three products, the other two
                    // stay in datalist and never reach the screen.
                    val item=datalist[0]
                    val name = item.productName
                    val product=findViewById<TextView> (R.id.product)
                    product.text="$name"
                    val price = item.price
                    val prices=findViewById<EditText> (R.id.price)
                    prices.setText("$price")
                    val quantity = item.quantity
                    val quantum = item.quantum
                    val denomination = findViewById<TextView>(R.id.denomination)
                    // Quantity and unit are joined by one space, so 1 and "kg" render as "1 kg".
                    denomination.text = "$quantity $quantum"
                    val img = findViewById<ImageView>(R.id.img)
                    val img1=item.url
                    // ifEmpty hands load a null in place of an empty string. If url itself were
                    // null, the template would produce the text "null", which is not empty and is
                    // passed through as a path.
                    Picasso.get()
                        .load("$img1".ifEmpty { null })
                        .into(img)

                }

                // Errors are dropped. The views keep their layout values and no message is shown.
                override fun onError(anError: ANError?) {}
            })
    }
    /**
     * Reads the same extra onCreate tested, so on the path that calls this method productName is
     * non-null.
     */
    private fun getproductsbyID() {
        val shared = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val mobile = shared.getString("mobile", "")
        val b=intent.extras
        val productName=b?.getString("product")

        AndroidNetworking.initialize(this)
        // productName is concatenated into the query as given. A null extra would become the
        // literal text "null" in the URL.
        AndroidNetworking.get("https://shop.example/market/api.php?op=getproductsbynull" +  "&merchant=" + mobile +  "&product=" + productName)
            .build()
            .getAsObject(Regres::class.java, object : ParsedRequestListener<Regres> {
                override fun onResponse(response : Regres?) {
                    // Same display steps as in getproducts. A change to the view binding has to be
                    // made in both callbacks.
                    datalist.addAll(response?.products.orEmpty())
                    if (datalist.isEmpty()) {
                        Toast.makeText(applicationContext, "No products to add", Toast.LENGTH_LONG).show()
                        return
                    }
                    val item=datalist[0]
                    val name = item.productName
                    val product=findViewById<TextView> (R.id.product)
                    product.text="$name"
                    val price = item.price
                    val prices=findViewById<EditText> (R.id.price)
                    prices.setText("$price")
                    val quantity = item.quantity
                    val quantum = item.quantum
                    val denomination = findViewById<TextView>(R.id.denomination)
                    denomination.text = "$quantity $quantum"
                    val img = findViewById<ImageView>(R.id.img)
                    val img1=item.url
                    Picasso.get()
                        .load("$img1".ifEmpty { null })
                        .into(img)

                }

                override fun onError(anError: ANError?) {}
            })
    }
    /**
     * Sends the displayed product with the current price text. Only the exact reply "Added
     * successfully" starts a new instance, which fetches the fish list again. Any other message
     * re-enables the add button.
     */
    private fun addproducts(){

        val stringRequest: StringRequest =
            object : StringRequest(Method.POST, "https://www.shop.example/market/api.php?op=addmerchantproducts", Response.Listener { response ->
                try {
                    val responseData = JSONObject(response)
                    Toast.makeText(this@AddProductsFish.applicationContext, responseData.getString("message"), Toast.LENGTH_LONG).show()
                    // The comparison is exact and case-sensitive, so a reworded server message
                    // falls into the else branch even if the add worked.
                    if (responseData.getString("message") == "Added successfully") {
                        val intent= Intent(this@AddProductsFish, AddProductsFish::class.java)
                        this@AddProductsFish.startActivity(intent)
                    } else {
                        val button = findViewById<Button>(R.id.add)
                        button.isEnabled = true
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }, Response.ErrorListener { volleyError -> Toast.makeText(this@AddProductsFish.applicationContext, volleyError.message, Toast.LENGTH_LONG).show() }) {
                override fun getParams(): Map<String, String> {
                    val params: MutableMap<String, String> = HashMap()
                    val shared = getSharedPreferences("activity", Context.MODE_PRIVATE)
                    val mobile = shared.getString("mobile", "")
                    params["merchant"] ="${mobile}"
                    val priceTV = findViewById<EditText>(R.id.price)
                    val priceT = priceTV.text.toString()
                    params["price"] = priceT

                    val product = findViewById<TextView>(R.id.product)
                    val products = product.text.toString()
                    params["product"] = products
                    return params
                }
            }
        val instance = VolleySingleton.getInstance()

        instance?.addToRequestQueue(stringRequest)
    }
    /**
     * Both share links are built before the dispatch, whichever item was chosen.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val prefs = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val mobile = prefs.getString("mobile", "")
        // The mobile is encoded as UTF-8 bytes with Base64.DEFAULT, which ends the output with a
        // newline. For example, "12345" becomes "MTIzNDU=" followed by a line break, and that
        // break is carried into both links.
        val m = mobile?.toByteArray(Charset.forName("UTF-8"))
        val encodedbytes = Base64.encodeToString(m, Base64.DEFAULT)
        // r and m1 differ only in the query key, r versus m. nav_share sends r and nav_share1
        // sends m1.
        var r = "https://www.shop.example/market/?r=$encodedbytes"
        var m1 = "https://www.shop.example/market/?m=$encodedbytes"
        when (item.itemId) {
            // nav_merchant, nav_dashboard and nav_go_back all open MerchantDashboard. Every branch
            // starts its target without finishing this activity.
            R.id.nav_merchant -> {
                val intent= Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }
            // The "switch" item opens Products.
            R.id.nav_merchant_switch -> {
                val intent= Intent(this, Products::class.java)
                startActivity(intent)
            }
            R.id.nav_dashboard -> {
                val intent= Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }
            R.id.nav_all_products -> {
                val intent= Intent(this, ShowAllProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_edit_products -> {
                val intent= Intent(this, EditProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_add_products -> {
                val intent= Intent(this, AddProductsDash::class.java)
                startActivity(intent)
            }
            R.id.nav_list_products -> {
                val intent= Intent(this, ListAllProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_set -> {
                val intent= Intent(this, SetMinimumOrder::class.java)
                startActivity(intent)
            }
            R.id.nav_stock -> {
                val intent= Intent(this, StockInventory::class.java)
                startActivity(intent)
            }
            R.id.nav_bulk -> {
                val intent= Intent(this, BulkDemand::class.java)
                startActivity(intent)
            }
            R.id.nav_order -> {
                val intent= Intent(this, OrderHistory::class.java)
                startActivity(intent)
            }
            R.id.nav_list_orders-> {
                val intent= Intent(this, ListOrders::class.java)
                startActivity(intent)
            }
            R.id.nav_today -> {
                val intent= Intent(this, TodaySales::class.java)
                startActivity(intent)
            }
            R.id.nav_history -> {
                val intent= Intent(this, History::class.java)
                startActivity(intent)
            }
            R.id.nav_list_customers -> {
                val intent= Intent(this, ListCustomers::class.java)
                startActivity(intent)
            }
            R.id.nav_pending -> {
                val intent= Intent(this, PendingOrders::class.java)
                startActivity(intent)
            }
            R.id.nav_delivery -> {
                val intent= Intent(this, DeliveryAddress::class.java)
                startActivity(intent)
            }
            R.id.nav_store -> {
                val intent= Intent(this, MerchantAddress::class.java)
                startActivity(intent)
            }
            R.id.nav_upi -> {
                val intent= Intent(this, Merchant::class.java)
                startActivity(intent)
            }
            R.id.nav_change -> {
                val intent= Intent(this, ChangePassword::class.java)
                startActivity(intent)
            }
            R.id.nav_go_back -> {
                val intent= Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }
            R.id.nav_share -> {
                // The subject and the body repeat the same promotional lines. Only the body
                // carries the link.
                val sharingIntent = Intent()
                sharingIntent.action = Intent.ACTION_SEND
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT,"Shop online your daily needs.\n+Buy Vegetables onlline\n+Buy Groceries onlline\n+Save time - Save money.\n")
                sharingIntent.putExtra(Intent.EXTRA_TEXT,"Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money.\n$r")
                sharingIntent.type = "text/plain"
                // A null title leaves the system chooser to use its default heading.
                startActivity(Intent.createChooser(sharingIntent, null))
            }
            R.id.nav_share1 -> {
                val sharingIntent = Intent()
                sharingIntent.action = Intent.ACTION_SEND
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT,"Shop online your daily needs.\n+Buy Vegetables onlline\n+Buy Groceries onlline\n+Save time - Save money.\n")
                sharingIntent.putExtra(Intent.EXTRA_TEXT,"Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money.\n$m1")
                sharingIntent.type = "text/plain"
                startActivity(Intent.createChooser(sharingIntent, null))
            }
            R.id.nav_veg -> {
                val intent= Intent(this, ProductsVegetables::class.java)
                startActivity(intent)
            }
            R.id.nav_fruits -> {
                val intent= Intent(this, Fruits::class.java)
                startActivity(intent)
            }
            R.id.nav_dairy -> {
                val intent= Intent(this, ProductsDairy::class.java)
                startActivity(intent)
            }
            R.id.nav_rice -> {
                val intent= Intent(this, ProductsRice::class.java)
                startActivity(intent)
            }
            R.id.nav_pulses -> {
                val intent= Intent(this, ProductsDals::class.java)
                startActivity(intent)
            }
            R.id.nav_spice -> {
                val intent= Intent(this, ProductsSpices::class.java)
                startActivity(intent)
            }
            R.id.nav_oils -> {
                val intent= Intent(this, ProductsOil::class.java)
                startActivity(intent)
            }
            R.id.nav_nuts -> {
                val intent= Intent(this, ProductsNuts::class.java)
                startActivity(intent)
            }
            R.id.nav_meat -> {
                val intent= Intent(this, ProductsMeat::class.java)
                startActivity(intent)
            }
            // This opens ProductFish, which is a different class from this AddProductsFish.
            R.id.nav_fish -> {
                val intent= Intent(this, ProductFish::class.java)
                startActivity(intent)
            }
            R.id.nav_clean -> {
                val intent= Intent(this, ProductsCleaning::class.java)
                startActivity(intent)
            }
            R.id.nav_toiletries -> {
                val intent= Intent(this, ProductsToiletries::class.java)
                startActivity(intent)
            }
            R.id.nav_pooja -> {
                val intent= Intent(this, ProductsPooja::class.java)
                startActivity(intent)
            }
            // Logout only starts Signout. This activity stays on the back stack.
            R.id.nav_logout->{
                val intent= Intent(this, Signout::class.java)
                startActivity(intent)
            }
        }

        // The drawer closes for every item, including ids that match no branch, and returning true
        // marks the selection as handled.
        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }
}
