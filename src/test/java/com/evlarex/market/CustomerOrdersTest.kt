/*
 * Robolectric tests run the customer's checkout from the cart through bills, payment, Thanks and
 * history, and also the drawer's address form and share links. Each test first sets up a customer
 * on the server, then opens home so MainActivity saves the cart token that add needs, and only
 * then posts products. A bill is keyed by merchant type, so bills and openBill find rows by the
 * "type:" prefix of their button text. Shared state between the app and the tests is the
 * "activity" preferences ("mobile" and "token") and the queue of started activities. upiChooser
 * clears that queue on both sides of its tap so that later "nothing started" checks hold.
 */
package com.evlarex.market

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.view.View
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evlarex.market.Phone.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Issue 5: checkout with one bill per merchant type, delivery address, UPI and cash payment, Thanks, order history, share links. */
@RunWith(RobolectricTestRunner::class)
class CustomerOrdersTest {
    private val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("activity", 0)

    @Before
    fun setUp() = Phone.setUp()

    /** A new customer, of Green Basket (approved as YourMerchant does) unless [approve] says otherwise, with a delivery address unless [address] is false. */
    private fun customer(mobile: String, address: Boolean = true,
                         approve: () -> Unit = { Phone.post("approveMerchant", "mobile" to mobile, "merchant" to "9000000001") }) {
        Phone.newCustomer(mobile)
        approve()
        if (address) Phone.post("deliveryaddress", "fullname" to "Test Customer", "mobile" to mobile, "doorno" to "7",
            "street" to "Lake Road", "locality" to "Indiranagar", "landmark" to "Park", "city" to "Bengaluru", "state" to "Karnataka", "pin" to "560001")
    }

    /** Opens the app as the launcher does; MainActivity routes the customer home (and saves the cart token). */
    private fun home(): UserDash {
        // Must run before add, because add reads the "token" preference that this launch saves.
        Phone.launch(MainActivity::class.java)
        return Phone.nextOf(UserDash::class.java)
    }

    /** Puts [n] packs of a Green Basket product in the cart, posted as a product row's add-to-cart posts it. */
    private fun add(product: String, price: Int, n: Int, size: String, mType: String) {
        // Quantity goes as "n X size" and amount as n times price with two decimals, e.g. 2 packs
        // at 35 post "2 X 400 g" and "70.00". The post must return exactly "Added successfully".
        assertEquals("Added successfully", Phone.post("addproduct", "mobile" to prefs.getString("mobile", "")!!,
            "token" to prefs.getString("token", "")!!, "product" to product, "quantity" to "$n X $size", "price" to "$price",
            "amount" to String.format("%.2f", n * price.toFloat()), "merchant" to "9000000001", "mType" to mType))
    }

    /** From a new home screen: the cart icon, then the cart's billing button (which must show). */
    private fun bills(): GoCartSplit {
        // Launches a new home screen so the cart icon reflects products posted after the first
        // home().
        val home = Phone.launch(UserDash::class.java)
        Phone.waitUntil("the cart icon") { home.findViewById<View>(R.id.carters).visibility == View.VISIBLE }
        Phone.click(home, R.id.carters)
        val cart = Phone.nextOf(GoCart::class.java)
        Phone.waitUntil("the billing button") { cart.findViewById<View>(R.id.billing).visibility == View.VISIBLE }
        Phone.click(cart, R.id.billing)
        return shown(Phone.nextOf(GoCartSplit::class.java))
    }

    /** Waits until the bills screen lists its bills. */
    private fun shown(split: GoCartSplit): GoCartSplit {
        val list = split.findViewById<RecyclerView>(R.id.my_recycler_view)
        // Waits until every adapter item is also laid out as a child view, because billButtons
        // reads only the laid-out children.
        Phone.waitUntil("the bills") { list.adapter!!.itemCount > 0 && list.childCount == list.adapter!!.itemCount }
        return split
    }

    private fun billButtons(split: GoCartSplit): List<Button> {
        val list = split.findViewById<RecyclerView>(R.id.my_recycler_view)
        // Reads only the rows that are currently attached, which shown has already made equal to
        // all of them.
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<Button>(R.id.selva) }
    }

    /** Taps the bill button that starts with [type] and waits for the bill's store details. */
    private fun openBill(split: GoCartSplit, type: String): GoCartSplitPay {
        // first throws if no button starts with the type, so a missing bill fails the test at this
        // line. The buttons read "Type:  ₹total".
        billButtons(split).first { it.text.startsWith("$type:") }.performClick()
        val pay = Phone.nextOf(GoCartSplitPay::class.java)
        // The store name is filled in after a reply, so an empty name means the bill's details
        // have not arrived yet.
        Phone.waitUntil("the bill's store") { text(pay, R.id.store).isNotEmpty() }
        return pay
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()
    private fun shows(activity: Activity, id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    /** Taps Payment's Pay button; returns the chooser it started for a result. The phone's own chooser is there, as on any phone; no UPI app is. */
    private fun upiChooser(payment: Payment): Intent {
        // Registers a handler for ACTION_CHOOSER only, so the Pay button finds a chooser to start
        // but no UPI app behind it.
        shadowOf(payment.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_CHOOSER), ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "android"; name = "com.android.internal.app.ChooserActivity" }
        })
        // Clears older started activities so the activity started for a result comes from this
        // tap.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        Phone.click(payment, R.id.send)
        val started = shadowOf(payment).nextStartedActivityForResult
        // If no chooser started, the failure message shows the toast the screen gave instead.
        assertNotNull("a chooser, not: " + Phone.toast(), started)
        // Clears the chooser from the general queue as well, so later nextStartedActivity checks
        // see only what follows it.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        assertEquals(Intent.ACTION_CHOOSER, started.intent.action)
        return started.intent
    }

    /** Pays the bill screen's bill: its Pay button opens Payment. */
    private fun payment(pay: GoCartSplitPay): Payment {
        Phone.click(pay, R.id.billing)
        return Phone.nextOf(Payment::class.java)
    }

    @Test
    fun checkoutSplitsTheCartIntoOneBillPerMerchantType() {
        customer("9850000001")
        home()
        add("Toor Dal", 138, 1, "1 kg", "Groceries")
        add("Curd", 35, 2, "400 g", "Groceries")
        add("Tomato", 28, 2, "1 kg", "Vegetables")
        add("Onion", 35, 2, "1 kg", "Vegetables")
        val split = bills()
        // Groceries total 138 + 2×35 = 208 and Vegetables total 2×28 + 2×35 = 126. Each type
        // becomes one bill, listed Groceries first.
        assertEquals("You have 2 bill(s) to be paid", text(split, R.id.minimum))
        assertEquals(listOf("Groceries:  ₹208", "Vegetables:  ₹126"), billButtons(split).map { it.text.toString() })
        val pay = openBill(split, "Vegetables")
        assertEquals("Green Basket", text(pay, R.id.store))
        assertEquals("greenbasket@examplebank", text(pay, R.id.upi))
        assertEquals("Total: ₹126", text(pay, R.id.cart))
        assertTrue(shows(pay, R.id.billing))
    }

    @Test
    fun customerWithoutAddressSetsItAtCheckoutAndComesBackToTheBills() {
        customer("9850000002", address = false)
        home()
        add("Toor Dal", 138, 1, "1 kg", "Groceries")
        bills()
        val form = Phone.nextOf(SetDeliveryAddress::class.java)
        // Without a saved address the form shows the text "null" in the door field, which marks
        // that it has loaded.
        Phone.waitUntil("the form") { text(form, R.id.door) == "null" }
        Phone.type(form, R.id.door, "12A")
        Phone.type(form, R.id.street, "Hill Street")
        Phone.type(form, R.id.locality, "Indiranagar")
        Phone.type(form, R.id.landmark, "Temple")
        Phone.type(form, R.id.city, "Bengaluru")
        Phone.type(form, R.id.pin, "560001")
        Phone.click(form, R.id.update)
        val split = shown(Phone.nextOf(GoCartSplit::class.java))
        assertEquals(listOf("Groceries:  ₹138"), billButtons(split).map { it.text.toString() })
        // After saving, the checkout returns straight to the bills and does not ask for the
        // address a second time.
        assertNull("no second address form", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        val saved = Phone.launch(DeliveryAddress::class.java)
        Phone.waitUntil("the saved address") { text(saved, R.id.door) == "12A" }
        assertEquals("Hill Street", text(saved, R.id.street))
    }

    @Test
    fun payByUpiPlacesTheOrderAndLeavesTheOtherBills() {
        customer("9850000003")
        home()
        add("Toor Dal", 138, 1, "1 kg", "Groceries")
        add("Tomato", 28, 4, "1 kg", "Vegetables")
        val pay = openBill(bills(), "Groceries")
        val payment = payment(pay)
        assertEquals("Green Basket", text(payment, R.id.name))
        // The amount field carries the bill total as a whole number, which the UPI link repeats as
        // am=138.
        assertEquals("138", text(payment, R.id.amount_et))
        val chooser = upiChooser(payment)
        val upi = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.data!!
        assertEquals("upi://pay", upi.scheme + "://" + upi.authority)
        assertEquals("greenbasket@examplebank", upi.getQueryParameter("pa"))
        assertEquals("Green Basket", upi.getQueryParameter("pn"))
        assertEquals("138", upi.getQueryParameter("am"))
        // the UPI app's answer
        shadowOf(payment).receiveResult(chooser, Activity.RESULT_OK, Intent().putExtra("Status", "SUCCESS"))
        // GoNext places the order and returns to the bills. The Groceries bill is gone and
        // Vegetables stays at 4×28 = 112.
        Phone.nextOf(GoNext::class.java)
        val split = shown(Phone.nextOf(GoCartSplit::class.java))
        assertEquals("Your order is successfull", Phone.toast())
        assertEquals(listOf("Vegetables:  ₹112"), billButtons(split).map { it.text.toString() })
    }

    @Test
    fun onlyAUpiAnswerOfSuccessPaysTheBill() {
        customer("9850000004")
        home()
        add("Toor Dal", 138, 1, "1 kg", "Groceries")
        val payment = payment(openBill(bills(), "Groceries"))
        // An OK result with status FAILURE shows that status as a toast and places no order.
        shadowOf(payment).receiveResult(upiChooser(payment), Activity.RESULT_OK, Intent().putExtra("Status", "FAILURE"))
        assertEquals("FAILURE", Phone.toast())
        // A cancelled result is ignored even when it carries SUCCESS.
        shadowOf(payment).receiveResult(upiChooser(payment), Activity.RESULT_CANCELED, Intent().putExtra("Status", "SUCCESS"))
        assertNull("cancelled in the UPI app", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        shadowOf(payment).receiveResult(upiChooser(payment), Activity.RESULT_CANCELED, null)
        // A condition that is already true only lets pending main-thread work run before the queue
        // is checked.
        Phone.waitUntil { true }
        assertNull("no order placed", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        val split = shown(Phone.launch(GoCartSplit::class.java))
        // After the three answers the single bill is still unpaid.
        assertEquals("You have 1 bill(s) to be paid", text(split, R.id.minimum))
    }

    @Test
    fun cashOnDeliveryPlacesTheOrderOfThatBill() {
        customer("9850000005")
        home()
        add("Toor Dal", 138, 1, "1 kg", "Groceries")
        add("Banana", 58, 2, "12 pcs", "Fruits")
        val pay = openBill(bills(), "Fruits")
        // The cash button shows for this bill because its 116 total (2×58) is above the minimum
        // and the merchant accepts cash.
        assertTrue(shows(pay, R.id.btnCod))
        Phone.click(pay, R.id.btnCod)
        Phone.nextOf(GoNext::class.java)
        val split = shown(Phone.nextOf(GoCartSplit::class.java))
        // Only the Fruits bill was placed. The Groceries bill remains at 138.
        assertEquals("You have 1 bill(s) to be paid", text(split, R.id.minimum))
        assertEquals(listOf("Groceries:  ₹138"), billButtons(split).map { it.text.toString() })
    }

    @Test
    fun afterTheLastBillThanksStartsANewCartAndLeadsHome() {
        customer("9850000006")
        home()
        add("Curd", 35, 3, "400 g", "Groceries")
        // Taken before paying, so that the check after Thanks can show a new token replaced it.
        val token = prefs.getString("token", "")
        val pay = openBill(bills(), "Groceries")
        Phone.click(pay, R.id.btnCod)
        val thanks = Phone.nextOf(Thanks::class.java)
        assertTrue(Phone.describe(thanks).contains("Thank you for your order."))
        // Paying the last bill replaces the cart token, so products added afterwards go to a new
        // cart.
        assertNotEquals(token, prefs.getString("token", ""))
        Phone.click(thanks, R.id.home)
        Phone.nextOf(MainActivity::class.java)
        Phone.nextOf(UserDash::class.java)
    }

    @Test
    fun billingNeedsMoreThanTheMinimumOrderAndCashNeedsTheMerchantsYes() {
        // Green Basket: minimum 100, cash on delivery "Yes"
        customer("9850000007")
        home()
        add("Tomato", 28, 1, "1 kg", "Vegetables")
        val home = Phone.launch(UserDash::class.java)
        Phone.waitUntil("the cart icon") { shows(home, R.id.carters) }
        Phone.click(home, R.id.carters)
        val cart = Phone.nextOf(GoCart::class.java)
        // A cart of 28 stays under the minimum of 100, so the cart screen never shows the billing
        // button.
        Phone.waitUntil("the cart total") { text(cart, R.id.cart) == "Total: ₹28" }
        assertFalse(shows(cart, R.id.billing))
        add("Toor Dal", 138, 1, "1 kg", "Groceries")
        // The Vegetables bill is still 28 after a Groceries item is added, so its bill screen
        // shows the minimum notice and neither way to pay.
        val small = openBill(bills(), "Vegetables")
        assertTrue(shows(small, R.id.minimum))
        assertFalse(shows(small, R.id.billing) || shows(small, R.id.btnCod))

        // main merchant Fresh Mart (cash on delivery "No"), vegetables from Green Basket
        prefs.edit().clear().commit()
        val mobile = "9850000008"
        customer(mobile) {  // as ApproveMerchant and ApproveFindMerchant post them
            // The type list goes as a comma-separated string with a trailing ", ", just as the
            // approving screens post it.
            Phone.post("approveMerchantChange", "mobile" to mobile, "merchant" to "9000000002", "mType" to "Groceries, Fruits, ")
            Phone.post("approveMerchantFindChange", "mobile" to mobile, "merchant" to "9000000001", "mType" to "Vegetables")
        }
        home()
        add("Tomato", 28, 4, "1 kg", "Vegetables")
        val noCash = openBill(bills(), "Vegetables")
        // 4×28 = 112 clears the minimum, so Pay shows. Cash stays hidden because the main merchant
        // set for this customer answers "No".
        assertTrue(shows(noCash, R.id.billing))
        assertFalse(shows(noCash, R.id.btnCod))
    }

    /**
     * Calls the home screen's drawer listener directly with the menu item.
     */
    private fun drawer(screen: UserDash, item: Int) = screen.onNavigationItemSelected(screen.navView.menu.findItem(item))

    @Test
    fun historyShowsTheBillAndItsLines() {
        customer("9850000011")
        home()
        add("Toor Dal", 138, 1, "1 kg", "Groceries")
        add("Curd", 35, 2, "400 g", "Groceries")
        Phone.click(openBill(bills(), "Groceries"), R.id.btnCod)
        Phone.nextOf(Thanks::class.java)
        drawer(Phone.launch(UserDash::class.java), R.id.nav_history)
        val history = Phone.nextOf(History::class.java)
        val rows = history.findViewById<RecyclerView>(R.id.my_recycler_view)
        // One cash order produces one history row, and its invoice number starts with "B".
        Phone.waitUntil("the bills") { rows.childCount == 1 }
        assertTrue(text(rows.getChildAt(0) as View, R.id.inv).startsWith("B"))
        rows.getChildAt(0).performClick()
        val detail = Phone.nextOf(DetailedView::class.java)
        val lines = detail.findViewById<RecyclerView>(R.id.my_recycler_view)
        Phone.waitUntil("the bill's lines") { lines.childCount == 2 }
        // Each line reads product, quantity and amount: 1×138 gives 138.00 and 2×35 gives 70.00,
        // in the order the products were added.
        assertEquals(listOf("Toor Dal 1 X 1 kg 138.00", "Curd 2 X 400 g 70.00"), (0 until 2).map { i ->
            listOf(R.id.product, R.id.quantity, R.id.amount).joinToString(" ") { text(lines.getChildAt(i), it) } })
    }

    @Test
    fun deliveryAddressFromTheDrawerIsPrefilledAndSaved() {
        customer("9850000012")
        drawer(home(), R.id.nav_delivery)
        val form = Phone.nextOf(DeliveryAddress::class.java)
        Phone.waitUntil("the saved address") { text(form, R.id.door) == "7" }
        assertEquals("Lake Road", text(form, R.id.street))
        assertEquals("560001", text(form, R.id.pin))
        Phone.type(form, R.id.street, "New Road")
        form.findViewById<Spinner>(R.id.state).setSelection(1)  // Kerala
        Phone.click(form, R.id.update)
        // Saving the address leads back to MainActivity with a toast, not to the bills.
        Phone.nextOf(MainActivity::class.java)
        assertEquals("Updated successfully", Phone.toast())
        val again = Phone.launch(DeliveryAddress::class.java)
        Phone.waitUntil("the new address") { text(again, R.id.street) == "New Road" }
        // The spinner keeps the state chosen by index, read back as its selected item.
        assertEquals("Kerala", again.findViewById<Spinner>(R.id.state).selectedItem)
    }

    /** Rules: an order is posted once, not again when its screen is recreated (turned); a refused order is not told as placed. */
    @Test
    fun anOrderIsPostedOnceAndARefusalIsShown() {
        customer("9850000014")
        home()
        add("Curd", 35, 3, "400 g", "Groceries")
        val order = Intent(RuntimeEnvironment.getApplication(), GoNext::class.java)
            .putExtra("merchant", "9000000001").putExtra("mType", "Groceries")
        // Starts GoNext directly with a merchant and a type, as a paid bill would, so that the
        // recreate below acts on this very screen.
        val placing = Robolectric.buildActivity(GoNext::class.java, order).setup()
        Phone.nextOf(GoCartSplit::class.java)
        assertEquals("Your order is successfull", Phone.toast())
        // The toast count after the first order is the baseline for proving what the recreate
        // shows.
        val toasts = ShadowToast.shownToastCount()
        // A recreate must neither post the order again nor show a second success toast.
        placing.recreate()
        // The Groceries items were already ordered, so a new GoNext for the same type finds the
        // cart empty for it.
        Phone.launch(GoNext::class.java, order)  // nothing of that type is left in the cart
        Phone.waitUntil("the refusal") { Phone.toast() == "Your cart is empty" }
        Phone.settle()
        // Only one toast follows the baseline, the refusal, which shows that the recreate stayed
        // silent.
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
    }

    @Test
    fun shareLinksCarryTheMobileInBase64() {
        customer("9850000013")
        val home = home()
        // java.util.Base64 adds no line break, so "\n" is appended to match the ending of
        // Android's Base64.DEFAULT in the app.
        val b64 = java.util.Base64.getEncoder().encodeToString("9850000013".toByteArray()) + "\n"
        for ((item, key) in listOf(R.id.nav_share to "r", R.id.nav_share1 to "m")) {
            drawer(home, item)
            val chooser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SEND, send.action)
            assertEquals("text/plain", send.type)
            val shared = send.getStringExtra(Intent.EXTRA_TEXT)!!
            assertTrue(shared.startsWith("Shop online your daily needs."))
            // The link follows the message after a line break and ends with the encoded mobile,
            // under the item's own key.
            assertTrue(shared, shared.endsWith("\nhttps://www.shop-host.example/market/?$key=$b64"))
        }
    }
}
