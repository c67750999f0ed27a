/*
 * Shows the merchant's own products, fetched from a remote API, as a scrolling list on a screen
 * with a toolbar and a side navigation drawer. onCreate sets up the toolbar, the drawer toggle and
 * the menu listener, and builds the adapter over datalist. It then starts the request in
 * listproducts, whose response later fills datalist and tells the adapter to redraw. The request
 * and the drawer header both read the "activity" shared preferences: "mobile" identifies the
 * merchant and "fullname" labels the header. Drawer choices open other screens or send share
 * messages that carry a Base64 form of the stored mobile value.
 */
package com.evlarex.market

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Base64
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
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
import com.evlarex.market.model.Regres
import com.evlarex.market.model.dataProducts

/**
 * The activity is its own drawer menu listener, which is why onCreate can pass this at the
 * listener registration.
 */
class ListAllProducts : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    lateinit var toolbar: Toolbar
    lateinit var drawerLayout: DrawerLayout
    lateinit var navView: NavigationView

    /**
     * Rows shown by the list; they are handed to the adapter at creation, and the response handler
     * appends to this list before notifying the adapter.
     */
    private val datalist = mutableListOf<dataProducts>()
    /**
     * Assigned in onCreate before listproducts is called, so it is set by the time the response
     * callback notifies it.
     */
    private lateinit var myAdapter: MyAdapterAllProducts
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_all_products)

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)

        // The two trailing arguments are the string resource ids the toggle uses as its open and
        // close descriptions.
        val toggle = ActionBarDrawerToggle(
            this, drawerLayout, toolbar,
            0, 0
        )

        // The toggle must receive drawer events to animate its toolbar icon, and syncState matches
        // the icon to the drawer's current open or closed state.
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        navView.setNavigationItemSelectedListener(this)

        // The adapter is created before the request starts, so the response callback always has a
        // target to notify.
        myAdapter = MyAdapterAllProducts(datalist)

        // Each lookup by the same id returns the same view: a vertical linear list with divider
        // lines between rows.
        findViewById<RecyclerView>(R.id.my_recycler_view).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.my_recycler_view).addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        )
        findViewById<RecyclerView>(R.id.my_recycler_view).adapter = myAdapter

        // The load runs asynchronously, so the list stays empty until the response callback adds
        // items.
        listproducts()
        // On this screen the cart icon and its count badge are hidden.
        findViewById<ImageView>(R.id.carters).setVisibility(View.GONE)
        findViewById<TextView>(R.id.cart_badge).setVisibility(View.GONE)

        val preferences3: SharedPreferences = getSharedPreferences("activity", MODE_PRIVATE)
        val name = preferences3.getString("fullname", "")

        // Index 0 is the first header view of the navigation drawer, which holds the name label.
        val headerView = navView.getHeaderView(0)
        val navUsername = headerView.findViewById<TextView>(R.id.logoname)

        navUsername.setText(name)

    }

    /**
     * Reads the stored mobile value and sends it as the merchant query parameter. A stored value X
     * produces ...op=listproducts&merchant=X. The response body is parsed into Regres, and its
     * products are added to the list.
     */
    private fun listproducts() {
        val preferences: SharedPreferences = getSharedPreferences("activity", MODE_PRIVATE)
        val phone = preferences.getString("mobile", "")

        // The networking library is initialised here, right before the first request is built.
        AndroidNetworking.initialize(this)

        AndroidNetworking.get("https://shop.example/market/api.php?op=listproducts&merchant=$phone")
            .build()
            .getAsObject(Regres::class.java, object : ParsedRequestListener<Regres> {
                override fun onResponse(response: Regres?) {
                    // Items are appended, not replaced. Because onCreate calls listproducts once,
                    // the list starts empty and holds exactly the returned products.
                    datalist.addAll(response!!.products)
                    myAdapter.notifyDataSetChanged()
                }

                // A failed request leaves the list empty and shows the error.
                override fun onError(anError: ANError?) {
                    Toast.makeText(applicationContext, anError?.message, Toast.LENGTH_LONG).show()
                }
            })
    }

    /**
     * The share links are built first on every selection, whichever item was picked. The links
     * themselves are used only by the two share branches.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        val preferences3: SharedPreferences = this.getSharedPreferences("activity", MODE_PRIVATE)
        val mob = preferences3.getString("mobile", "")

        // The stored mobile value is encoded as UTF-8 bytes and then as Base64. For example, "12"
        // gives the bytes 0x31 0x32, which encode to "MTI=", followed by the line end that the
        // DEFAULT flag adds.
        var bytes = mob?.toByteArray(charset("UTF-8"))
        var encodedMobile = Base64.encodeToString(bytes, Base64.DEFAULT)
        // The same encoded value goes after r= in the customer link and after m= in the merchant
        // link.
        var customerLink = "https://www.shop.example/market/?r=$encodedMobile"
        var merchantLink = "https://www.shop.example/market/?m=$encodedMobile"


        // Each menu id maps to one action. An id with no branch does nothing here, but the drawer
        // still closes and the method still returns true.
        when (item.getItemId()) {
            // The go back, dashboard and merchant items all open the same dashboard screen.
            R.id.nav_go_back -> {
                startActivity(Intent(this, MerchantDashboard::class.java))
            }
            R.id.nav_dashboard -> {
                startActivity(Intent(this, MerchantDashboard::class.java))
            }
            R.id.nav_merchant -> {
                startActivity(Intent(this, MerchantDashboard::class.java))
            }
            R.id.nav_merchant_switch -> {
                startActivity(Intent(this, Products::class.java))
            }
            R.id.nav_edit_products -> {
                startActivity(Intent(this, EditProducts::class.java))
            }
            R.id.nav_all_products -> {

                startActivity(Intent(this, ShowAllProducts::class.java))
            }
            R.id.nav_add_stock -> {
                startActivity(Intent(this, AddStock::class.java))
            }
            R.id.nav_set -> {
                startActivity(Intent(this, SetMinimumOrder::class.java))
            }
            R.id.nav_list_orders -> {
                startActivity(Intent(this, ListOrders::class.java))
            }
            R.id.nav_list_customers -> {
                startActivity(Intent(this, ListCustomers::class.java))
            }
            R.id.nav_list_products -> {
                startActivity(Intent(this, ListAllProducts::class.java))
            }
            R.id.nav_history -> {
                startActivity(Intent(this, History::class.java))
            }
            R.id.nav_today -> {
                startActivity(Intent(this, TodaySales::class.java))
            }
            R.id.nav_store -> {
                startActivity(Intent(this, MerchantAddress::class.java))
            }
            R.id.nav_change -> {
                startActivity(Intent(this, ChangePassword::class.java))
            }
            R.id.nav_logout -> {
                startActivity(Intent(this, Signout::class.java))
            }
            // Sends the promotional text with the customer link as plain text. The system chooser
            // lets the user pick the receiving app, and a null chooser title leaves its heading to
            // the system.
            R.id.nav_share -> {
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                // The subject omits the customer link, which is added only to the body text below.
                intent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    "Shop online your daily needs.\n" +
                            "+Buy Vegetables onlline\n" +
                            "+Buy Groceries onlline\n" +
                            "+Save time - Save money.\n"
                )
                intent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Shop online your daily needs.\n" +
                            "+Buy Vegetables onlline.\n" +
                            "+Buy Groceries onlline.\n" +
                            "+Save time - Save money.\n" + customerLink
                )
                intent.type = "text/plain"
                startActivity(Intent.createChooser(intent, null))
            }
            // Works the same way as the customer share, but the body ends with the merchant link
            // built from the m parameter.
            R.id.nav_share1 -> {
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    "Shop online your daily needs.\n" +
                            "+Buy Vegetables onlline\n" +
                            "+Buy Groceries onlline\n" +
                            "+Save time - Save money.\n"
                )
                intent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Shop online your daily needs.\n" +
                            "+Buy Vegetables onlline.\n" +
                            "+Buy Groceries onlline.\n" +
                            "+Save time - Save money.\n" + merchantLink
                )
                intent.type = "text/plain"
                startActivity(Intent.createChooser(intent, null))
            }
            R.id.nav_delivery -> {
                startActivity(Intent(this, DeliveryAddress::class.java))
            }
            R.id.nav_stock -> {
                startActivity(Intent(this, StockInventory::class.java))
            }
            R.id.nav_order -> {
                startActivity(Intent(this, OrderHistory::class.java))
            }
            R.id.nav_pending -> {
                startActivity(Intent(this, PendingOrders::class.java))
            }
            R.id.nav_veg -> {
                startActivity(Intent(this, ProductsVegetables::class.java))
            }
            R.id.nav_toiletries -> {
                startActivity(Intent(this, ProductsToiletries::class.java))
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
            R.id.nav_pooja -> {
                startActivity(Intent(this, ProductsPooja::class.java))
            }
            R.id.nav_oils -> {
                startActivity(Intent(this, ProductsOil::class.java))
            }
            R.id.nav_nuts -> {
                startActivity(Intent(this, ProductsNuts::class.java))
            }
            R.id.nav_fruits -> {
                startActivity(Intent(this, Fruits::class.java))
            }
            R.id.nav_fish -> {
                startActivity(Intent(this, ProductFish::class.java))
            }
            R.id.nav_meat -> {
                startActivity(Intent(this, ProductsMeat::class.java))
            }
            R.id.nav_clean -> {
                startActivity(Intent(this, ProductsCleaning::class.java))
            }
            R.id.nav_dairy -> {
                startActivity(Intent(this, ProductsDairy::class.java))
            }
            R.id.nav_bulk -> {
                startActivity(Intent(this, BulkDemand::class.java))
            }
            R.id.nav_add_products -> {
                startActivity(Intent(this, AddProductsDash::class.java))
            }
            R.id.nav_upi -> {
                startActivity(Intent(this, Merchant::class.java))
            }

        }

        //close navigation drawer
        drawerLayout.closeDrawer(GravityCompat.START)
        // Returning true tells the navigation view the item was handled, so it is shown as the
        // selected item.
        return true
    }
}
