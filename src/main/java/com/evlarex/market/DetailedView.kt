/*
 * Shows the line items of one bill in a list and hosts the app's navigation drawer. onCreate sets
 * up the toolbar, the drawer toggle and this activity as the drawer's item listener, and puts the
 * stored full name into the drawer header. It then binds an adapter over myDataset and calls
 * history(), which fetches the bill's details over HTTP using the token and bill extras from the
 * launching intent. The response callback appends to myDataset and notifies the adapter, so the
 * adapter must exist before history() runs. Drawer taps open other screens or share a link built
 * from the stored mobile number, and every tap closes the drawer.
 */
package com.evlarex.market

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast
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
import com.evlarex.market.model.DetailedBill
import com.evlarex.market.model.Regres

/**
 * Implements the NavigationView listener itself, so drawer taps registered in onCreate arrive at
 * onNavigationItemSelected below.
 */
class DetailedView : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * The adapter is given this same list instance, so rows added here show up once the adapter is
     * notified; it starts empty, so the screen lists nothing until the response arrives.
     */
    private val myDataset = mutableListOf<DetailedBill>()
    /**
     * Assigned in onCreate before history() is called, because the network callback calls
     * notifyDataSetChanged on it.
     */
    private lateinit var myAdapter: MyAdapterHistoryDetailed
    lateinit var toolbar: Toolbar
    lateinit var navView: NavigationView
    /**
     * Kept as a field because onNavigationItemSelected needs it to close the drawer after each
     * tap.
     */
    lateinit var drawerLayout: DrawerLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_detailed_view)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)
        // The toggle links the toolbar's navigation button to the drawer; the two trailing
        // arguments fill its open and close description string resource parameters.
        val toggle = ActionBarDrawerToggle(
                this, drawerLayout, toolbar, 0, 0
        )
        drawerLayout.addDrawerListener(toggle)
        // Matches the toolbar indicator to the drawer's current open or closed state, after the
        // toggle has been registered as a drawer listener.
        toggle.syncState()
        navView.setNavigationItemSelectedListener(this)
        // The same "activity" preferences file is read again in history() and
        // onNavigationItemSelected; a missing fullname falls back to the default passed here.
        val sp = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val fullname = sp.getString("fullname", "")
        // Index 0 is the first header view of the NavigationView; the name TextView is looked up
        // inside that header rather than in the activity layout.
        val headerView = navView.getHeaderView(0)
        val navName = headerView.findViewById<TextView>(R.id.logoname)
        navName.text = fullname
        myAdapter = MyAdapterHistoryDetailed(myDataset) // pass to adapter
        findViewById<RecyclerView>(R.id.my_recycler_view).apply {
            layoutManager = LinearLayoutManager(this@DetailedView)
            addItemDecoration(DividerItemDecoration(this@DetailedView, LinearLayoutManager.VERTICAL))
            adapter = myAdapter
        }
        // Called last so the RecyclerView and its adapter are in place before any response can
        // arrive.
        history()
    }

    /**
     * Sends one asynchronous GET with op=detailedview plus the token and bill from the intent,
     * parses the reply into Regres, and appends its store entries to the list shown on screen.
     */
    private fun history() {
        val sp = getSharedPreferences("activity", Context.MODE_PRIVATE)
        sp.getString("mobile", "")

        // Extras can be null when the activity is started without a bundle; the safe calls then
        // leave both token and bill null.
        val bdl = intent.extras
        val token = bdl?.getString("token")
        val bill = bdl?.getString("bill")

        val BASE_URL = "https://shop.example/market/api.php"

        AndroidNetworking.initialize(this)

        // The request runs in the background, so onCreate returns while the list is still empty
        // and the listener below fills it later.
        AndroidNetworking.get(BASE_URL)
                .addQueryParameter("op", "detailedview")
                .addQueryParameter("token", token)
                .addQueryParameter("bill", bill)
                .build()
                .getAsObject(Regres::class.java, object : ParsedRequestListener<Regres> {
                    override fun onResponse(response: Regres?) {
                        // Appends rather than replaces, so entries already in the list are kept;
                        // for example an empty list plus a store of three bills gives three rows.
                        myDataset.addAll(response!!.store)
                        // A full refresh is used because the inserted range is not reported to the
                        // adapter.
                        myAdapter.notifyDataSetChanged()
                    }

                    // On a network or parse error the list stays as it was and the error is shown.
                    override fun onError(e: ANError?) {
                        Toast.makeText(applicationContext, e?.message, Toast.LENGTH_LONG).show()
                    }
                })
    }

    /**
     * Builds both share links on every tap, even for items that only open another screen, then
     * dispatches on the menu item id.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val sp = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val mobile = sp.getString("mobile", "")
        // The stored mobile number's UTF-8 bytes are Base64-encoded with DEFAULT flags; for
        // example "12" encodes to "MTI=" followed by the line terminator DEFAULT adds.
        val strn = mobile?.toByteArray(charset("UTF-8"))
        val encodedBytes = Base64.encodeToString(strn, Base64.DEFAULT)
        // The customer and merchant links carry the same encoded value and differ only in the
        // query key.
        val customerLink = "https://www.shop.example/market/?r=" + encodedBytes
        val merchantLink = "https://www.shop.example/market/?m=" + encodedBytes
        // The when has no else branch, so an id not listed here starts nothing, but the drawer is
        // still closed and true is still returned.
        when (item.itemId) {
            // This item shares merchantLink, while nav_share below shares customerLink; in both,
            // the subject holds only the promotional text and the body ends with the link.
            R.id.nav_share1 -> {
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Shop online your daily needs.\n" + "+Buy Vegetables onlline\n" + "+Buy Groceries onlline\n" + "+Save time - Save money.\n")
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Shop online your daily needs.\n" + "+Buy Vegetables onlline.\n" + "+Buy Groceries onlline.\n" + "+Save time - Save money.\n" + merchantLink)
                shareIntent.type = "text/plain"
                // A null chooser title still shows the system chooser, so the user picks the
                // receiving app each time.
                startActivity(Intent.createChooser(shareIntent, null))
            }
            R.id.nav_share -> {
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Shop online your daily needs.\n" + "+Buy Vegetables onlline\n" + "+Buy Groceries onlline\n" + "+Save time - Save money.\n")
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Shop online your daily needs.\n" + "+Buy Vegetables onlline.\n" + "+Buy Groceries onlline.\n" + "+Save time - Save money.\n" + customerLink)
                shareIntent.type = "text/plain"
                startActivity(Intent.createChooser(shareIntent, null))
            }
            // Each remaining branch starts one activity with no extras; none of them finishes this
            // activity, so Back returns to this bill.
            R.id.nav_set -> {
                val intent1 = Intent(this, SetMinimumOrder::class.java)
                startActivity(intent1)
            }
            R.id.nav_stock -> {
                val intent1 = Intent(this, StockInventory::class.java)
                startActivity(intent1)
            }
            R.id.nav_spice -> {
                val intent1 = Intent(this, ProductsSpices::class.java)
                startActivity(intent1)
            }
            R.id.nav_add_stock -> {
                val intent1 = Intent(this, AddStock::class.java)
                startActivity(intent1)
            }
            R.id.nav_merchant -> {
                val intent1 = Intent(this, MerchantDashboard::class.java)
                startActivity(intent1)
            }
            R.id.nav_merchant_switch -> {
                val intent1 = Intent(this, Products::class.java)
                startActivity(intent1)
            }
            R.id.nav_today -> {
                val intent1 = Intent(this, TodaySales::class.java)
                startActivity(intent1)
            }
            // nav_go_back, nav_merchant and nav_dashboard all open the same MerchantDashboard
            // screen.
            R.id.nav_go_back -> {
                val intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }
            R.id.nav_dashboard -> {
                val intent1 = Intent(this, MerchantDashboard::class.java)
                startActivity(intent1)
            }
            R.id.nav_all_products -> {
                val intent1 = Intent(this, ShowAllProducts::class.java)
                startActivity(intent1)
            }
            R.id.nav_bulk -> {
                val intent = Intent(this, BulkDemand::class.java)
                startActivity(intent)
            }
            R.id.nav_edit_products -> {
                val intent1 = Intent(this, EditProducts::class.java)
                startActivity(intent1)
            }
            R.id.nav_add_products -> {
                val intent1 = Intent(this, AddProductsDash::class.java)
                startActivity(intent1)
            }
            R.id.nav_delivery -> {
                val intent1 = Intent(this, DeliveryAddress::class.java)
                startActivity(intent1)
            }
            R.id.nav_veg -> {
                val intent = Intent(this, ProductsVegetables::class.java)
                startActivity(intent)
            }
            R.id.nav_fruits -> {
                val intent1 = Intent(this, Fruits::class.java)
                startActivity(intent1)
            }
            R.id.nav_fish -> {
                val intent1 = Intent(this, ProductFish::class.java)
                startActivity(intent1)
            }
            R.id.nav_meat -> {
                val intent1 = Intent(this, ProductsMeat::class.java)
                startActivity(intent1)
            }
            R.id.nav_rice -> {
                val intent1 = Intent(this, ProductsRice::class.java)
                startActivity(intent1)
            }
            R.id.nav_dairy -> {
                val intent1 = Intent(this, ProductsDairy::class.java)
                startActivity(intent1)
            }
            R.id.nav_oils -> {
                val intent1 = Intent(this, ProductsOil::class.java)
                startActivity(intent1)
            }
            R.id.nav_clean -> {
                val intent1 = Intent(this, ProductsCleaning::class.java)
                startActivity(intent1)
            }
            R.id.nav_nuts -> {
                val intent1 = Intent(this, ProductsNuts::class.java)
                startActivity(intent1)
            }
            R.id.nav_pulses -> {
                val intent1 = Intent(this, ProductsDals::class.java)
                startActivity(intent1)
            }
            R.id.nav_pooja -> {
                val intent1 = Intent(this, ProductsPooja::class.java)
                startActivity(intent1)
            }
            R.id.nav_toiletries -> {
                val intent1 = Intent(this, ProductsToiletries::class.java)
                startActivity(intent1)
            }
            R.id.nav_upi -> {
                val intent1 = Intent(this, Merchant::class.java)
                startActivity(intent1)
            }
            R.id.nav_store -> {
                val intent1 = Intent(this, MerchantAddress::class.java)
                startActivity(intent1)
            }
            R.id.nav_change -> {
                val intent1 = Intent(this, ChangePassword::class.java)
                startActivity(intent1)
            }
            R.id.nav_order -> {
                val intent1 = Intent(this, OrderHistory::class.java)
                startActivity(intent1)
            }
            R.id.nav_history -> {
                val intent1 = Intent(this, History::class.java)
                startActivity(intent1)
            }
            R.id.nav_logout -> {
                val intent1 = Intent(this, Signout::class.java)
                startActivity(intent1)
            }
            R.id.nav_pending -> {
                val intent1 = Intent(this, PendingOrders::class.java)
                startActivity(intent1)
            }
            R.id.nav_list_customers -> {
                val intent1 = Intent(this, ListCustomers::class.java)
                startActivity(intent1)
            }
            R.id.nav_list_orders -> {
                val intent1 = Intent(this, ListOrders::class.java)
                startActivity(intent1)
            }
            R.id.nav_list_products -> {
                val intent1 = Intent(this, ListAllProducts::class.java)
                startActivity(intent1)
            }
        }
        // Runs after every branch, including unmatched ids, so the drawer never stays open after a
        // tap.
        drawerLayout.closeDrawer(GravityCompat.START)
        // Returning true tells the NavigationView the tap was handled and marks the tapped item as
        // selected.
        return true
    }
}
