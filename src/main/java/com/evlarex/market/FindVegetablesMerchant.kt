/*
 * Lets a user search for vegetable merchants by mobile number and share referral links, inside a
 * navigation drawer that routes to the app's other screens. onCreate sets up the toolbar, the
 * drawer toggle and the header name, and picks a drawer menu from the stored account code. It then
 * binds a RecyclerView to datalist through MyAdapterMerchantsVegetables. Tapping search starts an
 * asynchronous request whose response replaces datalist and refreshes the adapter. The share
 * button and the drawer's share items build links from the stored mobile number, Base64 encoded,
 * and every read comes from the "activity" shared preferences.
 */
package com.evlarex.market

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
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
import com.evlarex.market.model.Regres
import com.evlarex.market.model.dataString
import java.net.URLEncoder
import java.nio.charset.Charset

/**
 * The activity is its own drawer item listener, so onCreate registers this with navView rather
 * than a separate object.
 */
class FindVegetablesMerchant : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    /**
     * Holds the merchant rows; the same list instance is handed to the adapter in onCreate, so
     * searchMerchants changes it in place and notifies the adapter instead of passing a new list.
     */
    private val datalist: MutableList<dataString> = ArrayList()
    /**
     * Stays null until onCreate creates it, which is why searchMerchants reaches it through a safe
     * call.
     */
    private var myAdapter: MyAdapterMerchantsVegetables? = null
    /**
     * These views are assigned in onCreate before any listener can fire; onNavigationItemSelected
     * relies on drawerLayout being set there.
     */
    lateinit var navView: NavigationView
    lateinit var drawerLayout: DrawerLayout
    lateinit var toolbar: Toolbar
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_fish_merchant)
        toolbar=findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        drawerLayout=findViewById(R.id.drawer_layout)
        navView=findViewById(R.id.nav_view)
        // The toggle links the toolbar's home button to the drawer; syncState, called after it is
        // added as a drawer listener, makes the icon match the drawer's current state.
        val toggle = ActionBarDrawerToggle(
                this, drawerLayout, toolbar, 0, 0)
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        navView.setNavigationItemSelectedListener(this)

        // getString falls back to an empty string when a key is missing, so name and code are
        // never null once the preferences object exists.
        val shared = getSharedPreferences(
                "activity", Context.MODE_PRIVATE)

        val name=shared?.getString("fullname", "")
        // Index 0 is the first drawer header, where the stored full name is shown.
        val header = navView.getHeaderView(0)
        val logoname = header.findViewById<TextView>(R.id.logoname)
        logoname.text=name
        val code=shared?.getString("code", "")

        // Merchant accounts get the merchant menu
        if(code=="20"){
            navView.inflateMenu(R.menu.nav_menu_merchant)
        }
        else{
            // Every other stored code, including none at all, gets the plain menu.
            navView.inflateMenu(R.menu.nav_menu_plain)
        }
        // The adapter is bound before any search, so the list stays empty until the first response
        // arrives.
        myAdapter = MyAdapterMerchantsVegetables(datalist)

        val recyclerView = findViewById<RecyclerView>(R.id.my_recycler_view)
        val mLayoutManager = LinearLayoutManager(this)
        // Looks up the same RecyclerView again only to add a vertical divider between rows.
        findViewById<RecyclerView>(R.id.my_recycler_view).addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        recyclerView.layoutManager = mLayoutManager
        recyclerView.adapter = myAdapter
        // The show text and share button become visible as soon as the request is queued, before
        // any reply; onResponse hides them again if merchants were found.
        findViewById<ImageView>(R.id.search).setOnClickListener{
            searchMerchants()
            findViewById<TextView>(R.id.show).visibility = View.VISIBLE
            findViewById<Button>(R.id.share).visibility = View.VISIBLE
        }
        // Builds a merchant referral message: the stored mobile number is turned into UTF-8 bytes,
        // Base64 encoded and appended as the merRef parameter of the portal link.
        findViewById<Button>(R.id.share).setOnClickListener{
            val prefs = getSharedPreferences(
                    "activity", MODE_PRIVATE
            )
            val mobile=prefs?.getString("mobile", "")
            // A plain ten digit mobile gives ten bytes, which encode to 16 Base64 characters plus
            // the line ending that Base64.DEFAULT adds.
            val refId	:	ByteArray	?	=	mobile?.toByteArray(Charset.forName("UTF-8"))
            val refEncoded	=	Base64.encodeToString(refId	,	Base64.DEFAULT)
            // sub1 goes out as the subject, and st1 followed by the link as the body; the two
            // texts differ only in their full stops.
            val sub1 = "Retain your customers.\n+Business with your neighbourhoods\n+Sell onlline\n"
            val st1 = "Retain your customers.\n+Business with your neighbourhoods.\n+Sell onlline.\n"
            val next = "https://www.shopping-portal.example/market/?merRef="+refEncoded
            val text1 = st1+next
            val shareIntent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_SUBJECT, sub1)
                putExtra(Intent.EXTRA_TEXT,  text1)
                type = "text/plain"
            }
            // A chooser with no title lets the user pick any app that accepts plain text.
            startActivity(Intent.createChooser(shareIntent, null))
        }
    }

    /**
     * Queries the portal's findMerchants operation, sending the typed text as the mobile parameter
     * and Vegetables as mType, and parses the JSON reply into Regres.
     */
    private fun searchMerchants() {
        AndroidNetworking.initialize(this)
        // The text is URL encoded before it is joined to the query, so for example "98 76" is sent
        // as "98+76" and a character such as & cannot split the query string.
        val searchText = findViewById<EditText>(R.id.searchContent).text
        AndroidNetworking.get("https://shopping-portal.example/market/api.php?op=findMerchants&mobile="+URLEncoder.encode(searchText.toString(), "UTF-8")+"&mType=Vegetables")
                .build()
                .getAsObject(Regres::class.java, object :
                        ParsedRequestListener<Regres> {
                    override fun onResponse(response: Regres?) {
                        // Each search replaces the rows of earlier searches. The non-null assertion
                        // throws if the parsed response is null.
                        datalist.clear()
                        datalist.addAll(response!!.userdetails)
                        // A full refresh is used because the number of rows can change freely from
                        // one search to the next.
                        myAdapter?.notifyDataSetChanged()
                        // The show text and share button are hidden only when this search found
                        // merchants; after an empty search they stay visible, inviting the user to
                        // share the merchant link.
                        if(datalist.size>0) {
                            findViewById<TextView>(R.id.show).visibility = View.GONE
                            findViewById<Button>(R.id.share).visibility = View.GONE
                        }
                    }
                    override fun onError(anError: ANError?) {
                    }
                })
    }
    /**
     * Routes a drawer item to its screen or to a share intent, then closes the drawer; returning
     * true marks the item as selected, and ids not listed in the when still close the drawer.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val shared=getSharedPreferences(
                "activity", Context.MODE_PRIVATE)
        // Both links are built on every selection, even for items that only open a screen. They
        // share one Base64 reference and differ only in the query parameter name: r for the
        // customer link and m for the merchant link.
        val mobile=shared?.getString("mobile", "")
        val refId	:	ByteArray	?	=	mobile?.toByteArray(Charset.forName("UTF-8"))
        val refEncoded	=	Base64.encodeToString(refId	,	Base64.DEFAULT)
        val customerLink = "https://www.shopping-portal.example/market/?r="+refEncoded
        val merchantLink = "https://www.shopping-portal.example/market/?m="+refEncoded
        when (item.itemId) {
            // The dashboard, go back and merchant items all open MerchantDashboard.
            R.id.nav_dashboard ->{
                val intent = Intent(this, MerchantDashboard::class.java)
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
            R.id.nav_go_back -> {
                val intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }
            R.id.nav_spice -> {
                val intent = Intent(this, ProductsSpices::class.java)
                startActivity(intent)
            }
            R.id.nav_dairy -> {
                val intent = Intent(this, ProductsDairy::class.java)
                startActivity(intent)
            }
            R.id.nav_pulses -> {
                val intent = Intent(this, ProductsDals::class.java)
                startActivity(intent)
            }
            R.id.nav_clean -> {
                val intent = Intent(this, ProductsCleaning::class.java)
                startActivity(intent)
            }
            R.id.nav_meat -> {
                val intent = Intent(this, ProductsMeat::class.java)
                startActivity(intent)
            }
            R.id.nav_toiletries -> {
                val intent = Intent(this, ProductsToiletries::class.java)
                startActivity(intent)
            }
            R.id.nav_fish -> {
                val intent = Intent(this, ProductFish::class.java)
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
            R.id.nav_stock -> {
                val intent = Intent(this, StockInventory::class.java)
                startActivity(intent)
            }
            R.id.nav_fruits -> {
                val intent = Intent(this, Fruits::class.java)
                startActivity(intent)
            }
            R.id.nav_veg -> {
                val intent = Intent(this, ProductsVegetables::class.java)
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
            R.id.nav_nuts -> {
                val intent = Intent(this, ProductsNuts::class.java)
                startActivity(intent)
            }
            R.id.nav_store -> {
                val intent = Intent(this, MerchantAddress::class.java)
                startActivity(intent)
            }
            R.id.nav_change -> {
                val intent = Intent(this, ChangePassword::class.java)
                startActivity(intent)
            }
            R.id.nav_pooja -> {
                val intent = Intent(this, ProductsPooja::class.java)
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
            R.id.nav_history -> {
                val intent = Intent(this, History::class.java)
                startActivity(intent)
            }
            R.id.nav_merchant -> {
                val intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }
            R.id.nav_upi -> {
                val intent = Intent(this, Merchant::class.java)
                startActivity(intent)
            }
            R.id.nav_today -> {
                val intent = Intent(this, TodaySales::class.java)
                startActivity(intent)
            }
            R.id.nav_list_orders -> {
                val intent = Intent(this, ListOrders::class.java)
                startActivity(intent)
            }
            R.id.nav_pending -> {
                val intent = Intent(this, PendingOrders::class.java)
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
            R.id.nav_all_products -> {
                val intent = Intent(this, ShowAllProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_set -> {
                val intent = Intent(this, SetMinimumOrder::class.java)
                startActivity(intent)
            }
            R.id.nav_list_customers -> {
                val intent = Intent(this, ListCustomers::class.java)
                startActivity(intent)
            }
            R.id.nav_merchant_switch -> {
                val intent = Intent(this, Products::class.java)
                startActivity(intent)
            }
            // nav_share1 sends the merchant link and nav_share sends the customer link; the
            // subject and body text are the same for both.
            R.id.nav_share1 -> {
                val sub1 = "Shop online your daily needs.\n+Buy Vegetables onlline\n+Buy Groceries onlline\n+Save time - Save money.\n"
                val st1 = "Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money.\n"
                val text1 = st1+merchantLink
                val shareIntent = Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_SUBJECT, sub1)
                    putExtra(Intent.EXTRA_TEXT,  text1)
                    type = "text/plain"
                }
                startActivity(Intent.createChooser(shareIntent, null))
            }
            R.id.nav_share -> {
                val sub1 = "Shop online your daily needs.\n+Buy Vegetables onlline\n+Buy Groceries onlline\n+Save time - Save money.\n"
                val st1 = "Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money.\n"
                val text1 = st1+customerLink
                val shareIntent = Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_SUBJECT, sub1)
                    putExtra(Intent.EXTRA_TEXT,  text1)
                    type = "text/plain"
                }
                startActivity(Intent.createChooser(shareIntent, null))
            }
        }
        // The drawer is closed after the activity starts, so it is already shut if the user comes
        // back to this screen.
        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }

}
