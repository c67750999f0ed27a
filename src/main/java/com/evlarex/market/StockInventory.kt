/*
 * Stock inventory screen that sets up a toolbar, a drawer toggle and a navigation drawer whose
 * header shows the full name stored in the "activity" preferences. Drawer selections are handled
 * here: most start another screen, and the two share items send a text whose referral link is
 * built from the stored mobile number. The name is read once in onCreate, while the mobile is read
 * again at each selection, so the links use whatever number is stored at that moment. onCreate
 * must finish before selections arrive, since the handler closes the drawer through a field that
 * onCreate assigns.
 */
package com.evlarex.market

import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.MenuItem
import android.widget.TextView

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.material.navigation.NavigationView

class StockInventory : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * These three are assigned in onCreate; drawerLayout is used again in
     * onNavigationItemSelected, which can only fire after onCreate registers the listener.
     */
    lateinit var toolbar :Toolbar
    lateinit var drawerLayout: DrawerLayout
    lateinit var navView :NavigationView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stock_inventory)
        //Navbar
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)
        // The toggle ties the toolbar's navigation button to the drawer; the two zeros fill its
        // open and close content-description resource parameters.
        var toggle =ActionBarDrawerToggle(this,drawerLayout,toolbar,0,0)
        drawerLayout.addDrawerListener(toggle)
        // Called after the listener is added so the toolbar icon matches the drawer's current open
        // or closed state.
        toggle.syncState()
        navView.setNavigationItemSelectedListener(this)
        val sp1=getSharedPreferences("activity",MODE_PRIVATE)
        // A missing name defaults to "", which leaves the header label blank.
        val fullname=sp1!!.getString("fullname","")
        // Index 0 is the drawer's first header view, which holds the name label.
        val headerNav = navView.getHeaderView(0)
        val mName = headerNav.findViewById<TextView>(R.id.logoname)
        mName.text = fullname
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Declared without a value; each navigation branch assigns it exactly once before starting
        // it, which Kotlin allows for a val.
        val intent : Intent
        val sp=getSharedPreferences("activity",MODE_PRIVATE)
        val mobile=sp.getString("mobile","")
        // The stored mobile's UTF-8 bytes are Base64-encoded with DEFAULT flags: "9876543210"
        // gives OTg3NjU0MzIxMA==, and DEFAULT also ends the output with a line break.
        val url_id = Base64.encodeToString(mobile!!.toByteArray(charset("UTF-8")), Base64.DEFAULT)
        // Both links carry the same encoded id and differ only in the query key, r here for the
        // customer link and m below for the merchant link.
        val customerLink = "https://www.shopfront.example/market/?r=$url_id"
        val merchantLink = "https://www.shopfront.example/market/?m=$url_id"
        // An id matched by no branch starts nothing, but still falls through to close the drawer
        // and return true.
        when(item.itemId){
            R.id.nav_dashboard -> {
                intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }
            // Starts a new instance of this same screen on top of the current one.
            R.id.nav_stock -> {
                intent = Intent(this, StockInventory::class.java)
                startActivity(intent)
            }
            R.id.nav_list_products -> {
                intent = Intent(this, ListAllProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_edit_products -> {
                intent = Intent(this, EditProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_all_products -> {
                intent = Intent(this, ShowAllProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_merchant_switch -> {
                intent = Intent(this, Products::class.java)
                startActivity(intent)
            }
            R.id.nav_list_customers -> {
                intent = Intent(this, ListCustomers::class.java)
                startActivity(intent)
            }
            R.id.nav_list_orders -> {
                intent = Intent(this, ListOrders::class.java)
                startActivity(intent)
            }
            R.id.nav_today -> {
                intent = Intent(this, TodaySales::class.java)
                startActivity(intent)
            }
            R.id.nav_pending -> {
                intent = Intent(this, PendingOrders::class.java)
                startActivity(intent)
            }
            R.id.nav_add_stock -> {
                intent = Intent(this, AddStock::class.java)
                startActivity(intent)
            }
            R.id.nav_history -> {
                intent = Intent(this, History::class.java)
                startActivity(intent)
            }
            R.id.nav_store -> {
                intent = Intent(this, MerchantAddress::class.java)
                startActivity(intent)
            }
            R.id.nav_delivery -> {
                intent = Intent(this, DeliveryAddress::class.java)
                startActivity(intent)
            }
            R.id.nav_set -> {
                intent = Intent(this, SetMinimumOrder::class.java)
                startActivity(intent)
            }
            R.id.nav_change -> {
                intent = Intent(this, ChangePassword::class.java)
                startActivity(intent)
            }
            R.id.nav_logout -> {
                intent = Intent(this, Signout::class.java)
                startActivity(intent)
            }
            R.id.nav_add_products -> {
                intent = Intent(this, AddProductsDash::class.java)
                startActivity(intent)
            }
            R.id.nav_upi -> {
                intent = Intent(this, Merchant::class.java)
                startActivity(intent)
            }
            R.id.nav_order -> {
                intent = Intent(this, OrderHistory::class.java)
                startActivity(intent)
            }
            R.id.nav_toiletries -> {
                intent = Intent(this, ProductsToiletries::class.java)
                startActivity(intent)
            }
            R.id.nav_pooja -> {
                intent = Intent(this, ProductsPooja::class.java)
                startActivity(intent)
            }
            R.id.nav_nuts -> {
                intent = Intent(this, ProductsNuts::class.java)
                startActivity(intent)
            }
            R.id.nav_fish -> {
                intent = Intent(this, ProductFish::class.java)
                startActivity(intent)
            }
            R.id.nav_dairy -> {
                intent = Intent(this, ProductsDairy::class.java)
                startActivity(intent)
            }
            R.id.nav_meat -> {
                intent = Intent(this, ProductsMeat::class.java)
                startActivity(intent)
            }
            R.id.nav_clean -> {
                intent = Intent(this, ProductsCleaning::class.java)
                startActivity(intent)
            }
            R.id.nav_oils -> {
                intent = Intent(this, ProductsOil::class.java)
                startActivity(intent)
            }
            R.id.nav_fruits -> {
                intent = Intent(this, Fruits::class.java)
                startActivity(intent)
            }
            R.id.nav_spice -> {
                intent = Intent(this, ProductsSpices::class.java)
                startActivity(intent)
            }
            R.id.nav_pulses -> {
                intent = Intent(this, ProductsDals::class.java)
                startActivity(intent)
            }
            R.id.nav_rice -> {
                intent = Intent(this, ProductsRice::class.java)
                startActivity(intent)
            }
            R.id.nav_veg -> {
                intent = Intent(this, ProductsVegetables::class.java)
                startActivity(intent)
            }
            R.id.nav_bulk -> {
                intent = Intent(this, BulkDemand::class.java)
                startActivity(intent)
            }
            // nav_merchant and nav_go_back open the same dashboard as nav_dashboard.
            R.id.nav_merchant -> {
                intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }
            R.id.nav_go_back -> {
                intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }
            // Shares the merchant link; nav_share below sends the same text with the customer link
            // instead.
            R.id.nav_share1 -> {
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.putExtra(Intent.EXTRA_SUBJECT,"Shop online your daily needs.\n+Buy Vegetables onlline\n+Buy Groceries onlline\n+Save time - Save money.\n")
                shareIntent.putExtra(Intent.EXTRA_TEXT,"Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money.\n$merchantLink")
                shareIntent.type = "text/plain"
                // With a null title the system chooser still opens, so the user picks the target
                // app each time.
                startActivity(Intent.createChooser(shareIntent, null))
            }
            R.id.nav_share -> {
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.putExtra(Intent.EXTRA_SUBJECT,"Shop online your daily needs.\n+Buy Vegetables onlline\n+Buy Groceries onlline\n+Save time - Save money.\n")
                shareIntent.putExtra(Intent.EXTRA_TEXT,"Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money.\n$customerLink")
                shareIntent.type = "text/plain"
                startActivity(Intent.createChooser(shareIntent, null))
            }
        }
        // Runs after every selection, including share items and unmatched ids.
        drawerLayout.closeDrawer(GravityCompat.START)
        // Returning true marks the item as handled, so the drawer shows it as selected.
        return true
    }
}
