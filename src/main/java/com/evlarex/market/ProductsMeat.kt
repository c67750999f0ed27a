/*
 * Shows a "Chicken & Meat" product list fetched from the server in a RecyclerView, together with a
 * navigation drawer and a cart badge in the toolbar area. onCreate builds the views and the
 * adapter over datalist, then starts two asynchronous GET requests: listproducts fills the list,
 * and updatecartIcon sets the badge from the server's cart count. After that, the adapter's
 * callbacks move the badge up or down by one locally, without asking the server again. All user
 * values (mobile, token, fullname, code) are read from the "activity" shared preferences file, and
 * code decides which drawer menu is inflated.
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

/**
 * The adapter is constructed with this activity as its UserClickCallbacks, so taps in the list
 * come back to onItemClick and onDeleteClick here, while drawer taps arrive at
 * onNavigationItemSelected.
 */
class ProductsMeat : AppCompatActivity(),NavigationView.OnNavigationItemSelectedListener,MyAdapterProductsNew.UserClickCallbacks  {
    lateinit var toolbar: Toolbar
    lateinit var drawerLayout: DrawerLayout
    lateinit var navView: NavigationView
    private var mContext: Context? = null
    /**
     * This same list object is handed to the adapter, so listproducts must append to it in place
     * and then notify; assigning a new list would leave the adapter showing the old one.
     */
    private val datalist: MutableList<dataProducts> = mutableListOf<dataProducts>()
    /**
     * Holds the cart rows from updatecartIcon; rows are appended and never cleared, and only the
     * first row is read for the badge.
     */
    private val datalist1: MutableList<ListCart> = mutableListOf<ListCart>()
    private lateinit var myAdapter: MyAdapterProductsNew
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_groceries)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)
        // syncState is called after the listener is added, so the toolbar's drawer icon matches
        // the drawer's current open or closed state.
        val toggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, 0,0)
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        navView.setNavigationItemSelectedListener(this)
        supportActionBar?.title = "Chicken & Meat"
        // The adapter is created and attached before listproducts runs, so the asynchronous
        // response always has an adapter to notify.
        this.myAdapter = MyAdapterProductsNew(datalist,this@ProductsMeat)
        findViewById<RecyclerView>(R.id.my_recycler_view).layoutManager = LinearLayoutManager(this@ProductsMeat)
        findViewById<RecyclerView>(R.id.my_recycler_view).addItemDecoration(DividerItemDecoration(this@ProductsMeat, DividerItemDecoration.VERTICAL))
        findViewById<RecyclerView>(R.id.my_recycler_view).adapter = myAdapter
        listproducts()
        findViewById<ImageView>(R.id.carters).setOnClickListener(object : View.OnClickListener {
            override  fun onClick(v: View) {
                val intent = Intent(this@ProductsMeat,GoCart::class.java)
                startActivity(intent)
            }
        })
        // The same preferences file is read again in listproducts, updatecartIcon and
        // onNavigationItemSelected; a missing key yields the empty-string default.
        val sharedPreferences = this.getSharedPreferences("activity", MODE_PRIVATE)
        val fullname = sharedPreferences.getString("fullname", "")
        // Index 0 is the drawer's first header view, which holds the logoname text showing the
        // stored full name.
        val headView = navView.getHeaderView(0)
        var logoname = headView.findViewById<TextView>(R.id.logoname)
        logoname.setText(fullname)
        var check = sharedPreferences!!.getString("code", "")
        // Only the stored code "20" gets the menu containing nav_go_back; any other value,
        // including a missing one, gets the plain menu.
        if(check.equals("20")) {
            (navView).inflateMenu(R.menu.nav_menu_goback)
        } else {
            (navView).inflateMenu(R.menu.nav_menu_plain)
        }
        // The badge starts from the server count here; later list taps only adjust the number
        // already shown.
        updatecartIcon()
        findViewById<TextView>(R.id.head).setText("Chicken & Meat")
        // This empty-state text and the find button stay on screen unless listproducts receives at
        // least one product.
        findViewById<TextView>(R.id.show).setText("You haven't added Meat merchant. Please find an Add")
        findViewById<Button>(R.id.next).setText("Cleaning Products")
        findViewById<Button>(R.id.next).setOnClickListener(object : View.OnClickListener {
            override  fun onClick(v: View) {
                val intent = Intent(this@ProductsMeat,ProductsCleaning::class.java)
                startActivity(intent)
            }
        })
        findViewById<Button>(R.id.home).setOnClickListener(object : View.OnClickListener {
            override  fun onClick(v: View) {
                val intent = Intent(this@ProductsMeat,UserDash::class.java)
                startActivity(intent)
            }
        })
        findViewById<Button>(R.id.find).setOnClickListener(object : View.OnClickListener {
            override  fun onClick(v: View) {
                val intent = Intent(this@ProductsMeat,FindMeatMerchant::class.java)
                startActivity(intent)
            }
        })
    }
    /**
     * The position is ignored; the current badge text is parsed and increased by one, e.g. "3"
     * becomes "4", and the badge is made visible. Integer.parseInt throws if the badge text is not
     * a plain integer.
     */
    override fun onItemClick(position: Int) {
        var total = findViewById<TextView>(R.id.cart_badge).text.toString()
        total =(Integer.parseInt(total.toString())+1).toString()
        findViewById<TextView>(R.id.cart_badge).setText(total.toString())
        findViewById<TextView>(R.id.cart_badge).visibility = View.VISIBLE
    }
    /**
     * Decreases the badge by one, e.g. "1" becomes "0"; the badge is hidden whenever the result is
     * 0 or below, so a count that goes negative also stays hidden.
     */
    override fun onDeleteClick(position: Int) {
        var total = findViewById<TextView>(R.id.cart_badge).text.toString()
        total =(Integer.parseInt(total.toString())-1).toString()
        findViewById<TextView>(R.id.cart_badge).setText(total.toString())
        if(Integer.parseInt(total.toString())>0){
            findViewById<TextView>(R.id.cart_badge).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.cart_badge).visibility = View.GONE
        }
    }
    /**
     * Requests this screen's products for the stored mobile with category Non-Vegetarian; the
     * library parses the response into Regres, and its products are appended to datalist.
     */
    private fun listproducts() {
        val sharedPreferences = this.getSharedPreferences("activity", MODE_PRIVATE)
        val mobile1 = sharedPreferences!!.getString("mobile", "")
        // Both request methods call initialize before building their request, so either one can
        // run without the other.
        AndroidNetworking.initialize(this@ProductsMeat)
        // The mobile value is concatenated as is; a missing preference sends an empty mobile=
        // parameter.
        AndroidNetworking.get("https://shop.example/market/api.php?op=productsMeat"+"&mobile="+mobile1+"&category=Non-Vegetarian")
                .build()
                .getAsObject(
                        Regres::class.java,
                        object :
                                ParsedRequestListener<Regres?> {
                            override fun onResponse(response: Regres?) {
                                // A null parsed response throws here through !!; otherwise the
                                // products are added and the whole list is redrawn.
                                datalist.addAll(response!!.products)
                                myAdapter.notifyDataSetChanged()
                                // Example: 4 products hide the find button and the empty-state
                                // text; 0 products leave both visible.
                                if(datalist.size>0){
                                    findViewById<Button>(R.id.find).visibility = View.GONE
                                    findViewById<TextView>(R.id.show).visibility = View.GONE
                                }
                            }
                            // Errors are dropped, so the list stays empty and the empty-state
                            // prompt remains.
                            override fun onError(anError: ANError) {
                            }
                        }
                )
    }
    /**
     * Fetches the cart for the stored mobile and token and sets the badge number and visibility
     * from it.
     */
    private fun updatecartIcon() {
        val sharedPreferences = this.getSharedPreferences("activity", MODE_PRIVATE)
        val mobile = sharedPreferences!!.getString("mobile", "")
        val token = sharedPreferences!!.getString("token", "")
        AndroidNetworking.initialize(this@ProductsMeat)
        AndroidNetworking.get("https://shop.example/market/api.php?op=showcart&mobile=$mobile&token=$token")
                .build()
                .getAsObject(
                        Regres::class.java,
                        object :
                                ParsedRequestListener<Regres?> {
                            override fun onResponse(response: Regres?) {
                                datalist1.addAll(response!!.cart)
                                // Only the first cart row is read, and its numberofrows is taken
                                // as the badge count; an empty cart list from the server counts
                                // as 0.
                                val total = (datalist1.firstOrNull()?.numberofrows ?: 0).toString()
                                // The text is written before the visibility is chosen, so a hidden
                                // badge still holds "0", which onItemClick can later parse and
                                // raise to 1.
                                findViewById<TextView>(R.id.cart_badge).text = total
                                // Example: a count of 5 shows the badge with "5"; a count of 0 or
                                // an empty cart hides it.
                                if (Integer.parseInt(total.toString()) > 0) {
                                    findViewById<TextView>(R.id.cart_badge).visibility =
                                            View.VISIBLE
                                    findViewById<TextView>(R.id.cart_badge).text = total
                                } else {
                                    findViewById<TextView>(R.id.cart_badge).visibility = View.GONE
                                }
                            }

                            // On a failed request the badge keeps whatever text and visibility the
                            // layout gave it.
                            override fun onError(anError: ANError) {
                            }
                        }
                )
    }
    /**
     * Both share URLs are built on every call, even when the chosen item is not a share item.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val sharedPreferences = this.getSharedPreferences("activity", MODE_PRIVATE)
        val mobile = sharedPreferences!!.getString("mobile", "")
        // Share links carry the user's mobile number in Base64
        val data = mobile!!.toByteArray(charset("UTF-8"))
        // Base64.DEFAULT output ends with a line break, and that line break is carried into both
        // URLs.
        val base64 = Base64.encodeToString(data, Base64.DEFAULT)
        // urlr (parameter r) is used by nav_share and urlm (parameter m) by nav_share1; they
        // differ only in the parameter name.
        val urlr = "https://www.shop.example/market/?r=$base64"
        val urlm = "https://www.shop.example/market/?m=$base64"
        // Each id starts exactly one activity. nav_merchant, nav_go_back and nav_dashboard all
        // open MerchantDashboard, and nav_meat starts a new instance of this same screen on top of
        // the current one.
        when (item.itemId) {
            R.id.nav_toiletries ->startActivity(Intent(this@ProductsMeat,ProductsToiletries::class.java))
            R.id.nav_upi ->startActivity(Intent(this@ProductsMeat,Merchant::class.java))
            R.id.nav_merchant ->startActivity(Intent(this@ProductsMeat,MerchantDashboard::class.java))
            R.id.nav_go_back ->startActivity(Intent(this@ProductsMeat,MerchantDashboard::class.java))
            R.id.nav_nuts ->startActivity(Intent(this@ProductsMeat,ProductsNuts::class.java))
            R.id.nav_pooja ->startActivity(Intent(this@ProductsMeat,ProductsPooja::class.java))
            R.id.nav_edit_products-> startActivity(Intent(this@ProductsMeat, EditProducts::class.java))
            R.id.nav_list_products -> startActivity(Intent(this@ProductsMeat, ListAllProducts::class.java))
            R.id.nav_list_orders->startActivity(Intent(this@ProductsMeat,ListOrders::class.java))
            R.id.nav_list_customers->startActivity(Intent(this@ProductsMeat,ListCustomers::class.java))
            R.id.nav_add_products -> startActivity(Intent(this@ProductsMeat, AddProductsDash::class.java))
            R.id.nav_store ->startActivity(Intent(this@ProductsMeat,MerchantAddress::class.java))
            R.id.nav_delivery ->startActivity(Intent(this@ProductsMeat,DeliveryAddress::class.java))
            R.id.nav_order ->startActivity(Intent(this@ProductsMeat,OrderHistory::class.java))
            R.id.nav_today ->startActivity(Intent(this@ProductsMeat,TodaySales::class.java))
            R.id.nav_history ->startActivity(Intent(this@ProductsMeat,History::class.java))
            R.id.nav_stock ->startActivity(Intent(this@ProductsMeat,StockInventory::class.java))
            R.id.nav_pending->startActivity(Intent(this@ProductsMeat,PendingOrders::class.java))
            R.id.nav_dashboard->startActivity(Intent(this@ProductsMeat,MerchantDashboard::class.java))
            R.id.nav_change -> startActivity(Intent(this@ProductsMeat, ChangePassword::class.java))
            R.id.nav_logout-> startActivity(Intent(this@ProductsMeat, Signout::class.java))
            R.id.nav_merchant_switch ->startActivity(Intent(this@ProductsMeat,Products::class.java))
            R.id.nav_clean ->startActivity(Intent(this@ProductsMeat,ProductsCleaning::class.java))
            R.id.nav_veg ->startActivity(Intent(this@ProductsMeat,ProductsVegetables::class.java))
            R.id.nav_fruits ->startActivity(Intent(this@ProductsMeat,Fruits::class.java))
            R.id.nav_oils ->startActivity(Intent(this@ProductsMeat,ProductsOil::class.java))
            R.id.nav_dairy ->startActivity(Intent(this@ProductsMeat,ProductsDairy::class.java))
            R.id.nav_rice ->startActivity(Intent(this@ProductsMeat,ProductsRice::class.java))
            R.id.nav_spice ->startActivity(Intent(this@ProductsMeat,ProductsSpices::class.java))
            R.id.nav_add_stock ->startActivity(Intent(this@ProductsMeat,AddStock::class.java))
            R.id.nav_pulses ->startActivity(Intent(this@ProductsMeat,ProductsDals::class.java))
            R.id.nav_bulk ->startActivity(Intent(this@ProductsMeat,BulkDemand::class.java))
            R.id.nav_set ->startActivity(Intent(this@ProductsMeat,SetMinimumOrder::class.java))
            R.id.nav_fish ->startActivity(Intent(this@ProductsMeat,ProductFish::class.java))
            R.id.nav_meat ->startActivity(Intent(this@ProductsMeat,ProductsMeat::class.java))
            R.id.nav_all_products -> startActivity(Intent(this@ProductsMeat, ShowAllProducts::class.java))
            // Sends plain text through the system share chooser: the subject carries the
            // promotional lines, and the body carries the same lines followed by the r link.
            R.id.nav_share -> {
                val i = Intent(Intent.ACTION_SEND)
                i.action = Intent.ACTION_SEND
                i.putExtra(Intent.EXTRA_SUBJECT, "Shop online your daily needs." +
                        "\n" +
                        "+Buy Vegetables onlline" + "\n" +
                        "+Buy Groceries onlline" + "\n" +
                        "+Save time - Save money." + "\n")
                i.putExtra(Intent.EXTRA_TEXT, "Shop online your daily needs." +
                        "\n" +
                        "+Buy Vegetables onlline." + "\n" +
                        "+Buy Groceries onlline." + "\n" +
                        "+Save time - Save money." + "\n"+ urlr)
                i.type = "text/plain"
                // The chooser gets a null title, so the system's default chooser title is shown.
                startActivity(Intent.createChooser(i, null))
            }
            // Same as nav_share except that the body ends with the m link.
            R.id.nav_share1 -> {
                val i = Intent(Intent.ACTION_SEND)
                i.action = Intent.ACTION_SEND
                i.putExtra(Intent.EXTRA_SUBJECT, "Shop online your daily needs." +
                        "\n" +
                        "+Buy Vegetables onlline" + "\n" +
                        "+Buy Groceries onlline" + "\n" +
                        "+Save time - Save money." + "\n")
                i.putExtra(Intent.EXTRA_TEXT, "Shop online your daily needs." +
                        "\n" +
                        "+Buy Vegetables onlline." + "\n" +
                        "+Buy Groceries onlline." + "\n" +
                        "+Save time - Save money." + "\n"+ urlm)
                i.type = "text/plain"
                startActivity(Intent.createChooser(i, null))
            }
        }
        // The drawer closes after any item, including ids not matched above, and returning true
        // marks the item as handled.
        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }
}
