/*
 * Shows a product list in a RecyclerView, a navigation drawer and a cart-count badge. onCreate
 * sets up the toolbar, drawer and list, then starts two asynchronous GET requests: one fills
 * datalist and refreshes the adapter, the other sets the badge from the cart count. The adapter
 * receives this activity as its UserClickCallbacks, and onItemClick and onDeleteClick change the
 * badge number locally without asking the server. Shared preferences named "activity" supply the
 * mobile, token, fullname and code values that build request URLs and choose the drawer menu.
 * Drawer items open other screens or share a link that carries the Base64 form of the mobile
 * value.
 */
package com.evlarex.market

import android.annotation.SuppressLint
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

@Suppress("DEPRECATION")
class Products : AppCompatActivity(),
    NavigationView.OnNavigationItemSelectedListener,
    MyAdapterProductsNew.UserClickCallbacks {
    private var mContext: Context? = null

    /**
     * These three views are assigned in onCreate; reading them earlier throws
     * UninitializedPropertyAccessException, and onNavigationItemSelected relies on drawerLayout
     * being set.
     */
    lateinit var drawerLayout : DrawerLayout
    lateinit var toolbar : Toolbar
    lateinit var navView : NavigationView
    /**
     * Must exist before listproducts runs, because the response callback calls
     * notifyDataSetChanged on it.
     */
    private lateinit var myAdapter: MyAdapterProductsNew
    /**
     * The adapter holds this same list object, so rows come from mutating it in place; assigning a
     * new list would leave the adapter showing the old one.
     */
    private val datalist = ArrayList<dataProducts>()
    /**
     * Receives cart rows from the showcart response; only its first entry is read for the badge.
     */
    private val datalist1 = ArrayList<ListCart>()

    @SuppressLint("RestrictedApi", "SuspiciousIndentation")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_products)

        AppUpdateChecker(this).checkForUpdate(false)

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)
        // The two zero arguments are the open and close content-description resource ids.
        val toggle  = ActionBarDrawerToggle(this@Products, drawerLayout, toolbar,0,0)
        drawerLayout.addDrawerListener(toggle)
        // syncState matches the toolbar's drawer indicator to the drawer's current open or closed
        // state, so it runs after the listener is attached.
        toggle.syncState()
        // Drawer menu clicks are handled by onNavigationItemSelected below.
        navView.setNavigationItemSelectedListener(this)

        // The list is still empty here; it is filled when the products request answers.
        myAdapter = MyAdapterProductsNew(datalist,this)
        findViewById<RecyclerView>(R.id.my_recycler_view).layoutManager = LinearLayoutManager(this)

        findViewById<RecyclerView>(R.id.my_recycler_view).addItemDecoration(
            DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        )
        findViewById<RecyclerView>(R.id.my_recycler_view).adapter = myAdapter

        // Runs after the adapter is attached, so the notifyDataSetChanged in its callback redraws
        // a bound RecyclerView.
        listproducts()

        // The cart image opens GoCart without closing this screen.
        findViewById<ImageView>(R.id.carters).setOnClickListener {
            val intent = Intent(this, GoCart::class.java)
            this.startActivity(intent)
        }

        // shared preferences retrieve data
        val getShared = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val fullname = getShared.getString("fullname","")
        // Index 0 is the drawer's first header view, where the stored full name is shown.
        val header = navView.getHeaderView(0)
        header.findViewById<TextView>(R.id.logoname).text = fullname

        val code = getShared.getString("code","")
        // Only a stored code of "20" selects nav_menu_goback; any other value, including a missing
        // one, selects nav_menu_plain, and only one menu is inflated.
        if(code=="20"){
            navView.inflateMenu(R.menu.nav_menu_goback)
        }
        else{
            navView.inflateMenu(R.menu.nav_menu_plain)
        }


        // The badge is filled asynchronously, so until the showcart response arrives it keeps
        // whatever text the layout gives it.
        updatecartIcon()
    }

    /**
     * Reads the badge's current text as an integer and adds one, e.g. "3" becomes "4" and the
     * badge is shown; toInt throws if the text is not a whole number.
     */
    override fun onItemClick(position: Int) {
        val count = (findViewById<TextView>(R.id.cart_badge).text.toString().toInt()+1)
        findViewById<TextView>(R.id.cart_badge).text = (count).toString()
        findViewById<TextView>(R.id.cart_badge).visibility = View.VISIBLE
    }

    override fun onDeleteClick(position: Int) {
        // Subtracts one from the badge text, e.g. "1" becomes "0".
        val count = (findViewById<TextView>(R.id.cart_badge).text.toString().toInt()-1)
        findViewById<TextView>(R.id.cart_badge).text = (count).toString()
        // A count of zero or less hides the badge, though its text is still updated.
        if(count>0){
            findViewById<TextView>(R.id.cart_badge).visibility = View.VISIBLE
        }
        else{
            findViewById<TextView>(R.id.cart_badge).visibility = View.GONE
        }

    }

    @SuppressLint("NotifyDataSetChanged")
    private fun listproducts(){

        val getShared = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val mobile = getShared.getString("mobile", "")

        // Initialization is repeated before each request here and in updatecartIcon.
        AndroidNetworking.initialize(this)
        // The stored mobile value is appended directly to the query string.
        AndroidNetworking.get("https://shop.example/market/api.php?op=products&mobile="+mobile)
            .build()
            .getAsObject(Regres::class.java, object : ParsedRequestListener<Regres> {
                override fun onResponse(response: Regres?) {
                    // The !! throws if the parsed response is null; products are appended, not
                    // replaced, so each call adds rows to those already listed.
                    datalist.addAll(response!!.products)
                    myAdapter.notifyDataSetChanged()
                }

                // Failures are ignored, so the list simply stays as it was.
                override fun onError(anError: ANError?) {
                }
            })
    }

    private fun updatecartIcon(){
        val getShared = getSharedPreferences("activity", Context.MODE_PRIVATE)
        // toString() turns a null preference result into the text "null", giving non-null strings
        // for the URL.
        val mobile = getShared.getString("mobile", "").toString()
        val token = getShared.getString("token", "").toString()

        AndroidNetworking.initialize(this)
        // Both the mobile and token values go into the query string.
        AndroidNetworking.get("https://shop.example/market/api.php?op=showcart&mobile="+mobile+"&token="+token)
            .build()
            .getAsObject(Regres::class.java, object : ParsedRequestListener<Regres> {
                override fun onResponse(response: Regres?) {
                    datalist1.addAll(response!!.cart)
                    // Only the first cart entry is read; an empty cart list counts as 0. Because
                    // datalist1 is only ever appended to, a second call would still read the first
                    // response's count.
                    val cartCount = (datalist1.firstOrNull()?.numberofrows ?: 0).toString()
                    findViewById<TextView>(R.id.cart_badge).text = cartCount
                    // A positive count shows the badge; zero hides it, and onItemClick makes it
                    // visible again when it counts up from there.
                    if(cartCount.toInt()>0){
                        findViewById<TextView>(R.id.cart_badge).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.cart_badge).text = cartCount
                    }
                    else{
                        findViewById<TextView>(R.id.cart_badge).visibility = View.GONE
                    }
                }

                // On failure the badge keeps its layout text and visibility.
                override fun onError(anError: ANError?) {
                }
            })
    }

    @SuppressLint("QueryPermissionsNeeded")
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val getShared = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val mobile = getShared.getString("mobile","")

        // mobileBytes is null when mobile is null; otherwise it is the UTF-8 bytes of the stored
        // value.
        val mobileBytes = mobile?.toByteArray(Charset.forName("UTF-8"))
        // For example, a mobile of "12" has bytes 0x31 0x32, which encode to "MTI=", and
        // Base64.DEFAULT appends a line break to the encoded text.
        val encodedMobile = Base64.encodeToString(mobileBytes, Base64.DEFAULT)
        // customerLink carries the value under "r" and is shared by nav_share; merchantLink
        // carries the same value under "m" and is shared by nav_share1.
        val customerLink = "https://www.shop.example/market/?r=$encodedMobile"
        val merchantLink = "https://www.shop.example/market/?m=$encodedMobile"

        // Each branch below starts an activity without calling finish, so this screen stays on the
        // back stack beneath it.
        when (item.itemId) {
            R.id.nav_merchant_switch -> {
                // Starts another Products instance on top of this one, which repeats both
                // requests.
                val intent2 = Intent(this, Products::class.java)
                startActivity(intent2)
            }
            // nav_dashboard, nav_merchant and nav_go_back all open MerchantDashboard.
            R.id.nav_dashboard -> {
                val intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }
            R.id.nav_add_products -> {
                val intent = Intent(this, AddProductsDash::class.java)
                startActivity(intent)
            }
            R.id.nav_merchant -> {
                val intent = Intent(this, MerchantDashboard::class.java)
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
            R.id.nav_order -> {
                val intent = Intent(this, OrderHistory::class.java)
                startActivity(intent)
            }
            R.id.nav_logout -> {
                val intent = Intent(this, Signout::class.java)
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
            R.id.nav_set -> {
                val intent = Intent(this, SetMinimumOrder::class.java)
                startActivity(intent)
            }
            R.id.nav_change -> {
                val intent = Intent(this, ChangePassword::class.java)
                startActivity(intent)
            }
            R.id.nav_fruits -> {
                val intent = Intent(this, Fruits::class.java)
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
            R.id.nav_veg -> {
                val intent = Intent(this, ProductsVegetables::class.java)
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
            R.id.nav_spice -> {
                val intent = Intent(this, ProductsSpices::class.java)
                startActivity(intent)
            }
            R.id.nav_oils -> {
                val intent = Intent(this, ProductsOil::class.java)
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
            R.id.nav_toiletries -> {
                val intent = Intent(this, ProductsToiletries::class.java)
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
            R.id.nav_add_stock -> {
                val intent = Intent(this, AddStock::class.java)
                startActivity(intent)
            }
            R.id.nav_stock -> {
                val intent = Intent(this, StockInventory::class.java)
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
            R.id.nav_go_back -> {
                val intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }
            R.id.nav_edit_products -> {
                val intent = Intent(this, EditProducts::class.java)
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
            R.id.nav_delivery -> {
                val intent = Intent(this, DeliveryAddress::class.java)
                startActivity(intent)
            }
            R.id.nav_pending -> {
                val intent = Intent(this, PendingOrders::class.java)
                startActivity(intent)
            }
            // Sends plain text through a chooser with no title; the message body ends with
            // customerLink.
            R.id.nav_share -> {
                val intent = Intent()
                intent.setAction(Intent.ACTION_SEND)
                intent.putExtra(
                    Intent.EXTRA_SUBJECT, "Shop online your daily needs.\n" +
                            "+Buy Vegetables onlline\n" +
                            "+Buy Groceries onlline\n" +
                            "+Save time - Save money.\n"
                )
                // EXTRA_TEXT repeats the subject lines with periods and then appends the link.
                intent.putExtra(Intent.EXTRA_TEXT,
                    "Shop online your daily needs.\n" +
                        "+Buy Vegetables onlline."+
                            "\n+Buy Groceries onlline."+
                            "\n+Save time - Save money.\n"+customerLink)
                intent.setType("text/plain")
                startActivity(Intent.createChooser(intent, null))

            }
            // Matches nav_share except that the text ends with merchantLink.
            R.id.nav_share1 -> {
                val intent = Intent()
                intent.setAction(Intent.ACTION_SEND)
                intent.putExtra(
                    Intent.EXTRA_SUBJECT, "Shop online your daily needs.\n" +
                            "+Buy Vegetables onlline\n" +
                            "+Buy Groceries onlline\n" +
                            "+Save time - Save money.\n"
                )
                intent.putExtra(Intent.EXTRA_TEXT,
                    "Shop online your daily needs.\n" +
                            "+Buy Vegetables onlline." +
                            "\n+Buy Groceries onlline." +
                            "\n+Save time - Save money.\n" + merchantLink
                )
                intent.setType("text/plain")
                startActivity(Intent.createChooser(intent, null))

            }
        }
        // Reached for every item, including ids no branch matches, so the drawer always closes
        // after a selection.
        drawerLayout.closeDrawer(GravityCompat.START)
        // Returning true marks the tapped item as the selected one in the drawer.
        return true
    }
}
