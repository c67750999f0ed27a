/*
 * Shows one product whose details arrive as intent extras, lets the merchant change its price, and
 * sends either an edit or a removal to the shop API as a Volley POST. onCreate fills the views
 * from the extras and wires the two buttons to edit and remove. Each request builds its form from
 * the "activity" shared preferences and the current text of the product views. A reply message of
 * "Updated" or "Removed" opens the product list; any other message sets the tapped button enabled.
 * The navigation drawer starts other screens and shares links built from a Base64 form of the
 * stored mobile.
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
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.android.volley.toolbox.StringRequest
import com.google.android.material.navigation.NavigationView
import com.squareup.picasso.Picasso
import org.json.JSONException
import org.json.JSONObject

/**
 * Activity that acts as its own drawer listener, so onNavigationItemSelected receives every drawer
 * menu tap.
 */
class EditProducts : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    lateinit var toolbar: Toolbar
    lateinit var drawerLayout: DrawerLayout
    lateinit var navView: NavigationView
    /**
     * Assigned in onCreate and used only as the Picasso target; as a lateinit field it throws if
     * read before onCreate runs.
     */
    lateinit var imageView: ImageView
    private var context: Context? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_products)
        toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        navView = findViewById<NavigationView>(R.id.nav_view)
        // Links the toolbar's drawer indicator to the drawer layout; syncState makes the indicator
        // match whether the drawer is open or closed.
        var toggle: ActionBarDrawerToggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0)
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        navView.setNavigationItemSelectedListener(this)
        // The "activity" preferences hold "fullname" and "mobile"; edit, remove and the drawer
        // handler read the same file, and a missing key gives "".
        val sharedPreferences = getSharedPreferences("activity", Context.MODE_PRIVATE)
        val fullName = sharedPreferences.getString("fullname", "")
        val headerView = navView.getHeaderView(0)
        headerView.findViewById<TextView>(R.id.logoname).text = fullName
        // When this screen is reached through the drawer's nav_edit_products item there are no
        // extras, so bundle is null, every value below is null and the views show empty text.
        val bundle = intent.extras
        val product = bundle?.getString("product")
        val price = bundle?.getString("price")
        val denomination = bundle?.getString("denomination")
        val img = bundle?.getString("url")
        val quantity = bundle?.getString("quantity")
        val quantum = bundle?.getString("quantum")

        findViewById<TextView>(R.id.quantity).text = quantity.orEmpty()

        findViewById<TextView>(R.id.quantum).text = quantum.orEmpty()

        imageView = findViewById<ImageView>(R.id.img)
        findViewById<TextView>(R.id.product).text = product.orEmpty()

        // Price goes into an EditText, while product, quantity, quantum and denomination go into
        // TextViews; both requests send whatever text these views hold at send time.
        findViewById<EditText>(R.id.price).setText(price.orEmpty())

        findViewById<TextView>(R.id.denomination).text = denomination.orEmpty()

        // ifEmpty turns an empty url into null, because Picasso rejects an empty path string but
        // treats a null path as a request to clear the target.
        Picasso.get().load(img?.ifEmpty { null }).into(imageView)


        // The "add" button submits an edit, not a new product.
        findViewById<Button>(R.id.add).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                edit()
            }
        })

        // The "skip" button removes the shown product through remove.
        findViewById<Button>(R.id.skip).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                remove()
            }
        })
    }


    /**
     * Posts a removal request; the server matches the product by the merchant mobile plus the
     * product, price, quantity and quantum texts currently on screen.
     */
    private fun remove() {

        val stringRequest: StringRequest = object : StringRequest(Method.POST, "https://www.shop.example/market/api.php?op=removemerchantproducts", com.android.volley.Response.Listener { response ->
            try {
                //converting response to json object
                val obj: JSONObject = JSONObject(response)

                // The server's message is shown whatever it says; if "message" is missing,
                // getString throws and the catch below runs instead.
                Toast.makeText(applicationContext, obj.getString("message"), Toast.LENGTH_LONG).show();
                //if no error in response
                if (obj.getString("message") == "Removed") {
                    // Nothing finishes this activity, so it stays on the back stack under the
                    // product list.
                    val intent = Intent(this@EditProducts, ListAllProducts::class.java)
                    startActivity(intent)
                } else {
                    findViewById<Button>(R.id.skip).isEnabled = true
                }
            } catch (e: JSONException) {
                // A reply that is not JSON or lacks "message" is only logged: no toast, no
                // navigation, and the button state is left as it was.
                e.printStackTrace()
            }
        },
                com.android.volley.Response.ErrorListener { error ->
                    Toast.makeText(applicationContext, error.message, Toast.LENGTH_LONG).show();
                }) {

            // Volley calls getParams when it encodes the request body, so the form reflects the
            // views' text at that moment rather than when the request object was created.
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = java.util.HashMap()

                val sharedPreferences = getSharedPreferences("activity", Context.MODE_PRIVATE)
                // With the "" default, a missing mobile yields "", so the request is still sent
                // with an empty merchant field.
                val merchant = sharedPreferences.getString("mobile", "").toString()
                //creating parameters
                params.put("merchant", merchant)
                val price = findViewById<EditText>(R.id.price)
                params.put("price", price.text.toString())

                val product = findViewById<TextView>(R.id.product)
                params.put("product", product.text.toString())

                val quantity = findViewById<TextView>(R.id.quantity)
                params.put("quantity", quantity.text.toString())

                val quantum = findViewById<TextView>(R.id.quantum)
                params.put("quantum", quantum.text.toString())

                return params
            }
        }


        // If getInstance returns null, the safe call skips enqueueing and the request is never
        // sent, with no message to the user.
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)
    }

    /**
     * Same flow as remove, but posts to the editproducts operation and treats the message
     * "Updated" as success; the form fields are identical, so the edited price is the only changed
     * value sent.
     */
    private fun edit() {

        val stringRequest: StringRequest = object : StringRequest(Method.POST, "https://www.shop.example/market/api.php?op=editproducts", com.android.volley.Response.Listener { response ->
            try {
                //converting response to json object
                val obj: JSONObject = JSONObject(response)

                Toast.makeText(applicationContext, obj.getString("message"), Toast.LENGTH_LONG).show();
                //if no error in response
                if (obj.getString("message") == "Updated") {
                    val intent = Intent(this@EditProducts, ListAllProducts::class.java)
                    startActivity(intent)
                } else {
                    findViewById<Button>(R.id.add).isEnabled = true
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        },
                com.android.volley.Response.ErrorListener { error ->
                    Toast.makeText(applicationContext, error.message, Toast.LENGTH_LONG).show();
                }) {

            // Same form as remove: merchant, price, product, quantity and quantum, read from
            // preferences and the on-screen views.
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = java.util.HashMap()

                val sharedPreferences = getSharedPreferences("activity", Context.MODE_PRIVATE)
                val merchant = sharedPreferences.getString("mobile", "").toString()
                //creating parameters
                params.put("merchant", merchant)
                val price = findViewById<EditText>(R.id.price)
                params.put("price", price.text.toString())

                val product = findViewById<TextView>(R.id.product)
                params.put("product", product.text.toString())

                val quantity = findViewById<TextView>(R.id.quantity)
                params.put("quantity", quantity.text.toString())

                val quantum = findViewById<TextView>(R.id.quantum)
                params.put("quantum", quantum.text.toString())

                return params
            }
        }


        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)
    }

    /**
     * Routes every drawer item to its screen; the share links are computed first on each tap, even
     * for items that do not use them.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val sharedPreferences =
            getSharedPreferences("activity", Context.MODE_PRIVATE)
        val mob = sharedPreferences.getString("mobile", "")
        // With the "" default, mob is normally non-null; an empty mobile gives an empty byte
        // array.
        val data = mob?.toByteArray(charset("UTF-8"))
        // Base64.DEFAULT ends the output with a newline for non-empty input, so that newline
        // becomes part of both links and of the shared text.
        val encodedMobile = Base64.encodeToString(data, Base64.DEFAULT)
        // The customer link uses the r parameter and is shared by nav_share; the merchant link
        // uses m and is shared by nav_share1.
        val customerLink: String =
            "https://www.shop.example/market/?r=" + encodedMobile
        val merchantLink: String =
            "https://www.shop.example/market/?m=" + encodedMobile
        // Ids not listed fall through without starting anything, but the drawer still closes and
        // true is still returned.
        when (item.itemId) {
            R.id.nav_dashboard -> startActivity(Intent(this, MerchantDashboard::class.java))
            R.id.nav_merchant -> startActivity(Intent(this, MerchantDashboard::class.java))
            R.id.nav_merchant_switch -> startActivity(Intent(this, Products::class.java))
            R.id.nav_logout -> startActivity(Intent(this, Signout::class.java))
            R.id.nav_add_stock -> startActivity(Intent(this, AddStock::class.java))
            R.id.nav_stock -> startActivity(Intent(this, StockInventory::class.java))
            R.id.nav_list_orders -> startActivity(Intent(this, ListOrders::class.java))
            R.id.nav_list_products -> startActivity(
                Intent(
                    this,
                    ListAllProducts::class.java
                )
            )
            R.id.nav_list_customers -> startActivity(
                Intent(
                    this,
                    ListCustomers::class.java
                )
            )
            R.id.nav_history -> startActivity(Intent(this, History::class.java))
            R.id.nav_today -> startActivity(Intent(this, TodaySales::class.java))
            R.id.nav_store -> startActivity(Intent(this, MerchantAddress::class.java))
            R.id.nav_change -> startActivity(Intent(this, ChangePassword::class.java))
            R.id.nav_all_products -> startActivity(
                Intent(
                    this,
                    ShowAllProducts::class.java
                )
            )
            R.id.nav_add_products -> startActivity(Intent(this, AddProductsDash::class.java))
            // Starts a new copy of this screen with no extras, so its fields start empty, as
            // traced in onCreate.
            R.id.nav_edit_products -> startActivity(Intent(this, EditProducts::class.java))
            R.id.nav_pulses -> startActivity(Intent(this, ProductsDals::class.java))
            R.id.nav_fish -> startActivity(Intent(this, ProductFish::class.java))
            R.id.nav_dairy -> startActivity(Intent(this, ProductsDairy::class.java))
            R.id.nav_meat -> startActivity(Intent(this, ProductsMeat::class.java))
            R.id.nav_fruits -> startActivity(Intent(this, Fruits::class.java))
            R.id.nav_nuts -> startActivity(Intent(this, ProductsNuts::class.java))
            R.id.nav_pooja -> startActivity(Intent(this, ProductsPooja::class.java))
            R.id.nav_clean -> startActivity(Intent(this, ProductsCleaning::class.java))
            R.id.nav_rice -> startActivity(Intent(this, ProductsRice::class.java))
            R.id.nav_oils -> startActivity(Intent(this, ProductsOil::class.java))
            R.id.nav_order -> startActivity(Intent(this, OrderHistory::class.java))
            R.id.nav_delivery -> startActivity(Intent(this, DeliveryAddress::class.java))
            R.id.nav_bulk -> startActivity(Intent(this, BulkDemand::class.java))
            R.id.nav_veg -> startActivity(Intent(this, ProductsVegetables::class.java))
            R.id.nav_spice -> startActivity(Intent(this, ProductsSpices::class.java))
            R.id.nav_toiletries -> startActivity(Intent(this, ProductsToiletries::class.java))
            R.id.nav_set -> startActivity(Intent(this, SetMinimumOrder::class.java))
            R.id.nav_pending -> startActivity(Intent(this, PendingOrders::class.java))
            R.id.nav_upi -> startActivity(Intent(this, Merchant::class.java))
            R.id.nav_go_back -> startActivity(Intent(this, MerchantDashboard::class.java))
            // Sends a plain-text promotion ending with the customer link to any app that accepts
            // ACTION_SEND.
            R.id.nav_share -> {
                //////////////Share /////////////////////////////////////////////////
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    "Shop online your daily needs.\n" +
                            "+Buy Vegetables onlline\n" +
                            "+Buy Groceries onlline\n" +
                            "+Save time - Save money.\n"
                )
                intent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money." + "\n" + customerLink
                )
                intent.type = "text/plain"
                // A null title lets the system chooser use its default heading.
                startActivity(Intent.createChooser(intent, null))
            }
            // Identical to nav_share except that the text ends with the merchant link.
            R.id.nav_share1 -> {
                //////////////Share /////////////////////////////////////////////////
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    "Shop online your daily needs.\n" +
                            "+Buy Vegetables onlline\n" +
                            "+Buy Groceries onlline\n" +
                            "+Save time - Save money.\n"
                )
                intent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money." + "\n" + merchantLink
                )
                intent.type = "text/plain"
                startActivity(Intent.createChooser(intent, null))
            }
        }
        // Closes the drawer after starting any screen, so it is shut if the user returns here.
        drawerLayout.closeDrawer(GravityCompat.START)
        // Returning true marks the tapped item as handled and selected.
        return true
    }
}
