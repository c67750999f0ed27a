/*
 * Shows the products of one category in a list, with a cart badge, a navigation drawer and links
 * to the next category and to the user dashboard. onCreate wires the views, sets an adapter over
 * datalist and starts two asynchronous GETs: listproducts fills datalist, and updatecartIcon sets
 * the badge from the server's cart. After that, the adapter's click callbacks move the badge count
 * up or down locally. The shared preferences file "activity" supplies fullname, code, mobile and
 * token. The stored code picks which drawer menu is inflated, and so which item ids
 * onNavigationItemSelected can receive.
 */
package com.evlarex.market

import android.annotation.SuppressLint
import android.app.Activity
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
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.ParsedRequestListener
import com.google.android.material.navigation.NavigationView
import com.evlarex.market.model.ListCart
import com.evlarex.market.model.Regres
import com.evlarex.market.model.dataProducts
import kotlinx.android.synthetic.main.activity_groceries.*
import java.nio.charset.Charset

/**
 * The activity is its own drawer listener and its own adapter callback target, so passing this to
 * the NavigationView and to MyAdapterProductsNew routes both kinds of event back to this class.
 */
class ProductsNuts : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener, MyAdapterProductsNew.UserClickCallbacks {

    private var mContext: Context? = null
    lateinit var toolbar: Toolbar
    lateinit var drawerLayout : DrawerLayout
    lateinit var navView: NavigationView

    /**
     * The adapter is built over this same list instance, so rows appended here appear after
     * notifyDataSetChanged. Nothing in this class clears it, so each successful response adds to
     * what is already there.
     */
    private val datalist: MutableList<dataProducts> = ArrayList()
    /**
     * Receives the rows of the showcart response; only its first element is ever read.
     */
    private val datalist1: MutableList<ListCart> = ArrayList()
    /**
     * Assigned in onCreate before listproducts runs, because the network callback calls
     * notifyDataSetChanged on it.
     */
    private lateinit var myAdapter: MyAdapterProductsNew

    @SuppressLint("resource_type")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_groceries)

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)

        val toggle = ActionBarDrawerToggle(
            this, drawerLayout, toolbar, 0, 0
        )

        drawerLayout.addDrawerListener(toggle)
        // syncState makes the toolbar's drawer icon match the drawer's current open or closed
        // state.
        toggle.syncState()

        navView.setNavigationItemSelectedListener(this)

        supportActionBar?.title = "Spices & Nuts"

        // Passing this as the callback is what makes the adapter's item and delete clicks reach
        // onItemClick and onDeleteClick below.
        myAdapter = MyAdapterProductsNew(datalist, this)
        my_recycler_view.layoutManager = LinearLayoutManager(this)
        my_recycler_view.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        my_recycler_view.adapter = myAdapter
        // The request runs asynchronously, so the list shows empty until the response arrives.
        listproducts()

        carters.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                val intent = Intent(this@ProductsNuts, GoCart::class.java)
                startActivity(intent)
            }
        })

        // Missing keys come back as the default "", so a user with no stored name gets an empty
        // header label.
        val sharedPreferences = getSharedPreferences("activity", Activity.MODE_PRIVATE)
        val name = sharedPreferences.getString("fullname","")
        // Index 0 is the first header view of the NavigationView, which is expected to contain the
        // logoname TextView.
        val hView = navView.getHeaderView(0)
        val txtName: TextView = hView.findViewById(R.id.logoname)
        txtName.text = name
        val code = sharedPreferences.getString("code","")
        // Accounts with code "20" get the menu that leads back to the merchant dashboard
        if (code =="20")
        {
            navView.inflateMenu(R.menu.nav_menu_goback)
        }
        else
        {
            navView.inflateMenu(R.menu.nav_menu_plain)
        }
        // The badge is set only when this request answers. Until then, adapter clicks change
        // whatever number the badge already shows.
        updatecartIcon()



        // The header and the next button are set in code, so the same layout can serve other
        // category screens.
        head.text = "Nuts & Spices"

        next.text = "Oil products"

        next.setOnClickListener {
            val intent = Intent(this, ProductsOil::class.java)
            startActivity(intent)
        }

        home.setOnClickListener {
            val intent = Intent(this, UserDash::class.java)
            startActivity(intent)
        }
    }

    /**
     * Raises the badge by one on each item click, without asking the server; position is not used.
     * Example: badge "3" becomes "4" and is made visible. The badge text must parse as an integer,
     * since toInt throws otherwise.
     */
    override fun onItemClick(position: Int) {
        var cartcounts = cart_badge.text.toString().toInt()
        cartcounts++
        cart_badge.text = cartcounts.toString()
        cart_badge.visibility = View.VISIBLE

    }

    /**
     * Lowers the badge by one and hides it once the count is no longer positive. Example: "1"
     * becomes "0" and the badge is set to GONE; a further delete gives "-1", which also stays
     * hidden.
     */
    override fun onDeleteClick(position: Int) {
        var cartcounts1 = cart_badge.text.toString().toInt()
        cartcounts1--
        cart_badge.text = cartcounts1.toString()
        if (cartcounts1>0)
        { cart_badge.visibility = View.VISIBLE}
        else
        { cart_badge.visibility = View.GONE}
    }

    /**
     * Loads this screen's category from the products endpoint, keyed by the stored mobile number,
     * and parses the reply into Regres.
     */
    private fun listproducts()
    {
        val sharedPreferences = getSharedPreferences("activity", Activity.MODE_PRIVATE)
        val mobile = sharedPreferences.getString("mobile","")
        // The networking library is initialized on every call here and again in updatecartIcon,
        // before each request is built.
        AndroidNetworking.initialize(this)

        AndroidNetworking.get("https://shop.example/market/api.php?op=productsByCategory&mobile="+mobile+"&category=SPICES AND NUTS")
            .build()
            .getAsObject(
                Regres::class.java,
                object :
                    ParsedRequestListener<Regres> {
                    override fun onResponse(regres: Regres?) {
                        // regres.products is appended to the adapter's list, then the adapter is
                        // told to redraw all rows.
                        datalist.addAll(regres!!.products)
                        myAdapter.notifyDataSetChanged()
                        // The find and show views are hidden only when at least one product is
                        // present; with an empty result they stay as laid out.
                        if (datalist.size>0)
                        {
                            find.visibility = View.GONE
                            show.visibility = View.GONE
                        }

                    }
                    override fun onError(anError: ANError?) {
                    }
                })
    }

    /**
     * Asks the server for the user's cart, using the stored mobile and token, and sets the badge
     * from the reply.
     */
    private fun updatecartIcon()
    {
        val sharedPreferences = getSharedPreferences("activity", Activity.MODE_PRIVATE)
        val phone = sharedPreferences.getString("mobile","")
        var token = sharedPreferences.getString("token","")
        AndroidNetworking.initialize(this)
        AndroidNetworking.get("https://shop.example/market/api.php?op=showcart&mobile="+phone+"&token="+token)
            .build()
            .getAsObject(
                Regres::class.java,
                object :
                    ParsedRequestListener<Regres> {
                    override fun onResponse(regres: Regres?) {
                        datalist1.addAll(regres!!.cart)
                        // Only the first cart row is read. The server is expected to put the total
                        // row count in numberofrows there; an empty cart list counts as 0.
                        var counts = (datalist1.firstOrNull()?.numberofrows ?: 0).toString()
                        cart_badge.text = counts
                        // counts was built from an Int, so toInt here cannot fail; a positive
                        // count shows the badge and zero hides it.
                        if(counts.toInt()>0)
                        {
                            cart_badge.visibility = View.VISIBLE
                            cart_badge.text = counts
                        }
                        else
                        {
                            cart_badge.visibility = View.GONE
                        }
                    }
                    override fun onError(anError: ANError?) {
                    }
                })
    }

    /**
     * Builds both referral links on every selection, whichever item was chosen, then starts the
     * screen that matches the item id.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        val sharedPreferences = getSharedPreferences("activity", Activity.MODE_PRIVATE)
        val phone = sharedPreferences.getString("mobile","")
        // Referral links carry the Base64-encoded mobile number
        var dataBytes = phone?.toByteArray(Charset.forName("UTF-8"))
        val refer = Base64.encodeToString(dataBytes,Base64.DEFAULT)
        // The two links differ only in the query key: nav_share sends the r form and nav_share1
        // sends the m form.
        val uri = "https://www.shop.example/market/?r="+refer
        val uri1 = "https://www.shop.example/market/?m="+refer
        // Ids with no branch here start nothing, but the drawer still closes and the method still
        // returns true.
        when (item.itemId) {


            // nav_dashboard, nav_go_back and nav_merchant all open MerchantDashboard, so any of
            // the inflated menus can reach it.
            R.id.nav_dashboard ->
            {
                val intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)

            }

            R.id.nav_store ->
            {
                val intent = Intent(this, MerchantAddress::class.java)
                startActivity(intent)
            }

            R.id.nav_add_products ->
            {
                val intent = Intent(this, AddProductsDash::class.java)
                startActivity(intent)
            }

            R.id.nav_list_products ->
            {
                val intent = Intent(this, ListAllProducts::class.java)
                startActivity(intent)
            }

            R.id.nav_edit_products ->
            {
                val intent = Intent(this, EditProducts::class.java)
                startActivity(intent)
            }

            R.id.nav_all_products ->
            {
                val intent = Intent(this, ShowAllProducts::class.java)
                startActivity(intent)
            }

            R.id.nav_list_orders ->
            {
                val intent = Intent(this, ListOrders::class.java)
                startActivity(intent)
            }

            R.id.nav_pending ->
            {
                val intent = Intent(this, PendingOrders::class.java)
                startActivity(intent)
            }

            R.id.nav_order ->
            {
                val intent = Intent(this, OrderHistory::class.java)
                startActivity(intent)
            }

            R.id.nav_history ->
            {
                val intent = Intent(this, History::class.java)
                startActivity(intent)
            }

            R.id.nav_today ->
            {
                val intent = Intent(this, TodaySales::class.java)
                startActivity(intent)
            }

            R.id.nav_meat ->
            {
                val intent = Intent(this, ProductsMeat::class.java)
                startActivity(intent)
            }

            R.id.nav_fish ->
            {
                val intent = Intent(this, ProductFish::class.java)
                startActivity(intent)
            }

            R.id.nav_veg ->
            {
                val intent = Intent(this, ProductsVegetables::class.java)
                startActivity(intent)
            }

            R.id.nav_fruits ->
            {
                val intent = Intent(this, Fruits::class.java)
                startActivity(intent)
            }

            R.id.nav_dairy ->
            {
                val intent = Intent(this, ProductsDairy::class.java)
                startActivity(intent)
            }

            R.id.nav_pulses ->
            {
                val intent = Intent(this, ProductsDals::class.java)
                startActivity(intent)
            }


            R.id.nav_rice ->
            {
                val intent = Intent(this, ProductsRice::class.java)
                startActivity(intent)
            }

            // This branch starts a new instance of this same activity on top of the current one,
            // which runs listproducts and updatecartIcon again.
            R.id.nav_nuts ->
            {
                val intent = Intent(this, ProductsNuts::class.java)
                startActivity(intent)
            }

            R.id.nav_spice ->
            {
                val intent = Intent(this, ProductsSpices::class.java)
                startActivity(intent)
            }

            R.id.nav_oils ->
            {
                val intent = Intent(this, ProductsOil::class.java)
                startActivity(intent)
            }

            R.id.nav_clean ->
            {
                val intent = Intent(this, ProductsCleaning::class.java)
                startActivity(intent)
            }

            R.id.nav_pooja ->
            {
                val intent = Intent(this, ProductsPooja::class.java)
                startActivity(intent)
            }

            R.id.nav_toiletries ->
            {
                val intent = Intent(this, ProductsToiletries::class.java)
                startActivity(intent)
            }

            R.id.nav_stock ->
            {
                val intent = Intent(this, StockInventory::class.java)
                startActivity(intent)
            }

            R.id.nav_add_stock ->
            {
                val intent = Intent(this, AddStock::class.java)
                startActivity(intent)
            }

            R.id.nav_set ->
            {
                val intent = Intent(this, SetMinimumOrder::class.java)
                startActivity(intent)
            }

            R.id.nav_bulk ->
            {
                val intent = Intent(this, BulkDemand::class.java)
                startActivity(intent)
            }

            R.id.nav_list_customers ->
            {
                val intent = Intent(this, ListCustomers::class.java)
                startActivity(intent)
            }

            R.id.nav_upi ->
            {
                val intent = Intent(this, Merchant::class.java)
                startActivity(intent)
            }

            R.id.nav_change ->
            {
                val intent = Intent(this, ChangePassword::class.java)
                startActivity(intent)
            }

            R.id.nav_delivery ->
            {
                val intent = Intent(this, DeliveryAddress::class.java)
                startActivity(intent)
            }

            R.id.nav_go_back ->
            {
                val intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }

            R.id.nav_logout ->
            {
                val intent = Intent(this, Signout::class.java)
                startActivity(intent)
            }

            R.id.nav_merchant ->
            {
                val intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }

            // Despite the switch-style id, this branch simply starts the Products activity.
            R.id.nav_merchant_switch ->
            {
                val intent = Intent(this, Products::class.java)
                startActivity(intent)
            }

            // Sends plain text through ACTION_SEND; the text body ends with the m-style referral
            // link.
            R.id.nav_share1 -> {

                val shareIntent: Intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_SUBJECT, "Shop online your daily needs.\n" +
                            "+Buy Vegetables onlline\n" +
                            "+Buy Groceries onlline\n" +
                            "+Save time - Save money.\n"
                    )
                    putExtra(
                        Intent.EXTRA_TEXT,
                        "Shop online your daily needs.\n" +
                                "+Buy Vegetables onlline.\n" +
                                "+Buy Groceries onlline.\n" +
                                "+Save time - Save money.\n" +
                                uri1
                    )
                    type = "text/plain"
                }
                // A null chooser title leaves the system chooser's default heading in place.
                startActivity(Intent.createChooser(shareIntent, null))
            }

            R.id.nav_share -> {

                // Same message as nav_share1, except that the text body ends with the r-style
                // referral link.
                val shareIntent: Intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_SUBJECT, "Shop online your daily needs.\n" +
                            "+Buy Vegetables onlline\n" +
                            "+Buy Groceries onlline\n" +
                            "+Save time - Save money.\n"
                    )
                    putExtra(
                        Intent.EXTRA_TEXT,
                        "Shop online your daily needs.\n" +
                                "+Buy Vegetables onlline.\n" +
                                "+Buy Groceries onlline.\n" +
                                "+Save time - Save money.\n" +
                                uri
                    )
                    type = "text/plain"
                }
                startActivity(Intent.createChooser(shareIntent, null))
            }
        }
        // The drawer is closed after every selection, and returning true marks the tapped item as
        // selected in the NavigationView.
        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }
}
