/*
 * Shows the oil category of products in a scrolling list, inside a screen with a navigation drawer
 * and a cart badge. onCreate wires the toolbar, drawer and list, then starts two asynchronous GET
 * requests. The first fills datalist, which the adapter shares, and the second reads the cart to
 * set the starting badge count. After that, the adapter callbacks onItemClick and onDeleteClick
 * move the badge up or down by one from its displayed value, with no network call. Drawer items
 * and buttons start other activities, and two share items send text holding a link built from the
 * stored mobile number.
 */
package com.evlarex.market

import android.annotation.SuppressLint
import android.content.Context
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
import java.util.ArrayList

/**
 * Acts as its own drawer listener and as the adapter's click callback, so menu selections and row
 * clicks both end up in methods of this class.
 */
class ProductsOil : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener, MyAdapterProductsNew.UserClickCallbacks {
    private var mContext: Context? = null
    /**
     * The same list object is handed to MyAdapterProductsNew, so appending to it and then calling
     * notifyDataSetChanged is how rows appear on screen.
     */
    private val datalist = ArrayList<dataProducts>()
    /**
     * Holds the cart rows returned by the showcart request; updatecartIcon reads only its first
     * element.
     */
    private val datalist1 = ArrayList<ListCart>()
    private lateinit var myAdapter: MyAdapterProductsNew
    lateinit var drawerLayout: DrawerLayout
    lateinit var toolbar: Toolbar
    lateinit var navView: NavigationView


    /**
     * setContentView must run before any findViewById, and the adapter must exist before
     * listproducts, because that request's callback notifies it.
     */
    @SuppressLint("MissingInflatedId", "ResourceAsColor", "SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_groceries)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)
        val toggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0)
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        navView.setNavigationItemSelectedListener(this)
        supportActionBar?.title = "Oils"

        // Passing this registers the activity as the UserClickCallbacks that receives onItemClick
        // and onDeleteClick.
        myAdapter = MyAdapterProductsNew(datalist, this)

        findViewById<RecyclerView>(R.id.my_recycler_view).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.my_recycler_view).addItemDecoration(
            DividerItemDecoration(
                this,
                LinearLayoutManager.VERTICAL
            )
        )
        findViewById<RecyclerView>(R.id.my_recycler_view).adapter=myAdapter
        // The request is asynchronous, so the list is empty at first and fills only when
        // onResponse runs.
        listproducts()
        findViewById<ImageView>(R.id.carters).setOnClickListener {
            val i = Intent(this, GoCart::class.java)
            startActivity(i)
        }

        val sharedpreferences = getSharedPreferences("activity", Context.MODE_PRIVATE)
        // A missing fullname falls back to an empty string, which leaves the drawer header name
        // blank.
        val Name = sharedpreferences.getString("fullname", "")
        val headerView = navView.getHeaderView(0)
        val navUsername = headerView.findViewById<TextView>(R.id.logoname)
        navUsername.text = Name
        val code=sharedpreferences.getString("code","")

        // Only a stored code of exactly "20" inflates the go-back menu; any other value, including
        // a missing one, inflates the plain menu. Either way, onNavigationItemSelected has to
        // handle the ids of whichever menu was loaded.
        if(code == "20")
        {
            navView.inflateMenu(R.menu.nav_menu_goback)
        }
        else
        {
            navView.inflateMenu(R.menu.nav_menu_plain)
        }
        // The badge is read from the server once per creation; later changes come only from the
        // adapter callbacks.
        updatecartIcon()

        findViewById<TextView>(R.id.head).text =
            "Oil products"
        findViewById<Button>(R.id.next).text=
            "Rice & Flours"

        // Moves on to the next category screen, rice and flours.
        findViewById<Button>(R.id.next).setOnClickListener {
            val intent = Intent(this, ProductsRice::class.java)
            startActivity(intent)
        }
        findViewById<Button>(R.id.home).setOnClickListener {
            val intent = Intent(this, UserDash::class.java)
            startActivity(intent)
        }

    }

    /**
     * Adds one to the count shown on the badge and makes the badge visible; position is not used.
     * For example, a badge showing "3" becomes "4". The badge text has to be a plain integer,
     * which is the form updatecartIcon writes.
     */
    override fun onItemClick(position: Int) {
        var quantity =
            findViewById<TextView>(R.id.cart_badge).text.toString().toInt()
        findViewById<TextView>(R.id.cart_badge).text=(++quantity).toString()
        findViewById<TextView>(R.id.cart_badge).visibility=View.VISIBLE
    }

    /**
     * Subtracts one from the badge count and hides the badge once the count reaches zero or below.
     * For example, "3" becomes "2" and stays visible, while "1" becomes "0" and is hidden. The
     * text is updated in both cases.
     */
    override fun onDeleteClick(position: Int) {
        var quantity =
            findViewById<TextView>(R.id.cart_badge).text.toString().toInt()
        findViewById<TextView>(R.id.cart_badge).text=(--quantity).toString()
        if(quantity>0){
            findViewById<TextView>(R.id.cart_badge).visibility=View.VISIBLE
        }
        else{
            findViewById<TextView>(R.id.cart_badge).visibility=View.GONE

        }
    }
    /**
     * Requests the OILS category for the mobile number stored in preferences; a missing number is
     * sent as an empty value.
     */
    private fun listproducts() {

        val sharedpreferences = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val mobile = sharedpreferences.getString("mobile", "")

        // Initializing the networking library here, before the request is built, lets this request
        // work even if no earlier screen did so.
        AndroidNetworking.initialize(this)
        AndroidNetworking.get("https://shop.example/market/api.php?op=productsByCategory&mobile=" + mobile + "&category=OILS")
            .build()
            .getAsObject(Regres::class.java, object : ParsedRequestListener<Regres> {
                override fun onResponse(response: Regres?) {

                    // Rows are appended to whatever datalist already holds, not swapped in as a
                    // replacement.
                    datalist.addAll(response!!.products)
                    myAdapter.notifyDataSetChanged()
                    // The find button and the show text are hidden only once at least one product
                    // has arrived. With an empty result they stay visible.
                    if(datalist.size>0){
                        findViewById<Button>(R.id.find).visibility=View.GONE
                        findViewById<TextView>(R.id.show).visibility=View.GONE
                    }
                }

                // A failed request changes nothing, so the list stays empty and the find button
                // and show text remain on screen.
                override fun onError(anError: ANError?) {

                }
            }
            )

    }
    /**
     * Asks for the cart of the stored mobile and token and shows its item count on the badge.
     */
    private fun updatecartIcon()
    {
        val sharedpreferences = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val mobile = sharedpreferences.getString("mobile", "")
        val token = sharedpreferences.getString("token", "")

        AndroidNetworking.initialize(this)
        AndroidNetworking.get("https://shop.example/market/api.php?op=showcart&mobile="+mobile+"&token="+token)
            .build()
            .getAsObject(Regres::class.java, object : ParsedRequestListener<Regres> {
                override fun onResponse(response: Regres?) {
                    datalist1.addAll(response!!.cart)

                    // Only the first cart row is read, and its numberofrows field is taken as the
                    // total item count. An empty cart list counts as 0.
                    var quantity = (datalist1.firstOrNull()?.numberofrows ?: 0).toString()
                    // The text is written before the visibility check, so a zero count still
                    // leaves "0" in the badge while it is hidden.
                    findViewById<TextView>(R.id.cart_badge).text=quantity;
                    // For example, numberofrows 2 gives a visible badge showing "2", while 0 or an
                    // empty cart list hides the badge.
                    if(quantity.toInt()>0)
                    {
                        findViewById<TextView>(R.id.cart_badge).visibility=View.VISIBLE
                        findViewById<TextView>(R.id.cart_badge).text=quantity
                    }
                    else
                    {

                        findViewById<TextView>(R.id.cart_badge).visibility=View.GONE
                    }
                }

                override fun onError(anError: ANError?) {

                }
            }
            )

    }

    /**
     * Maps each drawer item id to the activity it opens. An id that matches no branch opens
     * nothing, but the drawer still closes.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Referral links shared from the menu carry the Base64-encoded mobile number
        val sharedpreferences = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val mobile = sharedpreferences.getString("mobile", "")
        // The number is encoded as UTF-8 bytes first, and then those bytes are Base64-encoded.
        val mobileBytes = mobile?.toByteArray(charset("UTF-8"))
        val encodedMobile = Base64.encodeToString(mobileBytes, Base64.DEFAULT)
        // Both links carry the same encoded value and differ only in the query parameter: link
        // uses r and goes with nav_share, link1 uses m and goes with nav_share1. Both are built on
        // every selection, even when no share item was picked.
        val link = "https://www.shop.example/market/?r=" + encodedMobile
        val link1 = "https://www.shop.example/market/?m=" + encodedMobile
        when (item.itemId) {
            R.id.nav_merchant -> {
                val intent = Intent(this, MerchantDashboard::class.java)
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
            R.id.nav_add_stock -> {
                val intent = Intent(this, AddStock::class.java)
                startActivity(intent)
            }
            R.id.nav_stock -> {
                val intent = Intent(this, StockInventory::class.java)
                startActivity(intent)
            }
            R.id.nav_bulk -> {
                val intent = Intent(this, BulkDemand::class.java)
                startActivity(intent)
            }
            R.id.nav_list_orders -> {
                val intent = Intent(this, ListOrders::class.java)
                startActivity(intent)
            }
            R.id.nav_change -> {
                val intent = Intent(this, ChangePassword::class.java)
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
            R.id.nav_logout -> {
                val intent = Intent(this, Signout::class.java)
                startActivity(intent)
            }
            R.id.nav_set -> {
                val intent = Intent(this, SetMinimumOrder::class.java)
                startActivity(intent)
            }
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
            R.id.nav_fish -> {
                val intent = Intent(this, ProductFish::class.java)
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
            R.id.nav_rice -> {
                val intent = Intent(this, ProductsRice::class.java)
                startActivity(intent)
            }
            R.id.nav_pulses -> {
                val intent = Intent(this, ProductsDals::class.java)
                startActivity(intent)
            }
            R.id.nav_spice -> {
                val intent = Intent(this, ProductsSpices::class.java)
                startActivity(intent)
            }
            R.id.nav_pooja -> {
                val intent = Intent(this, ProductsPooja::class.java)
                startActivity(intent)
            }
            R.id.nav_nuts -> {
                val intent = Intent(this, ProductsNuts::class.java)
                startActivity(intent)
            }
            // Picking the oils item from this screen starts a new instance of this same activity
            // on top of the current one.
            R.id.nav_oils -> {
                val intent = Intent(this, ProductsOil::class.java)
                startActivity(intent)
            }
            R.id.nav_meat -> {
                val intent = Intent(this, ProductsMeat::class.java)
                startActivity(intent)
            }
            R.id.nav_merchant_switch -> {
                val intent = Intent(this, Products::class.java)
                startActivity(intent)
            }
            // The go-back and dashboard items open MerchantDashboard, the same screen as
            // nav_merchant.
            R.id.nav_go_back -> {
                val intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }
            R.id.nav_dashboard -> {
                val intent = Intent(this, MerchantDashboard::class.java)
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
            R.id.nav_today -> {
                val intent = Intent(this, TodaySales::class.java)
                startActivity(intent)
            }
            R.id.nav_history -> {
                val intent = Intent(this, History::class.java)
                startActivity(intent)
            }
            R.id.nav_all_products -> {
                val intent = Intent(this, ShowAllProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_upi -> {
                val intent = Intent(this, Merchant::class.java)
                startActivity(intent)
            }
            R.id.nav_list_products -> {
                val intent = Intent(this, ListAllProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_list_customers -> {
                val intent = Intent(this, ListCustomers::class.java)
                startActivity(intent)
            }

            // Sends plain text through a system chooser with no title. The subject is the
            // promotional text alone, and the body is the same text with link appended.
            R.id.nav_share -> {
                val i = Intent()
                i.action = Intent.ACTION_SEND
                i.putExtra(
                    Intent.EXTRA_SUBJECT,
                    "Shop online your daily needs.\n" +
                            "+Buy Vegetables onlline\n" +
                            "+Buy Groceries onlline\n" +
                            "+Save time - Save money.\n"
                )
                i.putExtra(
                    Intent.EXTRA_TEXT,
                    "Shop online your daily needs.\n" +
                            "+Buy Vegetables onlline.\n" +
                            "+Buy Groceries onlline.\n" +
                            "+Save time - Save money.\n" + link
                )
                i.type = "text/plain"
                startActivity(Intent.createChooser(i, null))
            }
            // Works the same way as nav_share but appends link1, the link with the m parameter.
            R.id.nav_share1 -> {
                val i = Intent()
                i.action = Intent.ACTION_SEND
                i.putExtra(
                    Intent.EXTRA_SUBJECT,
                    "Shop online your daily needs.\n" +
                            "+Buy Vegetables onlline\n" +
                            "+Buy Groceries onlline\n" +
                            "+Save time - Save money.\n"
                )
                i.putExtra(
                    Intent.EXTRA_TEXT,
                    "Shop online your daily needs.\n" +
                            "+Buy Vegetables onlline.\n" +
                            "+Buy Groceries onlline.\n" +
                            "+Save time - Save money.\n" + link1
                )
                i.type = "text/plain"
                startActivity(Intent.createChooser(i, null))
            }

        }
        // The drawer closes after every selection, whether or not any branch matched.
        drawerLayout.closeDrawer(GravityCompat.START)
        // Returning true tells NavigationView to show the item as selected.
        return true
    }


    }
