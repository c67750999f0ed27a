/*
 * Shows a checkout screen where the buyer can pay online or, where it is allowed, choose cash on
 * delivery. onCreate sets up the toolbar and navigation drawer and fills the drawer header and
 * menu from the "activity" shared preferences. It then calls showcart, which fetches cart details
 * and, when the response arrives, fills the store, UPI and total views and decides which payment
 * buttons appear. Merchant, mType and amount come in through the launching intent's extras. The
 * two button handlers read those extras again at click time and forward them, together with the
 * store and UPI text that showcart wrote, to the next screen. The drawer handler maps each menu
 * item to a screen or a share sheet and then closes the drawer.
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
import com.evlarex.market.model.ListCart
import com.evlarex.market.model.Regres

/**
 * Acts both as the screen and as the drawer's item listener, which onCreate registers on navView.
 */
class GoCartSplitPay : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    private lateinit var myAdapter: MyAdapterCart
    lateinit var toolbar: Toolbar
    lateinit var drawerLayout: DrawerLayout
    lateinit var navView: NavigationView
    /**
     * Filled by showcart's response listener, and only its first element is ever read. showcart
     * runs once per onCreate, so the list holds a single response.
     */
    private val datalist = ArrayList<ListCart>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_go_cart_split_pay)

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)

        val toggle: ActionBarDrawerToggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0
        )
        // Adding the toggle as a drawer listener and calling syncState keeps the toolbar's drawer
        // icon in step with whether the drawer is open.
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        navView.setNavigationItemSelectedListener(this)


        // Every preference this screen uses comes from this file: fullname, code, mobile, token
        // and cod. A missing key reads back as the empty string.
        val prefs: SharedPreferences = this.getSharedPreferences("activity", Context.MODE_PRIVATE)
        val fname = prefs.getString("fullname", "")
        val hView: View = navView.getHeaderView(0)
        val logoname: TextView = hView.findViewById(R.id.logoname)
        logoname.text = fname

        // The stored code decides which of two menus fills the drawer. Any other value, including
        // a missing key, gives the plain menu. The menu is inflated in code, so the item ids that
        // onNavigationItemSelected can receive depend on this choice.
        if(prefs.getString("code","") == "20"){
            navView.inflateMenu(R.menu.nav_menu_goback)
        }else{
            navView.inflateMenu(R.menu.nav_menu_plain)
        }
        // The fetch is asynchronous. The views and buttons it updates change later, inside the
        // request listener, not before the lines below run.
        showcart()

        val billing = findViewById<Button>(R.id.billing)

        // The extras are read again at click time rather than kept from onCreate. Store and UPI id
        // are taken from the TextViews, so they carry whatever showcart wrote there from the
        // response. A missing extra becomes the text "null", because Kotlin defines toString on a
        // null String?.
        billing.setOnClickListener {
            val bundle = intent.extras
            val merchant = bundle?.getString("merchant")
            val mType = bundle?.getString("mType")
            val amount = bundle?.getString("amount")

            val intent1 = Intent(this, Payment::class.java)
            intent1.putExtra("merchant", merchant.toString())
            val store = findViewById<TextView>(R.id.store)
            intent1.putExtra("store",store.text.toString())
            val upi = findViewById<TextView>(R.id.upi)
            intent1.putExtra("upiId", upi.text.toString())
            intent1.putExtra("merchant",merchant.toString())
            intent1.putExtra("amount",amount.toString())
            intent1.putExtra("mType",mType.toString())
            startActivity(intent1)
        }

        val btnCod = findViewById<Button>(R.id.btnCod)

        // The cash-on-delivery path forwards only merchant and mType. Amount, store and UPI id are
        // not passed on to GoNext.
        btnCod.setOnClickListener {
            val bundle = intent.extras
            val merchant = bundle?.getString("merchant")
            val mType = bundle?.getString("mType")
            val intent1 = Intent(this, GoNext::class.java)
            intent1.putExtra("merchant", merchant.toString())
            intent1.putExtra("mType", mType.toString())
            startActivity(intent1)
        }
    }







    /**
     * Loads the cart detail for the signed-in user and sets the checkout views from it. Token and
     * mobile come from preferences and mType from the intent, and all three go into the request's
     * query string. The cod value is read here and used later in the response to decide whether
     * the cash-on-delivery button appears.
     */
    private fun showcart() {
        val addMe: SharedPreferences = this.getSharedPreferences("activity", Context.MODE_PRIVATE)
        val mobile = addMe.getString("mobile", "")
        val token = addMe.getString("token", "")
        val cod = addMe.getString("cod", "")

        val intent = intent
        val bundle = intent.extras
        val mType = bundle?.getString("mType")
        val amount = bundle?.getString("amount")
        AndroidNetworking.initialize(this)
        // The total shown on screen is the amount passed in by the launching screen, not a figure
        // from the response. The response supplies only the store, UPI id and minimum purchase.
        val dhana = amount
        AndroidNetworking.get("https://shop.example/market/api.php?op=showcartDetail&token=$token&mobile=$mobile&mType=$mType")
                .build()
                .getAsObject(Regres::class.java, object : ParsedRequestListener<Regres> {
                    override fun onResponse(response: Regres?) {

                        // A null response or a null cart adds nothing here. That case ends at the
                        // firstOrNull return below.
                        datalist.addAll(response?.cart.orEmpty())
                        // Only the first cart entry is read. It supplies the store name, the UPI
                        // id and the minimum purchase for the whole screen; an empty cart list
                        // leaves the screen as it is.
                        val mItems = datalist.firstOrNull() ?: return
                        var store = mItems!!.store.toString()
                        val upiId = mItems.upiId.toString()
                        val mPurchase = mItems.mPurchase.toString()

                        val upi = findViewById<TextView>(R.id.upi)
                        upi.text = upiId
                        val txtStore = findViewById<TextView>(R.id.store)
                        txtStore.text = store
                        val total = findViewById<TextView>(R.id.total)
                        total.text = dhana

                        val aCart = "Total: ₹" + dhana
                        val cart = findViewById<TextView>(R.id.cart)
                        cart.text = aCart


                        // When there is no amount extra, none of the visibility changes below run.
                        // The buttons and the minimum notice then keep their layout state.
                        if (dhana != null) {
                            // The comparison is strict, so an amount equal to the minimum purchase
                            // still counts as below it. For example, amount "500" with mPurchase
                            // "500" shows the minimum notice and hides both payment buttons. A value
                            // that is not a number counts as 0.
                            if ((dhana.toDoubleOrNull() ?: 0.0) > (mPurchase.toDoubleOrNull() ?: 0.0)){

                                // For example, amount "750" against mPurchase "500" reaches this
                                // branch and shows the online billing button.
                                val btnBilling = findViewById<Button>(R.id.billing)
                                btnBilling.setVisibility(View.VISIBLE)
                                // The check is an exact, case-sensitive match on the stored cod
                                // value. "yes" or an empty preference hides the cash-on-delivery
                                // button.
                                if (cod== "Yes") {
                                    val btnCod = findViewById<Button>(R.id.btnCod)
                                    btnCod.visibility = View.VISIBLE
                                }else{
                                    val btnCod = findViewById<Button>(R.id.btnCod)
                                    btnCod.visibility = View.GONE

                                }

                            }else{
                                // This is the only place the minimum-purchase notice is made
                                // visible, and no path in this screen hides it again.
                                val btnText = findViewById<TextView>(R.id.minimum)
                                btnText.visibility = View.VISIBLE
                                val btnBilling = findViewById<Button>(R.id.billing)
                                btnBilling.visibility = View.GONE
                                val btnCod = findViewById<Button>(R.id.btnCod)
                                btnCod.visibility = View.GONE
                            }
                        }
                        
                    }

                    // Errors are shown. The store, UPI and total fields then keep their layout
                    // text, and the payment buttons stay hidden.
                    override fun onError(anError: ANError?) {
                        Toast.makeText(applicationContext, anError?.message, Toast.LENGTH_LONG).show()
                    }
                })


    }


    //navigation drawer start

    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        // Both share links are built for every item selected, not only for the two share items.
        // The mobile number is Base64-encoded once and the same encoding goes into both links,
        // which differ only in the query key, r or m.
        val prefs: SharedPreferences = this.getSharedPreferences("activity", Context.MODE_PRIVATE)
        val mobile = prefs.getString("mobile", "")
        val data = mobile!!.toByteArray(charset("UTF-8"))
        val rbase64 = Base64.encodeToString(data, Base64.DEFAULT)
        val rLink = "https://www.shop.example/market/?r=$rbase64"
        val mLink = "https://www.shop.example/market/?m=$rbase64"


        when (item.itemId) {
            // The go back, dashboard and merchant items all open MerchantDashboard, so these three
            // entries reach the same screen.
            R.id.nav_go_back -> {
                startActivity(Intent(this, MerchantDashboard::class.java))
            }
            R.id.nav_merchant_switch -> {
                startActivity(Intent(this, Products::class.java))
            }
            R.id.nav_dashboard -> {
                startActivity(Intent(this, MerchantDashboard::class.java))
            }
            R.id.nav_order -> {
                startActivity(Intent(this, OrderHistory::class.java))
            }
            R.id.nav_history -> {
                startActivity(Intent(this, History::class.java))
            }
            R.id.nav_delivery -> {
                startActivity(Intent(this, DeliveryAddress::class.java))
            }
            R.id.nav_set -> {
                startActivity(Intent(this, SetMinimumOrder::class.java))
            }
            R.id.nav_bulk -> {
                startActivity(Intent(this, BulkDemand::class.java))
            }
            R.id.nav_today -> {
                startActivity(Intent(this, TodaySales::class.java))
            }
            R.id.nav_merchant -> {
                startActivity(Intent(this, MerchantDashboard::class.java))
            }
            R.id.nav_veg -> {
                startActivity(Intent(this, ProductsVegetables::class.java))
            }
            R.id.nav_fruits -> {
                startActivity(Intent(this, Fruits::class.java))
            }
            R.id.nav_spice -> {
                startActivity(Intent(this, ProductsSpices::class.java))
            }
            R.id.nav_rice -> {
                startActivity(Intent(this, ProductsRice::class.java))
            }
            R.id.nav_pulses -> {
                startActivity(Intent(this, ProductsDals::class.java))
            }
            R.id.nav_oils -> {
                startActivity(Intent(this, ProductsOil::class.java))
            }
            R.id.nav_meat -> {
                startActivity(Intent(this, ProductsMeat::class.java))
            }
            R.id.nav_fish -> {
                startActivity(Intent(this, ProductFish::class.java))
            }
            R.id.nav_dairy -> {
                startActivity(Intent(this, ProductsDairy::class.java))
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
            R.id.nav_toiletries -> {
                startActivity(Intent(this, ProductsToiletries::class.java))
            }
            R.id.nav_all_products -> {
                startActivity(Intent(this, ShowAllProducts::class.java))
            }
            R.id.nav_add_products -> {
                startActivity(Intent(this, AddProductsDash::class.java))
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
            R.id.nav_upi -> {
                startActivity(Intent(this, Merchant::class.java))
            }
            R.id.nav_add_stock -> {
                startActivity(Intent(this, AddStock::class.java))
            }
            R.id.nav_stock -> {
                startActivity(Intent(this, StockInventory::class.java))
            }
            R.id.nav_list_orders -> {
                startActivity(Intent(this, ListOrders::class.java))
            }
            R.id.nav_list_customers -> {
                startActivity(Intent(this, ListCustomers::class.java))
            }
            R.id.nav_pending -> {
                startActivity(Intent(this, PendingOrders::class.java))
            }
            R.id.nav_change -> {
                startActivity(Intent(this, ChangePassword::class.java))
            }
            // nav_share sends the r link and nav_share1 sends the m link; apart from that the two
            // branches are the same. The subject carries only the promotional text, while the link
            // is appended to the body text.
            R.id.nav_share -> {
                // Share our link
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, """Shop online your daily needs.
+Buy Vegetables onlline
+Buy Groceries onlline
+Save time - Save money.
""")
                shareIntent.putExtra(
                    Intent.EXTRA_TEXT, """Shop online your daily needs.
+Buy Vegetables onlline.
+Buy Groceries onlline.
+Save time - Save money.
$rLink"""
                )
                shareIntent.type = "text/plain"
                // Passing null as the chooser title leaves the title to the system.
                startActivity(Intent.createChooser(shareIntent, null))
            }
            R.id.nav_share1 -> {
                // Share our link
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, """Shop online your daily needs.
+Buy Vegetables onlline
+Buy Groceries onlline
+Save time - Save money.
""")
                shareIntent.putExtra(
                    Intent.EXTRA_TEXT, """Shop online your daily needs.
+Buy Vegetables onlline.
+Buy Groceries onlline.
+Save time - Save money.
$mLink"""
                )
                shareIntent.type = "text/plain"
                startActivity(Intent.createChooser(shareIntent, null))
            }
            R.id.nav_logout -> {
                startActivity(Intent(this, Signout::class.java))
            }
        }
        // An id not matched above also falls through to here. The drawer still closes, and
        // returning true marks the item as selected.
        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }
}
