/*
 * Shows one product category from the server in a list, with a navigation drawer, a cart badge and
 * buttons to move to other screens. onCreate wires the toolbar and drawer, binds the adapter to
 * datalist, then starts two asynchronous GET requests: listproducts fills the list and
 * updatecartIcon sets the badge from the server's cart. After that the adapter's click callbacks
 * keep the badge in step locally, without asking the server again. Every request and the drawer
 * header read the same private SharedPreferences file, "activity", through the keys mobile, token,
 * fullname and code.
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
import com.evlarex.market.model.ListCart
import com.evlarex.market.model.Regres
import com.evlarex.market.model.dataProducts

/**
 * The activity is its own drawer listener and its own adapter callback target, so the adapter
 * reports add and remove clicks straight back here to change the badge.
 */
class ProductsSpices : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener, MyAdapterProductsNew.UserClickCallbacks {
    private var mContext: Context? = null
    /**
     * This is the same list object the adapter was built with, so filling it and calling
     * notifyDataSetChanged is what makes rows appear; it is never replaced.
     */
    private val datalist: MutableList<dataProducts> = mutableListOf()
    /**
     * Holds the cart rows from the showcart response; only its first element is read, to get the
     * badge count.
     */
    private val datalist1: MutableList<ListCart> = mutableListOf()
    private lateinit var myAdapter: MyAdapterProductsNew
    lateinit var toolbar: Toolbar
    lateinit var drawerLayout: DrawerLayout
    lateinit var navView: NavigationView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_groceries)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)
        // The toggle links the toolbar's home icon to the drawer; syncState must run after it is
        // added as a listener so the icon matches the drawer's current open or closed state.
        val toggle = ActionBarDrawerToggle(
            this, drawerLayout,
            toolbar,
            0,
            0
        )
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        navView.setNavigationItemSelectedListener(this)

        supportActionBar?.setTitle("Spice powders")
        // The adapter must exist and be attached before listproducts runs, because the response
        // callback calls notifyDataSetChanged on it.
        myAdapter = MyAdapterProductsNew(datalist,this)
        findViewById<RecyclerView>(R.id.my_recycler_view).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.my_recycler_view).addItemDecoration(DividerItemDecoration(this,
            DividerItemDecoration.VERTICAL))
        findViewById<RecyclerView>(R.id.my_recycler_view).adapter = myAdapter
        // Starts the request and returns at once; the list stays empty until the response arrives
        // on the callback.
        listproducts()
        findViewById<ImageView>(R.id.carters).setOnClickListener() {
            val i = Intent(this@ProductsSpices, GoCart::class.java)
            startActivity(i)
        }
        // The drawer header's name and the choice of menu both come from values stored under this
        // preferences file; a missing key reads as the empty string.
        val settings: SharedPreferences = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val fullname = settings.getString("fullname", "")
        val headerView = navView.getHeaderView(0)
        val navUsername = headerView.findViewById<TextView>(R.id.logoname)
        navUsername.setText(fullname)
        val code = settings.getString("code", "")
        // The exact string "20" picks the menu containing the go-back entry; any other value,
        // including a missing one, gets the plain menu.
        if(code == "20")

        {
            navView.inflateMenu(R.menu.nav_menu_goback)
        }
        else
        {
            navView.inflateMenu(R.menu.nav_menu_plain)

        }
        // Sets the badge from the server; the adapter callbacks below assume the badge already
        // holds a number.
        updatecartIcon()
        val cate : TextView =  findViewById(R.id.head)
        cate.setText("Spice powers")
        findViewById<Button>(R.id.next).setText("Personal care")
        // The next button chains to the following category screen, so the categories can be
        // browsed one after another.
        findViewById<Button>(R.id.next).setOnClickListener() {
            val i = Intent(this@ProductsSpices, ProductsPersonalCare::class.java)
            startActivity(i)
        }

        findViewById<Button>(R.id.home).setOnClickListener() {
            val i = Intent(this@ProductsSpices, UserDash::class.java)
            startActivity(i)
        }
    }

    /**
     * Adds one to whatever number the badge shows, so a badge reading "3" becomes "4", and always
     * makes it visible; the position argument is not used.
     */
    override fun onItemClick(position: Int) {
        // The count lives only in the badge's text, so it is parsed back to an Int here each time.
        var quant1 = findViewById<TextView>(R.id.cart_badge).text.toString().toInt()
        quant1 = quant1 + 1
        findViewById<TextView>(R.id.cart_badge).setText(quant1.toString())
        findViewById<TextView>(R.id.cart_badge).visibility = View.VISIBLE

    }
    /**
     * Subtracts one from the badge, so "1" becomes "0"; the badge stays visible only while the new
     * count is above zero.
     */
    override fun onDeleteClick(position: Int) {
        var quant1 = findViewById<TextView>(R.id.cart_badge).text.toString().toInt()
        quant1 = quant1 - 1
        findViewById<TextView>(R.id.cart_badge).setText(quant1.toString())
        if(quant1 > 0)
        {
            findViewById<TextView>(R.id.cart_badge).visibility = View.VISIBLE
        }
        else{
            findViewById<TextView>(R.id.cart_badge).visibility = View.GONE
        }

    }

    /**
     * Fetches the products of this category for the stored mobile number and appends them to
     * datalist.
     */
    private fun listproducts() {
        val settings: SharedPreferences = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val mobile = settings.getString("mobile", "")
        // The library is initialised again before each request, both here and in updatecartIcon.
        AndroidNetworking.initialize(this)
        // The category is fixed in the query string, and the mobile value from preferences is
        // appended as it is.
        val url = "https://shop.example/market/api.php?op=productsByCategory&mobile=" + mobile + "&category=SPICE POWDERS"
        AndroidNetworking.get(url).build()
            .getAsObject(Regres::class.java, object : ParsedRequestListener<Regres> {
                override fun onResponse(response: Regres?) {
                    // addAll appends rather than replaces, so each response adds its rows after
                    // any already in the list.
                    datalist.addAll(response!!.products)
                    myAdapter.notifyDataSetChanged()
                    // The find button and show text stay visible only when the response has no
                    // products; this hides them once there is at least one row.
                    if (datalist.size > 0) {
                        findViewById<Button>(R.id.find).visibility = View.GONE
                        findViewById<TextView>(R.id.show).visibility = View.GONE
                    }
                }

                // Errors are ignored, so on a failed request the list stays empty and the find and
                // show views remain visible.
                override fun onError(anError: ANError) {

                }
            })
    }

    /**
     * Asks the server for the cart of the stored mobile and token and shows its size on the
     * toolbar badge.
     */
    private fun updatecartIcon() {

        val settings: SharedPreferences = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val mobile = settings.getString("mobile", "")
        val token = settings.getString("token", "")

        AndroidNetworking.initialize(this)
        // The token comes from the same preferences as the mobile number; both are empty strings
        // if they were never stored.
        val url = "https://shop.example/market/api.php?op=showcart&mobile=" + mobile + "&token=" + token + ""
        AndroidNetworking.get(url).build()
            .getAsObject(Regres::class.java, object : ParsedRequestListener<Regres> {
                override fun onResponse(response: Regres?) {
                    // Rows are appended to datalist1, and firstOrNull then reads the count from
                    // the first element.
                    datalist1.addAll(response!!.cart)
                    // The count is read from the first cart row's numberofrows; an empty cart list
                    // counts as 0.
                    val cartcount = (datalist1.firstOrNull()?.numberofrows ?: 0).toString()
                    findViewById<TextView>(R.id.cart_badge).setText(cartcount)
                    // A count of 0 hides the badge, so an empty cart shows no badge; a count of 2
                    // shows it with the text "2".
                    if (cartcount.toInt() > 0) {
                        findViewById<TextView>(R.id.cart_badge).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.cart_badge).setText(cartcount)
                    } else {
                        findViewById<TextView>(R.id.cart_badge).visibility = View.GONE
                    }

                }

                override fun onError(anError: ANError) {
                }
            })
    }
    /**
     * Handles every drawer entry by starting the matching screen, then closes the drawer and
     * returns true even when the id matches no branch.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val settings: SharedPreferences = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val mobile = settings.getString("mobile", "")
        // The stored mobile number is turned into UTF-8 bytes and Base64-encoded to become the
        // parameter value in the share links.
        val data = mobile!!.toByteArray(charset("UTF-8"))
        val encodedData: String = Base64.encodeToString(data, Base64.DEFAULT)
        // The two links differ only in their query parameter name, r or m; rurl is used by the
        // first share item and murl by the second.
        val rurl = "https://www.shop.example/market/?r=" + encodedData
        val murl = "https://www.shop.example/market/?m=" + encodedData
        // Each branch starts a new activity on top of this one; this activity is not finished, so
        // back navigation returns here.
        when (item.itemId) {
            R.id.nav_veg -> {
                val intent = Intent(this, ProductsVegetables::class.java)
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
            R.id.nav_rice -> {
                val intent = Intent(this, ProductsRice::class.java)
                startActivity(intent)
            }
            R.id.nav_pulses -> {
                val intent = Intent(this, ProductsDals::class.java)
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
            R.id.nav_clean -> {
                val intent = Intent(this, ProductsCleaning::class.java)
                startActivity(intent)
            }
            R.id.nav_toiletries -> {
                val intent = Intent(this, ProductsToiletries::class.java)
                startActivity(intent)
            }
            R.id.nav_pooja -> {
                val intent = Intent(this, ProductsPooja::class.java)
                startActivity(intent)
            }
            // Choosing this same category starts another instance of this activity, which fetches
            // its list and badge again.
            R.id.nav_spice -> {
                val intent = Intent(this, ProductsSpices::class.java)
                startActivity(intent)
            }
            R.id.nav_bulk -> {
                val intent = Intent(this, BulkDemand::class.java)
                startActivity(intent)
            }
            R.id.nav_fish -> {
                val intent = Intent(this, ProductFish::class.java)
                startActivity(intent)
            }
            R.id.nav_history -> {
                val intent = Intent(this, History::class.java)
                startActivity(intent)
            }
            R.id.nav_upi -> {
                val intent = Intent(this, Merchant::class.java)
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
            // Sends the promotional text plus the r link through the system chooser as plain text.
            R.id.nav_share -> {
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    "Shop online your daily needs.\n" +

                            "+Buy Vegetables onlline\n" +
                            "+Buy Groceries onlline\n" +
                            "+Save time - Save money.\n"
                )
                sendIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Shop online your daily needs.\n" +
                            "+Buy Vegetables onlline.\n" +
                            "+Buy Groceries onlline.\n" +
                            "+Save time - Save money.\n" + rurl
                )
                sendIntent.type = "text/plain"
                startActivity(Intent.createChooser(sendIntent, null))
            }
            // Same message as the share item above, but its text ends with the m link.
            R.id.nav_share1 -> {
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    "Shop online your daily needs.\n" +

                            "+Buy Vegetables onlline\n" +
                            "+Buy Groceries onlline\n" +
                            "+Save time - Save money.\n"
                )
                sendIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Shop online your daily needs.\n" +
                            "+Buy Vegetables onlline.\n" +
                            "+Buy Groceries onlline.\n" +
                            "+Save time - Save money.\n" + murl
                )
                sendIntent.type = "text/plain"
                startActivity(Intent.createChooser(sendIntent, null))
            }
            R.id.nav_list_orders -> {
                val intent = Intent(this, ListOrders::class.java)
                startActivity(intent)
            }
            R.id.nav_list_customers -> {
                val intent = Intent(this, ListCustomers::class.java)
                startActivity(intent)
            }
            R.id.nav_all_products -> {
                val intent = Intent(this, ShowAllProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_add_products -> {
                val intent = Intent(this, AddProductsDash::class.java)
                startActivity(intent)
            }
            R.id.nav_edit_products -> {
                val intent = Intent(this, EditProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_dashboard -> {
                val intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }
            R.id.nav_list_products -> {
                val intent = Intent(this, ListAllProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_go_back -> {
                val intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }
            R.id.nav_merchant_switch -> {
                val intent = Intent(this, Products::class.java)
                startActivity(intent)
            }
            R.id.nav_logout -> {
                val intent = Intent(this, Signout::class.java)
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
            R.id.nav_today -> {
                val intent = Intent(this, TodaySales::class.java)
                startActivity(intent)
            }
            R.id.nav_set -> {
                val intent = Intent(this, SetMinimumOrder::class.java)
                startActivity(intent)
            }
            R.id.nav_merchant -> {
                val intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }
            R.id.nav_add_stock -> {
                val intent = Intent(this, AddStock::class.java)
                startActivity(intent)
            }
            R.id.nav_pending -> {
                val intent = Intent(this, PendingOrders::class.java)
                startActivity(intent)
            }
            R.id.nav_stock -> {
                val intent = Intent(this, StockInventory::class.java)
                startActivity(intent)
            }

        }

        // The drawer is closed after any selection, including ids that match no branch.
        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }
}
