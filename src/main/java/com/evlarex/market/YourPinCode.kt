/*
 * Sets up a screen with a navigation drawer, lets the user type a pin code and opens
 * YouChooseMerchant with that pin, and sends drawer choices either to other screens or to a share
 * sheet. Both methods read the private preferences file "activity": onCreate uses "fullname" for
 * the drawer header and "code" to pick which menu to load, and onNavigationItemSelected uses
 * "mobile" to build referral links. onCreate must run first, because the selection handler uses
 * the drawerLayout field that onCreate assigns.
 */
package com.evlarex.market

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Base64
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import java.nio.charset.Charset

class YourPinCode : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * Assigned in onCreate; reading any of these before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var drawerLayout: DrawerLayout
    lateinit var toolbar: Toolbar
    lateinit var navView: NavigationView

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_your_pin_code)

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)

        // The two zeros are passed where the toggle expects string resource ids describing the
        // open and close actions.
        val toggle = ActionBarDrawerToggle(
            this,
            drawerLayout,
            toolbar,
            0,
            0)

        drawerLayout.addDrawerListener(toggle)
        // Called after the listener is added, so the toolbar icon matches the drawer's current
        // open or closed state.
        toggle.syncState()
        navView.setNavigationItemSelectedListener(this)

        // A missing key returns the default "", so a user with no stored name sees an empty
        // header.
        val pref: SharedPreferences = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val fullname = pref.getString("fullname", "")
        // Index 0 is the drawer's first header view, which must contain the logoname TextView.
        val headerView = navView.getHeaderView(0)
        val logoname1 = headerView.findViewById<TextView>(R.id.logoname)
        logoname1.text = fullname

        // Code "20" marks a merchant account
        if (pref.getString("code", "") == "20") {
            // inflateMenu adds the chosen menu to the drawer, and items from either menu are
            // handled by onNavigationItemSelected below.
            navView.inflateMenu(R.menu.nav_menu_merchant)
        } else {
            navView.inflateMenu(R.menu.nav_menu_plain)
        }

        val buttonfind: Button
        buttonfind = findViewById(R.id.find)
        buttonfind.setOnClickListener {
            val intent = Intent(this@YourPinCode, YouChooseMerchant::class.java)
            // The field is looked up inside the click handler, so the pin is whatever text is
            // present at click time; empty text is passed on unchanged as "".
            val pin = findViewById<EditText>(R.id.pin)
            intent.putExtra("pin",pin.text.toString())
            startActivity(intent)
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        // Preferences are read again on every selection, so the links use the mobile number stored
        // at that moment.
        val pref: SharedPreferences = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val number = pref.getString("mobile", "")
        // Share links carry the Base64-encoded mobile number
        val referral = Base64.encodeToString(number?.toByteArray(Charset.forName("UTF-8")), Base64.DEFAULT)
        // The two links differ only in their query parameter: r for the customer share and m for
        // the merchant share. Both are built for every item, even ones that only open a screen.
        val customerLink = "https://www.shop.example/market/?r=$referral"
        val merchantLink = "https://www.shop.example/market/?m=$referral"

        // Only ids in the inflated menu can arrive here. nav_dashboard, nav_go_back and
        // nav_merchant all open MerchantDashboard.
        when (item.itemId) {

            R.id.nav_history -> startActivity(Intent(this@YourPinCode, History::class.java))
            R.id.nav_dashboard -> startActivity(Intent(this@YourPinCode, MerchantDashboard::class.java))
            R.id.nav_today -> startActivity(Intent(this@YourPinCode, TodaySales::class.java))
            R.id.nav_order -> startActivity(Intent(this@YourPinCode, OrderHistory::class.java))
            R.id.nav_change -> startActivity(Intent(this@YourPinCode, ChangePassword::class.java))
            R.id.nav_logout -> startActivity(Intent(this@YourPinCode, Signout::class.java))
            R.id.nav_rice -> startActivity(Intent(this@YourPinCode, ProductsRice::class.java))
            R.id.nav_set -> startActivity(Intent(this@YourPinCode, SetMinimumOrder::class.java))
            R.id.nav_delivery -> startActivity(Intent(this@YourPinCode, DeliveryAddress::class.java))
            R.id.nav_store -> startActivity(Intent(this@YourPinCode, MerchantAddress::class.java))
            R.id.nav_upi -> startActivity(Intent(this@YourPinCode, Merchant::class.java))
            R.id.nav_list_customers -> startActivity(Intent(this@YourPinCode, ListCustomers::class.java))
            R.id.nav_list_products -> startActivity(Intent(this@YourPinCode, ListAllProducts::class.java))
            R.id.nav_go_back -> startActivity(Intent(this@YourPinCode, MerchantDashboard::class.java))
            R.id.nav_dairy -> startActivity(Intent(this@YourPinCode, ProductsDairy::class.java))
            R.id.nav_pulses -> startActivity(Intent(this@YourPinCode, ProductsDals::class.java))
            R.id.nav_spice -> startActivity(Intent(this@YourPinCode, ProductsSpices::class.java))
            R.id.nav_clean -> startActivity(Intent(this@YourPinCode, ProductsCleaning::class.java))
            R.id.nav_toiletries -> startActivity(Intent(this@YourPinCode, ProductsToiletries::class.java))
            R.id.nav_pooja -> startActivity(Intent(this@YourPinCode, ProductsPooja::class.java))
            R.id.nav_meat -> startActivity(Intent(this@YourPinCode, ProductsMeat::class.java))
            R.id.nav_oils -> startActivity(Intent(this@YourPinCode, ProductsOil::class.java))
            R.id.nav_nuts -> startActivity(Intent(this@YourPinCode, ProductsNuts::class.java))
            R.id.nav_veg -> startActivity(Intent(this@YourPinCode, ProductsVegetables::class.java))
            R.id.nav_merchant_switch -> startActivity(Intent(this@YourPinCode, Products::class.java))
            R.id.nav_merchant -> startActivity(Intent(this@YourPinCode, MerchantDashboard::class.java))
            R.id.nav_fruits -> startActivity(Intent(this@YourPinCode, Fruits::class.java))
            R.id.nav_fish -> startActivity(Intent(this@YourPinCode, ProductFish::class.java))
            R.id.nav_bulk -> startActivity(Intent(this@YourPinCode, BulkDemand::class.java))
            R.id.nav_pending -> startActivity(Intent(this@YourPinCode, PendingOrders::class.java))
            R.id.nav_list_orders -> startActivity(Intent(this@YourPinCode, ListOrders::class.java))
            // Sends plain text through a system chooser with no title; the customer link is
            // appended only to the body, not to the subject.
            R.id.nav_share -> { val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Shop online your daily needs.\n"+"+Buy Vegetables onlline\n+Buy Groceries onlline\n"+"+Save time - Save money.\n")
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Shop online your daily needs.\n"+"+Buy Vegetables onlline.\n+Buy Groceries onlline.\n"+"+Save time - Save money.\n"+customerLink)
                shareIntent.type = "text/plain"
                startActivity(Intent.createChooser(shareIntent, null)) }
            // Same message as nav_share, but the body ends with the merchant link instead.
            R.id.nav_share1 -> { val shareIntent2 = Intent()
                shareIntent2.action = Intent.ACTION_SEND
                shareIntent2.putExtra(Intent.EXTRA_SUBJECT, "Shop online your daily needs.\n"+"+Buy Vegetables onlline\n+Buy Groceries onlline\n"+"+Save time - Save money.\n")
                shareIntent2.putExtra(Intent.EXTRA_TEXT, "Shop online your daily needs.\n"+"+Buy Vegetables onlline.\n+Buy Groceries onlline.\n"+"+Save time - Save money.\n"+merchantLink)
                shareIntent2.type = "text/plain"
                startActivity(Intent.createChooser(shareIntent2, null)) }
            R.id.nav_add_products -> startActivity(Intent(this@YourPinCode, AddProductsDash::class.java))
            R.id.nav_edit_products -> startActivity(Intent(this@YourPinCode, EditProducts::class.java))
            R.id.nav_all_products -> startActivity(Intent(this@YourPinCode, ShowAllProducts::class.java))
            R.id.nav_add_stock -> startActivity(Intent(this@YourPinCode, AddStock::class.java))
            R.id.nav_stock -> startActivity(Intent(this@YourPinCode, StockInventory::class.java))
        }

        // The drawer closes after every selection, including ids that match no branch, and
        // returning true marks the item as handled.
        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }
}
