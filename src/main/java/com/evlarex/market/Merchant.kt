/*
 * Lets a merchant view and submit their store name and UPI ID. On start it shows the saved full
 * name in the drawer header, then fetches the merchant's existing store record and prefills the
 * form. The submit button posts the saved mobile number with both fields through the shared Volley
 * queue and shows the server's message. Every path reads the same "activity" shared preferences,
 * where the mobile number is the key value. Drawer items open other screens or share a link built
 * from that mobile number.
 */
package com.evlarex.market

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.android.volley.Response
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

/**
 * Activity for the store form that also handles its own drawer item clicks, so it registers itself
 * as the NavigationView listener.
 */
class Merchant : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    /**
     * Filled only by the myProfile response and read only at index 0; a fresh activity instance
     * starts with it empty.
     */
    private val datalist = mutableListOf<dataString>()
    /**
     * These lateinit views are assigned in onCreate before any listener can fire;
     * onNavigationItemSelected relies on drawerLayout to close the drawer.
     */
    lateinit var toolbar: Toolbar
    lateinit var drawerLayout: DrawerLayout
    lateinit var navView: NavigationView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_merchant)
        toolbar=findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        drawerLayout=findViewById(R.id.drawer_layout)
        navView=findViewById(R.id.nav_view)
        val toggle=ActionBarDrawerToggle(this,drawerLayout,toolbar,0,0)
        drawerLayout.addDrawerListener(toggle)
        // Calling syncState after adding the toggle as a listener makes the toolbar icon match the
        // drawer's current open or closed state.
        toggle.syncState()
        navView.setNavigationItemSelectedListener(this)
        // A missing full name defaults to "", so the header then shows empty text rather than
        // failing.
        val sharedPreferences=this.getSharedPreferences("activity", Context.MODE_PRIVATE)
        val name=sharedPreferences.getString("fullname","")
        // Index 0 is the first header view attached to the NavigationView.
        val headerView=navView.getHeaderView(0)
        val logo=headerView.findViewById<TextView>(R.id.logoname)
        logo.setText(name)
        // The request runs asynchronously, and its response overwrites the store and UPI fields
        // whenever it arrives.
        myprofile()
        val create=findViewById<Button>(R.id.submit)
        create.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                createaccount()
            }
        })
    }

    /**
     * Posts the form to the createmerchant operation, and the reply decides whether this screen
     * reopens or the submit button is enabled again.
     */
    private fun createaccount() {


        val url="https://www.market-shop.example/market/api.php?op=createmerchant"
        val stringRequest= object : StringRequest(Method.POST,url,
            Response.Listener { response ->
                try {
                    // The reply must be JSON with a "message" key; otherwise the JSONException is
                    // only printed and no toast appears.
                    var json = JSONObject(response)
                    Toast.makeText(applicationContext,json.getString("message"), Toast.LENGTH_LONG).show()
                    // An exact string match counts as success and starts a new Merchant screen,
                    // which runs myProfile again and so shows the stored values. Any other message
                    // enables the submit button.
                    if(json.getString("message")=="Signed successfully"){
                        var intent= Intent(this, Merchant::class.java)
                        startActivity(intent)
                    }else{
                        val signupbutton=findViewById<Button>(R.id.submit)
                        signupbutton.isEnabled=true
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }, Response.ErrorListener  { error -> Toast.makeText(applicationContext,
            error.message, Toast.LENGTH_LONG
        ).show() }){
            // Volley calls this when it builds the request body, so the field values are read at
            // send time, not when createaccount ran.
            override fun getParams():Map<String, String>
            {
                var sharedPreferences=getSharedPreferences("activity", Context.MODE_PRIVATE)
                val mobile=sharedPreferences.getString("mobile","")
                val params=HashMap<String,String>()
                // The mobile number comes from preferences rather than the form, so the store is
                // tied to the saved number.
                params.put("mobile",mobile.toString())
                val upi=findViewById<EditText>(R.id.upi)
                params.put("upi",upi.text.toString())
                val store=findViewById<EditText>(R.id.store)
                params.put("store",store.text.toString())
                return params
            }
        }
        // If getInstance returns null, the safe call skips queuing and no request is sent.
        val volleySingleton= VolleySingleton.getInstance()
        volleySingleton?.addToRequestQueue(stringRequest)
    }

    /**
     * Fetches the merchant's store with Fast Android Networking and parses the reply into Regres.
     */
    private fun myprofile() {
        val sharedPreferences=this.getSharedPreferences("activity", Context.MODE_PRIVATE)
        val m=sharedPreferences.getString("mobile","")

        // The library is initialised with this activity before each fetch.
        AndroidNetworking.initialize(this);
        // The raw saved mobile number is passed as the merchant query parameter.
        AndroidNetworking.get("https://market-shop.example/market/api.php?op=myStore&merchant=$m")
            .build().getAsObject(Regres::class.java, object : ParsedRequestListener<Regres> {
                override fun onResponse(response: Regres?) {
                    // Entries from userdetails are appended to datalist before the empty check.
                    datalist.addAll(response!!.userdetails)
                    // a merchant without a store yet has nothing to prefill
                    if(datalist.isEmpty()){
                        return
                    }
                    // Only the first record is used. If two records come back, the store and upiID
                    // of the first fill the fields.
                    var data=datalist[0]
                    val store=findViewById<EditText>(R.id.store)
                    store.setText(data.store.toString())
                    val upi=findViewById<EditText>(R.id.upi)
                    upi.setText(data.upiID.toString())
                }

                // Errors are ignored, so the fields stay as the user left them.
                override fun onError(anError: ANError) {}
            })
    }

    /**
     * Maps each drawer menu id to a screen or a share action, then closes the drawer.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val sharedPreferences=this.getSharedPreferences("activity", Context.MODE_PRIVATE)
        val mobile=sharedPreferences.getString("mobile","")
        val bytes: ByteArray?
        if (mobile != null) {
            bytes=mobile.toByteArray(Charset.forName("UTF-8"))
        } else {
            bytes=null
        }
        // The mobile number is encoded as UTF-8 bytes and then Base64. For example, "12345"
        // becomes "MTIzNDU=" followed by the line break that Base64.DEFAULT appends.
        val encodedString=Base64.encodeToString(bytes, Base64.DEFAULT)
        // Both links carry the same encoded value; only the r and m query keys differ.
        var customerLink="https://www.market-shop.example/market/?r="+encodedString
        var merchantLink="https://www.market-shop.example/market/?m="+encodedString
        // An id with no branch still falls through to closing the drawer and returning true.
        // Several ids lead to MerchantDashboard.
        when(item.itemId){
            R.id.nav_dashboard->{
                startActivity(Intent(this,MerchantDashboard::class.java))
            }
            R.id.nav_pending->{
                startActivity(Intent(this,PendingOrders::class.java))
            }
            R.id.nav_store->{
                startActivity(Intent(this,MerchantAddress::class.java))
            }
            R.id.nav_order->{
                startActivity(Intent(this,OrderHistory::class.java))
            }
            // Shares the promotional text plus the customer link through a system chooser with no
            // title.
            R.id.nav_share->{
                val intent= Intent()
                intent.action= Intent.ACTION_SEND
                intent.putExtra(Intent.EXTRA_SUBJECT,"Shop online your daily needs.\n+Buy Vegetables onlline\n+Buy Groceries onlline\n+Save time - Save money.\n")
                intent.putExtra(Intent.EXTRA_TEXT,"Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money.\n"+customerLink)
                intent.type="text/plain"
                startActivity(Intent.createChooser(intent,null))
            }
            // Same share flow, but it appends the merchant link instead.
            R.id.nav_share1->{
                val intent= Intent()
                intent.action= Intent.ACTION_SEND
                intent.putExtra(Intent.EXTRA_SUBJECT,"Shop online your daily needs.\n+Buy Vegetables onlline\n+Buy Groceries onlline\n+Save time - Save money.\n")
                intent.putExtra(Intent.EXTRA_TEXT,"Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money.\n"+merchantLink)
                intent.type="text/plain"
                startActivity(Intent.createChooser(intent,null))
            }
            R.id.nav_merchant_switch->{
                startActivity(Intent(this,Products::class.java))
            }
            R.id.nav_merchant->{
                startActivity(Intent(this,MerchantDashboard::class.java))
            }
            R.id.nav_add_products->{
                startActivity(Intent(this,AddProductsDash::class.java))
            }
            R.id.nav_today->{
                startActivity(Intent(this,TodaySales::class.java))
            }
            R.id.nav_logout->{
                startActivity(Intent(this,Signout::class.java))
            }
            // Starts another instance of this same activity on top of the current one.
            R.id.nav_upi->{
                startActivity(Intent(this,Merchant::class.java))
            }
            R.id.nav_change->{
                startActivity(Intent(this,ChangePassword::class.java))
            }
            R.id.nav_history->{
                startActivity(Intent(this,History::class.java))
            }
            R.id.nav_add_stock->{
                startActivity(Intent(this,AddStock::class.java))
            }
            R.id.nav_stock->{
                startActivity(Intent(this,StockInventory::class.java))
            }
            R.id.nav_all_products->{
                startActivity(Intent(this,ShowAllProducts::class.java))
            }
            R.id.nav_dairy->{
                startActivity(Intent(this,ProductsDairy::class.java))
            }
            R.id.nav_delivery->{
                startActivity(Intent(this,DeliveryAddress::class.java))
            }
            R.id.nav_edit_products->{
                startActivity(Intent(this,EditProducts::class.java))
            }
            R.id.nav_fish->{
                startActivity(Intent(this,ProductFish::class.java))
            }
            R.id.nav_pooja->{
                startActivity(Intent(this,ProductsPooja::class.java))
            }
            R.id.nav_fruits->{
                startActivity(Intent(this,Fruits::class.java))
            }
            R.id.nav_go_back->{
                startActivity(Intent(this,MerchantDashboard::class.java))
            }
            R.id.nav_bulk->{
                startActivity(Intent(this,BulkDemand::class.java))
            }
            R.id.nav_toiletries->{
                startActivity(Intent(this,ProductsToiletries::class.java))
            }
            R.id.nav_meat->{
                startActivity(Intent(this,ProductsMeat::class.java))
            }
            R.id.nav_clean->{
                startActivity(Intent(this,ProductsCleaning::class.java))
            }
            R.id.nav_list_orders->{
                startActivity(Intent(this,ListOrders::class.java))
            }
            R.id.nav_list_customers->{
                startActivity(Intent(this,ListCustomers::class.java))
            }
            R.id.nav_list_products->{
                startActivity(Intent(this,ListAllProducts::class.java))
            }
            R.id.nav_rice->{
                startActivity(Intent(this,ProductsRice::class.java))
            }
            R.id.nav_pulses->{
                startActivity(Intent(this,ProductsDals::class.java))
            }
            R.id.nav_spice->{
                startActivity(Intent(this,ProductsSpices::class.java))
            }
            R.id.nav_nuts->{
                startActivity(Intent(this,ProductsNuts::class.java))
            }
            R.id.nav_oils->{
                startActivity(Intent(this,ProductsOil::class.java))
            }
            R.id.nav_veg->{
                startActivity(Intent(this,ProductsVegetables::class.java))
            }
            R.id.nav_set->{
                startActivity(Intent(this,SetMinimumOrder::class.java))
            }
        }
        // The drawer closes after every selection, and returning true marks the item as handled.
        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }

}
