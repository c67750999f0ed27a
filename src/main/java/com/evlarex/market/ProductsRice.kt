/*
 * Shows the Rice & Flours category as a product list, with a side drawer, a cart badge and buttons
 * to the cart, the next category and home. onCreate sets up the drawer and RecyclerView, then
 * starts two asynchronous GET requests: listproducts fills datalist and refreshes the adapter, and
 * updatecartIcon reads the cart and sets the badge. The badge text is shared state. The server
 * sets it first, and the adapter's onItemClick and onDeleteClick callbacks then change it by one
 * in place. The SharedPreferences file "activity" supplies the mobile number, token, display name
 * and a code that picks which drawer menu is inflated.
 */
package com.evlarex.market

import android.annotation.SuppressLint
import android.content.Intent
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
 * Acts as both the drawer's item listener and the adapter's click callback target, passing itself
 * to MyAdapterProductsNew so that add and delete taps reach the badge handlers below.
 */
class ProductsRice : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener,
    MyAdapterProductsNew.UserClickCallbacks {

    lateinit var toolbar: Toolbar
    lateinit var drawerLayout: DrawerLayout
    lateinit var navView: NavigationView
    private lateinit var myAdapter: MyAdapterProductsNew
    /**
     * The adapter keeps this same list instance, so the response handler adds to it in place and
     * must call notifyDataSetChanged afterwards for rows to appear.
     */
    private val datalist = mutableListOf<dataProducts>()
    /**
     * Collects cart entries from the showcart response, and only its first entry is read.
     */
    private val datalist1 = mutableListOf<ListCart>()

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must contain every id looked up below, including toolbar, drawer_layout,
        // nav_view, my_recycler_view, carters, head, next, home, cart_badge, find and show.
        setContentView(R.layout.activity_groceries)

        /*Side Menu*/toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)
        // Links the toolbar's navigation icon to the drawer. The two zeros are the open and close
        // description string resource ids.
        val toggle = ActionBarDrawerToggle(
            this,
            drawerLayout,
            toolbar,
            0,
            0
        )
        drawerLayout.addDrawerListener(toggle)
        // Brings the toolbar indicator in line with the drawer's current open or closed state once
        // the toggle is registered.
        toggle.syncState()
        // Drawer menu taps go to onNavigationItemSelected.
        navView.setNavigationItemSelectedListener(this)
        /*Side Menu*/

        /*App Bar*/
        supportActionBar?.title = "Rice & Flours"
        /*App Bar*/


        myAdapter = MyAdapterProductsNew(datalist, this)
        /*Recycler View*/
        findViewById<RecyclerView>(R.id.my_recycler_view).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.my_recycler_view)
            .addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        // The adapter is attached before listproducts runs, so the asynchronous response can fill
        // datalist and notify myAdapter without rebinding.
        findViewById<RecyclerView>(R.id.my_recycler_view).adapter = myAdapter
        /*Recycler View*/

        listproducts()


        // The cart icon in the toolbar opens GoCart.
        findViewById<ImageView>(R.id.carters).setOnClickListener {
            val intents = Intent(this, GoCart::class.java)
            startActivity(intents)
        }

        // The same preferences file is read again in listproducts, updatecartIcon and
        // onNavigationItemSelected. A missing key yields an empty string.
        val sh = getSharedPreferences("activity", MODE_PRIVATE)
        val fullname = sh.getString("fullname", "")
        // Index 0 is the drawer's first header view, where the user's full name is shown.
        var headerview = navView.getHeaderView(0)
        var headerfullname = headerview.findViewById<TextView>(R.id.logoname)
        headerfullname.setText(fullname)
        // Only a stored code of exactly "20" gets the menu carrying nav_go_back. Any other value,
        // or no value at all, gets the plain menu.
        if (sh.getString("code", "") == "20") {
            navView.inflateMenu(R.menu.nav_menu_goback)
        } else {
            navView.inflateMenu(R.menu.nav_menu_plain)
        }


        findViewById<TextView>(R.id.head).text = "Rice & Flours"
        // Starts the cart request. The badge is set later, when the response arrives.
        updatecartIcon()
        findViewById<Button>(R.id.next).text = "Spice Products"
        findViewById<Button>(R.id.next).setOnClickListener {
            val intents = Intent(this, ProductsSpices::class.java)
            startActivity(intents)
        }

        findViewById<Button>(R.id.home).setOnClickListener {
            val intenth = Intent(this, UserDash::class.java)
            startActivity(intenth)
        }

    }

    override fun onItemClick(position: Int) {
        // Parses the badge text as an integer and adds one, so "3" becomes "4". The badge is then
        // shown even if it was hidden.
        val cartCount = findViewById<TextView>(R.id.cart_badge).text.toString().toInt()
        findViewById<TextView>(R.id.cart_badge).setText((cartCount + 1).toString())
        findViewById<TextView>(R.id.cart_badge).setVisibility(View.VISIBLE)
    }

    override fun onDeleteClick(position: Int) {
        val cartCount = findViewById<TextView>(R.id.cart_badge).text.toString().toInt()
        // Subtracts one from the badge. For example, 1 becomes 0 and the badge is hidden, and any
        // result at or below zero also hides it.
        val newCount = cartCount - 1
        findViewById<TextView>(R.id.cart_badge).setText(newCount.toString())
        if (newCount > 0) {
            findViewById<TextView>(R.id.cart_badge).setVisibility(View.VISIBLE)
        } else {
            findViewById<TextView>(R.id.cart_badge).setVisibility(View.GONE)
        }
    }


    /**
     * Loads this category's products for the stored mobile number into datalist.
     */
    private fun listproducts() {
        val sh2 = getSharedPreferences("activity", MODE_PRIVATE)
        val mobile = sh2.getString("mobile", "")
        // The networking library is initialized with this context before the request is built.
        AndroidNetworking.initialize(this)
        // The category is fixed to "RICE and FLOURS" and the mobile number is appended to the
        // query string as read.
        AndroidNetworking.get("https://shop.example/market/api.php?op=productsByCategory&mobile=" + mobile + "&category=RICE and FLOURS")
            .build()
            .getAsObject(Regres::class.java, object : ParsedRequestListener<Regres> {
                // The JSON body is parsed into Regres, and its products list is appended to
                // whatever datalist already holds.
                override fun onResponse(response: Regres) {
                    datalist.addAll(response.products)
                    myAdapter.notifyDataSetChanged()
                    // The find button and show text stay visible when the response holds no
                    // products, and are hidden once at least one row exists.
                    if (datalist.size > 0) {
                        findViewById<Button>(R.id.find).setVisibility(View.GONE)
                        findViewById<TextView>(R.id.show).setVisibility(View.GONE)
                    }
                }

                // A failed request is ignored, leaving the list empty and the placeholders
                // visible.
                override fun onError(anError: ANError) {
                }
            })
    }

    /**
     * Fetches the cart with the stored mobile and token and sets the badge from the reported row
     * count.
     */
    private fun updatecartIcon() {
        val sh = getSharedPreferences("activity", MODE_PRIVATE)
        val mobile: String? = sh.getString("mobile", "")
        val token: String? = sh.getString("token", "")

        AndroidNetworking.initialize(this)
        AndroidNetworking.get("https://shop.example/market/api.php?op=showcart&mobile=" + mobile + "&token=" + token)
            .build()
            .getAsObject(Regres::class.java, object : ParsedRequestListener<Regres> {
                @SuppressLint("SetTextI18n")
                override fun onResponse(response: Regres) {
                    datalist1.addAll(response.cart)
                    // The cart total is read only from the first cart entry's numberofrows; an
                    // empty cart counts as 0.
                    var numrows = (datalist1.firstOrNull()?.numberofrows ?: 0)
                    var numberrows = numrows.toString()
                    // For example, numberofrows 5 yields "5" and a visible badge, while 0 yields
                    // "0" and a hidden one.
                    findViewById<TextView>(R.id.cart_badge).setText(numberrows)
                    if (numberrows.toInt() > 0) {
                        findViewById<TextView>(R.id.cart_badge).setVisibility(View.VISIBLE)
                        findViewById<TextView>(R.id.cart_badge).setText(numberrows)
                    } else {
                        findViewById<TextView>(R.id.cart_badge).setVisibility(View.GONE)
                    }
                }

                // On error the badge keeps whatever text and visibility it already had.
                override fun onError(anError: ANError) {
                }
            })
    }

    /**
     * Both share links are built on every selection, even when the chosen item does not share.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val sh2 = getSharedPreferences("activity", MODE_PRIVATE)
        val mobile: String? = sh2.getString("mobile", "")
        // The stored mobile number is Base64-encoded with default flags before being put into the
        // share links. The customer link carries it as "r" and the merchant link as "m".
        val base64: String = Base64.encodeToString(mobile?.toByteArray(charset("UTF-8")), Base64.DEFAULT)
        val customerLink = "https://www.shop.example/market/?r=$base64"
        val merchantLink = "https://www.shop.example/market/?m=$base64"
        // Each menu id opens one screen. nav_dashboard, nav_go_back and nav_merchant all open
        // MerchantDashboard, and nav_merchant_switch opens Products.
        when (item.getItemId()) {
            R.id.nav_add_products -> startActivity(Intent(this, AddProductsDash::class.java))
            R.id.nav_add_stock -> startActivity(Intent(this, AddStock::class.java))
            R.id.nav_all_products -> startActivity(Intent(this, ShowAllProducts::class.java))
            R.id.nav_bulk -> startActivity(Intent(this, BulkDemand::class.java))
            R.id.nav_change -> startActivity(
                Intent(
                    this,
                    ChangePassword::class.java
                )
            )
            R.id.nav_clean -> startActivity(Intent(this, ProductsCleaning::class.java))
            R.id.nav_dairy -> startActivity(Intent(this, ProductsDairy::class.java))
            R.id.nav_dashboard -> startActivity(
                Intent(
                    this,
                    MerchantDashboard::class.java
                )
            )
            R.id.nav_delivery -> startActivity(Intent(this, DeliveryAddress::class.java))
            R.id.nav_edit_products -> startActivity(Intent(this, EditProducts::class.java))
            R.id.nav_fish -> startActivity(Intent(this, ProductFish::class.java))
            R.id.nav_fruits -> startActivity(Intent(this, Fruits::class.java))
            R.id.nav_go_back -> startActivity(
                Intent(
                    this,
                    MerchantDashboard::class.java
                )
            )
            R.id.nav_history -> startActivity(Intent(this, History::class.java))
            R.id.nav_list_customers -> startActivity(Intent(this, ListCustomers::class.java))
            R.id.nav_list_orders -> startActivity(Intent(this, ListOrders::class.java))
            R.id.nav_list_products -> startActivity(Intent(this, ListAllProducts::class.java))
            R.id.nav_logout -> startActivity(Intent(this, Signout::class.java))
            R.id.nav_meat -> startActivity(Intent(this, ProductsMeat::class.java))
            R.id.nav_merchant -> startActivity(
                Intent(
                    this,
                    MerchantDashboard::class.java
                )
            )
            R.id.nav_merchant_switch -> startActivity(Intent(this, Products::class.java))
            R.id.nav_nuts -> startActivity(Intent(this, ProductsNuts::class.java))
            R.id.nav_oils -> startActivity(Intent(this, ProductsOil::class.java))
            R.id.nav_order -> startActivity(Intent(this, OrderHistory::class.java))
            R.id.nav_pending -> startActivity(Intent(this, PendingOrders::class.java))
            R.id.nav_pooja -> startActivity(Intent(this, ProductsPooja::class.java))
            R.id.nav_pulses -> startActivity(Intent(this, ProductsDals::class.java))
            // Selecting this category from its own screen starts a new instance of this activity
            // on top.
            R.id.nav_rice -> startActivity(Intent(this, ProductsRice::class.java))
            R.id.nav_set -> startActivity(Intent(this, SetMinimumOrder::class.java))
            // Shares the customer link through the system chooser. The subject and body text are
            // fixed, and only the appended URL differs from nav_share1.
            R.id.nav_share ->{
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    "Shop online your daily needs.\n+Buy Vegetables onlline\n+Buy Groceries onlline\n+Save time - Save money.\n"
                )
                intent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money.\n$customerLink"
                )
                intent.type = "text/plain"
                // A null title lets the system chooser use its default heading.
                startActivity(Intent.createChooser(intent, null))
            }
            // Same share as nav_share but with the merchant link.
            R.id.nav_share1 -> {
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    "Shop online your daily needs.\n+Buy Vegetables onlline\n+Buy Groceries onlline\n+Save time - Save money.\n"
                )
                intent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money.\n$merchantLink"
                )
                intent.type = "text/plain"
                startActivity(Intent.createChooser(intent, null))
            }
            R.id.nav_spice -> startActivity(Intent(this, ProductsSpices::class.java))
            R.id.nav_stock -> startActivity(Intent(this, StockInventory::class.java))
            R.id.nav_store -> startActivity(Intent(this, MerchantAddress::class.java))
            R.id.nav_today -> startActivity(Intent(this, TodaySales::class.java))
            R.id.nav_toiletries -> startActivity(Intent(this, ProductsToiletries::class.java))
            R.id.nav_upi -> startActivity(Intent(this, Merchant::class.java))
            R.id.nav_veg -> startActivity(Intent(this, ProductsVegetables::class.java))
            else -> {
            }
        }
        // The drawer closes after any selection, including ids with no branch, and returning true
        // marks the item as handled.
        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }
}
