/*
 * Shows a merchant's temporary bill as a list and hosts the app's navigation drawer. onCreate sets
 * up the toolbar, the drawer toggle and the navigation listener, puts the stored full name in the
 * drawer header, attaches MyAdapterBillView to the shared datalist and then calls loadTempBill.
 * loadTempBill reads the mobile number and token from the "activity" preferences, fetches the bill
 * as a Regres object and appends its products to datalist, which the adapter displays.
 * onNavigationItemSelected opens the activity that matches the tapped drawer item, or shares a
 * link built from the Base64 of the mobile number, and then closes the drawer.
 */
package com.evlarex.market

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Base64
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.ParsedRequestListener
import com.google.android.material.navigation.NavigationView
import com.evlarex.market.model.Regres
import com.evlarex.market.model.dataProducts
import kotlinx.android.synthetic.main.activity_billing_summary.*
import java.nio.charset.Charset

/**
 * The activity is its own drawer item listener, which is why onCreate passes this to navView.
 */
class BillingSummary : AppCompatActivity(),
    NavigationView.OnNavigationItemSelectedListener {
    lateinit var toolbar: Toolbar
    lateinit var drawerLayout: DrawerLayout
    lateinit var navView: NavigationView
    lateinit var imageView: ImageView
    /**
     * Created in onCreate over datalist; being lateinit, it has to be assigned before
     * loadTempBill's response arrives and calls notifyDataSetChanged on it.
     */
    private lateinit var myAdapter: MyAdapterBillView
    /**
     * The one list the adapter reads. loadTempBill changes it in place rather than replacing it,
     * so notifyDataSetChanged is enough to refresh the view.
     */
    private val datalist = mutableListOf<dataProducts>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Has to run before any findViewById and before the synthetic my_recycler_view access
        // below, because those look up views in this layout.
        setContentView(R.layout.activity_billing_summary)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)

        // Passing the toolbar makes the toggle draw its icon there and open or close drawerLayout
        // on tap. The two trailing arguments are the content-description string resources for open
        // and close.
        val toggle = ActionBarDrawerToggle(
                this, drawerLayout, toolbar,
                0, 0
        )
        // The toggle is registered as a listener so its icon follows the drawer as it slides.
        // syncState then sets the icon to match the drawer's current open or closed state.
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()

        navView.setNavigationItemSelectedListener(this)

        // This is the same "activity" preference file that loadTempBill and the menu handler
        // read: fullname, mobile and token all come from it.
        val sharedPreferences: SharedPreferences = getSharedPreferences("activity",
                Context.MODE_PRIVATE)
        // Falls back to an empty string when no name has been saved, so the header shows blank
        // text rather than null.
        val fullname = sharedPreferences.getString("fullname", "")

        // Index 0 is the first header view inflated into navView. The name label is looked up
        // inside that header, not in the activity layout.
        val hView = navView.getHeaderView(0)

        val txt: TextView = hView.findViewById(R.id.logoname)
        txt.text = fullname
        // The adapter and layout manager are attached before loadTempBill runs, so the response
        // callback notifies an adapter that is already on the view.
        myAdapter = MyAdapterBillView(datalist)
        my_recycler_view.layoutManager = LinearLayoutManager(this)
        my_recycler_view.addItemDecoration(
                DividerItemDecoration(
                        this,
                        DividerItemDecoration.VERTICAL
                )
        )
        my_recycler_view.adapter = myAdapter
        loadTempBill()
    }

    private fun loadTempBill() {
        val sharedPreferences: SharedPreferences = getSharedPreferences("activity",
                Context.MODE_PRIVATE)
        // When no number is saved this is an empty string, and the request is still sent with
        // merchant= left blank; the same holds for token.
        val mobile = sharedPreferences.getString("mobile", "")

        val token = sharedPreferences.getString("token", "")
        // Initializes the networking library with this context before the request is built. This
        // happens on every call to loadTempBill.
        AndroidNetworking.initialize(this)
        // A GET request whose query names the listTempBill operation. The JSON body is parsed into
        // Regres and handed to the listener below.
        AndroidNetworking.get("https://shop.example/market/api.php?op=listTempBill&merchant=" + mobile + "&token=" + token)
                .build()
                .getAsObject(Regres::class.java, object : ParsedRequestListener<Regres> {
                    override fun onError(anError: ANError?) {
                    }

                    override fun onResponse(response: Regres?) {
                        // The response is non-null only if parsing succeeded; if the body has no
                        // products this throws. Items are appended, so calling loadTempBill again
                        // without clearing datalist would show duplicates.
                        datalist.addAll(response!!.products)
                        // Tells the adapter the whole list may have changed, since addAll can
                        // append any number of rows.
                        myAdapter.notifyDataSetChanged()
                    }
                })
    }

    /**
     * Runs on every drawer tap. The share links are built first, whatever item was tapped, so each
     * tap reads preferences and encodes the number even when it only opens another screen.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val sharedPreferences2: SharedPreferences = getSharedPreferences("activity",
                Context.MODE_PRIVATE)
        // Share links carry the merchant's mobile number, Base64-encoded
        val phone = sharedPreferences2.getString("mobile", "")
        // Example: a 10-digit number gives 10 UTF-8 bytes, which make ceil(10/3) = 4 Base64
        // groups, that is 16 encoded characters ending in two padding signs.
        val data = phone?.toByteArray(Charset.forName("UTF-8"))
        val base64 = Base64.encodeToString(data, Base64.DEFAULT)

        // Both links carry the same encoded value and differ only in the parameter name: url (r=)
        // is sent by nav_share and murl (m=) by nav_share1.
        val url = "https://www.shop.example/market/?r=$base64"
        val murl = "https://www.shop.example/market/?m=$base64"


        // Ids not listed here match no branch and start nothing, yet the drawer is still closed
        // and true is returned.
        when (item.itemId) {
            R.id.nav_stock -> {
                // Each branch starts a new activity on top of this one. This screen is not
                // finished, so Back returns to it.
                val intent = Intent(this, StockInventory::class.java)
                startActivity(intent)
            }
            // nav_merchant, nav_go_back and nav_dashboard all open MerchantDashboard.
            R.id.nav_merchant -> {
                val intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }
            R.id.nav_clean -> {
                val intent = Intent(this, ProductsCleaning::class.java)
                startActivity(intent)
            }
            R.id.nav_dairy -> {
                val intent = Intent(this, ProductsDairy::class.java)
                startActivity(intent)
            }

            R.id.nav_delivery -> {
                val intent = Intent(this, DeliveryAddress::class.java)
                startActivity(intent)
            }

            R.id.nav_veg -> {
                val intent = Intent(this, ProductsVegetables::class.java)
                startActivity(intent)
            }

            R.id.nav_bulk -> {
                val intent = Intent(this, BulkDemand::class.java)
                startActivity(intent)
            }

            R.id.nav_fruits -> {
                val intent = Intent(this, Fruits::class.java)
                startActivity(intent)
            }

            R.id.nav_fish -> {
                val intent = Intent(this, ProductFish::class.java)
                startActivity(intent)
            }
            R.id.nav_meat -> {
                val intent = Intent(this, ProductsMeat::class.java)
                startActivity(intent)
            }
            R.id.nav_rice -> {
                val intent = Intent(this, ProductsRice::class.java)
                startActivity(intent)
            }
            R.id.nav_pulses -> {
                val intent = Intent(this, ProductsDals::class.java)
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

            R.id.nav_spice -> {
                val intent = Intent(this, ProductsSpices::class.java)
                startActivity(intent)
            }

            R.id.nav_pooja -> {
                val intent = Intent(this, ProductsPooja::class.java)
                startActivity(intent)
            }

            R.id.nav_toiletries -> {
                val intent = Intent(this, ProductsToiletries::class.java)
                startActivity(intent)
            }
            R.id.nav_change -> {
                val intent = Intent(this, ChangePassword::class.java)
                startActivity(intent)
            }

            R.id.nav_go_back -> {
                val intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }

            R.id.nav_add_products -> {
                val intent = Intent(this, AddProductsDash::class.java)
                startActivity(intent)
            }
            R.id.nav_add_stock -> {
                val intent = Intent(this, AddStock::class.java)
                startActivity(intent)
            }
            R.id.nav_today -> {
                val intent = Intent(this, TodaySales::class.java)
                startActivity(intent)
            }
            R.id.nav_pending -> {
                val intent = Intent(this, PendingOrders::class.java)
                startActivity(intent)
            }
            R.id.nav_set -> {
                val intent = Intent(this, SetMinimumOrder::class.java)
                startActivity(intent)
            }
            R.id.nav_upi -> {
                val intent = Intent(this, Merchant::class.java)
                startActivity(intent)
            }
            R.id.nav_store -> {
                val intent = Intent(this, MerchantAddress::class.java)
                startActivity(intent)
            }
            R.id.nav_history -> {
                val intent = Intent(this, History::class.java)
                startActivity(intent)
            }
            R.id.nav_merchant_switch -> {
                val intent = Intent(this, Products::class.java)
                startActivity(intent)
            }
            R.id.nav_all_products -> {
                val intent = Intent(this, ShowAllProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_edit_products -> {
                val intent = Intent(this, EditProducts::class.java)
                startActivity(intent)
            }
            // Logout is handed to the Signout activity; this method clears no preferences itself.
            R.id.nav_logout -> {
                val intent = Intent(this, Signout::class.java)
                startActivity(intent)
            }

            R.id.nav_list_products -> {
                val intent = Intent(this, ListAllProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_list_orders -> {
                val intent = Intent(this, ListOrders::class.java)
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

            R.id.nav_dashboard -> {
                val intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }

            // Sends plain text through ACTION_SEND. The subject and body carry the same
            // promotional lines, and only the body ends with url.
            R.id.nav_share -> {
                val sendIntent: Intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(
                            Intent.EXTRA_SUBJECT,
                            "Shop online your daily needs.\n+Buy Vegetables onlline\n+Buy Groceries onlline\n+Save time - Save money.\n"
                    )
                    putExtra(
                            Intent.EXTRA_TEXT,
                            "Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money.\n$url"
                    )
                    type = "text/plain"
                }
                // A null title gives the system chooser its default heading, and the chooser
                // appears on every share.
                val shareIntent = Intent.createChooser(sendIntent, null)
                startActivity(shareIntent)

            }

            // Builds the same share as nav_share, except that the body ends with murl, the m=
            // link.
            R.id.nav_share1 -> {
                val sendIntent: Intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(
                            Intent.EXTRA_SUBJECT,
                            "Shop online your daily needs.\n+Buy Vegetables onlline\n+Buy Groceries onlline\n+Save time - Save money.\n"
                    )
                    putExtra(
                            Intent.EXTRA_TEXT,
                            "Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money.\n$murl"
                    )
                    type = "text/plain"
                }
                val shareIntent = Intent.createChooser(sendIntent, null)
                startActivity(shareIntent)

            }
        }
        // Closed after every item, including shares and unmatched ids, so the drawer is not left
        // open when the user comes back to this screen.
        drawerLayout.closeDrawer(GravityCompat.START)
        // Returning true marks the tapped item as the selected one in navView.
        return true
    }
}
