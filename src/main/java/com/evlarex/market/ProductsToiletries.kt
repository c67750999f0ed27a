/*
 * Shows the Toiletries product list fetched from the server, keeps a cart-count badge in sync, and
 * routes drawer menu taps to the app's other screens. onCreate wires the toolbar, drawer and
 * RecyclerView, then starts two independent async GETs: listproducts fills the adapter's list, and
 * updatecartIcon sets the badge from the server's cart count. After that, the adapter's add/delete
 * callbacks move the badge up or down by one locally, without asking the server. Every request and
 * the drawer header read the same private SharedPreferences file "activity" for the fullname,
 * code, mobile and token values.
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
import com.evlarex.market.model.ListCart
import com.evlarex.market.model.Regres
import com.evlarex.market.model.dataProducts
import java.nio.charset.Charset
import java.util.ArrayList

/**
 * Implements the adapter's click callbacks so each add or delete tap in a product row reaches this
 * activity, which only adjusts the badge text.
 */
class ProductsToiletries : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener, MyAdapterProductsNew.UserClickCallbacks {
    lateinit var toolbar : Toolbar
    lateinit var drawerLayout: DrawerLayout
    lateinit var navView: NavigationView
    /**
     * Handed to MyAdapterProductsNew in onCreate; listproducts appends to this same list and then
     * calls notifyDataSetChanged, so the rows appear only after the response arrives.
     */
    private val datalist = ArrayList<dataProducts>()
    /**
     * Filled only in updatecartIcon, which runs once from onCreate, so it holds the cart rows of a
     * single response.
     */
    private val datalist1 = ArrayList<ListCart>()
    private lateinit var myAdapter: MyAdapterProductsNew
    private var mContext: Context? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_groceries)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)

        // The toggle ties the toolbar's navigation button to the drawer; syncState runs after the
        // listener is added so the icon matches the drawer's current open or closed state.
        val toggle = ActionBarDrawerToggle(
            this, drawerLayout, toolbar, 0, 0
        )
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()

        navView.setNavigationItemSelectedListener(this)
        supportActionBar?.title = "Toiletries"

        // The adapter must exist before listproducts runs, since the response callback calls
        // notifyDataSetChanged on this lateinit field.
        myAdapter = MyAdapterProductsNew (datalist, this)
        findViewById<RecyclerView>(R.id.my_recycler_view).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.my_recycler_view).addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        findViewById<RecyclerView>(R.id.my_recycler_view).adapter = myAdapter
        // Asynchronous: the list starts empty and is filled in onResponse.
        listproducts()
        findViewById<ImageView>(R.id.carters).setOnClickListener {
            val intent = Intent(this, GoCart::class.java)
            startActivity(intent)
        }

        // Missing keys fall back to an empty string, so the header shows a blank name and the code
        // comparison below fails when nothing was stored.
        val sharedPrefs = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val fullname = sharedPrefs.getString("fullname", "")
        val headerView = navView.getHeaderView(0)
        val navHeaderTitle: TextView = headerView.findViewById(R.id.logoname)
        navHeaderTitle.text = fullname
        val code = sharedPrefs.getString("code", "")
        // The exact string "20" selects the go-back menu; any other value, including empty, gets
        // the plain menu. The menu inflated here decides which branches of
        // onNavigationItemSelected can be reached.
        if(code =="20") {
            navView.inflateMenu(R.menu.nav_menu_goback)
        }
        else {
            navView.inflateMenu(R.menu.nav_menu_plain)
        }
        // Runs in parallel with listproducts; the two responses may arrive in either order.
        updatecartIcon()

        findViewById<TextView>(R.id.head).setText("Toiletries")
        // The next button always leads to the Vegetables screen, whatever the drawer offers.
        findViewById<Button>(R.id.next).text="Vegetables"
        findViewById<Button>(R.id.next).setOnClickListener {
            val intent = Intent(this, ProductsVegetables::class.java)
            startActivity(intent) }
        findViewById<Button>(R.id.home).setOnClickListener {
            val intent = Intent(this, UserDash::class.java)
            startActivity(intent) }

    }

    /**
     * The badge text itself is the running count: "3" becomes "4" and the badge is shown. toInt
     * throws NumberFormatException if the text is not a plain integer.
     */
    override fun onItemClick(position: Int) {
        var num = findViewById<TextView>(R.id.cart_badge).text.toString().toInt()
        num= num+1
        findViewById<TextView>(R.id.cart_badge).text = num.toString()
        findViewById<TextView>(R.id.cart_badge).visibility=View.VISIBLE
    }

    /**
     * The count drops by one, and the badge hides at zero or below. For example, "1" becomes "0"
     * and is set to GONE, while "2" becomes "1" and stays visible.
     */
    override fun onDeleteClick(position: Int) {
        var num = findViewById<TextView>(R.id.cart_badge).text.toString().toInt()
        num= num-1
        findViewById<TextView>(R.id.cart_badge).text = num.toString()
        if(num > 0)
        {
            findViewById<TextView>(R.id.cart_badge).visibility=View.VISIBLE
        }else
        {
            findViewById<TextView>(R.id.cart_badge).visibility=View.GONE
        }
    }

    /**
     * Requests the products of the Toiletries category for the stored mobile number and parses the
     * JSON body into Regres.
     */
    private fun listproducts() {
        val sharedPrefs = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val mobile = sharedPrefs.getString("mobile", "")
        // Initialization is repeated before each request, here and in updatecartIcon.
        AndroidNetworking.initialize(this)
        AndroidNetworking.get("https://shop.example/market/api.php?op=productsByCategory"+"&mobile="+mobile+"&category=Toiletries")
            .build()
            .getAsObject(Regres::class.java, object : ParsedRequestListener<Regres> {
                override fun onResponse(response: Regres) {
                    // Appends to the list rather than replacing it; a null products field throws
                    // here.
                    datalist.addAll(response.products!!)
                    myAdapter.notifyDataSetChanged()
                    // With an empty result, the find button and the show text stay visible. They
                    // are hidden only once at least one product has arrived.
                    if (datalist.size > 0) {
                        val findButton = findViewById<Button>(R.id.find)
                        findButton.setVisibility(View.GONE);
                        val showText = findViewById<TextView>(R.id.show)
                        showText.setVisibility(View.GONE);
                    }
                }

                // Errors are ignored, so the list stays empty and the find/show views stay on
                // screen.
                override fun onError(anError: ANError) {

                }
            })
    }
    /*  Cart update related items start here */

    private fun updatecartIcon() {
        // Fetches the cart for the stored mobile and token and sets the badge from the count the
        // server reports.
        val sharedPrefs = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val mobile = sharedPrefs.getString("mobile", "")
        val token = sharedPrefs.getString("token", "")
        AndroidNetworking.initialize(this)
        AndroidNetworking.get("https://shop.example/market/api.php?op=showcart"+"&mobile="+mobile+"&token="+token)
            .build()
            .getAsObject(Regres::class.java, object : ParsedRequestListener<Regres> {
                override fun onResponse(response: Regres) {
                    datalist1.addAll(response.cart!!)
                    // Only the first cart row is read, and its numberofrows field is taken as the
                    // total item count. An empty cart list counts as 0; a null cart field throws
                    // at the !! above.
                    val num = (datalist1.firstOrNull()?.numberofrows ?: 0).toString()
                    // The text is set before the check, so a zero count still writes "0" into the
                    // hidden badge.
                    findViewById<TextView>(R.id.cart_badge).text = num
                    // For example, numberofrows 5 gives "5" and a visible badge, while an empty
                    // cart list gives "0" and hides it.
                    if(num.toInt() > 0) {
                        findViewById<TextView>(R.id.cart_badge).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.cart_badge).text = num
                    }
                    else
                    {
                        findViewById<TextView>(R.id.cart_badge).visibility = View.GONE
                    }
                }
                // On failure, the badge keeps whatever text and visibility the layout gave it.
                override fun onError(anError: ANError) {

                }
            })
    }
    /**
     * Builds two share links from the stored mobile number, starts the activity that matches the
     * tapped item, and then closes the drawer. Returning true marks the item as handled, so the
     * drawer shows it as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val sharedPrefs = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val mobile = sharedPrefs.getString("mobile", "")
        // Base64.DEFAULT does not set NO_WRAP, so the encoded text ends with a newline character,
        // which is carried into both links.
        val mobbase64 = Base64.encodeToString(
            mobile?.toByteArray(Charset.forName("UTF-8")),
            Base64.DEFAULT
        )
        // Both links carry the same encoded number; the customer link uses the r parameter and the
        // merchant link uses m.
        val customerLink = "https://www.shop.example/market/?r=" + mobbase64
        val merchantLink = "https://www.shop.example/market/?m=" + mobbase64
        // Handle navigation view item clicks here.
        when (item.itemId) {
            // Several ids (nav_dashboard, nav_merchant and nav_go_back) all open
            // MerchantDashboard.
            R.id.nav_dashboard -> {
                val intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }
            R.id.nav_order -> {
                val intent = Intent(this, OrderHistory::class.java)
                startActivity(intent)
            }
            // The merchant switch item opens the Products screen.
            R.id.nav_merchant_switch -> {
                val intent = Intent(this, Products::class.java)
                startActivity(intent)
            }
            R.id.nav_merchant -> {
                val intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }
            R.id.nav_logout -> {
                val intent = Intent(this, Signout::class.java)
                startActivity(intent)
            }
            R.id.nav_store->{
                val intent = Intent(this, MerchantAddress::class.java)
                startActivity(intent)
            }

            R.id.nav_history -> {
                val intent = Intent(this, History::class.java)
                startActivity(intent)
            }
            R.id.nav_list_orders -> {
                val intent = Intent(this, ListOrders::class.java)
                startActivity(intent)
            }
            R.id.nav_stock->{
                val intent = Intent(this, StockInventory::class.java)
                startActivity(intent)
            }
            R.id.nav_delivery->{
                val intent = Intent(this, DeliveryAddress::class.java)
                startActivity(intent)
            }

            R.id.nav_set->{
                val intent = Intent(this, SetMinimumOrder::class.java)
                startActivity(intent)
            }
            R.id.nav_change-> {
                val intent = Intent(this, ChangePassword::class.java)
                startActivity(intent)
            }
            R.id.nav_bulk-> {
                val intent = Intent(this, BulkDemand::class.java)
                startActivity(intent)
            }
            R.id.nav_go_back-> {
                val intent = Intent(this, MerchantDashboard::class.java)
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

            R.id.nav_fish -> {
                val intent = Intent(this, ProductFish::class.java)
                startActivity(intent)
            }

            R.id.nav_meat -> {
                val intent = Intent(this, ProductsMeat::class.java)
                startActivity(intent)
            }
            R.id.nav_pulses -> {
                val intent = Intent(this, ProductsDals::class.java)
                startActivity(intent)
            }
            R.id.nav_pooja -> {
                val intent = Intent(this, ProductsPooja::class.java)
                startActivity(intent)
            }
            R.id.nav_spice -> {
                val intent = Intent(this, ProductsSpices::class.java)
                startActivity(intent)
            }
            R.id.nav_rice -> {
                val intent = Intent(this, ProductsRice::class.java)
                startActivity(intent)
            }
            R.id.nav_nuts -> {
                val intent = Intent(this, ProductsNuts::class.java)
                startActivity(intent)
            }

            R.id.nav_dairy -> {
                val intent = Intent(this, ProductsDairy::class.java)
                startActivity(intent)
            }
            R.id.nav_oils -> {
                val intent = Intent(this, ProductsOil::class.java)
                startActivity(intent)
            }
            R.id.nav_clean -> {
                val intent = Intent(this, ProductsCleaning::class.java)
                startActivity(intent)
            }
            // Starts a new instance of this same screen on top of the current one, which repeats
            // both network requests.
            R.id.nav_toiletries -> {
                val intent = Intent(this,ProductsToiletries ::class.java)
                startActivity(intent)
            }
            R.id.nav_add_products->{
                val intent = Intent(this, AddProductsDash::class.java)
                startActivity(intent)
            }
            R.id.nav_add_stock->{
                val intent = Intent(this, AddStock::class.java)
                startActivity(intent)
            }
            R.id.nav_all_products->{
                val intent = Intent(this, ShowAllProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_edit_products->{
                val intent = Intent(this, EditProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_list_products->{
                val intent = Intent(this, ListAllProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_today->{
                val intent = Intent(this, TodaySales::class.java)
                startActivity(intent)
            }
            R.id.nav_pending->{
                val intent = Intent(this, PendingOrders::class.java)
                startActivity(intent)
            }
            R.id.nav_upi->{
                val intent = Intent(this, Merchant::class.java)
                startActivity(intent)
            }
            R.id.nav_list_customers->{
                val intent = Intent(this, ListCustomers::class.java)
                startActivity(intent)
            }


            // Sends plain text through the system chooser; the body ends with the customer link,
            // while the subject repeats the text without it.
            R.id.nav_share -> {
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.putExtra(Intent.EXTRA_SUBJECT, "Shop online your daily needs.\n+Buy Vegetables onlline\n+Buy Groceries onlline\n+Save time - Save money.\n")
                intent.putExtra(Intent.EXTRA_TEXT, "Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money.\n"+customerLink)
                intent.type = "text/plain"
                startActivity(Intent.createChooser(intent, null))
            }
            // Same share text as nav_share, but ending with the merchant link instead.
            R.id.nav_share1 -> {
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.putExtra(Intent.EXTRA_SUBJECT, "Shop online your daily needs.\n+Buy Vegetables onlline\n+Buy Groceries onlline\n+Save time - Save money.\n")
                intent.putExtra(Intent.EXTRA_TEXT, "Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money.\n"+merchantLink)
                intent.type = "text/plain"
                startActivity(Intent.createChooser(intent, null))

            }
        }


        // Runs for every item, including ids that match no branch.
        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }
}
