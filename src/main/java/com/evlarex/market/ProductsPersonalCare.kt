/*
 * Shows a screen listing the products of the "PERSONAL CARE" category, with a navigation drawer
 * and a cart badge. onCreate sets up the toolbar, drawer and list, then starts two asynchronous
 * GET requests: listproducts fills the list that the adapter shares, and updatecartIcon sets the
 * badge from the server's cart row count. After that, the adapter's onItemClick and onDeleteClick
 * callbacks raise or lower the badge by one on the screen only, without contacting the server. The
 * "activity" preferences supply the user's mobile, token, name and a code that picks which drawer
 * menu is inflated.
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
import java.nio.charset.Charset
import java.util.ArrayList

/**
 * Implements UserClickCallbacks so the adapter, which is given this activity at construction, can
 * report add and remove taps. It also implements the drawer listener for navigation items.
 */
class ProductsPersonalCare:AppCompatActivity(),
    NavigationView.OnNavigationItemSelectedListener,MyAdapterProductsNew.UserClickCallbacks {
    private lateinit var myAdapter: MyAdapterProductsNew
    lateinit var drawerLayout: DrawerLayout
    lateinit var navView: NavigationView
    lateinit var toolbar: Toolbar
    /**
     * This same list object is handed to the adapter. The adapter sees rows only after
     * listproducts adds to the list and calls notifyDataSetChanged.
     */
    private val datalist: MutableList<dataProducts> = ArrayList()
    /**
     * Only ever appended to, so firstOrNull in updatecartIcon reads the row from the first
     * response that had cart entries.
     */
    private val datalist1: MutableList<ListCart> = ArrayList()
    private var mContext: Context? =null
    @SuppressLint("WrongConstant", "SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_groceries)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)
        // The toggle links the toolbar's drawer button to drawerLayout. Registering it as a drawer
        // listener and calling syncState keeps the indicator matching whether the drawer is open
        // or closed.
        val toggle = ActionBarDrawerToggle(
            this,
            drawerLayout,
            toolbar,
            0,
            0
        )
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        navView.setNavigationItemSelectedListener(this)
        val ab = supportActionBar
        ab?.title = "Personal care"
        // myAdapter must be assigned before listproducts runs. Its response callback calls
        // notifyDataSetChanged on this lateinit field.
        myAdapter = MyAdapterProductsNew(datalist, this)
        val recyclerView: RecyclerView = findViewById(R.id.my_recycler_view)
        recyclerView.setLayoutManager(LinearLayoutManager(this))
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        // findViewById returns the same RecyclerView as recyclerView, so the divider and the
        // adapter are attached to the one list that was just given a layout manager.
        findViewById<RecyclerView>(R.id.my_recycler_view).addItemDecoration(dividerItemDecoration)
        findViewById<RecyclerView>(R.id.my_recycler_view).setAdapter(myAdapter)
        listproducts()
        val cartIcon = findViewById<ImageView>(R.id.carters)
        cartIcon.setOnClickListener {
            val cart = Intent(this@ProductsPersonalCare, GoCart::class.java)
            startActivity(cart)
        }
        // The "activity" preferences hold the keys fullname, code, mobile and token that this
        // class reads. A missing key falls back to an empty string.
        val shared = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val name = shared.getString("fullname", "")
        val headerView = navView.getHeaderView(0)
        val navName = headerView.findViewById<TextView>(R.id.logoname)
        navName.text = name
        val code=shared.getString("code","")
        // A stored code of "20" adds the menu that includes a go-back entry. Any other value,
        // including a missing one, adds the plain menu. inflateMenu appends items, and it runs
        // once per onCreate.
        if(code=="20"){
            navView.inflateMenu(R.menu.nav_menu_goback)
        }else{
            navView.inflateMenu(R.menu.nav_menu_plain)
        }
        // Sets the starting badge from the server. Until that response arrives, the badge shows
        // whatever text the layout gave it.
        updatecartIcon()
        findViewById<TextView>(R.id.head).text="Personal Care products"
        // The shared layout's "next" button is relabelled and pointed at the Toiletries screen,
        // which follows this category.
        findViewById<Button>(R.id.next).text="Toiletries"
        findViewById<Button>(R.id.next).setOnClickListener {
            val toilietries= Intent(this@ProductsPersonalCare,ProductsToiletries::class.java)
            startActivity(toilietries)
        }
        findViewById<Button>(R.id.home).setOnClickListener {
            val home= Intent(this@ProductsPersonalCare,UserDash::class.java)
            startActivity(home)
        }
    }
    @SuppressLint("SetTextI18n")
    override fun onItemClick(position: Int) {
        // String.toInt throws if the badge text is not a plain integer. This relies on the badge
        // already holding a number, as set by updatecartIcon. For example, "3" becomes "4" and the
        // badge is shown.
        val cartCount = findViewById<TextView>(R.id.cart_badge).text.toString()
        findViewById<TextView>(R.id.cart_badge).text=""+ (cartCount.toInt() +1)
        findViewById<TextView>(R.id.cart_badge).visibility = View.VISIBLE
    }
    @SuppressLint("SetTextI18n")
    override fun onDeleteClick(position: Int) {
        // Lowers the badge by one on the screen only. For example, "1" becomes "0" and the badge
        // is hidden, while "0" becomes "-1" and is also hidden, because only counts above zero
        // stay visible.
        val cartCount = findViewById<TextView>(R.id.cart_badge).text.toString()
        val newCount=(cartCount.toInt() -1)
        findViewById<TextView>(R.id.cart_badge).text=""+ (cartCount.toInt() -1)
        if(newCount >0){
            findViewById<TextView>(R.id.cart_badge).visibility = View.VISIBLE
        }else{
            findViewById<TextView>(R.id.cart_badge).visibility = View.GONE
        }
    }
    private fun listproducts(){
        val shared = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val usermobile = shared.getString("mobile", "")
        // initialize is called again before each request. Both request methods do this, so either
        // one can run first.
        AndroidNetworking.initialize(this)
        val url ="https://shopfront.example/market/api.php?op=productsByCategory&mobile=" + usermobile +"&category=PERSONAL CARE"
        // getAsObject parses the JSON body into Regres and delivers it to the listener. onCreate
        // continues without waiting for the request to finish.
        AndroidNetworking.get(url).build().getAsObject(
            Regres::class.java,
            object : ParsedRequestListener<Regres> {
                override fun onResponse(response: Regres?) {
                    // A null response or null products list adds nothing; onError is empty, so a
                    // network failure leaves the list empty and the placeholder views visible.
                    datalist.addAll(response?.products.orEmpty())
                    myAdapter.notifyDataSetChanged()
                    // The "find" button and "show" text stay visible while the list is empty. They
                    // are hidden once at least one product has arrived.
                    if(datalist.size >0){
                        findViewById<Button>(R.id.find).visibility=View.GONE
                        findViewById<TextView>(R.id.show).visibility=View.GONE
                    }
                }
                override fun onError(anError: ANError?) {    }
            })
    }
    private fun updatecartIcon(){
        val shared = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val usermobile = shared.getString("mobile", "")
        val usertoken = shared.getString("token", "")
        AndroidNetworking.initialize(this)
        // Sends the mobile and token from preferences to the showcart operation. The answer is
        // read only for its row count.
        val url ="https://shopfront.example/market/api.php?op=showcart&mobile=" + usermobile +"&token="+usertoken
        AndroidNetworking.get(url).build().getAsObject(
            Regres::class.java,
            object : ParsedRequestListener<Regres> {
                @SuppressLint("LogNotTimber", "SetTextI18n")
                override fun onResponse(response: Regres?) {
                    datalist1.addAll(response!!.cart!!)
                    // The badge count is read from the first cart row only; an empty cart list
                    // counts as 0, and a null response or null cart throws at the line above.
                    val rows = (datalist1.firstOrNull()?.numberofrows ?: 0).toString()
                    findViewById<TextView>(R.id.cart_badge).text = rows
                    // rows comes from an Int via toString, so parseInt always succeeds here.
                    val quantity =Integer.parseInt(rows)
                    if (quantity > 0) {
                        findViewById<TextView>(R.id.cart_badge).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.cart_badge).text = rows
                    } else {
                        findViewById<TextView>(R.id.cart_badge).visibility = View.GONE
                    }
                }
                override fun onError(anError: ANError?) {
                }
            })
    }

    /**
     * Runs for each tapped drawer item. Items missing from the inflated menu can never reach this
     * method, so only one menu's share of these branches is live at a time.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val shared = this.getSharedPreferences("activity", Context.MODE_PRIVATE)
        val mobile = shared.getString("mobile", "")
        // Encodes the stored mobile as UTF-8 and then as Base64. For a mobile of "12", the encoded
        // text begins "MTI=". Both links are built on every selection, even though only the two
        // share items use them.
        val encodedBytes: ByteArray? = mobile?.toByteArray(Charset.forName("UTF-8"))
        val base64 = Base64.encodeToString(encodedBytes, Base64.DEFAULT)
        // The same encoded value is used in both links. The customer link passes it as r and the
        // merchant link as m.
        val customerLink = "https://www.shopfront.example/market/?r=$base64"
        val merchantLink = "https://www.shopfront.example/market/?m=$base64"

        when (item.itemId) {
            // nav_dashboard, nav_merchant and nav_go_back all open MerchantDashboard.
            R.id.nav_dashboard -> {
                val dash = Intent(this, MerchantDashboard::class.java)
                startActivity(dash)
            }
            R.id.nav_merchant -> {
                val merchant = Intent(this, MerchantDashboard::class.java)
                startActivity(merchant)
            }
            R.id.nav_history -> {
                val history = Intent(this, History::class.java)
                startActivity(history)
            }
            R.id.nav_change -> {
                val change = Intent(this, ChangePassword::class.java)
                startActivity(change)
            }
            R.id.nav_delivery -> {
                val delivery = Intent(this, DeliveryAddress::class.java)
                startActivity(delivery)
            }
            R.id.nav_logout -> {
                val logout = Intent(this, Signout::class.java)
                startActivity(logout)
            }
            R.id.nav_upi->{
                val upi = Intent(this, Merchant::class.java)
                startActivity(upi)
            }
            R.id.nav_order->{
                val order = Intent(this, OrderHistory::class.java)
                startActivity(order)
            }
            R.id.nav_go_back->{
                val back = Intent(this, MerchantDashboard::class.java)
                startActivity(back)
            }
            R.id.nav_today->{
                val today =  Intent(this,TodaySales::class.java)
                startActivity(today)
            }
            R.id.nav_pending -> {
                val pending =  Intent(this,PendingOrders::class.java)
                startActivity(pending)
            }
            R.id.nav_stock -> {
                val stock =  Intent(this,StockInventory::class.java)
                startActivity(stock)
            }
            R.id.nav_list_orders -> {
                val listorders =  Intent(this,ListOrders::class.java)
                startActivity(listorders)
            }
            R.id.nav_bulk -> {
                val bulk =  Intent(this,BulkDemand::class.java)
                startActivity(bulk)
            }
            R.id.nav_set -> {
                val setminimum =  Intent(this,SetMinimumOrder::class.java)
                startActivity(setminimum)
            }
            R.id.nav_store -> {
                val store =  Intent(this,MerchantAddress::class.java)
                startActivity(store)
            }
            R.id.nav_list_customers -> {
                val customers =  Intent(this,ListCustomers::class.java)
                startActivity(customers)
            }
            R.id.nav_add_stock -> {
                val addStock =  Intent(this,AddStock::class.java)
                startActivity(addStock)
            }
            R.id.nav_all_products -> {
                val allProducts =  Intent(this,ShowAllProducts::class.java)
                startActivity(allProducts)
            }
            R.id.nav_add_products -> {
                val addProducts =  Intent(this,AddProductsDash::class.java)
                startActivity(addProducts)
            }
            R.id.nav_merchant_switch -> {
                val products =  Intent(this,Products::class.java)
                startActivity(products)
            }
            R.id.nav_share -> {
                // Sends a plain-text share with a fixed subject. The body ends with the customer
                // link.
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.putExtra(Intent.EXTRA_SUBJECT, "Shop online your daily needs.\n"+
                        "+Buy Vegetables onlline\n" +
                        "+Buy Groceries onlline\n" +
                        "+Save time - Save money.\n")
                intent.putExtra(
                    Intent.EXTRA_TEXT, "Shop online your daily needs.\n"+
                            "+Buy Vegetables onlline.\n" +
                            "+Buy Groceries onlline.\n" +
                            "+Save time - Save money.\n"+customerLink)
                intent.type = "text/plain"
                // createChooser with a null title lets the user pick the receiving app each time.
                startActivity(Intent.createChooser(intent, null))
            }
            // Matches the nav_share branch, except the text ends with the merchant link.
            R.id.nav_share1 -> {
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.putExtra(Intent.EXTRA_SUBJECT, "Shop online your daily needs.\n"+
                        "+Buy Vegetables onlline\n" +
                        "+Buy Groceries onlline\n" +
                        "+Save time - Save money.\n")
                intent.putExtra(
                    Intent.EXTRA_TEXT, "Shop online your daily needs.\n"+
                            "+Buy Vegetables onlline.\n" +
                            "+Buy Groceries onlline.\n" +
                            "+Save time - Save money.\n"+merchantLink)
                intent.type = "text/plain"
                startActivity(Intent.createChooser(intent, null))
            }
            R.id.nav_veg -> {
                val veg = Intent(this, ProductsVegetables::class.java)
                startActivity(veg)
            }
            R.id.nav_fruits -> {
                val fruits = Intent(this, Fruits::class.java)
                startActivity(fruits)
            }
            R.id.nav_fish -> {
                val fish = Intent(this, ProductFish::class.java)
                startActivity(fish)
            }
            R.id.nav_dairy -> {
                val dairy = Intent(this, ProductsDairy::class.java)
                startActivity(dairy)
            }
            R.id.nav_clean -> {
                val clean = Intent(this, ProductsCleaning::class.java)
                startActivity(clean)
            }
            R.id.nav_edit_products -> {
                val edit = Intent(this, EditProducts::class.java)
                startActivity(edit)
            }
            R.id.nav_list_products -> {
                val list = Intent(this, ListAllProducts::class.java)
                startActivity(list)
            }
            R.id.nav_oils -> {
                val oil = Intent(this, ProductsOil::class.java)
                startActivity(oil)
            }
            R.id.nav_meat -> {
                val meat = Intent(this, ProductsMeat::class.java)
                startActivity(meat)
            }
            R.id.nav_rice -> {
                val rice = Intent(this, ProductsRice::class.java)
                startActivity(rice)
            }
            R.id.nav_toiletries -> {
                val toilietries = Intent(this, ProductsToiletries::class.java)
                startActivity(toilietries)
            }
            R.id.nav_nuts -> {
                val nuts = Intent(this, ProductsNuts::class.java)
                startActivity(nuts)
            }
            R.id.nav_spice -> {
                val spice = Intent(this, ProductsSpices::class.java)
                startActivity(spice)
            }
            R.id.nav_pulses -> {
                val pulses = Intent(this, ProductsDals::class.java)
                startActivity(pulses)
            }
            R.id.nav_pooja -> {
                val pooja = Intent(this, ProductsPooja::class.java)
                startActivity(pooja)
            }
        }
        // Closes the drawer after every selection, including ids that no branch matches. Returning
        // true marks the item as handled.
        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }
}
