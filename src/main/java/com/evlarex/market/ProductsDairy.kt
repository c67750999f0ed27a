/*
 * Shows the dairy category's products for the mobile number saved in the "activity" shared
 * preferences, keeps a cart-count badge up to date, and routes navigation-drawer choices to other
 * screens. onCreate sets up the toolbar, drawer and RecyclerView, then starts two asynchronous GET
 * requests. listproducts fills datalist, the same list object the adapter renders, and
 * updatecartIcon seeds the badge from the server's cart. After that, onItemClick and onDeleteClick
 * change the badge locally by parsing its current text, so the badge must hold an integer when
 * they run. The mobile, token and code values all come from that one preferences file.
 */
package com.evlarex.market

import android.content.Context
import android.content.Intent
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
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.ParsedRequestListener
import com.google.android.material.navigation.NavigationView
import com.evlarex.market.model.ListCart
import com.evlarex.market.model.Regres
import com.evlarex.market.model.dataProducts
import java.nio.charset.Charset

/**
 * Implementing UserClickCallbacks lets MyAdapterProductsNew report add and remove taps here; the
 * position argument is ignored, and only the badge count changes.
 */
class ProductsDairy : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener,
    MyAdapterProductsNew.UserClickCallbacks {
    private lateinit var myAdapter: MyAdapterProductsNew
    lateinit var toolbar: Toolbar
    lateinit var drawerLayout: DrawerLayout
    lateinit var navView: NavigationView
    private var mContext: Context? = null
    /**
     * The adapter holds this same list, so appending to it and then calling notifyDataSetChanged
     * is how rows appear; the list is only ever appended to, never cleared.
     */
    private val datalist: MutableList<dataProducts> = ArrayList()
    /**
     * Holds the cart rows returned by the showcart request; only the first row is read.
     */
    private val datalist1: MutableList<ListCart> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_groceries)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)
        // The toggle ties the toolbar's drawer icon to the drawer, and syncState makes the icon
        // match the drawer's current open or closed state.
        val toggle =
            ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0)
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        navView.setNavigationItemSelectedListener(this)
        // Passing this activity as the callbacks target routes item taps to onItemClick and
        // onDeleteClick.
        myAdapter = MyAdapterProductsNew(datalist, this);
        findViewById<RecyclerView>(R.id.my_recycler_view).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.my_recycler_view).addItemDecoration(
            DividerItemDecoration(
                this,
                LinearLayoutManager.VERTICAL
            )
        )
        findViewById<RecyclerView>(R.id.my_recycler_view).adapter = myAdapter
        // The request is asynchronous, so the list is empty on first draw and fills when the
        // response arrives.
        listproducts()
        findViewById<ImageView>(R.id.carters).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@ProductsDairy, GoCart::class.java)
                startActivity(intent)
            }
        });
        val preferences =
            getSharedPreferences("activity", Context.MODE_PRIVATE)
        val code = preferences.getString("code", "")
        // A stored code of "20" selects the menu with a go-back entry; a missing or different code
        // selects the plain menu.
        if (code == "20") {
            navView.inflateMenu(R.menu.nav_menu_goback)
        } else {
            navView.inflateMenu(R.menu.nav_menu_plain)
        }
        // Seeds the badge from the server; until that response arrives, the badge shows whatever
        // the layout gives it.
        updatecartIcon()
        findViewById<TextView>(R.id.head).text = "Dairy Products"
        // The Next button links to the Dal & Pulses screen, chaining category screens in order.
        findViewById<Button>(R.id.next).text = "Dal & Pulses"
        findViewById<Button>(R.id.next).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@ProductsDairy, ProductsDals::class.java)
                startActivity(intent)
            }
        });
        // Home returns to UserDash by starting a new activity; this screen stays on the back
        // stack.
        findViewById<Button>(R.id.home).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@ProductsDairy, UserDash::class.java)
                startActivity(intent)
            }
        });
    }

    /**
     * Increments the badge by parsing its text, for example "3" becomes "4", and always shows it;
     * a badge text that is not an integer makes toInt throw NumberFormatException.
     */
    override fun onItemClick(position: Int) {
        var value = findViewById<TextView>(R.id.cart_badge).text.toString().toInt() + 1
        findViewById<TextView>(R.id.cart_badge).text = value.toString()
        findViewById<TextView>(R.id.cart_badge).visibility = View.VISIBLE
    }

    /**
     * Decrements with no lower bound: "1" becomes "0" and hides the badge, and "0" becomes "-1",
     * which stays hidden because only values above zero are shown.
     */
    override fun onDeleteClick(position: Int) {
        var value = findViewById<TextView>(R.id.cart_badge).text.toString().toInt() - 1
        findViewById<TextView>(R.id.cart_badge).text = value.toString()
        if (value > 0) {
            findViewById<TextView>(R.id.cart_badge).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.cart_badge).visibility = View.GONE
        }
    }

    /**
     * Requests the products for one fixed category, filtered by the stored mobile number, which is
     * an empty string if it was never saved.
     */
    private fun listproducts() {
        val sh1 =getSharedPreferences("activity", Context.MODE_PRIVATE)
        val mobile = sh1.getString("mobile", "")
        AndroidNetworking.initialize(this)
        // The category value contains a literal space and is sent as written in the URL string.
        AndroidNetworking.get("https://shop.example/market/api.php?op=productsByCategory&mobile=${mobile}&category=DAIRY PRODUCTS")
            .build()
            .getAsObject(Regres::class.java, object : ParsedRequestListener<Regres> {
                override fun onResponse(response: Regres?) {
                    // A null response throws here; otherwise every returned product is appended
                    // after any rows already in datalist.
                    datalist.addAll(response!!.products);
                    myAdapter.notifyDataSetChanged()
                    // The find button and the show text are hidden only once at least one product
                    // exists; an empty result leaves both visible.
                    if (datalist.size > 0) {
                        findViewById<Button>(R.id.find).visibility = View.GONE
                        findViewById<TextView>(R.id.show).visibility = View.GONE
                    }

                }

                // Errors are ignored, so a failed request leaves the list empty and the
                // placeholder views showing.
                override fun onError(anError: ANError?) {
                }
            })
    }

    /**
     * Fetches the user's cart with the stored mobile and token and sets the badge from the count
     * the server reports.
     */
    private fun updatecartIcon() {
        val sh = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val mobile = sh.getString("mobile", "")
        val token = sh.getString("token", "")
        AndroidNetworking.initialize(this)
        AndroidNetworking.get("https://shop.example/market/api.php?op=showcart&mobile=${mobile}&token=${token}")
            .build()
            .getAsObject(Regres::class.java, object : ParsedRequestListener<Regres> {
                override fun onResponse(response: Regres?) {
                    // A null response throws through the !! here; a cart list is appended to
                    // datalist1.
                    datalist1.addAll(response!!.cart)
                    // Only the first cart row is read, because numberofrows there carries the
                    // total count. An empty cart list counts as 0; a null response throws
                    // through the !! above.
                    val rowcount = (datalist1.firstOrNull()?.numberofrows ?: 0).toString()
                    // The text is set before the branch, so the badge shows the count even when
                    // the else branch then hides it.
                    findViewById<TextView>(R.id.cart_badge).text = rowcount
                    // Example: numberofrows 5 gives "5" and a visible badge; an empty cart gives
                    // "0" and hides the badge.
                    if (rowcount.toInt() > 0) {
                        findViewById<TextView>(R.id.cart_badge).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.cart_badge).text = rowcount
                    } else {
                        findViewById<TextView>(R.id.cart_badge).visibility = View.GONE
                    }

                }

                // On failure the badge keeps its previous text and visibility.
                override fun onError(anError: ANError?) {
                }
            })

    }

    /**
     * Both share links are built on every selection, whatever item was chosen. Each matched id
     * starts one activity, nav_dairy starts a fresh copy of this screen, and ids not listed do
     * nothing except close the drawer.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val preferences =
            getSharedPreferences("activity", Context.MODE_PRIVATE)
        val mobile = preferences.getString("mobile", "")
        // Share links carry the user's mobile number encoded in Base64
        val mobileBytes: ByteArray? = mobile?.toByteArray(Charset.forName("UTF-8"))
        // With Base64.DEFAULT, the encoded text ends with a newline, and that newline becomes part
        // of both links.
        val encodedMobile: String = Base64.encodeToString(mobileBytes, Base64.DEFAULT)
        // The r parameter marks a customer referral link and the m parameter a merchant link; they
        // carry the same encoded value.
        val customerLink: String = "https://www.shop.example/market/?r=${encodedMobile}"
        val merchantLink: String = "https://www.shop.example/market/?m=${encodedMobile}"

        when (item.itemId) {
            R.id.nav_fruits -> {
                val intent = Intent(this, Fruits::class.java)
                startActivity(intent)
            }
            R.id.nav_veg -> {
                val intent = Intent(this, ProductsVegetables::class.java)
                startActivity(intent)
            }
            R.id.nav_dairy -> {
                val intent = Intent(this, ProductsDairy::class.java)
                startActivity(intent)
            }
            R.id.nav_meat -> {
                val intent = Intent(this, ProductsMeat::class.java)
                startActivity(intent)
            }

            R.id.nav_bulk -> {
                val intent = Intent(this, BulkDemand::class.java)
                startActivity(intent)
            }

            R.id.nav_pulses -> {
                val intent = Intent(this, ProductsDals::class.java)
                startActivity(intent)
            }
            R.id.nav_oils -> {
                val intent = Intent(this, ProductsOil::class.java)
                startActivity(intent)
            }
            R.id.nav_rice -> {
                val intent = Intent(this, ProductsRice::class.java)
                startActivity(intent)
            }
            R.id.nav_spice -> {
                val intent = Intent(this, ProductsSpices::class.java)
                startActivity(intent)
            }
            R.id.nav_fish -> {
                val intent = Intent(this, ProductFish::class.java)
                startActivity(intent)
            }
            R.id.nav_toiletries -> {
                val intent = Intent(this, ProductsToiletries::class.java)
                startActivity(intent)
            }
            R.id.nav_clean -> {
                val intent = Intent(this, ProductsCleaning::class.java)
                startActivity(intent)
            }
            R.id.nav_nuts -> {
                val intent = Intent(this, ProductsNuts::class.java)
                startActivity(intent)
            }
            R.id.nav_pooja -> {
                val intent = Intent(this, ProductsPooja::class.java)
                startActivity(intent)
            }
            R.id.nav_set -> {
                val intent = Intent(this, SetMinimumOrder::class.java)
                startActivity(intent)
            }
            R.id.nav_history -> {
                val intent = Intent(this, History::class.java)
                startActivity(intent)
            }
            R.id.nav_logout -> {
                val intent = Intent(this, Signout::class.java)
                startActivity(intent)
            }
            R.id.nav_order -> {
                val intent = Intent(this, OrderHistory::class.java)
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
            R.id.nav_delivery -> {
                val intent = Intent(this, DeliveryAddress::class.java)
                startActivity(intent)
            }
            R.id.nav_change -> {
                val intent = Intent(this, ChangePassword::class.java)
                startActivity(intent)
            }

            // nav_dashboard, nav_merchant and nav_go_back all open MerchantDashboard.
            R.id.nav_dashboard -> {
                val intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }
            R.id.nav_add_products -> {
                val intent = Intent(this, AddProductsDash::class.java)
                startActivity(intent)
            }
            R.id.nav_edit_products -> {
                val intent = Intent(this, EditProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_add_stock -> {
                val intent = Intent(this, AddStock::class.java)
                startActivity(intent)
            }
            R.id.nav_all_products -> {
                val intent = Intent(this, ShowAllProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_list_products -> {
                val intent = Intent(this, ListAllProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_merchant -> {
                val intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }
            // The merchant switch entry opens the Products screen.
            R.id.nav_merchant_switch -> {
                val intent = Intent(this, Products::class.java)
                startActivity(intent)
            }
            R.id.nav_go_back -> {
                val intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }
            R.id.nav_list_customers -> {
                val intent = Intent(this, ListCustomers::class.java)
                startActivity(intent)
            }
            R.id.nav_list_orders -> {
                val intent = Intent(this, ListOrders::class.java)
                startActivity(intent)
            }
            R.id.nav_pending -> {
                val intent = Intent(this, PendingOrders::class.java)
                startActivity(intent)
            }
            R.id.nav_today -> {
                val intent = Intent(this, TodaySales::class.java)
                startActivity(intent)
            }
            R.id.nav_stock -> {
                val intent = Intent(this, StockInventory::class.java)
                startActivity(intent)
            }
            // Shares the customer link as plain text; the subject repeats the message without the
            // link.
            R.id.nav_share -> {
                val text: String? =
                    "Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money.\n$customerLink"
                val subject = "Shop online your daily needs.\n+Buy Vegetables onlline\n+Buy Groceries onlline\n+Save time - Save money.\n";
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.putExtra(Intent.EXTRA_SUBJECT, subject)
                intent.putExtra(Intent.EXTRA_TEXT, text)
                intent.type = "text/plain"
                // Wrapping the intent in createChooser with a null title makes the system show an
                // app picker instead of a default handler.
                val sendIntent = Intent.createChooser(intent, null)
                startActivity(sendIntent)
            }
            // Same as nav_share, but the message ends with the merchant link instead of the
            // customer link.
            R.id.nav_share1 -> {
                val text: String? =
                    "Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money.\n$merchantLink"
                val subject = "Shop online your daily needs.\n+Buy Vegetables onlline\n+Buy Groceries onlline\n+Save time - Save money.\n";
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.putExtra(Intent.EXTRA_SUBJECT, subject)
                intent.putExtra(Intent.EXTRA_TEXT, text)
                intent.type = "text/plain"
                val sendIntent = Intent.createChooser(intent, null)
                startActivity(sendIntent)
            }


        }
        // The drawer closes after every selection, and returning true marks the item as handled.
        drawerLayout.closeDrawer(GravityCompat.START)
        return true


    }
}
