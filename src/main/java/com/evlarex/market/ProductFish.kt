/*
 * Shows the Fish category of products in a scrolling list fetched from the server for the saved
 * mobile number, and keeps a cart-count badge beside the cart icon. onCreate sets up the toolbar,
 * the navigation drawer and the RecyclerView, then starts two asynchronous GET requests:
 * listproducts fills the product list and updatecartIcon puts the server's cart count into the
 * badge. The adapter gets this activity as its click callback, so onItemClick and onDeleteClick
 * change the badge by one on the device without asking the server. The SharedPreferences file
 * "activity" supplies fullname, mobile, token and code, and code decides which drawer menu is
 * inflated. Each drawer item opens another screen and the drawer is then closed.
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

class ProductFish : AppCompatActivity() ,NavigationView.OnNavigationItemSelectedListener,
    MyAdapterProductsNew.UserClickCallbacks {
    /**
     * Must be built in onCreate before listproducts runs, because the response callback calls
     * notifyDataSetChanged on it.
     */
    private lateinit var myAdapter:  MyAdapterProductsNew
    /**
     * The adapter is given this same list instance, so adding rows here and notifying the adapter
     * is enough to refresh the view. The list is never cleared, so each successful response
     * appends to it.
     */
    private val datalist: MutableList<dataProducts> = mutableListOf()

    lateinit var toolbar: Toolbar
    lateinit var drawerLayout: DrawerLayout

    lateinit var navView: NavigationView

    private var mContext: Context? = null


    /**
     * Holds the rows of the showcart response; only updatecartIcon reads it.
     */
    private val datalist1: MutableList<ListCart> = mutableListOf() //cart
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // The layout is shared with other category screens, which is why the heading, empty
        // message and button labels are set in code further down.
        setContentView(R.layout.activity_groceries)

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        // initialising the properties
        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)

        val toggle =
            ActionBarDrawerToggle(
                this, drawerLayout, toolbar, 0,
                0
            )

        // adding toggle to drawerLayout
        drawerLayout.addDrawerListener(toggle)

        // to make the Navigation drawer icon always appear on the action bar
        toggle.syncState()

        //set navigation listener
        navView.setNavigationItemSelectedListener(this)

        // Passing this as the callback sends the adapter's item and delete clicks to onItemClick
        // and onDeleteClick below.
        myAdapter = MyAdapterProductsNew(datalist, this)
        // The same RecyclerView is looked up three times: once for the layout manager, once for
        // the divider and once for the adapter.
        findViewById<RecyclerView>(R.id.my_recycler_view).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.my_recycler_view).addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        )

        findViewById<RecyclerView>(R.id.my_recycler_view).adapter = myAdapter

        // Returns at once, and the list is filled later when the response arrives, so the
        // empty-state views set below show until then.
        listproducts()

        //Cart
        val btcart=findViewById<ImageView>(R.id.carters)
        btcart.setOnClickListener {
            val myintent1 = Intent(this@ProductFish, GoCart::class.java)
            startActivity(myintent1)
        }

        // Read saved user data
        val sharedPreference =  getSharedPreferences("activity", Context.MODE_PRIVATE)
        // Falls back to an empty string, so the drawer header is blank when no name has been
        // saved.
        var fullname = sharedPreference.getString("fullname","")

        // Index 0 is the first header view of the drawer, where the name label lives.
        val headerView = navView.getHeaderView(0);
        val navUsername = headerView.findViewById<TextView>(R.id.logoname);
        navUsername.setText(fullname);

        var code = sharedPreference.getString("code","")
        // The stored code decides which menu the drawer shows: "20" inflates the go-back menu and
        // any other value, including a missing one, inflates the plain menu.
        if(code=="20") {
            navView.inflateMenu(R.menu.nav_menu_goback)
        }else {
            navView.inflateMenu(R.menu.nav_menu_plain)
        }

        // Runs once per onCreate, so the badge shows the server's count when the screen opens and
        // is afterwards changed only by the click callbacks.
        updatecartIcon()

        findViewById<TextView>(R.id.head).setText("Fish Products")
        findViewById<TextView>(R.id.show).setText("You haven't added Fish merchant. Please find an Add")

        // The "next" button opens the Pooja category, in a chain of category screens.
        findViewById<Button>(R.id.next).setText("Pooja Products")

        findViewById<Button>(R.id.next).setOnClickListener() {
            val mIntent = Intent(this, ProductsPooja::class.java)
            startActivity(mIntent)
        }

        findViewById<Button>(R.id.home).setOnClickListener() {
            val mIntent = Intent(this, UserDash::class.java)
            startActivity(mIntent)
        }

        findViewById<Button>(R.id.find).setOnClickListener() {
            // Opens the fish-merchant search; listproducts hides this button once any products
            // come back.
            val mIntent = Intent(this, FindFishMerchant::class.java)
            startActivity(mIntent)
        }

    }

  /**
   * Ignores position and only raises the badge by one. For example, a badge reading "2" becomes
   * "3" and is made visible.
   */
  override fun onItemClick(position: Int) {

        val  badgeText = findViewById<TextView>(R.id.cart_badge).text.toString()
        var count = badgeText.toInt()
        count =count+1
        findViewById<TextView>(R.id.cart_badge).text = (count ).toString()
        findViewById<TextView>(R.id.cart_badge).setVisibility(View.VISIBLE)

    }

    /**
     * Lowers the badge by one and hides it at zero or below. For example, "1" becomes "0" and the
     * badge is set to GONE.
     */
    override fun onDeleteClick(position: Int) {

        val  badgeText = findViewById<TextView>(R.id.cart_badge).text.toString()
        var count = badgeText.toInt()
        count =count-1
        findViewById<TextView>(R.id.cart_badge).text = (count ).toString()
        if(count>0) {
            findViewById<TextView>(R.id.cart_badge).setVisibility(View.VISIBLE)
        }else {
            findViewById<TextView>(R.id.cart_badge).setVisibility(View.GONE)
        }
    }

    private fun listproducts(){

        // Read saved user data
        val sharedPreference =  getSharedPreferences("activity", Context.MODE_PRIVATE)
        var mobile = sharedPreference.getString("mobile","")

        AndroidNetworking.initialize(this@ProductFish)
        // The request carries the saved mobile number and the fixed category Fish, so the server
        // returns only this user's fish products.
        AndroidNetworking.get("https://market-host.example/market/api.php?op=productsFish&mobile=" + mobile + "&category=Fish")
            .build()
            .getAsObject(Regres::class.java, object : ParsedRequestListener<Regres> {
                override fun onResponse(response: Regres?) {
                    // New products are appended to the list the adapter already holds, and the
                    // adapter is then told that the whole data set changed.
                    datalist.addAll(response!!.products)
                    myAdapter.notifyDataSetChanged()
                    // The find button and the empty message are hidden only when at least one
                    // product exists, so an empty response leaves the prompt to add a merchant
                    // visible.
                    if(datalist.size>0) {
                        findViewById<Button>(R.id.find).setVisibility(View.GONE)
                        findViewById<TextView>(R.id.show).setVisibility(View.GONE)

                    }

                }

                // Errors are ignored, so after a failed request the list stays empty and the
                // empty-state prompt stays on screen.
                override fun onError(anError: ANError) {
                }
            })

    }

    private fun updatecartIcon(){

        // Read saved user data
        val sharedPreference =  getSharedPreferences("activity", Context.MODE_PRIVATE)
        var mobile = sharedPreference.getString("mobile","")
        var token = sharedPreference.getString("token","")

        AndroidNetworking.initialize(this@ProductFish)
        // Sends both the mobile number and the saved token, so the cart count belongs to the
        // signed-in user.
        AndroidNetworking.get("https://market-host.example/market/api.php?op=showcart&mobile=" + mobile + "&token=" + token)
            .build()
            .getAsObject(Regres::class.java, object : ParsedRequestListener<Regres> {
                override fun onResponse(response: Regres?) {

                    datalist1.addAll(response!!.cart)
                    // Only the first cart row is read, as numberofrows carries the total for the
                    // cart; an empty cart list counts as 0.
                    var cartitems = (datalist1.firstOrNull()?.numberofrows ?: 0).toString()
                    // For example, a first cart row with numberofrows 4 gives "4" and a visible
                    // badge, while an empty cart list gives "0" and hides the badge.
                    findViewById<TextView>(R.id.cart_badge).text = cartitems
                    if(cartitems.toInt()>0) {

                        findViewById<TextView>(R.id.cart_badge).setVisibility(View.VISIBLE)
                        findViewById<TextView>(R.id.cart_badge).text = cartitems

                    }else {
                        findViewById<TextView>(R.id.cart_badge).setVisibility(View.GONE)

                    }

                }

                // On failure the badge keeps whatever text the layout gave it.
                override fun onError(anError: ANError) {
                }
            })

    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        val sharedPreference =  getSharedPreferences("activity", Context.MODE_PRIVATE)
        var mobile = sharedPreference.getString("mobile","")
        // The mobile number is Base64-encoded once, and the same encoded value is used in both
        // share links: under "r" for nav_share and under "m" for nav_share1.
        val mobileBytes = mobile?.toByteArray(charset = Charset.forName("UTF-8"))
        val encodedMobile = Base64.encodeToString(mobileBytes, Base64.DEFAULT)
        var url ="https://www.market-host.example/market/?r=${encodedMobile}"
        var url1 ="https://www.market-host.example/market/?m=${encodedMobile}"

        // Each branch only starts another activity or a share chooser; this activity stays on the
        // back stack below the new screen.
        when (item.itemId) {

            R.id.nav_bulk -> {
                val intent = Intent(this, BulkDemand::class.java)
                startActivity(intent)

            }

           // Sends the promo text plus the "r" link as plain text through the system share
           // chooser, with no chooser title.
           R.id.nav_share -> {
               val shareIntent = Intent()
               shareIntent.action = Intent.ACTION_SEND
               shareIntent.putExtra(Intent.EXTRA_SUBJECT,"Shop online your daily needs.\n+Buy Vegetables onlline\n+Buy Groceries onlline\n+Save time - Save money.\n")
               shareIntent.putExtra(Intent.EXTRA_TEXT,"Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money.\n"+ url)
               shareIntent.type = "text/plain"
               startActivity(Intent.createChooser(shareIntent, null))
               }

            // Same as nav_share but the text ends with the "m" link instead.
            R.id.nav_share1 -> {
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.putExtra(Intent.EXTRA_SUBJECT,"Shop online your daily needs.\n+Buy Vegetables onlline\n+Buy Groceries onlline\n+Save time - Save money.\n")
                shareIntent.putExtra(Intent.EXTRA_TEXT,"Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money.\n"+ url1)
                shareIntent.type = "text/plain"
                startActivity(Intent.createChooser(shareIntent, null))
            }

            R.id.nav_logout -> {
                val intent = Intent(this, Signout::class.java)
                startActivity(intent)

            }


            R.id.nav_change -> {
                val intent = Intent(this, ChangePassword::class.java)
                startActivity(intent)
            }

            // Products
            R.id.nav_stock -> {
                val intent = Intent(this, StockInventory::class.java)
                startActivity(intent)
            }

            R.id.nav_list_products -> {
                val intent = Intent(this, ListAllProducts::class.java)
                startActivity(intent)
            }

            // Products
            R.id.nav_merchant_switch-> {
                val intent = Intent(this, Products::class.java)
                startActivity(intent)
            }

            R.id.nav_order -> {
                val mIntent = Intent(this, OrderHistory::class.java)
                startActivity(mIntent)
            }

            R.id.nav_pending-> {
                val mIntent = Intent(this, PendingOrders::class.java)
                startActivity(mIntent)
            }

            R.id.nav_today-> {
                val mIntent = Intent(this, TodaySales::class.java)
                startActivity(mIntent)
            }

            // nav_dashboard, nav_go_back and nav_merchant all open MerchantDashboard.
            R.id.nav_dashboard-> {
                val mIntent = Intent(this, MerchantDashboard::class.java)
                startActivity(mIntent)
            }



            R.id.nav_all_products-> {
                val mIntent = Intent(this, ShowAllProducts::class.java)
                startActivity(mIntent)
            }

            R.id.nav_add_products-> {
                val intent = Intent(this, AddProductsDash::class.java)
                startActivity(intent)

            }

            R.id.nav_edit_products-> {
                val intent = Intent(this, EditProducts::class.java)
                startActivity(intent)

            }

            R.id.nav_set-> {
                val intent = Intent(this, SetMinimumOrder::class.java)
                startActivity(intent)

            }

            R.id.nav_upi-> {
                val intent = Intent(this, Merchant::class.java)
                startActivity(intent)

            }

            R.id.nav_store-> {
                val intent = Intent(this, MerchantAddress::class.java)
                startActivity(intent)

            }

            R.id.nav_add_stock->{
                val intent = Intent(this, AddStock::class.java)
                startActivity(intent)
            }

            R.id.nav_delivery-> {
                val intent = Intent(this, DeliveryAddress::class.java)
                startActivity(intent)

            }

            // Customers
            R.id.nav_list_customers-> {
                val intent = Intent(this, ListCustomers::class.java)
                startActivity(intent)

            }

            R.id.nav_list_orders-> {
                val intent = Intent(this, ListOrders::class.java)
                startActivity(intent)

            }


            // This item exists only in the menu inflated when the saved code is "20".
            R.id.nav_go_back -> {
                val intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)

            }

            //Category

            R.id.nav_dairy -> {
                val intent = Intent(this, ProductsDairy::class.java)
                startActivity(intent)

            }

            R.id.nav_pooja -> {
                val intent = Intent(this, ProductsPooja::class.java)
                startActivity(intent)

            }

            R.id.nav_fruits -> {
                val intent = Intent(this, Fruits::class.java)
                startActivity(intent)

            }
            R.id.nav_veg -> {
                val intent = Intent(this, ProductsVegetables::class.java)
                startActivity(intent)

            }

            R.id.nav_rice -> {
                val intent = Intent(this, ProductsRice::class.java)
                startActivity(intent)

            }

            // Opens a new instance of this same screen on top of the current one, which fetches
            // the products and the cart count again.
            R.id.nav_fish -> {
                val intent = Intent(this, ProductFish::class.java)
                startActivity(intent)

            }

            R.id.nav_meat -> {
                val intent = Intent(this, ProductsMeat::class.java)
                startActivity(intent)

            }

            R.id.nav_oils -> {
                val intent = Intent(this, ProductsOil::class.java)
                startActivity(intent)

            }

            R.id.nav_pulses -> {
                val intent = Intent(this, ProductsDals::class.java)
                startActivity(intent)

            }

            R.id.nav_spice -> {
                val intent = Intent(this, ProductsSpices::class.java)
                startActivity(intent)

            }

            R.id.nav_nuts -> {
                val intent = Intent(this, ProductsNuts::class.java)
                startActivity(intent)

            }

            R.id.nav_clean -> {
                val intent = Intent(this, ProductsCleaning::class.java)
                startActivity(intent)

            }

            R.id.nav_toiletries -> {
                val intent = Intent(this, ProductsToiletries::class.java)
                startActivity(intent)

            }

            R.id.nav_merchant -> {
                val intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)

            }


            R.id.nav_history -> {
                val intent = Intent(this, History::class.java)
                startActivity(intent)

            }



        }
        // close the drawer
        drawerLayout.closeDrawer(GravityCompat.START)
        // Returning true marks the tapped item as selected. The drawer is closed after every item,
        // including ids that match no branch.
        return true
    }

}
