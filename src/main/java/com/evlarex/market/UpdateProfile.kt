/*
 * Builds a screen with a toolbar and a navigation drawer, shows the stored full name in the drawer
 * header, and sends every drawer menu tap either to another activity or to a plain-text share
 * chooser. The order in onCreate matters: the layout is inflated, the three lateinit views are
 * looked up, and only after that is this activity set as the item listener. The name and the
 * mobile number both come from one private preference file. The handler Base64-encodes the number
 * into two links that differ only in the key of their query.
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
 * Implements the drawer's item listener itself, so menu taps come back to onNavigationItemSelected
 * on this instance.
 */
class UpdateProfile : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    /**
     * These lateinit views stay unset until onCreate finds them; any earlier read throws
     * UninitializedPropertyAccessException.
     */
    lateinit var toolbar: Toolbar
    lateinit var  drawerLayout: DrawerLayout
    lateinit  var navView: NavigationView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Has to precede the lookups below; without a content view the ids are not found and the
        // lateinit assignments fail.
        setContentView(R.layout.activity_update_profile)


        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        drawerLayout = findViewById(R.id.drawer_layout)
        navView =  findViewById(R.id.nav_view)

        // Ties the toolbar's navigation button to drawerLayout, so tapping it opens and closes the
        // drawer.
        val toggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0)
        drawerLayout.addDrawerListener(toggle)
        // Brings the toolbar icon in line with the drawer's current state; it is called after the
        // toggle is added as a listener.
        toggle.syncState()
        // Set only once drawerLayout has been assigned, since the handler calls closeDrawer on it.
        navView.setNavigationItemSelectedListener(this)

        // "activity" with MODE_PRIVATE is the same preference file the menu handler reads
        // the mobile number from. If "fullname" has never been saved, the header shows an empty
        // string.
        val pref = getSharedPreferences("activity",MODE_PRIVATE)
        val fullname= pref.getString("fullname", "")
        // Relies on the NavigationView having a header at index 0; with none, the lookup on the
        // next line has nothing to search and throws.
        val header  = navView.getHeaderView(0)
        val logoname = header.findViewById<TextView>(R.id.logoname)
        logoname.setText(fullname)
    }

    /**
     * Reads the mobile number again on each tap rather than caching it, so later saves are used.
     * It always returns true, even for ids with no branch, which makes NavigationView mark the
     * tapped item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val pref = getSharedPreferences("activity", MODE_PRIVATE)
        // If "mobile" was never stored, the empty-string default is used.
        val usermobile = pref.getString("mobile", "")
        // Encodes the UTF-8 bytes of the number as Base64. For example, "12" becomes bytes 0x31
        // 0x32 and then "MTI=". Base64.DEFAULT adds line wraps on long input and a final newline,
        // and this text goes into the links unchanged.
        val encodedBytes = Base64.encodeToString(usermobile?.toByteArray(Charset.forName("UTF-8")), Base64.DEFAULT)
        val link = "https://www.market-app.example/market/?r=$encodedBytes"
        // The two links are made before the when for the share branches; they differ only in query
        // key, r in link and m in link1.
        val link1 = "https://www.market-app.example/market/?m=$encodedBytes"

        // Screen branches each launch one activity through an explicit Intent with no flags,
        // leaving this activity beneath it on the back stack. Unmatched ids do nothing but close
        // the drawer.
        when (item.itemId){

            R.id.nav_store -> {
                val intent = Intent(this, MerchantAddress::class.java)
                startActivity(intent) }

            R.id.nav_delivery -> {
                val intent = Intent(this, DeliveryAddress::class.java)
                startActivity(intent) }

            // nav_go_back, nav_dashboard and nav_merchant all lead to MerchantDashboard.
            R.id.nav_go_back->{
                val intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent) }

            R.id.nav_spice -> {
                val intent = Intent(this, ProductsSpices::class.java)
                startActivity(intent) }

            R.id.nav_history -> {
                val intent = Intent(this, History::class.java)
                startActivity(intent) }

            R.id.nav_order -> {
                val intent = Intent(this, OrderHistory::class.java)
                startActivity(intent) }

            R.id.nav_pulses -> {
                val intent = Intent(this, ProductsDals::class.java)
                startActivity(intent) }

            R.id.nav_dashboard -> {
                val intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent) }

            R.id.nav_nuts -> {
                val intent = Intent(this, ProductsNuts::class.java)
                startActivity(intent) }

            R.id.nav_upi -> {
                val intent = Intent(this, Merchant::class.java)
                startActivity(intent) }

            R.id.nav_bulk -> {
                val intent = Intent(this, BulkDemand::class.java)
                startActivity(intent) }

            R.id.nav_rice -> {
                val intent = Intent(this, ProductsRice::class.java)
                startActivity(intent) }

            // Wraps an ACTION_SEND text/plain intent in a chooser, so the receiving app is picked
            // on each share; passing null gives the chooser no title. The link is appended to the
            // text only, not to the subject.
            R.id.nav_share -> {
                val sharingIntent = Intent()
                sharingIntent.action = Intent.ACTION_SEND
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Shop online your daily needs.\n+Buy Vegetables onlline\n+Buy Groceries onlline\n+Save time - Save money.\n")
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money.\n"+link)
                sharingIntent.type = "text/plain"
                startActivity(Intent.createChooser(sharingIntent, null)) }

            R.id.nav_pooja -> {
                val intent = Intent(this, ProductsPooja::class.java)
                startActivity(intent) }

            R.id.nav_dairy -> {
                val intent = Intent(this, ProductsDairy::class.java)
                startActivity(intent) }

            R.id.nav_merchant ->{
                val intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent) }

            R.id.nav_edit_products -> {
                val intent = Intent(this, EditProducts::class.java)
                startActivity(intent) }

            R.id.nav_oils -> {
                val intent = Intent(this, ProductsOil::class.java)
                startActivity(intent) }

            R.id.nav_logout -> {
                val intent = Intent(this, Signout::class.java)
                startActivity(intent) }

            R.id.nav_pending -> {
                val intent = Intent(this, PendingOrders::class.java)
                startActivity(intent) }

            R.id.nav_toiletries -> {
                val intent = Intent(this, ProductsToiletries::class.java)
                startActivity(intent) }

            R.id.nav_clean -> {
                val intent = Intent(this, ProductsCleaning::class.java)
                startActivity(intent) }

            R.id.nav_merchant_switch -> {
                val intent = Intent(this, Products::class.java)
                startActivity(intent) }

            R.id.nav_change -> {
                val intent = Intent(this, ChangePassword::class.java)
                startActivity(intent) }

            R.id.nav_add_products -> {
                val intent = Intent(this, AddProductsDash::class.java)
                startActivity(intent) }

            R.id.nav_list_orders -> {
                val intent = Intent(this, ListOrders::class.java)
                startActivity(intent) }

            // Opens TodaySales, the screen whose drawer handler has the same branches as this one.
            R.id.nav_today -> {
                val intent = Intent(this, TodaySales::class.java)
                startActivity(intent) }

            R.id.nav_veg -> {
                val intent = Intent(this, ProductsVegetables::class.java)
                startActivity(intent) }

            R.id.nav_fruits -> {
                val intent = Intent(this, Fruits::class.java)
                startActivity(intent) }

            R.id.nav_list_customers -> {
                val intent = Intent(this, ListCustomers::class.java)
                startActivity(intent) }

            R.id.nav_list_products -> {
                val intent = Intent(this, ListAllProducts::class.java)
                startActivity(intent) }

            R.id.nav_all_products -> {
                val intent = Intent(this, ShowAllProducts::class.java)
                startActivity(intent) }

            R.id.nav_stock -> {
                val intent = Intent(this, StockInventory::class.java)
                startActivity(intent) }

            R.id.nav_fish -> {
                val intent = Intent(this, ProductFish::class.java)
                startActivity(intent) }

            R.id.nav_add_stock -> {
                val intent = Intent(this, AddStock::class.java)
                startActivity(intent) }

            R.id.nav_meat -> {
                val intent = Intent(this, ProductsMeat::class.java)
                startActivity(intent) }

            // Differs from nav_share only in ending the text with link1 rather than link.
            R.id.nav_share1 -> {
                val sharingIntent = Intent()
                sharingIntent.action = Intent.ACTION_SEND
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Shop online your daily needs.\n+Buy Vegetables onlline\n+Buy Groceries onlline\n+Save time - Save money.\n")
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money.\n"+link1)
                sharingIntent.type = "text/plain"
                startActivity(Intent.createChooser(sharingIntent, null)) }

            R.id.nav_set -> {
                val intent = Intent(this, SetMinimumOrder::class.java)
                startActivity(intent) }
        }
        // Reached after every branch and after unmatched ids, so each tap leaves the drawer
        // closed.
        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }
}
