/*
 * Hosts a screen whose toolbar drives a left-side navigation drawer, and routes each drawer
 * selection either to another activity or to a share sheet. onCreate inflates the layout, installs
 * the toolbar as the action bar, and links the drawer to the toolbar through a toggle. It then
 * registers itself as the drawer's item listener. onNavigationItemSelected maps each menu id to
 * one destination class, or for the two share items sends text ending in a link built from a
 * Base64-encoded value read from the "activity" preferences file. After handling any item it
 * closes the drawer.
 */
package com.evlarex.market

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.MenuItem
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView

class BulkDemand : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    /**
     * These three views are bound in onCreate; reading them before setContentView and the
     * findViewById calls throws UninitializedPropertyAccessException.
     */
    lateinit var toolbar: Toolbar
    lateinit var navView: NavigationView
    lateinit var drawerLayout: DrawerLayout
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bulk_demand)


        toolbar = findViewById(R.id.toolbar)

        // The toolbar becomes the action bar before the toggle is built, so the toggle's drawer
        // icon appears in that toolbar.
        setSupportActionBar(toolbar)

        //to initiate drawer layout and navigation view
        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById<NavigationView>(R.id.nav_view)

        val toggle = ActionBarDrawerToggle(
            this,
            drawerLayout,
            toolbar,
            0,
            0
        )

        // The toggle is added as a listener so the toolbar icon follows the drawer while it
        // slides, and syncState then matches the icon to the drawer's current open or closed
        // state.
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()

        // Every drawer tap comes back to onNavigationItemSelected below.
        navView.setNavigationItemSelectedListener(this)

    }

    /**
     * Every branch starts an activity or a chooser, and the method returns true for any id,
     * including ids that match no branch.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        val title = "Shop online your daily needs.\n+Buy Vegetables onlline\n+Buy Groceries onlline\n+Save time - Save money.\n"
        val shareText = "Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money.\n"
        // These values are built on every selection, though only the two share branches read them;
        // the stored value is the "mobile" key, and a missing key yields the empty default.
        val prefs = this.getSharedPreferences("activity", Context.MODE_PRIVATE)
        val mobile = prefs.getString("mobile","")

        // The same encoded value feeds both links, which differ only in the query key, r for the
        // first and m for the second.
        val encodedBytes = Base64.encodeToString(mobile?.toByteArray(), Base64.DEFAULT)

        val referURL = "https://www.shop-portal.example/market/?r=$encodedBytes"

        val mercURL = "https://www.shop-portal.example/market/?m=$encodedBytes"

        when (item.itemId) {

            R.id.nav_today-> {
                startActivity(Intent(this,TodaySales::class.java))
            }

            R.id.nav_pending -> {
                startActivity(Intent(this,PendingOrders::class.java))
            }

            // nav_go_back, nav_merchant and nav_dashboard all open MerchantDashboard.
            R.id.nav_go_back-> {
                val intent = Intent(this,MerchantDashboard::class.java)
                startActivity(intent)
            }

            R.id.nav_clean-> {
                startActivity(Intent(this,ProductsCleaning::class.java))
            }

            R.id.nav_add_products -> {
                startActivity(Intent(this,AddProductsDash::class.java))
            }

            R.id.nav_list_products -> {

                startActivity(Intent(this,ListAllProducts::class.java))
            }

            R.id.nav_rice-> {
                startActivity(Intent(this,ProductsRice::class.java))
            }

            // Picking this item starts BulkDemand again from within BulkDemand.
            R.id.nav_bulk-> {
                startActivity(Intent(this,BulkDemand::class.java))
            }

            R.id.nav_pulses -> {
                startActivity(Intent(this,ProductsDals::class.java))
            }
            R.id.nav_oils -> {
                startActivity(Intent(this,ProductsOil::class.java))
            }

            R.id.nav_spice -> {
                startActivity(Intent(this,ProductsSpices::class.java))
            }

            R.id.nav_dairy -> {
                startActivity(Intent(this,ProductsDairy::class.java))
            }

            R.id.nav_pooja -> {
                startActivity(Intent(this,ProductsPooja::class.java))
            }

            R.id.nav_veg -> {
                startActivity(Intent(this,ProductsVegetables::class.java))
            }

            R.id.nav_toiletries -> {
                startActivity(Intent(this,ProductsToiletries::class.java))
            }

            R.id.nav_fruits -> {
                startActivity(Intent(this,Fruits::class.java))
            }

            R.id.nav_meat -> {
                startActivity(Intent(this,ProductsMeat::class.java))
            }

            R.id.nav_nuts -> {
                startActivity(Intent(this,ProductsNuts::class.java))
            }

            R.id.nav_all_products -> {
                startActivity(Intent(this,ShowAllProducts::class.java))
            }

            R.id.nav_fish -> {
                startActivity(Intent(this,ProductFish::class.java))
            }

            R.id.nav_change -> {
                startActivity(Intent(this,ChangePassword::class.java))
            }


            R.id.nav_order -> {
                startActivity(Intent(this,OrderHistory::class.java))
            }

            R.id.nav_delivery -> {
                startActivity(Intent(this,DeliveryAddress::class.java))
            }

            R.id.nav_upi -> {
                startActivity(Intent(this,Merchant::class.java))
            }

            R.id.nav_history -> {
                startActivity(Intent(this,History::class.java))
            }
            R.id.nav_edit_products -> {
                startActivity(Intent(this,EditProducts::class.java))
            }
            R.id.nav_stock -> {
                startActivity(Intent(this,StockInventory::class.java))
            }
            R.id.nav_add_stock -> {
                startActivity(Intent(this,AddStock::class.java))
            }
            R.id.nav_set -> {
                startActivity(Intent(this,SetMinimumOrder::class.java))
            }

            R.id.nav_merchant_switch -> {
                startActivity(Intent(this,Products::class.java))
            }


            R.id.nav_logout -> {
                startActivity(Intent(this,Signout::class.java))
            }

            R.id.nav_list_customers -> {
                startActivity(Intent(this,ListCustomers::class.java))
            }


            R.id.nav_store -> {
                startActivity(Intent(this,MerchantAddress::class.java))
            }

            R.id.nav_merchant-> {
                startActivity(Intent(this,MerchantDashboard::class.java))
            }

            R.id.nav_dashboard-> {
                startActivity(Intent(this,MerchantDashboard::class.java))
            }

            R.id.nav_list_orders-> {
                startActivity(Intent(this,ListOrders::class.java))
            }

            // Sends plain text with the title as subject and the referral link appended to the
            // body; createChooser with a null title lets the user pick the target app each time.
            R.id.nav_share -> {

                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.putExtra(Intent.EXTRA_SUBJECT,title)
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText+referURL)
                shareIntent.type = "text/plain"
                startActivity(Intent.createChooser(shareIntent,null))
            }
            // Same as the share branch above, except the body ends with the link that carries the
            // m parameter.
            R.id.nav_share1 -> {

                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.putExtra(Intent.EXTRA_SUBJECT,title)
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText+mercURL)
                shareIntent.type = "text/plain"
                startActivity(Intent.createChooser(shareIntent,null))
            }


        }
        // The drawer is closed after every selection, including ids that match no branch, so it is
        // not left open over the screen.
        drawerLayout.closeDrawer(GravityCompat.START)
        // Returning true tells NavigationView the event was handled and lets it show the tapped
        // item as selected.
        return true
    }
}
