/*
 * Drives the customer side of the app under Robolectric. Each test registers a fresh customer
 * through Phone, sometimes seeds a merchant approval or cart lines by posting straight to the
 * server, then launches activities and clicks views. Outcomes are read back from RecyclerView
 * rows, toasts, the cart badge, the "activity" shared preferences and the queue of started
 * activities. Screen results appear only after polling, so checks go through Phone.waitUntil,
 * await or tapAndToast. Each test uses its own mobile(n), so no two tests use the same customer
 * number.
 */
package com.evlarex.market

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evlarex.market.Phone.text
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Issue 4: a customer chooses a merchant, browses every category, fills and views the cart. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")  // a tall phone, so a category's rows are all on screen
class CustomerShoppingTest {
    /**
     * Merchant mobile of the store the tests call Green Basket; the first test asserts that it is
     * shown beside that name. It is also the merchant key in every seeding post.
     */
    private val greenBasket = "9000000001"

    /**
     * Runs before each test, so every test starts from whatever state Phone.setUp establishes.
     */
    @Before
    fun setUp() = Phone.setUp()

    // ------------------------------------------------------------------ jobs

    @Test
    fun confirmSuggestedMerchantOpensProducts() {
        // The customer has no approved merchant yet, which is why MainActivity opens YourMerchant
        // rather than the dashboard.
        Phone.newCustomer(mobile(1))
        Phone.launch(MainActivity::class.java)
        val yours = Phone.nextOf(YourMerchant::class.java)
        Phone.waitUntil("the suggested merchant") { text(yours, R.id.merchant) == "Green Basket" }
        assertEquals(greenBasket, text(yours, R.id.mobile))
        Phone.click(yours, R.id.approve)
        val products = Phone.nextOf(Products::class.java)
        assertEquals("You have approved this merchant", Phone.toast())
        // Only the first two rows are compared, so extra products further down the list do not
        // fail the check.
        await(listOf("Detergent Powder", "Dishwash Liquid"), "the products") { rows(products).take(2) }
        // Relaunching the entry activity checks that approval changed the routing and was not just
        // a one-time screen.
        Phone.launch(MainActivity::class.java)
        Phone.nextOf(UserDash::class.java)  // approved: the app now opens on the home dashboard
    }

    @Test
    fun pickMerchantByPincodeAndSearch() {
        Phone.newCustomer(mobile(2))
        Phone.launch(MainActivity::class.java)
        val yours = Phone.nextOf(YourMerchant::class.java)
        Phone.click(yours, R.id.change)
        val pin = Phone.nextOf(YourPinCode::class.java)
        Phone.type(pin, R.id.pin, "560003")
        Phone.click(pin, R.id.find)
        val choose = Phone.nextOf(YouChooseMerchant::class.java)
        await(listOf("Fresh Mart"), "the merchants of 560003") { stores(choose) }
        // The invite button stays hidden while the pin code has merchants;
        // emptyMerchantResultsOfferTheInvite covers the opposite case.
        assertFalse(visible(choose, R.id.share))
        Phone.type(choose, R.id.searchContent, "Green Basket")
        Phone.click(choose, R.id.search)
        await(listOf("Green Basket"), "the search result") { stores(choose) }
        // A second search must replace the first result list rather than append to it.
        Phone.type(choose, R.id.searchContent, "Fresh Mart")
        Phone.click(choose, R.id.search)
        await(listOf("Fresh Mart"), "the second search's result") { stores(choose) }
        // After the last search the only row is Fresh Mart, so row 0 is the store being approved.
        rowViews(choose)[0].performClick()
        val approve = Phone.nextOf(ApproveMerchant::class.java)
        assertEquals("Fresh Mart", text(approve, R.id.store))
        assertEquals("9000000002", text(approve, R.id.mobile))
        Phone.click(approve, R.id.approve)
        Phone.nextOf(UserDash::class.java)
        assertEquals("You have approved this merchant", Phone.toast())
        // Approval stores the chosen merchant's mobile under the "merchant" key, and Products then
        // loads that merchant's catalogue.
        assertEquals("9000000002", prefs().getString("merchant", ""))
        val products = Phone.launch(Products::class.java)
        await(listOf("Toned Milk", "Curd"), "Fresh Mart's products") { rows(products).take(2) }
    }

    @Test
    fun findMerchantForOneCategory() {
        // A null type list posts approveMerchant with no mType, so the four category screens below
        // start without a merchant of their own.
        customer(3, null)
        home()
        val screens = listOf(
            Triple(ProductsVegetables::class.java, FindVegetablesMerchant::class.java, "Tomato"),
            Triple(ProductsMeat::class.java, FindMeatMerchant::class.java, "Mutton"),
            Triple(ProductFish::class.java, FindFishMerchant::class.java, "Pomfret"),
            Triple(Fruits::class.java, FindFruitsMerchant::class.java, "Apple"))
        for ((type, findType, product) in screens) {
            val screen = Phone.launch(type)
            // Settling first means an empty list reflects the server's answer, not a list that has
            // not loaded yet.
            Phone.settle()
            // The class name is the failure message, so a failing category is named.
            assertTrue(type.simpleName, visible(screen, R.id.find) && rows(screen).isEmpty())
            Phone.click(screen, R.id.find)
            val find = Phone.nextOf(findType)
            for (search in listOf("Green Basket", "nowhere at all", "Green Basket")) {  // each search replaces the last
                Phone.type(find, R.id.searchContent, search)
                Phone.click(find, R.id.search)
                Phone.waitUntil("$search for ${type.simpleName}") {
                    // A Green Basket search passes when that store is among the rows; the nonsense
                    // search passes only when the list is empty and the "show" view is visible.
                    if (search == "Green Basket") "Green Basket" in stores(find) else stores(find).isEmpty() && visible(find, R.id.show)
                }
            }
            // The click goes to Green Basket's row found by index, since other stores may appear
            // before it.
            rowViews(find)[stores(find).indexOf("Green Basket")].performClick()
            // Phone.next() is untyped here, so the loop does not depend on which approve activity
            // each Find screen opens; only its store text is checked.
            val approve = Phone.next()
            assertEquals("Green Basket", text(approve, R.id.store))
            Phone.click(approve, R.id.approve)
            Phone.nextOf(UserDash::class.java)
            val again = Phone.launch(type)
            Phone.waitUntil("${type.simpleName}'s products") { product in rows(again) }
            // After approval the category lists products and no longer offers the Find button.
            assertFalse(visible(again, R.id.find))
        }
    }

    @Test
    fun homeDashboard() {
        // Merchant types use the server's "Name, " format with a trailing comma and space, like
        // ALL_TYPES.
        customer(4, "Groceries, ")
        home()
        addToCart("Curd", "1 X 400 g", "35", "35.00")
        // The dashboard is opened again after seeding the cart, so it reads the new cart state.
        val dash = home()
        Phone.waitUntil("the cart badge") { visible(dash, R.id.cart_badge) }
        assertEquals("1", text(dash, R.id.cart_badge))
        // The slider's texts are collected depth-first, so this also checks their order.
        assertEquals(listOf("Groceries", "Vegetables", "Fruits", "Toiletries", "Spices"), texts(dash.findViewById(R.id.slider)))
        val icons = mapOf(R.id.fruits to Fruits::class.java, R.id.oil to ProductsOil::class.java,
            R.id.care to ProductsPersonalCare::class.java, R.id.toilet to ProductsToiletries::class.java,
            R.id.rice to ProductsRice::class.java, R.id.dals to ProductsDals::class.java,
            R.id.vegetables to ProductsVegetables::class.java, R.id.spices to ProductsSpices::class.java,
            R.id.pooja to ProductsPooja::class.java, R.id.dairy to ProductsDairy::class.java,
            R.id.fish to ProductsMeat::class.java, R.id.cleaning to ProductsCleaning::class.java,
            R.id.carters to GoCart::class.java)
        for ((id, type) in icons) {
            Phone.click(dash, id)
            // Each call to started() takes the next queued activity, so every icon's target is
            // checked in turn; the message is the icon's resource entry name.
            assertEquals(dash.resources.getResourceEntryName(id), type.name, started())
        }
    }

    @Test
    fun browseEveryCategoryScreen() {
        customer(5, ALL_TYPES)
        home()
        // A null next marks the screens without a next-category button; for those only the first
        // two rows are compared.
        val screens = listOf(
            Screen(Products::class.java, listOf("Detergent Powder", "Dishwash Liquid"), null),
            Screen(Groceries::class.java, listOf("Detergent Powder", "Dishwash Liquid"), null),
            Screen(Fruits::class.java, listOf("Banana", "Apple"), ProductsPooja::class.java),
            Screen(ProductFish::class.java, listOf("Seer Fish", "Pomfret"), ProductsPooja::class.java),
            Screen(ProductsVegetables::class.java, listOf("Tomato", "Onion"), ProductsCleaning::class.java),
            Screen(ProductsMeat::class.java, listOf("Chicken Curry Cut", "Mutton"), ProductsCleaning::class.java),
            Screen(ProductsRice::class.java, listOf("Sona Masoori Rice", "Wheat Atta"), ProductsSpices::class.java),
            Screen(ProductsDals::class.java, listOf("Toor Dal", "Moong Dal"), ProductsNuts::class.java),
            Screen(ProductsNuts::class.java, listOf("Cashew Nuts", "Almonds"), ProductsOil::class.java),
            Screen(ProductsOil::class.java, listOf("Sunflower Oil", "Groundnut Oil"), ProductsRice::class.java),
            Screen(ProductsSpices::class.java, listOf("Turmeric Powder", "Chilli Powder"), ProductsPersonalCare::class.java),
            Screen(ProductsPersonalCare::class.java, listOf("Herbal Shampoo", "Face Wash"), ProductsToiletries::class.java),
            Screen(ProductsToiletries::class.java, listOf("Bath Soap", "Toothpaste"), ProductsVegetables::class.java),
            Screen(ProductsCleaning::class.java, listOf("Detergent Powder", "Dishwash Liquid"), ProductsPooja::class.java),
            Screen(ProductsPooja::class.java, listOf("Agarbatti", "Camphor"), ProductsDairy::class.java),
            Screen(ProductsDairy::class.java, listOf("Toned Milk", "Curd"), ProductsDals::class.java))
        val drawer = mapOf(R.id.nav_veg to ProductsVegetables::class.java, R.id.nav_fruits to Fruits::class.java,
            R.id.nav_meat to ProductsMeat::class.java, R.id.nav_fish to ProductFish::class.java,
            R.id.nav_rice to ProductsRice::class.java, R.id.nav_pulses to ProductsDals::class.java,
            R.id.nav_spice to ProductsSpices::class.java, R.id.nav_nuts to ProductsNuts::class.java,
            R.id.nav_oils to ProductsOil::class.java, R.id.nav_dairy to ProductsDairy::class.java,
            R.id.nav_pooja to ProductsPooja::class.java, R.id.nav_clean to ProductsCleaning::class.java,
            R.id.nav_toiletries to ProductsToiletries::class.java)
        for (s in screens) {
            val screen = Phone.launch(s.type)
            val name = s.type.simpleName
            // With a next screen the whole row list must equal the two products exactly.
            await(s.products, "$name's products") { if (s.next == null) rows(screen).take(2) else rows(screen) }
            if (s.next != null) {
                Phone.click(screen, R.id.next)
                assertEquals(name, s.next.name, started())
                Phone.click(screen, R.id.home)
                // The home button must lead back to UserDash.
                assertEquals(name, UserDash::class.java.name, started())
            }
            val menu = screen.findViewById<NavigationView>(R.id.nav_view).menu
            for ((id, type) in drawer) {
                (screen as NavigationView.OnNavigationItemSelectedListener).onNavigationItemSelected(menu.findItem(id))
                assertEquals(name + " " + screen.resources.getResourceEntryName(id), type.name, started())
            }
        }
    }

    @Test
    fun addAndRemoveCartItemsFromProductRows() {
        customer(6, "Groceries, ")
        val dash = home()
        Phone.click(dash, R.id.dairy)
        val dairy = Phone.nextOf(ProductsDairy::class.java)
        await(listOf("Toned Milk", "Curd"), "the dairy products") { rows(dairy) }
        val milk = rowViews(dairy)[0]
        // Two taps on add take the row from 1 to 3, and the total becomes 3 × 25 = 75, formatted
        // with two decimals in the default locale as the app formats it.
        milk.findViewById<View>(R.id.add).performClick()
        milk.findViewById<View>(R.id.add).performClick()
        assertEquals("3", text(milk, R.id.quantityTV))
        assertEquals(String.format("%.2f", 75f), text(milk, R.id.total))
        // R.id.time is the row's add-to-cart button; the toast comes from the server's reply.
        assertEquals("Added successfully", tapAndToast(milk, R.id.time))
        assertEquals("1", text(dairy, R.id.cart_badge))
        // Once the item is in the cart, the row swaps the add-to-cart button for remove.
        assertTrue(visible(milk, R.id.remove) && !visible(milk, R.id.time))
        assertEquals("Added successfully", tapAndToast(rowViews(dairy)[1], R.id.time))
        assertEquals("2", text(dairy, R.id.cart_badge))
        // The badge counts cart rows: Milk and Curd make 2, and removing Milk brings it back to 1.
        assertEquals("Removed successfully", tapAndToast(milk, R.id.remove))
        assertEquals("1", text(dairy, R.id.cart_badge))
        assertEquals("Added successfully", tapAndToast(milk, R.id.time))
        assertEquals("Removed successfully", tapAndToast(milk, R.id.remove))
        // Adding Milk again and removing it once more leaves only Curd, so the badge stays at 1.
        assertEquals("1", text(dairy, R.id.cart_badge))
        Phone.click(dairy, R.id.carters)
        val cart = Phone.nextOf(GoCart::class.java)
        await(listOf("Curd"), "the cart") { cartRows(cart) }
        // The dairy activity is still alive behind GoCart, so its row 1, Curd, can still be
        // tapped.
        val curd = rowViews(dairy)[1]
        assertEquals("Removed successfully", tapAndToast(curd, R.id.remove))
        assertFalse(curd.findViewById<View>(R.id.sub).isEnabled)  // still one pack: minus stays off
        // a row the list binds to another item shows that item's own add button
        assertEquals("Added successfully", tapAndToast(milk, R.id.time))
        val list = dairy.findViewById<RecyclerView>(R.id.my_recycler_view)
        (list.adapter as MyAdapterProductsNew).onBindViewHolder(list.getChildViewHolder(milk) as MyAdapterProductsNew.MyProductsNewHolder, 1)
        assertTrue(visible(milk, R.id.time) && !visible(milk, R.id.remove) && milk.findViewById<View>(R.id.add).isEnabled)
    }

    @Test
    fun viewCartAndRemoveARow() {
        customer(7, "Groceries, ")
        home()
        addToCart("Toor Dal", "1 X 1 kg", "138", "138.00")
        // The amount is the pack count times the price: 2 × 35 = 70.00.
        addToCart("Curd", "2 X 400 g", "35", "70.00")
        val dash = home()
        Phone.waitUntil("the cart icon") { visible(dash, R.id.carters) }
        Phone.click(dash, R.id.carters)
        val cart = Phone.nextOf(GoCart::class.java)
        await(listOf("Toor Dal", "Curd"), "the cart") { cartRows(cart) }
        assertEquals(listOf("2 X 400 g", "70.00"), listOf(text(rowViews(cart)[1], R.id.quantity), text(rowViews(cart)[1], R.id.amount)))
        // The cart total adds the row amounts: 138 + 70 = 208, shown without decimals.
        assertEquals("Total: \u20B9208", text(cart, R.id.cart))
        // 208 is above Green Basket's minimum order of 100, so billing is offered; after the
        // removal below, 70 is not, and billing hides.
        assertTrue(visible(cart, R.id.billing))
        rowViews(cart)[0].findViewById<View>(R.id.remove).performClick()
        // Removing a row restarts GoCart, so the rest of the test reads the new instance.
        val after = Phone.nextOf(GoCart::class.java)
        assertEquals("Removed successfully", Phone.toast())
        await(listOf("Curd"), "the cart after the removal") { cartRows(after) }
        assertEquals("Total: \u20B970", text(after, R.id.cart))
        assertFalse(visible(after, R.id.billing))
        rowViews(after)[0].findViewById<View>(R.id.remove).performClick()
        val empty = Phone.nextOf(GoCart::class.java)
        // The cart is emptied by removing every row; only the zero total is checked.
        await("Total: \u20B90", "the empty cart") { text(empty, R.id.cart) }
    }

    // ------------------------------------------------------------------ rules

    @Test
    fun badgeCountsTheCartRows() {
        customer(8, "Groceries, ")
        val empty = home()
        Phone.settle()
        // With an empty cart, both the cart icon and the badge stay hidden.
        assertFalse(visible(empty, R.id.carters) || visible(empty, R.id.cart_badge))
        addToCart("Curd", "3 X 400 g", "35", "105.00")
        addToCart("Toor Dal", "1 X 1 kg", "138", "138.00")
        val dash = home()
        Phone.waitUntil("the cart badge") { visible(dash, R.id.cart_badge) }
        // The badge counts rows, not packs: 3 Curd plus 1 Toor Dal gives 2.
        assertEquals("2", text(dash, R.id.cart_badge))
        val oil = Phone.launch(ProductsOil::class.java)
        Phone.waitUntil("the badge on a category screen") { visible(oil, R.id.cart_badge) }
        // Category screens show the same count as the dashboard.
        assertEquals("2", text(oil, R.id.cart_badge))
    }

    @Test
    fun billingShowsOnlyAboveTheMinimumOrder() {
        customer(9, "Groceries, ")
        home()
        // Opening the dashboard saves the merchant's minimum order under "mPurchase".
        assertEquals("100", prefs().getString("mPurchase", ""))  // Green Basket's minimum order
        val empty = Phone.launch(GoCart::class.java)
        Phone.waitUntil("the empty cart's total") { text(empty, R.id.total) == "0" }
        assertFalse(visible(empty, R.id.billing))
        addToCart("Toned Milk", "4 X 500 ml", "25", "100.00")
        val atMinimum = Phone.launch(GoCart::class.java)
        Phone.waitUntil("the cart total") { text(atMinimum, R.id.total) == "100" }
        // A total equal to the minimum, 4 × 25 = 100, does not show billing, so the rule is
        // strictly greater than.
        assertFalse(visible(atMinimum, R.id.billing))
        addToCart("Curd", "1 X 400 g", "35", "35.00")
        val above = Phone.launch(GoCart::class.java)
        Phone.waitUntil("the cart total") { text(above, R.id.total) == "135" }
        // 100 + 35 = 135 is above the minimum, so billing appears.
        assertTrue(visible(above, R.id.billing))
        prefs().edit().remove("mPurchase").commit()  // no minimum saved
        val noMinimum = Phone.launch(GoCart::class.java)
        // With no saved minimum, any total shows billing.
        Phone.waitUntil("the billing button") { visible(noMinimum, R.id.billing) }
    }

    @Test
    fun emptyMerchantResultsOfferTheInvite() {
        Phone.newCustomer(mobile(10))
        Phone.launch(MainActivity::class.java)
        Phone.click(Phone.nextOf(YourMerchant::class.java), R.id.change)
        val pin = Phone.nextOf(YourPinCode::class.java)
        // This pin code is expected to have no merchants, which triggers the invite.
        Phone.type(pin, R.id.pin, "999999")
        Phone.click(pin, R.id.find)
        val choose = Phone.nextOf(YouChooseMerchant::class.java)
        Phone.settle()
        assertTrue(stores(choose).isEmpty() && visible(choose, R.id.show) && visible(choose, R.id.share))
        Phone.click(choose, R.id.share)
        // Share starts a chooser; the intent it wraps carries the invite text with the merRef
        // link.
        val chooser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(shared, shared.contains("/market/?merRef="))
        // Find screens that come up empty offer the same invite.
        val fish = Phone.launch(FindFishMerchant::class.java)
        Phone.type(fish, R.id.searchContent, "nowhere at all")
        Phone.click(fish, R.id.search)
        Phone.settle()
        assertTrue(stores(fish).isEmpty() && visible(fish, R.id.show) && visible(fish, R.id.share))
    }

    // ------------------------------------------------------------------ helpers

    private data class Screen(val type: Class<out Activity>, val products: List<String>, val next: Class<out Activity>?)

    /**
     * Pads n to two digits: mobile(3) gives "9840000003". Values above 99 would make the number
     * longer than ten digits.
     */
    private fun mobile(n: Int) = "98400000%02d".format(n)

    /** A new signed-in customer; with [types], Green Basket approved for those merchant types. */
    private fun customer(n: Int, types: String?) {
        /**
         * Approval is posted before any screen opens, so MainActivity routes straight to the
         * dashboard.
         */
        Phone.newCustomer(mobile(n))
        if (types == null) Phone.post("approveMerchant", "mobile" to mobile(n), "merchant" to greenBasket)
        else Phone.post("approveMerchantChange", "mobile" to mobile(n), "merchant" to greenBasket, "mType" to types)
    }

    /** Opens the app as the launcher does, down to the home dashboard. */
    private fun home(): UserDash {
        // MainActivity is the entry point, and for an approved customer it forwards to UserDash.
        Phone.launch(MainActivity::class.java)
        return Phone.nextOf(UserDash::class.java)
    }

    /** Puts a product into the signed-in customer's cart as a product row's cart button does. */
    private fun addToCart(product: String, quantity: String, price: String, amount: String) {
        // The customer's mobile and token are read from the saved preferences, so this only works
        // after Phone.newCustomer has signed the customer in. The line is always for Green Basket
        // under type Groceries.
        assertEquals("Added successfully", Phone.post("addproduct", "mobile" to prefs().getString("mobile", "")!!,
            "token" to prefs().getString("token", "")!!, "product" to product, "quantity" to quantity, "price" to price,
            "amount" to amount, "merchant" to greenBasket, "mType" to "Groceries"))
    }

    /** Waits until [actual] gives [expected]; fails showing what it gives instead. */
    private fun <T> await(expected: T, what: String, actual: () -> T) {
        // When waitUntil gives up with an IllegalStateException, assertEquals runs actual() again
        // so the failure shows the value that was really there, not just a timeout.
        try {
            Phone.waitUntil(what) { actual() == expected }
        } catch (e: IllegalStateException) {
            assertEquals(what, expected, actual())
        }
    }

    /**
     * Mode 0 is MODE_PRIVATE; "activity" is the preferences file the app reads and writes.
     */
    private fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("activity", 0)

    /**
     * Returns null when no activity is queued. Reading it removes the entry, so calls line up with
     * clicks.
     */
    private fun started(): String? =
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.className

    /**
     * Only attached children are listed, so rows scrolled off screen are missing; the tall-screen
     * qualifier keeps every row of a category attached.
     */
    private fun rowViews(activity: Activity): List<View> {
        val list = activity.findViewById<RecyclerView>(R.id.my_recycler_view)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Each list shows its main text under a different id: a product name, a store name or a cart
     * product.
     */
    private fun rows(activity: Activity) = rowViews(activity).map { text(it, R.id.assign_fullname) }
    private fun stores(activity: Activity) = rowViews(activity).map { text(it, R.id.store) }
    private fun cartRows(activity: Activity) = rowViews(activity).map { text(it, R.id.product) }

    /**
     * findViewById returns null for an id the view lacks, which fails here with a
     * NullPointerException.
     */
    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()
    private fun visible(activity: Activity, id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE
    private fun visible(view: View, id: Int) = view.findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Collects texts depth-first, in child order, skipping views that are not text.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Taps [id] in a product row and returns the toast the server's answer brings. */
    private fun tapAndToast(row: View, id: Int): String {
        // The toast count is taken before the tap, so a toast left over from an earlier step is
        // not mistaken for this answer.
        val before = ShadowToast.shownToastCount()
        row.findViewById<View>(id).performClick()
        Phone.waitUntil("the answer to ${row.resources.getResourceEntryName(id)}") { ShadowToast.shownToastCount() > before }
        return Phone.toast()!!
    }

    private companion object {
        /**
         * Every type ends with ", ", matching the format the server's mType field is posted in.
         */
        const val ALL_TYPES = "Groceries, Vegetables, Fruits, Fish, Meat & Chicken, "
    }
}
