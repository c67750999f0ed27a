/*
 * Lets a signed-in user set a new password, typed twice, and sends it to the server, while also
 * hosting the navigation drawer used across screens. onCreate builds the toolbar and drawer, fills
 * the drawer header and menu from the private "activity" preferences, and wires the button. When
 * both entries match, changeFun posts the stored mobile number and the new password through the
 * Volley queue. The server's message is shown as a toast, and on the one success message the user
 * is sent to MainActivity. onNavigationItemSelected maps each drawer entry to a screen, or to a
 * share sheet whose link is built from the stored mobile number.
 */
package com.evlarex.market

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.android.material.navigation.NavigationView

import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as its own drawer listener, so onNavigationItemSelected receives taps from whichever of the
 * two menus onCreate inflated.
 */
class ChangePassword : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    /**
     * Set in onCreate before any listener can fire; onNavigationItemSelected closes drawerLayout
     * after every tap.
     */
    lateinit var drawerLayout: DrawerLayout
    lateinit var navView: NavigationView
    lateinit var toolbar: Toolbar
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)
        // Passing 0 for both description resources gives the toggle no accessibility text for its
        // open and close states.
        val toggle = ActionBarDrawerToggle(this, drawerLayout,
                toolbar, 0,0)
        drawerLayout.addDrawerListener(toggle)
        // Brings the hamburger icon into line with the drawer's current open or closed state;
        // without it the icon can show the wrong state after creation.
        toggle.syncState()
        navView.setNavigationItemSelectedListener(this)
        // The "activity" preference file is the only source of user data here: full name, user
        // code and mobile number all come from it, with an empty string when a key is absent.
        val sharedPreferences = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val fullName = sharedPreferences.getString("fullname", "")
        val headerView = navView.getHeaderView(0)
        val navUsername = headerView.findViewById<TextView>(R.id.logoname)
        navUsername.text = fullName
        val userCode = sharedPreferences.getString("code", "")
        // The drawer menu is inflated at runtime, not from the layout, so which entries exist
        // depends only on this stored code: "20" gets the merchant menu and any other value,
        // including a missing one, gets the plain menu.
        if (userCode == "20") {
            navView.inflateMenu(R.menu.nav_menu_merchant)
        } else {
            navView.inflateMenu(R.menu.nav_menu_plain)
        }
        val change = findViewById<Button>(R.id.change)
        // The fields are looked up on each click, so their text is read at the moment the button
        // is pressed.
        change.setOnClickListener {
            val passField = findViewById<EditText>(R.id.pass)
            val password = passField.text.toString()
            val repassField = findViewById<EditText>(R.id.repass)
            // Only an exact string match proceeds; for example "abc1" and "abc1 " differ and show
            // the mismatch toast instead of sending anything.
            if (password == repassField.text.toString()) {
                changeFun()
            } else {
                Toast.makeText(this, "Passwords do not match each other. Please try again!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds and queues one POST; the reply arrives later on Volley's listener, so this method
     * returns before the password is changed.
     */
    private fun changeFun() {
        // The op=change query selects the operation, and the form fields come from getParams
        // below.
        val request = object:StringRequest(Method.POST,"https://www.shop-app.example/market/api.php?op=change", Response.Listener {
            try{
                val obj = JSONObject(it)
                Toast.makeText(this.applicationContext,obj.getString("message"),Toast.LENGTH_LONG).show()
                // Success is decided by comparing the message text exactly; any other message,
                // even one meaning success in other words, takes the else branch.
                if(obj.getString("message")=="Changed successfully"){
                    val intent = Intent(this, MainActivity::class.java)
                    startActivity(intent)
                }else{
                    // Re-enables the button so the user can try again after a refused change.
                    val change = findViewById<Button>(R.id.change)
                    change.setEnabled(true)
                }
            }
            catch(e: JSONException){
                e.printStackTrace()
            }
        }, Response.ErrorListener {
            Toast.makeText(this.applicationContext,it.message,Toast.LENGTH_LONG).show()
        }){
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String>{
                val sharedPreferences = getSharedPreferences("activity",Context.MODE_PRIVATE)
                val mobile = sharedPreferences.getString("mobile", "")
                val params = HashMap<String, String>()
                params["mobile"] = mobile.toString()
                val passField = findViewById<EditText>(R.id.pass)
                params["pass"] = passField.text.toString()
                return params
            }
        }
        // The safe call means that if getInstance returns null the request is never queued and no
        // listener runs.
        VolleySingleton.getInstance()?.addToRequestQueue(request)
    }
    /**
     * Every branch ends by closing the drawer and returning true, so every tap counts as handled.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val sharedPreferences = getSharedPreferences("activity",Context.MODE_PRIVATE)
        val mobile = sharedPreferences.getString("mobile","")
        // Share links carry the Base64-encoded mobile number
        val data = mobile?.toByteArray(charset("UTF-8"))
        // Base64.DEFAULT ends the output with a line break, so for a mobile of "123" the encoded
        // part is "MTIz" followed by a newline.
        val base64 = Base64.encodeToString(data, Base64.DEFAULT)
        // The same encoded number goes into both links; only the query key differs, r for the
        // customer link and m for the merchant link.
        val customerLink  = "https://www.shop-app.example/market/?r="+base64
        val merchantLink  = "https://www.shop-app.example/market/?m="+base64
        when (item.itemId) {
            // Going back and the dashboard entry both open MerchantDashboard; the back entry does
            // not finish this activity.
            R.id.nav_go_back ->{
                val intent = Intent(this,MerchantDashboard::class.java)
                startActivity(intent)
            }
            R.id.nav_dashboard ->{
                val intent = Intent(this,MerchantDashboard::class.java)
                startActivity(intent)
            }
            R.id.nav_logout ->{
                val intent = Intent(this,Signout::class.java)
                startActivity(intent)
            }
            R.id.nav_today ->{
                val intent = Intent(this,TodaySales::class.java)
                startActivity(intent)
            }
            R.id.nav_history ->{
                val intent = Intent(this,History::class.java)
                startActivity(intent)
            }
            R.id.nav_order ->{
                val intent = Intent(this,OrderHistory::class.java)
                startActivity(intent)
            }
            R.id.nav_pending ->{
                val intent = Intent(this,PendingOrders::class.java)
                startActivity(intent)
            }
            R.id.nav_add_products ->{
                val intent = Intent(this,AddProductsDash::class.java)
                startActivity(intent)
            }
            R.id.nav_all_products ->{
                val intent = Intent(this,ShowAllProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_edit_products ->{
                val intent = Intent(this,EditProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_list_products ->{
                val intent = Intent(this,ListAllProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_add_stock ->{
                val intent = Intent(this,AddStock::class.java)
                startActivity(intent)
            }
            R.id.nav_stock ->{
                val intent = Intent(this,StockInventory::class.java)
                startActivity(intent)
            }
            R.id.nav_set ->{
                val intent = Intent(this,SetMinimumOrder::class.java)
                startActivity(intent)
            }
            R.id.nav_store ->{
                val intent = Intent(this,MerchantAddress::class.java)
                startActivity(intent)
            }
            R.id.nav_delivery ->{
                val intent = Intent(this,DeliveryAddress::class.java)
                startActivity(intent)
            }
            // Starts a new instance of this screen on top of the current one rather than reusing
            // it.
            R.id.nav_change ->{
                val intent = Intent(this,ChangePassword::class.java)
                startActivity(intent)
            }
            R.id.nav_upi ->{
                val intent = Intent(this,Merchant::class.java)
                startActivity(intent)
            }
            R.id.nav_merchant ->{
                val intent = Intent(this,MerchantDashboard::class.java)
                startActivity(intent)
            }
            // Switches the merchant to the Products screen.
            R.id.nav_merchant_switch ->{
                val intent = Intent(this,Products::class.java)
                startActivity(intent)
            }
            R.id.nav_list_customers ->{
                val intent = Intent(this,ListCustomers::class.java)
                startActivity(intent)
            }
            R.id.nav_list_orders ->{
                val intent = Intent(this,ListOrders::class.java)
                startActivity(intent)
            }
            R.id.nav_veg ->{
                val intent = Intent(this,ProductsVegetables::class.java)
                startActivity(intent)
            }
            R.id.nav_fruits ->{
                val intent = Intent(this,Fruits::class.java)
                startActivity(intent)
            }
            R.id.nav_rice ->{
                val intent = Intent(this,ProductsRice::class.java)
                startActivity(intent)
            }
            R.id.nav_dairy ->{
                val intent = Intent(this,ProductsDairy::class.java)
                startActivity(intent)
            }
            R.id.nav_clean ->{
                val intent = Intent(this,ProductsCleaning::class.java)
                startActivity(intent)
            }
            R.id.nav_pulses ->{
                val intent = Intent(this,ProductsDals::class.java)
                startActivity(intent)
            }
            R.id.nav_oils ->{
                val intent = Intent(this,ProductsOil::class.java)
                startActivity(intent)
            }
            R.id.nav_fish ->{
                val intent = Intent(this,ProductFish::class.java)
                startActivity(intent)
            }
            R.id.nav_meat ->{
                val intent = Intent(this,ProductsMeat::class.java)
                startActivity(intent)
            }
            R.id.nav_spice ->{
                val intent = Intent(this,ProductsSpices::class.java)
                startActivity(intent)
            }
            R.id.nav_nuts ->{
                val intent = Intent(this,ProductsNuts::class.java)
                startActivity(intent)
            }
            R.id.nav_pooja ->{
                val intent = Intent(this,ProductsPooja::class.java)
                startActivity(intent)
            }
            R.id.nav_toiletries ->{
                val intent = Intent(this,ProductsToiletries::class.java)
                startActivity(intent)
            }
            R.id.nav_bulk ->{
                val intent = Intent(this,BulkDemand::class.java)
                startActivity(intent)
            }

            // Sends plain text whose body ends with the customer link; the subject is the same
            // text without the link.
            R.id.nav_share ->{
                val sharingIntent = Intent()
                sharingIntent.action = Intent.ACTION_SEND
                val shareSub = "Shop online your daily needs.\n+Buy Vegetables onlline\n+Buy Groceries onlline\n+Save time - Save money.\n"
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub)
                val shareBody = "Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money.\n"+customerLink
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
                sharingIntent.type = "text/plain"
                // A null title gives the chooser no custom heading; the chooser lets the user pick
                // the target app each time.
                startActivity(Intent.createChooser(sharingIntent, null))
            }
            // Same message as nav_share, but ending with the merchant link.
            R.id.nav_share1 ->{
                val sharingIntent = Intent()
                sharingIntent.action = Intent.ACTION_SEND
                val shareSub = "Shop online your daily needs.\n+Buy Vegetables onlline\n+Buy Groceries onlline\n+Save time - Save money.\n"
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub)
                val shareBody = "Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money.\n"+merchantLink
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
                sharingIntent.type = "text/plain"
                startActivity(Intent.createChooser(sharingIntent, null))
            }
        }
        // Runs after any branch, including ids not listed above, which only close the drawer.
        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }
}
