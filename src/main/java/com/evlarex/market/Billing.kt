/*
 * Runs one billing screen for a merchant. A product is looked up by a scanned code or a typed
 * name, its details fill the form, the amount follows quantity times price, and the line is posted
 * to the server. onCreate wires the drawer, picks the merchant or plain menu from a stored code,
 * makes sure a token is stored in the "activity" preferences, and starts a code lookup when the
 * launching intent has a "txt" extra. Both lookup methods share datalist and write its first
 * product into the form views, and both posting methods read those same views back as form fields,
 * so a lookup fills what a post later sends. Posting through add starts a new Billing on success,
 * while next leads to BillingSummary; the drawer handler opens other screens or shares a link
 * built from the stored mobile number.
 */
package com.evlarex.market

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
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
import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.ParsedRequestListener
import com.google.android.material.navigation.NavigationView
import com.evlarex.market.model.Regres
import com.evlarex.market.model.dataProducts
import java.math.BigDecimal
import java.nio.charset.Charset
import java.util.HashMap
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements the drawer callback itself, so onCreate can pass this activity to navView as its item
 * listener.
 */
class Billing : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * toolbar, drawerLayout and navView are bound in onCreate; reading one of them before it is
     * assigned throws UninitializedPropertyAccessException.
     */
    lateinit var toolbar: Toolbar
    lateinit var drawerLayout: DrawerLayout
    lateinit var navView: NavigationView
    lateinit var imageView: ImageView

    /**
     * Filled only by the two lookup callbacks. Both append to this same list and then read element
     * 0 from it.
     */
    private val datalist = mutableListOf<dataProducts>()
    /**
     * Binds views and listeners. The only network call started here is the code lookup, and it
     * starts only when the launching intent carries a "txt" extra.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_billing)

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)
        val toggle = ActionBarDrawerToggle(
            this, drawerLayout, toolbar, 0, 0
        )
        drawerLayout.addDrawerListener(toggle)
        // syncState makes the toolbar icon match the drawer's current open or closed state, and
        // the listener added above lets the toggle follow later drawer slides.
        toggle.syncState()
        navView.setNavigationItemSelectedListener(this)
        // show the user's name in the navigation header
        val sharedPref = getSharedPreferences("activity", Context.MODE_PRIVATE)
        // Every preference read and write in this class uses the private "activity" file. A
        // missing "fullname" leaves the header name empty.
        val fullName = sharedPref.getString("fullname", "")

        // Index 0 is the first header view attached to navView; the name label is looked up inside
        // it, not in the activity layout.
        val headerView = navView.getHeaderView(0)
        val navUsername : TextView = headerView.findViewById(R.id.logoname)
        navUsername.setText(fullName)

        // get status code from shared preferences
        val code = sharedPref?.getString("code", "")

        val editor = sharedPref.edit()
        // A random UUID is stored as "token" the first time no token exists. Later launches write
        // back the stored value, so every post from this install sends the same token until the
        // preference is cleared.
        val id = sharedPref.getString("token", "")

        if (id == "") {
            editor.putString("token", UUID.randomUUID().toString())
        } else {
            editor.putString("token", id)
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // getParams can read the token right away.
        editor.apply()

        // Only the exact string "20" selects the merchant menu; a missing code, read as "", falls
        // to the plain menu. The inflated menu decides which item ids, and so which branches of
        // onNavigationItemSelected, can occur.
        if (code == "20") {
            navView.inflateMenu(R.menu.nav_menu_merchant)
        } else {
            navView.inflateMenu(R.menu.nav_menu_plain)
        }

        // A typed name with no product code yet triggers a name lookup. Every other case opens
        // BillingSecond. Example: name "rice" with code "" runs findProductByName; name "" or an
        // already filled code opens BillingSecond.
        findViewById<ImageView>(R.id.scan).setOnClickListener {
            val pName = findViewById<EditText>(R.id.productName).text.toString()
            val pCode = findViewById<TextView>(R.id.productCode).text.toString()
            if(pName != "" && pCode == ""){
                findProductByName()
            }else{
                val intent = Intent(this, BillingSecond::class.java)
                startActivity(intent)
            }
        }

        // A "txt" extra means the screen was started with a code to look up; findProductByCode
        // reads the same extra again from getIntent.
        val extras = intent.extras
        val txt = extras?.getString("txt")
        if (txt != null){
            findProductByCode()
        }

        // Only onTextChanged does work. The amount is recomputed from the price field whenever the
        // quantity text changes; editing the price alone does not recompute it.
        findViewById<EditText>(R.id.quantity).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            // By the time onTextChanged runs, the field already holds the new text, so reading
            // quantity here sees the edit just made.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val qq = findViewById<EditText>(R.id.quantity).text.toString()
                val pp = findViewById<EditText>(R.id.price).text.toString()

                // An empty quantity counts as 1, so the amount equals the price. With a quantity,
                // amount = quantity × price: 3 × 40 gives 120. A price not yet found counts as 0.
                if(qq == ""){
                    var amount : BigDecimal = BigDecimal.ZERO
                    amount = (pp.toBigDecimalOrNull() ?: BigDecimal.ZERO)*BigDecimal.ONE

                    // The amount field is written only for a positive result, so a zero or missing
                    // price leaves the amount shown before unchanged.
                    if(amount > BigDecimal.ZERO){
                        findViewById<EditText>(R.id.amount).setText(amount.toPlainString())
                    }
                } else {

                    var mul : BigDecimal = BigDecimal.ZERO
                    // BigDecimal keeps the scale of the operands. Example: quantity "2.5" and
                    // price "40" give 100.0, shown as "100.0", while "3" and "40" show "120".
                    mul = qq.toBigDecimal() * (pp.toBigDecimalOrNull() ?: BigDecimal.ZERO)

                    if(mul > BigDecimal.ZERO){
                        findViewById<EditText>(R.id.amount).setText(mul.toPlainString())
                    }
                }
            }
        })

        // Posts the current line through tempBill; when the reply is a success, a new Billing
        // screen is started.
        findViewById<Button>(R.id.add).setOnClickListener {
            tempBill()
        }

        findViewById<Button>(R.id.next).setOnClickListener {
            val qq = findViewById<EditText>(R.id.quantity).text.toString()
            val pc = findViewById<TextView>(R.id.productCode).text.toString()
            val pn = findViewById<EditText>(R.id.productName).text.toString()
            val aa = findViewById<EditText>(R.id.amount).text.toString()
            // If any of quantity, product code, name or amount is empty, BillingSummary opens with
            // no post. Only a complete line is sent first, through tempBillNext, which then opens
            // BillingSummary itself on success.
            if(qq == "" || pc == "" || pn == "" || aa == ""){
                val intent = Intent(this, BillingSummary::class.java)
                startActivity(intent)
            } else {
                tempBillNext()
            }
        }
    }

    /**
     * Posts the form as one bill line to the tempBill operation. The reply must be JSON with a
     * "message" string, which is shown as a toast. Only the exact text "Added successfully" counts
     * as success; any other message re-enables the add button and keeps this screen. A reply that
     * is not JSON or lacks "message" raises JSONException, which is only printed, with no toast.
     * Network errors show the Volley error message instead.
     */
    private fun tempBill() {
        val addRequest = object : StringRequest(
            Method.POST, "https://www.shop-backend.example/market/api.php?op=tempBill",
            Response.Listener { response ->
                try {
                    val jsonObject = JSONObject(response)
                    Toast.makeText(applicationContext, jsonObject.getString("message"), Toast.LENGTH_LONG)
                        .show()

                    if (jsonObject.getString("message") == "Added successfully") {
                        // Inside the listener lambda, this is the Billing activity, because
                        // constructor arguments of the object expression are evaluated outside it.
                        // The new Billing gets no "txt" extra, so no lookup runs there, and the
                        // current screen is not finished.
                        val intent = Intent(this, Billing::class.java)
                        startActivity(intent)
                    } else {
                        findViewById<Button>(R.id.add).isEnabled = true
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            },
            Response.ErrorListener { volleyError ->
                Toast.makeText(applicationContext, volleyError.message, Toast.LENGTH_LONG).show()
            }) {

            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()

                val sharedPref = getSharedPreferences("activity", Context.MODE_PRIVATE)
                val mMobile = sharedPref.getString("mobile", "")
                val mToken = sharedPref.getString("token", "")

                params["merchant"] = "$mMobile"
                params["sellingPrice"] = findViewById<EditText>(R.id.price).text.toString()
                params["amount"] = findViewById<EditText>(R.id.amount).text.toString()
                params["weightage"] = findViewById<TextView>(R.id.weightage).text.toString()
                params["denomination"] = findViewById<TextView>(R.id.denomination).text.toString()
                params["cgst"] = findViewById<TextView>(R.id.cgst).text.toString()
                params["sgst"] = findViewById<TextView>(R.id.sgst).text.toString()
                params["hsnCode"] = findViewById<TextView>(R.id.hsnCode).text.toString()
                params["productName"] = findViewById<EditText>(R.id.productName).text.toString()
                params["productCode"] = findViewById<TextView>(R.id.productCode).text.toString()
                params["quantity"] = findViewById<EditText>(R.id.quantity).text.toString()
                params["stock"] = findViewById<TextView>(R.id.quantityTV).text.toString()
                params["token"] = "$mToken"

                return params
            }
        }
        // If getInstance returns null, the safe call skips queueing, so nothing is sent and no
        // toast appears.
        VolleySingleton.getInstance()?.addToRequestQueue(addRequest)
    }

    /**
     * Sends the same operation with the same fields as tempBill; only the success target differs,
     * BillingSummary instead of a new Billing. A non-success message re-enables the add button,
     * not next.
     */
    private fun tempBillNext() {
        val addRequest = object : StringRequest(
            Method.POST, "https://www.shop-backend.example/market/api.php?op=tempBill",
            Response.Listener { response ->
                try {
                    val jsonObject = JSONObject(response)
                    Toast.makeText(applicationContext, jsonObject.getString("message"), Toast.LENGTH_LONG)
                        .show()

                    if (jsonObject.getString("message") == "Added successfully") {
                        val intent = Intent(this, BillingSummary::class.java)
                        startActivity(intent)
                    } else {
                        findViewById<Button>(R.id.add).isEnabled = true
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            },
            Response.ErrorListener { volleyError ->
                Toast.makeText(applicationContext, volleyError.message, Toast.LENGTH_LONG).show()
            }) {

            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()

                val sharedPref = getSharedPreferences("activity", Context.MODE_PRIVATE)
                val mMobile = sharedPref.getString("mobile", "")
                val mToken = sharedPref.getString("token", "")

                params["merchant"] = "$mMobile"
                params["sellingPrice"] = findViewById<EditText>(R.id.price).text.toString()
                params["weightage"] = findViewById<TextView>(R.id.weightage).text.toString()
                params["amount"] = findViewById<EditText>(R.id.amount).text.toString()
                params["denomination"] = findViewById<TextView>(R.id.denomination).text.toString()
                params["cgst"] = findViewById<TextView>(R.id.cgst).text.toString()
                params["sgst"] = findViewById<TextView>(R.id.sgst).text.toString()
                params["hsnCode"] = findViewById<TextView>(R.id.hsnCode).text.toString()
                params["productName"] = findViewById<EditText>(R.id.productName).text.toString()
                params["productCode"] = findViewById<TextView>(R.id.productCode).text.toString()
                params["quantity"] = findViewById<EditText>(R.id.quantity).text.toString()
                params["stock"] = findViewById<TextView>(R.id.quantityTV).text.toString()
                params["token"] = "$mToken"

                return params
            }
        }
        VolleySingleton.getInstance()?.addToRequestQueue(addRequest)
    }

    /**
     * The scanned code is percent-encoded with Uri.encode, so spaces or "&" stay inside pCode; the
     * mobile number is appended as it is. The reply is parsed into Regres, and a null reply or
     * null products list adds nothing, which gives the "Product not found" toast while datalist is
     * still empty.
     */
    private fun findProductByCode() {
        val intent = getIntent()
        val extras = intent.extras
        val txt: String? = extras?.getString("txt")

        val sharedPref = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val mMobile = sharedPref.getString("mobile", "")

        // The library is set up again before every lookup, both here and in findProductByName.
        AndroidNetworking.initialize(this)
        AndroidNetworking.get("https://shop-backend.example/market/api.php?op=getProductsBarCode&pCode=${Uri.encode(txt)}" + "&merchant=" + "$mMobile")
            .build()
            .getAsObject(
                Regres::class.java,
                object : ParsedRequestListener<Regres> {
                    override fun onResponse(response: Regres?) {
                        // datalist is only added to and never cleared, so index 0 stays the first
                        // product loaded in this activity instance.
                        datalist.addAll(response?.products.orEmpty())
                        if (datalist.isEmpty()) {
                            Toast.makeText(applicationContext, "Product not found", Toast.LENGTH_LONG).show()
                            return
                        }
                        // Each view gets a string template of one product value. quantityTV
                        // receives the product's quantity, which the posts later send as "stock".
                        val data = datalist[0]
                        findViewById<EditText>(R.id.productName).setText("${data.productName}")
                        findViewById<EditText>(R.id.price).setText("${data.sellingPrice}")
                        findViewById<TextView>(R.id.cgst).setText("${data.cgst}")
                        findViewById<TextView>(R.id.sgst).setText("${data.sgst}")
                        findViewById<TextView>(R.id.hsnCode).setText("${data.hsnCode}")
                        findViewById<TextView>(R.id.weightage).setText("${data.weightage}")
                        findViewById<TextView>(R.id.productCode).setText("${data.productCode}")
                        findViewById<TextView>(R.id.denomination).setText("${data.denomination}")
                        findViewById<TextView>(R.id.quantityTV).setText("${data.quantity}")

                    }

                    // Left empty, so a failed lookup leaves the form unchanged and shows no
                    // message.
                    override fun onError(error: ANError) {
                    }
                })
    }

    /**
     * Same as findProductByCode, but the text in the product-name field is sent as pCode instead
     * of the scanned extra.
     */
    private fun findProductByName() {
        // Shares datalist with findProductByCode. Once any earlier lookup in this activity has
        // returned products, the form is filled again from that first product, not from this
        // reply.
        val sharedPref = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val mMobile = sharedPref.getString("mobile", "")

        AndroidNetworking.initialize(this)
        // The typed name is percent-encoded before it is sent as pCode; example: "basmati rice"
        // goes out as "basmati%20rice".
        AndroidNetworking.get("https://shop-backend.example/market/api.php?op=getProductsBarCode&pCode=" + Uri.encode(findViewById<EditText>(R.id.productName).text.toString()) +"&merchant=" + "$mMobile")
            .build()
            .getAsObject(
                Regres::class.java,
                object : ParsedRequestListener<Regres> {
                    override fun onResponse(response: Regres?) {
                        datalist.addAll(response?.products.orEmpty())
                        if (datalist.isEmpty()) {
                            Toast.makeText(applicationContext, "Product not found", Toast.LENGTH_LONG).show()
                            return
                        }
                        val data = datalist[0]
                        findViewById<EditText>(R.id.productName).setText("${data.productName}")
                        findViewById<EditText>(R.id.price).setText("${data.sellingPrice}")
                        findViewById<TextView>(R.id.cgst).setText("${data.cgst}")
                        findViewById<TextView>(R.id.sgst).setText("${data.sgst}")
                        findViewById<TextView>(R.id.hsnCode).setText("${data.hsnCode}")
                        findViewById<TextView>(R.id.weightage).setText("${data.weightage}")
                        findViewById<TextView>(R.id.productCode).setText("${data.productCode}")
                        findViewById<TextView>(R.id.denomination).setText("${data.denomination}")
                        findViewById<TextView>(R.id.quantityTV).setText("${data.quantity}")

                    }

                    // Empty like the code lookup's handler, so network or parse failures pass
                    // silently.
                    override fun onError(error: ANError) {
                    }
                })
    }

    /**
     * Opens the screen for the tapped item, or a share chooser for the two share items. An id with
     * no branch starts nothing. Returning true marks the item as handled.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val sharedPref = getSharedPreferences(
            "activity", Context.MODE_PRIVATE)
        val mobile = sharedPref.getString("mobile", "")
        // The stored mobile number is turned into UTF-8 bytes and Base64-encoded with DEFAULT
        // flags. link carries the result as the "r" query value and linkm as the "m" value; the
        // share branches use them.
        val bytess = mobile?.toByteArray(Charset.forName("UTF-8"))
        val base64 = android.util.Base64.encodeToString(bytess, android.util.Base64.DEFAULT)
        val link = "https://www.shop-backend.example/market/?r=" + base64
        val linkm = "https://www.shop-backend.example/market/?m=" + base64
        // Used by the plain navigation branches. The share branches declare their own local
        // intent, which shadows this one.
        var intent: Intent? = null

        when (item.itemId) {
            // nav_go_back, nav_dashboard and nav_merchant all open MerchantDashboard.
            R.id.nav_go_back -> {
                intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }

            R.id.nav_dashboard -> {
                intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }
            R.id.nav_merchant -> {
                intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }
            R.id.nav_all_products -> {
                intent = Intent(this, ShowAllProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_add_products -> {
                intent = Intent(this, AddProductsDash::class.java)
                startActivity(intent)
            }
            R.id.nav_edit_products -> {
                intent = Intent(this, EditProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_today -> {
                intent = Intent(this, TodaySales::class.java)
                startActivity(intent)
            }
            R.id.nav_pending -> {
                intent = Intent(this, PendingOrders::class.java)
                startActivity(intent)
            }
            R.id.nav_history -> {
                intent = Intent(this, History::class.java)
                startActivity(intent)
            }
            R.id.nav_order -> {
                intent = Intent(this, OrderHistory::class.java)
                startActivity(intent)
            }
            R.id.nav_delivery -> {
                intent = Intent(this, DeliveryAddress::class.java)
                startActivity(intent)
            }
            R.id.nav_store -> {
                intent = Intent(this, MerchantAddress::class.java)
                startActivity(intent)
            }
            R.id.nav_change -> {
                intent = Intent(this, ChangePassword::class.java)
                startActivity(intent)
            }
            R.id.nav_upi -> {
                intent = Intent(this, Merchant::class.java)
                startActivity(intent)
            }
            // nav_share1 appends linkm, the "m" link, while nav_share appends link, the "r" link.
            // In both, the subject is the same promotion text without a link, and the body adds
            // the link at the end.
            R.id.nav_share1 -> {
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    "Shop online your daily needs." +
                            "\n+Buy Vegetables onlline" +
                            "\n+Buy Groceries onlline" +
                            "\n+Save time - Save money.\n"
                )
                intent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Shop online your daily needs." +
                            "\n+Buy Vegetables onlline." +
                            "\n+Buy Groceries onlline." +
                            "\n+Save time - Save money.\n" + linkm
                )
                intent.type = "text/plain"
                // A null chooser title lets the system show its default title; the user then picks
                // the app that receives the text/plain message.
                startActivity(Intent.createChooser(intent, null))
            }
            R.id.nav_share -> {
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    "Shop online your daily needs." +
                            "\n+Buy Vegetables onlline" +
                            "\n+Buy Groceries onlline" +
                            "\n+Save time - Save money.\n"
                )
                intent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Shop online your daily needs." +
                            "\n+Buy Vegetables onlline." +
                            "\n+Buy Groceries onlline." +
                            "\n+Save time - Save money.\n" + link
                )
                intent.type = "text/plain"
                startActivity(Intent.createChooser(intent, null))
            }
            R.id.nav_merchant_switch -> {
                intent = Intent(this, Products::class.java)
                startActivity(intent)
            }
            R.id.nav_veg -> {
                intent = Intent(this, ProductsVegetables::class.java)
                startActivity(intent)
            }
            R.id.nav_dairy -> {
                intent = Intent(this, ProductsDairy::class.java)
                startActivity(intent)
            }
            R.id.nav_pooja -> {
                intent = Intent(this, ProductsPooja::class.java)
                startActivity(intent)
            }
            R.id.nav_logout -> {
                intent = Intent(this, Signout::class.java)
                startActivity(intent)
            }
            R.id.nav_rice -> {
                intent = Intent(this, ProductsRice::class.java)
                startActivity(intent)
            }
            R.id.nav_nuts -> {
                intent = Intent(this, ProductsNuts::class.java)
                startActivity(intent)
            }
            R.id.nav_oils -> {
                intent = Intent(this, ProductsOil::class.java)
                startActivity(intent)
            }
            R.id.nav_pulses -> {
                intent = Intent(this, ProductsDals::class.java)
                startActivity(intent)
            }
            R.id.nav_spice -> {
                intent = Intent(this, ProductsSpices::class.java)
                startActivity(intent)
            }
            R.id.nav_meat -> {
                intent = Intent(this, ProductsMeat::class.java)
                startActivity(intent)
            }
            R.id.nav_fish -> {
                intent = Intent(this, ProductFish::class.java)
                startActivity(intent)
            }
            R.id.nav_set -> {
                intent = Intent(this, SetMinimumOrder::class.java)
                startActivity(intent)
            }
            R.id.nav_list_products -> {
                intent = Intent(this, ListAllProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_list_orders -> {
                intent = Intent(this, ListOrders::class.java)
                startActivity(intent)
            }
            R.id.nav_list_customers -> {
                intent = Intent(this, ListCustomers::class.java)
                startActivity(intent)
            }
            R.id.nav_fruits -> {
                intent = Intent(this, Fruits::class.java)
                startActivity(intent)
            }
            R.id.nav_clean -> {
                intent = Intent(this, ProductsCleaning::class.java)
                startActivity(intent)
            }
            R.id.nav_toiletries -> {
                intent = Intent(this, ProductsToiletries::class.java)
                startActivity(intent)
            }
            R.id.nav_stock -> {
                intent = Intent(this, StockInventory::class.java)
                startActivity(intent)
            }
            R.id.nav_bulk -> {
                intent = Intent(this, BulkDemand::class.java)
                startActivity(intent)
            }
        }

        // Runs after every item, matched or not, so the drawer is closed before the handler
        // returns.
        drawerLayout.closeDrawer(GravityCompat.START)

        return true
    }
}
