/*
 * Robolectric tests that drive the merchant screens through Phone against the running backend.
 * Each test signs a seed mobile in, launches MainActivity and follows every activity the app
 * starts with Phone.next, typing and clicking as a user would. The helpers build on each other:
 * start returns the routed screen, storeForm and createStore wait for the shared storeAnswers
 * counter so forms are filled before anything is typed, drawer calls the screen's navigation
 * listener, and dashboard joins free when the licence is still unpaid. The counter lives in the
 * companion object and grows from a request-finished listener on the networking queue, so every
 * wait compares it with a snapshot taken before the tap.
 */
package com.evlarex.market

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.androidnetworking.AndroidNetworking
import com.evlarex.market.Phone.text
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Issue 6, the merchant: start-up routing, onboarding (tour, store, address, types, pincodes,
 * minimum order), the licence, the dashboard and the store settings in its drawer.
 * Seed merchants 9000000061..69 (stubs/server/seed.tsv, "# issue 6"): 61, 63, 64 not set up;
 * the others set up and unpaid.
 */
@RunWith(RobolectricTestRunner::class)
class MerchantTest {
    @Before
    fun setUp() {
        // Starts the backend and the manifest providers before the networking library is
        // initialised for this test's application.
        Phone.setUp()
        // The library is initialised again for each test because each test gets a new application
        // object.
        AndroidNetworking.initialize(RuntimeEnvironment.getApplication())
        // The listener is added only when the queue differs from the one already seen, so one
        // answer is never counted twice on the same queue.
        if (counted !== AndroidNetworking.queue) {
            counted = AndroidNetworking.queue
            // Only finished requests whose URL contains op=myStore are counted.
            AndroidNetworking.queue.addRequestFinishedListener<Any> { if (it.url.contains("op=myStore")) storeAnswers++ }
        }
    }

    @Test
    fun startRoutesAMerchantBySetUpAndLicence() {
        // Merchant 61 is not set up, so start-up routes to the tour.
        assertEquals(MerchantTour::class.java, start("9000000061").javaClass)  // set-up not done
        // set up and unpaid, signed in on the Login screen with the seed password
        val login = Phone.launch(Login::class.java)
        Phone.type(login, R.id.mobile, "9000000062")
        Phone.type(login, R.id.pass, "merchant62")
        Phone.click(login, R.id.login)
        // Login first starts MainActivity, which then routes the unpaid merchant to the licence
        // screen.
        assertEquals(MainActivity::class.java, Phone.next().javaClass)
        val pay = Phone.next()
        assertEquals(PaymentMerchant::class.java, pay.javaClass)
        pay.onBackPressed()  // the licence screen cannot be left with Back
        // The screen is still not finishing after Back, which shows Back was ignored.
        assertFalse(pay.isFinishing)
    }

    @Test
    fun tourOpensStoreNameAndUpi() {
        val tour = start("9000000063") as MerchantTour
        // The slider's first child holds the tour pages, and three are expected.
        assertEquals(3, (tour.findViewById<ViewGroup>(R.id.slider).getChildAt(0) as ViewGroup).childCount)
        val address = createStore(tour, "Iyer Stores", "iyerstores@examplebank")
        assertEquals("Signed successfully", Phone.toast())
        // The drawer is opened from the address screen to reach the store form again.
        val store = drawer(address, R.id.nav_upi)  // the saved store name and UPI id
        // The store fields are filled by a later server answer, so the test polls instead of
        // reading at once.
        Phone.waitUntil("the store") { text(store, R.id.store) == "Iyer Stores" }
        assertEquals("iyerstores@examplebank", text(store, R.id.upi))
    }

    @Test
    fun setUpAddressTypesPincodesAndMinimumOrder() {
        val address = createStore(start("9000000064") as MerchantTour, "Pai Mart", "paimart@examplebank")
        for ((id, value) in listOf(R.id.door to "5", R.id.street to "Main Road", R.id.locality to "Vijayanagar",
                R.id.landmark to "Near Park", R.id.city to "Bengaluru", R.id.pin to "560040")) Phone.type(address, id, value)
        Phone.click(address, R.id.submit)
        val types = Phone.next()
        assertEquals(MerchantType::class.java, types.javaClass)
        Phone.click(types, R.id.products)
        Phone.click(types, R.id.fish)
        // Each tapped type is added to the field with a trailing ", ", in tap order.
        assertEquals("Groceries, Fish, ", text(types, R.id.type))
        Phone.click(types, R.id.submit)
        val pincodes = Phone.next()
        assertEquals(MerchantPincode::class.java, pincodes.javaClass)
        Phone.type(pincodes, R.id.pin, "560040")
        Phone.click(pincodes, R.id.add)
        // Two pincodes are sent: one in pin, and one in pin2 after tapping add.
        Phone.type(pincodes, R.id.pin2, "560041")
        Phone.click(pincodes, R.id.submit)
        val minimum = Phone.next()
        assertEquals(MerchantSetMinimumOrder::class.java, minimum.javaClass)
        // Waiting for the server's "0" first keeps the late answer from overwriting the 150 typed
        // next.
        Phone.waitUntil("the minimum order") { text(minimum, R.id.minimum) == "0" }
        Phone.type(minimum, R.id.minimum, "150")
        Phone.click(minimum, R.id.submit)
        assertEquals(PaymentMerchant::class.java, Phone.next().javaClass)
        assertEquals("Updated successfully", Phone.toast())
        // set up now: the next start asks for the licence instead of the tour
        assertEquals(PaymentMerchant::class.java, start("9000000064").javaClass)
        // back on the pincodes with every field cleared: the pincodes sent before are not sent again
        Phone.type(pincodes, R.id.pin, "")
        Phone.type(pincodes, R.id.pin2, "")
        Phone.click(pincodes, R.id.submit)
        // Settling gives a late answer 1.5 s to start a screen, so the null check below shows
        // nothing was started.
        Phone.settle()
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun upiSuccessPaysTheLicence() {
        // Merchant 65 is set up and unpaid, so start-up opens the licence screen.
        val pay = start("9000000065") as PaymentMerchant
        Phone.click(pay, R.id.paySub1)
        // The plan button sets the note that describes the chosen term.
        assertEquals("License fee for 3 months", text(pay, R.id.note))
        val upi = payByUpi(pay)
        // The chooser carries the UPI intent in EXTRA_INTENT, and its data URI's am parameter is
        // the amount for this plan.
        assertEquals("2637", upi.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.data!!.getQueryParameter("am"))
        // The UPI app's reply is faked as RESULT_OK with Status SUCCESS.
        shadowOf(pay).receiveResult(upi, Activity.RESULT_OK, Intent().putExtra("Status", "SUCCESS"))
        assertEquals(GoNextMerchant::class.java, Phone.next().javaClass)
        assertEquals(AddProductsDash::class.java, Phone.next().javaClass)
        assertEquals("Payment successful", Phone.toast())
        // Once paid, the next start goes straight to the dashboard.
        assertEquals(MerchantDashboard::class.java, start("9000000065").javaClass)  // paid
    }

    @Test
    fun joinFreeMakesTheStorePostPaid() {
        val pay = start("9000000066")
        Phone.click(pay, R.id.join)
        assertEquals(AddProductsDash::class.java, Phone.next().javaClass)
        assertEquals("updated successfully", Phone.toast())
        // Joining free also counts as paid for routing.
        assertEquals(MerchantDashboard::class.java, start("9000000066").javaClass)  // PostPaid
    }

    @Test
    fun anyOtherUpiAnswerLeavesTheStoreUnpaid() {
        val pay = start("9000000067") as PaymentMerchant
        Phone.click(pay, R.id.paySub3)
        // A Status other than SUCCESS is shown as a toast with that status.
        shadowOf(pay).receiveResult(payByUpi(pay), Activity.RESULT_OK, Intent().putExtra("Status", "FAILURE"))
        assertEquals("FAILURE", Phone.toast())
        // A cancelled result with no data is the user coming back from the UPI app.
        shadowOf(pay).receiveResult(payByUpi(pay), Activity.RESULT_CANCELED, null)  // back from the UPI app
        shadowOf(Looper.getMainLooper()).idle()
        // Neither answer started a screen, and the next start still opens the licence screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        assertEquals(PaymentMerchant::class.java, start("9000000067").javaClass)
    }

    @Test
    fun dashboardShowsCountsBillingAndDrawer() {
        Phone.newCustomer("9860000001")
        // Approving a new customer for merchant 68 is what makes the client count 1.
        assertEquals("You have approved this merchant",
                Phone.post("approveMerchantChange", "mobile" to "9860000001", "merchant" to "9000000068", "mType" to "Groceries, "))
        val dash = dashboard("9000000068")
        // The counts come from a server answer, so the test waits for the product count before
        // reading the rest.
        Phone.waitUntil("the counts") { text(dash, R.id.products) == "3 Products" }
        assertEquals("1 Clients", text(dash, R.id.clients))
        assertEquals("0 Pending Orders", text(dash, R.id.pending))
        assertEquals("Sunita Reddy", dash.navView.getHeaderView(0).findViewById<TextView>(R.id.logoname).text.toString())
        Phone.click(dash, R.id.billing)
        assertEquals(Billing::class.java, Phone.next().javaClass)
        // The drawer's pending item opens PendingOrders.
        assertEquals(PendingOrders::class.java, drawer(dash, R.id.nav_pending).javaClass)
    }

    @Test
    fun storeSettingsSaveAndShowTheNewValues() {
        // Merchant 69 is set up and unpaid, so dashboard joins free before the drawer is used.
        val store = drawer(dashboard("9000000069"), R.id.nav_upi)
        Phone.waitUntil("the store") { text(store, R.id.store) == "Shetty Store" }
        Phone.type(store, R.id.store, "Shetty Super Store")
        Phone.type(store, R.id.upi, "shettysuper@examplebank")
        Phone.click(store, R.id.submit)
        // Submitting restarts the store form as a new activity, which is read again to check the
        // saved values.
        val store2 = Phone.next()
        assertEquals("Signed successfully", Phone.toast())
        Phone.waitUntil("the new store") { text(store2, R.id.store) == "Shetty Super Store" }
        assertEquals("shettysuper@examplebank", text(store2, R.id.upi))

        val address = drawer(store2, R.id.nav_store)
        Phone.waitUntil("the address") { text(address, R.id.door) == "9" }
        Phone.type(address, R.id.door, "9A")
        Phone.type(address, R.id.street, "Brigade Road")
        Phone.click(address, R.id.submit)
        val address2 = Phone.next()
        assertEquals("Updated successfully", Phone.toast())
        Phone.waitUntil("the new address") { text(address2, R.id.door) == "9A" }
        assertEquals("Brigade Road", text(address2, R.id.street))
        // Locality was not retyped, so it keeps its seed value after the address update.
        assertEquals("Ashok Nagar", text(address2, R.id.locality))

        val minimum = drawer(address2, R.id.nav_set)
        Phone.waitUntil("the minimum order") { text(minimum, R.id.minimum) == "60" }
        Phone.type(minimum, R.id.minimum, "75")
        Phone.click(minimum, R.id.submit)
        val minimum2 = Phone.next()
        assertEquals("Updated successfully", Phone.toast())
        Phone.waitUntil("the new minimum order") { text(minimum2, R.id.minimum) == "75" }
    }

    @Test
    fun drawerScreensWithoutBodyOpenWithTheirDrawer() {
        // Each drawer item is opened from the screen the previous item opened, so the items are
        // checked in a chain.
        var screen: Activity = dashboard("9000000068")
        for ((id, type) in listOf(R.id.nav_today to TodaySales::class.java, R.id.nav_bulk to BulkDemand::class.java,
                R.id.nav_stock to StockInventory::class.java, R.id.nav_list_orders to ListOrders::class.java,
                R.id.nav_dashboard to MerchantDashboard::class.java)) {
            screen = drawer(screen, id)
            assertEquals(type, screen.javaClass)
            // Every screen in the chain must carry a drawer menu with items.
            assertTrue(screen.findViewById<NavigationView>(R.id.nav_view).menu.size() > 0)
        }
    }

    @Test
    fun storeWithoutNameIsRefused() {
        val store = storeForm(start("9000000061") as MerchantTour)
        Phone.type(store, R.id.upi, "kirandas@examplebank")
        Phone.click(store, R.id.submit)
        // The refusal comes back from the server, so the test waits for any toast before checking
        // its text.
        Phone.waitUntil("the answer") { Phone.toast() != null }
        assertEquals("Store name is required", Phone.toast())
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        // After a refusal the submit button is enabled again.
        assertTrue(store.findViewById<Button>(R.id.submit).isEnabled)
    }

    /** Signs [mobile] in and starts the app as the launcher does; returns the screen it routes to. */
    private fun start(mobile: String): Activity {
        // The saved mobile is what MainActivity reads to route.
        Phone.signIn(mobile)
        Phone.launch(MainActivity::class.java)
        return Phone.next()
    }

    /** Tour "start": MerchantStart, once its form is filled from myStore. */
    private fun storeForm(tour: MerchantTour): Activity {
        // The snapshot is taken before the tap, so only an answer for the new form ends the wait.
        val before = storeAnswers
        Phone.click(tour, R.id.start)
        val store = Phone.next()
        assertEquals(MerchantStart::class.java, store.javaClass)
        // The form counts as ready once at least one more myStore answer has arrived.
        Phone.waitUntil("the store") { storeAnswers > before }
        return store
    }

    /** Store name and UPI id on MerchantStart; returns MerchantAddressStart once its form is filled. */
    private fun createStore(tour: MerchantTour, name: String, upi: String): Activity {
        val store = storeForm(tour)
        Phone.type(store, R.id.store, name)
        Phone.type(store, R.id.upi, upi)
        // The snapshot comes after the store form was filled, so the wait below covers only the
        // address screen's answer.
        val before = storeAnswers
        Phone.click(store, R.id.submit)
        val address = Phone.next()
        assertEquals(MerchantAddressStart::class.java, address.javaClass)
        Phone.waitUntil("the address") { storeAnswers > before }
        return address
    }

    /** Taps the drawer item [id] of [screen]; returns the screen it opens. */
    private fun drawer(screen: Activity, id: Int): Activity {
        val nav = screen.findViewById<NavigationView>(R.id.nav_view)
        (screen as NavigationView.OnNavigationItemSelectedListener).onNavigationItemSelected(nav.menu.findItem(id))
        return Phone.next()
    }

    /** A set-up merchant's dashboard: joins free (PostPaid) on the licence screen when still unpaid. */
    private fun dashboard(mobile: String): MerchantDashboard {
        val first = start(mobile)
        // A dashboard from the first start needs no licence step.
        if (first is MerchantDashboard) return first
        Phone.click(first, R.id.join)
        // Joining free passes through other screens, so it follows them until AddProductsDash
        // appears.
        Phone.nextOf(AddProductsDash::class.java)
        // The second start routes the now post-paid merchant to the dashboard.
        return start(mobile) as MerchantDashboard
    }

    /** Taps "pay" with the chosen plan; returns the chooser intent sent to the UPI apps. */
    private fun payByUpi(pay: PaymentMerchant): Intent {
        // the phone's system chooser, which answers every chooser intent
        val chooser = ComponentName("android", "com.android.internal.app.ChooserActivity")
        // The system chooser is registered with an ACTION_CHOOSER filter in Robolectric's package
        // manager, so a chooser intent finds an activity to resolve to.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).addActivityIfNotPresent(chooser)
        shadowOf(RuntimeEnvironment.getApplication().packageManager).addIntentFilterForActivity(chooser,
                IntentFilter(Intent.ACTION_CHOOSER).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        // Tapping send starts the chooser, which Robolectric records as the next started activity.
        Phone.click(pay, R.id.send)
        val upi = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // The recorded intent must be a chooser, since its EXTRA_INTENT is read by the callers.
        assertEquals(Intent.ACTION_CHOOSER, upi.action)
        return upi
    }

    companion object {
        /**
         * Holds the queue the myStore listener was last added to.
         */
        private var counted: Any? = null
        /** myStore answers delivered to the screens so far (a new store's form is filled with ""). */
        private var storeAnswers = 0
    }
}
