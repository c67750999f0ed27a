/*
 * Runs a merchant-facing screen with a toolbar, a navigation drawer whose header shows the stored
 * full name, a button that opens MerchantStart, and a slider of three images loaded from web
 * addresses. The activity is its own drawer listener, so each tap on a drawer item reaches
 * onNavigationItemSelected. That handler either starts the activity mapped to the item's id or,
 * for the two share items, sends a plain-text message with a link built from the stored mobile
 * number. Both methods read the same private "activity" shared preferences, so "fullname" and
 * "mobile" must already be saved there for anything but empty text to appear. After any selection
 * the drawer closes and the event is reported as handled.
 */
package com.evlarex.market

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.MenuItem
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.denzcoskun.imageslider.ImageSlider
import com.denzcoskun.imageslider.models.SlideModel
import com.google.android.material.navigation.NavigationView

import java.nio.charset.Charset
import java.util.ArrayList

/**
 * The class implements the drawer's item-selected interface, and onCreate registers this instance
 * with navView, so all menu taps come back to onNavigationItemSelected below.
 */
class MerchantTour : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener{
    /**
     * These three views are assigned only in onCreate after setContentView; reading them before
     * that throws UninitializedPropertyAccessException.
     */
    lateinit var toolbar: Toolbar
    lateinit var drawerLayout: DrawerLayout
    lateinit var navView: NavigationView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must provide the toolbar, drawer_layout, nav_view, start and slider ids,
        // because each one below is looked up and used at once.
        setContentView(R.layout.activity_merchant_tour)

        toolbar = findViewById(R.id.toolbar)
        // The toolbar becomes the action bar before the toggle is built, so the toggle's drawer
        // indicator is drawn on this toolbar.
        setSupportActionBar(toolbar)
        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)

        // The two 0 arguments fill the open and close description resource parameters of the
        // toggle.
        var toggle: ActionBarDrawerToggle = ActionBarDrawerToggle(this,drawerLayout, toolbar, 0, 0)
        drawerLayout.addDrawerListener(toggle)
        // syncState makes the indicator match whether the drawer is currently open or closed; it
        // is called after the listener is added so later slides keep it in step.
        toggle.syncState()
        navView.setNavigationItemSelectedListener(this)



        // If "fullname" was never saved, getString returns the "" default, so the header label
        // shows blank text rather than null.
        var prefs = getSharedPreferences("activity", Context.MODE_PRIVATE)
        var fname = prefs.getString("fullname","")
        // Index 0 is the first header of nav_view, which must contain the logoname TextView.
        val head = navView.getHeaderView(0)
        val uname = head.findViewById<TextView>(R.id.logoname)

        uname.text = fname


        val button_start = findViewById<Button>(R.id.start)
        // Each tap starts a new MerchantStart on top of this one; this activity is not finished,
        // so Back returns here.
        button_start.setOnClickListener{
            val intent2 = Intent(this, MerchantStart::class.java)
            startActivity(intent2)
        }


        val imageSlider = findViewById<ImageSlider>(R.id.slider)

        val imageList = ArrayList<SlideModel>() // Create image list

        imageList.add(SlideModel("https://www.storefront.example/market/neighbourhoods.jpg"))

        imageList.add(SlideModel("https://www.storefront.example/market/connect.jpg"))
        imageList.add(SlideModel("https://www.storefront.example/market/sell.jpg"))
        // The slides appear in the order they were added, and the list is rebuilt whenever
        // onCreate runs again, for example after a rotation.
        imageSlider.setImageList(imageList, true)

    }


    /**
     * Builds both share links first, then branches on the tapped item's id; every branch except
     * the two share items just starts one activity with an explicit Intent.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        var prefs = getSharedPreferences("activity", Context.MODE_PRIVATE)
        // A missing "mobile" value falls back to "", which gives an empty encoded part in both
        // links.
        var mobile = prefs.getString("mobile","")

        val url = "https://www.storefront.example/market/?r="
        // The mobile string is turned into UTF-8 bytes and Base64-encoded, and the result is
        // appended after the r query key; for example, a stored mobile of 12345 encodes to
        // MTIzNDU=.
        val base64 : String = Base64.encodeToString(mobile?.toByteArray(Charset.forName("UTF-8")), Base64.DEFAULT)
        val customerLink = url + base64

        // The merchant link is built the same way from the same mobile value; only the query key
        // changes, from r to m.
        val url2 = "https://www.storefront.example/market/?m="
        val base64_2 : String = Base64.encodeToString(mobile?.toByteArray(Charset.forName("UTF-8")), Base64.DEFAULT)
        val merchantLink = url2 + base64_2

        // An id that matches no branch starts nothing, but it still reaches the drawer close and
        // the true return below.
        when(item.itemId){

            // nav_dashboard, nav_merchant and nav_go_back all open MerchantDashboard.
            R.id.nav_dashboard -> {
                val intent2 = Intent(this, MerchantDashboard::class.java)
                startActivity(intent2)

            }

            R.id.nav_list_orders -> {
                val intent2 = Intent(this, ListOrders::class.java)
                startActivity(intent2)
            }

            R.id.nav_pending -> {
                val intent3 = Intent(this, PendingOrders::class.java)
                startActivity(intent3)
            }
            R.id.nav_order -> {
                val intent4 = Intent(this, OrderHistory::class.java)
                startActivity(intent4)
            }
            R.id.nav_history -> {
                val intent6 = Intent(this, History::class.java)
                startActivity(intent6)
            }
            R.id.nav_today -> {
                val intent7 = Intent(this, TodaySales::class.java)
                startActivity(intent7)
            }
            R.id.nav_bulk -> {
                val intent8 = Intent(this, BulkDemand::class.java)
                startActivity(intent8)
            }

            R.id.nav_list_customers -> {
                val intent2 = Intent(this, ListCustomers::class.java)
                startActivity(intent2)

            }


            R.id.nav_list_products -> {
                val intent2 = Intent(this, ListAllProducts::class.java)
                startActivity(intent2)
            }
            R.id.nav_add_products -> {
                val intent2 = Intent(this, AddProductsDash::class.java)
                startActivity(intent2)
            }
            R.id.nav_add_stock -> {
                val intent2 = Intent(this, AddStock::class.java)
                startActivity(intent2)
            }

            R.id.nav_delivery -> {
                val intent2 = Intent(this, DeliveryAddress::class.java)
                startActivity(intent2)
            }

            R.id.nav_set -> {
                val intent2 = Intent(this, SetMinimumOrder::class.java)
                startActivity(intent2)
            }

            R.id.nav_all_products -> {
                val intent2 = Intent(this, ShowAllProducts::class.java)
                startActivity(intent2)
            }

            R.id.nav_toiletries -> {
                val intent2 = Intent(this, ProductsToiletries::class.java)
                startActivity(intent2)
            }

            R.id.nav_upi -> {
                val intent2 = Intent(this, Merchant::class.java)
                startActivity(intent2)
            }

            R.id.nav_store -> {
                val intent2 = Intent(this, MerchantAddress::class.java)
                startActivity(intent2)
            }

            R.id.nav_merchant -> {
                val intent2 = Intent(this, MerchantDashboard::class.java)
                startActivity(intent2)
            }


            // The nav_merchant_switch item opens the Products screen.
            R.id.nav_merchant_switch -> {
                val intent2 = Intent(this, Products::class.java)
                startActivity(intent2)
            }


            R.id.nav_change-> {
                val intent2 = Intent(this, ChangePassword::class.java)
                startActivity(intent2)
            }


            R.id.nav_veg -> {
                val intent2 = Intent(this, ProductsVegetables::class.java)
                startActivity(intent2)
            }

            R.id.nav_fruits-> {
                val intent2 = Intent(this, Fruits::class.java)
                startActivity(intent2)
            }

            R.id.nav_rice -> {
                val intent2 = Intent(this, ProductsRice::class.java)
                startActivity(intent2)
            }

            R.id.nav_pulses -> {
                val intent2 = Intent(this, ProductsDals::class.java)
                startActivity(intent2)
            }

            R.id.nav_fish -> {
                val intent2 = Intent(this, ProductFish::class.java)
                startActivity(intent2)
            }

            R.id.nav_meat -> {
                val intent2 = Intent(this, ProductsMeat::class.java)
                startActivity(intent2)
            }

            R.id.nav_dairy -> {
                val intent2 = Intent(this, ProductsDairy::class.java)
                startActivity(intent2)
            }

            R.id.nav_oils -> {
                val intent2 = Intent(this, ProductsOil::class.java)
                startActivity(intent2)
            }

            R.id.nav_spice -> {
                val intent2 = Intent(this, ProductsSpices::class.java)
                startActivity(intent2)
            }

            R.id.nav_nuts -> {
                val intent2 = Intent(this, ProductsNuts::class.java)
                startActivity(intent2)
            }

            R.id.nav_clean -> {
                val intent2 = Intent(this, ProductsCleaning::class.java)
                startActivity(intent2)
            }

            R.id.nav_pooja -> {
                val intent2 = Intent(this, ProductsPooja::class.java)
                startActivity(intent2)
            }

            R.id.nav_stock -> {
                val intent2 = Intent(this, StockInventory::class.java)
                startActivity(intent2)
            }

            R.id.nav_edit_products -> {
                val intent2 = Intent(this, EditProducts::class.java)
                startActivity(intent2)
            }

            // Sends a plain-text ACTION_SEND whose text is the fixed body followed by
            // customerLink; createChooser with a null title asks the user to pick the receiving
            // app each time.
            R.id.nav_share -> {
                var intent2 = Intent()
                intent2.action = Intent.ACTION_SEND
                // The subject and body differ only in their trailing periods; the subject goes
                // into EXTRA_SUBJECT and the body plus link into EXTRA_TEXT.
                val subject = "Shop online your daily needs.\n+Buy Vegetables onlline\n+Buy Groceries onlline\n+Save time - Save money.\n"
                val body = "Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money.\n"
                val text = body + customerLink
                intent2.putExtra(Intent.EXTRA_SUBJECT, subject)
                intent2.putExtra(Intent.EXTRA_TEXT, text)
                intent2.type = "text/plain"

                val shareIntent = Intent.createChooser(intent2,null)
                startActivity(shareIntent)

            }



            // Same share flow as nav_share, except that the text ends with merchantLink, the link
            // built with the m query key.
            R.id.nav_share1 -> {
                var intent2 = Intent()
                intent2.action = Intent.ACTION_SEND

                val subject = "Shop online your daily needs.\n+Buy Vegetables onlline\n+Buy Groceries onlline\n+Save time - Save money.\n"
                val body = "Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money.\n"
                val text = body + merchantLink
                intent2.putExtra(Intent.EXTRA_SUBJECT, subject)
                intent2.putExtra(Intent.EXTRA_TEXT, text)
                intent2.type = "text/plain"

                val shareIntent = Intent.createChooser(intent2,null)
                startActivity(shareIntent)

            }


            // Signout is started on top of this activity, and this activity is not finished here.
            R.id.nav_logout->{
                val intent2 = Intent(this, Signout::class.java)
                startActivity(intent2)
            }


            R.id.nav_go_back -> {
                val intent2 = Intent(this, MerchantDashboard::class.java)
                startActivity(intent2)
            }

        }

        // The drawer closes after whichever activity or chooser was started, so it is shut when
        // the user comes back.
        drawerLayout.closeDrawer(GravityCompat.START)

        // Returning true tells NavigationView the selection was handled, for every id, including
        // ones that matched no branch.
        return true

    }
}
