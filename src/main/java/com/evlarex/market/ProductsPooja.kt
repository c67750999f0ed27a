/*
 * Shows a scrollable list of products in the pooja category, with a navigation drawer, a cart
 * badge and links to other screens. onCreate sets up the toolbar and drawer, attaches an adapter
 * that reads the datalist field, and starts two independent GET requests: listproducts fills the
 * list and updatecartIcon seeds the badge count. After that, the adapter's click callbacks move
 * the badge up or down on the device alone, without asking the server. The SharedPreferences file
 * "activity" is the shared state: mobile, token, fullname and code are read from it in several
 * places. The adapter must be assigned before listproducts runs, because the response callback
 * notifies it.
 */
package com.evlarex.market

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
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
import com.evlarex.market.model.dataProducts
import kotlinx.android.synthetic.main.activity_groceries.*

class ProductsPooja : AppCompatActivity(),
    NavigationView.OnNavigationItemSelectedListener, MyAdapterProductsNew.UserClickCallbacks{

    // Backs the adapter: this same list instance is passed to MyAdapterProductsNew, so an addAll
    // followed by notifyDataSetChanged is what makes new rows appear.
    private val datalist: MutableList<dataProducts> = mutableListOf()
    // Collects the cart rows parsed in updatecartIcon; only its first element is ever read.
    private val datalist1: MutableList<ListCart> = mutableListOf()

    // Assigned in onCreate before listproducts is called, so the network callback never sees it
    // uninitialised.
    private lateinit var myAdapter: MyAdapterProductsNew

    // These three are set from the layout at the start of onCreate; onNavigationItemSelected
    // depends on drawerLayout to close the drawer.
    lateinit var drawerLayout: DrawerLayout
    lateinit var toolbar: Toolbar
    lateinit var navView: NavigationView
    private var mContext: Context? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_groceries)

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)
        // Links the toolbar's navigation icon to the drawer so that tapping it opens and closes
        // the drawer.
        val toggle = ActionBarDrawerToggle(
            this,
            drawerLayout,
            toolbar,
            0,
            0
        )
        drawerLayout.addDrawerListener(toggle)
        // Called after the listener is registered so the icon matches whether the drawer is open
        // or closed right now.
        toggle.syncState()
        navView.setNavigationItemSelectedListener(this)

        supportActionBar?.title = "Pooja products"

        //Fetch data to show on RecyclerView
        myAdapter = MyAdapterProductsNew(datalist, this)
        my_recycler_view.layoutManager = LinearLayoutManager(this)
        my_recycler_view.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        my_recycler_view.adapter = myAdapter
        // Starts the asynchronous product fetch; the list stays empty until the response arrives.
        listproducts()

        carters.setOnClickListener {
            val intent = Intent(this, GoCart::class.java)
            startActivity(intent)
        }

        // fullname fills the drawer header; a missing key shows an empty name.
        val sp: SharedPreferences = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val fullName = sp.getString("fullname", "")
        // Index 0 is the first header view attached to the NavigationView.
        val headerView: View = navView.getHeaderView(0)
        val navFullname: TextView = headerView.findViewById(R.id.logoname)

        navFullname.text = fullName
        val chk = sp.getString("code", "")
        // Exactly "20" selects the menu that has a go-back entry; any other stored value, or a
        // missing one that defaults to the empty string, gives the plain menu.
        if (chk == "20") {
            navView.inflateMenu(R.menu.nav_menu_goback)
        } else {
            navView.inflateMenu(R.menu.nav_menu_plain)
        }

        // Sets the badge from the server so the local increments and decrements in the click
        // callbacks start from the stored cart count.
        updatecartIcon()

        head.text = "Pooja Products"

        // The next button opens the dairy product screen, and home opens UserDash.
        next.text = "Dairy Products"
        next.setOnClickListener(){
            val intent = Intent(this, ProductsDairy::class.java)
            startActivity(intent)
        }
        home.setOnClickListener(){
            val intent = Intent(this, UserDash::class.java)
            startActivity(intent)
        }
    }

    // Adapter callback for adding an item. It reads the badge as a whole number, adds one and
    // shows it, so "3" becomes "4". The position argument is not used. The badge must already hold
    // digits, because toInt throws on any other text.
    override fun onItemClick(position: Int) {
        var cartcount = cart_badge.text.toString().toInt()
        cartcount++
        cart_badge.text = cartcount.toString()
        cart_badge.visibility = View.VISIBLE
    }

    // Adapter callback for removing an item. It subtracts one from the badge number and hides the
    // badge once the count is zero or less, so "1" becomes "0" and is hidden, while "2" becomes
    // "1" and stays visible.
    override fun onDeleteClick(position: Int) {
        var cartcount = cart_badge.text.toString().toInt()
        cartcount--
        cart_badge.text = cartcount.toString()
        if (cartcount > 0) {
            cart_badge.visibility = View.VISIBLE
        } else {
            cart_badge.visibility = View.GONE
        }
    }

    // Requests the products for the fixed category "POOJA ITEMS" for the stored mobile number and
    // parses the JSON into Regres. The products are appended to datalist on the response callback.
    private fun listproducts() {
        val sp: SharedPreferences = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val mobile = sp.getString("mobile", "")

        // AndroidNetworking needs to be initialised with a context before a request is built; it
        // is called again on every fetch.
        AndroidNetworking.initialize(this)
        AndroidNetworking.get("https://market.example/market/api.php?op=productsByCategory&mobile=" + mobile +"&category=POOJA ITEMS")
            .build()
            .getAsObject(Regres::class.java, object : ParsedRequestListener<Regres> {
                override fun onResponse(response: Regres?) {
                    // Appends rather than replaces. That causes no duplicates here because this
                    // private method is called only once, from onCreate.
                    datalist.addAll(response!!.products)
                    myAdapter.notifyDataSetChanged()
                    // The find and show views are hidden only when at least one product arrived;
                    // an empty result leaves them visible.
                    if (datalist.size > 0) {
                        find.visibility = View.GONE
                        show.visibility = View.GONE
                    }
                }

                // Failures are dropped, so on error the list and placeholders stay as they were.
                override fun onError(anError: ANError?) {
                }
            })
    }

    // Asks the server for the cart of this mobile number and token and shows its count on the
    // badge. The count is stored on the cart rows, not derived from the number of rows returned.
    private fun updatecartIcon() {
        val sharedPreferences: SharedPreferences = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val mobile = sharedPreferences.getString("mobile", "")
        val token = sharedPreferences.getString("token", "")
        AndroidNetworking.initialize(this)
        AndroidNetworking.get("https://market.example/market/api.php?op=showcart&mobile=" +
                "${mobile}&token=${token}")
            .build()
            .getAsObject(Regres::class.java, object : ParsedRequestListener<Regres> {
                override fun onResponse(response: Regres?) {
                    datalist1.addAll(response!!.cart)
                    // Only the first cart row is read; its numberofrows is taken as the total item
                    // count. An empty cart list counts as 0.
                    val count = (datalist1.firstOrNull()?.numberofrows ?: 0).toString()
                    cart_badge.text = count
                    // For example, a numberofrows of 3 gives "3" and a visible badge, while 0 or
                    // an empty cart list hides the badge.
                    if (count.toInt() > 0) {
                        cart_badge.visibility = View.VISIBLE
                        cart_badge.text = count
                    } else {
                        cart_badge.visibility = View.GONE
                    }
                }

                override fun onError(anError: ANError) {
                }
            })
    }

    // Builds two share links before dispatching. Each one carries the stored mobile number,
    // Base64-encoded from UTF-8 bytes, as a query value. The links are only used by the two share
    // entries.
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val sharedPreferences: SharedPreferences = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val contactno = sharedPreferences.getString("mobile", "")

        val mobileBytes = contactno?.toByteArray(charset("UTF-8"))
        val base64 = Base64.encodeToString(mobileBytes, Base64.DEFAULT)
        // The r link goes into nav_share and the m link into nav_share1; the texts are otherwise
        // identical.
        val url_web = "https://www.market.example/market/?r=" + base64
        val url_web_merch = "https://www.market.example/market/?m=" + base64

        // Each branch starts one activity. nav_dashboard, nav_go_back and nav_merchant all open
        // MerchantDashboard. An id that matches no branch starts nothing, but the drawer still
        // closes.
        when (item.itemId) {
            R.id.nav_add_products -> {
                val intent = Intent(this, AddProductsDash::class.java)
                startActivity(intent)
            }
            R.id.nav_add_stock -> {
                val intent = Intent(this, AddStock::class.java)
                startActivity(intent)
            }
            R.id.nav_all_products -> {
                val intent = Intent(this, ShowAllProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_bulk -> {
                val intent = Intent(this, BulkDemand::class.java)
                startActivity(intent)
            }
            R.id.nav_change -> {
                val intent = Intent(this, ChangePassword::class.java)
                startActivity(intent)
            }
            R.id.nav_clean -> {
                val intent = Intent(this, ProductsCleaning::class.java)
                startActivity(intent)
            }
            R.id.nav_dairy -> {
                val intent = Intent(this, ProductsDairy::class.java)
                startActivity(intent)
            }
            R.id.nav_dashboard -> {
                val intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }
            R.id.nav_delivery -> {
                var intent = Intent(this, DeliveryAddress::class.java)
                startActivity(intent)
            }
            R.id.nav_edit_products -> {
                val intent = Intent(this, EditProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_fish -> {
                val intent = Intent(this, ProductFish::class.java)
                startActivity(intent)
            }
            R.id.nav_fruits -> {
                val intent = Intent(this, Fruits::class.java)
                startActivity(intent)
            }
            R.id.nav_go_back -> {
                val intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }
            R.id.nav_history -> {
                val intent = Intent(this, History::class.java)
                startActivity(intent)
            }
            R.id.nav_list_customers -> {
                val intent = Intent(this, ListCustomers::class.java)
                startActivity(intent)
            }
            R.id.nav_list_orders -> {
                val intent = Intent(this, ListOrders::class.java)
                startActivity(intent)
            }
            R.id.nav_list_products -> {
                val intent = Intent(this, ListAllProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_logout -> {
                val intent = Intent(this, Signout::class.java)
                startActivity(intent)
            }
            R.id.nav_meat -> {
                val intent = Intent(this, ProductsMeat::class.java)
                startActivity(intent)
            }
            R.id.nav_merchant -> {
                val intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }
            // The merchant switch entry opens Products, not a merchant screen.
            R.id.nav_merchant_switch -> {
                val intent = Intent(this, Products::class.java)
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
            R.id.nav_order -> {
                val intent = Intent(this, OrderHistory::class.java)
                startActivity(intent)
            }
            R.id.nav_pending -> {
                val intent = Intent(this, PendingOrders::class.java)
                startActivity(intent)
            }
            // Starts a new instance of this same activity on top of the current one, which fetches
            // its data again.
            R.id.nav_pooja -> {
                val intent = Intent(this, ProductsPooja::class.java)
                startActivity(intent)
            }
            R.id.nav_pulses -> {
                val intent = Intent(this, ProductsDals::class.java)
                startActivity(intent)
            }
            R.id.nav_rice -> {
                val intent = Intent(this, ProductsRice::class.java)
                startActivity(intent)
            }
            R.id.nav_set -> {
                val intent = Intent(this, SetMinimumOrder::class.java)
                startActivity(intent)
            }
            // Sends plain text through the system chooser, built with a null title. The subject
            // holds the promotional lines, and the body repeats them followed by the merchant
            // link.
            R.id.nav_share1 -> {
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.putExtra(Intent.EXTRA_SUBJECT, "Shop online your daily needs.\n" +
                        "+Buy Vegetables onlline\n" +
                        "+Buy Groceries onlline\n" +
                        "+Save time - Save money.\n")
                intent.putExtra(Intent.EXTRA_TEXT, "Shop online your daily needs.\n" +
                        "+Buy Vegetables onlline.\n" +
                        "+Buy Groceries onlline.\n" +
                        "+Save time - Save money.\n" +
                        url_web_merch)
                intent.type = "text/plain"
                startActivity(Intent.createChooser(intent, null))
            }
            // Same as nav_share1, except that the body ends with the r link.
            R.id.nav_share -> {
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.putExtra(Intent.EXTRA_SUBJECT, "Shop online your daily needs.\n" +
                        "+Buy Vegetables onlline\n" +
                        "+Buy Groceries onlline\n" +
                        "+Save time - Save money.\n")
                intent.putExtra(Intent.EXTRA_TEXT, "Shop online your daily needs.\n" +
                        "+Buy Vegetables onlline.\n" +
                        "+Buy Groceries onlline.\n" +
                        "+Save time - Save money.\n" +
                        url_web)
                intent.type = "text/plain"
                startActivity(Intent.createChooser(intent, null))
            }
            R.id.nav_spice -> {
                val intent = Intent(this, ProductsSpices::class.java)
                startActivity(intent)
            }
            R.id.nav_stock -> {
                val intent = Intent(this, StockInventory::class.java)
                startActivity(intent)
            }
            R.id.nav_store -> {
                var intent = Intent(this, MerchantAddress::class.java)
                startActivity(intent)
            }
            R.id.nav_today -> {
                var intent = Intent(this, TodaySales::class.java)
                startActivity(intent)
            }
            R.id.nav_toiletries -> {
                val intent = Intent(this, ProductsToiletries::class.java)
                startActivity(intent)
            }
            R.id.nav_upi -> {
                val intent = Intent(this, Merchant::class.java)
                startActivity(intent)
            }
            R.id.nav_veg -> {
                val intent = Intent(this, ProductsVegetables::class.java)
                startActivity(intent)
            }
        }
        // Closes the drawer after any selection. Returning true tells the NavigationView the item
        // was handled, so it is shown as selected.
        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }
}
