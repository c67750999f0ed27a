/*
 * Shows a screen inside a navigation drawer whose menu routes the user around the app: most items
 * open another activity, and two items share an invite link through the system chooser. onCreate
 * must run first, because it assigns the lateinit drawer, navigation view and toolbar that
 * onNavigationItemSelected later reads and closes. Both methods read the private "activity"
 * preferences: onCreate reads the full name for the drawer header, and the listener reads the
 * mobile number that goes into the links. The class does no pricing work of its own; it only wires
 * up the drawer and routes menu taps.
 */
package com.evlarex.market

import android.content.Intent
import android.content.SharedPreferences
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

/**
 * Registers itself as the drawer's item listener, so one instance handles both the layout setup
 * and the menu routing.
 */
class SetPrice : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    /**
     * These three fields are set in onCreate after setContentView; reading any of them earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var drawerLayout: DrawerLayout
    lateinit var navView: NavigationView
    lateinit var toolbar: Toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must contain toolbar, drawer_layout and nav_view ids, because the lookups
        // below assign straight into non-null fields.
        setContentView(R.layout.activity_set_price)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)
        // The two zeros are the open and close content-description resource ids; the toggle ties
        // the toolbar's navigation button to drawerLayout.
        val toggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0)
        // As a drawer listener, the toggle updates its icon while the drawer slides; syncState
        // then sets the icon to match the drawer's current open or closed state.
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        navView.setNavigationItemSelectedListener(this)
        // Private "activity" preferences hold the signed-in user's details; if "fullname" is
        // missing, the default empty string leaves the header label blank.
        val shared : SharedPreferences = getSharedPreferences("activity", MODE_PRIVATE)
        val username = shared.getString("fullname", "")
        // Index 0 is the first header view in the navigation view, and it must contain a logoname
        // TextView.
        val hView =  this.navView.getHeaderView(0)
        val logo : TextView = hView.findViewById(R.id.logoname)
        logo.setText(username)
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Preferences are re-read on every tap, so a mobile number stored after onCreate is still
        // picked up here.
        val share: SharedPreferences = getSharedPreferences("activity", MODE_PRIVATE)
        val number = share.getString("mobile", "")
        // The stored mobile number, Base64-encoded, identifies the sharer in the invite links
        val code: String = Base64.encodeToString(number?.toByteArray(Charset.forName("UTF-8")), Base64.DEFAULT)
        // For a stored mobile of 12345, code is MTIzNDU= followed by the line break that
        // Base64.DEFAULT appends, and both URLs embed it unescaped, url under r and url1 under m.
        // Both are built for every item, though only the two share branches use them.
        val url = "https://shop.example/market/?r=$code"
        val url1 = "https://shop.example/market/?m=$code"
        // There is no else branch, so an unmatched id simply falls through to closing the drawer.
        // Each activity branch starts a plain intent with no flags and does not finish this
        // activity.
        when (item.itemId) {
            R.id.nav_all_products -> {
                val i = Intent(this, ShowAllProducts::class.java)
                startActivity(i)
            }
            R.id.nav_add_stock -> {
                val i = Intent(this, AddStock::class.java)
                startActivity(i)
            }
            R.id.nav_stock -> {
                val i = Intent(this, StockInventory::class.java)
                startActivity(i)
            }
            R.id.nav_store -> {
                val i = Intent(this, MerchantAddress::class.java)
                startActivity(i)
            }
            R.id.nav_delivery -> {
                val i = Intent(this, DeliveryAddress::class.java)
                startActivity(i)
            }
            R.id.nav_change -> {
                val i = Intent(this, ChangePassword::class.java)
                startActivity(i)
            }
            R.id.nav_veg -> {
                val i = Intent(this, ProductsVegetables::class.java)
                startActivity(i)
            }
            R.id.nav_edit_products -> {
                val i = Intent(this, EditProducts::class.java)
                startActivity(i)
            }
            // nav_merchant, nav_dashboard and nav_go_back all open MerchantDashboard.
            R.id.nav_merchant -> {
                val i = Intent(this, MerchantDashboard::class.java)
                startActivity(i)
            }
            R.id.nav_list_products -> {
                val i = Intent(this, ListAllProducts::class.java)
                startActivity(i)
            }
            R.id.nav_order -> {
                val i = Intent(this, OrderHistory::class.java)
                startActivity(i)
            }
            R.id.nav_history -> {
                val i = Intent(this, History::class.java)
                startActivity(i)
            }
            R.id.nav_set -> {
                val i = Intent(this, SetMinimumOrder::class.java)
                startActivity(i)
            }
            R.id.nav_merchant_switch -> {
                val i = Intent(this, Products::class.java)
                startActivity(i)
            }
            R.id.nav_fruits -> {
                val i = Intent(this, Fruits::class.java)
                startActivity(i)
            }
            R.id.nav_fish -> {
                val i = Intent(this, ProductFish::class.java)
                startActivity(i)
            }
            R.id.nav_meat -> {
                val i = Intent(this, ProductsMeat::class.java)
                startActivity(i)
            }
            R.id.nav_dairy -> {
                val i = Intent(this, ProductsDairy::class.java)
                startActivity(i)
            }
            R.id.nav_rice -> {
                val i = Intent(this, ProductsRice::class.java)
                startActivity(i)
            }
            R.id.nav_pulses -> {
                val i = Intent(this, ProductsDals::class.java)
                startActivity(i)
            }
            R.id.nav_oils -> {
                val i = Intent(this, ProductsOil::class.java)
                startActivity(i)
            }
            R.id.nav_nuts -> {
                val i = Intent(this, ProductsNuts::class.java)
                startActivity(i)
            }
            R.id.nav_bulk -> {
                val i = Intent(this, BulkDemand::class.java)
                startActivity(i)
            }
            R.id.nav_today -> {
                val i = Intent(this, TodaySales::class.java)
                startActivity(i)
            }
            R.id.nav_clean -> {
                val i = Intent(this, ProductsCleaning::class.java)
                startActivity(i)
            }
            R.id.nav_spice -> {
                val i = Intent(this, ProductsSpices::class.java)
                startActivity(i)
            }
            R.id.nav_pooja -> {
                val i = Intent(this, ProductsPooja::class.java)
                startActivity(i)
            }
            R.id.nav_dashboard -> {
                val i = Intent(this, MerchantDashboard::class.java)
                startActivity(i)
            }
            R.id.nav_toiletries -> {
                val i = Intent(this, ProductsToiletries::class.java)
                startActivity(i)
            }
            // An implicit ACTION_SEND of type text/plain lets any app that accepts plain text
            // receive the message; createChooser with a null title shows the chooser's default
            // heading.
            R.id.nav_share -> {
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.putExtra(
                        Intent.EXTRA_SUBJECT, "Shop online your daily needs.\n" +
                        "+Buy Vegetables onlline\n" +
                        "+Buy Groceries onlline\n" +
                        "+Save time - Save money.\n"
                )
                // The body repeats the subject lines with full stops added and then appends url,
                // the r-parameter link, after the last line break.
                intent.putExtra(
                        Intent.EXTRA_TEXT, "Shop online your daily needs.\n" +
                        "+Buy Vegetables onlline.\n" +
                        "+Buy Groceries onlline.\n" +
                        "+Save time - Save money.\n" + url
                )
                intent.type = "text/plain"
                startActivity(Intent.createChooser(intent, null))
            }
            // Logging out is handed to the Signout activity; nothing in this method clears the
            // stored preferences.
            R.id.nav_logout -> {
                val i = Intent(this, Signout::class.java)
                startActivity(i)
            }
            R.id.nav_add_products -> {
                val i = Intent(this, AddProductsDash::class.java)
                startActivity(i)
            }
            R.id.nav_upi -> {
                val i = Intent(this, Merchant::class.java)
                startActivity(i)
            }
            R.id.nav_go_back -> {
                val i = Intent(this, MerchantDashboard::class.java)
                startActivity(i)
            }
            // Sends the same message as nav_share, except the body ends with url1, the m-parameter
            // link, instead of the r one.
            R.id.nav_share1 -> {
                val intent1 = Intent()
                intent1.action = Intent.ACTION_SEND
                intent1.putExtra(
                        Intent.EXTRA_SUBJECT, "Shop online your daily needs.\n" +
                        "+Buy Vegetables onlline\n" +
                        "+Buy Groceries onlline\n" +
                        "+Save time - Save money.\n"
                )
                intent1.putExtra(
                        Intent.EXTRA_TEXT, "Shop online your daily needs.\n" +
                        "+Buy Vegetables onlline.\n" +
                        "+Buy Groceries onlline.\n" +
                        "+Save time - Save money.\n" + url1
                )
                intent1.type = "text/plain"
                startActivity(Intent.createChooser(intent1, null))
            }
            R.id.nav_pending -> {
                val i = Intent(this, PendingOrders::class.java)
                startActivity(i)
            }
            R.id.nav_list_customers -> {
                val i = Intent(this, ListCustomers::class.java)
                startActivity(i)
            }
            R.id.nav_list_orders -> {
                val i = Intent(this, ListOrders::class.java)
                startActivity(i)
            }
        }
        // This runs after whichever branch matched, or none, so the drawer is already closed if
        // the user comes back to this screen.
        drawerLayout.closeDrawer(GravityCompat.START)
        // Returning true tells NavigationView to show the tapped item as selected, for every id,
        // including ones the when does not handle.
        return true
    }
}
