/*
 * Shows a screen with a toolbar and a left navigation drawer whose header carries the user's saved
 * full name, and turns each drawer tap into a screen change or a share action. onCreate wires the
 * views into the three lateinit fields and registers this activity as the drawer's listener. That
 * is why onNavigationItemSelected, which closes drawerLayout, can only run after onCreate. The
 * name and the mobile number both come from the private SharedPreferences file "activity". The
 * mobile number is Base64-encoded into the two links used by the share items.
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

class ListProduct : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    /**
     * These fields stay unset until onCreate assigns them; touching one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var drawerLayout: DrawerLayout
    lateinit var toolbar: Toolbar
    lateinit var navView: NavigationView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The lookups below expect toolbar, drawer_layout and nav_view in this layout, and
        // logoname in the drawer header.
        setContentView(R.layout.activity_list_products)

        toolbar = findViewById(R.id.toolbar)
        // The toolbar becomes the action bar before the toggle is created, and the toggle then
        // shows its drawer indicator there.
        setSupportActionBar(toolbar)
        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)

        // The toggle makes the toolbar's navigation button open and close the drawer; it also
        // listens for drawer movement once it is added below.
        val toggle = ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                0,
                0
        )
        drawerLayout.addDrawerListener(toggle)
        // Calling syncState after the listener is added aligns the indicator with the drawer's
        // actual open or closed state, including after recreation.
        toggle.syncState()
        navView.setNavigationItemSelectedListener(this)

        // The file name and keys must match the code that
        // stores the user's details.
        val myPrefs = this.getSharedPreferences("activity", MODE_PRIVATE)
        // A missing fullname yields the empty default, so the header label shows nothing.
        val sName = myPrefs.getString("fullname", "")
        // getHeaderView(0) returns the first header attached to the navigation view, where the
        // name label lives.
        val hView = navView.getHeaderView(0)
        val textNav : TextView = hView.findViewById(R.id.logoname)
        textNav.text = sName
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // The mobile number and both links are computed on every selection, whatever the item, so
        // the share items always use the currently stored number.
        val myPrefs = this.getSharedPreferences("activity", MODE_PRIVATE)
        val mobile = myPrefs.getString("mobile", "")
        // Worked case: a mobile of "123" becomes the bytes 0x31 0x32 0x33, and Base64 encodes
        // these as MTIz for the query value.
        val data: ByteArray? = mobile?.toByteArray(Charset.forName("UTF-8"))
        val encode = Base64.encodeToString(data, Base64.DEFAULT)
        // The r link is attached by nav_share and the m link by nav_share1; both hold the same
        // encoded value.
        val acceptReferralUrl = "https://www.store.example/market/?r=$encode"
        val addShopUrl = "https://www.store.example/market/?m=$encode"
        // Ids missing from this when block launch nothing, yet the drawer is still closed and the
        // tap is still reported as handled.
        when (item.itemId) {
            R.id.nav_set -> {
                val intent = Intent(this, SetMinimumOrder::class.java)
                startActivity(intent)
            }
            R.id.nav_go_back -> {
                // The same MerchantDashboard screen is reached from nav_go_back, nav_dashboard and
                // nav_merchant.
                val intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }
            R.id.nav_list_orders -> {
                // Opens the ListOrders screen, which carries the same drawer and handler as this
                // one.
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
                // Builds an implicit plain-text send, so any app that accepts shared text can
                // deliver the message with the referral link.
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.putExtra(Intent.EXTRA_SUBJECT, "Shop online your daily needs.\n" + "+Buy Vegetables onlline\n" + "+Buy Groceries onlline\n" + "+Save time - Save money.\n")
                intent.putExtra(Intent.EXTRA_TEXT, "Shop online your daily needs.\n" + "+Buy Vegetables onlline.\n" + "+Buy Groceries onlline.\n" + "+Save time - Save money.\n" + acceptReferralUrl)
                intent.type = "text/plain"
                // With a null chooser title the system supplies its own, and the user chooses the
                // receiving app each time.
                startActivity(Intent.createChooser(intent, null))
            }
            R.id.nav_share1 -> {
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.putExtra(Intent.EXTRA_SUBJECT, "Shop online your daily needs.\n" + "+Buy Vegetables onlline\n" + "+Buy Groceries onlline\n" + "+Save time - Save money.\n")
                // Sends the same wording as nav_share, but it ends with the m= shop link instead
                // of the r= link.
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
                // Logging out is left to the Signout screen; this handler removes no stored
                // values.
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
        // The drawer is closed after startActivity, so returning to this screen finds the drawer
        // shut.
        drawerLayout.closeDrawer(GravityCompat.START)
        // Returning true tells the navigation view to show the tapped item as selected.
        return true
    }
}
