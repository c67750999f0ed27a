/*
 * Shows one product category as a scrolling list on a screen with a toolbar, a navigation drawer
 * and a cart badge. onCreate wires the views and then starts two GET requests. Their callbacks
 * fill the list and set the badge count. After that, the adapter's click callbacks raise or lower
 * the badge locally, without another request. The shared preferences file "activity" supplies the
 * user's name, mobile number, token and a code that picks which drawer menu is inflated. Each
 * drawer item opens another screen or a share sheet, and every selection closes the drawer.
 */
package com.evlarex.market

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
import java.nio.charset.Charset

/**
 * Implements both the drawer's item listener and the adapter's click callbacks, so this activity
 * passes itself as the listener to the NavigationView and to MyAdapterProductsNew.
 */
class ProductsVegetables : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener, MyAdapterProductsNew.UserClickCallbacks {

    lateinit var drawerLayout: DrawerLayout
    lateinit var toolbar: Toolbar
    lateinit var navView: NavigationView
    /**
     * Backing list handed by reference to the adapter in onCreate. listproducts appends to it and
     * then notifies the adapter, so this must stay the same instance for the two to remain in
     * step.
     */
    private val datalist = ArrayList<com.evlarex.market.model.dataProducts>()
    /**
     * Collects cart rows from the showcart response. Rows are appended, never cleared, and only
     * the first row's numberofrows is read for the badge.
     */
    private val datalist1 = ArrayList<com.evlarex.market.model.ListCart>()
    private lateinit var myAdapter: MyAdapterProductsNew
    private var mContext: Context? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_groceries)

        // Initialize the toolbar
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        // Initialize the drawer and navigation view
        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)

        // Create and configure the drawer toggle
        val toggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0)
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()

        // Handle navigation item clicks
        navView.setNavigationItemSelectedListener(this)
        supportActionBar?.setTitle("Vegetables")
        // The adapter gets this activity as its callback target, so item and delete clicks land in
        // onItemClick and onDeleteClick below.
        myAdapter = MyAdapterProductsNew(datalist,this)
        findViewById<RecyclerView>(R.id.my_recycler_view).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.my_recycler_view).addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        findViewById<RecyclerView>(R.id.my_recycler_view).adapter = myAdapter
        // Must run after myAdapter is assigned, because the response callback calls
        // notifyDataSetChanged on it, and an unassigned lateinit would throw.
        listproducts()
        findViewById<ImageView>(R.id.carters).setOnClickListener {
            // Handle click on "Go To Cart" button
            val intent = Intent(this, GoCart::class.java)
            startActivity(intent)
        }
        // Every preference read in this class uses this same file name; a missing key comes back
        // as the empty-string default given here.
        val sharedPref = getSharedPreferences("activity", MODE_PRIVATE)
        val fullname = sharedPref.getString("fullname","")
        val headerView: View = navView.getHeaderView(0)
        val navUsername = headerView.findViewById<TextView>(R.id.logoname)
        navUsername.text = fullname
        val code = sharedPref.getString("code","")
        // A stored code of "20" inflates the menu with the go-back entry. Any other value,
        // including a missing one read as "", inflates the plain menu. Only ids in the inflated
        // menu can reach onNavigationItemSelected.
        if (code == "20"){
            navView.inflateMenu(R.menu.nav_menu_goback)
        }else{
            navView.inflateMenu(R.menu.nav_menu_plain)
           }
        // Sets the badge from the server's count. The click callbacks later adjust that same text,
        // so it needs to hold a whole number before they parse it.
        updatecartIcon()
        findViewById<TextView>(R.id.head).text = "Vegetables"
        // This layout is shared across categories, so the heading, next-category label and
        // empty-state message are filled in here. listproducts hides the message once products
        // arrive.
        findViewById<Button>(R.id.next).text = "Cleaning Products"
        findViewById<TextView>(R.id.show).text = "You haven't added Vegetables merchant. Please find an Add"
        findViewById<Button>(R.id.next).setOnClickListener {
            // Handle click on "Next" button
            val intent = Intent(this, ProductsCleaning::class.java)
            startActivity(intent)
        }
        findViewById<Button>(R.id.home).setOnClickListener {
            // Handle click on "Home" button
            val intent = Intent(this, UserDash::class.java)
            startActivity(intent)
        }
        findViewById<Button>(R.id.find).setOnClickListener {
            // Handle click on "Find An Add" button
            val intent = Intent(this, FindVegetablesMerchant::class.java)
            startActivity(intent)
        }

    }

    /**
     * Called by the adapter when an item is added; the position is not used. The badge text is
     * parsed as an Int and incremented, so "3" becomes "4", and the badge is shown. Text that is
     * not a whole number makes parseInt throw NumberFormatException.
     */
    override fun onItemClick(position: Int) {
        // Gets activity content's TextView
        val cartCountTextView = findViewById<TextView>(R.id.cart_badge)

        val currentCount = Integer.parseInt(cartCountTextView.text.toString())
        val newCount = currentCount + 1

        // Updates the TextView text
        findViewById<TextView>(R.id.cart_badge).text = newCount.toString()
        findViewById<TextView>(R.id.cart_badge).visibility = View.VISIBLE
    }

    /**
     * Mirror of onItemClick: the badge number is parsed and decremented. The result is not
     * clamped, so "1" becomes "0" and "0" would become "-1".
     */
    override fun onDeleteClick(position: Int) {
        // Gets activity content's TextView
        val cartCountTextView = findViewById<TextView>(R.id.cart_badge)

        val currentCount = Integer.parseInt(cartCountTextView.text.toString())
        val newCount = currentCount - 1

        // Updates the TextView text
        findViewById<TextView>(R.id.cart_badge).text = newCount.toString()
        // Only a positive count keeps the badge visible; zero or below hides it, while its text
        // still holds the new number.
        if (newCount > 0){
            findViewById<TextView>(R.id.cart_badge).visibility = View.VISIBLE
        }
        else{
            findViewById<TextView>(R.id.cart_badge).visibility = View.GONE

        }
    }

    /**
     * Requests this category's products for the stored mobile number and parses the body into a
     * Regres. The mobile value is placed into the query string as stored.
     */
    private fun listproducts() {

        val sharedPref = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val mobile = sharedPref.getString("mobile","")
        AndroidNetworking.initialize(this)
        AndroidNetworking.get("https://shop.example/market/api.php?op=productsVegetables&mobile=$mobile&category=Vegetarian")
                .build()
                .getAsObject(com.evlarex.market.model.Regres::class.java, object : ParsedRequestListener<com.evlarex.market.model.Regres>{
                    override fun onResponse(response: com.evlarex.market.model.Regres) {
                        // Appends rather than replaces, so each response delivered to this
                        // instance adds to whatever the list already holds.
                        datalist.addAll(response.products)
                        myAdapter.notifyDataSetChanged()
                        // The find button and the empty-state message are hidden only when at
                        // least one product exists. An empty products list leaves both visible.
                        if (datalist.size> 0) {
                            findViewById<Button>(R.id.find).visibility = View.GONE
                            findViewById<TextView>(R.id.show).visibility = View.GONE
                        }
                    }

                    // On failure nothing changes: the list stays as it was, and the empty-state
                    // views remain shown if no products had arrived.
                    override fun onError(anError: ANError?) {}

                })

    }

    /**
     * Fetches the cart for the stored mobile number and token, and writes the server's row count
     * into the badge.
     */
    private fun updatecartIcon() {
        val sharedPref = getSharedPreferences("activity", Context.MODE_PRIVATE)

        val mobile = sharedPref.getString("mobile","")
        val token = sharedPref.getString("token","")

        AndroidNetworking.initialize(this)
        AndroidNetworking.get("https://shop.example/market/api.php?op=showcart&mobile=$mobile&token=$token")
            .build()
            .getAsObject(com.evlarex.market.model.Regres::class.java, object: ParsedRequestListener<com.evlarex.market.model.Regres>{
                override fun onResponse(response: com.evlarex.market.model.Regres) {
                    datalist1.addAll(response.cart)
                    // The count comes from numberofrows on the first cart row, or 0 when there are
                    // no rows. For example, an empty cart list gives "0", which hides the badge
                    // below.
                    val cartCount = (datalist1.firstOrNull()?.numberofrows ?: 0).toString()
                    findViewById<TextView>(R.id.cart_badge).text = cartCount
                    // cartCount always holds an Int's text here, so this parse cannot fail. The
                    // text is written again inside this branch with the same value.
                    if (Integer.parseInt(cartCount)>0){
                        findViewById<TextView>(R.id.cart_badge).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.cart_badge).text = cartCount
                    }
                    else{
                        findViewById<TextView>(R.id.cart_badge).visibility = View.GONE
                    }
                }

                // On failure the badge keeps whatever text and visibility the layout gave it.
                override fun onError(anError: ANError?) {}
            })
    }

    /**
     * Builds two referral links up front, then maps the chosen item id to a target screen or share
     * sheet. Ids with no branch fall through and only close the drawer.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation item clicks here
        val sharedPref = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val mobile = sharedPref.getString("mobile", "")

        // The stored mobile number is turned into UTF-8 bytes and Base64-encoded, and the result
        // becomes the referral value in both links.
        val base64numero = Base64.encodeToString(mobile?.toByteArray(Charset.forName("UTF-8")), Base64.DEFAULT)

        // The customer link carries the encoded number in the r parameter and the merchant link in
        // the m parameter. nav_share sends the first and nav_share1 sends the second.
        val customerLink = "https://www.shop.example/market/?r=" + base64numero
        val merchantLink = "https://www.shop.example/market/?m=" + base64numero


        when (item.itemId) {

            R.id.nav_veg -> {
                val intent = Intent(this, ProductsVegetables::class.java)
                startActivity(intent)
            }

            R.id.nav_nuts -> {
                val intent = Intent(this, ProductsNuts::class.java)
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

            R.id.nav_oils -> {
                val intent = Intent(this, ProductsOil::class.java)
                startActivity(intent)
            }

            R.id.nav_rice -> {
                val intent = Intent(this, ProductsRice::class.java)
                startActivity(intent)
            }

            R.id.nav_spice -> {
                val intent = Intent(this, ProductsSpices::class.java)
                startActivity(intent)
            }

            R.id.nav_pulses -> {
                val intent = Intent(this, ProductsDals::class.java)
                startActivity(intent)
            }

            R.id.nav_fish -> {
                val intent = Intent(this, ProductFish::class.java)
                startActivity(intent)
            }

            R.id.nav_dairy -> {
                val intent = Intent(this, ProductsDairy::class.java)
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

            R.id.nav_fruits -> {
                val intent = Intent(this, Fruits::class.java)
                startActivity(intent)
            }

            R.id.nav_delivery -> {
                val intent = Intent(this, DeliveryAddress::class.java)
                startActivity(intent)
            }

            R.id.nav_pending -> {
                val intent = Intent(this, PendingOrders::class.java)
                startActivity(intent)
            }

            R.id.nav_order -> {
                val intent = Intent(this, OrderHistory::class.java)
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

            R.id.nav_store -> {
                val intent = Intent(this, MerchantAddress::class.java)
                startActivity(intent)
            }

            R.id.nav_set -> {
                val intent = Intent(this, SetMinimumOrder::class.java)
                startActivity(intent)
            }

            R.id.nav_bulk -> {
                val intent = Intent(this, BulkDemand::class.java)
                startActivity(intent)
            }

            R.id.nav_logout -> {
                val intent = Intent(this, Signout::class.java)
                startActivity(intent)
            }

            // nav_dashboard, nav_go_back and nav_merchant all open MerchantDashboard. The menu
            // chosen in onCreate decides which of them the user can see.
            R.id.nav_dashboard -> {
                val intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }

            R.id.nav_today -> {
                val intent = Intent(this, TodaySales::class.java)
                startActivity(intent)
            }


            R.id.nav_merchant_switch -> {
                val intent = Intent(this, Products::class.java)
                startActivity(intent)
            }

            R.id.nav_stock -> {
                val intent = Intent(this, StockInventory::class.java)
                startActivity(intent)
            }

            R.id.nav_change -> {
                val intent = Intent(this, ChangePassword::class.java)
                startActivity(intent)
            }

            // Sends plain text through the system chooser. The subject and body carry the same
            // promotional lines, and only the body has the customer link appended.
            R.id.nav_share -> {
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Shop online your daily needs.\n+Buy Vegetables onlline\n+Buy Groceries onlline\n+Save time - Save money.\n")
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money.\n" +customerLink)
                shareIntent.type = "text/plain"
                startActivity(Intent.createChooser(shareIntent, null))
            }

            // Same share as nav_share, except that the body ends with the merchant link instead of
            // the customer link.
            R.id.nav_share1 -> {
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Shop online your daily needs.\n+Buy Vegetables onlline\n+Buy Groceries onlline\n+Save time - Save money.\n")
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money.\n" +merchantLink)
                shareIntent.type = "text/plain"
                startActivity(Intent.createChooser(shareIntent, null))
            }

            R.id.nav_go_back -> {
                val intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }

            R.id.nav_merchant -> {
                val intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }

            R.id.nav_all_products -> {
                val intent = Intent(this, ShowAllProducts::class.java)
                startActivity(intent)
            }

            R.id.nav_add_stock -> {
                val intent = Intent(this, AddStock::class.java)
                startActivity(intent)
            }

            R.id.nav_add_products ->{

                val intent = Intent(this, AddProductsDash::class.java)
                startActivity(intent)
            }

            R.id.nav_edit_products ->{
                val intent = Intent(this, EditProducts::class.java)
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
        }
        // Runs for every selection, including ids with no branch. Returning true tells
        // NavigationView to show the item as selected.
        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }
}
