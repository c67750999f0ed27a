/*
 * Shows the Dals & Pulses product list with a navigation drawer, a cart badge and links to the
 * previous, next and home screens. onCreate wires the toolbar and drawer, attaches an adapter that
 * wraps datalist, and then starts two asynchronous GET requests. The product request fills
 * datalist and refreshes the adapter, and the cart request sets the badge from the first cart row.
 * After that, the adapter's click callbacks raise or lower the badge count by one without asking
 * the server again. The shared-preferences file "activity" supplies the mobile, token, fullname
 * and code values that these requests, the drawer header and the menu choice depend on.
 */
package com.evlarex.market

import android.content.Context
import android.content.Intent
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
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.ParsedRequestListener
import com.google.android.material.navigation.NavigationView
import com.evlarex.market.model.ListCart
import com.evlarex.market.model.Regres
import com.evlarex.market.model.dataProducts
import kotlinx.android.synthetic.main.activity_groceries.*

class ProductsDals : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener, MyAdapterProductsNew.UserClickCallbacks {

    // toolbar, drawerLayout and navView are lateinit and are assigned at the start of onCreate, so
    // any use before that point throws.
    lateinit var toolbar: Toolbar
    lateinit var drawerLayout: DrawerLayout
    lateinit var navView: NavigationView
    // Assigned in onCreate before listproducts runs, because the product response calls
    // notifyDataSetChanged on it.
    private lateinit var myAdapter: MyAdapterProductsNew

    private var mContext: Context? = null
    // datalist holds the products, datalist1 the cart summary
    private val datalist = ArrayList<dataProducts>()
    private val datalist1 = ArrayList<ListCart>()

    // Order matters here: the toolbar must become the support action bar before its title is set,
    // and the adapter must exist before the product request is sent.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_groceries)

 toolbar = findViewById<Toolbar>(R.id.toolbar)
  setSupportActionBar(toolbar)
   drawerLayout = findViewById(R.id.drawer_layout)
   navView = findViewById(R.id.nav_view)
        // syncState after addDrawerListener makes the toolbar's drawer icon match the drawer's
        // current open or closed state.
        val actionBarDrawerToggle =
                ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0)
       drawerLayout.addDrawerListener(actionBarDrawerToggle)
 actionBarDrawerToggle.syncState()
       navView.setNavigationItemSelectedListener(this)




        // supportActionBar is only non-null because setSupportActionBar ran above.
        supportActionBar?.setTitle("Dals & Pulses")




        // The adapter keeps the same datalist instance, so the items appended later appear once
        // notifyDataSetChanged is called. Passing this makes the activity receive onItemClick and
        // onDeleteClick.
        myAdapter = MyAdapterProductsNew(
            datalist, this
        )

        val linearLayoutManager = LinearLayoutManager(this)
        my_recycler_view.layoutManager = linearLayoutManager
       // The divider follows the layout manager's orientation, which is vertical for a default
       // LinearLayoutManager.
       var dividerItemDecoration =  DividerItemDecoration(this, linearLayoutManager.orientation)
    my_recycler_view.addItemDecoration(dividerItemDecoration)


        my_recycler_view.adapter = myAdapter
        // The product request starts only once the adapter is attached, so its response can
        // refresh the visible list.
        listproducts()


        // The cart icon opens GoCart, which is a separate screen from this list.
        carters.setOnClickListener {
            val intent = Intent(this@ProductsDals, GoCart::class.java)
            startActivity(intent)
        }



        // The "activity" preferences are read again in listproducts, updatecartIcon and
        // onNavigationItemSelected. A missing key yields an empty string.
        val sh = getSharedPreferences("activity", MODE_PRIVATE)
        val username = sh.getString("fullname", "")
        val code = sh.getString("code", "")
        // Header view 0 is the drawer header, where the stored full name is shown.
        val navHeaderView = navView.getHeaderView(0);
        val text_view_nav_header = navHeaderView.findViewById<TextView>(R.id.logoname);
        text_view_nav_header.text = username
        // The menu is inflated at runtime, so which drawer ids can reach onNavigationItemSelected
        // depends on this check. The go-back menu is used only when code is exactly "20"; any
        // other value, an empty string or null selects the plain menu.
        if (code == "20") {
            navView.inflateMenu(R.menu.nav_menu_goback)
        } else {
            navView.inflateMenu(R.menu.nav_menu_plain)
        }


        // Sets the badge's starting count from the server; the later click callbacks only adjust
        // the number shown.
        updatecartIcon()

        head.text = "Dals & Pulses"

        // This header link moves forward to the Spices & Nuts category screen.
        next.text = "Spices & Nuts"
        next.setOnClickListener {
            val intent = Intent(this, ProductsNuts::class.java)
            startActivity(intent)

        }

        home.setOnClickListener {
            val intent = Intent(this, UserDash::class.java)
            startActivity(intent)
        }

    }

    // Adds one to the number currently shown in the badge and always makes the badge visible;
    // position is ignored. For example, a badge showing "3" becomes "4".
    override fun onItemClick(position: Int) {
        cart_badge.setText(("" + (Integer.parseInt(cart_badge.text.toString()) + 1)))
        cart_badge.visibility = View.VISIBLE
    }

    // Subtracts one from the badge's number and hides the badge when the result is zero or less.
    // For example, "1" becomes "0" and the badge disappears.
    override fun onDeleteClick(position: Int) {
        cart_badge.setText(("" + (Integer.parseInt(cart_badge.text.toString()) - 1)))
        if (Integer.parseInt(cart_badge.text.toString()) > 0) {
            cart_badge.visibility = View.VISIBLE
        } else {
            cart_badge.visibility = View.GONE
        }
    }

    // Sends the stored mobile number and the fixed category PULSES/DALS as query parameters, then
    // lets the library parse the reply into a Regres whose products list fills the screen.
    private fun listproducts() {

        val sh = getSharedPreferences("activity", MODE_PRIVATE)
        val id = sh.getString("mobile", "")


        // initialize is called before each request in this activity; updatecartIcon does the same.
        AndroidNetworking.initialize(this);
        AndroidNetworking.get("https://market-host.example/market/api.php?op=productsByCategory&mobile="+id+"&category=PULSES/DALS")
            .build()
            .getAsObject(
                Regres::class.java, object : ParsedRequestListener<Regres> {
                    override fun onResponse(response: Regres?) {
                        // addAll appends to whatever datalist already holds. From onCreate the
                        // list is empty, so it ends up equal to the response.
                        datalist.addAll(response!!.products)
                        myAdapter.notifyDataSetChanged()
                        // find and show are hidden only when at least one product arrived; an
                        // empty reply leaves them visible.
                        if (datalist.size > 0) {
                            find.setVisibility(View.GONE)
                            show.setVisibility(View.GONE)
                        }


                    }

                    override fun onError(anError: ANError?) {
                    }
                }
            )
    }

    // Asks for the cart with the stored mobile and token and uses the reply only to set the
    // badge's count and visibility.
    private fun updatecartIcon()
    {
        val sh = getSharedPreferences("activity", MODE_PRIVATE)
        val id = sh.getString("mobile", "")
        val token = sh.getString("token", "")

        AndroidNetworking.initialize(this);
        AndroidNetworking.get("https://market-host.example/market/api.php?op=showcart&mobile=" + id + "&token=" + token)
            .build()
            .getAsObject(
                Regres::class.java, object : ParsedRequestListener<Regres> {
                    override fun onResponse(response: Regres?) {
                        // Only the first appended row is read below; the other rows are kept in
                        // datalist1 but not used in this activity.
                        datalist1.addAll(response!!.cart)


                        // the first cart row carries the total item count
                        var numberofrows = (datalist1.firstOrNull()?.numberofrows ?: 0).toString()
                        // A missing first row gives 0, so an empty cart reply sets the badge to
                        // "0". A first row with numberofrows 5 gives "5".
                        cart_badge.setText(numberofrows)

                        // The text is parsed back to an int to choose visibility: 5 shows the
                        // badge, 0 hides it.
                        if (Integer.parseInt(numberofrows) > 0) {
                            cart_badge.visibility = View.VISIBLE
                            cart_badge.setText(numberofrows.toString())
                        } else {
                            cart_badge.visibility = View.GONE

                        }



                    }

                    override fun onError(anError: ANError?) {
                    }
                }
            )
    }


    // Both share links are built before the item is checked, even though only the two share items
    // use them. The stored mobile is encoded as UTF-8 bytes, then Base64, and appended as the r
    // parameter in url and the m parameter in url1.
    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        val sh = getSharedPreferences("activity", MODE_PRIVATE)
        val id = sh.getString("mobile", "")
        val byteText: ByteArray? = id?.toByteArray(charset("UTF-8"))
        val base64 = Base64.encodeToString(byteText, Base64.DEFAULT)
        val url = "https://www.market-host.example/market/?r="+base64
        val url1 = "https://www.market-host.example/market/?m="+base64
            // The when has no else branch, so an unmatched id starts nothing, but the drawer still
            // closes and true is still returned.
            when (item.itemId) {



                // nav_dashboard, nav_merchant and nav_go_back all start MerchantDashboard.
                R.id.nav_dashboard -> {

                    startActivity(Intent(this, MerchantDashboard::class.java))

                }
                R.id.nav_merchant -> {
                    startActivity(Intent(this,  MerchantDashboard::class.java))
                }

                R.id.nav_add_products -> {
                    val intent =
                        Intent(this@ProductsDals, AddProductsDash::class.java)
                    startActivity(intent)
                }
                R.id.nav_edit_products -> {
                    val intent =
                        Intent(this@ProductsDals, EditProducts::class.java)
                    startActivity(intent)
                }
                R.id.nav_add_stock -> {
                    val intent =
                        Intent(this@ProductsDals, AddStock::class.java)
                    startActivity(intent)
                }
                R.id.nav_stock -> {
                    val intent =
                        Intent(this@ProductsDals, StockInventory::class.java)
                    startActivity(intent)
                }
                R.id.nav_clean -> {
                    val intent =
                        Intent(this@ProductsDals, ProductsCleaning::class.java)
                    startActivity(intent)
                }
                R.id.nav_toiletries -> {
                    val intent =
                        Intent(this@ProductsDals, ProductsToiletries::class.java)
                    startActivity(intent)
                }
                R.id.nav_oils -> {
                    val intent =
                        Intent(this@ProductsDals, ProductsOil::class.java)
                    startActivity(intent)
                }
                R.id.nav_veg -> {
                    val intent =
                        Intent(this@ProductsDals, ProductsVegetables::class.java)
                    startActivity(intent)
                }
                R.id.nav_spice -> {
                    val intent =
                        Intent(this@ProductsDals, ProductsSpices::class.java)
                    startActivity(intent)
                }
                R.id.nav_nuts -> {
                    val intent =
                        Intent(this@ProductsDals, ProductsNuts::class.java)
                    startActivity(intent)
                }
                R.id.nav_rice -> {
                    val intent =
                        Intent(this@ProductsDals, ProductsRice::class.java)
                    startActivity(intent)
                }

                R.id.nav_dairy -> {
                    val intent =
                        Intent(this@ProductsDals, ProductsDairy::class.java)
                    startActivity(intent)
                }

                R.id.nav_fish -> {
                    val intent =
                        Intent(this@ProductsDals, ProductFish::class.java)
                    startActivity(intent)
                }

                R.id.nav_fruits -> {
                    val intent =
                        Intent(this@ProductsDals, Fruits::class.java)
                    startActivity(intent)
                }
                R.id.nav_meat -> {
                    val intent =
                        Intent(this@ProductsDals, ProductsMeat::class.java)
                    startActivity(intent)
                }
                R.id.nav_today -> {
                    val intent =
                        Intent(this@ProductsDals, TodaySales::class.java)
                    startActivity(intent)
                }


                R.id.nav_order -> {
                    val intent =
                        Intent(this@ProductsDals, OrderHistory::class.java)
                    startActivity(intent)
                }
                R.id.nav_history -> {
                    val intent =
                        Intent(this@ProductsDals, History::class.java)
                    startActivity(intent)
                }





                R.id.nav_change -> {
                    val intent =
                        Intent(this@ProductsDals, ChangePassword::class.java)
                    startActivity(intent)
                }
                R.id.nav_logout -> {
                    val intent =
                        Intent(this@ProductsDals, Signout::class.java)
                    startActivity(intent)
                }



                // Starts a new copy of this same screen on top of the current one, which repeats
                // both requests.
                R.id.nav_pulses -> {
                    val intent =
                        Intent(this@ProductsDals, ProductsDals::class.java)
                    startActivity(intent)
                }
                R.id.nav_bulk -> {
                    val intent =
                        Intent(this@ProductsDals, BulkDemand::class.java)
                    startActivity(intent)
                }
                R.id.nav_set -> {
                    val intent =
                        Intent(this@ProductsDals, SetMinimumOrder::class.java)
                    startActivity(intent)
                }

                // The merchant-switch item opens the Products screen.
                R.id.nav_merchant_switch -> {
                    val intent =
                        Intent(this@ProductsDals, Products::class.java)
                    startActivity(intent)
                }
                R.id.nav_store -> {
                    val intent =
                        Intent(this, MerchantAddress::class.java)
                    startActivity(intent)

                }
                R.id.nav_upi -> {
                    val intent =
                        Intent(this, Merchant::class.java)
                    startActivity(intent)

                }
                R.id.nav_delivery -> {
                    val intent =
                        Intent(this, DeliveryAddress::class.java)
                    startActivity(intent)

                }
                R.id.nav_all_products -> {
                    val intent =
                        Intent(this@ProductsDals, ShowAllProducts::class.java)
                    startActivity(intent)
                }

                R.id.nav_pending-> {
                    val intent =
                        Intent(this, PendingOrders::class.java)
                    startActivity(intent)

                }
                R.id.nav_list_orders-> {
                    val intent =
                        Intent(this@ProductsDals, ListOrders::class.java)
                    startActivity(intent)

                }
                R.id.nav_list_customers -> {
                    val intent =
                        Intent(this@ProductsDals, ListCustomers::class.java)
                    startActivity(intent)

                }
                R.id.nav_list_products -> {
                    val intent =
                        Intent(this@ProductsDals, ListAllProducts::class.java)
                    startActivity(intent)

                }






                R.id.nav_go_back -> {
                    startActivity(Intent(this, MerchantDashboard::class.java))
                }



                // Sends a plain-text share through the system chooser with a null title. The text
                // ends with url, which carries the encoded mobile number as the r parameter.
                R.id.nav_share -> {

                    val sharingIntent = Intent()
                    sharingIntent.action = Intent.ACTION_SEND
                    sharingIntent.putExtra(
                        Intent.EXTRA_SUBJECT,
                        "Shop online your daily needs.\n+" +
                                "Buy Vegetables onlline\n+" +
                                "Buy Groceries onlline\n+" +
                                "Save time - Save money.\n");
                    sharingIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        "Shop online your daily needs.\n+" +
                                "Buy Vegetables onlline.\n+" +
                                "Buy Groceries onlline.\n+" +
                                "Save time - Save money.\n"+url);
                    sharingIntent.type = "text/plain"
                    startActivity(Intent.createChooser(sharingIntent,null))
                }

                // Same message as nav_share, except the link is url1, which carries the encoded
                // mobile number as the m parameter.
                R.id.nav_share1 -> {


                    val sharingIntent = Intent()
                    sharingIntent.action = Intent.ACTION_SEND
                    sharingIntent.putExtra(
                        Intent.EXTRA_SUBJECT,
                        "Shop online your daily needs.\n+" +
                                "Buy Vegetables onlline\n+" +
                                "Buy Groceries onlline\n+" +
                                "Save time - Save money.\n");
                    sharingIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        "Shop online your daily needs.\n+" +
                                "Buy Vegetables onlline.\n+" +
                                "Buy Groceries onlline.\n+" +
                                "Save time - Save money.\n"+url1);
                    sharingIntent.type = "text/plain";
                    startActivity(Intent.createChooser(sharingIntent,null))
                }

                R.id.nav_pooja -> {
                    val intent =
                        Intent(this, ProductsPooja::class.java)
                    startActivity(intent)

                }

        }
        // The drawer is closed after every selection, including unmatched ids. Returning true
        // marks the tapped item as handled.
        drawerLayout.closeDrawer(GravityCompat.START)
        return true


    }
}
