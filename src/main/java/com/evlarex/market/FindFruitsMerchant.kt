/*
 * Searches for merchants who sell fruits by the text typed in the search box and lists the
 * matches, and it also hosts the navigation drawer used across the app. A search tap starts an
 * asynchronous GET and at once shows the invite text and share button. The response then refills
 * the list that the adapter was built on, and hides the invite again only when at least one
 * merchant came back. The drawer and both share paths read the same "activity" preferences:
 * "fullname" for the header, "code" to choose the menu, and "mobile" for the share link.
 */
package com.evlarex.market

import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.ParsedRequestListener
import com.google.android.material.navigation.NavigationView
import com.evlarex.market.model.Regres
import com.evlarex.market.model.dataString
import java.net.URLEncoder

/**
 * Lists merchants selling fruits that match a search, as FindVegetablesMerchant does for
 * vegetables; a row opens ApproveFindMerchant, and an empty result offers the merchant invite.
 */
class FindFruitsMerchant : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    /**
     * The adapter is constructed with this same list object, and the response handler only clears
     * and refills it in place before notifying. Assigning a new list here would leave the adapter
     * showing the old one.
     */
    private val datalist: MutableList<dataString> = ArrayList()
    private val myAdapter = MyAdapterMerchantsFruits(datalist)
    lateinit var navView: NavigationView
    lateinit var drawerLayout: DrawerLayout
    lateinit var toolbar: Toolbar
    /**
     * setSupportActionBar must run before the ActionBarDrawerToggle is built on the toolbar.
     * syncState after addDrawerListener puts the hamburger icon in step with the drawer's current
     * state.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_fish_merchant)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)
        val toggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0)
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        navView.setNavigationItemSelectedListener(this)
        val shared = getSharedPreferences("activity", MODE_PRIVATE)
        navView.getHeaderView(0).findViewById<TextView>(R.id.logoname).text = shared.getString("fullname", "")
        // Only a stored "code" of exactly "20" gets the merchant menu. A missing value reads as
        // "", and it falls to the plain menu like any other value.
        if (shared.getString("code", "") == "20") {
            navView.inflateMenu(R.menu.nav_menu_merchant)
        } else {
            navView.inflateMenu(R.menu.nav_menu_plain)
        }
        val recyclerView = findViewById<RecyclerView>(R.id.my_recycler_view)
        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = myAdapter
        // searchMerchants only queues the request, so these two views become visible before any
        // reply arrives. The response hides them again only when the result is non-empty, so an
        // empty search leaves the invite showing.
        findViewById<ImageView>(R.id.search).setOnClickListener {
            searchMerchants()
            findViewById<TextView>(R.id.show).visibility = View.VISIBLE
            findViewById<Button>(R.id.share).visibility = View.VISIBLE
        }
        findViewById<Button>(R.id.share).setOnClickListener {
            // The key "merRef" is the query name in the link that share builds, so this invite
            // link differs from the drawer's "r" and "m" links only in that key.
            share("Retain your customers.\n+Business with your neighbourhoods.\n+Sell onlline.\n", "merRef")
        }
    }

    /**
     * Each call replaces the previous results rather than adding to them.
     */
    private fun searchMerchants() {
        AndroidNetworking.initialize(this)
        val text = findViewById<EditText>(R.id.searchContent).text.toString()
        // The typed text is URL-encoded before it goes into the query, so "98 30" is sent as
        // mobile=98+30. The merchant type is fixed to Fruits.
        AndroidNetworking.get("https://shopping-portal.example/market/api.php?op=findMerchants&mobile=" + URLEncoder.encode(text, "UTF-8") + "&mType=Fruits")
            .build()
            .getAsObject(Regres::class.java, object : ParsedRequestListener<Regres> {
                override fun onResponse(response: Regres?) {
                    // Clearing first means a reply with no users leaves the list empty rather than
                    // keeping the last search's rows.
                    datalist.clear()
                    datalist.addAll(response!!.userdetails)
                    myAdapter.notifyDataSetChanged()
                    // The invite stays visible when the list is empty, which is the case the class
                    // comment describes.
                    if (datalist.size > 0) {
                        findViewById<TextView>(R.id.show).visibility = View.GONE
                        findViewById<Button>(R.id.share).visibility = View.GONE
                    }
                }

                override fun onError(anError: ANError?) {
                }
            })
    }

    /** Sends [text] with this user's link (?key=Base64 of the mobile) to the share sheet. */
    private fun share(text: String, key: String) {
        // A missing "mobile" gives the default "", so the !! never fails here, and the link then
        // carries the Base64 of an empty string.
        val mobile = getSharedPreferences("activity", MODE_PRIVATE).getString("mobile", "")!!
        // Android's Base64.DEFAULT ends its output with a line break, so the shared link ends with
        // "\n". CustomerOrdersTest expects exactly that trailing newline.
        val link = "https://www.shopping-portal.example/market/?$key=" + Base64.encodeToString(mobile.toByteArray(), Base64.DEFAULT)
        // The text and the link are joined with nothing between them. The messages passed in
        // already end with "\n", so the link starts a line of its own.
        val shareIntent = Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, text + link).setType("text/plain")
        // A null chooser title lets the system use its default heading.
        startActivity(Intent.createChooser(shareIntent, null))
    }

    /**
     * Works in two passes. The first maps an item to a screen to start, and the second handles the
     * two share items, which fall to null in the first pass. An item matched by neither pass only
     * closes the drawer. Returning true marks the item as handled.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val target = when (item.itemId) {
            // Dashboard, go-back and merchant all lead to the same screen.
            R.id.nav_dashboard, R.id.nav_go_back, R.id.nav_merchant -> MerchantDashboard::class.java
            R.id.nav_order -> OrderHistory::class.java
            R.id.nav_logout -> Signout::class.java
            R.id.nav_veg -> ProductsVegetables::class.java
            R.id.nav_fruits -> Fruits::class.java
            R.id.nav_meat -> ProductsMeat::class.java
            R.id.nav_fish -> ProductFish::class.java
            R.id.nav_rice -> ProductsRice::class.java
            R.id.nav_pulses -> ProductsDals::class.java
            R.id.nav_spice -> ProductsSpices::class.java
            R.id.nav_nuts -> ProductsNuts::class.java
            R.id.nav_oils -> ProductsOil::class.java
            R.id.nav_dairy -> ProductsDairy::class.java
            R.id.nav_pooja -> ProductsPooja::class.java
            R.id.nav_clean -> ProductsCleaning::class.java
            R.id.nav_toiletries -> ProductsToiletries::class.java
            R.id.nav_delivery -> DeliveryAddress::class.java
            R.id.nav_change -> ChangePassword::class.java
            R.id.nav_merchant_switch -> Products::class.java
            R.id.nav_add_products -> AddProductsDash::class.java
            R.id.nav_edit_products -> EditProducts::class.java
            R.id.nav_list_products -> ListAllProducts::class.java
            R.id.nav_all_products -> ShowAllProducts::class.java
            R.id.nav_add_stock -> AddStock::class.java
            R.id.nav_stock -> StockInventory::class.java
            R.id.nav_list_orders -> ListOrders::class.java
            R.id.nav_list_customers -> ListCustomers::class.java
            R.id.nav_pending -> PendingOrders::class.java
            R.id.nav_today -> TodaySales::class.java
            R.id.nav_history -> History::class.java
            R.id.nav_store -> MerchantAddress::class.java
            R.id.nav_upi -> Merchant::class.java
            R.id.nav_set -> SetMinimumOrder::class.java
            R.id.nav_bulk -> BulkDemand::class.java
            else -> null
        }
        if (target != null) {
            startActivity(Intent(this, target))
        }
        // The two share items send the same message and differ only in the link key, "r" or "m".
        when (item.itemId) {
            R.id.nav_share -> share("Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money.\n", "r")
            R.id.nav_share1 -> share("Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money.\n", "m")
        }
        // The drawer closes after every item, including those that started another screen.
        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }
}
