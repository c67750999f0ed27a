/*
 * Shows the signed-in user's cart in a list inside a navigation-drawer screen, and offers
 * checkout, cash-order and navigation actions. onCreate wires the drawer, the list adapter and the
 * buttons, then calls showcart. showcart loads cart entries into datalist, which the adapter
 * displays, writes the total labels, and decides whether billing appears by comparing the total
 * with the stored minimum purchase. When a row is removed through the adapter callback,
 * onItemClick deletes it locally and calls showcart1, which fetches again only to refresh the
 * total labels. Every user value sent or shown is read from the "activity" SharedPreferences file.
 */
package com.evlarex.market

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.MenuItem
import android.view.View
import android.widget.Button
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

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.ParsedRequestListener
import com.google.android.material.navigation.NavigationView
import com.evlarex.market.model.ListCart
import com.evlarex.market.model.Regres

import java.nio.charset.Charset
import java.util.ArrayList
import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

/**
 * The activity is both the drawer's item listener and the cart adapter's click callback, so
 * onCreate passes this to each and their events arrive in the overrides below.
 */
class GoCart : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener, MyAdapterCart.UserClickCallbacks {
    /**
     * Assigned in onCreate before showcart starts its request, so the response callback can call
     * notify on it.
     */
    private lateinit var myAdapter: MyAdapterCart
    /**
     * The list handed to MyAdapterCart; showcart and onItemClick change it and then notify the
     * adapter so rows and data stay in step.
     */
    private val datalist: MutableList<ListCart> = ArrayList()
    /**
     * Scratch list used only by showcart1 to read a fresh total; it is never shown in the
     * RecyclerView.
     */
    private val datalist1: MutableList<ListCart> = ArrayList()
    lateinit var toolbar: Toolbar
    lateinit var navView: NavigationView
    lateinit var drawerLayout: DrawerLayout
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_go_cart)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)
        // The two zero arguments are the string resources for the open and close descriptions;
        // syncState makes the toolbar icon match the drawer's current state.
        val toggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0)
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        navView.setNavigationItemSelectedListener(this)
        myAdapter = MyAdapterCart(datalist, this)
        findViewById<RecyclerView>(R.id.my_recycler_view).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.my_recycler_view).addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        findViewById<RecyclerView>(R.id.my_recycler_view).adapter = myAdapter
        // Runs after the adapter is attached, so rows added by the response appear in the list.
        showcart()
        findViewById<Button>(R.id.carters).setOnClickListener {
            val intent = Intent(this, UserDash::class.java)
            startActivity(intent)
        }
        // The cash-order button starts hidden, and showcart also hides it in every branch.
        findViewById<Button>(R.id.btnCod).visibility = View.GONE
        findViewById<Button>(R.id.btnCod).setOnClickListener {
            shop()
        }
        // The amount passed on is whatever text the total label holds now: the value last written
        // by showcart or showcart1, or the layout's initial text if no response has arrived yet.
        findViewById<Button>(R.id.billing).setOnClickListener {
            val intent = Intent(this, GoCartSplit::class.java)
            val total: TextView = findViewById(R.id.total)
            val selectedAmount = total.text.toString()
            intent.putExtra("amount", selectedAmount)
            startActivity(intent)
        }
        // A missing fullname leaves the drawer header blank rather than failing.
        val preferences = this.getSharedPreferences("activity", Context.MODE_PRIVATE)
        val userfullname = preferences.getString("fullname", "")
        val headerView = navView.getHeaderView(0)
        val navUsername = headerView.findViewById<TextView>(R.id.logoname)
        navUsername.text = userfullname
        val getpref_code: String? = preferences.getString("code", "")
        // A code of "20" selects the goback menu; any other value, including a missing one read as
        // "", selects the plain menu, so onNavigationItemSelected must handle ids from both menus.
        if (getpref_code == "20") {
            navView.inflateMenu(R.menu.nav_menu_goback)
        } else {
            navView.inflateMenu(R.menu.nav_menu_plain)
        }
    }

    /**
     * Places a cash order by POSTing the user's stored profile fields, then shows the server's
     * message and opens Thanks only on one exact reply.
     */
    private fun shop() {
        // An anonymous StringRequest subclass whose getParams supplies the form body; Volley calls
        // getParams when it builds the request, so preferences are read at send time.
        val stringRequest: StringRequest = object : StringRequest(Request.Method.POST, "https://www.marketplace.example/market/api.php?op=shopCOD", Response.Listener{ s ->
            try {
                // If the reply is not JSON, or has no message key, the exception is thrown before
                // any toast, and only the stack trace is printed.
                val obj = JSONObject(s)
                Toast.makeText(applicationContext, obj.getString("message"), Toast.LENGTH_LONG).show()
                // The match must be exact, including case and the final "!"; any other message
                // re-enables the submit button so the user can try again.
                if(obj.getString("message") == "Your order is ready!") {
                    val intent = Intent(this, Thanks::class.java)
                    startActivity(intent)

                } else {
                    val sub = findViewById<Button>(R.id.submit)
                    sub.isEnabled = true
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        },
                Response.ErrorListener {
                    // Network and HTTP failures show the error's own message, which can be null
                    // and so give an empty toast.
                    volleyError -> Toast.makeText(applicationContext, volleyError.message, Toast.LENGTH_LONG).show()
                }
        ) {
            override fun getParams(): Map<String, String> {
                val preferencesv = this@GoCart.getSharedPreferences("activity", Context.MODE_PRIVATE)
                val usermobile = preferencesv.getString("mobile", "")
                val userfullname = preferencesv.getString("fullname", "")
                val usermerchant = preferencesv.getString("merchant", "")
                val tok = preferencesv.getString("token", "")
                val params: MutableMap<String, String> = HashMap()
                // Prefixing with "" turns each String? into a non-null String, as the parameter
                // map requires.
                params["fullname"] = "" + userfullname
                params["mobile"] = "" + usermobile
                params["merchant"] = "" + usermerchant
                params["token"] = "" + tok
                return params
            }
        }
        //adding the string request to request queue
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)
    }

    /**
     * The row disappears at once; the total labels change only when showcart1's response arrives,
     * and stay unchanged if that request fails.
     */
    override fun onItemClick(position: Int) {
        // Position comes from the adapter and must still be a valid index in datalist, or removeAt
        // throws.
        datalist.removeAt(position)
        myAdapter.notifyItemRemoved(position)
        showcart1()
    }

    /**
     * Loads the cart with token and mobile in the query string, parses it into Regres, then
     * appends to datalist without clearing it, so it depends on running once per activity instance
     * from onCreate.
     */
    private fun showcart(){
        val preferences = this.getSharedPreferences("activity", Context.MODE_PRIVATE)
        val usermobile = preferences.getString("mobile", "")
        val tok = preferences.getString("token", "")
        val cod = preferences.getString("cod", "")
        val mPurchase = preferences.getString("mPurchase", "")
        // Initialized before every request so the library is set up no matter which method runs
        // first.
        AndroidNetworking.initialize(this)
        AndroidNetworking.get("https://marketplace.example/market/api.php?op=showcart&token="+tok+"&mobile="+usermobile)
                .build()
                .getAsObject(Regres::class.java, object: ParsedRequestListener<Regres> {
                    override fun onResponse(response: Regres?) {
                        datalist.addAll(response?.cart.orEmpty())
                        myAdapter.notifyDataSetChanged()
                        // Only the first cart entry's dhana is read as the cart total; an empty
                        // cart list totals 0.
                        val total = "${datalist.firstOrNull()?.dhana ?: 0}"
                        findViewById<TextView>(R.id.total).text = total
                        // Prefixes the number with "Total: " and a character built from a code
                        // point, for example total "250" becomes "Total: " + that character +
                        // "250".
                        val ccart = "Total: " + ""+ 0x20B9.toChar() + total
                        findViewById<TextView>(R.id.cart).text = ccart
                        // A total or mPurchase that is not a number, such as an unset mPurchase,
                        // counts as 0.
                        val finalPrice = total.toDoubleOrNull() ?: 0.0
                        // Billing appears only when the total is strictly greater than the
                        // minimum: total 500 with mPurchase "300" shows it, while total 300 with
                        // mPurchase "300" takes the else branch. With mPurchase unset the minimum
                        // is 0, so any positive total shows billing.
                        if (finalPrice > (mPurchase?.toDoubleOrNull() ?: 0.0)) {
                            findViewById<Button>(R.id.billing).visibility = View.VISIBLE
                            if (cod=="Yes") {
                                findViewById<Button>(R.id.btnCod).visibility = View.GONE
                            } else {
                                findViewById<Button>(R.id.btnCod).visibility = View.GONE
                            }
                        } else {
                            // Below or at the minimum, the minimum notice and both checkout
                            // buttons are all hidden.
                            findViewById<TextView>(R.id.minimum).visibility = View.GONE
                            findViewById<Button>(R.id.billing).visibility = View.GONE
                            findViewById<Button>(R.id.btnCod).visibility = View.GONE
                        }
                    }
                    // A failed load leaves datalist empty and the labels at their layout text,
                    // with no message to the user.
                    override fun onError(anError: ANError) {
                    }
                })
    }

    /**
     * Refreshes only the two total labels after a removal, sending mobile alone, and leaves the
     * list contents and button visibility as showcart set them.
     */
    private fun showcart1(){
        val preferences = this.getSharedPreferences("activity", Context.MODE_PRIVATE)
        val usermobile = preferences.getString("mobile", "")
        AndroidNetworking.initialize(this)
        AndroidNetworking.get("https://marketplace.example/market/api.php?op=showcart&mobile="+usermobile)
                .build()
                .getAsObject(Regres::class.java, object: ParsedRequestListener<Regres> {
                    override fun onResponse(response: Regres?) {
                        // Drop the previous refresh so the first entry carries the current total
                        datalist1.clear()
                        datalist1.addAll(response?.cart.orEmpty())
                        // After removing the last item the cart is empty, and the total is 0.
                        val total = "${datalist1.firstOrNull()?.dhana ?: 0}"
                        val ccart = "Total: " + ""+ 0x20B9.toChar() + total
                        findViewById<TextView>(R.id.cart).text = ccart
                        findViewById<TextView>(R.id.total).text = total
                    }
                    override fun onError(anError: ANError) {
                    }
                })
    }

    /**
     * Both share links are built before the item is checked, from the stored mobile encoded as
     * Base64 of its UTF-8 bytes.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val preferences = this.getSharedPreferences("activity", Context.MODE_PRIVATE)
        val usermobile = preferences.getString("mobile", "")
        val mobile: String = Base64.encodeToString(usermobile?.toByteArray(Charset.forName("UTF-8")), Base64.DEFAULT)
        val referral = "https://www.marketplace.example/market/?r=$mobile"
        val merch = "https://www.marketplace.example/market/?m=$mobile"
        // Ids not listed do nothing here, but the drawer still closes and the method still returns
        // true.
        when (item.itemId) {
            // Shares the referral link through the system chooser; the subject repeats the same
            // lines without the link.
            R.id.nav_share -> {
                val txt = "Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money." + "\n" + referral
                val sub = "Shop online your daily needs.\n+Buy Vegetables onlline\n+Buy Groceries onlline\n+Save time - Save money." + "\n"
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.putExtra(Intent.EXTRA_SUBJECT, sub)
                intent.putExtra(Intent.EXTRA_TEXT, txt)
                intent.type = "text/plain"
                startActivity(Intent.createChooser(intent, null))
            }

            R.id.nav_add_products -> {
                val intent = Intent(this, AddProductsDash::class.java)
                startActivity(intent)
            }
            R.id.nav_edit_products -> {
                val intent = Intent(this, EditProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_store -> {
                val intent = Intent(this, MerchantAddress::class.java)
                startActivity(intent)
            }

            R.id.nav_list_products -> {
                val intent = Intent(this, ListAllProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_add_stock -> {
                val intent = Intent(this, AddStock::class.java)
                startActivity(intent)
            }
            R.id.nav_stock -> {
                val intent = Intent(this, StockInventory::class.java)
                startActivity(intent)
            }
            R.id.nav_today -> {
                val intent = Intent(this, TodaySales::class.java)
                startActivity(intent)
            }
            R.id.nav_all_products -> {
                val intent = Intent(this, ShowAllProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_list_customers -> {
                val intent = Intent(this, ListCustomers::class.java)
                startActivity(intent)
            }

            R.id.nav_pending -> {
                val intent = Intent(this, PendingOrders::class.java)
                startActivity(intent)
            }
            R.id.nav_bulk -> {
                val intent = Intent(this, BulkDemand::class.java)
                startActivity(intent)
            }
            R.id.nav_list_orders -> {
                val intent = Intent(this, ListOrders::class.java)
                startActivity(intent)
            }
            R.id.nav_set -> {
                val intent = Intent(this, SetMinimumOrder::class.java)
                startActivity(intent)
            }

            R.id.nav_dashboard -> {
                val intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }
            R.id.nav_pooja -> {
                val intent = Intent(this, ProductsPooja::class.java)
                startActivity(intent)
            }
            R.id.nav_veg -> {
                val intent = Intent(this, ProductsVegetables::class.java)
                startActivity(intent)
            }
            R.id.nav_pulses -> {
                val intent = Intent(this, ProductsDals::class.java)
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
            R.id.nav_fruits -> {
                val intent = Intent(this, Fruits::class.java)
                startActivity(intent)
            }
            R.id.nav_oils -> {
                val intent = Intent(this, ProductsOil::class.java)
                startActivity(intent)
            }
            R.id.nav_dairy -> {
                val intent = Intent(this, ProductsDairy::class.java)
                startActivity(intent)
            }
            R.id.nav_nuts -> {
                val intent = Intent(this, ProductsNuts::class.java)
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
            R.id.nav_meat -> {
                val intent = Intent(this, ProductsMeat::class.java)
                startActivity(intent)
            }
            R.id.nav_fish -> {
                val intent = Intent(this, ProductFish::class.java)
                startActivity(intent)
            }
            R.id.nav_history -> {
                val intent = Intent(this, History::class.java)
                startActivity(intent)
            }
            // Same share flow as nav_share, but the text carries the merch link instead of the
            // referral link.
            R.id.nav_share1 -> {
                val txt = "Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money." + "\n" + merch
                val sub = "Shop online your daily needs.\n+Buy Vegetables onlline\n+Buy Groceries onlline\n+Save time - Save money." + "\n"
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.putExtra(Intent.EXTRA_SUBJECT, sub)
                intent.putExtra(Intent.EXTRA_TEXT, txt)
                intent.type = "text/plain"
                startActivity(Intent.createChooser(intent, null))
            }
            R.id.nav_order -> {
                val intent = Intent(this, OrderHistory::class.java)
                startActivity(intent)
            }
            R.id.nav_upi -> {
                val intent = Intent(this, Merchant::class.java)
                startActivity(intent)
            }
            R.id.nav_delivery -> {
                val intent = Intent(this, DeliveryAddress::class.java)
                startActivity(intent)
            }
            // nav_go_back, nav_merchant and nav_dashboard all open MerchantDashboard, so the menu
            // in use decides which of them the user sees.
            R.id.nav_go_back -> {
                val intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }
            R.id.nav_merchant_switch -> {
                val intent = Intent(this, Products::class.java)
                startActivity(intent)
            }
            R.id.nav_merchant -> {
                val intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }
            R.id.nav_change -> {
                val intent = Intent(this, ChangePassword::class.java)
                startActivity(intent)
            }
            R.id.nav_logout -> {
                val intent = Intent(this, Signout::class.java)
                startActivity(intent)
            }
        }
        // Closing the drawer after any choice, and returning true, marks the item as handled and
        // selected.
        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }
}
