package com.evlarex.market

import android.content.Context
import android.content.Intent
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
import com.google.android.material.navigation.NavigationView
import com.evlarex.market.model.StoreDetails
import java.nio.charset.Charset

/**
 * Acts as its own drawer listener, so onCreate must register it with the NavigationView before
 * drawer taps reach onNavigationItemSelected.
 */
class Payment : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    lateinit var toolbar: Toolbar
    lateinit var drawerLayout: DrawerLayout
    lateinit var navView: NavigationView

    lateinit var btnPay: Button
    internal val UPI_PAYMENT = 0
    private val datalist: MutableList<StoreDetails> = ArrayList()

    private val GOOGLE_PAY_PACKAGE_NAME = "com.google.android.apps.nbu.paisa.user"

    /**
     * Request code passed to startActivityForResult; onActivityResult handles a result only when
     * this same value comes back.
     */
    private val GOOGLE_PAY_REQUEST_CODE = 123

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment)

        toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        navView = findViewById<NavigationView>(R.id.nav_view)

        // The toggle ties the toolbar's drawer icon to the DrawerLayout; syncState sets the icon
        // to match the drawer's current open or closed state.
        val toggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0)
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()

        navView.setNavigationItemSelectedListener(this)

        // The same preferences file is read again in onNavigationItemSelected to get the mobile
        // number for share links.
        val shared = getSharedPreferences("activity", Context.MODE_PRIVATE)

        val fullname = shared.getString("fullname", "")
        val header = navView.getHeaderView(0)
        val logo = header.findViewById<TextView>(R.id.logoname)
        logo.text = fullname

        val code = shared.getString("code", "")

        // A stored code of exactly "20" gets the menu with the go-back entry; any other value, or
        // none stored, gets the plain menu.
        if (code == "20") {
            navView.inflateMenu(R.menu.nav_menu_goback)
        } else {
            navView.inflateMenu(R.menu.nav_menu_plain)
        }

        // Tapping the cart label opens UserDash on top of this screen without finishing it.
        val cart = findViewById<TextView>(R.id.cart)
        cart.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    val i = Intent(this@Payment, UserDash::class.java)
                    startActivity(i)
                }
            }
        )

        // Each extra is null when the launching intent did not supply it; the three text views
        // then show no text.
        val bundle = intent.extras
        val amount = bundle?.getString("amount")
        val store = bundle?.getString("store")
        val upiId = bundle?.getString("upiId")
        findViewById<TextView>(R.id.amount_et).text = amount
        findViewById<TextView>(R.id.name).text = store
        findViewById<TextView>(R.id.upi_id).text = upiId

        btnPay = findViewById(R.id.send)

        btnPay.setOnClickListener {

            // Payee id and name are read back from the text views filled above, while the amount
            // comes straight from the `amount` extra. The transaction reference uses the current
            // time in milliseconds, so two taps a moment apart send two different values.
            val uri = Uri.Builder()
                .scheme("upi")
                .authority("pay")
                .appendQueryParameter("pa", findViewById<TextView>(R.id.upi_id).text.toString())
                .appendQueryParameter("pn", findViewById<TextView>(R.id.name).text.toString())
                .appendQueryParameter("mc", "1234")
                .appendQueryParameter("tr", System.currentTimeMillis().toString())
                .appendQueryParameter("tn", "Online shopping")
                .appendQueryParameter("am", amount)
                .appendQueryParameter("cu", "INR")
                .appendQueryParameter("url", "https://shop.example/market")
                .build()

            // Wrapping the VIEW intent in a chooser lets the user pick any installed app that
            // handles upi links, not one fixed app.
            val upiPayIntent = Intent("android.intent.action.VIEW")
            upiPayIntent.data = uri
            val chooser = Intent.createChooser(upiPayIntent, "Pay with")
            // When resolveActivity returns null nothing is launched and the user only sees the
            // toast.
            if (chooser.resolveActivity(packageManager) != null) {
                startActivityForResult(chooser, GOOGLE_PAY_REQUEST_CODE)
            } else {
                Toast.makeText(
                    this@Payment,
                    "No UPI app found, please install one to continue",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Runs when the chooser's payment app returns; only the request code sent from the pay button
     * is handled.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // A cancelled result, a null data intent or a different request code skips this
            // branch, so nothing is shown and the screen stays as it is.
            requestCode == GOOGLE_PAY_REQUEST_CODE && resultCode == RESULT_OK && data != null -> {
                Toast.makeText(this, data.getStringExtra("Status"), Toast.LENGTH_SHORT).show()

                // The match is exact and case-sensitive; any other status, including a missing
                // one, keeps the user on this screen.
                if (data.getStringExtra("Status") == "SUCCESS") {

                    // Merchant and type come from the intent that opened this screen, not from the
                    // payment result.
                    val bundle = intent.extras
                    val merchant = bundle?.getString("merchant")
                    val type = bundle?.getString("mType")

                    val intent1 = Intent(this, GoNext::class.java)
                    // If an extra is absent, toString turns the null into the text "null", so
                    // GoNext always receives a string.
                    intent1.putExtra("merchant", merchant.toString())
                    intent1.putExtra("mType", type.toString())
                    startActivity(intent1)
                }
            }
        }
    }

    /**
     * Because super is not called, pressing back does nothing here and leaves this screen open.
     */
    override fun onBackPressed() {
    }

    /**
     * Handles every drawer item tap, starting the matching screen or share sheet, then closes the
     * drawer.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        val shared = getSharedPreferences("activity", Context.MODE_PRIVATE)

        // Read on each tap, so the share links always use the mobile number stored at that moment.
        val mobile = shared.getString("mobile", "")

        // Base64 with the DEFAULT flag ends its output with a line break, and that text is placed
        // in the links as it is.
        val encodedMobile =
            Base64.encodeToString(mobile?.toByteArray(Charset.forName("UTF-8")), Base64.DEFAULT)

        // Both links are built on every tap, but only the two share items use them: nav_share
        // sends the `r` link and nav_share1 the `m` link.
        val shareStringR = "https://www.shop.example/market/?r=$encodedMobile"
        val shareStringM = "https://www.shop.example/market/?m=$encodedMobile"

        when (item.itemId) {
            R.id.nav_merchant_switch -> startActivity(Intent(this, Products::class.java))
            R.id.nav_change -> startActivity(
                Intent(
                    this,
                    ChangePassword::class.java
                )
            )
            R.id.nav_dashboard -> startActivity(
                Intent(
                    this,
                    MerchantDashboard::class.java
                )
            )
            R.id.nav_merchant -> startActivity(
                Intent(
                    this,
                    MerchantDashboard::class.java
                )
            )
            // nav_dashboard, nav_merchant and nav_go_back all open MerchantDashboard.
            R.id.nav_go_back -> startActivity(Intent(this, MerchantDashboard::class.java))
            R.id.nav_store -> startActivity(Intent(this, MerchantAddress::class.java))
            R.id.nav_upi -> startActivity(Intent(this, Merchant::class.java))
            R.id.nav_delivery -> startActivity(Intent(this, DeliveryAddress::class.java))
            R.id.nav_order -> startActivity(Intent(this, OrderHistory::class.java))
            R.id.nav_bulk -> startActivity(Intent(this, BulkDemand::class.java))
            // Sends plain text through the system share chooser; the subject and body repeat the
            // same promo lines, with the body ending in the `r` link.
            R.id.nav_share -> {
                val sendIntent: Intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_SUBJECT, "Shop online your daily needs.\n+Buy Vegetables onlline\n+Buy Groceries onlline\n+Save time - Save money.\n")
                    putExtra(Intent.EXTRA_TEXT, "Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money.\n" + shareStringR)
                    type = "text/plain"
                }

                val shareIntent = Intent.createChooser(sendIntent, null)
                startActivity(shareIntent)
            }
            // Same share sheet as nav_share, except the body ends with the `m` link.
            R.id.nav_share1 -> {
                val sendIntent: Intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_SUBJECT, "Shop online your daily needs.\n+Buy Vegetables onlline\n+Buy Groceries onlline\n+Save time - Save money.\n")
                    putExtra(Intent.EXTRA_TEXT, "Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money.\n" + shareStringM)
                    type = "text/plain"
                }

                val shareIntent = Intent.createChooser(sendIntent, null)
                startActivity(shareIntent)
            }
            R.id.nav_logout -> startActivity(Intent(this, Signout::class.java))
            R.id.nav_veg -> startActivity(Intent(this, ProductsVegetables::class.java))
            R.id.nav_fruits -> startActivity(Intent(this, Fruits::class.java))
            R.id.nav_today -> startActivity(Intent(this, TodaySales::class.java))
            R.id.nav_stock -> startActivity(Intent(this, StockInventory::class.java))
            R.id.nav_set -> startActivity(Intent(this, SetMinimumOrder::class.java))
            R.id.nav_pending -> startActivity(Intent(this, PendingOrders::class.java))
            R.id.nav_history -> startActivity(Intent(this, History::class.java))
            R.id.nav_rice -> startActivity(Intent(this, ProductsRice::class.java))
            R.id.nav_pulses -> startActivity(Intent(this, ProductsDals::class.java))
            R.id.nav_meat -> startActivity(Intent(this, ProductsMeat::class.java))
            R.id.nav_fish -> startActivity(Intent(this, ProductFish::class.java))
            R.id.nav_dairy -> startActivity(Intent(this, ProductsDairy::class.java))
            R.id.nav_nuts -> startActivity(Intent(this, ProductsNuts::class.java))
            R.id.nav_spice -> startActivity(Intent(this, ProductsSpices::class.java))
            R.id.nav_toiletries -> startActivity(Intent(this, ProductsToiletries::class.java))
            R.id.nav_clean -> startActivity(Intent(this, ProductsCleaning::class.java))
            R.id.nav_pooja -> startActivity(Intent(this, ProductsPooja::class.java))
            R.id.nav_oils -> startActivity(Intent(this, ProductsOil::class.java))
            R.id.nav_edit_products -> startActivity(Intent(this, EditProducts::class.java))
            R.id.nav_add_stock -> startActivity(Intent(this, AddStock::class.java))
            R.id.nav_add_products -> startActivity(Intent(this, AddProductsDash::class.java))
            R.id.nav_list_customers -> startActivity(Intent(this, ListCustomers::class.java))
            R.id.nav_list_orders -> startActivity(Intent(this, ListOrders::class.java))
            R.id.nav_all_products -> startActivity(Intent(this, ShowAllProducts::class.java))
            R.id.nav_list_products -> startActivity(Intent(this, ListAllProducts::class.java))
        }

        // Runs for every item, including ids not listed above, and returning true marks the tapped
        // item as selected.
        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }
}
