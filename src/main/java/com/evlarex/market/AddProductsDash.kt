/*
 * Shows a merchant's add-products dashboard and drives the app-wide navigation drawer. On creation
 * it reads the full name, merchant type and mobile number from the private "activity" preferences.
 * It puts the name in the drawer header and makes visible each category button whose name appears
 * in the type string. Each button opens the matching add-products screen. Drawer selections go to
 * onNavigationItemSelected, which maps menu ids to screens and builds two shareable links from the
 * Base64-encoded mobile number.
 */
package com.evlarex.market

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Base64
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import java.nio.charset.Charset

/**
 * Implements the drawer's item listener itself, so onCreate can register this activity as the
 * handler for every navigation menu tap.
 */
class AddProductsDash : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    lateinit var toolbar: Toolbar
    /**
     * Assigned in onCreate and read again in onNavigationItemSelected to close the drawer, so
     * drawer callbacks depend on onCreate having run first.
     */
    lateinit var drawerLayout: DrawerLayout
    lateinit var imageView: ImageView
    lateinit var navView: NavigationView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_products_dash)
        toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        navView = findViewById<NavigationView>(R.id.nav_view)
        // Links the toolbar's navigation icon to the drawer; the two zeros are passed where the
        // open and close accessibility string resources go.
        val toggle = ActionBarDrawerToggle(
            this, drawerLayout, toolbar, 0, 0
        )
        drawerLayout.addDrawerListener(toggle)
        // Matches the toolbar icon to the drawer's current open or closed state, which the toggle
        // does not do on its own after creation.
        toggle.syncState()
        navView.setNavigationItemSelectedListener(this)
        // Missing keys fall back to an empty string, so a merchant with no stored type gets no
        // category button made visible by the checks below.
        val sh: SharedPreferences = getSharedPreferences("activity", MODE_PRIVATE)
        val fullName = sh.getString("fullname", "")
        val mType = sh.getString("mType", "")
        // Index 0 is the first header view inflated into the navigation view; the name label is
        // looked up inside it, not in the activity layout.
        val nav_View: View = navView.getHeaderView(0)
        val logoName =
            nav_View.findViewById<TextView>(R.id.logoname)
        nav_View.findViewById<View>(R.id.imageView)
        logoName.setText(fullName)
        // Only show the categories this merchant deals in
        if (mType != null && mType.contains("Fish")) {
            // The match is a case-sensitive substring test, so a type such as "Fish,Meat" makes
            // both the fish and meat buttons visible, while "fish" matches nothing.
            findViewById<Button>(R.id.fish).visibility = View.VISIBLE
        }
        if (mType != null && mType.contains("Fruits")) {
            findViewById<Button>(R.id.fruits).visibility = View.VISIBLE
        }
        if (mType != null && mType.contains("Groceries")) {
            findViewById<Button>(R.id.groceries).visibility = View.VISIBLE
        }
        if (mType != null && mType.contains("Meat")) {
            findViewById<Button>(R.id.meat).visibility = View.VISIBLE
        }
        if (mType != null && mType.contains("Vegetables")) {
            findViewById<Button>(R.id.vegetables).visibility = View.VISIBLE
        }

        // Click listeners go on all five buttons regardless of the merchant type; only the
        // visibility steps above depend on it.
        findViewById<Button>(R.id.groceries).setOnClickListener {
            startActivity(Intent(this, AddProductsGroceries::class.java))
        }

        findViewById<Button>(R.id.vegetables).setOnClickListener {
            startActivity(Intent(this, AddProductsVegetables::class.java))
        }

        findViewById<Button>(R.id.meat).setOnClickListener {
            startActivity(Intent(this, AddProductsMeat::class.java))
        }

        findViewById<Button>(R.id.fruits).setOnClickListener {
            startActivity(Intent(this, AddProductsFruits::class.java))
        }

        findViewById<Button>(R.id.fish).setOnClickListener {
            startActivity(Intent(this, AddProductsFish::class.java))
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Preferences are read again on each selection, so the link uses whatever mobile number is
        // stored at tap time rather than at creation.
        val sh: SharedPreferences = getSharedPreferences("activity", MODE_PRIVATE)
        val phone = sh.getString("mobile", "")
        // For a stored mobile "12345" the encoded text is MTIzNDU= (Base64.DEFAULT also applies
        // its line wrapping); an empty number encodes to an empty string, leaving the link ending
        // in "=".
        val bytesEncoded = Base64.encodeToString(
            phone?.toByteArray(Charset.forName("UTF-8")), Base64.DEFAULT
        )
        // The two links differ only in the query key, r here and m below; share feeds nav_share
        // and share1 feeds nav_share1. Both are built on every selection, even for items that do
        // not share.
        val share = "https://www.shop.example/market/?r=$bytesEncoded"
        val share1 = "https://www.shop.example/market/?m=$bytesEncoded"
        when (item.itemId) {
            // Choosing this item starts a fresh instance of this same dashboard on top of the
            // current one.
            R.id.nav_add_products -> startActivity(
                Intent(
                    this,
                    AddProductsDash::class.java
                )
            )
            R.id.nav_all_products -> startActivity(Intent(this, ShowAllProducts::class.java))
            R.id.nav_bulk -> startActivity(Intent(this, BulkDemand::class.java))
            R.id.nav_change -> startActivity(Intent(this, ChangePassword::class.java))
            R.id.nav_clean -> startActivity(Intent(this, ProductsCleaning::class.java))
            R.id.nav_dairy -> startActivity(Intent(this, ProductsDairy::class.java))
            // nav_dashboard, nav_go_back and nav_merchant all lead to MerchantDashboard.
            R.id.nav_dashboard -> startActivity(Intent(this, MerchantDashboard::class.java))
            R.id.nav_delivery -> startActivity(Intent(this, DeliveryAddress::class.java))
            R.id.nav_edit_products -> startActivity(Intent(this, EditProducts::class.java))
            R.id.nav_fish -> startActivity(Intent(this, ProductFish::class.java))
            R.id.nav_fruits -> startActivity(Intent(this, Fruits::class.java))
            R.id.nav_go_back -> startActivity(Intent(this, MerchantDashboard::class.java))
            R.id.nav_history -> startActivity(Intent(this, History::class.java))
            R.id.nav_list_customers -> startActivity(Intent(this, ListCustomers::class.java))
            R.id.nav_list_orders -> startActivity(Intent(this, ListOrders::class.java))
            R.id.nav_list_products -> startActivity(Intent(this, ListAllProducts::class.java))
            R.id.nav_logout -> startActivity(Intent(this, Signout::class.java))
            R.id.nav_meat -> startActivity(Intent(this, ProductsMeat::class.java))
            R.id.nav_merchant -> startActivity(Intent(this, MerchantDashboard::class.java))
            R.id.nav_merchant_switch -> startActivity(Intent(this, Products::class.java))
            R.id.nav_nuts -> startActivity(Intent(this, ProductsNuts::class.java))
            R.id.nav_oils -> startActivity(Intent(this, ProductsOil::class.java))
            R.id.nav_order -> startActivity(Intent(this, OrderHistory::class.java))
            R.id.nav_pending -> startActivity(Intent(this, PendingOrders::class.java))
            R.id.nav_pooja -> startActivity(Intent(this, ProductsPooja::class.java))
            R.id.nav_pulses -> startActivity(Intent(this, ProductsDals::class.java))
            R.id.nav_rice -> startActivity(Intent(this, ProductsRice::class.java))
            R.id.nav_set -> startActivity(Intent(this, SetMinimumOrder::class.java))
            // Sends plain text through the system chooser, which lets the user pick any app that
            // accepts ACTION_SEND. The subject holds only the promotional lines, while the body
            // repeats them and appends the r link.
            R.id.nav_share -> {
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.putExtra(
                    Intent.EXTRA_SUBJECT, "Shop online your daily needs.\n" +
                            "+Buy Vegetables onlline\n" +
                            "+Buy Groceries onlline\n" +
                            "+Save time - Save money.\n"
                )
                sendIntent.putExtra(
                    Intent.EXTRA_TEXT, "Shop online your daily needs.\n" +
                            "+Buy Vegetables onlline.\n" +
                            "+Buy Groceries onlline.\n" +
                            "+Save time - Save money.\n" + share
                )
                sendIntent.type = "text/plain"
                startActivity(Intent.createChooser(sendIntent, null))
            }
            // Same message as nav_share, except that the body ends with the m link from share1.
            R.id.nav_share1 -> {
                val sendIntent1 = Intent()
                sendIntent1.action = Intent.ACTION_SEND
                sendIntent1.putExtra(
                    Intent.EXTRA_SUBJECT, "Shop online your daily needs.\n" +
                            "+Buy Vegetables onlline\n" +
                            "+Buy Groceries onlline\n" +
                            "+Save time - Save money.\n"
                )
                sendIntent1.putExtra(
                    Intent.EXTRA_TEXT, "Shop online your daily needs.\n" +
                            "+Buy Vegetables onlline.\n" +
                            "+Buy Groceries onlline.\n" +
                            "+Save time - Save money.\n" + share1
                )
                sendIntent1.type = "text/plain"
                startActivity(Intent.createChooser(sendIntent1, null))
            }
            R.id.nav_spice -> startActivity(Intent(this, ProductsSpices::class.java))
            R.id.nav_stock -> startActivity(Intent(this, StockInventory::class.java))
            R.id.nav_store -> startActivity(Intent(this, MerchantAddress::class.java))
            R.id.nav_today -> startActivity(Intent(this, TodaySales::class.java))
            R.id.nav_toiletries -> startActivity(Intent(this, ProductsToiletries::class.java))
            R.id.nav_upi -> startActivity(Intent(this, Merchant::class.java))
            R.id.nav_veg -> startActivity(Intent(this, ProductsVegetables::class.java))
        }
        // The drawer closes after every selection, including ids the when block does not match.
        // Returning true tells the navigation view the item was handled.
        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }
}
