/*
 * Shows the products of one category in a list, with a navigation drawer and a cart badge in the
 * toolbar. onCreate wires the toolbar, drawer and RecyclerView, then starts two independent GET
 * requests: listproducts appends the category's products to datalist and redraws the adapter,
 * while updatecartIcon sets the badge from the cart response. The adapter's add and delete
 * callbacks then move the badge up or down by one locally, without any request. The phone number,
 * token, display name and menu code all come from the "activity" SharedPreferences file, and
 * drawer items open other screens or send share text.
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
import java.nio.charset.Charset

class ProductsCleaning : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener,
    MyAdapterProductsNew.UserClickCallbacks {
    private var mContext: Context? = null
    lateinit var toolbar: Toolbar
    lateinit var drawerLayout: DrawerLayout
    lateinit var navView: NavigationView
    private lateinit var myAdapter: MyAdapterProductsNew
    /**
     * Passed to the adapter in onCreate and later filled in place by listproducts, which calls
     * notifyDataSetChanged instead of building a new adapter, so this must stay the same list
     * object.
     */
    private val datalist: MutableList<dataProducts> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_groceries)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)
        // The two zeros fill the open and close content-description string resource parameters of
        // ActionBarDrawerToggle.
        val toggle =
            ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0)
        drawerLayout.addDrawerListener(toggle)
        // syncState matches the toolbar's drawer indicator to the drawer's current open or closed
        // state; without it the icon may not show until the drawer is first moved.
        toggle.syncState()
        navView.setNavigationItemSelectedListener(this)

        // The adapter is created before listproducts is called, so myAdapter is initialised by the
        // time the response callback calls notifyDataSetChanged.
        myAdapter = MyAdapterProductsNew(datalist, this)
        val mRecyclerView = findViewById<RecyclerView>(R.id.my_recycler_view)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        // Each findViewById here returns the same RecyclerView already held in mRecyclerView, so
        // the divider and the adapter go on the list configured just above.
        val verticalDecoration = DividerItemDecoration(
            findViewById<RecyclerView>(R.id.my_recycler_view).context,
            DividerItemDecoration.VERTICAL
        )
        findViewById<RecyclerView>(R.id.my_recycler_view).addItemDecoration(verticalDecoration)
        findViewById<RecyclerView>(R.id.my_recycler_view).adapter = myAdapter
        // The request is asynchronous, so the list stays empty until the response arrives.
        listproducts()
        findViewById<ImageView>(R.id.carters).setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View) {
                val intent = Intent(this@ProductsCleaning, GoCart::class.java)
                startActivity(intent)
            }
        })
        // A missing key yields the empty-string default, so with no stored fullname the drawer
        // header shows no name.
        val sharedPreferences: SharedPreferences = getSharedPreferences("activity", MODE_PRIVATE)
        val fullname: String? = sharedPreferences.getString("fullname", "")
        val header: View = navView.getHeaderView(0)
        val shopname: TextView = header.findViewById(R.id.logoname)
        shopname.text = fullname
        val code: String? = sharedPreferences.getString("code", "")
        // Only one of the two menus is inflated, so the stored code decides which drawer items
        // exist and which branches of onNavigationItemSelected can ever run; the exact string "20"
        // selects the go-back menu, and any other value, including the empty default, selects the
        // plain one.
        if (code == "20") {
            navView.inflateMenu(R.menu.nav_menu_goback)
        } else {
            navView.inflateMenu(R.menu.nav_menu_plain)
        }
        // This second request is independent of listproducts, and the two responses may arrive in
        // either order.
        updatecartIcon()
        // The layout is shared with another category screen, so the heading and the next button's
        // text are overwritten here, and the next button leads to ProductsPooja.
        findViewById<TextView>(R.id.head).setText("Cleaning Products")
        findViewById<Button>(R.id.next).text = "Pooja Products"
        findViewById<Button>(R.id.next).setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View) {
                val intent = Intent(this@ProductsCleaning, ProductsPooja::class.java)
                startActivity(intent)
            }
        })
        // No finish() is called, so this screen stays on the back stack under UserDash, as it does
        // for every startActivity in this class.
        findViewById<Button>(R.id.home).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(this@ProductsCleaning, UserDash::class.java)
                startActivity(intent)
            }
        })

    }

    /**
     * Parses the badge's current text as an integer and adds one; position is ignored. For
     * example, a badge reading "3" becomes "4" and is made visible. The badge text has to hold a
     * whole number when this runs; updatecartIcon writes one.
     */
    override fun onItemClick(position: Int) {
        var count = findViewById<TextView>(R.id.cart_badge).text.toString().toInt()
        count++
        findViewById<TextView>(R.id.cart_badge).text = count.toString()
        findViewById<TextView>(R.id.cart_badge).visibility = View.VISIBLE
    }

    /**
     * Subtracts one from the badge's number and hides the badge unless the result is above zero.
     * For example, "1" becomes "0" and the badge is hidden, while "2" becomes "1" and stays
     * visible.
     */
    override fun onDeleteClick(position: Int) {
        var count = findViewById<TextView>(R.id.cart_badge).text.toString().toInt()
        count--
        findViewById<TextView>(R.id.cart_badge).text = count.toString()
        if (count > 0) findViewById<TextView>(R.id.cart_badge).visibility = View.VISIBLE else findViewById<TextView>(
            R.id.cart_badge
        ).visibility = View.GONE
    }


    /**
     * The category parameter is fixed to "CLEANING PRODUCTS", which is what makes this screen list
     * cleaning products; the stored mobile is the only other query value.
     */
    private fun listproducts() {
        val sharedPreferences: SharedPreferences = getSharedPreferences("activity", MODE_PRIVATE)
        val mobile: String? = sharedPreferences.getString("mobile", "")
        val retrive_products: String =
            "https://shop.example/market/api.php?op=productsByCategory&mobile=" + mobile + "&category=" + "CLEANING PRODUCTS"
        // Called before each request, here and in updatecartIcon, so the networking library is set
        // up with this context whichever request goes first.
        AndroidNetworking.initialize(this)
        AndroidNetworking.get(retrive_products).build()
            .getAsObject(Regres::class.java, object : ParsedRequestListener<Regres> {
                override fun onResponse(regres: Regres) {
                    // Appends rather than replaces; listproducts is only called from onCreate, so
                    // the list starts empty for each instance of this activity.
                    datalist.addAll(regres.products)
                    myAdapter.notifyDataSetChanged()
                    // The find button and show text are hidden only when at least one product
                    // arrived; an empty products array leaves both visible.
                    if (datalist.size > 0) {
                        findViewById<Button>(R.id.find).visibility = View.GONE
                        findViewById<TextView>(R.id.show).visibility = View.GONE
                    }
                }

                // A failed request changes nothing: the list stays empty and the find and show
                // views stay visible.
                override fun onError(anError: ANError) {}
            })
    }

    /**
     * Holds the cart rows from the showcart response; only the first row's numberofrows is read.
     */
    private val datalist1: MutableList<ListCart> = ArrayList()
    /**
     * Fetches the cart for the stored mobile and token and sets the badge from it, replacing
     * whatever number the badge showed.
     */
    private fun updatecartIcon() {
        val sharedPreferences: SharedPreferences = getSharedPreferences("activity", MODE_PRIVATE)
        val mobile: String? = sharedPreferences.getString("mobile", "")
        val token: String? = sharedPreferences.getString("token", "")
        val showCartUrl: String =
            "https://shop.example/market/api.php?op=showcart&mobile=" + mobile + "&token=" + token
        AndroidNetworking.initialize(this)
        AndroidNetworking.get(showCartUrl).build()
            .getAsObject(Regres::class.java, object : ParsedRequestListener<Regres> {
                override fun onResponse(regres: Regres) {
                    datalist1.addAll(regres.cart)
                    // Only the first cart row is read, because the count is taken from
                    // numberofrows rather than from the list size. An empty cart array counts
                    // as 0. datalist1 is only appended to, so a repeat call still
                    // reads the row from the first response.
                    val count = (datalist1.firstOrNull()?.numberofrows ?: 0).toString()
                    findViewById<TextView>(R.id.cart_badge).text = count
                    // count comes from an Int, so toInt here cannot fail. For example,
                    // numberofrows 2 gives "2" and a visible badge, while 0 or an empty cart hides
                    // it.
                    if (count.toInt() > 0) {
                        findViewById<TextView>(R.id.cart_badge).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.cart_badge).text = count
                    } else findViewById<TextView>(R.id.cart_badge).visibility = View.GONE
                }

                // On failure the badge keeps the text and visibility it already had.
                override fun onError(anError: ANError) {}
            })
    }

    /**
     * Both share links are built before the item is checked, so they are computed on every
     * selection even though only nav_share and nav_share1 use them.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val sharedPreferences: SharedPreferences = getSharedPreferences("activity", MODE_PRIVATE)
        val mobile1: String = sharedPreferences.getString("mobile", "")!!
        val mobileBytes: ByteArray = mobile1.toByteArray(Charset.forName("UTF-8"))
        // Base64.DEFAULT adds a trailing newline and can emit '+', '/' and '='.
        // The value is placed in the query string as it is. For example, "9876543210" encodes to
        // "OTg3NjU0MzIxMA==" followed by a newline.
        val encodedMobile: String = Base64.encodeToString(mobileBytes, Base64.DEFAULT)
        // Both links carry the same encoded number; the customer link uses the r parameter and the
        // merchant link uses m.
        val customerLink: String = "https://www.shop.example/market/?r=$encodedMobile"
        val merchantLink: String = "https://www.shop.example/market/?m=$encodedMobile"
        // The when has no else branch, so an id not listed here does nothing, but the drawer still
        // closes and true is still returned.
        when (item.itemId) {
            R.id.nav_pooja -> {
                val intent = Intent(this@ProductsCleaning, ProductsPooja::class.java)
                startActivity(intent)
            }
            R.id.nav_dairy -> {
                val intent = Intent(this@ProductsCleaning, ProductsDairy::class.java)
                startActivity(intent)
            }
            R.id.nav_meat -> {
                val intent = Intent(this@ProductsCleaning, ProductsMeat::class.java)
                startActivity(intent)
            }
            R.id.nav_fish -> {
                val intent = Intent(this@ProductsCleaning, ProductFish::class.java)
                startActivity(intent)
            }
            R.id.nav_veg -> {
                val intent = Intent(this@ProductsCleaning, ProductsVegetables::class.java)
                startActivity(intent)
            }
            R.id.nav_today -> {
                val intent1 = Intent(this@ProductsCleaning, TodaySales::class.java)
                startActivity(intent1)
            }
            R.id.nav_fruits -> {
                val intent2 = Intent(this@ProductsCleaning, Fruits::class.java)
                startActivity(intent2)
            }
            R.id.nav_rice -> {
                val intentr = Intent(this@ProductsCleaning, ProductsRice::class.java)
                startActivity(intentr)
            }
            R.id.nav_dashboard -> {
                val mIntent = Intent(this@ProductsCleaning, MerchantDashboard::class.java)
                startActivity(mIntent)
            }
            R.id.nav_spice -> {
                val spice = Intent(this@ProductsCleaning, ProductsSpices::class.java)
                startActivity(spice)
            }
            R.id.nav_nuts -> {
                val nuts = Intent(this@ProductsCleaning, ProductsNuts::class.java)
                startActivity(nuts)
            }
            R.id.nav_pulses -> {
                val pulses = Intent(this@ProductsCleaning, ProductsDals::class.java)
                startActivity(pulses)
            }
            R.id.nav_oils -> {
                val oils = Intent(this@ProductsCleaning, ProductsOil::class.java)
                startActivity(oils)
            }
            R.id.nav_order -> {
                val iorder = Intent(this@ProductsCleaning, OrderHistory::class.java)
                startActivity(iorder)
            }
            R.id.nav_bulk -> {
                val bulk = Intent(this@ProductsCleaning, BulkDemand::class.java)
                startActivity(bulk)
            }
            R.id.nav_change -> {
                val change = Intent(this@ProductsCleaning, ChangePassword::class.java)
                startActivity(change)
            }
            // Starts a new instance of this same activity, which repeats both requests and
            // rebuilds the list from scratch.
            R.id.nav_clean -> {
                val clean = Intent(this@ProductsCleaning, ProductsCleaning::class.java)
                startActivity(clean)
            }
            R.id.nav_toiletries -> {
                val toiletries = Intent(this@ProductsCleaning, ProductsToiletries::class.java)
                startActivity(toiletries)
            }
            R.id.nav_delivery -> {
                val delivery = Intent(this@ProductsCleaning, DeliveryAddress::class.java)
                startActivity(delivery)
            }
            // nav_go_back, nav_dashboard and nav_merchant all open MerchantDashboard.
            R.id.nav_go_back -> {
                val iqr = Intent(this@ProductsCleaning, MerchantDashboard::class.java)
                startActivity(iqr)
            }
            R.id.nav_add_products -> {
                val iprod = Intent(this@ProductsCleaning, AddProductsDash::class.java)
                startActivity(iprod)
            }
            R.id.nav_add_stock -> {
                val istock = Intent(this@ProductsCleaning, AddStock::class.java)
                startActivity(istock)
            }
            R.id.nav_edit_products -> {
                val eprod = Intent(this@ProductsCleaning, EditProducts::class.java)
                startActivity(eprod)
            }
            R.id.nav_list_products -> {
                val lprod = Intent(this@ProductsCleaning, ListAllProducts::class.java)
                startActivity(lprod)
            }
            R.id.nav_upi -> {
                val upi = Intent(this@ProductsCleaning, Merchant::class.java)
                startActivity(upi)
            }
            R.id.nav_all_products -> {
                val allprods = Intent(this@ProductsCleaning, ShowAllProducts::class.java)
                startActivity(allprods)
            }
            R.id.nav_merchant_switch -> {
                val mProd = Intent(this@ProductsCleaning, Products::class.java)
                startActivity(mProd)
            }
            R.id.nav_merchant -> {
                val mMerch = Intent(this@ProductsCleaning, MerchantDashboard::class.java)
                startActivity(mMerch)
            }
            R.id.nav_history -> {
                val mHist = Intent(this@ProductsCleaning, History::class.java)
                startActivity(mHist)
            }
            R.id.nav_list_customers -> {
                val mCust = Intent(this@ProductsCleaning, ListCustomers::class.java)
                startActivity(mCust)
            }
            R.id.nav_list_orders -> {
                val mCust1 = Intent(this@ProductsCleaning, ListOrders::class.java)
                startActivity(mCust1)
            }
            R.id.nav_logout -> {
                val mlogout = Intent(this@ProductsCleaning, Signout::class.java)
                startActivity(mlogout)
            }
            // Sends plain text through the system chooser with no title. trimIndent drops the
            // blank first and last lines of each raw string and their common indentation, so the
            // subject becomes four lines.
            R.id.nav_share -> {
                val sharingIntent = Intent()
                sharingIntent.action = Intent.ACTION_SEND
                sharingIntent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    """
                Shop online your daily needs.
                +Buy Vegetables onlline
                +Buy Groceries onlline
                +Save time - Save money.
                
                """.trimIndent()
                )
                // trimIndent runs after $customerLink is substituted, so the newline that
                // Base64.DEFAULT appends to the encoded number stays in the shared text as a line
                // break after the link.
                sharingIntent.putExtra(
                    Intent.EXTRA_TEXT, """
     Shop online your daily needs.
     +Buy Vegetables onlline.
     +Buy Groceries onlline.
     +Save time - Save money.
     $customerLink
     """.trimIndent()
                )
                sharingIntent.type = "text/plain"
                startActivity(Intent.createChooser(sharingIntent, null))
            }
            R.id.nav_set -> {
                val mset = Intent(this@ProductsCleaning, SetMinimumOrder::class.java)
                startActivity(mset)
            }
            // Same share as nav_share, except the text ends with merchantLink instead of
            // customerLink.
            R.id.nav_share1 -> {
                val sharingIntent = Intent()
                sharingIntent.action = Intent.ACTION_SEND
                sharingIntent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    """
                Shop online your daily needs.
                +Buy Vegetables onlline
                +Buy Groceries onlline
                +Save time - Save money.
                
                """.trimIndent()
                )
                sharingIntent.putExtra(
                    Intent.EXTRA_TEXT, """
     Shop online your daily needs.
     +Buy Vegetables onlline.
     +Buy Groceries onlline.
     +Save time - Save money.
     $merchantLink
     """.trimIndent()
                )
                sharingIntent.type = "text/plain"
                startActivity(Intent.createChooser(sharingIntent, null))
            }
            R.id.nav_store -> {
                val mstore = Intent(this@ProductsCleaning, MerchantAddress::class.java)
                startActivity(mstore)
            }
            R.id.nav_stock -> {
                val mstock = Intent(this@ProductsCleaning, StockInventory::class.java)
                startActivity(mstock)
            }
            R.id.nav_pending -> {
                val mpending = Intent(this@ProductsCleaning, PendingOrders::class.java)
                startActivity(mpending)
            }
        }
        // The drawer closes after every selection, and returning true marks the item as handled,
        // so NavigationView shows it as the selected item.
        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }
}
