/*
 * Shows a post-order thank-you screen with a navigation drawer whose header shows the stored full
 * name and whose menu is picked by a stored code. onCreate binds the views, writes a fresh random
 * token, then chooses the menu. onNavigationItemSelected turns each drawer item into a screen
 * launch or a text share whose link carries the Base64 form of the stored mobile number. Every
 * value it reads or writes is in the private "activity" preferences file, and back presses are
 * ignored.
 */
package com.evlarex.market

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Base64
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import java.util.UUID

/**
 * Acts as its own drawer item listener, so the drawer's menu choices come back to
 * onNavigationItemSelected.
 */
class Thanks : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * These lateinit views are assigned in onCreate; drawerLayout is used again in
     * onNavigationItemSelected, which only runs after onCreate has set it.
     */
    lateinit var toolbar: Toolbar
    lateinit var drawerLayout: DrawerLayout
    lateinit var navView: NavigationView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_thanks)

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)

        // The toggle links the toolbar's home button to the drawer, opening and closing it on tap.
        val toggle = ActionBarDrawerToggle(
            this, drawerLayout, toolbar, 0, 0
        )
        drawerLayout.addDrawerListener(toggle)
        // syncState makes the toolbar icon match the drawer's current open or closed state.
        toggle.syncState()
        navView.setNavigationItemSelectedListener(this)

        // With no stored "fullname", the header text shows an empty string.
        val pref = getSharedPreferences("activity", MODE_PRIVATE)
        val fullname = pref.getString("fullname", "")
        val headerView: View = navView.getHeaderView(0)
        val logoname: TextView= headerView.findViewById(R.id.logoname)
        logoname.setText(fullname)
        val preferences: SharedPreferences = getSharedPreferences("activity", MODE_PRIVATE)
        val editor: SharedPreferences.Editor = preferences.edit()
        // Each time onCreate runs, the stored "token" is overwritten by a new random UUID. apply()
        // saves it in the background, so the method does not wait for the disk write.
        var tok= UUID.randomUUID().toString();
        editor.putString("token", tok)
        editor.apply()

        val pref2 = getSharedPreferences("activity", MODE_PRIVATE)
        val code = pref2.getString("code", "")
        // Only the exact string "20" picks the go-back menu. A missing code reads as "" and, like
        // any other value, gets the plain menu.
        if (code == "20")
        { navView.inflateMenu(R.menu.nav_menu_goback) }
        else
        { navView.inflateMenu(R.menu.nav_menu_plain) }

        // The view with id R.id.home must be a TextView, or this lookup throws at startup.
        val home = findViewById<TextView>(R.id.home)
        // MainActivity is started on top, and this screen is not finished.
        home.setOnClickListener { val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)}
    }
    /**
     * The override does not call super, so the system back button does nothing here. The user
     * leaves through the drawer or the home view.
     */
    override fun onBackPressed() {
    }

    /**
     * Called for every drawer item tap. The share links are built on each call, even when the
     * chosen item only opens a screen.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val pref = getSharedPreferences("activity", MODE_PRIVATE)
        val mno = pref.getString("mobile", "")
        // The stored mobile number is UTF-8 encoded and then Base64 encoded. For example, "123"
        // becomes "MTIz" followed by a newline, because Base64.DEFAULT adds a line terminator. An
        // empty number gives an empty string.
        val encodedBytes: String = Base64.encodeToString(mno?.toByteArray(charset("UTF-8")), Base64.DEFAULT)
        // Both links carry the same encoded value. The customer link uses parameter r and the
        // merchant link uses parameter m.
        val customerLink=("https://www.shop-site.example/market/?r="+encodedBytes)
        val merchantLink=("https://www.shop-site.example/market/?m="+encodedBytes)
        // These lateinit locals are set only in the two share branches, and are read only there
        // after being set.
        lateinit var shareMessage: String
        lateinit var shareSub: String

        // The when has no else branch. An unmatched item id starts nothing, but the drawer still
        // closes and true is still returned.
        when (item.itemId) {
            R.id.nav_all_products -> {
                val intent = Intent(this, ShowAllProducts::class.java)
                startActivity(intent) }

            // nav_dashboard, nav_merchant and nav_go_back all open MerchantDashboard.
            R.id.nav_dashboard -> {
                val intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent) }
            R.id.nav_add_products -> {
                val intent = Intent(this, AddProductsDash::class.java)
                startActivity(intent) }

            R.id.nav_store -> {
                val intent = Intent(this, MerchantAddress::class.java)
                startActivity(intent) }
            R.id.nav_upi -> {
                val intent = Intent(this, Merchant::class.java)
                startActivity(intent) }

            R.id.nav_share -> {
                // The subject and body differ only in the periods after the two middle lines. The
                // body gets the customer link appended with the r parameter.
                shareSub = "Shop online your daily needs.\n+Buy Vegetables onlline\n+Buy Groceries onlline\n+Save time - Save money.\n"
                shareMessage = "Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money.\n"
                shareMessage = shareMessage + customerLink

                // The implicit ACTION_SEND intent with type text/plain lets any app that takes
                // plain text receive the message.
                val shareIntent = Intent()
                shareIntent.setAction(Intent.ACTION_SEND)
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub)
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)
                shareIntent.setType("text/plain")
                // A null chooser title leaves the system's default title in place.
                startActivity(Intent.createChooser(shareIntent, null))
            }

            // Uses the same subject and body as nav_share, but appends the merchant link with the
            // m parameter instead.
            R.id.nav_share1 -> {
                shareSub = "Shop online your daily needs.\n+Buy Vegetables onlline\n+Buy Groceries onlline\n+Save time - Save money.\n"
                shareMessage = "Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money.\n"
                shareMessage = shareMessage + merchantLink

                val shareIntent = Intent()
                shareIntent.setAction(Intent.ACTION_SEND)
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub)
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)
                shareIntent.setType("text/plain")
                startActivity(Intent.createChooser(shareIntent, null))
            }

            // Each plain navigation branch starts its screen with a new Intent and no extras. This
            // screen stays on the back stack under it.
            R.id.nav_order -> {
            val intent = Intent(this, OrderHistory::class.java)
            startActivity(intent) }
            R.id.nav_history -> {
            val intent = Intent(this, History::class.java)
            startActivity(intent) }

            R.id.nav_delivery -> {
                val intent = Intent(this, DeliveryAddress::class.java)
                startActivity(intent) }

            R.id.nav_merchant -> {
                val intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent) }
            R.id.nav_pending -> {
                val intent = Intent(this, PendingOrders::class.java)
                startActivity(intent)
            }
            // The merchant-switch item opens Products, not a merchant screen.
            R.id.nav_merchant_switch -> {
                val intent = Intent(this, Products::class.java)
                startActivity(intent) }

            R.id.nav_stock -> {
                val intent = Intent(this, StockInventory::class.java)
                startActivity(intent) }

            R.id.nav_add_stock -> {
                val intent = Intent(this, AddStock::class.java)
                startActivity(intent) }
            R.id.nav_today -> {
                val intent = Intent(this, TodaySales::class.java)
                startActivity(intent) }

            R.id.nav_list_orders -> {
                val intent = Intent(this, ListOrders::class.java)
                startActivity(intent) }

             R.id.nav_list_customers -> {
                val intent = Intent(this, ListCustomers::class.java)
                startActivity(intent) }

            R.id.nav_bulk -> {
                val intent = Intent(this, BulkDemand::class.java)
                startActivity(intent) }
            R.id.nav_edit_products -> {
                val intent = Intent(this, EditProducts::class.java)
                startActivity(intent) }
            R.id.nav_list_products -> {
                val intent = Intent(this, ListAllProducts::class.java)
                startActivity(intent) }

          R.id.nav_go_back -> {
            val intent = Intent(this, MerchantDashboard::class.java)
            startActivity(intent) }
            R.id.nav_set -> {
                val intent = Intent(this, SetMinimumOrder::class.java)
                startActivity(intent) }

            // The category items each open their own product list screen. They differ only in the
            // activity class they target.
            R.id.nav_veg -> {
                val intent = Intent(this, ProductsVegetables::class.java)
                startActivity(intent) }
            R.id.nav_fruits -> {
                val intent = Intent(this, Fruits::class.java)
                startActivity(intent) }
            R.id.nav_dairy -> {
                val intent = Intent(this, ProductsDairy::class.java)
                startActivity(intent) }
            R.id.nav_nuts -> {
                val intent = Intent(this, ProductsNuts::class.java)
                startActivity(intent) }
            R.id.nav_oils -> {
                val intent = Intent(this, ProductsOil::class.java)
                startActivity(intent) }

            R.id.nav_rice -> {
                val intent = Intent(this, ProductsRice::class.java)
                startActivity(intent) }

            R.id.nav_pulses -> {
                val intent = Intent(this, ProductsDals::class.java)
                startActivity(intent) }

            R.id.nav_meat -> {
                val intent = Intent(this, ProductsMeat::class.java)
                startActivity(intent) }
            R.id.nav_fish -> {
                val intent = Intent(this, ProductFish::class.java)
                startActivity(intent) }
            R.id.nav_spice -> {
                val intent = Intent(this, ProductsSpices::class.java)
                startActivity(intent)   }
            R.id.nav_clean -> {
                val intent = Intent(this, ProductsCleaning::class.java)
                startActivity(intent) }
            R.id.nav_pooja -> {
                val intent = Intent(this, ProductsPooja::class.java)
                startActivity(intent) }
            R.id.nav_toiletries -> {
                val intent = Intent(this, ProductsToiletries::class.java)
                startActivity(intent)   }

            R.id.nav_change -> {
                val intent = Intent(this, ChangePassword::class.java)
                startActivity(intent) }
            // Logging out starts the Signout screen. This activity is not finished first.
            R.id.nav_logout -> {
                val intent = Intent(this, Signout::class.java)
                startActivity(intent) }
        }
        // The drawer is closed after every tap, whether or not the item matched a branch.
        drawerLayout.closeDrawer(GravityCompat.START)
        // Returning true marks the tapped item as handled, so the drawer shows it as selected.
        return true
    }
}
