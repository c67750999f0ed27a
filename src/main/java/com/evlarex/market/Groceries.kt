/*
 * Shows a grocery product list on a screen with a side drawer, and keeps a cart-count badge up to
 * date. onCreate sets up the toolbar, drawer and RecyclerView, then starts two asynchronous GET
 * requests: listproducts fills datalist for the adapter, and updatecartIcon sets the badge from
 * the server's cart row count. After that, the adapter's callbacks onItemClick and onDeleteClick
 * change the badge locally by parsing and rewriting its text, so the badge must already hold an
 * integer string. Each method reads the user's details from the private "activity" preferences
 * instead of caching them. Drawer items open other activities or share a link built from the
 * Base64 of the stored mobile number.
 */
package com.evlarex.market

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.MenuItem
import android.view.View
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

import java.nio.charset.Charset

/**
 * Acts as the drawer's item listener and as the product adapter's click target, so the adapter
 * reports cart additions and removals back here through the two callbacks below.
 */
class Groceries : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener,
    MyAdapterProductsNew.UserClickCallbacks {
    lateinit var toolbar: Toolbar
    lateinit var drawerLayout: DrawerLayout
    private var mContext: Context? = null
    /**
     * The same list instance is handed to the adapter in onCreate, and listproducts appends server
     * products to it before notifying the adapter.
     */
    private val datalist = mutableListOf<dataProducts>()
    /**
     * Collects cart rows from the showcart reply; only the first row's numberofrows value is read
     * from it.
     */
    private val datalist1 = mutableListOf<ListCart>()
    /**
     * Raises the badge by one from whatever it currently shows, e.g. text "3" becomes "4", and
     * always makes it visible. It reads the text rather than a stored counter, so it relies on the
     * badge holding an integer.
     */
    override fun onItemClick(position: Int) {
        val badge=findViewById<TextView>(R.id.cart_badge)
        val badgeText  = badge.text.toString()
        var count: Int = Integer.parseInt(badgeText)
        count = count + 1
        findViewById<TextView>(R.id.cart_badge).text = count.toString()
        findViewById<TextView>(R.id.cart_badge).visibility = View.VISIBLE
    }

    /**
     * Lowers the badge by one from its current text, e.g. "1" becomes "0". The badge is shown only
     * while the result is above zero, otherwise it is GONE. The text is still updated when hidden,
     * so the next increment starts from the right value.
     */
    override fun onDeleteClick(position: Int) {
        val badge=findViewById<TextView>(R.id.cart_badge)
        val badgeText  = badge.text.toString()
        var count: Int = Integer.parseInt(badgeText)
        count = count - 1
        findViewById<TextView>(R.id.cart_badge).text = count.toString()
        if (count > 0) {
            findViewById<TextView>(R.id.cart_badge).visibility = View.VISIBLE
        }else
        {
            findViewById<TextView>(R.id.cart_badge).visibility = View.GONE
        }

    }

    lateinit var navView: NavigationView
    private lateinit var myAdapter: MyAdapterProductsNew
    /**
     * Order matters here: myAdapter must be assigned before listproducts runs, because the
     * response callback calls notifyDataSetChanged on it. The badge request is sent last, after
     * the views it writes to have been looked up from the inflated layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_groceries)
        toolbar=findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        drawerLayout=findViewById<DrawerLayout>(R.id.drawer_layout)
        navView=findViewById<NavigationView>(R.id.nav_view)

        // The toggle draws the toolbar's drawer icon and must be registered as a drawer listener.
        // syncState then matches the icon to the drawer's current open or closed state.
        val toggle= ActionBarDrawerToggle(this,drawerLayout,toolbar,0,0)
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        navView.setNavigationItemSelectedListener(this)
        // Receives datalist, which is still empty at this point. It is filled later by the
        // asynchronous product request.
        myAdapter= MyAdapterProductsNew(datalist,this@Groceries)
        findViewById<RecyclerView>(R.id.my_recycler_view).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.my_recycler_view).addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        )
        findViewById<RecyclerView>(R.id.my_recycler_view).adapter=myAdapter
        // Fire-and-forget request; the list stays empty until the response arrives, and nothing is
        // shown if the request fails.
        listproducts()
        val carters = findViewById<ImageView>(R.id.carters)
        // Tapping the cart image opens GoCart. This screen stays on the back stack underneath it.
        carters.setOnClickListener {
            val intent = Intent(this@Groceries, GoCart::class.java)
            this@Groceries.startActivity(intent)
        }
        val sharedPreferences =
            getSharedPreferences("activity", Context.MODE_PRIVATE)
        // Falls back to an empty name when no fullname has been stored, which leaves the drawer
        // header label blank.
        val  fullname= sharedPreferences.getString("fullname", "")
        // Index 0 is the drawer's first header view, which holds the logoname label.
        val headerView: View = navView.getHeaderView(0)
        val logoname = headerView.findViewById<TextView>(R.id.logoname)
        logoname.text = fullname
        // The stored code picks which drawer menu is inflated: only the exact string "20" gives
        // nav_menu_goback, and any other value, including a missing key (which reads as ""), gives
        // nav_menu_plain. The handler below covers items from both menus.
        val code= sharedPreferences.getString("code", "")
        if (code=="20")
        {
            navView.inflateMenu(R.menu.nav_menu_goback)
        }else{
            navView.inflateMenu(R.menu.nav_menu_plain)
        }
        this.updatecartIcon()
    }
    /**
     * Fetches the product list for the stored mobile number and appends it to datalist. The
     * library parses the reply into a Regres object. Errors are ignored, so on failure the list
     * simply stays as it was.
     */
    private fun listproducts()
    {
        val sharedPreferences =
            getSharedPreferences("activity", Context.MODE_PRIVATE)
        val mobile: String? = sharedPreferences.getString("mobile", "")
        // Initialises the networking library with this activity before each request;
        // updatecartIcon does the same.
        AndroidNetworking.initialize(this)
        // The mobile number is concatenated into the query as-is, with no URL encoding.
        val anRequest = AndroidNetworking.get("https://shop.example/market/api.php?op=products&mobile="+mobile)
            .build()
        anRequest.getAsObject(Regres::class.java,
            object : ParsedRequestListener<Regres> {
                override fun onResponse(response: Regres?) {
                    // Appends rather than replaces, so each successful response adds its products
                    // to whatever datalist already holds.
                    datalist.addAll(response!!.products)
                    myAdapter.notifyDataSetChanged()
                }

                override fun onError(anError: ANError?) {
                }

            })
    }
    /**
     * Sets the cart badge from the server's record of the user's cart, sending the stored mobile
     * and token. It is called once, from onCreate, and later changes come only from the adapter
     * callbacks.
     */
    private fun updatecartIcon()
    {
        val sharedPreferences =
            getSharedPreferences("activity", Context.MODE_PRIVATE)
        val mobile = sharedPreferences.getString("mobile", "")
        val token = sharedPreferences.getString("token", "")
        AndroidNetworking.initialize(this)
        val anRequest =
            AndroidNetworking.get("https://shop.example/market/api.php?op=showcart&mobile=$mobile&token=$token").build()
        anRequest.getAsObject(
            Regres::class.java,
            object : ParsedRequestListener<Regres> {
                override fun onResponse(response: Regres?) {
                    datalist1.addAll(response!!.cart)
                    // Takes numberofrows from the first cart row, with 0 when the cart list is
                    // empty or the field is null. Example: a reply whose first row has
                    // numberofrows 2 gives "2"; an empty cart gives "0".
                    val numberofrows = (datalist1.firstOrNull()?.numberofrows ?: 0).toString()
                    val badge=findViewById<TextView>(R.id.cart_badge)
                    // The text is written before the visibility check, so a zero count still
                    // leaves "0" in the badge. onItemClick can then parse it and count up from
                    // there.
                    badge.text = numberofrows
                    if (Integer.parseInt(numberofrows) > 0) {
                        findViewById<TextView>(R.id.cart_badge).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.cart_badge).text = numberofrows
                    } else {
                        findViewById<TextView>(R.id.cart_badge).visibility = View.GONE
                    }
                }

                override fun onError(anError: ANError?) {
                }
            })
    }
    /**
     * Handles selections from either drawer menu. Before branching, it builds two share links from
     * the same Base64 text; they differ only in the query key, r or m. It then starts the activity
     * mapped to the item, or opens a share chooser. Unmatched IDs start nothing, but the drawer
     * still closes.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val sharedPreferences =
            this.getSharedPreferences("activity", Context.MODE_PRIVATE)
        val mobile = sharedPreferences.getString("mobile", "")
        // Share links carry the Base64-encoded mobile number
        val data = mobile?.toByteArray(Charset.forName("UTF-8"))
        // Base64.DEFAULT also inserts line breaks, including a trailing newline, and these are
        // appended to both links unchanged.
        val base64 = Base64.encodeToString(data, Base64.DEFAULT)
        val myurl= "https://www.shop.example/market/?r="+ base64
        val myurl1= "https://www.shop.example/market/?m="+ base64
        when (item.itemId) {
            R.id.nav_delivery -> {
                val intent = Intent(this@Groceries, DeliveryAddress::class.java)
                this@Groceries.startActivity(intent)
            }
            // nav_go_back, nav_dashboard and nav_merchant all open MerchantDashboard; they differ
            // only in which menu holds them.
            R.id.nav_go_back -> {
                val intent = Intent(this@Groceries, MerchantDashboard::class.java)
                this@Groceries.startActivity(intent)
            }
            R.id.nav_change -> {
                val intent = Intent(this@Groceries, ChangePassword::class.java)
                this@Groceries.startActivity(intent)
            }
            // Shares the r= link. The chooser lets the user pick the target app, and the subject
            // and body are fixed text followed by the link.
            R.id.nav_share -> {
                val sharingIntent = Intent(Intent.ACTION_SEND)
                sharingIntent.action = Intent.ACTION_SEND
                sharingIntent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    "Shop online your daily needs.\n+Buy Vegetables onlline\n+Buy Groceries onlline\n+Save time - Save money.\n"
                )
                sharingIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money.\n" +
                            myurl
                )
                sharingIntent.type = "text/plain"
                startActivity(Intent.createChooser(sharingIntent, null))
            }
            // Same as nav_share except that the body ends with the m= link instead.
            R.id.nav_share1 -> {
                val sharingIntent = Intent(Intent.ACTION_SEND)
                sharingIntent.action = Intent.ACTION_SEND
                sharingIntent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    "Shop online your daily needs.\n+Buy Vegetables onlline\n+Buy Groceries onlline\n+Save time - Save money.\n"
                )
                sharingIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money.\n" +
                            myurl1
                )
                sharingIntent.type = "text/plain"
                startActivity(Intent.createChooser(sharingIntent, null))
            }
            R.id.nav_logout -> {
                val intent = Intent(this@Groceries, Signout::class.java)
                this@Groceries.startActivity(intent)
            }
            R.id.nav_history -> {
                val intent = Intent(this@Groceries, History::class.java)
                this@Groceries.startActivity(intent)
            }
            R.id.nav_fish -> {
                val intent = Intent(this@Groceries, ProductFish::class.java)
                this@Groceries.startActivity(intent)
            }
            R.id.nav_meat -> {
                val intent = Intent(this@Groceries, ProductsMeat::class.java)
                this@Groceries.startActivity(intent)
            }
            R.id.nav_veg -> {
                val intent = Intent(this@Groceries, ProductsVegetables::class.java)
                this@Groceries.startActivity(intent)
            }
            R.id.nav_fruits -> {
                val intent = Intent(this@Groceries, Fruits::class.java)
                this@Groceries.startActivity(intent)
            }
            R.id.nav_clean -> {
                val intent = Intent(this@Groceries, ProductsCleaning::class.java)
                this@Groceries.startActivity(intent)
            }
            R.id.nav_dairy -> {
                val intent = Intent(this@Groceries, ProductsDairy::class.java)
                this@Groceries.startActivity(intent)
            }
            R.id.nav_nuts -> {
                val intent = Intent(this@Groceries, ProductsNuts::class.java)
                this@Groceries.startActivity(intent)
            }
            R.id.nav_oils -> {
                val intent = Intent(this@Groceries, ProductsOil::class.java)
                this@Groceries.startActivity(intent)
            }
            R.id.nav_pooja -> {
                val intent = Intent(this@Groceries, ProductsPooja::class.java)
                this@Groceries.startActivity(intent)
            }
            R.id.nav_pulses -> {
                val intent = Intent(this@Groceries, ProductsDals::class.java)
                this@Groceries.startActivity(intent)
            }
            R.id.nav_rice -> {
                val intent = Intent(this@Groceries, ProductsRice::class.java)
                this@Groceries.startActivity(intent)
            }
            R.id.nav_spice -> {
                val intent = Intent(this@Groceries, ProductsSpices::class.java)
                this@Groceries.startActivity(intent)
            }
            R.id.nav_toiletries -> {
                val intent = Intent(this@Groceries, ProductsToiletries::class.java)
                this@Groceries.startActivity(intent)
            }
            R.id.nav_order -> {
                val intent = Intent(this@Groceries, OrderHistory::class.java)
                this@Groceries.startActivity(intent)
            }
            R.id.nav_dashboard -> {
                val intent = Intent(this@Groceries, MerchantDashboard::class.java)
                this@Groceries.startActivity(intent)
            }
            R.id.nav_stock -> {
                val intent = Intent(this@Groceries, StockInventory::class.java)
                this@Groceries.startActivity(intent)
            }
            R.id.nav_all_products -> {
                val intent = Intent(this@Groceries, ShowAllProducts::class.java)
                this@Groceries.startActivity(intent)
            }
            R.id.nav_edit_products -> {
                val intent = Intent(this@Groceries, EditProducts::class.java)
                this@Groceries.startActivity(intent)
            }
            R.id.nav_merchant -> {
                val intent = Intent(this@Groceries, MerchantDashboard::class.java)
                this@Groceries.startActivity(intent)
            }
            R.id.nav_store -> {
                val intent = Intent(this@Groceries, MerchantAddress::class.java)
                this@Groceries.startActivity(intent)
            }
            R.id.nav_add_products -> {
                val intent = Intent(this@Groceries, AddProductsDash::class.java)
                this@Groceries.startActivity(intent)
            }
            // Despite its name, nav_merchant_switch opens Products, while nav_upi opens Merchant.
            R.id.nav_merchant_switch -> {
                val intent = Intent(this@Groceries, Products::class.java)
                this@Groceries.startActivity(intent)
            }
            R.id.nav_upi -> {
                val intent = Intent(this@Groceries, Merchant::class.java)
                this@Groceries.startActivity(intent)
            }
            R.id.nav_list_orders -> {
                val intent = Intent(this@Groceries, ListOrders::class.java)
                this@Groceries.startActivity(intent)
            }
            R.id.nav_list_customers -> {
                val intent = Intent(this@Groceries, ListCustomers::class.java)
                this@Groceries.startActivity(intent)
            }
            R.id.nav_add_stock -> {
                val intent = Intent(this@Groceries, AddStock::class.java)
                this@Groceries.startActivity(intent)
            }
            R.id.nav_today -> {
                val intent = Intent(this@Groceries, TodaySales::class.java)
                this@Groceries.startActivity(intent)
            }
            R.id.nav_bulk -> {
                val intent = Intent(this@Groceries, BulkDemand::class.java)
                this@Groceries.startActivity(intent)
            }
            R.id.nav_list_products -> {
                val intent = Intent(this@Groceries, ListAllProducts::class.java)
                this@Groceries.startActivity(intent)
            }
            R.id.nav_set -> {
                val intent = Intent(this@Groceries, SetMinimumOrder::class.java)
                this@Groceries.startActivity(intent)
            }
            R.id.nav_pending -> {
                val intent = Intent(this@Groceries, PendingOrders::class.java)
                this@Groceries.startActivity(intent)
            }
        }
        // Closes the drawer for every selection, including items that match no branch above.
        drawerLayout.closeDrawer(GravityCompat.START)

        // Returning true tells the NavigationView that the item was handled, so it is shown as the
        // selected item.
        return true
    }

}
