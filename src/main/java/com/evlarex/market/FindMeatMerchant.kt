/*
 * Lets the user look up Meat merchants by a mobile number they type, and lists the results in a
 * RecyclerView inside a screen with a navigation drawer. onCreate reads the "activity" shared
 * preferences for the name, the account code and the mobile number, sets up the drawer and the
 * list, and registers the click handlers. Each tap on search calls searchMerchants, which fetches
 * results asynchronously and refills the one list the adapter holds. The share button and the two
 * drawer share items build links from the Base64 of the stored mobile number.
 * onNavigationItemSelected starts the screen for the chosen drawer item and then closes the
 * drawer.
 */
package com.evlarex.market

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.MenuItem
import android.view.View
import android.widget.EditText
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
import com.evlarex.market.model.Regres
import com.evlarex.market.model.dataString
import kotlinx.android.synthetic.main.activity_find_fish_merchant.*
import java.net.URLEncoder
import java.nio.charset.Charset
import java.util.ArrayList

/**
 * Implements the drawer's item listener itself, so onCreate passes `this` to
 * setNavigationItemSelectedListener rather than creating a separate listener object.
 */
class FindMeatMerchant : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    lateinit var toolbar: Toolbar
    lateinit var drawerLayout: DrawerLayout
    lateinit var navView: NavigationView
    /**
     * The adapter receives this exact list object, and searchMerchants changes it in place. The
     * adapter only shows changes after notifyDataSetChanged, and assigning a new list here would
     * leave the adapter holding the old one.
     */
    private val datalist: MutableList<dataString> = ArrayList()
    /**
     * Assigned in onCreate before the search click handler is registered, so any search response
     * finds it already set.
     */
    private lateinit var myAdapter: MyAdapterMerchantsMeat

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_fish_merchant)
        toolbar = findViewById(R.id.toolbar)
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
        // The toggle is added as a listener first and then syncState runs, so the toolbar icon
        // matches the drawer's current open or closed state from the start.
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()

        navView.setNavigationItemSelectedListener(this)

        // A missing key falls back to an empty string, so a user with nothing stored gets a blank
        // header name and the plain menu.
        val prefs = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val name = prefs.getString("fullname", "")
        // Index 0 is the first header view, and the code expects it to contain the R.id.logoname
        // TextView.
        val headerLayout = navView.getHeaderView(0)
        val navHeaderTextView = headerLayout.findViewById<TextView>(R.id.logoname)
        navHeaderTextView.text = name
        val code = prefs.getString("code", "")

        // Code "20" marks a merchant account
        if (code == "20") {
            navView.inflateMenu(R.menu.nav_menu_merchant)
        } else {
            // Any other code, including the empty default, gets the plain menu.
            // onNavigationItemSelected handles the item ids from both menus in one `when`, so a
            // single handler works whichever menu was inflated.
            navView.inflateMenu(R.menu.nav_menu_plain)
        }

        myAdapter = MyAdapterMerchantsMeat(datalist)
        my_recycler_view.layoutManager = LinearLayoutManager(this)
        my_recycler_view.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        my_recycler_view.adapter = myAdapter

        // The request is only started here, so show and share become visible straight away, before
        // any response arrives. They are hidden again only when a later response holds at least
        // one entry, so an empty result or a failed request leaves them showing.
        search.setOnClickListener {
            searchMerchants()
            show.visibility=View.VISIBLE
            share.visibility=View.VISIBLE
        }

        share.setOnClickListener {
            // The mobile number is read again on every click, so the link reflects whatever is
            // stored at the moment of sharing.
            val prefs = getSharedPreferences("activity", Context.MODE_PRIVATE)
            val mob = prefs.getString("mobile", "")
            val data = mob?.toByteArray(Charset.forName("UTF-8"))
            // Base64.DEFAULT inserts a trailing newline and uses "+" and "/", so
            // the reference is not URL-safe as written; "987" would encode to "OTg3" followed by a
            // newline.
            val base64 = Base64.encodeToString(data, Base64.DEFAULT)
            // This link carries the value as `merRef`, while the drawer's share items use `r` and
            // `m`.
            var base64Encoded = "https://www.market-shop.example/market/?merRef=$base64"
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.putExtra(
                Intent.EXTRA_SUBJECT, "Retain your customers.\n" +
                        "+Business with your neighbourhoods\n" +
                        "+Sell onlline\n"
            )
            sendIntent.putExtra(
                Intent.EXTRA_TEXT, "Retain your customers.\n" +
                        "+Business with your neighbourhoods.\n" +
                        "+Sell onlline.\n" +
                        base64Encoded
            )
            sendIntent.type = "text/plain"
            // createChooser with a null title always shows the system app picker, even when the
            // user has a default app for text/plain.
            startActivity(Intent.createChooser(sendIntent, null))
        }
    }

    /**
     * Reads the search box at call time and sends it as the `mobile` query parameter, with `mType`
     * fixed to Meat. The library parses the response body into Regres before calling the listener.
     */
    private fun searchMerchants() {
        AndroidNetworking.initialize(this)
        val searchContent = findViewById<EditText>(R.id.searchContent)
        // URLEncoder uses form encoding, so a space becomes "+" and "&" becomes "%26". For
        // example, "98 76" is sent as `mobile=98+76`.
        AndroidNetworking.get("https://market-shop.example/market/api.php?op=findMerchants&mobile=${URLEncoder.encode(searchContent.text.toString(), "UTF-8")}&mType=Meat")
            .build()
            .getAsObject(Regres::class.java, object : ParsedRequestListener<Regres> {
                override fun onResponse(response: Regres?) {
                    // Each successful search replaces the results of earlier searches; the `!!`
                    // throws if the response parses to null.
                    datalist.clear()
                    datalist.addAll(response!!.userdetails)
                    myAdapter.notifyDataSetChanged()
                    // The "show" and "share" views, made visible by the search click, are hidden
                    // when this search found at least one entry.
                    if(datalist.size > 0){
                        show.visibility=View.GONE
                        share.visibility=View.GONE
                    }
                }

                // A failed request leaves datalist and the list view unchanged, so results from
                // the previous search stay on screen.
                override fun onError(anError: ANError?) {
                }
            })
    }

/**
 * Both links are built for every item click, including items that do not share anything.
 * customerLink uses parameter `r` and merchantLink uses `m`, each followed by the same Base64
 * value.
 */
override fun onNavigationItemSelected(item: MenuItem): Boolean {
    val prefs = getSharedPreferences("activity", Context.MODE_PRIVATE)
    val mob = prefs.getString("mobile", "")
    val data = mob?.toByteArray(Charset.forName("UTF-8"))
    val base64 = Base64.encodeToString(data, Base64.DEFAULT)
    var customerLink = "https://www.market-shop.example/market/?r=$base64"
    var merchantLink = "https://www.market-shop.example/market/?m=$base64"
    // Each branch only starts an activity or opens the share chooser. nav_merchant, nav_go_back
    // and nav_dashboard all lead to MerchantDashboard. An id with no matching branch does nothing
    // here but still closes the drawer below.
    when (item.itemId) {
        R.id.nav_bulk -> {
            startActivity(Intent(this, BulkDemand::class.java))
        }
        R.id.nav_rice -> {
            startActivity(Intent(this, ProductsRice::class.java))
        }
        R.id.nav_store -> {
            startActivity(Intent(this, MerchantAddress::class.java))
        }
        R.id.nav_dairy -> {
            startActivity(Intent(this, ProductsDairy::class.java))
        }
        R.id.nav_toiletries -> {
            startActivity(Intent(this, ProductsToiletries::class.java))
        }
        R.id.nav_pooja -> {
            startActivity(Intent(this, ProductsPooja::class.java))
        }
        R.id.nav_nuts -> {
            startActivity(Intent(this, ProductsNuts::class.java))
        }
        R.id.nav_clean -> {
            startActivity(Intent(this, ProductsCleaning::class.java))
        }
        R.id.nav_oils -> {
            startActivity(Intent(this, ProductsOil::class.java))
        }
        R.id.nav_spice -> {
            startActivity(Intent(this, ProductsSpices::class.java))
        }
        R.id.nav_fruits -> {
            startActivity(Intent(this, Fruits::class.java))
        }
        R.id.nav_fish -> {
            startActivity(Intent(this, ProductFish::class.java))
        }
        R.id.nav_pulses -> {
            startActivity(Intent(this, ProductsDals::class.java))
        }
        R.id.nav_veg -> {
            startActivity(Intent(this, ProductsVegetables::class.java))
        }
        R.id.nav_meat -> {
            startActivity(Intent(this, ProductsMeat::class.java))
        }
        // Sends customerLink. nav_share1 below has the same wording but sends merchantLink
        // instead.
        R.id.nav_share -> {
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.putExtra(
                Intent.EXTRA_SUBJECT, "Shop online your daily needs.\n" +
                        "+Buy Vegetables onlline\n" +
                        "+Buy Groceries onlline\n" +
                        "+Save time - Save money.\n"
            )
            sendIntent.putExtra(
                Intent.EXTRA_TEXT, "Shop online your daily needs.\n" +
                        "+Buy Vegetables onlline.\n" +
                        "+Buy Groceries onlline.\n" +
                        "+Save time - Save money.\n" +
                        customerLink
            )
            sendIntent.type = "text/plain"
            startActivity(Intent.createChooser(sendIntent, null))
        }
        R.id.nav_history -> {
            startActivity(Intent(this, History::class.java))
        }
        R.id.nav_order -> {
            startActivity(Intent(this, OrderHistory::class.java))
        }
        // Same subject and text as nav_share; only the final link differs, using `m` instead of
        // `r`.
        R.id.nav_share1 -> {
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.putExtra(
                Intent.EXTRA_SUBJECT, "Shop online your daily needs.\n" +
                        "+Buy Vegetables onlline\n" +
                        "+Buy Groceries onlline\n" +
                        "+Save time - Save money.\n"
            )
            sendIntent.putExtra(
                Intent.EXTRA_TEXT, "Shop online your daily needs.\n" +
                        "+Buy Vegetables onlline.\n" +
                        "+Buy Groceries onlline.\n" +
                        "+Save time - Save money.\n" +
                        merchantLink
            )
            sendIntent.type = "text/plain"
            startActivity(Intent.createChooser(sendIntent, null))
        }
        R.id.nav_delivery -> {
            startActivity(Intent(this, DeliveryAddress::class.java))
        }
        R.id.nav_change -> {
            startActivity(Intent(this, ChangePassword::class.java))
        }
        R.id.nav_merchant_switch -> {
            startActivity(Intent(this, Products::class.java))
        }
        R.id.nav_merchant -> {
            startActivity(Intent(this, MerchantDashboard::class.java))
        }
        R.id.nav_go_back -> {
            startActivity(Intent(this, MerchantDashboard::class.java))
        }
        R.id.nav_upi -> {
            startActivity(Intent(this, Merchant::class.java))
        }
        R.id.nav_set -> {
            startActivity(Intent(this, SetMinimumOrder::class.java))
        }
        R.id.nav_stock -> {
            startActivity(Intent(this, StockInventory::class.java))
        }
        R.id.nav_logout -> {
            startActivity(Intent(this, Signout::class.java))
        }
        R.id.nav_dashboard -> {
            startActivity(Intent(this, MerchantDashboard::class.java))
        }
        R.id.nav_pending -> {
            startActivity(Intent(this, PendingOrders::class.java))
        }
        R.id.nav_today -> {
            startActivity(Intent(this, TodaySales::class.java))
        }
        R.id.nav_list_products -> {
            startActivity(Intent(this, ListAllProducts::class.java))
        }
        R.id.nav_add_products -> {
            startActivity(Intent(this, AddProductsDash::class.java))
        }
        R.id.nav_edit_products -> {
            startActivity(Intent(this, EditProducts::class.java))
        }
        R.id.nav_list_orders -> {
            startActivity(Intent(this, ListOrders::class.java))
        }
        R.id.nav_all_products -> {
            startActivity(Intent(this, ShowAllProducts::class.java))
        }
        R.id.nav_list_customers -> {
            startActivity(Intent(this, ListCustomers::class.java))
        }
        R.id.nav_add_stock -> {
            startActivity(Intent(this, AddStock::class.java))
        }

    }
    // Runs after every branch, so the drawer closes even when the selected item starts another
    // activity.
    drawerLayout.closeDrawer(GravityCompat.START)
    // Returning true tells NavigationView to show the tapped item as selected.
    return true
}

}
