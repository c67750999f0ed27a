/*
 * Lets a merchant pick which kinds of goods they sell and stores that choice on the server. Five
 * check boxes each add or remove a fixed label in the type text view, so that view holds the
 * current selection as one comma-separated string. Pressing submit posts the stored mobile number
 * and that string. When the reply carries the expected success message, the string is also saved
 * locally under mType and the pincode screen opens. A navigation drawer, whose header shows the
 * stored full name, sends menu items to other screens or to a share sheet with a link built from
 * the mobile number.
 */
package com.evlarex.market

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Base64
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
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
import com.google.android.material.navigation.NavigationView
import java.nio.charset.Charset
import org.json.JSONException
import org.json.JSONObject

/**
 * The activity is its own drawer item listener, so every menu tap arrives in
 * onNavigationItemSelected below.
 */
class MerchantType : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    lateinit var toolbar: Toolbar
    /**
     * These fields are assigned in onCreate. onNavigationItemSelected uses drawerLayout again to
     * close the drawer, so it depends on onCreate having run first.
     */
    lateinit var drawerLayout: DrawerLayout
    lateinit var navView: NavigationView

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout has to be inflated before any of the findViewById calls below, or they would
        // find nothing.
        setContentView(R.layout.activity_merchant_type)

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        drawerLayout=findViewById(R.id.drawer_layout)
        navView=findViewById(R.id.nav_view)

        // The toggle links the drawer to the toolbar's navigation button. syncState is called
        // after the listener is added so the indicator matches the drawer's current open or closed
        // state.
        val toggle : ActionBarDrawerToggle= ActionBarDrawerToggle(this,drawerLayout,toolbar, 0,0)
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()

        navView.setNavigationItemSelectedListener(this)

        // Every preference read and write in this class uses the private file named activity. If
        // fullname was never stored, the header shows an empty string.
        val getPrefs: SharedPreferences = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val name = getPrefs.getString("fullname", "")
        // Index 0 is the navigation view's first header, which holds the name label.
        val headerView = navView.getHeaderView(0)
        val navUsername = headerView.findViewById<TextView>(R.id.logoname)
        headerView.findViewById<ImageView>(R.id.imageView)
        navUsername.text = name
        val submit=findViewById<Button>(R.id.submit)
        // Submit calls updateType directly without checking the selection first, so an empty type
        // string is posted as is.
        submit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                updateType()
            } })

        // Each box appends its label plus a trailing comma and space when checked, and deletes
        // every occurrence of that label when unchecked. Labels therefore appear in the order they
        // were checked. Starting from an empty view, checking Fruits then Groceries gives "Fruits,
        // Groceries, ", and unchecking Fruits leaves "Groceries, ".
        val products=findViewById<CheckBox>(R.id.products)
        products.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if(isChecked){
                    findViewById<TextView>(R.id.type).text=findViewById<TextView>(R.id.type).text.toString()+"Groceries, "
                }else{
                    findViewById<TextView>(R.id.type).text=findViewById<TextView>(R.id.type).text.toString().replace("Groceries, ", "")
                }
            } })
        // This listener follows the same add and remove pattern with the Fruits label.
        val fruits=findViewById<CheckBox>(R.id.fruits)
        fruits.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if(isChecked){
                    findViewById<TextView>(R.id.type).text=findViewById<TextView>(R.id.type).text.toString()+"Fruits, "
                }else{
                    findViewById<TextView>(R.id.type).text=findViewById<TextView>(R.id.type).text.toString().replace("Fruits, ", "")
                }
            } })

        // This listener follows the same pattern with the Vegetables label.
        val vegetables=findViewById<CheckBox>(R.id.vegetables)
        vegetables.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if(isChecked){
                    findViewById<TextView>(R.id.type).text=findViewById<TextView>(R.id.type).text.toString()+"Vegetables, "
                }else{
                    findViewById<TextView>(R.id.type).text=findViewById<TextView>(R.id.type).text.toString().replace("Vegetables, ", "")
                }
            } })

        // This listener follows the same pattern with the Fish label.
        val fish=findViewById<CheckBox>(R.id.fish)
        fish.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if(isChecked){
                    findViewById<TextView>(R.id.type).text=findViewById<TextView>(R.id.type).text.toString()+"Fish, "
                }else{
                    findViewById<TextView>(R.id.type).text=findViewById<TextView>(R.id.type).text.toString().replace("Fish, ", "")
                }
            } })

        // The ampersand in this label is matched literally, because String.replace with a String
        // argument works on plain text rather than a pattern.
        val meat=findViewById<CheckBox>(R.id.meat)
        meat.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if(isChecked){
                    findViewById<TextView>(R.id.type).text=findViewById<TextView>(R.id.type).text.toString()+"Meat & Chicken, "
                }else{
                    findViewById<TextView>(R.id.type).text=findViewById<TextView>(R.id.type).text.toString().replace("Meat & Chicken, ", "")
                }
            } })

    }

    /**
     * Sends the chosen types as a form POST through the shared Volley queue. Volley delivers both
     * listeners below on the main thread, which is why they can read and change views directly.
     */
    private fun updateType() {

        val stringRequest: StringRequest = object : StringRequest(Request.Method.POST,
            "https://www.marketplace.example/market/api.php?op=updateType",
            object : Response.Listener<String?> {
                override fun onResponse(response: String?) {
                    try {
                        // If the reply is not a JSON object or has no message key, a JSONException
                        // is thrown and caught below. The catch only logs it, so nothing changes
                        // on screen.
                        val obj = JSONObject(response)
                        // Only this exact text counts as success. Any other message, even one that
                        // differs only in case, goes to the else branch.
                        if (obj.getString("message") == "Updated successfully") {
                            val editor = getSharedPreferences("activity", Context.MODE_PRIVATE).edit()
                            // The type text is read again here, when the reply arrives. If a box
                            // changed after getParams ran, the saved value can differ from the one
                            // that was posted.
                            editor.putString("mType",findViewById<TextView>(R.id.type).text.toString())
                            editor.apply()
                            // finish is not called, so this screen stays on the back stack under
                            // the pincode screen.
                            val intent = Intent(this@MerchantType, MerchantPincode::class.java)
                            startActivity(intent)
                        } else {
                            // For any other server message, the submit button is set enabled and
                            // the user stays on this screen.
                            val submit = findViewById<Button>(R.id.submit)
                            submit.isEnabled = true
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            },
            object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError) {
                    // This runs for request failures such as timeouts or non-2xx HTTP statuses. It
                    // shows Volley's error message and leaves the submit button as it is.
                    Toast.makeText(applicationContext, error.message, Toast.LENGTH_LONG).show()
                }
            }
        ) {
            // Volley calls this when it encodes the form body, so mobile and type are read at send
            // time. A mobile number that was never stored is sent as an empty string, because
            // getString returns the given default.
            override fun getParams(): MutableMap<String, String>? {
                val Prefs: SharedPreferences = getSharedPreferences("activity", Context.MODE_PRIVATE)
                val mobile=Prefs.getString("mobile","")
                val params: MutableMap<String, String> =HashMap()
                params["mobile"] =mobile.toString()
                params["type"] =findViewById<TextView>(R.id.type).text.toString()
                return params
            }
        }
        // Because of the safe call, no request is queued and nothing is shown when getInstance
        // returns null.
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)
    }

    /**
     * This handles every drawer tap. Plain menu items start a new activity on top of this one, and
     * the two share items open a chooser instead.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val getPrefs: SharedPreferences = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val mobile = getPrefs.getString("mobile", "")
        // The mobile number is turned into UTF-8 bytes and then Base64 with default flags to form
        // the share parameter. Both links are built on every tap, even for items that only open a
        // screen.
        val data: ByteArray = mobile!!.toByteArray(Charset.forName("UTF-8"))
        val shareMobile = Base64.encodeToString(data, Base64.DEFAULT)
        // nav_share uses rLink with the r parameter and nav_share1 uses mLink with the m
        // parameter. The two share items differ only in which link ends their text.
        val rLink = "https://www.marketplace.example/market/?r=$shareMobile"
        val mLink = "https://www.marketplace.example/market/?m=$shareMobile"
        // An id not listed here matches no branch, starts nothing, and still reaches the drawer
        // close below. nav_dashboard, nav_merchant and nav_go_back all open the same dashboard
        // screen.
        when(item.itemId){
            R.id.nav_dashboard -> {
                val intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }
            R.id.nav_set ->{
                val intent= Intent(this, SetMinimumOrder::class.java)
                startActivity(intent)
            }
            R.id.nav_share ->{
                val share = Intent()
                share.action = Intent.ACTION_SEND
                // The subject line carries only the promotional text. The link is appended to the
                // body text alone.
                share.putExtra(Intent.EXTRA_SUBJECT, "Shop online your daily needs." + "\n" + "+Buy Vegetables onlline" + "\n" + "+Buy Groceries onlline" + "\n" + "+Save time - Save money." + "\n")
                share.putExtra(Intent.EXTRA_TEXT, "Shop online your daily needs." + "\n" + "+Buy Vegetables onlline." + "\n" + "+Buy Groceries onlline." + "\n" + "+Save time - Save money." + "\n" + rLink)
                share.type = "text/plain"
                // With a null title the chooser shows the system's default heading and lists the
                // apps that accept plain text.
                startActivity(Intent.createChooser(share, null))
            }
            R.id.nav_history ->{
                val intent= Intent(this, History::class.java)
                startActivity(intent)
            }
            R.id.nav_pending ->{
                val intent= Intent(this, PendingOrders::class.java)
                startActivity(intent)
            }
            R.id.nav_pulses ->{
                val intent= Intent(this, ProductsDals::class.java)
                startActivity(intent)
            }
            R.id.nav_oils ->{
                val intent= Intent(this, ProductsOil::class.java)
                startActivity(intent)
            }
            R.id.nav_spice ->{
                val intent= Intent(this, ProductsSpices::class.java)
                startActivity(intent)
            }
            R.id.nav_fish ->{
                val intent= Intent(this, ProductFish::class.java)
                startActivity(intent)
            }
            R.id.nav_clean ->{
                val intent= Intent(this, ProductsCleaning::class.java)
                startActivity(intent)
            }
            R.id.nav_nuts ->{
                val intent= Intent(this, ProductsNuts::class.java)
                startActivity(intent)
            }
            R.id.nav_rice ->{
                val intent= Intent(this, ProductsRice::class.java)
                startActivity(intent)
            }
            R.id.nav_dairy ->{
                val intent= Intent(this, ProductsDairy::class.java)
                startActivity(intent)
            }
            R.id.nav_toiletries ->{
                val intent= Intent(this, ProductsToiletries::class.java)
                startActivity(intent)
            }
            R.id.nav_meat ->{
                val intent= Intent(this, ProductsMeat::class.java)
                startActivity(intent)
            }
            R.id.nav_pooja ->{
                val intent= Intent(this, ProductsPooja::class.java)
                startActivity(intent)
            }
            R.id.nav_all_products ->{
                val intent= Intent(this, ShowAllProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_stock ->{
                val intent= Intent(this, StockInventory::class.java)
                startActivity(intent)
            }
            R.id.nav_list_customers ->{
                val intent= Intent(this, ListCustomers::class.java)
                startActivity(intent)
            }
            R.id.nav_list_products ->{
                val intent= Intent(this, ListAllProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_list_orders ->{
                val intent= Intent(this, ListOrders::class.java)
                startActivity(intent)
            }
            R.id.nav_merchant ->{
                val intent= Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }
            R.id.nav_delivery ->{
                val intent= Intent(this, DeliveryAddress::class.java)
                startActivity(intent)
            }
            R.id.nav_upi ->{
                val intent= Intent(this, Merchant::class.java)
                startActivity(intent)
            }
            R.id.nav_store ->{
                val intent= Intent(this, MerchantAddressStart::class.java)
                startActivity(intent)
            }
            R.id.nav_logout ->{
                val intent= Intent(this, Signout::class.java)
                startActivity(intent)
            }
            R.id.nav_change ->{
                val intent= Intent(this, ChangePassword::class.java)
                startActivity(intent)
            }
            R.id.nav_go_back ->{
                val intent= Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }
            R.id.nav_merchant_switch ->{
                val intent= Intent(this, Products::class.java)
                startActivity(intent)
            }
            R.id.nav_today ->{
                val intent= Intent(this, TodaySales::class.java)
                startActivity(intent)
            }
            R.id.nav_edit_products ->{
                val intent= Intent(this, EditProducts::class.java)
                startActivity(intent)
            }
            R.id.nav_order ->{
                val intent= Intent(this, OrderHistory::class.java)
                startActivity(intent)
            }
            // This sends the same message as nav_share, but it ends with the m link instead of the
            // r link.
            R.id.nav_share1 -> {
                val share = Intent()
                share.action = Intent.ACTION_SEND
                share.putExtra(Intent.EXTRA_SUBJECT, "Shop online your daily needs." + "\n" + "+Buy Vegetables onlline" + "\n" + "+Buy Groceries onlline" + "\n" + "+Save time - Save money." + "\n")
                share.putExtra(Intent.EXTRA_TEXT, "Shop online your daily needs." + "\n" + "+Buy Vegetables onlline." + "\n" + "+Buy Groceries onlline." + "\n" + "+Save time - Save money." + "\n" + mLink)
                share.type = "text/plain"
                startActivity(Intent.createChooser(share, null))
            }
            R.id.nav_bulk -> {
                val intent= Intent(this, BulkDemand::class.java)
                startActivity(intent)
            }
            R.id.nav_add_stock -> {
                val intent= Intent(this, AddStock::class.java)
                startActivity(intent)
            }
            R.id.nav_add_products -> {
                val intent= Intent(this, AddProductsDash::class.java)
                startActivity(intent)
            }
            R.id.nav_veg->{
                val intent= Intent(this, ProductsVegetables::class.java)
                startActivity(intent)
            }
            R.id.nav_fruits->{
                val intent= Intent(this, Fruits::class.java)
                startActivity(intent)
            }
        }
        // The drawer closes for every item, matched or not. Returning true marks the tapped item
        // as selected in the drawer.
        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }
}
