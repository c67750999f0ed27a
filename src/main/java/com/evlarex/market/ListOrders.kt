/*
 * Sets up a screen with a toolbar and a left navigation drawer, fills the drawer header with the
 * user's saved full name, and sends drawer taps on to other screens. onCreate has to run first. It
 * assigns the three lateinit views and registers this activity as the drawer's item listener, so
 * onNavigationItemSelected can only fire afterwards and can rely on drawerLayout. Both methods
 * read the same private SharedPreferences file, "activity". The selection handler also turns the
 * stored mobile number into two share links before it dispatches on the tapped item id.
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

import java.nio.charset.Charset

class ListOrders : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    /**
     * These three are assigned in onCreate; reading any of them before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var drawerLayout: DrawerLayout
    lateinit var toolbar: Toolbar
    lateinit var navView: NavigationView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must contain the toolbar, drawer_layout and nav_view ids, and the drawer
        // header must contain logoname, or the lookups below fail.
        setContentView(R.layout.activity_list_orders)

        toolbar = findViewById(R.id.toolbar)
        // The toolbar is installed as the action bar before the toggle is built, so the toggle can
        // place its drawer indicator on that toolbar.
        setSupportActionBar(toolbar)
        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)

        // Ties the toolbar's navigation button to the drawer, so tapping the button opens or
        // closes the drawer.
        val toggle = ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                0,
                0
        )
        drawerLayout.addDrawerListener(toggle)
        // syncState runs after the listener is added, so the indicator matches whether the drawer
        // is open right now, including after the state is restored.
        toggle.syncState()
        navView.setNavigationItemSelectedListener(this)

        // The file name "activity" must match the name used by
        // whatever writes "fullname" and "mobile".
        val myPrefs = this.getSharedPreferences("activity", MODE_PRIVATE)
        // If no fullname is stored, the empty default is used and the header label stays blank.
        val sName = myPrefs.getString("fullname", "")
        // Index 0 is the first header view attached to the navigation view.
        val hView = navView.getHeaderView(0)
        val textNav : TextView = hView.findViewById(R.id.logoname)
        textNav.text = sName
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // The preferences and both links are rebuilt on every tap, even for items that share
        // nothing, so a newly saved mobile number is picked up without recreating the screen.
        val myPrefs = this.getSharedPreferences("activity", MODE_PRIVATE)
        val mobile = myPrefs.getString("mobile", "")
        // For example, a stored mobile of "123" gives the UTF-8 bytes 0x31 0x32 0x33, which Base64
        // encodes as MTIz before the value is placed after r= or m=.
        val data: ByteArray? = mobile?.toByteArray(Charset.forName("UTF-8"))
        val encode = Base64.encodeToString(data, Base64.DEFAULT)
        // The referral link and the shop link carry the same encoded mobile; they differ only in
        // the query parameter, r or m.
        val acceptReferralUrl = "https://www.store.example/market/?r=$encode"
        val addShopUrl = "https://www.store.example/market/?m=$encode"
        // An item id not listed here starts nothing, but the drawer still closes and true is still
        // returned.
        when (item.itemId) {
            R.id.nav_set -> {
                val intent = Intent(this, SetMinimumOrder::class.java)
                startActivity(intent)
            }
            R.id.nav_go_back -> {
                // nav_go_back, nav_dashboard and nav_merchant all open MerchantDashboard.
                val intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }
            R.id.nav_list_orders -> {
                // Starts a new copy of this same screen on top of the current one.
                val intent = Intent(this, ListOrders::class.java)
                startActivity(intent)
            }
            R.id.nav_add_stock -> {
                val intent = Intent(this, AddStock::class.java)
                startActivity(intent)
            }
            R.id.nav_add_products -> {
                val intent = Intent(this, AddProductsDash::class.java)
                startActivity(intent)
            }
            R.id.nav_upi -> {
                val intent = Intent(this, Merchant::class.java)
                startActivity(intent)
            }
            R.id.nav_merchant_switch -> {
                val intent = Intent(this, Products::class.java)
                startActivity(intent)
            }
            R.id.nav_list_customers -> {
                val intent = Intent(this, ListCustomers::class.java)
                startActivity(intent)
            }
            R.id.nav_order -> {
                val intent = Intent(this, OrderHistory::class.java)
                startActivity(intent)
            }
            R.id.nav_history -> {
                val intent = Intent(this, History::class.java)
                startActivity(intent)
            }
            R.id.nav_today -> {
                val intent = Intent(this, TodaySales::class.java)
                startActivity(intent)
            }
            R.id.nav_delivery -> {
                val intent = Intent(this, DeliveryAddress::class.java)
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
            R.id.nav_share -> {
                // An implicit ACTION_SEND of plain text lets any app that accepts shared text
                // receive the message with the referral link.
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.putExtra(Intent.EXTRA_SUBJECT, "Shop online your daily needs.\n" + "+Buy Vegetables onlline\n" + "+Buy Groceries onlline\n" + "+Save time - Save money.\n")
                intent.putExtra(Intent.EXTRA_TEXT, "Shop online your daily needs.\n" + "+Buy Vegetables onlline.\n" + "+Buy Groceries onlline.\n" + "+Save time - Save money.\n" + acceptReferralUrl)
                intent.type = "text/plain"
                // Passing null as the chooser title leaves the title to the system, and the
                // chooser lets the user pick a target app each time.
                startActivity(Intent.createChooser(intent, null))
            }
            R.id.nav_share1 -> {
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.putExtra(Intent.EXTRA_SUBJECT, "Shop online your daily needs.\n" + "+Buy Vegetables onlline\n" + "+Buy Groceries onlline\n" + "+Save time - Save money.\n")
                // Sends the same message as nav_share, but it ends with the m= shop link instead
                // of the r= referral link.
                intent.putExtra(Intent.EXTRA_TEXT, "Shop online your daily needs.\n" + "+Buy Vegetables onlline.\n" + "+Buy Groceries onlline.\n" + "+Save time - Save money.\n" + addShopUrl)
                intent.type = "text/plain"
                startActivity(Intent.createChooser(intent, null))
            }
            R.id.nav_dashboard -> {
                val intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }
            R.id.nav_merchant -> {
                val intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }
            R.id.nav_stock -> {
                val intent = Intent(this, StockInventory::class.java)
                startActivity(intent)
            }
            R.id.nav_bulk -> {
                val intent = Intent(this, BulkDemand::class.java)
                startActivity(intent)
            }
            R.id.nav_pending -> {
                val intent = Intent(this, PendingOrders::class.java)
                startActivity(intent)
            }
            R.id.nav_logout -> {
                // Logging out is left to the Signout screen; nothing stored is cleared here.
                val intent = Intent(this, Signout::class.java)
                startActivity(intent)
            }
            R.id.nav_all_products -> {
                val intent = Intent(this, ShowAllProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_nuts -> {
                val intent = Intent(this, ProductsNuts::class.java)
                startActivity(intent)
            }
            R.id.nav_oils -> {
                val intent = Intent(this, ProductsOil::class.java)
                startActivity(intent)
            }
            R.id.nav_edit_products -> {
                val intent = Intent(this, EditProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_veg -> {
                val intent = Intent(this, ProductsVegetables::class.java)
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
            R.id.nav_dairy -> {
                val intent = Intent(this, ProductsDairy::class.java)
                startActivity(intent)
            }
            R.id.nav_rice -> {
                val intent = Intent(this, ProductsRice::class.java)
                startActivity(intent)
            }
            R.id.nav_clean -> {
                val intent = Intent(this, ProductsCleaning::class.java)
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
            R.id.nav_list_products -> {
                val intent = Intent(this, ListAllProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_spice -> {
                val intent = Intent(this, ProductsSpices::class.java)
                startActivity(intent)
            }
            R.id.nav_pulses -> {
                val intent = Intent(this, ProductsDals::class.java)
                startActivity(intent)
            }
        }
        // The drawer closes after the next screen has been started, so coming back here shows this
        // screen with the drawer shut.
        drawerLayout.closeDrawer(GravityCompat.START)
        // Returning true marks the tapped item as the selected one in the navigation view.
        return true
    }
}
