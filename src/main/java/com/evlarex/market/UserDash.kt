/*
 * Runs the shopper's home screen: a navigation drawer whose header shows the stored full name, an
 * image slider of category banners, category circles that each start a product activity, and a
 * cart icon with a count badge. The cart controls start hidden. onCreate calls usage(), which
 * posts the stored mobile number; only when the server answers with the logged-in message does it
 * call updatecartIcon(), which fetches the cart and shows or hides the icon and badge from the
 * first row's count. onNavigationItemSelected routes drawer taps to an activity or a share chooser
 * and then closes the drawer. These paths share the private "activity" preferences (fullname,
 * mobile, token) and the datalist1 cart list.
 */
package com.evlarex.market

import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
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
import com.denzcoskun.imageslider.ImageSlider
import com.denzcoskun.imageslider.models.SlideModel
import com.google.android.material.navigation.NavigationView
import com.mikhaellopez.circularimageview.CircularImageView
import com.evlarex.market.model.ListCart
import com.evlarex.market.model.Regres
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements the drawer's item listener itself, so navView hands every drawer tap to
 * onNavigationItemSelected on this instance.
 */
class UserDash : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    /**
     * These three views are lateinit and are assigned at the start of onCreate; reading them
     * before that throws UninitializedPropertyAccessException.
     */
    lateinit var toolbar: Toolbar
    lateinit var drawerLayout: DrawerLayout
    lateinit var navView: NavigationView
    /**
     * Collects cart rows from every showcart response for as long as this activity lives; only
     * updatecartIcon writes or reads it.
     */
    private val datalist1: MutableList<ListCart> = ArrayList()

    /**
     * Builds the UI, starts the update check and the usage request, and wires the click handlers.
     * Its last step hides the cart icon and badge.
     */
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_dash)

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)

        // Ties the drawer to the toolbar's navigation button, so tapping that button opens and
        // closes the drawer.
        val toggle = ActionBarDrawerToggle(
            this, drawerLayout, toolbar,
            0,
            0
        )

        // Registering the toggle as a drawer listener lets its indicator follow drawer slides.
        // syncState() then sets the indicator to the drawer's current state; without both, the
        // icon would not reflect whether the drawer is open.
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        navView.setNavigationItemSelectedListener(this)
        // usage, updatecartIcon and the drawer handler read this same private preferences file.
        // The header name is read once here, so a later change to fullname shows only after the
        // activity is created again.
        val sharedPreferences = getSharedPreferences("activity", MODE_PRIVATE)
        val fullname = sharedPreferences.getString("fullname", "")


        // Index 0 is the first header view inside the NavigationView; its logoname text view shows
        // the name.
        val headerview = navView.getHeaderView(0)
        val textView = headerview.findViewById<TextView>(R.id.logoname)

        textView.text = fullname

        val imageSlider = findViewById<ImageSlider>(R.id.slider)

        // Five banners, each built from an image address and a caption shown on that slide.
        val imageList = ArrayList<SlideModel>()
        imageList.add(SlideModel("https://encrypted-tbn0.gstatic.com/images?q=tbn%3AANd9GcQnxClaE3jMkIwsKsm--bzji57UHnH9Ut6jyw&usqp=CAU", "Groceries"))
        imageList.add(SlideModel("https://p0.pikist.com/photos/217/722/vegetables-vitamins-vegetable-basket-colorful-vegetable-healthy-food-fresh-eat-tomatoes.jpg", "Vegetables"))
        imageList.add(SlideModel("https://p0.pxfuel.com/preview/389/181/317/fruit-basket-still-life-healthy.jpg", "Fruits"))
        imageList.add(SlideModel("https://p0.pikist.com/photos/343/784/bathroom-tooth-brush-soap-clean-hygiene-tap.jpg", "Toiletries"))
        imageList.add(SlideModel("https://p1.pxfuel.com/preview/828/67/798/market-spices-condiments-foods-coloured.jpg", "Spices"))

        imageSlider.setImageList(imageList, true)

        AppUpdateChecker(this).checkForUpdate(false)
        // The usage response is delivered later on the main thread, after onCreate returns and the
        // lines at its end have hidden the cart controls. A later updatecartIcon call therefore
        // decides their final visibility.
        usage()

        // The cart icon opens GoCart; while the icon is GONE it cannot receive this click.
        findViewById<ImageView>(R.id.carters).setOnClickListener {
            val startMain = Intent(this@UserDash, GoCart::class.java)
            startActivity(startMain)
        }

        // Each category circle below starts its product activity with an explicit intent and no
        // extras. None of them finishes this activity, so pressing back from a category returns
        // here.
        findViewById<CircularImageView>(R.id.fruits).setOnClickListener {
            val startMain = Intent(this@UserDash, Fruits::class.java)
            startActivity(startMain)
        }

        findViewById<CircularImageView>(R.id.oil).setOnClickListener {
            val startMain = Intent(this@UserDash, ProductsOil::class.java)
            startActivity(startMain)
        }

        findViewById<CircularImageView>(R.id.care).setOnClickListener {
            val startMain = Intent(this@UserDash, ProductsPersonalCare::class.java)
            startActivity(startMain)
        }

        findViewById<CircularImageView>(R.id.toilet).setOnClickListener {
            val startMain = Intent(this@UserDash, ProductsToiletries::class.java)
            startActivity(startMain)
        }

        findViewById<CircularImageView>(R.id.rice).setOnClickListener {
            val startMain = Intent(this@UserDash, ProductsRice::class.java)
            startActivity(startMain)
        }

        findViewById<CircularImageView>(R.id.dals).setOnClickListener {
            val startMain = Intent(this@UserDash, ProductsDals::class.java)
            startActivity(startMain)
        }

        findViewById<CircularImageView>(R.id.vegetables).setOnClickListener {
            val startMain = Intent(this@UserDash, ProductsVegetables::class.java)
            startActivity(startMain)
        }

        findViewById<CircularImageView>(R.id.spices).setOnClickListener {
            val startMain = Intent(this@UserDash, ProductsSpices::class.java)
            startActivity(startMain)
        }

        findViewById<CircularImageView>(R.id.pooja).setOnClickListener {
            val startMain = Intent(this@UserDash, ProductsPooja::class.java)
            startActivity(startMain)
        }

        findViewById<CircularImageView>(R.id.dairy).setOnClickListener {
            val startMain = Intent(this@UserDash, ProductsDairy::class.java)
            startActivity(startMain)
        }

        findViewById<CircularImageView>(R.id.fish).setOnClickListener {
            val startMain = Intent(this@UserDash, ProductsMeat::class.java)
            startActivity(startMain)
        }

        findViewById<CircularImageView>(R.id.cleaning).setOnClickListener {
            val startMain = Intent(this@UserDash, ProductsCleaning::class.java)
            startActivity(startMain)
        }

        // Cart icon and badge stay hidden until the cart count is known
        val cartIcon : ImageView = findViewById(R.id.carters)
        cartIcon.visibility = View.GONE

        val cartBadge : TextView = findViewById(R.id.cart_badge)
        cartBadge.visibility = View.GONE
    }

    /**
     * POSTs the stored mobile number to the usage operation and reads the message field of the
     * JSON reply. Only the exact text "Logged in successfully" triggers the cart refresh; any
     * other message leaves the cart controls hidden.
     */
    private fun usage() {
        val usage = "https://www.shop-host.example/market/api.php?op=usage"
        // Uses an anonymous StringRequest subclass so getParams can be overridden. Network or HTTP
        // errors go to the ErrorListener, which shows the error's message in a long toast and does
        // not refresh the cart.
        val usagerequest: StringRequest = object : StringRequest(
            Method.POST, usage,
            Response.Listener { response ->
                try {
                    val jsonObject = JSONObject(response)
                    val message = jsonObject.getString("message")
                    if (message == "Logged in successfully") {
                        updatecartIcon()
                    }

                } catch (e: JSONException) {
                    // A reply that is not JSON, or that has no message field, ends here and is
                    // only logged, so no cart update follows.
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error ->
                Toast.makeText(applicationContext, error.message, Toast.LENGTH_LONG).show()
            }) {
            // Volley calls this while building the POST body, so the mobile number is read at send
            // time and sent as a single form field named mobile.
            override fun getParams(): Map<String, String> {
                val sharedPreferences = getSharedPreferences("activity", MODE_PRIVATE)
                var mobile = sharedPreferences.getString("mobile", "")
                val params: MutableMap<String, String> = HashMap()

                params["mobile"] = mobile.toString()

                return params
            }
        }
        // Queues the request on the shared queue. If getInstance() returns null, the safe call
        // skips the request and the cart controls stay hidden.
        VolleySingleton.getInstance()?.addToRequestQueue(usagerequest)
    }

    /**
     * GETs the showcart operation with the stored mobile and token as query parameters and parses
     * the reply into Regres with the networking library's object parser. It then sets the badge
     * text and the visibility of the badge and icon from the first cart row.
     */
    private fun updatecartIcon() {
        val sharedPreferences = getSharedPreferences("activity", MODE_PRIVATE)
        val mobile = sharedPreferences.getString("mobile", "")
        val token = sharedPreferences.getString("token", "")
        val url = "https://shop-host.example/market/api.php?op=showcart&mobile=$mobile&token=$token"
        // initialize(this) runs on every call, before the request is built. The listener is an
        // anonymous object tied to this activity and updates the views through id lookups.
        AndroidNetworking.initialize(this)
        AndroidNetworking.get(url)
            .build()
            .getAsObject(
                Regres::class.java,
                object : ParsedRequestListener<Regres> {
                    override fun onResponse(regres: Regres?) {
                        // Only the first cart entry is read: its numberofrows is taken as the item
                        // count, and an empty cart list from the server counts as 0. datalist1
                        // keeps earlier entries because it is never cleared, and index 0 stays the
                        // first response's row on later calls.
                        datalist1.addAll(regres!!.cart)
                        // Example: a first row with numberofrows 3 gives "3", so the badge reads 3
                        // and both controls become visible. A first row with 0 gives "0", so both
                        // are hidden.
                        val cartCount =
                            (datalist1.firstOrNull()?.numberofrows ?: 0).toString() //getting cart numbers
                        val cartcounterbadge = findViewById<TextView>(R.id.cart_badge)
                        cartcounterbadge.text = cartCount // set in badge
                        // Only a positive count shows the controls. The else branch hides both, so
                        // this method always gives the icon and the badge the same visibility.
                        if (cartCount.toInt() > 0) {
                            val cart1 = findViewById<TextView>(R.id.cart_badge)
                            cart1.visibility = View.VISIBLE
                            val cart2 = findViewById<TextView>(R.id.cart_badge)
                            cart2.text = cartCount
                            val cart4 = findViewById<ImageView>(R.id.carters)
                            cart4.visibility = View.VISIBLE
                        } else {
                            val cart3 = findViewById<ImageView>(R.id.carters)
                            cart3.visibility = View.GONE

                            val cart5 = findViewById<TextView>(R.id.cart_badge)
                            cart5.visibility = View.GONE
                        }
                    }

                    // Failures are ignored, so after a failed fetch the badge and icon keep their
                    // current visibility, which is GONE on first load.
                    override fun onError(anError: ANError?) {
                    }
                })
    }

    /**
     * finishAffinity() closes this activity and every activity below it in the task with the same
     * affinity, so back leaves the task instead of returning to an earlier screen.
     */
    override fun onBackPressed() {
        finishAffinity()
    }

    /**
     * Builds both share links first on every tap, even for items that do not share, and then
     * dispatches on the item id. An id with no branch only closes the drawer; returning true marks
     * the tapped item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val sharedPreferences = getSharedPreferences("activity", MODE_PRIVATE)
        val mobile = sharedPreferences.getString("mobile", "")
        // The mobile number is encoded to UTF-8 bytes and then to Base64 with DEFAULT flags, which
        // end the output with a newline. The same value goes into the customer link's r parameter
        // and the merchant link's m parameter.
        val bytes = mobile?.toByteArray(charset("UTF-8"))
        val base64 = Base64.encodeToString(bytes, Base64.DEFAULT)
        var customerLink = "https://www.shop-host.example/market/?r=$base64"

        var merchantLink = "https://www.shop-host.example/market/?m=$base64"

        // Most branches start one activity with an explicit intent and no extras. nav_dashboard,
        // nav_go_back and nav_merchant all open MerchantDashboard, and several product ids open
        // the same activities as the category circles in onCreate.
        when (item.itemId) {
            R.id.nav_dashboard -> {
                val intent = Intent(this, MerchantDashboard::class.java)
                startActivity(intent)
            }

            R.id.nav_stock -> {
                val intent = Intent(this, StockInventory::class.java)
                startActivity(intent)
            }

            R.id.nav_store -> {
                val intent = Intent(this, MerchantAddress::class.java)
                startActivity(intent)
            }

            R.id.nav_upi -> {
                val intent = Intent(this, Merchant::class.java)
                startActivity(intent)
            }

            R.id.nav_add_products -> {
                val intent = Intent(this, AddProductsDash::class.java)
                startActivity(intent)
            }

            R.id.nav_all_products -> {
                val intent = Intent(this, ShowAllProducts::class.java)
                startActivity(intent)
            }

            R.id.nav_edit_products -> {
                val intent = Intent(this, EditProducts::class.java)
                startActivity(intent)
            }

            R.id.nav_bulk -> {
                val intent = Intent(this, BulkDemand::class.java)
                startActivity(intent)
            }

            R.id.nav_delivery -> {
                val intent = Intent(this, DeliveryAddress::class.java)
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

            R.id.nav_history -> {
                val intent = Intent(this, History::class.java)
                startActivity(intent)
            }

            R.id.nav_today -> {
                val intent = Intent(this, TodaySales::class.java)
                startActivity(intent)
            }

            R.id.nav_set -> {
                val intent = Intent(this, SetMinimumOrder::class.java)
                startActivity(intent)
            }

            R.id.nav_list_products -> {
                val intent = Intent(this, ListAllProducts::class.java)
                startActivity(intent)
            }

            R.id.nav_list_customers -> {
                val intent = Intent(this, ListCustomers::class.java)
                startActivity(intent)
            }

            // Shares the customer link as plain text through the system chooser. The subject and
            // body carry the same promotional lines, and the link is appended only to the body.
            R.id.nav_share -> {
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    "Shop online your daily needs.\n+Buy Vegetables onlline\n+Buy Groceries onlline\n+Save time - Save money.\n"
                )
                intent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money.\n" + customerLink
                )
                intent.type = "text/plain"
                startActivity(Intent.createChooser(intent, null))
            }

            // Same share as nav_share, except that the body ends with merchantLink, the m=
            // variant.
            R.id.nav_share1 -> {
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    "Shop online your daily needs.\n+Buy Vegetables onlline\n+Buy Groceries onlline\n+Save time - Save money.\n"
                )
                intent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Shop online your daily needs.\n+Buy Vegetables onlline.\n+Buy Groceries onlline.\n+Save time - Save money.\n" + merchantLink
                )
                intent.type = "text/plain"
                startActivity(Intent.createChooser(intent, null))
            }

            R.id.nav_go_back -> {
                val intent = Intent(
                    this,
                    MerchantDashboard::class.java
                )
                startActivity(intent)
            }

            R.id.nav_add_stock -> {
                val intent = Intent(this, AddStock::class.java)
                startActivity(intent)
            }

            R.id.nav_veg -> {
                val intent = Intent(this, ProductsVegetables::class.java)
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

            R.id.nav_rice -> {
                val intent = Intent(this, ProductsRice::class.java)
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
            R.id.nav_dairy -> {
                val intent = Intent(this, ProductsDairy::class.java)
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

            R.id.nav_toiletries -> {
                val intent = Intent(this, ProductsToiletries::class.java)
                startActivity(intent)
            }

            R.id.nav_pooja -> {
                val intent = Intent(this, ProductsPooja::class.java)
                startActivity(intent)
            }

            R.id.nav_clean -> {
                val intent = Intent(this, ProductsCleaning::class.java)
                startActivity(intent)
            }

            R.id.nav_change -> {
                val intent = Intent(this, ChangePassword::class.java)
                startActivity(intent)
            }

            R.id.nav_order -> {
                val intent = Intent(this, OrderHistory::class.java)
                startActivity(intent)
            }

            // Only starts Signout; this activity is not finished here, so it stays in the back
            // stack below Signout.
            R.id.nav_logout -> {
                val intent = Intent(this, Signout::class.java)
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
        }
        // Runs after every branch, and also when no branch matches, so the drawer closes even when
        // nothing is started.
        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }
}
