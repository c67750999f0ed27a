package com.evlarex.market

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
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
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.ParsedRequestListener
import com.google.android.material.navigation.NavigationView
import com.evlarex.market.model.Regres
import com.evlarex.market.model.StoreDetails

class PaymentOld : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    lateinit var btnPay: Button
    internal val UPI_PAYMENT: Int = 0
    /**
     * Collects every StoreDetails received by mymerchant. Only its first entry feeds the screen,
     * and entries from later responses are appended after it rather than replacing it.
     */
    private val datalist = mutableListOf<StoreDetails>()
    lateinit var toolbar: Toolbar
    lateinit var drawerLayout: DrawerLayout
    lateinit var navView: NavigationView
    private val GOOGLE_PAY_PACKAGE_NAME = "com.google.android.apps.nbu.paisa.user";
    /**
     * Request code passed to startActivityForResult for the payment chooser and matched again in
     * onActivityResult, which ignores any other code.
     */
    private val GOOGLE_PAY_REQUEST_CODE = 123;


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment)

  toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)
        val toggle = ActionBarDrawerToggle(
            this,
            drawerLayout,
            toolbar,
            0,
            0
        )
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        navView.setNavigationItemSelectedListener(this)

        // The same "activity" preferences file is also read by mymerchant and
        // onNavigationItemSelected. Here it supplies the drawer header name and the menu choice,
        // each falling back to the empty string when its key is absent.
        val sharedPreferences: SharedPreferences =
            getSharedPreferences("activity", Context.MODE_PRIVATE)
        val fullname = sharedPreferences.getString("fullname", "")
        val header: View = navView.getHeaderView(0)
        val logoname = header.findViewById<TextView>(R.id.logoname)
        logoname.text = fullname
        val code = sharedPreferences.getString("code", "")
        // Only the exact string "20" selects the menu with the go-back entry; a missing code reads
        // as the empty string and gets the plain menu. Both menus are handled by
        // onNavigationItemSelected, which matches on item IDs.
        if (code == "20") {

            navView.inflateMenu(R.menu.nav_menu_goback)
        } else {

            navView.inflateMenu(R.menu.nav_menu_plain)
        }

        val cart = findViewById<TextView>(R.id.cart)

        cart.setOnClickListener{

            val intent = Intent(this, Products::class.java)
            startActivity(intent)

        }
        // Starts the asynchronous store lookup; the name and UPI ID fields keep their layout text
        // until its response arrives.
        mymerchant()

        val extras = intent.extras
        // The amount comes from the launching intent as a String; if the bundle or the extra is
        // missing it is null and the amount field shows nothing.
        val amount = extras?.getString("amount")
        val amount1 = findViewById<TextView>(R.id.amount_et)
        amount1.text = amount

        btnPay = findViewById(R.id.send);
        // Each tap builds a fresh URI. The payee address and name are read from the TextViews at
        // that moment, so a tap before mymerchant's response arrives sends whatever those fields
        // hold then. For an amount of "250" the query ends in am=250&cu=INR, and tr is the current
        // time in milliseconds, so every tap carries a new value.
        btnPay.setOnClickListener {

                // create new uri and set parameters for payment
                val uri =  Uri.Builder()
                    .scheme("upi")
                    .authority("pay")
                    .appendQueryParameter("pa",findViewById<TextView>(R.id.upi_id).getText().toString())
                    .appendQueryParameter("pn", findViewById<TextView>(R.id.name).getText().toString())
                    .appendQueryParameter("mc","1234")
                    .appendQueryParameter("tr",System.currentTimeMillis().toString())
                    .appendQueryParameter("tn","Online shopping")
                    .appendQueryParameter("am",amount)
                    .appendQueryParameter("cu","INR")
                    .appendQueryParameter("url","https://market-host.example/market")
                    .build();

                // ACTION_VIEW on a upi URI lets any app registered for that scheme take the
                // payment, and wrapping it in a chooser lets the user pick one.
                val intent = Intent(Intent.ACTION_VIEW, uri);

                //Actual flow of opening the intent
                val chooser =  Intent.createChooser(intent, "Pay with");
                //check if any installed app can handle the UPI payment
                if (null != chooser.resolveActivity(getPackageManager())) {
                    // Launched for a result so the paying app's reply comes back to
                    // onActivityResult under this request code.
                    startActivityForResult(chooser, GOOGLE_PAY_REQUEST_CODE);
                } else {
                    // resolveActivity returned null, so nothing is started and only this message
                    // is shown.
                    Toast.makeText(this, "No UPI app found, please install one to continue", Toast.LENGTH_SHORT).show();
                }

        }

    }




    /**
     * Loads the merchant's store details for the stored mobile number. It writes the first store's
     * name and UPI ID into the name and upi_id TextViews, which the pay button reads.
     */
    private fun mymerchant() {
        val sharedPreferences: SharedPreferences =
            getSharedPreferences("activity", Context.MODE_PRIVATE)
        val mobile = sharedPreferences.getString("mobile", "")
        val mpurchase = sharedPreferences.getString("mPurchase","")

        AndroidNetworking.initialize(this)

        //calling the API
        val url = "https://market-host.example/market/api.php?op=mymerchant"

        // The mobile number is appended unchanged to the op=mymerchant query; with no stored
        // number the request ends in "&mobile=".
        AndroidNetworking.get(url + "&mobile=" + mobile)
            .build()
            .getAsObject(Regres::class.java, object : ParsedRequestListener<Regres?> {
                override fun onResponse(response: Regres?) {
                    // A null response or a null storedetails list adds nothing, so datalist may
                    // stay empty.
                    datalist.addAll(response?.storedetails.orEmpty())

                    // With no entries the callback returns here and both fields stay unchanged;
                    // otherwise the first entry is used even if several came back.
                    val data = datalist.firstOrNull() ?: return
                    val store = data.store.toString()
                    val upi = data.upiID.toString()
                    val name = findViewById<TextView>(R.id.name)
                    name.setText(store)
                    val upiid = findViewById<TextView>(R.id.upi_id)
                    upiid.text = upi

                }

                // A failure only shows the error message in a long toast; the fields keep their
                // current text and no retry is made.
                override fun onError(anError: ANError?) {
                    Toast.makeText(applicationContext, anError?.message, Toast.LENGTH_LONG).show()
                }
            })
    }


    /**
     * Only results for GOOGLE_PAY_REQUEST_CODE are inspected. An OK result with data shows the
     * Status extra in a toast, and only the exact value "SUCCESS" opens GoNext. Any other status,
     * a cancelled result or missing data leaves the user on this screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data);
        when (requestCode) {
            GOOGLE_PAY_REQUEST_CODE -> //when user click on back button or cancel the transaction data is null
                if (resultCode == RESULT_OK && data != null) {
                    val status: String? = data.getStringExtra("Status")
                    Toast.makeText(this, status, Toast.LENGTH_SHORT).show();
                    if(data.getStringExtra("Status") == "SUCCESS"){

                        startActivity(Intent(this, GoNext::class.java))
                    }
                }
        }
    }

    override fun onBackPressed() {
        // back navigation is disabled on this screen
    }
    /**
     * Builds the share texts on every click, then starts the screen tied to the selected item ID;
     * IDs not listed fall through with no action. Afterwards the drawer closes and true is
     * returned, so the click counts as handled.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val sharedPreferences: SharedPreferences =
            getSharedPreferences("activity", Context.MODE_PRIVATE)
        val mobile = sharedPreferences.getString("mobile", "")
        // The stored mobile number is turned into UTF-8 bytes and then Base64. For example "123"
        // becomes "MTIz", followed by the line break that Base64.DEFAULT appends.
        val bytes: ByteArray = mobile!!.toByteArray(charset("UTF-8"))
        val encoded = Base64.encodeToString(bytes, Base64.DEFAULT)
        // The same encoded value follows r= in the customer link and m= in the merchant link; only
        // the parameter name differs.
        val customerLink = "https://www.market-host.example/market/?r=" + encoded
        val merchantLink = "https://www.market-host.example/market/?m=" + encoded
        val productSubject = "Shop online your daily needs.\n+Buy Vegetables onlline\n+Buy Groceries onlline\n+Save time - Save money.\n"
        val MproductMessage = "Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money.\n" + merchantLink
        val CproductMessage = "Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money.\n" + customerLink


        // Handle navigation view item clicks here.
        when (item.itemId) {
            R.id.nav_dashboard -> {
                val intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }
            R.id.nav_history -> {
                val intent = Intent(this, History::class.java)
                startActivity(intent)
            }
            R.id.nav_delivery -> {
                val intent = Intent(this, DeliveryAddress::class.java)
                startActivity(intent)
            }
            R.id.nav_store -> {
                val intent = Intent(this, MerchantAddress::class.java)
                startActivity(intent)
            }
            R.id.nav_change -> {
                val intent = Intent(this, ChangePassword::class.java)
                startActivity(intent)
            }

            R.id.nav_order -> {
                val intent = Intent(this, OrderHistory::class.java)
                startActivity(intent)
            }

            R.id.nav_upi -> {
                val intent = Intent(this, Merchant::class.java)
                startActivity(intent)
            }
            R.id.nav_merchant_switch -> {
                val intent = Intent(this, Products::class.java)
                startActivity(intent)
            }
            R.id.nav_pending -> {
                val intent = Intent(this, PendingOrders::class.java)
                startActivity(intent)
            }
            R.id.nav_today -> {
                val intent = Intent(this, TodaySales::class.java)
                startActivity(intent)
            }
            R.id.nav_bulk -> {
                val intent = Intent(this, BulkDemand::class.java)
                startActivity(intent)
            }

            R.id.nav_add_products -> {
                val intent = Intent(this, AddProductsDash::class.java)
                startActivity(intent)

            }

            R.id.nav_set -> {
                val intent = Intent(this, SetMinimumOrder::class.java)
                startActivity(intent)

            }

            R.id.nav_list_orders -> {
                val intent = Intent(
                    this, ListOrders::class.java
                )
                startActivity(intent)

            }


            R.id.nav_stock -> {
                val intent = Intent(this, StockInventory::class.java)
                startActivity(intent)

            }

            R.id.nav_list_customers -> {
                val intent = Intent(this, ListCustomers::class.java)
                startActivity(intent)

            }
            R.id.nav_pooja -> {
                val intent = Intent(this, ProductsPooja::class.java)
                startActivity(intent)
            }
            R.id.nav_fish -> {
                val intent = Intent(this, ProductFish::class.java)
                startActivity(intent)
            }

            R.id.nav_veg -> {
                val intent = Intent(this, ProductsVegetables::class.java)
                startActivity(intent)
            }
            R.id.nav_rice -> {
                val intent = Intent(this, ProductsRice::class.java)
                startActivity(intent)
            }

            R.id.nav_pulses -> {
                val intent = Intent(this, ProductsDals::class.java)
                startActivity(intent)
            }
            R.id.nav_spice -> {
                val intent = Intent(this, ProductsSpices::class.java)
                startActivity(intent)
            }
            R.id.nav_nuts -> {
                val intent = Intent(this, ProductsNuts::class.java)
                startActivity(intent)
            }

            R.id.nav_oils -> {
                val intent = Intent(this, ProductsOil::class.java)
                startActivity(intent)
            }

            R.id.nav_meat -> {
                val intent = Intent(this, ProductsMeat::class.java)
                startActivity(intent)
            }

            R.id.nav_fruits -> {
                val intent = Intent(this, Fruits::class.java)
                startActivity(intent)
            }

            R.id.nav_dairy -> {
                val intent = Intent(this, ProductsDairy::class.java)
                startActivity(intent)
            }


            R.id.nav_add_stock -> {
                val intent = Intent(this, AddStock::class.java)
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
            // Opens the same screen as nav_dashboard and nav_merchant, so the go-back entry leads
            // to the merchant dashboard.
            R.id.nav_go_back -> {
                val intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }

            R.id.nav_all_products -> {
                val intent = Intent(
                    this, ShowAllProducts::class.java
                )
                startActivity(intent)

            }

            R.id.nav_edit_products -> {
                val intent = Intent(this, EditProducts::class.java)
                startActivity(intent)

            }

            R.id.nav_logout -> {
                val intent = Intent(this, Signout::class.java)
                startActivity(intent)

            }

            R.id.nav_list_products -> {
                val intent = Intent(this, ListAllProducts::class.java)
                startActivity(intent)

            }


            R.id.nav_merchant -> {
                val intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)

            }


            // Shares the merchant link, while nav_share below shares the customer link. Both use
            // the same subject and a chooser with no title.
            R.id.nav_share1 -> {


                val i = Intent()
                i.action = Intent.ACTION_SEND
                i.putExtra(Intent.EXTRA_SUBJECT, productSubject)

                i.putExtra(Intent.EXTRA_TEXT, MproductMessage)
                i.type = "text/plain"
                startActivity(Intent.createChooser(i, null))


            }

            R.id.nav_share -> {


                val i = Intent()
                i.action = Intent.ACTION_SEND
                i.putExtra(Intent.EXTRA_SUBJECT, productSubject)

                i.putExtra(Intent.EXTRA_TEXT, CproductMessage)
                i.type = "text/plain"
                startActivity(Intent.createChooser(i, null))


            }
        }




        // Runs after every branch, including unmatched IDs, so the drawer closes after each
        // handled selection.
        drawerLayout.closeDrawer(GravityCompat.START)
        return true

    }
}
