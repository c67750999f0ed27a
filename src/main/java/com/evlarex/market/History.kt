/*
 * Shows the user's history list, fetched from the server, and provides the app's navigation
 * drawer. onCreate reads the name, role code and mobile from the "activity" preferences, builds
 * the drawer and the list, then calls history(). The asynchronous callback of history() appends
 * the server's entries to datalist, which is the same list the adapter draws from, and tells the
 * adapter to redraw. onNavigationItemSelected sends each drawer item to another screen, or to a
 * share sheet carrying a link built from the Base64-encoded mobile, then closes the drawer.
 */
package com.evlarex.market

import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast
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
import com.evlarex.market.model.dataHistory
import java.nio.charset.Charset

/**
 * The activity registers itself as the drawer's item listener in onCreate, so every menu tap
 * arrives at onNavigationItemSelected.
 */
class History : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    lateinit var drawerLayout: DrawerLayout
    lateinit var navView: NavigationView
    lateinit var toolbar: Toolbar

    /**
     * Assigned in onCreate before history() runs, so the network callback always finds it
     * initialised.
     */
    private lateinit var myAdapter: MyAdapterHistory
    /**
     * Owned here but shared by reference with myAdapter; the shown code only ever appends to it,
     * so entries stay for the life of this activity instance.
     */
    private val datalist: MutableList<dataHistory> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history)
        toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        navView = findViewById<NavigationView>(R.id.nav_view)

        // The two zeros are the open and close accessibility string resource ids; passing the
        // toolbar puts the drawer button in it.
        val toggle = ActionBarDrawerToggle(

            this,
            drawerLayout,
            toolbar,
            0,
            0
        )
        // Listening lets the toolbar icon follow drawer slides, and syncState then aligns the icon
        // with the drawer's current open or closed state.
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        navView.setNavigationItemSelectedListener(this)
        val sp = getSharedPreferences("activity", MODE_PRIVATE)
        // A missing key falls back to an empty string, so the header shows blank until a name is
        // stored.
        val fullname = sp.getString("fullname", "")
        val headerView = navView.getHeaderView(0)
        val navUsername = headerView.findViewById<TextView>(R.id.logoname)
        navUsername.text = fullname
        val regcode = sp.getString("code", "")
        // Only a stored code exactly equal to "20" gets the merchant menu, and any other or
        // missing value gets the plain menu; the inflated menu decides which item ids
        // onNavigationItemSelected can receive.
        if (regcode == "20") {
            navView.inflateMenu(R.menu.nav_menu_merchant)
        } else {
            navView.inflateMenu(R.menu.nav_menu_plain)
        }

        // Adapter backed by the history list filled from the server response
        myAdapter =
            MyAdapterHistory(datalist)

        // This recyclerView component displays the history entries.
        val recyclerView =
            findViewById<RecyclerView>(R.id.my_recycler_view)
        // Gives a vertical, single-column list, with a divider drawn between rows by the
        // decoration below.
        recyclerView.layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.my_recycler_view).addItemDecoration(
            DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        )
        findViewById<RecyclerView>(R.id.my_recycler_view).adapter = myAdapter

        // Called last so the adapter is already attached when the response arrives and notifies
        // it.
        history()

    }

    /**
     * Requests the history for the stored mobile and parses the body into Regres; the call is
     * asynchronous, so the listener fires after onCreate has returned.
     */
    private fun history() {

        val sp = getSharedPreferences("activity", MODE_PRIVATE)
        val mobile = sp.getString("mobile", "")

        // The library is initialised on every call, immediately before the request is built.
        AndroidNetworking.initialize(this)

        // The mobile is appended to the query string as read from preferences, so a missing value
        // yields an empty mobile parameter.
        AndroidNetworking.get("https://shopfront.example/market/api.php?op=gethistory&mobile="+mobile)
            .build()
            .getAsObject(
                Regres::class.java,
                object : ParsedRequestListener<Regres?> {
                    override fun onResponse(response: Regres?) {

                        // Appends rather than replaces, so the fetched entries are added after
                        // whatever datalist already holds.
                        datalist.addAll(response!!.history)
                        // The adapter holds datalist itself, so this full refresh is what makes
                        // the new rows appear.
                        myAdapter.notifyDataSetChanged()
                    }

                    override fun onError(anError: ANError?) {
                        // Shows the library's error message and leaves the list as it was.
                        Toast.makeText(applicationContext, anError?.message, Toast.LENGTH_LONG).show()
                    }
                })

    }

    /**
     * Runs for any tap in whichever menu was inflated, and ids not matched below only close the
     * drawer; always returns true so the tapped item is shown as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val sp = getSharedPreferences("activity", MODE_PRIVATE)
        val mobile = sp.getString("mobile", "")

        // For example, mobile "12345" becomes "MTIzNDU=", and the DEFAULT flag also appends a line
        // break. This value is computed on every tap, even when no share item was chosen.
        val bytes = mobile?.toByteArray(Charset.forName("UTF-8"))
        val result = Base64.encodeToString(bytes, Base64.DEFAULT)


        // The two links differ only in the query key: nav_share sends this r link and nav_share1
        // sends the m link below.
        val base_url = "https://www.shopfront.example/market/?r=$result"

        val base_url1 = "https://www.shopfront.example/market/?m=$result"


        // Handle navigation view item clicks here.
        when (item.itemId) {
            // Three ids, nav_merchant, nav_dashboard and nav_go_back, all open MerchantDashboard.
            R.id.nav_merchant -> {
                val intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }
            R.id.nav_dashboard -> {
                val intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }
            R.id.nav_store -> {
                val intent = Intent(this, MerchantAddress::class.java)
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
            R.id.nav_edit_products -> {
                val intent = Intent(this, EditProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_clean -> {
                val intent = Intent(this, ProductsCleaning::class.java)
                startActivity(intent)
            }
            R.id.nav_dairy -> {
                val intent = Intent(this, ProductsDairy::class.java)
                startActivity(intent)
            }
            R.id.nav_pooja -> {
                val intent = Intent(this, ProductsPooja::class.java)
                startActivity(intent)
            }
            R.id.nav_meat -> {
                val intent = Intent(this, ProductsMeat::class.java)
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
            R.id.nav_pulses -> {
                val intent = Intent(this, ProductsDals::class.java)
                startActivity(intent)
            }
            R.id.nav_fish -> {
                val intent = Intent(this, ProductFish::class.java)
                startActivity(intent)
            }
            R.id.nav_spice -> {
                val intent = Intent(this, ProductsSpices::class.java)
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
            R.id.nav_toiletries -> {
                val intent = Intent(this, ProductsToiletries::class.java)
                startActivity(intent)
            }
            R.id.nav_nuts -> {
                val intent = Intent(this, ProductsNuts::class.java)
                startActivity(intent)
            }
            R.id.nav_all_products -> {
                val intent = Intent(this, ShowAllProducts::class.java)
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
            R.id.nav_delivery -> {
                val intent = Intent(this, DeliveryAddress::class.java)
                startActivity(intent)
            }
            // Starts a new History on top of this one, and that new instance fetches the list
            // again.
            R.id.nav_history -> {
                val intent = Intent(this, History::class.java)
                startActivity(intent)
            }
            R.id.nav_change -> {
                val intent = Intent(this, ChangePassword::class.java)
                startActivity(intent)
            }

            R.id.nav_pending -> {
                val intent = Intent(this, PendingOrders::class.java)
                startActivity(intent)
            }
            // Logout opens Signout as an ordinary screen, and this activity stays in the back
            // stack.
            R.id.nav_logout -> {
                val intent = Intent(this, Signout::class.java)
                startActivity(intent)
            }
            // The merchant switch leads to Products rather than to a merchant screen.
            R.id.nav_merchant_switch -> {
                val intent = Intent(this, Products::class.java)
                startActivity(intent)
            }
            R.id.nav_go_back -> {
                val intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }
            R.id.nav_upi -> {
                val intent = Intent(this, Merchant::class.java)
                startActivity(intent)
            }
            R.id.nav_list_orders -> {
                val intent = Intent(this, ListOrders::class.java)
                startActivity(intent)
            }
            R.id.nav_list_customers -> {
                val intent = Intent(this, ListCustomers::class.java)
                startActivity(intent)
            }
            R.id.nav_today -> {
                val intent = Intent(this, TodaySales::class.java)
                startActivity(intent)
            }
            R.id.nav_stock -> {
                val intent = Intent(this, StockInventory::class.java)
                startActivity(intent)
            }
            R.id.nav_add_stock -> {
                val intent = Intent(this, AddStock::class.java)
                startActivity(intent)
            }
            R.id.nav_bulk -> {
                val intent = Intent(this, BulkDemand::class.java)
                startActivity(intent)


            }

            // Builds a plain-text share; the subject and body have the same lines, but the body
            // adds full stops and ends with the r link.
            R.id.nav_share -> {

                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.putExtra(Intent.EXTRA_SUBJECT, "Shop online your daily needs."+"\n"+"+Buy Vegetables onlline"+"\n"+"+Buy Groceries onlline"+"\n"+"+Save time - Save money."+"\n")
                intent.putExtra(Intent.EXTRA_TEXT,"Shop online your daily needs."+"\n"+"+Buy Vegetables onlline."+"\n"+"+Buy Groceries onlline."+"\n"+"+Save time - Save money."+"\n"+base_url)
                intent.type = "text/plain"
                // Always shows the system chooser, with no title, instead of opening a default
                // app.
                startActivity(Intent.createChooser(intent, null))
            }

            // Same message as nav_share, except the body ends with the m link.
            R.id.nav_share1 -> {

                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.putExtra(Intent.EXTRA_SUBJECT, "Shop online your daily needs."+"\n"+"+Buy Vegetables onlline"+"\n"+"+Buy Groceries onlline"+"\n"+"+Save time - Save money."+"\n")
                intent.putExtra(Intent.EXTRA_TEXT,"Shop online your daily needs."+"\n"+"+Buy Vegetables onlline."+"\n"+"+Buy Groceries onlline."+"\n"+"+Save time - Save money."+"\n"+base_url1)
                intent.type = "text/plain"
                startActivity(Intent.createChooser(intent, null))

            }
        }
        // Runs after every branch, including unmatched ids, so the drawer closes even when a new
        // screen has been started.
        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }

}
