/*
 * Lets a shop owner enter one stock item and post it to the shop's backend; the screen also
 * carries the app's navigation drawer. onCreate builds the drawer from the saved login entry,
 * refills the name and barcode fields from intent extras, and hides or shows the tax fields to
 * match the tax radio group. On submit, the checked tax answer picks addStockTax or addstock. Each
 * builds a single-attempt Volley POST whose form fields are read from the views when Volley asks
 * for the body. A reply whose message is the exact success text opens the product list; any other
 * message re-enables the submit button. The drawer handler opens other screens or shares a
 * referral link built from the stored mobile number.
 */
package com.evlarex.market

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Base64
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.android.material.navigation.NavigationView
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as its own drawer item listener, so onNavigationItemSelected below handles every menu tap
 * on this screen.
 */
class AddStock : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    /**
     * Set in onCreate before any other member uses them; the lateinit fields would throw if read
     * earlier.
     */
    lateinit var toolbar: Toolbar
    lateinit var drawerLayout: DrawerLayout
    lateinit var navView: NavigationView
    /**
     * Wires the toolbar and drawer, then reads the "activity" preferences, restores scanned text
     * from extras and registers the three view listeners; no request is sent until submit is
     * tapped.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_stock)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)
        // The toggle links the toolbar's hamburger icon to the drawer; syncState sets the icon to
        // match the drawer's current open or closed state.
        val toggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0)
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        navView.setNavigationItemSelectedListener(this)
        // The same "activity" preferences file supplies fullname and code here and mobile in the
        // request builders and the drawer handler.
        val entry = this.getSharedPreferences("activity", Context.MODE_PRIVATE)
        val fullname: String? = entry.getString("fullname", "")
        val headerview : View = navView.getHeaderView(0)
        val navUsername = headerview.findViewById<TextView>(R.id.logoname)
        navUsername.text = fullname
        val code = entry.getString("code", "")
        // Only a stored code of exactly "20" gets the merchant menu; any other value, including
        // the empty default, gets the plain menu.
        if (code == "20") {
            navView.inflateMenu(R.menu.nav_menu_merchant)
        } else{
            navView.inflateMenu(R.menu.nav_menu_plain)
        }

        val extras = intent.extras
        // The safe call turns a missing extra into the text "null", which is not "", so this
        // branch also runs when the extra is absent; only an empty string skips it.
        if((extras?.getString("textScan")).toString()!="") {
            val scanText : EditText = findViewById(R.id.scanText)
            scanText.setText (extras?.getString("textScan"))
        }
        // Same check for the barcode extra "txt". The keys match the ones the two scan icons below
        // put on their intents.
        if((extras?.getString("txt")).toString()!="") {
            val barCode : EditText = findViewById(R.id.barCode)
            barCode.setText (extras?.getString("txt"))
        }

        val taxGroup = findViewById<RadioGroup>(R.id.tax)
        // Runs on every change of the checked tax option and shows or hides the HSN, CGST and SGST
        // inputs together with their labels.
        taxGroup.setOnCheckedChangeListener(
            RadioGroup.OnCheckedChangeListener { group, _ ->
                val checkedId: Int = taxGroup.checkedRadioButtonId
                // Looks the button up by the group's checked id rather than the lambda's own id
                // argument; the id is cast to RadioButton without a null check.
                val checkedButton = findViewById<View>(checkedId) as RadioButton
                val answer = checkedButton.text.toString()
                // Tax fields are only shown for taxable products
                if(answer=="Yes"){
                    val hsn = findViewById<EditText>(R.id.hsnCode)
                    hsn.visibility=View.VISIBLE
                    val cgst = findViewById<EditText>(R.id.cgst)
                    cgst.visibility=View.VISIBLE
                    val sgst = findViewById<EditText>(R.id.sgst)
                    sgst.visibility=View.VISIBLE

                    val hsnLBl=findViewById<TextView>(R.id.hsnLbl)
                    hsnLBl.visibility=View.VISIBLE
                    val cgstLBl=findViewById<TextView>(R.id.cgstLbl)
                    cgstLBl.visibility=View.VISIBLE
                    val sgstLBl=findViewById<TextView>(R.id.sgstLbl)
                    sgstLBl.visibility=View.VISIBLE

                }else{
                    // Hidden fields keep whatever text they hold; addstock ignores them and sends
                    // fixed tax values instead.
                    val hsn = findViewById<EditText>(R.id.hsnCode)
                    hsn.visibility=View.GONE
                    val cgst = findViewById<EditText>(R.id.cgst)
                    cgst.visibility=View.GONE
                    val sgst = findViewById<EditText>(R.id.sgst)
                    sgst.visibility=View.GONE

                    val hsnLBl=findViewById<TextView>(R.id.hsnLbl)
                    hsnLBl.visibility=View.GONE
                    val cgstLBl=findViewById<TextView>(R.id.cgstLbl)
                    cgstLBl.visibility=View.GONE
                    val sgstLBl=findViewById<TextView>(R.id.sgstLbl)
                    sgstLBl.visibility=View.GONE
                }

            }
        )

        // The barcode scan icon opens AddStockSecond and passes the product name typed so far
        // under "textScan".
        val barSc = findViewById<ImageView>(R.id.barScan)
        barSc.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // That key is the one onCreate reads into scanText, so the name can be restored if
                // this screen is opened again with it.
                val intent = Intent(this@AddStock, AddStockSecond::class.java)
                val scanText: EditText = findViewById(R.id.scanText)
                intent.putExtra("textScan",scanText.text.toString())
                startActivity(intent)
            }
        })
        // The product scan icon mirrors the barcode one: it opens AddStockMain and passes the
        // current barcode text under "txt".
        val proSc = findViewById<ImageView>(R.id.productScan)
        proSc.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@AddStock, AddStockMain::class.java)
                val barCode: EditText = findViewById(R.id.barCode)
                intent.putExtra("txt",barCode.text.toString())
                startActivity(intent)
            }
        })

        val submitButton : Button = findViewById(R.id.submit)
        submitButton.setOnClickListener {
            // Reads the checked option again at click time, so the request always matches the tax
            // choice shown now. A tax option has to be checked, because the cast below has no null
            // check.
            val checkedId: Int = taxGroup.checkedRadioButtonId
            val checkedButton = findViewById<View>(checkedId) as RadioButton
            val answer = checkedButton.text.toString()
            // The label text decides the branch: exactly "Yes" sends the entered HSN, CGST and
            // SGST; any other label sends the fixed non-taxable values.
            if(answer=="Yes"){
                addStockTax()
            }else{
                addstock()
            }
        }

    }

    /**
     * Builds and queues the taxable version of the add request. The only difference from addstock
     * is that hsnCode, cgst and sgst come from the visible inputs.
     */
    private fun addStockTax() {
        // The taxable label is captured now, when the request is built, while the other fields are
        // read later inside getParams.
        val btn = findViewById<RadioButton>(findViewById<RadioGroup>(R.id.tax).checkedRadioButtonId)
        val taxable : String = btn.text.toString()
        val addStock = object : StringRequest(
            Method.POST,
            "https://www.grocery-shop.example/market/api.php?op=addStock",
            Response.Listener { response ->
                try {
                    // The reply must be a JSON object with a "message" field; getString throws
                    // JSONException if that field is missing, and the catch below handles it.
                    val obj = JSONObject(response)
                    Toast.makeText(applicationContext, obj.getString("message"), Toast.LENGTH_LONG).show()
                    // Success is an exact string match, so any change to the server's wording
                    // sends every reply down the retry branch.
                    if (obj.getString("message")=="Successfully added!") {
                        val intent = Intent(this@AddStock, ListAllProducts::class.java)
                        startActivity(intent)
                    }else{
                        // Re-enables submit so the user can correct the form and send again after
                        // the server rejects it.
                        val submit = findViewById<Button>(R.id.submit)
                        submit.isEnabled = true
                    }
                } catch (ex: JSONException) {
                    // A reply that is not valid JSON is only logged; the user sees no toast and
                    // the screen stays as it is.
                    ex.printStackTrace()
                }
            },
            Response.ErrorListener { volleyError ->
                Toast.makeText(applicationContext, volleyError.message, Toast.LENGTH_LONG).show()
            }) {
            // Volley calls getParams when it builds the form body after the request is queued, so
            // the field values are those in the views at that moment. Example: with quantity 5 and
            // price 40, the body carries quantity=5 and sellingPrice=40 as form fields.
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                val entry: SharedPreferences = this@AddStock.getSharedPreferences(
                    "activity",
                    Context.MODE_PRIVATE
                )
                // The logged-in user's mobile number, read from the same preferences as onCreate,
                // is sent as the merchant field.
                val mobile = entry.getString("mobile", "")
                val params: MutableMap<String, String> = HashMap()
                val scanText: EditText = findViewById(R.id.scanText)
                params["productName"] = scanText.text.toString()!!
                val barCode: EditText = findViewById(R.id.barCode)
                params["productCode"] = barCode.text.toString()!!
                val denomination: EditText = findViewById(R.id.denomination)
                params["denomination"] = denomination.text.toString()!!
                val weightage: Spinner = findViewById(R.id.weightage)
                // Sends the spinner's displayed item as text, so the server receives the label
                // itself rather than its position.
                params["weightage"] = weightage.selectedItem.toString()!!
                val sellingPrice: EditText = findViewById(R.id.sellingPrice)
                params["sellingPrice"] = sellingPrice.text.toString()!!
                val quantity: EditText = findViewById(R.id.quantity)
                params["quantity"] = quantity.text.toString()!!
                params["taxable"] = taxable
                params["merchant"] = mobile.toString()
                val hsnCode: EditText = findViewById(R.id.hsnCode)
                params["hsnCode"] = hsnCode.text.toString()!!
                val cgst: EditText = findViewById(R.id.cgst)
                params["cgst"] = cgst.text.toString()!!
                val sgst: EditText = findViewById(R.id.sgst)
                params["sgst"] = sgst.text.toString()!!
                return params
            }
        }
        // Timeout of 2500 ms with zero retries: each tap sends the request once, and a slow reply
        // ends in the error toast.
        addStock.retryPolicy = DefaultRetryPolicy(
            2500,
            0,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        // Because of the safe call, nothing is queued when getInstance returns null, and no toast
        // appears.
        VolleySingleton.getInstance()?.addToRequestQueue(addStock)
    }
    /**
     * Non-taxable twin of addStockTax: same URL, same response handling and same fields, except
     * the tax fields, which are fixed values.
     */
    private fun addstock() {
        val btn = findViewById<RadioButton>(findViewById<RadioGroup>(R.id.tax).checkedRadioButtonId)
        // Here the label is whatever non-"Yes" option is checked, and it is sent unchanged as the
        // taxable field.
        val taxable : String = btn.text.toString()
        val addStock = object : StringRequest(
            Method.POST,
            "https://www.grocery-shop.example/market/api.php?op=addStock",
            Response.Listener { response ->
                try {
                    val obj = JSONObject(response)
                    Toast.makeText(applicationContext, obj.getString("message"), Toast.LENGTH_LONG).show()
                    if (obj.getString("message")=="Successfully added!") {
                        val intent = Intent(this@AddStock, ListAllProducts::class.java)
                        startActivity(intent)
                    }else{
                        val submit = findViewById<Button>(R.id.submit)
                        submit.isEnabled = true
                    }
                } catch (ex: JSONException) {
                    ex.printStackTrace()
                }
            },
            Response.ErrorListener { volleyError ->
                Toast.makeText(applicationContext, volleyError.message, Toast.LENGTH_LONG).show()
            }) {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                val entry: SharedPreferences = this@AddStock.getSharedPreferences(
                    "activity",
                    Context.MODE_PRIVATE
                )
                val mobile = entry.getString("mobile", "")
                val params: MutableMap<String, String> = HashMap()
                val scanText: EditText = findViewById(R.id.scanText)
                params["productName"] = scanText.text.toString()!!
                val barCode: EditText = findViewById(R.id.barCode)
                params["productCode"] = barCode.text.toString()!!
                val denomination: EditText = findViewById(R.id.denomination)
                params["denomination"] = denomination.text.toString()!!
                val weightage: Spinner = findViewById(R.id.weightage)
                params["weightage"] = weightage.selectedItem.toString()!!
                val sellingPrice: EditText = findViewById(R.id.sellingPrice)
                params["sellingPrice"] = sellingPrice.text.toString()!!
                val quantity: EditText = findViewById(R.id.quantity)
                params["quantity"] = quantity.text.toString()!!
                params["taxable"] = taxable
                params["merchant"] = mobile.toString()
                // Non-taxable products are sent with neutral tax values
                params["hsnCode"] = "NA"
                // With CGST and SGST at "0" and HSN at "NA", the server gets every field in both
                // branches, so the form shape is the same whatever the tax choice.
                params["cgst"] = "0"
                params["sgst"] = "0"
                return params
            }
        }
        // Same single-attempt policy as the taxable request: one try, 2500 ms timeout.
        addStock.retryPolicy = DefaultRetryPolicy(
            2500,
            0,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        VolleySingleton.getInstance()?.addToRequestQueue(addStock)
    }

    /**
     * Builds both share links first, then starts the screen mapped to the tapped item. It always
     * closes the drawer and returns true, so the tap counts as handled even when no branch
     * matches.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val mobile= this.getSharedPreferences("activity", Context.MODE_PRIVATE).getString("mobile", "")
        var data: ByteArray? = null
        // When no mobile is stored, data stays null and goes to the encoder unchanged.
        if (mobile != null) {
            data = mobile.toByteArray(charset("UTF-8"))
        }
        // Share links carry the Base64-encoded mobile number
        val encodedMobile = Base64.encodeToString(data, Base64.DEFAULT)
        // The two links differ only in the query key: r for the customer share, m for the merchant
        // share, each with the same encoded number.
        val custCopyUrl = "https://www.grocery-shop.example/market/?r=$encodedMobile"
        val merchantCopyUrl = "https://www.grocery-shop.example/market/?m=$encodedMobile"
        // Most items just start one activity. Dashboard, go-back and merchant all open
        // MerchantDashboard. An id with no branch here starts nothing.
        when (item.itemId) {
            R.id.nav_dashboard -> {
                val intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }
            R.id.nav_logout -> {
                val intent = Intent(this, Signout::class.java)
                startActivity(intent)
            }
            R.id.nav_change -> {
                val intent = Intent(this, ChangePassword::class.java)
                startActivity(intent)
            }
            R.id.nav_delivery -> {
                val intent = Intent(this, DeliveryAddress::class.java)
                startActivity(intent)
            }
            R.id.nav_order -> {
                val intent = Intent(this, OrderHistory::class.java)
                startActivity(intent)
            }
            R.id.nav_list_products -> {
                val intent = Intent(this, ListAllProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_list_customers -> {
                val intent = Intent(this, ListCustomers::class.java)
                startActivity(intent)
            }
            R.id.nav_list_orders -> {
                val intent = Intent(this, ListOrders::class.java)
                startActivity(intent)
            }
            R.id.nav_upi -> {
                val intent = Intent(this, Merchant::class.java)
                startActivity(intent)
            }
            R.id.nav_history -> {
                val intent = Intent(this, History::class.java)
                startActivity(intent)
            }
            R.id.nav_pending -> {
                val intent = Intent(this, PendingOrders::class.java)
                startActivity(intent)
            }
            R.id.nav_store -> {
                val intent = Intent(this, MerchantAddress::class.java)
                startActivity(intent)
            }
            R.id.nav_set -> {
                val intent = Intent(this, SetMinimumOrder::class.java)
                startActivity(intent)
            }
            R.id.nav_fish -> {
                val intent = Intent(this, ProductFish::class.java)
                startActivity(intent)
            }
            R.id.nav_fruits -> {
                val intent = Intent(this, Fruits::class.java)
                startActivity(intent)
            }
            R.id.nav_bulk -> {
                val intent = Intent(this, BulkDemand::class.java)
                startActivity(intent)
            }
            R.id.nav_go_back -> {
                val intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }
            R.id.nav_merchant -> {
                val intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }
            R.id.nav_merchant_switch -> {
                val intent = Intent(this, Products::class.java)
                startActivity(intent)
            }
            R.id.nav_add_products -> {
                val intent = Intent(this, AddProductsDash::class.java)
                startActivity(intent)
            }
            // Opens a fresh AddStock on top of this one, with empty extras, rather than staying on
            // the current screen.
            R.id.nav_add_stock -> {
                val intent = Intent(this, AddStock::class.java)
                startActivity(intent)
            }
            R.id.nav_stock -> {
                val intent = Intent(this, StockInventory::class.java)
                startActivity(intent)
            }
            R.id.nav_all_products -> {
                val intent = Intent(this, ShowAllProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_edit_products -> {
                val intent = Intent(this, EditProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_today -> {
                val intent = Intent(this, TodaySales::class.java)
                startActivity(intent)
            }
            // Offers the customer link through the system share chooser as plain text, with the
            // promo text as subject and as the body before the link.
            R.id.nav_share -> {
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Shop online your daily needs.\n+Buy Vegetables onlline\n+Buy Groceries onlline\n+Save time - Save money.\n")
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money.\n$custCopyUrl")
                sendIntent.type = "text/plain"
                startActivity(Intent.createChooser(sendIntent, null))
            }
            // Same share sheet and text as nav_share, but it ends with the merchant link instead
            // of the customer one.
            R.id.nav_share1 -> {
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Shop online your daily needs.\n+Buy Vegetables onlline\n+Buy Groceries onlline\n+Save time - Save money.\n")
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money.\n$merchantCopyUrl")
                sendIntent.type = "text/plain"
                startActivity(Intent.createChooser(sendIntent, null))
            }
            R.id.nav_rice -> {
                val intent = Intent(this, ProductsRice::class.java)
                startActivity(intent)
            }
            R.id.nav_spice -> {
                val intent = Intent(this, ProductsSpices::class.java)
                startActivity(intent)
            }
            R.id.nav_toiletries -> {
                val intent = Intent(this, ProductsToiletries::class.java)
                startActivity(intent)
            }
            R.id.nav_clean -> {
                val intent = Intent(this, ProductsCleaning::class.java)
                startActivity(intent)
            }
            R.id.nav_pooja -> {
                val intent = Intent(this, ProductsPooja::class.java)
                startActivity(intent)
            }
            R.id.nav_pulses -> {
                val intent = Intent(this, ProductsDals::class.java)
                startActivity(intent)
            }
            R.id.nav_oils -> {
                val intent = Intent(this, ProductsOil::class.java)
                startActivity(intent)
            }
            R.id.nav_dairy -> {
                val intent = Intent(this, ProductsDairy::class.java)
                startActivity(intent)
            }
            R.id.nav_meat -> {
                val intent = Intent(this, ProductsMeat::class.java)
                startActivity(intent)
            }
            R.id.nav_nuts -> {
                val intent = Intent(this, ProductsNuts::class.java)
                startActivity(intent)
            }
            R.id.nav_veg -> {
                val intent = Intent(this, ProductsVegetables::class.java)
                startActivity(intent)
            }
        }
        // Closes the drawer after every tap, including a share tap or a tap on an unmatched id, so
        // it never stays open over the next screen.
        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }
}
