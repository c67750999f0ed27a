/*
 * Presents a paid-license checkout screen for a merchant. Three plan radios each fill the note and
 * amount fields, and the Pay button turns those fields into a UPI deep link that is handed to
 * whichever payment app the user picks. The payment app's reply comes back through
 * onActivityResult, where a "SUCCESS" status passes the amount on to GoNextMerchant. A separate
 * Join button posts the stored mobile number to the server through the Volley queue and opens
 * AddProductsDash when the server returns the exact success message. The drawer maps each menu
 * item to an activity or a share sheet, and these paths read the same "activity" SharedPreferences
 * file.
 */
package com.evlarex.market

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.style.StrikethroughSpan
import android.util.Base64
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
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
import com.google.android.material.navigation.NavigationView
import com.evlarex.market.model.StoreDetails
import com.squareup.picasso.Picasso
import java.nio.charset.Charset
import java.util.ArrayList
import java.util.HashMap
import org.json.JSONException
import org.json.JSONObject

/**
 * Registers itself as the drawer's item listener, so every drawer tap reaches
 * onNavigationItemSelected below.
 */
class PaymentMerchant : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    private val GOOGLE_PAY_PACKAGE_NAME = "com.google.android.apps.nbu.paisa.user"

    lateinit var toolbar: Toolbar
    lateinit var drawerLayout: DrawerLayout
    lateinit var navView: NavigationView
    internal var UPI_PAYMENT = 0
    lateinit var btnPay: Button
    /**
     * Ties the chooser launch in the Pay handler to the check in onActivityResult; both use this
     * value, and a result with any other request code is ignored.
     */
    private val GOOGLE_PAY_REQUEST_CODE = 123

    private lateinit var imageView: ImageView
    private val datalist: MutableList<StoreDetails> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_merchant)
        val appUpdateChecker = AppUpdateChecker(this)
        appUpdateChecker.checkForUpdate(false)

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)
        // The toggle has to be added as a drawer listener and then synced so the toolbar icon
        // follows the drawer's open or closed state.
        val toggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0)
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        navView.setNavigationItemSelectedListener(this)


        // Both reads fall back to an empty string when the key is absent, so a missing
        // freelancerType leaves the layout's default panels in place.
        val preferences = getSharedPreferences("activity", Context.MODE_PRIVATE)

        val fullname = preferences.getString("fullname", "")
        val freelancerType = preferences.getString("freelancerType", "")
        val hView = navView.getHeaderView(0)


        val logoName = hView.findViewById<View>(R.id.logoname) as TextView
        hView.findViewById<ImageView>(R.id.imageView)
        logoName.text = fullname

        imageView = findViewById<ImageView>(R.id.slider)
        // Picasso loads the banner asynchronously, so the rest of the screen is usable before the
        // image arrives.
        val mImageLoader = Picasso.get().load("https://www.shop.example/market/offer.jpg")
        mImageLoader.into(imageView)


        // Only the exact string "Yes" switches to the prepaid-only layout: the selector row and
        // the postpaid panel are hidden, and the prepaid panel is shown.
        if (freelancerType == "Yes") {

            (findViewById<View>(R.id.radioSelva) as LinearLayout).visibility = View.GONE
            (findViewById<View>(R.id.prepaid) as LinearLayout).visibility = View.VISIBLE
            (findViewById<View>(R.id.postpaid) as LinearLayout).visibility = View.GONE
        }

        (findViewById<View>(R.id.paySub3) as RadioButton).text = "Pay ₹999 - for 1 month"
        (findViewById<View>(R.id.paySub2) as RadioButton).setText("Pay ₹11988 " + " ₹7192" + " - for 12 months (save 40%)", TextView.BufferType.SPANNABLE)
        // The cast works only because the text was set with BufferType.SPANNABLE. The span from 4
        // to 10 covers "₹11988": index 4 is the rupee sign and 5 through 9 are the digits. This
        // strikes out the list price and leaves the offer price plain.
        val text: Spannable = (findViewById<View>(R.id.paySub2) as RadioButton).text as Spannable
        text.setSpan(StrikethroughSpan(), 4, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        (findViewById<View>(R.id.paySub1) as RadioButton).setText("Pay ₹2997 " + " ₹2637" + " - for 3 months (save 12%)", TextView.BufferType.SPANNABLE)
        // This follows the same pattern for the 3-month label. Here indices 4 to 9 cover "₹2997",
        // one character shorter because the list price has four digits.
        val text1: Spannable = (findViewById<View>(R.id.paySub1) as RadioButton).text as Spannable
        text1.setSpan(StrikethroughSpan(), 4, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)


        // Each plan radio writes the note and the amount together, so the link's tn and am values
        // describe the same plan. The amounts match the unstruck prices in the labels, for example
        // 2637 for the 3-month option.
        findViewById<View>(R.id.paySub1).setOnClickListener {
            (findViewById<View>(R.id.note) as EditText).setText("License fee for 3 months")
            (findViewById<View>(R.id.amount_et) as TextView).text = "2637"
        }

        findViewById<View>(R.id.paySub2).setOnClickListener {
            (findViewById<View>(R.id.note) as EditText).setText("License fee for 12 months")
            (findViewById<View>(R.id.amount_et) as TextView).text = "7192"
        }

        findViewById<View>(R.id.paySub3).setOnClickListener {
            (findViewById<View>(R.id.note) as EditText).setText("License fee for 1 month")
            (findViewById<View>(R.id.amount_et) as TextView).text = "999"
        }

        // radio1 and radio2 swap the prepaid and postpaid panels, so exactly one of the two is
        // visible after either tap.
        findViewById<View>(R.id.radio1).setOnClickListener {
            (findViewById<View>(R.id.postpaid) as LinearLayout).visibility = View.GONE
            (findViewById<View>(R.id.prepaid) as LinearLayout).visibility = View.VISIBLE
        }

        findViewById<View>(R.id.radio2).setOnClickListener {
            (findViewById<View>(R.id.postpaid) as LinearLayout).visibility = View.VISIBLE
            (findViewById<View>(R.id.prepaid) as LinearLayout).visibility = View.GONE
        }


        val intent = intent
        val extras = intent.extras
        if (extras != null) {
            extras.getString("amount")
        }

        btnPay = findViewById(R.id.send)
        btnPay.setOnClickListener {


            val uri = Uri.Builder()
                .scheme("upi")
                .authority("pay")
                .appendQueryParameter("pa", "merchant@examplebank")
                .appendQueryParameter("pn", (findViewById<View>(R.id.name) as TextView).text.toString())
                .appendQueryParameter("mc", "1234")
                .appendQueryParameter("tr", "123456789")
                .appendQueryParameter("tn", (findViewById<View>(R.id.note) as EditText).text.toString())
                .appendQueryParameter("am",(findViewById<View>(R.id.amount_et) as TextView).text.toString())
                .appendQueryParameter("cu", "INR")
                .appendQueryParameter("url", "https://shop.example/market")
                .build()


            // ACTION_VIEW on a upi: URI lets any installed app that handles that scheme take the
            // payment.
            val upiPayIntent = Intent(Intent.ACTION_VIEW)
            upiPayIntent.data = uri
            // will always show a dialog to user to choose an app
            val chooser = Intent.createChooser(upiPayIntent, "Pay with")

            // check if intent resolves
            if (null != chooser.resolveActivity(packageManager)) {
                // Launching for a result is what lets the payment app's reply arrive in
                // onActivityResult with this request code.
                startActivityForResult(chooser, GOOGLE_PAY_REQUEST_CODE)
            } else {
                Toast.makeText(this@PaymentMerchant, "No UPI app found, please install one to continue", Toast.LENGTH_SHORT).show()
            }
        }


        // The Join button skips payment entirely and goes straight to the server call in login.
        findViewById<View>(R.id.join).setOnClickListener({ v -> login() })

    }

    /**
     * Posts the stored mobile number to the joinfree endpoint, and Volley delivers the reply on
     * the main thread. The server's message is shown as a toast and then compared.
     */
    private fun login() {
        val stringRequest = object : StringRequest(Request.Method.POST, "https://www.shop.example/market/api.php?op=joinfree", Response.Listener { response ->

            try {
                val obj = JSONObject(response)

                Toast.makeText(this@PaymentMerchant.applicationContext, obj.getString("message"), Toast.LENGTH_LONG).show()
                // Only an exact, case-sensitive match opens AddProductsDash. Any other message
                // re-enables the Join button so the user can try again.
                if (obj.getString("message") == "updated successfully") {
                    val intent = Intent(this@PaymentMerchant, AddProductsDash::class.java)
                    startActivity(intent)
                } else {
                    (findViewById<View>(R.id.join) as Button).isEnabled = true


                }

            } catch (e: JSONException) {
                // If the reply is not JSON or has no "message" key, the error is only logged and
                // the user sees no toast.
                e.printStackTrace()
            }


        }, Response.ErrorListener { error -> Toast.makeText(this@PaymentMerchant.applicationContext, error.message, Toast.LENGTH_LONG).show() }) {
            // Volley calls getParams while building the POST body, so the mobile number is read
            // from preferences when the request is sent, and it goes out as a single form field.
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                val preferences = getSharedPreferences("activity", Context.MODE_PRIVATE)
                val mobile = preferences.getString("mobile", "")

                val params = HashMap<String, String>()
                params.put("mobile", mobile.toString())

                return params
            }
        }

        val volleys = VolleySingleton.getInstance()
        // If getInstance returns null, the safe call skips adding the request, and the tap
        // produces no request and no message.
        volleys?.addToRequestQueue(stringRequest)
    }

    /**
     * Acts only on results with this request code and a non-null data intent. It toasts the Status
     * extra and, only when that extra equals "SUCCESS", opens GoNextMerchant with the amount read
     * from amount_et at that moment.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == GOOGLE_PAY_REQUEST_CODE && data != null) {
            Toast.makeText(this@PaymentMerchant, data.getStringExtra("Status"), Toast.LENGTH_SHORT).show()

            if (data.getStringExtra("Status") == "SUCCESS") {
                val gonext = Intent(this@PaymentMerchant, GoNextMerchant::class.java)
                gonext.putExtra("amount",(findViewById<View>(R.id.amount_et) as TextView).text.toString())

                startActivity(gonext)

            }

        }

    }






    /**
     * Every branch, including ids not listed here, closes the drawer and returns true, which marks
     * the tapped item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val preferences = getSharedPreferences("activity", Context.MODE_PRIVATE)

        val mobile = preferences.getString("mobile", "")
        // The mobile number is Base64-encoded and appended as the r or m query value. Both links
        // are built on every tap, although only the two share items use them.
        val bytes = mobile?.toByteArray(Charset.forName("UTF-8"))
        val base64 = Base64.encodeToString(bytes, Base64.DEFAULT)

        val r = "https://www.shop.example/market/?r=$base64"
        val m = "https://www.shop.example/market/?m=$base64"

        when (item.itemId) {
            R.id.nav_dashboard -> startActivity(Intent(this, MerchantDashboard::class.java))
            R.id.nav_all_products -> startActivity(Intent(this, ShowAllProducts::class.java))
            R.id.nav_list_products -> startActivity(Intent(this, ListAllProducts::class.java))
            R.id.nav_add_products -> startActivity(Intent(this, AddProductsDash::class.java))
            R.id.nav_edit_products -> startActivity(Intent(this, EditProducts::class.java))
            R.id.nav_today -> startActivity(Intent(this, TodaySales::class.java))
            R.id.nav_order -> startActivity(Intent(this, OrderHistory::class.java))
            R.id.nav_pending -> startActivity(Intent(this, PendingOrders::class.java))
            R.id.nav_bulk -> startActivity(Intent(this, BulkDemand::class.java))
            R.id.nav_history -> startActivity(Intent(this, History::class.java))
            R.id.nav_change -> startActivity(Intent(this, ChangePassword::class.java))
            R.id.nav_delivery -> startActivity(Intent(this, DeliveryAddress::class.java))
            R.id.nav_store -> startActivity(Intent(this, MerchantAddress::class.java))
            R.id.nav_stock -> startActivity(Intent(this, StockInventory::class.java))
            R.id.nav_go_back -> startActivity(Intent(this, MerchantDashboard::class.java))
            R.id.nav_list_customers -> startActivity(Intent(this, ListCustomers::class.java))
            R.id.nav_list_orders -> startActivity(Intent(this, ListOrders::class.java))
            R.id.nav_logout -> startActivity(Intent(this, Signout::class.java))
            R.id.nav_upi -> startActivity(Intent(this, Merchant::class.java))
            R.id.nav_set -> startActivity(Intent(this, SetMinimumOrder::class.java))
            R.id.nav_merchant -> startActivity(Intent(this, MerchantDashboard::class.java))
            R.id.nav_merchant_switch -> startActivity(Intent(this, Products::class.java))
            R.id.nav_add_stock -> startActivity(Intent(this, AddStock::class.java))
            R.id.nav_fruits -> startActivity(Intent(this, Fruits::class.java))
            R.id.nav_veg -> startActivity(Intent(this, ProductsVegetables::class.java))
            R.id.nav_rice -> startActivity(Intent(this, ProductsRice::class.java))
            R.id.nav_dairy -> startActivity(Intent(this, ProductsDairy::class.java))
            R.id.nav_oils -> startActivity(Intent(this, ProductsOil::class.java))
            R.id.nav_spice -> startActivity(Intent(this, ProductsSpices::class.java))
            R.id.nav_nuts -> startActivity(Intent(this, ProductsNuts::class.java))
            R.id.nav_pulses -> startActivity(Intent(this, ProductsDals::class.java))
            R.id.nav_clean -> startActivity(Intent(this, ProductsCleaning::class.java))
            R.id.nav_pooja -> startActivity(Intent(this, ProductsPooja::class.java))
            R.id.nav_toiletries -> startActivity(Intent(this, ProductsToiletries::class.java))
            R.id.nav_meat -> startActivity(Intent(this, ProductsMeat::class.java))
            R.id.nav_fish -> startActivity(Intent(this, ProductFish::class.java))

            // nav_share and nav_share1 send the same text and differ only in the trailing link: r
            // for this item and m for the next.
            R.id.nav_share-> {

                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Shop online your daily needs.\n" + "+Buy Vegetables onlline\n" + "+Buy Groceries onlline\n" + "+Save time - Save money.\n")
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Shop online your daily needs.\n" + "+Buy Vegetables onlline.\n" + "+Buy Groceries onlline.\n" + "+Save time - Save money.\n" + r)
                shareIntent.type = "text/plain"
                // A null chooser title leaves the system's default heading on the share sheet.
                startActivity(Intent.createChooser(shareIntent, null))
            }

            R.id.nav_share1-> {

                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Shop online your daily needs.\n" + "+Buy Vegetables onlline\n" + "+Buy Groceries onlline\n" + "+Save time - Save money.\n")
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Shop online your daily needs.\n" + "+Buy Vegetables onlline.\n" + "+Buy Groceries onlline.\n" + "+Save time - Save money.\n" + m)
                shareIntent.type = "text/plain"
                startActivity(Intent.createChooser(shareIntent, null))
            }
        }

        // The drawer is closed after the target activity is started, so it is shut if the user
        // comes back to this screen.
        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }


    // Back navigation is disabled on this screen.
    override fun onBackPressed() {
    }
}
