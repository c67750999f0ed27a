/*
 * Shows and edits the signed-in user's delivery address, and hosts the app's side navigation
 * drawer. onCreate wires the toolbar and drawer, puts the stored full name in the drawer header
 * and picks one of two drawer menus from the stored "code" value. It then starts a GET that fills
 * the address fields from the server. The update button posts the edited address with the stored
 * name and mobile through the shared Volley queue. On the exact success message it caches the door
 * number in the "activity" preferences, the same file ReLogin writes the mobile number to, and
 * opens GoCartSplit.
 */
package com.evlarex.market

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.util.Base64
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.ParsedRequestListener
import com.google.android.material.navigation.NavigationView
import com.evlarex.market.model.Regres
import com.evlarex.market.model.dataString

import java.nio.charset.Charset
import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

@Suppress("DEPRECATION")
class SetDeliveryAddress : AppCompatActivity(),NavigationView.OnNavigationItemSelectedListener  {
    lateinit var toolbar:  Toolbar
    /**
     * Set in onCreate; onNavigationItemSelected closes the drawer through it, so it must be
     * assigned before the drawer listener is registered.
     */
    lateinit var drawerLayout: DrawerLayout
    lateinit var navView: NavigationView
    /**
     * Holds address rows from the GET reply and is only ever appended to, so if the fetch ran more
     * than once, firstOrNull would keep returning the earliest row.
     */
    private val datalist: MutableList<dataString> = mutableListOf()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_delivery_address)

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)

        // The toggle puts the drawer icon in the toolbar and opens or closes the drawer; syncState
        // after registering it matches the icon to the drawer's current state.
        val toggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0)
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()

        navView.setNavigationItemSelectedListener(this)

        val sharedpreferences= getSharedPreferences("activity", MODE_PRIVATE)
        val username= sharedpreferences.getString("fullname","")
        val headerView = navView.getHeaderView(0)
        val profilename = headerView.findViewById<TextView>(R.id.logoname)
        profilename.text=username
        val dashb= sharedpreferences.getString("code","")
        // The stored "code" string picks the menu: exactly "20" inflates the merchant menu, and
        // any other value, including a missing one, inflates the plain menu. Only items in the
        // inflated menu can reach the when block below.
        if(dashb=="20") {
            navView.inflateMenu(R.menu.nav_menu_merchant)
        }else {
            navView.inflateMenu(R.menu.nav_menu_plain)
        }
        // The fetch is asynchronous, so the update button works before the fields are filled;
        // tapping early posts whatever the fields hold at that moment.
        getdeliveryaddress()

        val update =findViewById<Button>(R.id.update)
        update.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                updateaddress()
            }
        })
    }
    /**
     * Loads the saved address for the stored mobile number and copies the first returned row into
     * the form.
     */
    private fun getdeliveryaddress() {
        val sharedpreferences= getSharedPreferences("activity", MODE_PRIVATE)
        val mobile= sharedpreferences.getString("mobile","")
        // initialize runs on every fetch, with this activity as context, before the request is
        // built.
        AndroidNetworking.initialize(this)
        // The mobile number goes in the query string of a GET, and the reply is parsed into
        // Regres.
        AndroidNetworking.get("https://storefront.example/market/api.php?op=getdeliveryaddress&mobile="+ mobile)
            .build()
            .getAsObject(Regres::class.java,object : ParsedRequestListener<Regres> {
                override fun onResponse(response: Regres?) {
                    // response!! throws if the parsed body is null; otherwise every userdetails
                    // row is appended to datalist.
                    datalist.addAll(response!!.userdetails)
                    // An empty list returns early and leaves the form as it was laid out.
                    val address:dataString = datalist.firstOrNull() ?: return
                    val door= findViewById<EditText>(R.id.door)
                    // Each field gets a new Editable built from the matching property. The state
                    // spinner is not set here, so it keeps its current selection.
                    door.text=Editable.Factory.getInstance().newEditable(address.doorno.toString())
                    val street= findViewById<EditText>(R.id.street)
                    street.text=Editable.Factory.getInstance().newEditable(address.street.toString())
                    val locality= findViewById<EditText>(R.id.locality)
                    locality.text=Editable.Factory.getInstance().newEditable(address.locality.toString())
                    val landmark= findViewById<EditText>(R.id.landmark)
                    landmark.text=Editable.Factory.getInstance().newEditable(address.landmark.toString())
                    val city= findViewById<EditText>(R.id.city)
                    city.text=Editable.Factory.getInstance().newEditable(address.city.toString())
                    val pin= findViewById<EditText>(R.id.pin)
                    pin.text=Editable.Factory.getInstance().newEditable(address.pin.toString())
                }
                override fun onError(anError: ANError) {
                }
            })

    }

    /**
     * Sends the whole form and the stored identity as one form-encoded POST through the shared
     * queue.
     */
    private fun updateaddress(){
        val postRequest:StringRequest = object :StringRequest(
            Request.Method.POST, "https://www.storefront.example/market/api.php?op=deliveryaddress",
            object : Response.Listener<String?> {
                override fun onResponse(response: String?) {
                    try {
                        val jsonObject = JSONObject(response)
                        // As in ReLogin, success depends on this exact message; any other reply
                        // re-enables the update button.
                        if (jsonObject.getString("message")=="Updated successfully") {
                            // Only the door number is cached locally, read from the field when the
                            // reply arrives.
                            getSharedPreferences("activity", MODE_PRIVATE).edit().putString("doorno", findViewById<EditText>(R.id.door).text.toString()).apply()
                            val intent = Intent(this@SetDeliveryAddress, GoCartSplit::class.java)
                            startActivity(intent)
                        }else {
                            val update=findViewById<Button>(R.id.update)
                            update.isEnabled=true
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            },
            object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError) {
                    Toast.makeText(this@SetDeliveryAddress.applicationContext,error.message,Toast.LENGTH_LONG).show()
                }
            }) {
            // Volley calls this when it builds the body, so the field values and spinner selection
            // are read at send time. fullname and mobile come from preferences, not from the form.
            override fun getParams(): Map<String, String>? {
                val sharedpreferences= getSharedPreferences("activity", MODE_PRIVATE)
                val fullname= sharedpreferences.getString("fullname","")
                val mobile= sharedpreferences.getString("mobile","")

                val params: MutableMap<String, String> = HashMap()
                params["fullname"] = fullname.toString()
                params["mobile"] = mobile.toString()
                val door=findViewById<EditText>(R.id.door)
                params["doorno"] = door.text.toString()
                val street=findViewById<EditText>(R.id.street)
                params["street"] = street.text.toString()
                val locality=findViewById<EditText>(R.id.locality)
                params["locality"] = locality.text.toString()
                val landmark=findViewById<EditText>(R.id.landmark)
                params["landmark"] = landmark.text.toString()
                val city=findViewById<EditText>(R.id.city)
                params["city"] = city.text.toString()
                val state=findViewById<Spinner>(R.id.state)
                // The state is sent as the string form of the spinner's selected item.
                params["state"] = state.selectedItem.toString()
                val pin=findViewById<EditText>(R.id.pin)
                params["pin"] = pin.text.toString()
                return params
            }
        }
        VolleySingleton.getInstance()?.addToRequestQueue(postRequest)
    }

    /**
     * Routes a drawer tap to its screen, then always closes the drawer and returns true, which
     * marks the item as selected even for ids not listed below.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val sharedpreferences= getSharedPreferences("activity", MODE_PRIVATE)
        // Share links carry the Base64-encoded mobile number
        val mobile= sharedpreferences.getString("mobile","")
        // Both links are built on every tap, even when the tapped item is not a share item.
        val base64 = Base64.encodeToString(mobile?.toByteArray(Charset.forName("UTF-8")), Base64.DEFAULT)
        val customerLink ="https://www.storefront.example/market/?r=$base64"
        val merchantLink ="https://www.storefront.example/market/?m=$base64"

        // Several ids lead to the same screen: nav_go_back, nav_dashboard and nav_merchant all
        // reach MerchantDashboard through separate helpers.
        when (item.itemId) {
            R.id.nav_fruits -> {
                navToFruits()
            }
            R.id.nav_meat -> {
                navToMeat()
            }
            R.id.nav_veg -> {
                navToVeg()
            }
            R.id.nav_fish -> {
                navToFish()
            }
            R.id.nav_rice -> {
                navToRice()
            }
            R.id.nav_pulses -> {
                navToDals()
            }
            R.id.nav_nuts -> {
                navToNuts()
            }
            R.id.nav_spice -> {
                navToSpices()
            }
            R.id.nav_toiletries -> {
                navToToiletries()
            }
            R.id.nav_clean -> {
                navToCleaning()
            }
            R.id.nav_oils -> {
                navToOils()
            }
            R.id.nav_upi -> {
                navToUPI()
            }
            R.id.nav_dairy -> {
                navToDairy()
            }
            R.id.nav_go_back -> {
                goToDash()
            }
            R.id.nav_delivery -> {
                goToDelivery()
            }
            R.id.nav_pooja -> {
                navToPooja()
            }
            R.id.nav_merchant_switch -> {
                goToProducts()
            }
            R.id.nav_history -> {
                goToHistory()
            }
            R.id.nav_set -> {
                goToSetMinimumOrder()
            }
            R.id.nav_change -> {
                goToChange()
            }
            R.id.nav_logout -> {
                goToSignout()
            }
            R.id.nav_order -> {
                goToOrderHistory()
            }
            // Sends plain text through the system chooser. nav_share carries the customer link
            // with the r parameter, and nav_share1 below carries the merchant link with the m
            // parameter; the subject and body text are otherwise the same.
            R.id.nav_share -> {
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Shop online your daily needs.\n+Buy Vegetables onlline\n+Buy Groceries onlline\n+Save time - Save money.\n")
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money.\n" +customerLink )
                shareIntent.setType("text/plain")
                startActivity(Intent.createChooser(shareIntent, null))
            }
            R.id.nav_share1 -> {
                val shareIntent = Intent()
                    shareIntent.action = Intent.ACTION_SEND
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Shop online your daily needs.\n+Buy Vegetables onlline\n+Buy Groceries onlline\n+Save time - Save money.\n")
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money.\n" +merchantLink )
                    shareIntent.setType("text/plain")
                startActivity(Intent.createChooser(shareIntent, null))
            }
            R.id.nav_dashboard -> {
                goToMerchantDash()
            }
            R.id.nav_pending -> {
                goToPending()
            }
            R.id.nav_list_products -> {
                goToProductList()
            }
            R.id.nav_add_products -> {
                goToAddProducts()
            }
            R.id.nav_edit_products -> {
                goToEditProducts()
            }
            R.id.nav_stock -> {
                goToProductStock()
            }
            R.id.nav_add_stock -> {
                goToStock()
            }
            R.id.nav_bulk -> {
                goToBulk()
            }
            R.id.nav_today -> {
                goToTodaySales()
            }
            R.id.nav_list_orders -> {
                goToListOrders()
            }
            R.id.nav_list_customers -> {
                goToListCustomers()
            }
            R.id.nav_merchant -> {
                goToMerchant()
            }
            R.id.nav_all_products -> {
                goToInventory()
            }
            R.id.nav_store -> {
                goToStore()
            }
        }

        // Runs after every branch, including the share chooser, so the drawer is already closed
        // when the user comes back.
        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }
    /**
     * Each helper below starts its screen with a plain explicit intent and no flags, so the new
     * screen is placed on top of this one.
     */
    private fun goToSetMinimumOrder() {
        val i = Intent(this, SetMinimumOrder::class.java)
        startActivity(i)
    }

    /**
     * Opens another instance of this same activity on top of the current one, which fetches the
     * address again.
     */
    private fun goToDelivery() {
        val i = Intent(this, SetDeliveryAddress::class.java)
        startActivity(i)
    }

    private fun navToPooja() {
        val i = Intent(this, ProductsPooja::class.java)
        startActivity(i)
    }

    private fun navToDairy() {
        val i = Intent(this, ProductsDairy::class.java)
        startActivity(i)
    }

    private fun navToOils() {
        val i = Intent(this, ProductsOil::class.java)
        startActivity(i)
    }

    private fun navToSpices() {
        val i = Intent(this, ProductsSpices::class.java)
        startActivity(i)
    }

    private fun navToNuts() {
        val i = Intent(this, ProductsNuts::class.java)
        startActivity(i)
    }

    private fun navToDals() {
        val i = Intent(this, ProductsDals::class.java)
        startActivity(i)
    }

    private fun navToRice() {
        val i = Intent(this, ProductsRice::class.java)
        startActivity(i)
    }

    private fun navToFish() {
        val i = Intent(this, ProductFish::class.java)
        startActivity(i)
    }

    private fun navToMeat() {
        val i = Intent(this, ProductsMeat::class.java)
        startActivity(i)
    }

    private fun navToVeg() {
        val i = Intent(this, ProductsVegetables::class.java)
        startActivity(i)
    }

    private fun navToFruits() {
        val i = Intent(this, Fruits::class.java)
        startActivity(i)
    }

    private fun goToOrderHistory() {
        val i = Intent(this, OrderHistory::class.java)
        startActivity(i)
    }

    private fun goToHistory() {
        val i = Intent(this, History::class.java)
        startActivity(i)
    }

    /**
     * The UPI menu item opens the Merchant screen.
     */
    private fun navToUPI() {
        val i = Intent(this, Merchant::class.java)
        startActivity(i)
    }

    private fun navToCleaning() {
        val i = Intent(this, ProductsCleaning::class.java)
        startActivity(i)
    }

    private fun navToToiletries() {
        val i = Intent(this, ProductsToiletries::class.java)
        startActivity(i)
    }

    private fun goToSignout() {
        val i = Intent(this, Signout::class.java)
        startActivity(i)
    }

    private fun goToChange() {
        val i = Intent(this, ChangePassword::class.java)
        startActivity(i)
    }

    private fun goToProducts() {
        val i = Intent(this, Products::class.java)
        startActivity(i)
    }

    /**
     * goToDash, goToMerchant and goToMerchantDash all open MerchantDashboard.
     */
    private fun goToDash() {
        val i = Intent(this, MerchantDashboard::class.java)
        startActivity(i)
    }

    private fun goToInventory() {
        val i = Intent(this, ShowAllProducts::class.java)
        startActivity(i)
    }

    private fun goToMerchant() {
        val i = Intent(this, MerchantDashboard::class.java)
        startActivity(i)
    }

    private fun goToListOrders() {
        val i = Intent(this, ListOrders::class.java)
        startActivity(i)
    }

    private fun goToListCustomers() {
        val i = Intent(this, ListCustomers::class.java)
        startActivity(i)
    }

    private fun goToTodaySales() {
        val i = Intent(this, TodaySales::class.java)
        startActivity(i)
    }

    private fun goToStore() {
        val i = Intent(this, MerchantAddress::class.java)
        startActivity(i)
    }

    private fun goToStock() {
        val i = Intent(this, AddStock::class.java)
        startActivity(i)
    }

    private fun goToProductStock() {
        val i = Intent(this, StockInventory::class.java)
        startActivity(i)
    }

    private fun goToMerchantDash() {
        val i = Intent(this, MerchantDashboard::class.java)
        startActivity(i)
    }

    private fun goToProductList() {
        val i = Intent(this, ListAllProducts::class.java)
        startActivity(i)
    }

    private fun goToAddProducts() {
        val i = Intent(this, AddProductsDash::class.java)
        startActivity(i)
    }

    private fun goToEditProducts() {
        val i = Intent(this, EditProducts::class.java)
        startActivity(i)
    }
    private fun goToBulk() {
        val i = Intent(this, BulkDemand::class.java)
        startActivity(i)
    }

    private fun goToPending() {
        val i = Intent(this, PendingOrders::class.java)
        startActivity(i)
    }
}
