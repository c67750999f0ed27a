/*
 * Shows the signed-in merchant's products in a vertical, divided list inside a screen with a
 * navigation drawer. onCreate sets up the toolbar, the drawer toggle, the header name and the
 * adapter, then calls listproducts, whose network callback fills the list the adapter was built
 * over and tells the adapter to redraw. onNavigationItemSelected turns each drawer item into an
 * activity start or a share sheet, then closes the drawer. Both methods read the merchant's
 * details from the "activity" SharedPreferences file, which must already hold "fullname" and
 * "mobile".
 */
package com.evlarex.market

import android.content.Intent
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

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.ParsedRequestListener
import com.google.android.material.navigation.NavigationView
import com.evlarex.market.model.Regres
import com.evlarex.market.model.dataProducts
import kotlinx.android.synthetic.main.activity_list_all_products.*

import java.nio.charset.Charset

class ShowAllProducts : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * These three views are assigned in onCreate; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var toolbar: Toolbar
    lateinit var drawerLayout: DrawerLayout
    lateinit var navView: NavigationView
    /**
     * Built in onCreate before the request starts, because the response callback calls
     * notifyDataSetChanged on it.
     */
    private lateinit var myAdapter: MyAdapterShowAllProducts
    /**
     * This same list instance is passed to the adapter and is never reassigned, so adding to it
     * and then notifying is enough to update the screen.
     */
    private val datalist: MutableList<dataProducts> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_all_products)

        toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        navView = findViewById<NavigationView>(R.id.nav_view)
        // The two zeros are the open and close accessibility description resources passed to the
        // toggle.
        val toggle = ActionBarDrawerToggle(
            this@ShowAllProducts, drawerLayout, toolbar, 0, 0
        )
        drawerLayout.addDrawerListener(toggle)
        // syncState makes the toolbar icon match the drawer's current open or closed state.
        toggle.syncState()
        navView.setNavigationItemSelectedListener(this@ShowAllProducts)

        // The saved full name goes into the drawer header; the default is used when no name was
        // stored.
        val sp = getSharedPreferences("activity", MODE_PRIVATE)
        val fullname = sp.getString("fullname", "")
        val headerView = navView.getHeaderView(0)
        val logo = headerView.findViewById<TextView>(R.id.logoname)
        logo.text = fullname

        // The adapter must exist before listproducts runs, since the callback uses it.
        myAdapter = MyAdapterShowAllProducts(datalist)
        my_recycler_view.layoutManager = LinearLayoutManager(this)
        my_recycler_view.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        my_recycler_view.adapter = myAdapter
        // The request is asynchronous, so the two views below are hidden before any products
        // arrive.
        listproducts()
        findViewById<ImageView>(R.id.carters).visibility = View.GONE
        findViewById<TextView>(R.id.cart_badge).visibility = View.GONE
    }

    /**
     * Fetches this merchant's products once and parses the reply into Regres. Its products are
     * appended to datalist on success, and the error message is shown on failure.
     */
    private fun listproducts() {
        val sp = getSharedPreferences("activity", MODE_PRIVATE)
        val merchantmobile = sp.getString("mobile", "")
        // AndroidNetworking must be initialised with a context before any request is built.
        AndroidNetworking.initialize(this)
        // The stored mobile is concatenated into the query string as is, without URL encoding.
        AndroidNetworking.get("https://market.example/market/api.php?op=showall&merchant=" + merchantmobile)
            .build()
            .getAsObject(Regres::class.java, object : ParsedRequestListener<Regres> {
                override fun onResponse(response: Regres?) {
                    // addAll appends rather than replaces. Rows would repeat if this ran twice,
                    // but onCreate triggers only one fetch per activity instance.
                    datalist.addAll(response!!.products)
                    myAdapter.notifyDataSetChanged()
                }

                // On an error the list stays empty and the error is shown.
                override fun onError(anError: ANError) {
                    Toast.makeText(applicationContext, anError.message, Toast.LENGTH_LONG).show()
                }
            })
    }

    /**
     * Handles drawer taps. Each known id either starts an activity or opens a share chooser.
     * Unknown ids do nothing, but the drawer still closes and the tap is still reported as
     * handled.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        val sp = getSharedPreferences("activity", MODE_PRIVATE)
        val sellerphone = sp.getString("mobile", "")
        // The stored mobile is UTF-8 encoded, then Base64 encoded. For example, "123" becomes
        // MTIz, plus the line break that the DEFAULT flag adds.
        val base64 = Base64.encodeToString(sellerphone?.toByteArray(Charset.forName("UTF-8")), Base64.DEFAULT)
        // The two share items differ only in the query key of their link: r for url1 and m for
        // url2.
        val url1 = "https://www.market.example/market/?r=" + base64
        val url2 = "https://www.market.example/market/?m=" + base64
        when (id) {
            // Several items lead to the same screen; for example, dashboard, merchant and go back
            // all open MerchantDashboard.
            R.id.nav_dashboard -> { startActivity(Intent(this@ShowAllProducts, MerchantDashboard::class.java)) }
            R.id.nav_history -> { startActivity(Intent(this@ShowAllProducts, History::class.java)) }
            R.id.nav_upi -> { startActivity(Intent(this@ShowAllProducts, Merchant::class.java)) }
            R.id.nav_today -> { startActivity(Intent(this@ShowAllProducts, TodaySales::class.java)) }
            R.id.nav_bulk -> { startActivity(Intent(this@ShowAllProducts, BulkDemand::class.java)) }
            R.id.nav_order -> { startActivity(Intent(this@ShowAllProducts, OrderHistory::class.java)) }
            R.id.nav_stock -> { startActivity(Intent(this@ShowAllProducts, StockInventory::class.java)) }
            R.id.nav_list_orders -> { startActivity(Intent(this@ShowAllProducts, ListOrders::class.java)) }
            R.id.nav_pending -> { startActivity(Intent(this@ShowAllProducts, PendingOrders::class.java)) }
            R.id.nav_list_products -> { startActivity(Intent(this@ShowAllProducts, ListAllProducts::class.java)) }
            R.id.nav_list_customers -> { startActivity(Intent(this@ShowAllProducts, ListCustomers::class.java)) }
            R.id.nav_merchant -> { startActivity(Intent(this@ShowAllProducts, MerchantDashboard::class.java)) }
            R.id.nav_add_products -> { startActivity(Intent(this@ShowAllProducts, AddProductsDash::class.java)) }
            R.id.nav_edit_products -> { startActivity(Intent(this@ShowAllProducts, EditProducts::class.java)) }
            // This starts a fresh copy of this screen on top of the current one, and that copy
            // fetches the list again.
            R.id.nav_all_products -> { startActivity(Intent(this@ShowAllProducts, ShowAllProducts::class.java)) }
            R.id.nav_add_stock -> { startActivity(Intent(this@ShowAllProducts, AddStock::class.java)) }
            R.id.nav_merchant_switch -> { startActivity(Intent(this@ShowAllProducts, Products::class.java)) }
            R.id.nav_go_back -> { startActivity(Intent(this@ShowAllProducts, MerchantDashboard::class.java)) }
            R.id.nav_store -> { startActivity(Intent(this@ShowAllProducts, MerchantAddress::class.java)) }
            R.id.nav_delivery -> { startActivity(Intent(this@ShowAllProducts, DeliveryAddress::class.java)) }
            R.id.nav_set -> { startActivity(Intent(this@ShowAllProducts, SetMinimumOrder::class.java)) }
            R.id.nav_change -> { startActivity(Intent(this@ShowAllProducts, ChangePassword::class.java)) }
            R.id.nav_logout -> { startActivity(Intent(this@ShowAllProducts, Signout::class.java)) }
            R.id.nav_veg -> { startActivity(Intent(this@ShowAllProducts, ProductsVegetables::class.java)) }
            R.id.nav_fruits -> { startActivity(Intent(this@ShowAllProducts, Fruits::class.java)) }
            R.id.nav_spice -> { startActivity(Intent(this@ShowAllProducts, ProductsSpices::class.java)) }
            R.id.nav_fish -> { startActivity(Intent(this@ShowAllProducts, ProductFish::class.java)) }
            R.id.nav_meat -> { startActivity(Intent(this@ShowAllProducts, ProductsMeat::class.java)) }
            R.id.nav_dairy -> { startActivity(Intent(this@ShowAllProducts, ProductsDairy::class.java)) }
            R.id.nav_rice -> { startActivity(Intent(this@ShowAllProducts, ProductsRice::class.java)) }
            R.id.nav_pulses -> { startActivity(Intent(this@ShowAllProducts, ProductsDals::class.java)) }
            R.id.nav_pooja -> { startActivity(Intent(this@ShowAllProducts, ProductsPooja::class.java)) }
            R.id.nav_oils -> { startActivity(Intent(this@ShowAllProducts, ProductsOil::class.java)) }
            R.id.nav_nuts -> { startActivity(Intent(this@ShowAllProducts, ProductsNuts::class.java)) }
            R.id.nav_toiletries -> { startActivity(Intent(this@ShowAllProducts, ProductsToiletries::class.java)) }
            R.id.nav_clean -> { startActivity(Intent(this@ShowAllProducts, ProductsCleaning::class.java)) }
            // Shares a plain-text message through a chooser. The indented block is trimmed by
            // trimIndent, and its final blank line leaves url1 on a line of its own.
            R.id.nav_share -> {
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.putExtra(Intent.EXTRA_SUBJECT,
                    "Shop online your daily needs.\n+Buy Vegetables onlline\n+Buy Groceries onlline\n+Save time - Save money.\n")
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                    """
                        Shop online your daily needs.
                        +Buy Vegetables onlline.
                        +Buy Groceries onlline.
                        +Save time - Save money.
                        
                        """.trimIndent() + url1)

                sendIntent.type = "text/plain"
                // A null chooser title lets the system use its default heading.
                startActivity(Intent.createChooser(sendIntent, null))
            }
            // Same share as above, but the body is built from explicit line breaks and ends with
            // url2.
            R.id.nav_share1 -> {
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.putExtra(Intent.EXTRA_SUBJECT,
                    "Shop online your daily needs.\n+Buy Vegetables onlline\n+Buy Groceries onlline\n+Save time - Save money.\n")
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                    "Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money.\n" + url2)
                sendIntent.type = "text/plain"
                startActivity(Intent.createChooser(sendIntent, null))
            }
        }
        // The drawer closes after every tap, including taps that started another activity.
        drawerLayout.closeDrawer(GravityCompat.START)
        // Returning true marks the tapped item as handled and selected.
        return true
    }
}
