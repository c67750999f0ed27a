/*
 * Shows a merchant's pending orders in a scrolling list, inside a screen with a toolbar and a
 * navigation drawer. onCreate sets up the toolbar, the drawer toggle and the drawer header name,
 * attaches an adapter built over datalist, and then calls pending(). pending() fetches orders for
 * the mobile value saved in the "activity" preferences, appends them to datalist and tells the
 * adapter to redraw. Choosing a drawer item either opens another screen or opens a share chooser
 * with a Base64-tagged link, and the drawer then closes.
 */
package com.evlarex.market

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.ParsedRequestListener
import com.google.android.material.navigation.NavigationView
import com.evlarex.market.model.PendingOrder
import com.evlarex.market.model.Regres
import java.nio.charset.Charset

class PendingOrders : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
     lateinit var toolbar : Toolbar
     lateinit var drawerLayout: DrawerLayout
     lateinit var navView: NavigationView
    /**
     * The list handed to MyAdapterPending at construction and later filled by pending(); it is
     * only appended to, never cleared, and each activity instance starts with its own empty list.
     */
    private val datalist: MutableList<PendingOrder> = mutableListOf()
    private lateinit var myAdapter: MyAdapterPending
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pending_orders)
        toolbar= findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        drawerLayout = findViewById(R.id.drawer_layout)
        navView= findViewById(R.id.nav_view)

        // Links the toolbar's navigation icon to the drawer so that tapping it opens and closes
        // the drawer.
        val toggle= ActionBarDrawerToggle(this, drawerLayout,toolbar,0,0)

        drawerLayout.addDrawerListener(toggle)

        // Makes the toggle icon match the drawer's current open or closed state; it is called
        // after the listener is registered.
        toggle.syncState()

        navView.setNavigationItemSelectedListener(this)

        val prefs = getSharedPreferences("activity", Context.MODE_PRIVATE)

        // Falls back to an empty string when no name is saved, so the drawer header is then blank.
        val customer = prefs.getString("fullname", "")

        val headerView = navView.getHeaderView(0)
        val navNameText: TextView = headerView.findViewById(R.id.logoname)

        navNameText.setText(customer)

        // Must be assigned before pending() runs, because the response callback calls
        // notifyDataSetChanged on this lateinit field.
        myAdapter = MyAdapterPending(datalist)

        val recyclerview: RecyclerView = findViewById(R.id.my_recycler_view)

        recyclerview.layoutManager = LinearLayoutManager(this)

        // Looks up the same RecyclerView by id again to add a divider line between rows.
        findViewById<RecyclerView>(R.id.my_recycler_view).addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        )

        recyclerview.adapter = myAdapter

        // Runs last, so the adapter is already attached when orders arrive.
        pending()


    }


    /**
     * Requests the pending orders for this merchant and adds them to the list once the server
     * replies; nothing is shown until then.
     */
    private fun pending() {

        val prefs = getSharedPreferences("activity", Context.MODE_PRIVATE)

        // The saved mobile value becomes the merchant query parameter; with no saved value the
        // default is an empty string.
        val mob= prefs.getString("mobile", "")

        // Sets up the networking library with this context before the request is built.
        AndroidNetworking.initialize(this)

        AndroidNetworking.get("https://storefront.example/market/api.php?op=pendingorders&merchant="  +mob)
            .build()

            .getAsObject(Regres::class.java, object : ParsedRequestListener<Regres> {
                // The response body is parsed into a Regres object whose pending field holds the
                // orders.
                override fun onResponse(rep: Regres?) {

                    // Appends rather than replaces, so existing rows stay and the new orders
                    // follow them.
                    datalist.addAll(rep!!.pending)

                    // Redraws every row, because the list changed outside the adapter.
                    myAdapter.notifyDataSetChanged()

                }
                override fun onError(anError: ANError?) {
                    // Shows the library's error message as a long toast, and the list stays as it
                    // was.
                    Toast.makeText(applicationContext, anError?.message, Toast.LENGTH_LONG).show()
                }
            })
    }

    /**
     * Reads the saved mobile value and builds two share links on every selection, even when the
     * item chosen does not share anything.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean
    {
        val prefs = getSharedPreferences("activity", Context.MODE_PRIVATE)

        val mob= prefs.getString("mobile", "")

        // Base64.DEFAULT adds a line break to the encoded text; for example "12345" becomes
        // "MTIzNDU=" followed by a newline, and that line break is part of the link. The r
        // parameter marks the customer link.
        var customerLink = "https://www.storefront.example/market/?r="+ (Base64.encodeToString(mob?.toByteArray(Charset.forName("UTF-8")),Base64.DEFAULT))

        // Same encoding as the customer link, but under the m parameter for the merchant link.
        var merchantLink = "https://www.storefront.example/market/?m="+ (Base64.encodeToString(mob?.toByteArray(Charset.forName("UTF-8")), Base64.DEFAULT))

        // An id with no branch here does nothing, but the drawer still closes and the method still
        // returns true.
        when (item.itemId)
        {
            // nav_merchant, nav_dashboard and nav_go_back all open MerchantDashboard.
            R.id.nav_merchant ->     { startActivity(Intent(this, MerchantDashboard::class.java))  }
            R.id.nav_dashboard ->     { startActivity(Intent(this, MerchantDashboard::class.java))  }
            R.id.nav_merchant_switch ->     { startActivity(Intent(this, Products::class.java))  }
            R.id.nav_logout ->     { startActivity(Intent(this, Signout::class.java))  }
            R.id.nav_add_products ->     { startActivity(Intent(this, AddProductsDash::class.java))  }

            R.id.nav_store ->     { startActivity(Intent(this, MerchantAddress::class.java))  }
            R.id.nav_stock ->     { startActivity(Intent(this, StockInventory::class.java))  }
            R.id.nav_today ->     { startActivity(Intent(this, TodaySales::class.java))  }
            R.id.nav_upi ->     { startActivity(Intent(this, Merchant::class.java))  }
            R.id.nav_order ->     { startActivity(Intent(this, OrderHistory::class.java))  }
            R.id.nav_add_stock ->     { startActivity(Intent(this, AddStock::class.java))  }
            R.id.nav_list_orders ->     { startActivity(Intent(this, ListOrders::class.java))  }
            R.id.nav_list_products ->     { startActivity(Intent(this, ListAllProducts::class.java))  }
            R.id.nav_all_products ->     { startActivity(Intent(this, ShowAllProducts::class.java))  }

            R.id.nav_history ->     { startActivity(Intent(this, History::class.java))  }
            R.id.nav_change ->     { startActivity(Intent(this, ChangePassword::class.java))  }

            R.id.nav_list_customers ->     { startActivity(Intent(this, ListCustomers::class.java))  }
            R.id.nav_bulk ->     { startActivity(Intent(this, BulkDemand::class.java))  }

            R.id.nav_set ->     { startActivity(Intent(this, SetMinimumOrder::class.java))  }
            // Opens a new PendingOrders on top of this one, and that screen runs its own fetch.
            R.id.nav_pending ->     { startActivity(Intent(this, PendingOrders::class.java))  }

            R.id.nav_edit_products ->     { startActivity(Intent(this, EditProducts::class.java))  }

            R.id.nav_delivery ->     { startActivity(Intent(this, DeliveryAddress::class.java))  }


            // Shares the customer link as plain text; passing null as the chooser title leaves the
            // title to the system.
            R.id.nav_share ->     {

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
                            "+Save time - Save money.\n" + customerLink
                )
                sendIntent.type = "text/plain"

                startActivity(Intent.createChooser(sendIntent, null))

            }
            // Starts MerchantDashboard as a new activity; it does not finish this screen.
            R.id.nav_go_back ->     { startActivity(Intent(this, MerchantDashboard::class.java))  }

            // Same share text as nav_share, but ending with the merchant link instead.
            R.id.nav_share1 ->     {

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
                            "+Save time - Save money.\n" + merchantLink
                )
                sendIntent.type = "text/plain"

                startActivity(Intent.createChooser(sendIntent, null))

            }

            R.id.nav_veg ->     { startActivity(Intent(this, ProductsVegetables::class.java))  }
            R.id.nav_fruits ->     { startActivity(Intent(this, Fruits::class.java))  }
            R.id.nav_fish ->     { startActivity(Intent(this, ProductFish::class.java))  }
            R.id.nav_meat ->     { startActivity(Intent(this, ProductsMeat::class.java))  }
            R.id.nav_oils ->     { startActivity(Intent(this, ProductsOil::class.java))  }
            R.id.nav_pulses ->     { startActivity(Intent(this, ProductsDals::class.java))  }
            R.id.nav_pooja ->     { startActivity(Intent(this, ProductsPooja::class.java))  }
            R.id.nav_dairy ->     { startActivity(Intent(this, ProductsDairy::class.java))  }
            R.id.nav_rice ->     { startActivity(Intent(this, ProductsRice::class.java))  }
            R.id.nav_toiletries ->     { startActivity(Intent(this, ProductsToiletries::class.java))  }
            R.id.nav_clean ->     { startActivity(Intent(this, ProductsCleaning::class.java))  }
            R.id.nav_nuts ->     { startActivity(Intent(this, ProductsNuts::class.java))  }
            R.id.nav_spice ->     { startActivity(Intent(this, ProductsSpices::class.java))  }



        }


        // Runs after every branch; returning true marks the tapped item as handled.
        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }
}
