/*
 * Shows a search screen that sends the typed text to the server, lists the fish merchants that
 * come back and offers a side drawer whose header and menu come from saved preferences. onCreate
 * sets up the toolbar, the drawer, the list and the two buttons. The search icon calls
 * searchMerchants, and its response callback refills datalist, the list the adapter was built on,
 * then refreshes the adapter. The preferences file "activity" provides the user's name, the menu
 * choice and the mobile value. Both share paths Base64-encode that mobile value into referral
 * links. onNavigationItemSelected turns each drawer item into a started activity or a share
 * chooser, then closes the drawer.
 */
package com.evlarex.market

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
import java.util.ArrayList

/**
 * The activity is its own drawer item listener, registered on navView in onCreate, so drawer taps
 * arrive in onNavigationItemSelected below.
 */
class FindFishMerchant : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    /**
     * Built once in onCreate over datalist; searchMerchants calls notifyDataSetChanged on it, so a
     * search must not run before onCreate has assigned it.
     */
    private lateinit var myAdapter: MyAdapterMerchantsFish
    lateinit var toolbar: Toolbar
    lateinit var drawerLayout: DrawerLayout
    lateinit var navView: NavigationView
    /**
     * The one list both the adapter and searchMerchants hold. It is changed in place with clear
     * and addAll, so the adapter keeps seeing the same object; assigning a new list here would
     * leave the adapter showing stale rows.
     */
    private val datalist = ArrayList<dataString>().toMutableList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_fish_merchant)

        // top toolbar for title

        toolbar = findViewById(R.id.toolbar)
        toolbar = findViewById(R.id.toolbar)
        // Makes the toolbar the action bar, which the drawer toggle below needs as its anchor for
        // the navigation icon.
        setSupportActionBar(toolbar)

        //Navigation Drawer
        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)

        // Connects the drawer to the toolbar's navigation icon; the two zeros are passed as the
        // string resource ids for the open and close descriptions.
        val actionBarDrawerToggle =
            ActionBarDrawerToggle(this@FindFishMerchant, drawerLayout, toolbar, 0, 0)
        drawerLayout.addDrawerListener(actionBarDrawerToggle)
        // Brings the icon in line with the drawer's current open or closed state; without it the
        // icon may not match the drawer when the screen first shows.
        actionBarDrawerToggle.syncState()
        navView.setNavigationItemSelectedListener(this)

        // Same preferences file that both share paths read the mobile value from, so all user data
        // on this screen comes from one store.
        val sp = getSharedPreferences("activity", MODE_PRIVATE)

        //get the logo name at the top
        val name = sp.getString("fullname", "")
        // Header index 0 is the drawer's first header view; if no name is stored the label is set
        // to the empty default.
        val txt = navView.getHeaderView(0).findViewById<TextView>(R.id.logoname)
        navView.getHeaderView(0).findViewById<View>(R.id.imageView)
        txt.text = name

        val usertype = sp.getString("code", "")
        // Only an exact match with the stored code inflates the merchant menu; a missing code
        // falls back to the default and gets the plain menu, so the drawer always has exactly one
        // of the two menus.
        if (usertype == "20") {
            //this is a merchant
            navView.inflateMenu(R.menu.nav_menu_merchant)
        } else {
            //this is a normal user
            navView.inflateMenu(R.menu.nav_menu_plain)
        }


        //Data for list view of found merchants


        myAdapter = MyAdapterMerchantsFish(datalist)


        //The layout for recycler view goes here
        val recyle = findViewById<RecyclerView>(R.id.my_recycler_view)
        // Lays rows out in a single vertical column, matching the vertical divider added next.
        recyle.layoutManager = LinearLayoutManager(this)

        findViewById<RecyclerView>(R.id.my_recycler_view).addItemDecoration(
            DividerItemDecoration(this, LinearLayoutManager.VERTICAL)
        )

        // Attached before any search, so the list starts empty and fills only after a response
        // arrives.
        findViewById<RecyclerView>(R.id.my_recycler_view).adapter = myAdapter

        findViewById<ImageView>(R.id.search).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The request runs asynchronously, so the two views are made visible first and the
                // response callback may hide them again afterwards.
                searchMerchants()
                findViewById<TextView>(R.id.show).visibility =
                    View.VISIBLE
                //the button to show
                findViewById<Button>(R.id.share).visibility =
                    View.VISIBLE
            }
        })


        findViewById<Button>(R.id.share).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val sp = getSharedPreferences("activity", MODE_PRIVATE)
                // Reads the mobile value fresh on each tap, so a value changed elsewhere is picked
                // up without recreating the screen.
                val mob = sp.getString("mobile", "")
                //sharing referral id
                val bytes = mob?.toByteArray(Charset.forName("UTF-8"))
                // The UTF-8 bytes of the mobile value are Base64-encoded so the referral parameter
                // in the link below is built from encoded text rather than the raw number.
                val encodedmob = Base64.encodeToString(bytes, Base64.DEFAULT)
                //end of Referral ID
                val urls = "https://www.shopfront.example/market/?merRef=$encodedmob"

                //share button is clicked
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                // The subject and the text carry the same lines; only the text adds the referral
                // link at its end.
                sendIntent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    "Retain your customers.\n+Business with your neighbourhoods\n+Sell onlline\n"
                )
                sendIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Retain your customers.\n+Business with your neighbourhoods.\n+Sell onlline.\n$urls"
                )
                sendIntent.type = "text/plain"

                // A null title gives the system's default chooser, so the user picks the target
                // app on every share.
                val shareIntent = Intent.createChooser(sendIntent, null)
                startActivity(shareIntent)
            }
        })
    }

    /**
     * Replaces the shown rows with the server's merchants for the typed text; the list is only
     * changed inside the response callback.
     */
    private fun searchMerchants() {
        //Data for the list view

        val mTemplates = datalist

        // Initializes the networking library with this activity before the request, so a search
        // works even if nothing else initialized it first.
        AndroidNetworking.initialize(this)

        val editText = findViewById<EditText>(R.id.searchContent)
        val keyword: String
        keyword = editText.text.toString()

        // The keyword is URL-encoded so spaces or ampersands in the typed text cannot split the
        // query; for example "98 76" is sent as "98+76". The merchant type is fixed to Fish for
        // this screen.
        AndroidNetworking.get("https://shopfront.example/market/api.php?op=findMerchants&mobile=" + URLEncoder.encode(keyword, "UTF-8") + "&mType=Fish")
            .build().getAsObject(
                Regres::class.java,
                object : ParsedRequestListener<Regres> {
                    override fun onResponse(response: Regres) {
                        val result = response as Regres?
                        // each search replaces the rows of the one before
                        mTemplates!!.clear()
                        // The response must carry userdetails; if it does not, this line throws
                        // after the list was already cleared, leaving it empty.
                        mTemplates.addAll(result?.userdetails!!)
                        // Needed because the list was changed behind the adapter's back; without
                        // it the old rows stay on screen.
                        myAdapter.notifyDataSetChanged()
                        //if the list is not empty, remove the text message displayed
                        if (datalist.size > 0) {
                            // Hides the message and the share button only when rows arrived; a
                            // search that returns 0 merchants leaves both visible, as set by the
                            // search click, while 3 merchants hide both.
                            findViewById<TextView>(R.id.show).visibility =
                                View.GONE
                            //and hide the button
                            findViewById<Button>(R.id.share).visibility =
                                View.GONE
                        }
                    }

                    // A failed request leaves the previous rows and the current visibility
                    // unchanged.
                    override fun onError(anError: ANError) {
                    }
                })
    }

    /**
     * Builds two referral links up front, then starts the activity or share chooser for the tapped
     * item; an id with no branch does nothing but still closes the drawer.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val sp = getSharedPreferences("activity", MODE_PRIVATE)
        val mob = sp.getString("mobile", "")
        //sharing referral id
        val bytes = mob?.toByteArray(Charset.forName("UTF-8"))
        val encodedmob = Base64.encodeToString(bytes, Base64.DEFAULT)
        //end of Referral ID
        val urls1 = "https://www.shopfront.example/market/?r=$encodedmob"
        // Same encoded value as the link above; the two links differ only in the query parameter
        // name, and each share item uses one of them.
        val urls2 = "https://www.shopfront.example/market/?m=$encodedmob"
        // Several ids lead to the same screen, for example nav_dashboard, nav_merchant and
        // nav_go_back all open MerchantDashboard.
        when (item.itemId) {
            // For Navigation Bar the links goes here when items are clicked
            //Add new products
            R.id.nav_add_products -> {
                startActivity(Intent(this, AddProductsDash::class.java))
            }
//List all the customers
            R.id.nav_list_customers -> startActivity(
                Intent(
                    this@FindFishMerchant,
                    ListCustomers::class.java
                )
            )
//History for sales
            R.id.nav_today ->
            startActivity(Intent(this@FindFishMerchant, TodaySales::class.java))
R.id.nav_history ->
startActivity(Intent(this@FindFishMerchant, History::class.java))
//List all pending orders
            R.id.nav_pending -> startActivity(
                Intent(
                    this@FindFishMerchant,
                    PendingOrders::class.java
                )
            )
//List of order history

            R.id.nav_order ->
            startActivity(Intent(this@FindFishMerchant, OrderHistory::class.java))

//Products list
            R.id.nav_list_products -> startActivity(
                Intent(
                    this@FindFishMerchant,
                    ListAllProducts::class.java
                )
            )
//Set the minimum order

            R.id.nav_set ->
            startActivity(Intent(this@FindFishMerchant, SetMinimumOrder::class.java))
            R.id.nav_delivery -> startActivity(
                Intent(
                    this@FindFishMerchant,
                    DeliveryAddress::class.java
                )
            )

            // Uses the first link, while nav_share1 below sends the same subject and text with the
            // second link.
            R.id.nav_share -> {
                //share button is clicked
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    "Shop online your daily needs.\n+Buy Vegetables onlline\n+Buy Groceries onlline\n+Save time - Save money.\n"
                )
                sendIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money.\n$urls1"
                )
                sendIntent.type = "text/plain"

                val shareIntent = Intent.createChooser(sendIntent, null)
                startActivity(shareIntent)
            }

            // Identical to nav_share except for the appended link, so wording changes have to be
            // made in both branches.
            R.id.nav_share1 -> {
                //share button is clicked
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    "Shop online your daily needs.\n+Buy Vegetables onlline\n+Buy Groceries onlline\n+Save time - Save money.\n"
                )
                sendIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money.\n$urls2"
                )
                sendIntent.type = "text/plain"

                val shareIntent = Intent.createChooser(sendIntent, null)
                startActivity(shareIntent)
            }
            R.id.nav_change -> startActivity(
                Intent(
                    this@FindFishMerchant,
                    ChangePassword::class.java
                )
            )
            R.id.nav_dashboard -> startActivity(
                Intent(
                    this@FindFishMerchant,
                    MerchantDashboard::class.java
                )
            )
            R.id.nav_store -> startActivity(
                Intent(
                    this@FindFishMerchant,
                    MerchantAddress::class.java
                )
            )
R.id.nav_upi ->
            startActivity(Intent(this@FindFishMerchant, Merchant::class.java))

//stock
R.id.nav_stock ->
            startActivity(Intent(this@FindFishMerchant, StockInventory::class.java))

//stock all products

R.id.nav_add_stock ->
            startActivity(Intent(this@FindFishMerchant, AddStock::class.java))

            //Bulk Orders

            R.id.nav_bulk ->
            startActivity(Intent(this@FindFishMerchant, BulkDemand::class.java))

            R.id.nav_logout ->

            startActivity(Intent(this@FindFishMerchant, Signout::class.java))
            R.id.nav_all_products -> startActivity(
                Intent(
                    this@FindFishMerchant,
                    ShowAllProducts::class.java
                )
            )
            R.id.nav_merchant -> startActivity(
                Intent(
                    this@FindFishMerchant,
                    MerchantDashboard::class.java
                )
            )
            R.id.nav_merchant_switch -> startActivity(
                Intent(
                    this@FindFishMerchant,
                    Products::class.java
                )
            )
            R.id.nav_edit_products -> startActivity(
                Intent(
                    this@FindFishMerchant,
                    EditProducts::class.java
                )
            )
            R.id.nav_go_back ->
            startActivity(Intent(this@FindFishMerchant, MerchantDashboard::class.java))
            R.id.nav_clean -> startActivity(
                Intent(
                    this@FindFishMerchant,
                    ProductsCleaning::class.java
                )
            )
            R.id.nav_fish ->
            startActivity(Intent(this@FindFishMerchant, ProductFish::class.java))
            R.id.nav_dairy ->
            startActivity(Intent(this@FindFishMerchant, ProductsDairy::class.java))
            R.id.nav_pooja ->
            startActivity(Intent(this@FindFishMerchant, ProductsPooja::class.java))
            R.id.nav_meat -> startActivity(
                Intent(
                    this@FindFishMerchant,
                    ProductsMeat::class.java
                )
            )
            R.id.nav_nuts -> startActivity(
                Intent(
                    this@FindFishMerchant,
                    ProductsNuts::class.java
                )
            )
            R.id.nav_oils ->
            startActivity(Intent(this@FindFishMerchant, ProductsOil::class.java))
            R.id.nav_pulses ->
            startActivity(Intent(this@FindFishMerchant, ProductsDals::class.java))
            R.id.nav_rice ->
            startActivity(Intent(this@FindFishMerchant, ProductsRice::class.java))
            R.id.nav_spice ->
            startActivity(Intent(this@FindFishMerchant, ProductsSpices::class.java))
            R.id.nav_veg ->
            startActivity(Intent(this@FindFishMerchant, ProductsVegetables::class.java))
            R.id.nav_toiletries ->
            startActivity(Intent(this@FindFishMerchant, ProductsToiletries::class.java))
            R.id.nav_fruits ->
            startActivity(Intent(this@FindFishMerchant, Fruits::class.java))
        }
        // Runs after every branch, so the drawer closes even when the tapped id matched nothing.
        drawerLayout.closeDrawer(GravityCompat.START)
        // Returning true marks the tapped item as selected in the drawer.
        return true
    }


}
