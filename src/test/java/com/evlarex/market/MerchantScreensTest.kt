/*
 * Drives the merchant side of the app under Robolectric: adding catalogue products, editing them,
 * adding stock with scanned names and barcodes, delivering orders, the order history, the customer
 * list and counter billing. Data the screens need is seeded with the same server posts the app
 * makes (approveMerchantChange, deliveryaddress, addproduct, shop, addStock), then the merchant
 * signs in through Phone and the screens are driven by clicks and typing. Scanner activities are
 * fed a zxing Result through handleResult instead of using a camera. Rows are found by their text
 * through row(), which scrolls the RecyclerView until the text appears, and rowTexts() flattens a
 * row into its visible strings. customer() must run before order() for the same mobile, because
 * order() looks up the merchant that customer() recorded.
 */
package com.evlarex.market

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evlarex.market.Phone.text
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.util.UUID

/** Issue 7: the merchant's catalogue, products, stock, orders, customers and counter billing. */
@RunWith(RobolectricTestRunner::class)
class MerchantScreensTest {
    /**
     * Runs before each test, so every test starts from whatever state Phone.setUp establishes.
     */
    @Before
    fun setUp() = Phone.setUp()

    @Test
    fun addsProductsCategoryByCategory() {
        // This merchant's dashboard offers all five category buttons used below.
        val dash = joinFree("9000000071")
        val steps = listOf(
            Triple(R.id.groceries, AddProductsGroceries::class.java, listOf("Detergent Powder", "Dishwash Liquid", "Floor Cleaner")),
            Triple(R.id.vegetables, AddProductsVegetables::class.java, listOf("Tomato", "Onion", "Potato")),
            Triple(R.id.fruits, AddProductsFruits::class.java, listOf("Banana", "Apple", "Mango")),
            Triple(R.id.fish, AddProductsFish::class.java, listOf("Seer Fish", "Pomfret", "Sardine")),
            Triple(R.id.meat, AddProductsMeat::class.java, listOf("Chicken Curry Cut", "Mutton", "Eggs")))
        for ((button, type, names) in steps) {
            Phone.click(dash, button)
            // Each add or skip restarts the activity, so screen is reassigned after every step.
            var screen: Activity = Phone.nextOf(type)
            shows(screen, R.id.product, names[0])
            Phone.type(screen, R.id.price, "99")
            // Adding saves the first product at ₹99; skipping the second moves on to the third
            // without saving it.
            Phone.click(screen, R.id.add)
            screen = Phone.nextOf(type)
            assertEquals("Added successfully", Phone.toast())
            shows(screen, R.id.product, names[1])
            Phone.click(screen, R.id.skip)
            screen = Phone.nextOf(type)
            assertEquals("Product skipped", Phone.toast())
            shows(screen, R.id.product, names[2])
        }
        // Eggs is the last meat product, so skipping it leaves nothing to add.
        Phone.click(Phone.launch(AddProductsMeat::class.java).also { shows(it, R.id.product, "Eggs") }, R.id.skip)
        Phone.nextOf(AddProductsMeat::class.java)
        Phone.waitUntil("the end of the meat products") { Phone.toast() == "No products to add" }
        val mine = Phone.launch(ListAllProducts::class.java)
        // Each category's first product must be listed at the price typed for it.
        for ((_, _, names) in steps) assertTrue(rowTexts(row(mine, names[0])).contains("₹99"))
        // Exactly one product per category was added; the skipped ones must not appear.
        assertEquals(5, list(mine).adapter!!.itemCount)
    }

    @Test
    fun addsAProductFromTheWholeCatalogue() {
        Phone.signIn("9000000072")
        val all = Phone.launch(ShowAllProducts::class.java)
        val mango = row(all, "Mango")
        assertEquals(6, list(all).adapter!!.itemCount)  // Fruits and Fish: the merchant's types only
        // A catalogue row opens the add screen prefilled with that product's price and
        // denomination.
        mango.performClick()
        val add = Phone.nextOf(AddProductsGroceries::class.java)
        shows(add, R.id.product, "Mango")
        assertEquals("120", add.findViewById<EditText>(R.id.price).text.toString())
        assertEquals("1 kg", add.findViewById<TextView>(R.id.denomination).text.toString())
        // The typed price replaces the prefilled 120, and the product list then shows the new
        // price.
        Phone.type(add, R.id.price, "110")
        Phone.click(add, R.id.add)
        Phone.waitUntil("the answer") { Phone.toast() == "Added successfully" }
        assertTrue(rowTexts(row(Phone.launch(ListAllProducts::class.java), "Mango")).contains("₹110"))
    }

    @Test
    fun editProductsFromTheDrawerShowsNoProduct() {
        Phone.signIn("9000000073")
        val dashboard = Phone.launch(MerchantDashboard::class.java)
        // Opening Edit Products from the drawer, with no row chosen, gives an edit screen with
        // empty fields.
        dashboard.onNavigationItemSelected(dashboard.navView.menu.findItem(R.id.nav_edit_products))
        val edit = Phone.nextOf(EditProducts::class.java)
        assertEquals(listOf("", "", ""), listOf(R.id.product, R.id.price, R.id.denomination).map { text(edit, it) })
    }

    @Test
    fun editsAndRemovesMyProducts() {
        Phone.signIn("9000000073")
        row(Phone.launch(ListAllProducts::class.java), "Curd").performClick()
        var edit = Phone.nextOf(EditProducts::class.java)
        assertEquals("35", edit.findViewById<EditText>(R.id.price).text.toString())
        // In edit mode the skip button reads "Remove" and deletes the product.
        assertEquals("Remove", edit.findViewById<Button>(R.id.skip).text.toString())
        Phone.click(edit, R.id.skip)
        var mine = Phone.nextOf(ListAllProducts::class.java)
        assertEquals("Removed", Phone.toast())
        row(mine, "Toned Milk").performClick()
        // Only Toned Milk is left after Curd's removal.
        assertEquals(1, list(mine).adapter!!.itemCount)
        edit = Phone.nextOf(EditProducts::class.java)
        assertEquals("500 ml", edit.findViewById<TextView>(R.id.denomination).text.toString())
        // Changing the price and pressing add updates the product instead of adding a second one.
        Phone.type(edit, R.id.price, "26")
        Phone.click(edit, R.id.add)
        mine = Phone.nextOf(ListAllProducts::class.java)
        assertEquals("Updated", Phone.toast())
        assertTrue(rowTexts(row(mine, "Toned Milk")).contains("₹26"))
    }

    @Test
    fun addsAStockItemWithScannedNameAndBarcode() {
        Phone.signIn("9000000074")
        // The permission is granted before any scanner opens, so the scanners do not ask for it.
        allowCamera()
        var stock = Phone.launch(AddStock::class.java)
        Phone.click(stock, R.id.productScan)
        // The QR text becomes the product name and the EAN-13 text becomes the barcode, each
        // filled into AddStock when it comes back.
        Phone.nextOf(AddStockMain::class.java).handleResult(Result("Basmati Rice", null, null, BarcodeFormat.QR_CODE))
        stock = Phone.nextOf(AddStock::class.java)
        Phone.click(stock, R.id.barScan)
        Phone.nextOf(AddStockSecond::class.java).handleResult(Result("8901000000017", null, null, BarcodeFormat.EAN_13))
        stock = Phone.nextOf(AddStock::class.java)
        assertEquals("Basmati Rice", stock.findViewById<EditText>(R.id.scanText).text.toString())
        assertEquals("8901000000017", stock.findViewById<EditText>(R.id.barCode).text.toString())
        // Spinner position 0 is read back as "Kg" in the billing lookup below.
        fillStock(stock, "5", 0, "450", "12")
        Phone.click(stock, R.id.submit)
        Phone.nextOf(ListAllProducts::class.java)
        assertEquals("Successfully added!", Phone.toast())
        // The new item is checked through counter billing, the screen that reads stock items.
        val billing = lookUp("Basmati Rice")
        assertEquals("8901000000017", text(billing, R.id.productCode))
        assertEquals("450", text(billing, R.id.price))
        assertEquals("12", text(billing, R.id.quantityTV))
        // A non-taxable item carries "NA" for HSN and zero for both GST shares.
        assertEquals(listOf("5", "Kg", "NA", "0", "0"), listOf(R.id.denomination, R.id.weightage, R.id.hsnCode, R.id.cgst, R.id.sgst).map { text(billing, it) })
    }

    @Test
    fun deliversAPendingOrder() {
        customer("9870000001", "9000000075", "Bina Gupta")
        order("9870000001", "Bina Gupta", "Curd", "2 X 400 g", "35")
        customer("9870000004", "9000000075", "Chetan Rao")
        order("9870000004", "Chetan Rao", "Paneer", "1 X 200 g", "90")
        Phone.signIn("9000000075")
        val pending = Phone.launch(PendingOrders::class.java)
        // Finding Chetan Rao first makes sure both pending orders are listed before one is opened.
        row(pending, "Chetan Rao")
        row(pending, "Bina Gupta").performClick()
        val detail = Phone.nextOf(DetailedOrders::class.java)
        // drop(1) skips the row's first text; the amount is 2 × 35 = 70.00, computed in order().
        assertEquals(listOf("Curd", "2 X 400 g", "70.00"), rowTexts(row(detail, "Curd")).drop(1))
        // The address joins the deliveryaddress fields with commas; the state is not part of it.
        Phone.waitUntil("the address") { text(detail, R.id.address) == "12, Lake Road, Jayanagar, Near Temple, Bengaluru, 560041" }
        // With CALL_PHONE granted, the call button starts ACTION_CALL directly to the customer's
        // number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        Phone.click(detail, R.id.call)
        val call = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:9870000001", call.dataString)
        // Confirming delivery returns to PendingOrders, where that order is gone.
        Phone.click(detail, R.id.confirm)
        val after = Phone.nextOf(PendingOrders::class.java)
        assertEquals("Delivery status updated successfully", Phone.toast())
        row(after, "Chetan Rao")
        assertEquals(1, list(after).adapter!!.itemCount)  // the delivered order has left the pending list
        val dashboard = Phone.launch(MerchantDashboard::class.java)
        // The dashboard counts only the order still pending.
        Phone.waitUntil("the counts") { text(dashboard, R.id.pending) == "1 Pending Orders" }
    }

    @Test
    fun showsTheOrderHistoryWithDeliveredOrders() {
        customer("9870000002", "9000000076", "Deepa Kulkarni")
        order("9870000002", "Deepa Kulkarni", "Toor Dal", "1 X 1 kg", "140")
        customer("9870000005", "9000000076", "Eshan Patil")
        order("9870000005", "Eshan Patil", "Moong Dal", "2 X 500 g", "75")
        Phone.signIn("9000000076")
        // Text 4 of a pending row is the bill number, used here to mark the order delivered
        // without the UI.
        val bill = rowTexts(row(Phone.launch(PendingOrders::class.java), "Deepa Kulkarni"))[4]
        assertEquals("Delivery status updated successfully",
            Phone.post("confirmdelivery", "merchant" to "9000000076", "billno" to bill, "client" to "9870000002"))
        val dashboard = Phone.launch(MerchantDashboard::class.java)
        dashboard.onNavigationItemSelected(dashboard.navView.menu.findItem(R.id.nav_order))
        val history = Phone.nextOf(OrderHistory::class.java)
        // The last text of a history row is "0" for an undelivered order and "1" for a delivered
        // one.
        assertEquals("0", rowTexts(row(history, "Eshan Patil")).last())
        val done = row(history, "Deepa Kulkarni")
        assertEquals(listOf("Deepa Kulkarni", "Online", "9870000002", bill), rowTexts(done).subList(1, 5))
        assertEquals("1", rowTexts(done).last())
        done.performClick()
        val detail = Phone.nextOf(DetailedOrders::class.java)
        assertEquals(listOf("Toor Dal", "1 X 1 kg", "140.00"), rowTexts(row(detail, "Toor Dal")).drop(1))
        // A delivered order's confirm button reads "Delivered" and cannot be pressed again.
        val confirm = detail.findViewById<Button>(R.id.confirm)
        assertEquals("Delivered", confirm.text.toString())
        assertFalse(confirm.isEnabled)
    }

    @Test
    fun listsTheMerchantsCustomers() {
        customer("9870000003", "9000000077", "Asha Verma")
        Phone.signIn("9000000077")
        val texts = rowTexts(row(Phone.launch(ListCustomers::class.java), "Asha Verma"))
        // The row shows the name, the mobile and each address field in turn; the state is not
        // shown.
        assertEquals(listOf("Asha Verma", "9870000003", "12", "Lake Road", "Jayanagar", "Near Temple", "Bengaluru", "560041"), texts)
    }

    @Test
    fun billsAtTheCounterByNameAndByScan() {
        Phone.signIn("9000000078")
        allowCamera()
        // Stock items are seeded by direct posts, so billing can find them by name or barcode.
        stockItem("9000000078", "Sugar", "8901000000024", "45", "No")
        stockItem("9000000078", "Rock Salt", "8901000000031", "20", "No")
        val dashboard = Phone.launch(MerchantDashboard::class.java)
        Phone.click(dashboard, R.id.billing)
        var billing = Phone.nextOf(Billing::class.java)
        Phone.type(billing, R.id.productName, "sugar")
        Phone.click(billing, R.id.scan)
        // The name "sugar" finds the item "Sugar", and the screen fills in its price.
        Phone.waitUntil("the stock item") { text(billing, R.id.price) == "45" }
        Phone.type(billing, R.id.quantity, "3")
        // The amount follows the typed quantity: 3 × 45 = 135.
        assertEquals("135", text(billing, R.id.amount))
        // Adding a line restarts Billing, ready for the next product.
        Phone.click(billing, R.id.add)
        billing = Phone.nextOf(Billing::class.java)
        assertEquals("Added successfully", Phone.toast())
        // Scanning with no name typed opens the barcode scanner; accepting the dialog returns to
        // Billing with the scanned item.
        Phone.click(billing, R.id.scan)
        Phone.nextOf(BillingSecond::class.java).handleResult(Result("8901000000031", null, null, BarcodeFormat.EAN_13))
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        billing = Phone.nextOf(Billing::class.java)
        Phone.waitUntil("the scanned item") { text(billing, R.id.productName) == "Rock Salt" }
        Phone.type(billing, R.id.quantity, "2")
        // Next adds the Rock Salt line, 2 × 20 = 40, and opens the summary holding both lines.
        Phone.click(billing, R.id.next)
        val summary = Phone.nextOf(BillingSummary::class.java)
        // Summary rows read name, unit, quantity, price and amount.
        assertEquals(listOf("Sugar", "₹1 Kg", "3", "45", "135"), rowTexts(row(summary, "Sugar")))
        assertEquals(listOf("Rock Salt", "₹1 Kg", "2", "20", "40"), rowTexts(row(summary, "Rock Salt")))
    }

    /** Rule: the amount is quantity × price (one piece while no quantity is typed; then "Next" adds no line). */
    @Test
    fun amountIsQuantityTimesPrice() {
        stockItem("9000000079", "Lemon", "8901000000055", "6", "No")
        Phone.signIn("9000000079")
        var billing = lookUp("Lemon")
        Phone.type(billing, R.id.quantity, "")
        // With no quantity the amount is one piece's price, 6; 12 pieces give 72.
        assertEquals("6", text(billing, R.id.amount))
        Phone.type(billing, R.id.quantity, "12")
        assertEquals("72", text(billing, R.id.amount))
        Phone.type(billing, R.id.quantity, "")
        Phone.click(billing, R.id.next)  // no quantity typed: straight to the summary
        Phone.nextOf(BillingSummary::class.java)
        // A fresh lookup after the empty Next; the summary below must hold only this single line.
        billing = lookUp("Lemon")
        Phone.type(billing, R.id.quantity, "4")
        Phone.click(billing, R.id.next)
        val summary = Phone.nextOf(BillingSummary::class.java)
        // 4 × 6 = 24.
        assertEquals(listOf("Lemon", "₹1 Kg", "4", "6", "24"), rowTexts(row(summary, "Lemon")))
        assertEquals(1, list(summary).adapter!!.itemCount)
    }

    /** Rules: a name no stock item has is reported; a quantity waits for a price, which may have paise. */
    @Test
    fun unknownNamesAndPricesWithPaise() {
        stockItem("9000000078", "Honey", "8901000000062", "12.50", "No")
        Phone.signIn("9000000078")
        var billing = Phone.launch(Billing::class.java)
        Phone.type(billing, R.id.quantity, "2")  // no product yet
        // Without a product there is no price, so no amount is shown.
        assertEquals("", text(billing, R.id.amount))
        Phone.type(billing, R.id.productName, "Saffron")
        Phone.click(billing, R.id.scan)
        // An unknown name is reported with a toast and fills nothing.
        Phone.waitUntil("the answer") { Phone.toast() == "Product not found" }
        billing = lookUp("Honey")
        Phone.type(billing, R.id.quantity, "2")
        // A price with paise is shown as a decimal: 2 × 12.50 gives "25.0", while whole prices
        // give plain integers such as "72".
        assertEquals("25.0", text(billing, R.id.amount))
    }

    /** Rule: a camera the user denied is asked for once, not again each time the scanner comes back. */
    @Test
    fun deniedCameraIsNotAskedForOnEveryResume() {
        // No camera permission is granted here, so starting the scanner requests it.
        val scanner = Robolectric.buildActivity(BillingSecond::class.java).setup()
        val asked = shadowOf(scanner.get()).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        scanner.pause().resume()
        // assertSame proves that pausing and resuming made no new permission request.
        assertSame(asked, shadowOf(scanner.get()).lastRequestedPermission)
    }

    /** Rule: AddProductsDash offers a button only for the merchant's own types. */
    @Test
    fun dashOffersOnlyTheMerchantsTypes() {
        val dash = joinFree("9000000079")
        val shown = listOf(R.id.groceries, R.id.vegetables, R.id.meat, R.id.fruits, R.id.fish)
            .map { dash.findViewById<View>(it).visibility == View.VISIBLE }
        // The booleans follow the id list order: groceries, vegetables and meat hidden; fruits and
        // fish shown.
        assertEquals(listOf(false, false, false, true, true), shown)
    }

    /** Rules: "Yes" shows and sends the HSN, CGST and SGST fields; "No" hides them again. */
    @Test
    fun taxableStockCarriesHsnAndGst() {
        Phone.signIn("9000000074")
        val stock = Phone.launch(AddStock::class.java)
        val taxFields = listOf(R.id.hsnCode, R.id.cgst, R.id.sgst, R.id.hsnLbl, R.id.cgstLbl, R.id.sgstLbl)
        // Pressing "Yes" shows the three tax inputs with their labels, "No" hides them, and "Yes"
        // brings them back before the item is filled in.
        Phone.click(stock, R.id.taxYes)
        assertTrue(taxFields.all { stock.findViewById<View>(it).visibility == View.VISIBLE })
        Phone.click(stock, R.id.taxNo)
        assertTrue(taxFields.all { stock.findViewById<View>(it).visibility == View.GONE })
        Phone.click(stock, R.id.taxYes)
        Phone.type(stock, R.id.scanText, "Ghee")
        Phone.type(stock, R.id.barCode, "8901000000048")
        // Spinner position 3 is read back as "ml" below.
        fillStock(stock, "500", 3, "310", "8")
        Phone.type(stock, R.id.hsnCode, "0405")
        Phone.type(stock, R.id.cgst, "6")
        Phone.type(stock, R.id.sgst, "6")
        Phone.click(stock, R.id.submit)
        Phone.nextOf(ListAllProducts::class.java)
        val billing = lookUp("Ghee")
        // A taxable item keeps the typed HSN code and both GST shares.
        assertEquals(listOf("500", "ml", "0405", "6", "6"), listOf(R.id.denomination, R.id.weightage, R.id.hsnCode, R.id.cgst, R.id.sgst).map { text(billing, it) })
    }

    // ---- helpers

    /** The start routing of a set-up, unpaid merchant: MainActivity → PaymentMerchant → postpaid "Join" → AddProductsDash. */
    private fun joinFree(mobile: String): AddProductsDash {
        // The merchant has not paid yet, so MainActivity opens PaymentMerchant before anything
        // else.
        Phone.signIn(mobile)
        Phone.launch(MainActivity::class.java)
        val pay = Phone.nextOf(PaymentMerchant::class.java)
        Phone.click(pay, R.id.radio2)
        Phone.click(pay, R.id.join)
        return Phone.nextOf(AddProductsDash::class.java)
    }

    /** The camera permission, as the user grants it when a scanner asks first. */
    private fun allowCamera() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)

    /** A customer of [merchant] with a delivery address, made by the app's own calls. */
    private fun customer(mobile: String, merchant: String, fullname: String = "Test Customer") {
        Phone.newCustomer(mobile, fullname)
        // Records the customer's merchant so that order() can post the cart line to it.
        merchants[mobile] = merchant
        assertEquals("You have approved this merchant",
            Phone.post("approveMerchantChange", "mobile" to mobile, "merchant" to merchant, "mType" to "Groceries, "))
        // The address fields are the ones later shown on order detail and in the customer list.
        Phone.post("deliveryaddress", "fullname" to fullname, "mobile" to mobile, "doorno" to "12", "street" to "Lake Road",
            "locality" to "Jayanagar", "landmark" to "Near Temple", "city" to "Bengaluru", "state" to "Karnataka", "pin" to "560041")
    }

    /** One order of customer [mobile] (a cart line of the customer's merchant, then checkout as GoNext posts it). */
    private fun order(mobile: String, fullname: String, product: String, quantity: String, price: String) {
        // One random token ties the cart line to the checkout post that follows.
        val token = UUID.randomUUID().toString()
        // The pack count is the number before the first space: "2 X 400 g" at 35 gives 2 × 35 =
        // 70, formatted as "70.00".
        val amount = String.format("%.2f", quantity.substringBefore(" ").toInt() * price.toFloat())
        assertEquals("Added successfully", Phone.post("addproduct", "mobile" to mobile, "token" to token, "product" to product,
            "quantity" to quantity, "price" to price, "amount" to amount, "merchant" to merchantOf(mobile), "mType" to "Groceries"))
        assertEquals("Your order is ready!",
            Phone.post("shop", "fullname" to fullname, "mobile" to mobile, "token" to token, "merchant" to "null", "mType" to "Groceries"))
    }
    /**
     * JUnit 4 makes a new instance for each test, so the map always starts empty.
     */
    private val merchants = HashMap<String, String>()
    /**
     * getValue throws when customer() was not called for that mobile.
     */
    private fun merchantOf(customer: String) = merchants.getValue(customer)

    /** A stock item as AddStock posts it. */
    private fun stockItem(merchant: String, name: String, code: String, price: String, taxable: String) =
        assertEquals("Successfully added!", Phone.post("addStock", "productName" to name, "productCode" to code, "denomination" to "1",
            "weightage" to "Kg", "sellingPrice" to price, "quantity" to "50", "taxable" to taxable, "merchant" to merchant,
            "hsnCode" to "NA", "cgst" to "0", "sgst" to "0"))

    private fun fillStock(stock: Activity, denomination: String, weightage: Int, price: String, quantity: String) {
        Phone.type(stock, R.id.denomination, denomination)
        // The weight unit is chosen by spinner position, not by its text.
        stock.findViewById<Spinner>(R.id.weightage).setSelection(weightage)
        Phone.type(stock, R.id.sellingPrice, price)
        Phone.type(stock, R.id.quantity, quantity)
    }

    /** Billing with the stock item found by its typed name. */
    private fun lookUp(name: String): Billing {
        val billing = Phone.launch(Billing::class.java)
        Phone.type(billing, R.id.productName, name)
        Phone.click(billing, R.id.scan)
        // A filled product code is the sign that the lookup answered.
        Phone.waitUntil("the stock item $name") { text(billing, R.id.productCode) != "" }
        return billing
    }

    private fun shows(screen: Activity, id: Int, expected: String) =
        Phone.waitUntil("$expected on ${screen.javaClass.simpleName}") { text(screen, id) == expected }

    /**
     * Every merchant screen here shows its rows in the same RecyclerView id.
     */
    private fun list(screen: Activity) = screen.findViewById<RecyclerView>(R.id.my_recycler_view)

    /** The row of the screen's list that shows [text], scrolling down to it. */
    private fun row(screen: Activity, text: String): View {
        val rows = list(screen)
        var found: View? = null
        Phone.waitUntil("a row with $text") {
            // Only attached rows are searched; a row matches when any of its visible texts equals
            // text exactly.
            found = (0 until rows.childCount).map { rows.getChildAt(it) }.firstOrNull { rowTexts(it).contains(text) }
            // Each failed poll scrolls half a screen further, stopping at the bottom, until the
            // row is attached or waitUntil gives up.
            if (found == null && rows.canScrollVertically(1)) rows.scrollBy(0, rows.height / 2)  // as the user scrolls down
            found != null
        }
        // waitUntil returned only after the predicate found a row, so found is set here.
        return found!!
    }

    /** The visible texts of a row, in order. */
    private fun rowTexts(view: View): List<String> = when {
        // A hidden view adds nothing, and neither do its children, so hidden fields do not shift
        // the positions that tests index into.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { rowTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
