/*
 * Shows a server-fetched list of fruit products, keeps a cart-count badge in step with the server
 * and with taps in the list, and hosts a navigation drawer that opens the app's other screens.
 * onCreate wires the toolbar and drawer, binds the adapter to datalist, then starts two
 * asynchronous GET requests: listproducts fills datalist and hides the empty-state views, and
 * updatecartIcon sets the badge from the stored cart. After that, the adapter's click callbacks
 * move the badge up or down by one locally. The "activity" preferences file supplies mobile,
 * token, fullname and code to these steps, with a missing key read as an empty string.
 */
package com.evlarex.market

import android.content.Context
import android.content.Intent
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
import androidx.recyclerview.widget.RecyclerView
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.ParsedRequestListener
import com.google.android.material.navigation.NavigationView
import com.evlarex.market.model.ListCart
import com.evlarex.market.model.Regres
import com.evlarex.market.model.dataProducts
import java.nio.charset.Charset
import kotlinx.android.synthetic.main.activity_groceries.*

class Fruits : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener, MyAdapterProductsNew.UserClickCallbacks {
    lateinit var toolbar: Toolbar
    lateinit var drawerLayout: DrawerLayout
    lateinit var navView: NavigationView
    private var mContext: Context? = null
    // The adapter is built on this same list instance, so products appended by listproducts show
    // up once notifyDataSetChanged runs; nothing clears it, so every successful response adds to
    // it.
    private val datalist = ArrayList<dataProducts>()
    // Holds cart rows from the showcart response; only the first row's numberofrows is read, for
    // the badge.
    private val datalist1 = ArrayList<ListCart>()
    // Assigned in onCreate before listproducts is called, because the response callback calls
    // notifyDataSetChanged on it.
    private lateinit var myAdapter: MyAdapterProductsNew

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_groceries)
        //Navigation
        toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        navView = findViewById<NavigationView>(R.id.nav_view)
        // The two zeros fill the open and close description resource slots; syncState after adding
        // the listener makes the toolbar icon match the drawer's current open or closed state.
        val toggle: ActionBarDrawerToggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0)
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        navView.setNavigationItemSelectedListener(this)
        //Navigation
        myAdapter = MyAdapterProductsNew(datalist, this)
        my_recycler_view.layoutManager = LinearLayoutManager(this)
        my_recycler_view.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        my_recycler_view.adapter = myAdapter
        // Runs after the adapter is attached; the fetch is asynchronous, so the list starts empty
        // and fills when the response arrives.
        listproducts()
        carters.setOnClickListener {
            val intent = Intent(this, GoCart::class.java)
            startActivity(intent)
        }
        val shared = getSharedPreferences("activity", Context.MODE_PRIVATE)
        // Missing keys fall back to an empty string, so the drawer header shows a blank name when
        // no fullname was stored.
        val fname = shared?.getString("fullname", "")
        val headerView = navView.getHeaderView(0)
        val txtLogoname = headerView.findViewById<TextView>(R.id.logoname)
        txtLogoname.text = fname
        val code = shared?.getString("code", "")
        // The drawer menu is inflated at runtime, so its items depend on this stored value: the
        // exact string "20" selects the go-back menu, and any other value, empty included, selects
        // the plain menu.
        if (code == "20") {
            navView.inflateMenu(R.menu.nav_menu_goback)
        } else {
            navView.inflateMenu(R.menu.nav_menu_plain)
        }
        // Until this request returns, the badge shows whatever text the layout gives it.
        updatecartIcon()
        // These labels, the prompt text and the link to the pooja products screen set up the
        // shared layout for this category; find and show stay visible until listproducts receives
        // at least one product.
        head.text = "Fruits"
        show.text = "You haven't added Fruits merchant. Please find an Add"
        next.text = "Pooja Products"
        next.setOnClickListener({
            val intent = Intent(this, ProductsPooja::class.java)
            startActivity(intent)
        })
        home.setOnClickListener({
            val intent = Intent(this, UserDash::class.java)
            startActivity(intent)
        })
        find.setOnClickListener({
            val intent = Intent(this, FindFruitsMerchant::class.java)
            startActivity(intent)
        })
    }

    // The badge text is the only local count, and no server call is made: a badge showing "3"
    // becomes "4" and is made visible; position is not used.
    override fun onItemClick(position: Int) {
        var cartvalue:Int = cart_badge.text.toString().toInt()
        cartvalue++;
        cart_badge.text = cartvalue.toString()
        cart_badge.visibility = View.VISIBLE
    }

    // Subtracts one from the shown count and hides the badge once it reaches zero or below, e.g.
    // "1" becomes "0" and the badge is set to GONE.
    override fun onDeleteClick(position: Int) {
        var cartvalue:Int = cart_badge.text.toString().toInt()
        cartvalue--;
        cart_badge.text = cartvalue.toString()
        if(cartvalue > 0){
            cart_badge.visibility = View.VISIBLE
        }else{
            cart_badge.visibility = View.GONE
        }
    }

    // Retriving Products
    private fun listproducts() {
        val shared = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val mobile = shared?.getString("mobile", "")
        // Initialization is repeated before each request, here and in updatecartIcon.
        AndroidNetworking.initialize(this)
        // The query joins the stored mobile number with a fixed fruits category; an absent number
        // leaves the mobile parameter empty.
        val url = "https://shop.example/market/api.php?op=productsFruits&mobile="+mobile+"&category=fruits";
        AndroidNetworking.get(url)
                .build()
                .getAsObject(Regres::class.java, object : ParsedRequestListener<Regres> {
                    override fun onResponse(response: Regres?) {
                        datalist.addAll(response!!.products)
                        myAdapter.notifyDataSetChanged()
                        // The empty-state prompt and the find-merchant button are hidden only when
                        // the list holds at least one product, so an empty products array leaves
                        // them on screen.
                        if(datalist.size > 0){
                            find.visibility = View.GONE
                            show.visibility = View.GONE
                        }
                    }

                    // Failures are ignored, leaving the list and the empty-state views as they
                    // were.
                    override fun onError(error: ANError) {
                    }
                })
    }
    // Retriving Products

    private fun updatecartIcon(){
        val shared = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val mobile = shared?.getString("mobile", "")
        val token = shared?.getString("token", "")
        AndroidNetworking.initialize(this)
        // The cart lookup needs both the stored mobile number and the token.
        val url = "https://shop.example/market/api.php?op=showcart&mobile="+mobile+"&token="+token;
        AndroidNetworking.get(url)
                .build()
                .getAsObject(Regres::class.java, object : ParsedRequestListener<Regres> {
                    override fun onResponse(response: Regres?) {
                        datalist1.addAll(response!!.cart)
                        // The first cart entry carries the count; an empty array counts as 0.
                        val getrows = (datalist1.firstOrNull()?.numberofrows ?: 0)
                        // The row count goes to the badge as text, which onItemClick and
                        // onDeleteClick later parse back to an Int: 5 shows "5" and the badge is
                        // made visible, while 0 hides it.
                        val count = getrows.toString()
                        cart_badge.text = count
                        if(count.toInt() > 0) {
                            cart_badge.visibility = View.VISIBLE
                            cart_badge.text = count
                        }else{
                            cart_badge.visibility = View.GONE
                        }
                    }

                    // On failure the badge keeps its previous text and visibility.
                    override fun onError(error: ANError) {
                    }
                })
    }

    //Navigation
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val shared = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val mobile = shared?.getString("mobile", "")
        // The mobile number is turned into UTF-8 bytes, then Base64 text, and appended as the r or
        // m query parameter; this runs on every selection, though only the two share items use the
        // results.
        var buff = mobile?.toByteArray(Charset.forName("UTF-8"))
        var base64 = Base64.encodeToString(buff, Base64.DEFAULT)
        val deep = "https://www.shop.example/market/?r="+base64
        val deepMerchant = "https://www.shop.example/market/?m="+base64
        // Each matched id starts a new activity on top of this one. nav_merchant, nav_dashboard
        // and nav_go_back all open the same dashboard, and nav_fruits starts another instance of
        // this screen. Ids with no branch do nothing, but still close the drawer.
        when (item.itemId) {
            R.id.nav_merchant -> {
                val intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }
            R.id.nav_dashboard -> {
                val intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }
            R.id.nav_today -> {
                val intent = Intent(this, TodaySales::class.java)
                startActivity(intent)
            }
            R.id.nav_store -> {
                val intent = Intent(this, MerchantAddress::class.java)
                startActivity(intent)
            }
            R.id.nav_upi -> {
                val intent = Intent(this, Merchant::class.java)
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
            R.id.nav_set -> {
                val intent = Intent(this, SetMinimumOrder::class.java)
                startActivity(intent)
            }
            R.id.nav_bulk -> {
                val intent = Intent(this, BulkDemand::class.java)
                startActivity(intent)
            }
            R.id.nav_history -> {
                val intent = Intent(this, History::class.java)
                startActivity(intent)
            }
            R.id.nav_merchant_switch -> {
                val intent = Intent(this, Products::class.java)
                startActivity(intent)
            }
            R.id.nav_go_back -> {
                val intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }
            R.id.nav_veg -> {
                val intent = Intent(this, ProductsVegetables::class.java)
                startActivity(intent)
            }
            R.id.nav_meat -> {
                val intent = Intent(this, ProductsMeat::class.java)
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
            R.id.nav_pooja -> {
                val intent = Intent(this, ProductsPooja::class.java)
                startActivity(intent)
            }
            R.id.nav_clean -> {
                val intent = Intent(this, ProductsCleaning::class.java)
                startActivity(intent)
            }
            R.id.nav_spice -> {
                val intent = Intent(this, ProductsSpices::class.java)
                startActivity(intent)
            }
            R.id.nav_stock -> {
                val intent = Intent(this, StockInventory::class.java)
                startActivity(intent)
            }
            R.id.nav_rice -> {
                val intent = Intent(this, ProductsRice::class.java)
                startActivity(intent)
            }
            R.id.nav_oils -> {
                val intent = Intent(this, ProductsOil::class.java)
                startActivity(intent)
            }
            R.id.nav_pulses -> {
                val intent = Intent(this, ProductsDals::class.java)
                startActivity(intent)
            }
            R.id.nav_dairy -> {
                val intent = Intent(this, ProductsDairy::class.java)
                startActivity(intent)
            }
            R.id.nav_nuts -> {
                val intent = Intent(this, ProductsNuts::class.java)
                startActivity(intent)
            }
            R.id.nav_toiletries -> {
                val intent = Intent(this, ProductsToiletries::class.java)
                startActivity(intent)
            }
            R.id.nav_list_products -> {
                val intent = Intent(this, ListAllProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_add_products -> {
                val intent = Intent(this, AddProductsDash::class.java)
                startActivity(intent)
            }
            R.id.nav_list_orders -> {
                val intent = Intent(this, ListOrders::class.java)
                startActivity(intent)
            }
            R.id.nav_delivery -> {
                val intent = Intent(this, DeliveryAddress::class.java)
                startActivity(intent)
            }
            R.id.nav_change -> {
                val intent = Intent(this, ChangePassword::class.java)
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
            R.id.nav_edit_products -> {
                val intent = Intent(this, EditProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_list_customers -> {
                val intent = Intent(this, ListCustomers::class.java)
                startActivity(intent)
            }
            R.id.nav_logout -> {
                val intent = Intent(this, Signout::class.java)
                startActivity(intent)
            }
            R.id.nav_share -> {
                // Builds a plain-text ACTION_SEND shown through a system chooser; the body ends
                // with the r link built from the encoded mobile number.
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.putExtra(Intent.EXTRA_SUBJECT,"Shop online your daily needs.\n+Buy Vegetables onlline\n+Buy Groceries onlline\n+Save time - Save money.\n")
                sendIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        "Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money.\n" + deep
                )
                sendIntent.type = "text/plain"
                startActivity(Intent.createChooser(sendIntent, null))
            }
            R.id.nav_share1 -> {
                // Same share text as nav_share, but the body ends with the m link instead of the r
                // link.
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.putExtra(Intent.EXTRA_SUBJECT,"Shop online your daily needs.\n+Buy Vegetables onlline\n+Buy Groceries onlline\n+Save time - Save money.\n")
                sendIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        "Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money.\n" + deepMerchant
                )
                sendIntent.type = "text/plain"
                startActivity(Intent.createChooser(sendIntent, null))
            }
        }
        // The drawer closes after any selection, and returning true tells NavigationView to mark
        // the item as selected.
        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }
    //Navigation
}
