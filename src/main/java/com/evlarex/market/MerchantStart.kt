/*
 * Lets a merchant view and submit their store name and UPI ID, and adds a navigation drawer of
 * merchant screens. onCreate sets up the toolbar and drawer, then calls myprofile, which fetches
 * the store record and fills the two text fields when the response arrives. The submit button
 * calls createaccount, which posts those fields to the server and opens MerchantAddressStart when
 * the reply's message matches. All three network or share paths read the same "mobile" key from
 * the "activity" shared preferences, and onNavigationItemSelected maps drawer items to activities
 * or share links.
 */
package com.evlarex.market

import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.ParsedRequestListener
import com.google.android.material.navigation.NavigationView
import com.evlarex.market.model.Regres
import com.evlarex.market.model.dataString

import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

class MerchantStart : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    lateinit var drawerLayout: DrawerLayout
    lateinit var navView: NavigationView
    lateinit var toolbar: Toolbar
    /**
     * Collects the userdetails records from the myprofile response; only the first entry is ever
     * read. Because addAll appends, a later fetch would leave the earlier first record in place.
     * myprofile is called once per onCreate.
     */
    private val datalist = mutableListOf<dataString>()

    /**
     * The order matters: the layout must be set before any findViewById, and the toolbar must be
     * the support action bar before the toggle is built against it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_merchant)

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)

        // Ties the toolbar's navigation button to the drawer, so tapping it opens and closes the
        // side menu.
        val toggle = ActionBarDrawerToggle(
            this@MerchantStart,
            drawerLayout,
            toolbar,
            0,
            0
        )

        // The toggle receives open and close events as a listener, and syncState then makes the
        // toolbar icon match the drawer's current state.
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        navView.setNavigationItemSelectedListener(this)

        // The fetch is asynchronous, so the fields may be empty at first. When the response
        // arrives it overwrites whatever the user has typed into store and upi by then.
        myprofile()
        // Each tap sends a fresh POST request.
        findViewById<Button>(R.id.submit).setOnClickListener {
            createaccount()
        }
    }

    /**
     * Sends a form-encoded POST through the shared Volley queue. The reply is parsed as JSON, and
     * its "message" field is shown as a toast. That field also decides whether the flow continues
     * to the address screen.
     */
    private fun createaccount() {
        val stringRequest: StringRequest =
            object : StringRequest(Request.Method.POST, "https://www.shop.example/market/api.php?op=createmerchant", Response.Listener<String> { response -> //converting response to json object
                try {
                    val obj = JSONObject(response)

                    Toast.makeText(applicationContext, obj.getString("message"), Toast.LENGTH_LONG)
                        .show()
                    // This is an exact string comparison. Any other text, including one that
                    // differs only in case or spacing, keeps the user here and re-enables the
                    // submit button.
                    if (obj.getString("message") == "Signed successfully") {
                        val intent =
                            Intent(this@MerchantStart, MerchantAddressStart::class.java)
                        startActivity(intent)
                    } else {
                        findViewById<Button>(R.id.submit).isEnabled = true
                    }
                } catch (e: JSONException) {
                    // If the reply is not valid JSON, or has no "message" key, getString or the
                    // JSONObject constructor throws. The user then sees no toast and is not
                    // navigated anywhere.
                    e.printStackTrace()
                }
            }, Response.ErrorListener { error -> Toast.makeText(applicationContext, error.message, Toast.LENGTH_LONG).show() }) {
                // Volley calls getParams when it builds the request body, so the upi and store
                // values are read from the fields at send time, not when createaccount was called.
                @Throws(AuthFailureError::class)
                override fun getParams(): Map<String, String> {
                    //Adding the parameters to the request
                    val pref = getSharedPreferences("activity", MODE_PRIVATE)
                    // The "" default means that if no mobile number was saved, an empty mobile
                    // parameter is posted.
                    val mobile = pref.getString("mobile", "")
                    val params = HashMap<String, String>()
                    params["mobile"] = "$mobile"
                    params["upi"] =
                        findViewById<EditText>(R.id.upi).text.toString()
                    params["store"] =
                        findViewById<EditText>(R.id.store).text.toString()
                    return params
                }


            }
        //adding the string request to request queue
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)
    }

    /**
     * Loads the merchant's saved store record so the form opens prefilled. It is the read
     * counterpart of createaccount, and both are keyed by the same stored mobile number.
     */
    private fun myprofile() {
        val pref = getSharedPreferences("activity", MODE_PRIVATE)
        // The number is placed into the merchant query parameter as it is stored. The default ""
        // leaves the parameter empty.
        val mobile = pref.getString("mobile", "")
        // The library is initialised with this activity before the GET request is built, and this
        // happens again on every call.
        AndroidNetworking.initialize(this)
        AndroidNetworking.get("https://shop.example/market/api.php?op=myStore&merchant=$mobile")
            .build()
            .getAsObject(
                Regres::class.java,
                object : ParsedRequestListener<Regres> {
                    // The response is asserted non-null with !!, so a null parsed object throws a
                    // NullPointerException in this callback.
                    override fun onResponse(response: Regres?) {
                        datalist.addAll(response!!.userdetails)
                        // An empty userdetails list returns early and leaves both fields
                        // unchanged. With two records, only the first one fills the form.
                        val profile = datalist.firstOrNull() ?: return
                        findViewById<EditText>(R.id.store).setText("${profile.store}")
                        findViewById<EditText>(R.id.upi).setText("${profile.upiID}")
                    }

                    // Failures are ignored: no message is shown, and the fields keep whatever they
                    // hold.
                    override fun onError(anError: ANError?) {


                    }

                }
            )

    }

    /**
     * The share URLs are built on every drawer tap, whichever item was chosen. Each branch of the
     * when starts one activity or a share chooser.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val pref = getSharedPreferences("activity", MODE_PRIVATE)
        val mobile = pref.getString("mobile", "")
        // A null mobile gives null bytes, but with the "" default the usual result is the saved
        // number's UTF-8 bytes.
        val bytes: ByteArray? = mobile?.toByteArray(charset("UTF-8"));

        // Base64.DEFAULT wraps lines and appends a trailing newline. For example, "12345" encodes
        // to "MTIzNDU=" followed by "\n", and that newline ends up inside the shared link.
        val encodedMobile: String = Base64.encodeToString(bytes, Base64.DEFAULT);
        // The r and m links carry the same encoded number and differ only in the query parameter
        // name. nav_share uses r, and nav_share1 uses m.
        val shareUrl = "https://www.shop.example/market/?r=" + encodedMobile

        val shareUrl1 = "https://www.shop.example/market/?m=" + encodedMobile

        // Ids that match no branch fall through. The drawer is still closed and the tap is still
        // reported as handled.
        when (item.itemId) {
            R.id.nav_add_products -> {
                startActivity(
                    Intent(
                        this,
                        AddProductsDash::class.java
                    )
                )
            }
            R.id.nav_add_stock -> startActivity(
                Intent(
                    this@MerchantStart,
                    AddStock::class.java
                )
            )
            R.id.nav_all_products -> startActivity(
                Intent(
                    this@MerchantStart,
                    ShowAllProducts::class.java
                )
            )
            R.id.nav_bulk -> startActivity(
                Intent(
                    this@MerchantStart,
                    BulkDemand::class.java
                )
            )
            R.id.nav_change -> startActivity(
                Intent(
                    this@MerchantStart,
                    ChangePassword::class.java
                )
            )
            R.id.nav_clean -> startActivity(
                Intent(
                    this@MerchantStart,
                    ProductsCleaning::class.java
                )
            )
            R.id.nav_dairy -> startActivity(
                Intent(
                    this@MerchantStart,
                    ProductsDairy::class.java
                )
            )
            // nav_dashboard, nav_go_back and nav_merchant all open MerchantDashboard.
            R.id.nav_dashboard -> startActivity(
                Intent(
                    this@MerchantStart,
                    MerchantDashboard::class.java
                )
            )
            R.id.nav_delivery -> startActivity(
                Intent(
                    this@MerchantStart,
                    DeliveryAddress::class.java
                )
            )
            R.id.nav_edit_products -> startActivity(
                Intent(
                    this,
                    EditProducts::class.java
                )
            )
            R.id.nav_fish -> startActivity(
                Intent(
                    this,
                    ProductFish::class.java
                )
            )
            R.id.nav_fruits -> startActivity(
                Intent(
                    this,
                    Fruits::class.java
                )
            )
            // This starts a new MerchantDashboard on top of the back stack; it does not finish
            // this activity.
            R.id.nav_go_back -> {
                val intent =
                    Intent(this@MerchantStart, MerchantDashboard::class.java)
                startActivity(intent)
            }
            R.id.nav_history -> startActivity(
                Intent(
                    this,
                    History::class.java
                )
            )
            R.id.nav_list_customers -> startActivity(
                Intent(
                    this,
                    ListCustomers::class.java
                )
            )
            R.id.nav_list_orders -> startActivity(
                Intent(
                    this,
                    ListOrders::class.java
                )
            )
            R.id.nav_list_products -> startActivity(
                Intent(
                    this,
                    ListAllProducts::class.java
                )
            )
            R.id.nav_logout -> startActivity(
                Intent(
                    this,
                    Signout::class.java
                )
            )
            R.id.nav_meat -> startActivity(
                Intent(
                    this@MerchantStart,
                    ProductsMeat::class.java
                )
            )
            R.id.nav_merchant -> startActivity(
                Intent(
                    this,
                    MerchantDashboard::class.java
                )
            )
            R.id.nav_merchant_switch -> startActivity(
                Intent(
                    this,
                    Products::class.java
                )
            )
            R.id.nav_nuts -> startActivity(
                Intent(
                    this@MerchantStart,
                    ProductsNuts::class.java
                )
            )
            R.id.nav_oils -> startActivity(
                Intent(
                    this,
                    ProductsOil::class.java
                )
            )
            R.id.nav_order -> startActivity(
                Intent(
                    this,
                    OrderHistory::class.java
                )
            )
            R.id.nav_pending -> startActivity(
                Intent(
                    this,
                    PendingOrders::class.java
                )
            )
            R.id.nav_pooja -> startActivity(
                Intent(
                    this@MerchantStart,
                    ProductsPooja::class.java
                )
            )
            R.id.nav_pulses -> startActivity(
                Intent(
                    this,
                    ProductsDals::class.java
                )
            )
            R.id.nav_rice -> startActivity(
                Intent(
                    this@MerchantStart,
                    ProductsRice::class.java
                )
            )
            R.id.nav_set -> startActivity(
                Intent(
                    this@MerchantStart,
                    SetMinimumOrder::class.java
                )
            )
            // Sends plain text through the system chooser. The subject is the promo lines alone,
            // and the body repeats them with the r link appended after the last line.
            R.id.nav_share -> {
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    "Shop online your daily needs.\n" +
                            "+Buy Vegetables onlline\n" +
                            "+Buy Groceries onlline\n" +
                            "+Save time - Save money.\n"
                )
                sendIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Shop online your daily needs.\n" +
                            "+Buy Vegetables onlline.\n" +
                            "+Buy Groceries onlline.\n" +
                            "+Save time - Save money.\n$shareUrl"
                )
                sendIntent.type = "text/plain"
                startActivity(Intent.createChooser(sendIntent, null))
            }

            // Same share as nav_share, except the body ends with the m link.
            R.id.nav_share1 -> {
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    "Shop online your daily needs.\n" +
                            "+Buy Vegetables onlline\n" +
                            "+Buy Groceries onlline\n" +
                            "+Save time - Save money.\n"
                )
                sendIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Shop online your daily needs.\n" +
                            "+Buy Vegetables onlline.\n" +
                            "+Buy Groceries onlline.\n" +
                            "+Save time - Save money.\n$shareUrl1"
                )
                sendIntent.type = "text/plain"
                startActivity(Intent.createChooser(sendIntent, null))
            }
            R.id.nav_spice -> startActivity(
                Intent(
                    this@MerchantStart,
                    ProductsSpices::class.java
                )
            )
            R.id.nav_stock -> startActivity(
                Intent(
                    this@MerchantStart,
                    StockInventory::class.java
                )
            )
            R.id.nav_store -> startActivity(
                Intent(
                    this@MerchantStart,
                    MerchantAddress::class.java
                )
            )
            R.id.nav_today -> startActivity(
                Intent(
                    this@MerchantStart,
                    TodaySales::class.java
                )
            )
            R.id.nav_toiletries -> startActivity(
                Intent(
                    this,
                    ProductsToiletries::class.java
                )
            )
            // Starts another MerchantStart on top of this one. The new instance runs onCreate
            // again and refetches the profile.
            R.id.nav_upi -> startActivity(
                Intent(
                    this@MerchantStart,
                    MerchantStart::class.java
                )
            )
            R.id.nav_veg -> startActivity(
                Intent(
                    this@MerchantStart,
                    ProductsVegetables::class.java
                )
            )

        }
        // The drawer is closed after any selection, and returning true marks the item as handled,
        // so the menu shows it as selected.
        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }
}
