/*
 * Builds a screen with a side navigation drawer whose header shows the user's stored full name,
 * and whose menu items open other screens or the system share sheet. onCreate wires the toolbar,
 * drawer toggle and menu listener, and fills the header from the "activity" shared preferences.
 * onNavigationItemSelected reads the stored mobile number from that same preferences file, turns
 * it into two share links, and then either starts the activity matching the tapped item or sends
 * one of those links as plain text. Every selection ends by closing the drawer.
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

/**
 * The activity is its own drawer menu listener, so every tap on a navigation item comes back to
 * onNavigationItemSelected below.
 */
class UploadImage : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    /**
     * Set in onCreate; onNavigationItemSelected uses it to close the drawer, so reading it before
     * onCreate has run throws an uninitialized-property exception.
     */
    lateinit var drawerLayout: DrawerLayout
    lateinit var navView: NavigationView
    lateinit var toolbar: Toolbar


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated before the findViewById calls below, since those look up
        // views inside it.
        setContentView(R.layout.activity_upload_image)

        toolbar = findViewById(R.id.toolbar)
        // The toolbar has to be the support action bar before the drawer toggle is built, so the
        // toggle can put its menu icon on it.
        setSupportActionBar(toolbar)

        drawerLayout = findViewById(R.id.drawer_layout)

        navView = findViewById(R.id.nav_view)

        val toggle = ActionBarDrawerToggle(
            this, drawerLayout, toolbar, 0, 0
        )

        // Registering the toggle as a drawer listener lets its icon follow the drawer as it opens
        // and closes.
        drawerLayout.addDrawerListener(toggle)

        // Brings the toggle's icon in line with the drawer's current open or closed state, for
        // example after the activity is recreated with the drawer open.
        toggle.syncState()

        // The activity receives the menu selections.
        navView.setNavigationItemSelectedListener(this)

        // Private mode means only this app can read the file; onNavigationItemSelected opens the
        // same file by the same name.
        val sp = getSharedPreferences("activity", MODE_PRIVATE)
        // With no stored full name the default empty string is used, so the header shows blank
        // text rather than failing.
        val name: String? = sp.getString("fullname", "")

        // Index 0 is the first header view attached to the navigation view, which is the one
        // holding the logoname text view.
        val headerView = navView.getHeaderView(0)
        val txtuser = headerView.findViewById<TextView>(R.id.logoname)
        txtuser.text = name



    }


    /**
     * Both share links are built on every call, even when the tapped item only opens another
     * screen. The when block picks at most one action; the drawer is then closed and true is
     * returned so the item counts as handled.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // The preferences are read again on each tap, so a mobile number saved after onCreate
        // still reaches the share links.
        val sp = getSharedPreferences("activity", MODE_PRIVATE)
        val mobile: String? = sp.getString("mobile", "")

        // The stored mobile number, Base64-encoded, identifies the sender in the share links
        val bytes1 = mobile?.toByteArray(Charset.forName("UTF-8"))
        val sender = Base64.encodeToString(bytes1, Base64.DEFAULT)

        // Both links carry the same encoded value and differ only in the query key: urlr, under r,
        // goes with nav_share; urlm, under m, goes with nav_share1.
        val urlr = "https://www.shop.example/market/?r=$sender"
        val urlm = "https://www.shop.example/market/?m=$sender"

        // The when has no else branch, so an item id not listed here starts nothing and only
        // closes the drawer.
        when (item.itemId) {

            R.id.nav_rice -> {
                val i = Intent(this, ProductsRice::class.java)
                startActivity(i)
            }

            R.id.nav_nuts -> {
                val i = Intent(this, ProductsNuts::class.java)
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

            R.id.nav_veg -> {
                val i = Intent(this, ProductsVegetables::class.java)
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

            R.id.nav_spice -> {
                val i = Intent(this, ProductsSpices::class.java)
                startActivity(i)
            }

            R.id.nav_dairy -> {
                val i = Intent(this, ProductsDairy::class.java)
                startActivity(i)
            }

            R.id.nav_meat -> {
                val i = Intent(this, ProductsMeat::class.java)
                startActivity(i)
            }

            R.id.nav_clean -> {
                val i = Intent(this, ProductsCleaning::class.java)
                startActivity(i)
            }

            R.id.nav_toiletries -> {
                val i = Intent(this, ProductsToiletries::class.java)
                startActivity(i)
            }

            R.id.nav_pooja -> {
                val i = Intent(this, ProductsPooja::class.java)
                startActivity(i)
            }


            // nav_dashboard, nav_merchant and nav_go_back all open MerchantDashboard.
            R.id.nav_dashboard -> {
                val i = Intent(this, MerchantDashboard::class.java)
                startActivity(i)
            }


            R.id.nav_add_products -> {
                val i = Intent(this, AddProductsDash::class.java)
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

            R.id.nav_bulk -> {
                val i = Intent(this, BulkDemand::class.java)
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

            R.id.nav_all_products -> {
                val i = Intent(this, ShowAllProducts::class.java)
                startActivity(i)
            }


            // Shares the r link as plain text. Wrapping the intent in createChooser with a null
            // title shows the system picker every time, instead of going straight to a saved
            // default app.
            R.id.nav_share -> {
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    "Shop online your daily needs.\n+Buy Vegetables onlline\n+Buy Groceries onlline\n+Save time - Save money.\n"
                )
                shareIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money." + "\n" + urlr
                )
                shareIntent.type = "text/plain"
                startActivity(Intent.createChooser(shareIntent, null))
            }

            // Same share message as nav_share, but its text ends with the m link instead of the r
            // link.
            R.id.nav_share1 -> {
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    "Shop online your daily needs.\n+Buy Vegetables onlline\n+Buy Groceries onlline\n+Save time - Save money.\n"
                )
                shareIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money." + "\n" + urlm
                )
                shareIntent.type = "text/plain"
                startActivity(Intent.createChooser(shareIntent, null))
            }


            // This item opens the Products screen, not a merchant screen.
            R.id.nav_merchant_switch -> {
                val i = Intent(this, Products::class.java)
                startActivity(i)
            }

            R.id.nav_merchant -> {
                val i = Intent(this, MerchantDashboard::class.java)
                startActivity(i)
            }

            R.id.nav_set -> {
                val i = Intent(this, SetMinimumOrder::class.java)
                startActivity(i)
            }

            R.id.nav_upi -> {
                val i = Intent(this, Merchant::class.java)
                startActivity(i)
            }

            R.id.nav_change -> {
                val i = Intent(this, ChangePassword::class.java)
                startActivity(i)
            }

            R.id.nav_logout -> {
                val i = Intent(this, Signout::class.java)
                startActivity(i)
            }


            R.id.nav_edit_products -> {
                val i = Intent(this, EditProducts::class.java)
                startActivity(i)
            }

            R.id.nav_list_products -> {
                val i = Intent(this, ListAllProducts::class.java)
                startActivity(i)
            }



            R.id.nav_history -> {
                val i = Intent(this, History::class.java)
                startActivity(i)
            }

            R.id.nav_today -> {
                val i = Intent(this, TodaySales::class.java)
                startActivity(i)
            }

            R.id.nav_order -> {
                val i = Intent(this, OrderHistory::class.java)
                startActivity(i)
            }

            R.id.nav_list_customers -> {
                val i = Intent(this, ListCustomers::class.java)
                startActivity(i)
            }

            R.id.nav_go_back -> {
                val i = Intent(this, MerchantDashboard::class.java)
                startActivity(i)
            }

            R.id.nav_list_orders -> {
                val i = Intent(this, ListOrders::class.java)
                startActivity(i)
            }

            R.id.nav_pending -> {
                val i = Intent(this, PendingOrders::class.java)
                startActivity(i)
            }
        }
        // Runs after any item, matched or not, so the drawer never stays open after a selection.
        drawerLayout.closeDrawer(GravityCompat.START)

        // Returning true tells the navigation view the selection was handled, so it shows the
        // tapped item as selected.
        return true
    }
}
