/*
 * Shows a drawer screen that lists merchants from the market API, lets the user search that list,
 * and lets them share referral links. onCreate sets up the toolbar, the drawer and the header name
 * from the "activity" preferences, then picks the navigation menu from the stored code. It starts
 * the opening load and then attaches the adapter to the recycler view. listMerchants and
 * searchMerchants both fill the shared datalist from a Regres response and refresh myAdapter. The
 * show and share views form a pair that the search button reveals and a non-empty result hides,
 * while drawer selections either send a share intent or open another screen.
 */
package com.evlarex.market

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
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
import com.evlarex.market.model.Regres
import com.evlarex.market.model.dataString
import kotlinx.android.synthetic.main.activity_you_choose_merchant.*

class YouChooseMerchant : AppCompatActivity(),NavigationView.OnNavigationItemSelectedListener {

    lateinit var toolbar : Toolbar;
    lateinit var drawerLayout : DrawerLayout;
    lateinit var navView : NavigationView
    // Backing list handed to the adapter. It is only changed in place with addAll and clear, never
    // reassigned, and every change is followed by notifyDataSetChanged.
    private val datalist: MutableList<dataString> = mutableListOf();

    // This is lateinit and is read inside both network callbacks, so it has to be assigned in
    // onCreate before any response is handled.
    private lateinit var myAdapter: MyAdapterMerchants

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_you_choose_merchant)

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)
        // The two zero arguments fill the accessibility description resources that the toggle uses
        // for opening and closing the drawer.
        val toggle = ActionBarDrawerToggle(
            this,drawerLayout,toolbar,0,0
        )
        drawerLayout.addDrawerListener(toggle)
        // Matches the toolbar's drawer indicator to whether the drawer is currently open or
        // closed.
        toggle.syncState()
        navView.setNavigationItemSelectedListener(this)


        val pref: SharedPreferences = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val username = pref.getString("fullname", "")
        val headerView = navView.getHeaderView(0)
        val navUsername: TextView = headerView.findViewById(R.id.logoname)
        navUsername.text = username

        // Only a stored code exactly equal to "20" gets the merchant menu. Any other value, or a
        // missing key, falls back to the plain menu.
        val code = pref.getString("code", "")
        if ((code == "20"))
        {
            navView.inflateMenu(R.menu.nav_menu_merchant)
        }
        else
        {
            navView.inflateMenu(R.menu.nav_menu_plain)
        }

        // The request starts before the adapter is built. Its response is handled later through
        // the listener, which notifies myAdapter.
        listMerchants()

        myAdapter = MyAdapterMerchants(datalist)

        my_recycler_view.layoutManager = LinearLayoutManager(this)
        my_recycler_view.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        my_recycler_view.adapter = myAdapter

        // Each click reveals the show and share views at once, before the request returns.
        // searchMerchants hides them again only if it finds results.
        search.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                searchMerchants()
                show.visibility = View.VISIBLE
                share.visibility = View.VISIBLE
            }

        })

        share.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val pref: SharedPreferences = getSharedPreferences("activity", Context.MODE_PRIVATE)
                val value = pref.getString("mobile", "")

                // The stored mobile value is turned into UTF-8 bytes and then Base64 text to form
                // the merRef query value. onNavigationItemSelected repeats the same encoding for
                // its r and m links.
                var mobileBytes = value?.toByteArray(Charsets.UTF_8)
                val merchantReference: String = Base64.encodeToString(mobileBytes, Base64.DEFAULT)
                val merchant_link = "https://www.shop-host.example/market/?merRef=$merchantReference"

                val intent = Intent()
                intent.action = Intent.ACTION_SEND;
                intent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    "Retain your customers." + "\n+Business with your neighbourhoods" + "\n+Sell onlline\n"
                )
                intent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Retain your customers." + "\n+Business with your neighbourhoods." + "\n+Sell onlline." + "\n" + merchant_link
                )
                intent.type = "text/plain";
                // A null title leaves the chooser with the system's default heading.
                startActivity(Intent.createChooser(intent, null))
            }

        })
    }

    // Loads the opening list, using the "pin" extra of the launching intent as the mobile query
    // value. If that extra is absent, key is null and string interpolation writes the text null
    // into the URL.
    private fun listMerchants() {

        val intent = getIntent()
        val bundle = intent.extras
        val key = bundle?.getString("pin")

        // Initialization runs again before every request, both here and in searchMerchants.
        AndroidNetworking.initialize(this);

        AndroidNetworking.get("https://shop-host.example/market/api.php?op=listMerchants&mobile=$key")
            .build()
            .getAsObject(Regres::class.java, object : ParsedRequestListener<Regres> {


                // Errors are ignored, so datalist, the adapter and both views keep whatever state
                // they already had.
                override fun onError(anError: ANError?) {
                }

                override fun onResponse(response: Regres?) {
                    datalist.addAll(response!!.userdetails)
                    myAdapter.notifyDataSetChanged()

                    // The opening load's results are appended to datalist. The empty-state views
                    // are hidden only once at least one merchant has arrived, and they stay
                    // visible when the response holds none.
                    if (datalist.size > 0) {
                        show.visibility = View.GONE
                        share.visibility = View.GONE
                    }
                }

            })

    }

    // Sends the text typed in searchContent to the same listMerchants operation as the opening
    // load, passing it as the mobile value.
    private fun searchMerchants(){


        AndroidNetworking.initialize(this)

        // typed text is encoded so it stays a single query value
        var key = Uri.encode(searchContent.text.toString())

        AndroidNetworking.get("https://shop-host.example/market/api.php?op=listMerchants&mobile=$key")
            .build().getAsObject(Regres::class.java,object :
                ParsedRequestListener<Regres>{

                // As with the opening load, a failed search changes nothing. The previous results
                // stay listed, and the views revealed by the click stay visible.
                override fun onError(anError: ANError?) {

                }

                // Search results replace whatever the list held, from the opening load or from
                // earlier searches.
                override fun onResponse(response: Regres?) {
                    datalist.clear()
                    datalist.addAll(response!!.userdetails)
                    myAdapter.notifyDataSetChanged()

                    // The views, made visible by the search click, are hidden when this search
                    // found a merchant.
                    if (datalist.size > 0) {
                        show.visibility = View.GONE
                        share.visibility = View.GONE
                    }
                }

            })

    }

    // Builds two referral links from the stored mobile value before the switch, even for items
    // that only open a screen. link goes out through nav_share and link1 through nav_share1; they
    // differ only in the r versus m query key.
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val pref: SharedPreferences = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val value = pref.getString("mobile", "")

        var mobileBytes = value?.toByteArray(Charsets.UTF_8)
        val merchantReference: String = Base64.encodeToString(mobileBytes, Base64.DEFAULT)

        val link = "https://www.shop-host.example/market/?r=$merchantReference"
        val link1 = "https://www.shop-host.example/market/?m=$merchantReference"


        // nav_go_back, nav_dashboard and nav_merchant all open MerchantDashboard. An id with no
        // branch here starts nothing, but the drawer still closes.
        when(item.itemId){
            R.id.nav_merchant_switch -> startActivity(Intent(this, Products::class.java))
            // nav_share and nav_share1 send the same subject and body text and differ only in the
            // link appended at the end.
            R.id.nav_share -> {
                val intent = Intent()
                intent.action = Intent.ACTION_SEND;
                intent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    "Shop online your daily needs."  + "\n+Buy Vegetables onlline" + "\n+Buy Groceries onlline" + "\n+Save time - Save money.\n"
                )
                intent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Shop online your daily needs." + "\n+Buy Vegetables onlline."  + "\n+Buy Groceries onlline."  + "\n+Save time - Save money.\n" + link
                )
                intent.type = "text/plain";
                startActivity(Intent.createChooser(intent, null))
            }
            R.id.nav_share1 -> {
                val intent = Intent()
                intent.action = Intent.ACTION_SEND;
                intent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    "Shop online your daily needs."  + "\n+Buy Vegetables onlline" + "\n+Buy Groceries onlline" + "\n+Save time - Save money.\n"
                )
                intent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Shop online your daily needs." + "\n+Buy Vegetables onlline."  + "\n+Buy Groceries onlline."  + "\n+Save time - Save money.\n" + link1
                )
                intent.type = "text/plain";
                startActivity(Intent.createChooser(intent, null))
            }
            R.id.nav_add_products -> startActivity(Intent(this,AddProductsDash::class.java))
            R.id.nav_list_products -> startActivity(Intent(this,ListAllProducts::class.java))
            R.id.nav_edit_products -> startActivity(Intent(this,EditProducts::class.java))
            R.id.nav_logout -> startActivity(Intent(this,Signout::class.java))
            R.id.nav_delivery -> startActivity(Intent(this,DeliveryAddress::class.java))
            R.id.nav_order -> startActivity(Intent(this,OrderHistory::class.java))
            R.id.nav_pending -> startActivity(Intent(this,PendingOrders::class.java))
            R.id.nav_change -> startActivity(Intent(this,ChangePassword::class.java))
            R.id.nav_veg -> startActivity(Intent(this,ProductsVegetables::class.java))
            R.id.nav_rice -> startActivity(Intent(this,ProductsRice::class.java))
            R.id.nav_pooja -> startActivity(Intent(this,ProductsPooja::class.java))
            R.id.nav_meat -> startActivity(Intent(this,ProductsMeat::class.java))
            R.id.nav_pulses -> startActivity(Intent(this,ProductsDals::class.java))
            R.id.nav_toiletries -> startActivity(Intent(this,ProductsToiletries::class.java))
            R.id.nav_upi -> startActivity(Intent(this,Merchant::class.java))
            R.id.nav_nuts-> startActivity(Intent(this,ProductsNuts::class.java))
            R.id.nav_oils -> startActivity(Intent(this,ProductsOil::class.java))
            R.id.nav_list_customers  -> startActivity(Intent(this,ListCustomers::class.java))
            R.id.nav_clean-> startActivity(Intent(this,ProductsCleaning::class.java))
            R.id.nav_spice-> startActivity(Intent(this,ProductsSpices::class.java))
            R.id.nav_bulk-> startActivity(Intent(this,BulkDemand::class.java))
            R.id.nav_fish-> startActivity(Intent(this,ProductFish::class.java))
            R.id.nav_dairy-> startActivity(Intent(this,ProductsDairy::class.java))
            R.id.nav_stock-> startActivity(Intent(this,StockInventory::class.java))
            R.id.nav_fruits-> startActivity(Intent(this,Fruits::class.java))
            R.id.nav_set-> startActivity(Intent(this,SetMinimumOrder::class.java))
            R.id.nav_add_stock -> startActivity(Intent(this,AddStock::class.java))
            R.id.nav_all_products -> startActivity(Intent(this,ShowAllProducts::class.java))
            R.id.nav_store -> startActivity(Intent(this,MerchantAddress::class.java))
            R.id.nav_history -> startActivity(Intent(this,History::class.java))
            R.id.nav_today -> startActivity(Intent(this,TodaySales::class.java))
            R.id.nav_go_back -> startActivity(Intent(this,MerchantDashboard::class.java))
            R.id.nav_list_orders -> startActivity(Intent(this,ListOrders::class.java))
            R.id.nav_dashboard -> startActivity(Intent(this,MerchantDashboard::class.java))
            R.id.nav_merchant -> startActivity(Intent(this,MerchantDashboard::class.java))
        }
        // Returning true marks the item as handled so the drawer shows it as selected. The drawer
        // closes whichever item was chosen.
        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }


}
