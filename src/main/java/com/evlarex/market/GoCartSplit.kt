/*
 * Shows the bills the signed-in user still has to pay and handles the navigation drawer menu.
 * onCreate sets up the toolbar, drawer and list, then reads login details from the "activity"
 * shared preferences. It picks the drawer menu from the stored code and finally calls showcart.
 * showcart fetches the bills asynchronously, appends them to datalist and refreshes the adapter,
 * then either shows a count or opens Thanks. onNavigationItemSelected turns each drawer item into
 * an activity launch or a share chooser, then closes the drawer.
 */
package com.evlarex.market

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.ParsedRequestListener
import com.google.android.material.navigation.NavigationView
import com.evlarex.market.model.ListCart
import com.evlarex.market.model.Regres
import kotlinx.android.synthetic.main.activity_go_cart_split.*
import java.nio.charset.Charset

/**
 * Implements the navigation listener so onCreate can register this activity itself as the drawer's
 * item handler.
 */
class GoCartSplit : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    lateinit var toolbar: Toolbar
    lateinit var drawerLayout: DrawerLayout
    lateinit var navView: NavigationView
    private lateinit var myAdapter: MyAdapterCartSplit
    /**
     * Given to MyAdapterCartSplit in onCreate and appended to in showcart's callback, which then
     * calls notifyDataSetChanged so the list redraws.
     */
    private val datalist = mutableListOf<ListCart>()

    /** Called when the activity is first created.  */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_go_cart_split)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)
        // The toggle follows the drawer's open and close events; syncState then sets the toolbar
        // icon to match the drawer's current state.
        val toggle = ActionBarDrawerToggle(
            this,
            drawerLayout, toolbar,
            0, 0
        )
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        navView.setNavigationItemSelectedListener(this)

        // The adapter must exist before showcart runs, because its response callback calls
        // notifyDataSetChanged on myAdapter, and an unset lateinit would throw.
        myAdapter = MyAdapterCartSplit(datalist, this)
        my_recycler_view.layoutManager = LinearLayoutManager(this)
        my_recycler_view.addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        )
        my_recycler_view.adapter = myAdapter
        val logosel =
            getSharedPreferences("activity", Context.MODE_PRIVATE) //this is your sharedpreference for login details
        var fullname = logosel.getString("fullname", "")
        val address = logosel.getString("doorno", "")
        // The template turns a null result into the text "null", so this matches a null value or
        // the stored text "null". A missing key returns the default "" and does not redirect.
        // onCreate carries on after startActivity, so this screen still loads the bills behind the
        // address screen.
        if ("$address" == "null") {
            val intent = Intent(this, SetDeliveryAddress::class.java)
            startActivity(intent)
        }
        // The drawer layout's first header view holds the logoname TextView that shows the stored
        // full name.
        val header = navView.getHeaderView(0)
        val navUsername = header.findViewById<TextView>(R.id.logoname)
        navUsername.text = fullname
        val code = logosel.getString("code", "")
        // Only the exact stored text "20" selects the go-back menu; any other value, including the
        // empty default, gets the plain menu.
        if (code == "20") {
            navView.inflateMenu(R.menu.nav_menu_goback)
        } else {
            navView.inflateMenu(R.menu.nav_menu_plain)
        }
        showcart()
    }

    /**
     * Fetches the bill list for the stored token and mobile, which go straight into the query
     * string; empty stored values send empty parameters. The reply is parsed into Regres, and its
     * cart list feeds datalist. The call is asynchronous, so onCreate returns before any bills
     * arrive.
     */
    private fun showcart() {
        val logosel =
            getSharedPreferences("activity", Context.MODE_PRIVATE) //this is your sharedpreference for login details
        var mobile = logosel.getString("mobile", "")
        val token = logosel.getString("token", "")
        val cod = logosel.getString("cod", "")
        val mPurchase = logosel.getString("mPurchase", "")
        // Initialises the networking library with this context before the request is built. It
        // runs on every showcart call.
        AndroidNetworking.initialize(this)
        AndroidNetworking.get("https://shopfront.example/market/api.php?op=showBillmType&token=$token&mobile=$mobile")
            .build()
            .getAsObject(Regres::class.java, object : ParsedRequestListener<Regres> {
                override fun onResponse(response: Regres?) {
                    // Appends rather than replaces, so datalist keeps any entries it already held;
                    // notifyDataSetChanged then redraws every row.
                    datalist.addAll(response!!.cart)
                    myAdapter.notifyDataSetChanged()
                    // x is the size of the whole list after the append. For example, 3 bills set
                    // the minimum TextView to "You have 3 bill(s) to be paid" and make it visible.
                    // The size is never negative, so exactly one of the two branches below runs.
                    val x = datalist.size
                    if (x>0) {
                        val tv = findViewById<TextView>(R.id.minimum)
                        tv.text = "You have " + x + " bill(s) to be paid"
                        tv.visibility = View.VISIBLE
                    }
                    // With no bills to pay, the user goes straight to Thanks; this activity is not
                    // finished and stays on the back stack.
                    if (x == 0)
                    {
                        var intent: Intent = Intent(
                            applicationContext,
                            Thanks::class.java
                        )
                        startActivity(intent)
                    }
                }
                // Any request or parsing failure also opens Thanks, so the user sees the same
                // screen for an error as for an empty bill list.
                override fun onError(anError: ANError?) {
                    var intent: Intent = Intent(
                        applicationContext,
                        Thanks::class.java
                    )
                    startActivity(intent)
                }
            })
    }

    /**
     * Builds both share links before the switch, so they are computed for every item, not only the
     * share items. Each branch below starts an activity without finishing this one, then control
     * falls through to close the drawer.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        var logosel =
            getSharedPreferences("activity", Context.MODE_PRIVATE) //this is your sharedpreference for login details
        var mobile = logosel.getString("mobile", "")
        // With Base64.DEFAULT the output ends in a line break. For example, the text "12345"
        // encodes to "MTIzNDU=" followed by a newline, and that newline becomes part of both
        // links.
        val webstring = Base64.encodeToString(mobile?.toByteArray(Charset.forName("UTF-8")), Base64.DEFAULT)
        val endpoint="https://www.shopfront.example/market/"
        // The links differ only in the query key: r for the customer link and m for the merchant
        // link, each followed by the same encoded mobile.
        val referurl="?r="+webstring
        val customerLink=endpoint+referurl
        val merchanturl="?m="+webstring
        val merchantLink=endpoint+merchanturl
        // message becomes the share subject. replymessage, which differs only by its trailing
        // periods, goes in front of the link in the share body.
        val message = "Shop online your daily needs." + "\n" + "+Buy Vegetables onlline" + "\n" + "+Buy Groceries onlline" + "\n" + "+Save time - Save money." + "\n"
        val replymessage = "Shop online your daily needs." + "\n" + "+Buy Vegetables onlline." + "\n" + "+Buy Groceries onlline." + "\n" + "+Save time - Save money." + "\n"
        // Handle navigation view item clicks here.
        when (item.itemId) {
            R.id.nav_merchant -> {
                val intent = Intent(
                    this,
                    MerchantDashboard::class.java
                )
                startActivity(intent)
            }
            R.id.nav_delivery -> {
                val intent = Intent(
                    this,
                    DeliveryAddress::class.java
                )
                startActivity(intent)
            }
            R.id.nav_store -> {
                val intent = Intent(
                    this,
                    MerchantAddress::class.java
                )
                startActivity(intent)
            }
            R.id.nav_all_products -> {
                val intent = Intent(
                    this,
                    ShowAllProducts::class.java
                )
                startActivity(intent)
            }
            R.id.nav_list_products -> {
                val intent = Intent(
                    this,
                    ListAllProducts::class.java
                )
                startActivity(intent)
            }
            R.id.nav_add_products -> {
                val intent = Intent(
                    this,
                    AddProductsDash::class.java
                )
                startActivity(intent)
            }
            R.id.nav_edit_products -> {
                val intent = Intent(
                    this,
                    EditProducts::class.java
                )
                startActivity(intent)
            }
            R.id.nav_add_stock -> {
                val intent = Intent(
                    this,
                    AddStock::class.java
                )
                startActivity(intent)
            }
            R.id.nav_stock -> {
                val intent = Intent(
                    this,
                    StockInventory::class.java
                )
                startActivity(intent)
            }
            R.id.nav_set -> {
                val intent = Intent(
                    this,
                    SetMinimumOrder::class.java
                )
                startActivity(intent)
            }
            R.id.nav_bulk -> {
                val intent = Intent(
                    this,
                    BulkDemand::class.java
                )
                startActivity(intent)
            }
            R.id.nav_order -> {
                val intent = Intent(
                    this,
                    OrderHistory::class.java
                )
                startActivity(intent)
            }
            R.id.nav_upi -> {
                val intent = Intent(
                    this,
                    Merchant::class.java
                )
                startActivity(intent)
            }
            R.id.nav_history -> {
                val intent = Intent(
                    this,
                    History::class.java
                )
                startActivity(intent)
            }
            R.id.nav_list_orders -> {
                val intent = Intent(
                    this,
                    ListOrders::class.java
                )
                startActivity(intent)
            }
            // Opens the same MerchantDashboard screen as nav_merchant; this item appears only in
            // the menu inflated when code is "20".
            R.id.nav_go_back -> {
                val intent = Intent(
                    this,
                    MerchantDashboard::class.java
                )
                startActivity(intent)
            }
            R.id.nav_rice -> {
                val intent = Intent(
                    this,
                    ProductsRice::class.java
                )
                startActivity(intent)
            }
            R.id.nav_dairy -> {
                val intent = Intent(
                    this,
                    ProductsDairy::class.java
                )
                startActivity(intent)
            }
            R.id.nav_fruits -> {
                val intent = Intent(
                    this,
                    Fruits::class.java
                )
                startActivity(intent)
            }
            R.id.nav_oils -> {
                val intent = Intent(
                    this,
                    ProductsOil::class.java
                )
                startActivity(intent)
            }
            R.id.nav_veg -> {
                val intent = Intent(
                    this,
                    ProductsVegetables::class.java
                )
                startActivity(intent)
            }
            R.id.nav_clean -> {
                val intent = Intent(
                    this,
                    ProductsCleaning::class.java
                )
                startActivity(intent)
            }
            R.id.nav_fish -> {
                val intent = Intent(
                    this,
                    ProductFish::class.java
                )
                startActivity(intent)
            }
            R.id.nav_pooja -> {
                val intent = Intent(
                    this,
                    ProductsPooja::class.java
                )
                startActivity(intent)
            }
            R.id.nav_meat -> {
                val intent = Intent(
                    this,
                    ProductsMeat::class.java
                )
                startActivity(intent)
            }
            R.id.nav_pulses -> {
                val intent = Intent(
                    this,
                    ProductsDals::class.java
                )
                startActivity(intent)
            }
            R.id.nav_nuts -> {
                val intent = Intent(
                    this,
                    ProductsNuts::class.java
                )
                startActivity(intent)
            }
            R.id.nav_toiletries -> {
                val intent = Intent(
                    this,
                    ProductsToiletries::class.java
                )
                startActivity(intent)
            }
            R.id.nav_spice -> {
                val intent = Intent(
                    this,
                    ProductsSpices::class.java
                )
                startActivity(intent)
            }
            // The merchant-switch item opens the Products screen, unlike the category items above,
            // which each open one product category screen.
            R.id.nav_merchant_switch -> {
                val intent = Intent(
                    this,
                    Products::class.java
                )
                startActivity(intent)
            }
            R.id.nav_today -> {
                val intent = Intent(
                    this,
                    TodaySales::class.java
                )
                startActivity(intent)
            }
            R.id.nav_list_customers -> {
                val intent = Intent(
                    this,
                    ListCustomers::class.java
                )
                startActivity(intent)
            }
            R.id.nav_pending -> {
                val intent = Intent(
                    this,
                    PendingOrders::class.java
                )
                startActivity(intent)
            }
            R.id.nav_change -> {
                val intent = Intent(
                    this,
                    ChangePassword::class.java
                )
                startActivity(intent)
            }
            // Opens Signout like any other screen; this method does not clear the shared
            // preferences itself.
            R.id.nav_logout -> {
                val intent = Intent(
                    this,
                    Signout::class.java
                )
                startActivity(intent)
            }
            // Sends the customer link as plain text through a system chooser with no title,
            // letting the user pick the receiving app.
            R.id.nav_share -> {
                val i = Intent()
                i.action = Intent.ACTION_SEND
                i.putExtra(Intent.EXTRA_SUBJECT, message)
                i.putExtra(Intent.EXTRA_TEXT, replymessage+customerLink)
                i.type = "text/plain"
                startActivity(Intent.createChooser(i, null))
            }
            // Same as nav_share except the body ends with the merchant link instead of the
            // customer link.
            R.id.nav_share1 -> {
                val i = Intent()
                i.action = Intent.ACTION_SEND
                i.putExtra(Intent.EXTRA_SUBJECT, message)
                i.putExtra(Intent.EXTRA_TEXT, replymessage+merchantLink)
                i.type = "text/plain"
                startActivity(Intent.createChooser(i, null))
            }
        }
        // The drawer closes for every item, including ids that match no branch. Returning true
        // marks the item as handled so the drawer shows it as selected.
        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }
}
