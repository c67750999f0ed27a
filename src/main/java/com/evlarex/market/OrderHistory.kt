/*
 * Shows a merchant's order history as a scrolling list inside a screen with a navigation drawer.
 * onCreate sets up the toolbar, the drawer toggle and the drawer header, then attaches an adapter
 * built on datalist before calling pending(). pending() sends a GET request keyed by the mobile
 * number stored in the "activity" preferences, appends the parsed pending entries to datalist and
 * tells the adapter to redraw. Drawer selections either open another screen or share a link that
 * carries the Base64 form of the same mobile number, and the drawer then closes.
 */
package com.evlarex.market

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Base64
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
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
import com.evlarex.market.model.PendingOrder
import com.evlarex.market.model.Regres
import kotlinx.android.synthetic.main.activity_order_history.*
import java.nio.charset.Charset

class OrderHistory : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener  {

    /**
     * Starts empty and is only filled in pending()'s onResponse; nothing here clears it, so each
     * successful call appends to what is already there.
     */
    private val datalist = mutableListOf<PendingOrder>()
    /**
     * Must be assigned in onCreate before pending() runs, because onResponse calls
     * notifyDataSetChanged on it.
     */
    private lateinit var myAdapter: MyAdapterPending

    lateinit var drawerLayout: DrawerLayout
    lateinit var navView: NavigationView
    lateinit var toolbar: Toolbar


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_history)

        toolbar = findViewById(R.id.toolbar)

        setSupportActionBar(toolbar)

        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)

        // The toggle is registered as a drawer listener so it follows the drawer opening and
        // closing, and syncState makes the toolbar icon match the drawer's current state.
        val toggle = ActionBarDrawerToggle(this,drawerLayout,toolbar,  0,  0)
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()

        navView.setNavigationItemSelectedListener(this)



        // The "activity" preference file is the shared store for fullname and mobile; a missing
        // fullname shows as an empty header name.
        val shprefs: SharedPreferences = getSharedPreferences("activity", MODE_PRIVATE)
        val fullname = shprefs.getString("fullname","")

        // Index 0 is the navigation view's first header, which holds the logoname text view.
        val headerview: View = navView.getHeaderView(0)
        val fullname1: TextView = headerview.findViewById(R.id.logoname)

        fullname1.text = fullname

        // The adapter and layout manager are attached before pending() so that a response arriving
        // later only needs a notify call.
        myAdapter =  MyAdapterPending(datalist)
        my_recycler_view.layoutManager = LinearLayoutManager(this)
        my_recycler_view.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        my_recycler_view.adapter = myAdapter

        pending()

    }

    private fun pending() {

        val shprefs: SharedPreferences = getSharedPreferences("activity", MODE_PRIVATE)
        // A missing mobile value becomes an empty string, so the request is sent with an empty
        // merchant parameter.
        val mobile = shprefs.getString("mobile","")

        // initialize runs on every pending() call, just before the request is built.
        AndroidNetworking.initialize(this)
        val request = AndroidNetworking.get("https://shop.example/market/api.php?op=orderhistory&merchant=$mobile").build()
        request.getAsObject(Regres::class.java, object : ParsedRequestListener<Regres> {
            override fun onResponse(response: Regres?) {
                // The response is asserted non-null, so a null parsed response throws here; its
                // pending entries are appended to the current list, not swapped in.
                datalist.addAll(response!!.pending)
                myAdapter.notifyDataSetChanged()
            }

            // Failures leave the list as it was, empty on first load, and show the error.
            override fun onError(anError: ANError?) {
                Toast.makeText(applicationContext, anError?.message, Toast.LENGTH_LONG).show()
            }

        })

    }


    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val shprefs: SharedPreferences = getSharedPreferences("activity", MODE_PRIVATE)
        val mobile = shprefs.getString("mobile","")

        // getString with a "" default yields a non-null value unless null was stored, and that
        // value is encoded as UTF-8 bytes.
        val plainTextBytes: ByteArray? = mobile?.toByteArray(Charset.forName("UTF-8"))
        // Base64.DEFAULT wraps lines and ends with a newline, so for example a mobile of "12"
        // becomes "MTI=" followed by a line break inside the link.
        val base64 = Base64.encodeToString(plainTextBytes, Base64.DEFAULT)

        // Both links carry the same encoded mobile number; they differ only in the query key, r
        // here and m in merchantLink, and each is used by one share item.
        val customerLink = "https://www.shop.example/market/?r=$base64"
        val merchantLink = "https://www.shop.example/market/?m=$base64"

        // The when has no else branch, so an unlisted item id starts nothing, but the drawer still
        // closes below.
        when (item.itemId) {
            // This entry, nav_dashboard and nav_go_back all open MerchantDashboard.
            R.id.nav_merchant ->  startActivity(Intent(this, MerchantDashboard::class.java))
            R.id.nav_merchant_switch ->  startActivity(Intent(this, Products::class.java))

            // Shares the customer link as plain text; the subject is the same promotion text
            // without the link.
            R.id.nav_share -> {

                val shareintent = Intent()
                shareintent.action = Intent.ACTION_SEND
                shareintent.putExtra(Intent.EXTRA_SUBJECT,"Shop online your daily needs.\n" +
                        "+Buy Vegetables onlline\n" +
                        "+Buy Groceries onlline\n" +
                        "+Save time - Save money.\n")
                shareintent.putExtra(
                    Intent.EXTRA_TEXT,"Shop online your daily needs.\n" +
                            "+Buy Vegetables onlline.\n" +
                            "+Buy Groceries onlline.\n" +
                            "+Save time - Save money.\n$customerLink"
                )
                shareintent.type="text/plain"
                // Passing a null chooser title lets the system choose the heading of the app
                // picker.
                startActivity(Intent.createChooser(shareintent,null))

            }

            // Same as nav_share except that the text ends with merchantLink.
            R.id.nav_share1 -> {

                val shareintent = Intent()
                shareintent.action = Intent.ACTION_SEND
                shareintent.putExtra(Intent.EXTRA_SUBJECT,"Shop online your daily needs.\n" +
                        "+Buy Vegetables onlline\n" +
                        "+Buy Groceries onlline\n" +
                        "+Save time - Save money.\n")
                shareintent.putExtra(
                    Intent.EXTRA_TEXT,"Shop online your daily needs.\n" +
                            "+Buy Vegetables onlline.\n" +
                            "+Buy Groceries onlline.\n" +
                            "+Save time - Save money.\n$merchantLink"
                )
                shareintent.type="text/plain"
                startActivity(Intent.createChooser(shareintent,null))

            }

            R.id.nav_dashboard ->   startActivity(Intent(this,MerchantDashboard::class.java))
            R.id.nav_go_back ->   startActivity(Intent(this,MerchantDashboard::class.java))
            R.id.nav_list_orders ->   startActivity(Intent(this,ListOrders::class.java))
            R.id.nav_list_products -> startActivity(Intent(this,ListAllProducts::class.java))
            R.id.nav_list_customers -> startActivity(Intent(this,ListCustomers::class.java))
            R.id.nav_today -> startActivity(Intent(this,TodaySales::class.java))
            R.id.nav_add_stock -> startActivity(Intent(this,AddStock::class.java))
            R.id.nav_stock -> startActivity(Intent(this,StockInventory::class.java))
            R.id.nav_add_products -> startActivity(Intent(this,AddProductsDash::class.java))
            R.id.nav_all_products -> startActivity(Intent(this,ShowAllProducts::class.java))
            R.id.nav_bulk -> startActivity(Intent(this,BulkDemand::class.java))
            R.id.nav_edit_products -> startActivity(Intent(this,EditProducts::class.java))
            R.id.nav_set -> startActivity(Intent(this,SetMinimumOrder::class.java))
            R.id.nav_delivery -> startActivity(Intent(this,DeliveryAddress::class.java))
            R.id.nav_change -> startActivity(Intent(this,ChangePassword::class.java))
            R.id.nav_upi -> startActivity(Intent(this,Merchant::class.java))
            R.id.nav_store -> startActivity(Intent(this,MerchantAddress::class.java))
            R.id.nav_pending -> startActivity(Intent(this,PendingOrders::class.java))
            R.id.nav_history -> startActivity(Intent(this,History::class.java))
            // Starts a new instance of this same screen, which runs onCreate again and fetches the
            // history afresh.
            R.id.nav_order -> startActivity(Intent(this,OrderHistory::class.java))
            R.id.nav_dairy -> startActivity(Intent(this,ProductsDairy::class.java))

            R.id.nav_pulses -> startActivity(Intent(this,ProductsDals::class.java))
            R.id.nav_oils -> startActivity(Intent(this,ProductsOil::class.java))
            R.id.nav_nuts -> startActivity(Intent(this,ProductsNuts::class.java))
            R.id.nav_rice -> startActivity(Intent(this,ProductsRice::class.java))
            R.id.nav_spice -> startActivity(Intent(this,ProductsSpices::class.java))
            R.id.nav_pooja -> startActivity(Intent(this,ProductsPooja::class.java))
            R.id.nav_toiletries -> startActivity(Intent(this,ProductsToiletries::class.java))
            R.id.nav_clean -> startActivity(Intent(this,ProductsCleaning::class.java))

            R.id.nav_veg -> startActivity(Intent(this,ProductsVegetables::class.java))
            R.id.nav_fruits -> startActivity(Intent(this,Fruits::class.java))
            R.id.nav_meat -> startActivity(Intent(this,ProductsMeat::class.java))
            R.id.nav_fish -> startActivity(Intent(this,ProductFish::class.java))
            R.id.nav_logout ->   startActivity(Intent(this,Signout::class.java))


        }
        // Runs after every selection, including share and unmatched items, and returning true
        // marks the item as handled.
        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }


}
