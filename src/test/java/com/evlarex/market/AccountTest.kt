/*
 * Robolectric tests drive the account screens, starting each flow from MainActivity or Signup.
 * They judge results by the last toast, the next started activity, messages sent to a mobile, and
 * the "mobile" key in the "activity" preferences. Each test uses its own mobile number, so
 * accounts made by one never meet another. Two kinds of state outlive a test unless reset: the
 * preferences, which registered clears, and Signup's static picked number, which
 * forgetPickedNumber blanks after every test.
 */
package com.evlarex.market

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.telephony.TelephonyManager
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import com.google.android.gms.auth.api.credentials.Credential
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The account jobs of issue 3, each from its first screen against the backend stand-in (mobiles 98300000xx). */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    @Before
    fun setUp() = Phone.setUp()

    /** Signup keeps a picked number for the whole process; forget it so later tests start fresh. */
    @After
    fun forgetPickedNumber() {
        // set(null, …) writes a static field. Without this reset, a number picked in one test
        // would still be in Signup when the next test launches it.
        Signup::class.java.getDeclaredField("phoneNumber").apply { isAccessible = true }.set(null, "")
    }

    /**
     * The getter fetches the preferences on each use. Mode 0 is MODE_PRIVATE, the same file the
     * app opens under the name "activity".
     */
    private val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("activity", 0)

    /**
     * Signup opens the hint picker over itself: the user dismisses it, or picks [number] (a Credential
     * whose id is the number, as the picker answers).
     */
    private fun picker(signup: Signup, number: String?) {
        // Reading nextStartedActivity also takes the picker off the queue, so later checks for
        // "nothing started" are not confused by it.
        assertEquals("com.google.android.gms.auth.api.credentials.PICKER", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.action)
        // A dismissal sends no data at all. A pick wraps the number as a Credential under the key
        // the picker uses.
        val answer = number?.let { Intent().putExtra(Credential.EXTRA_KEY, Credential.Builder(it).build()) }
        // The request code is taken from Signup's own last IntentSender request, so the result
        // reaches the handler that asked for it.
        shadowOf(signup).callOnActivityResult(shadowOf(signup).lastIntentSenderRequest.requestCode,
            if (number == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, answer)
    }

    /** Fresh install: MainActivity opens Signup (and its picker). */
    private fun signupScreen(number: String? = null): Signup {
        Phone.launch(MainActivity::class.java)
        return Phone.nextOf(Signup::class.java).also { picker(it, number) }
    }

    /** A verified customer who is not signed in on this phone. */
    private fun registered(mobile: String) {
        Phone.newCustomer(mobile)
        // commit writes at once, so the next launch already sees no saved account and MainActivity
        // sends the user to Signup.
        prefs.edit().clear().commit()
    }

    /**
     * The code is the last word of the last message, e.g. "Your verification code is 4821" gives
     * "4821". The same word serves as the new password after recovery.
     */
    private fun code(mobile: String) = Phone.lastMessage(mobile).substringAfterLast(" ")

    /** Nothing new was started and the screen's button is usable again. */
    private fun stayed(activity: Activity, button: Int) {
        // Requires an empty queue of started activities, so any screen opened earlier must already
        // have been taken off it.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        assertTrue(activity.findViewById<Button>(button).isEnabled)
    }

    private fun signUp(mobile: String): VerifyMobile {
        val signup = signupScreen()
        Phone.type(signup, R.id.fullname, "Asha Rao")
        Phone.type(signup, R.id.mobile, mobile)
        Phone.type(signup, R.id.pass, "secret")
        signup.findViewById<RadioButton>(R.id.veg).isChecked = true
        Phone.click(signup, R.id.submit)
        return Phone.nextOf(VerifyMobile::class.java)
    }

    private fun loginScreen(): Login {
        Phone.click(signupScreen(), R.id.login)
        return Phone.nextOf(Login::class.java)
    }

    private fun drawer(activity: YourMerchant, item: Int) {
        // Calls the listener directly with the menu item instead of opening the drawer and tapping
        // it.
        activity.onNavigationItemSelected(activity.navView.menu.findItem(item))
    }

    @Test
    fun signUpOpensVerifyMobile() {
        val verify = signUp("9830000001")
        assertEquals("Signed successfully", Phone.toast())
        assertEquals("9830000001", verify.intent.getStringExtra("mobile"))
        assertTrue(Phone.lastMessage("9830000001").startsWith("Your verification code is "))
    }

    @Test
    fun verifiedNewCustomerLandsOnYourMerchant() {
        val verify = signUp("9830000002")
        Phone.type(verify, R.id.vcode, code("9830000002"))
        Phone.click(verify, R.id.verify)
        Phone.nextOf(YourMerchant::class.java)
        assertEquals("Your mobile has been verified", Phone.toast())
        assertEquals("9830000002", prefs.getString("mobile", ""))
    }

    @Test
    fun logInOpensTheCustomersScreen() {
        registered("9830000003")
        val login = loginScreen()
        Phone.type(login, R.id.mobile, "9830000003")
        Phone.type(login, R.id.pass, "secret")
        Phone.click(login, R.id.login)
        Phone.nextOf(YourMerchant::class.java)
        assertEquals("Logged in successfully", Phone.toast())
        assertEquals("9830000003", prefs.getString("mobile", ""))
    }

    @Test
    fun smartLoginWithPickedNumberGoesThroughVerify() {
        registered("9830000004")
        // The picked number carries the +91 prefix, and VerifyMobile is expected to receive it
        // without the prefix.
        signupScreen("+919830000004")
        val verify = Phone.nextOf(VerifyMobile::class.java)
        assertEquals("9830000004", verify.intent.getStringExtra("mobile"))
        Phone.type(verify, R.id.vcode, code("9830000004"))
        Phone.click(verify, R.id.verify)
        Phone.nextOf(YourMerchant::class.java)
        assertEquals("9830000004", prefs.getString("mobile", ""))
    }

    @Test
    fun smartLoginWithTheSimsNumberGoesThroughVerify() {
        registered("9830000012")
        // With both phone permissions granted and a line number set, Signup reads the SIM's number
        // itself. No picker answer is given in this test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS)
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager::class.java)).setLine1Number("9830000012")
        Phone.launch(MainActivity::class.java)
        Phone.nextOf(Signup::class.java)  // the SIM's number, without a country code
        assertEquals("9830000012", Phone.nextOf(VerifyMobile::class.java).intent.getStringExtra("mobile"))
    }

    @Test
    fun recoveredPasswordLogsInToChangePassword() {
        registered("9830000005")
        Phone.click(loginScreen(), R.id.recover)
        val forgot = Phone.nextOf(ForgotPassword::class.java)
        Phone.type(forgot, R.id.mobile, "9830000005")
        Phone.click(forgot, R.id.recover)
        val relogin = Phone.nextOf(ReLogin::class.java)
        assertEquals("New password has been sent to your mobile!", Phone.toast())
        Phone.type(relogin, R.id.mobile, "9830000005")
        Phone.type(relogin, R.id.pass, code("9830000005"))
        Phone.click(relogin, R.id.login)
        Phone.nextOf(ChangePassword::class.java)
        assertEquals("9830000005", prefs.getString("mobile", ""))
    }

    private fun changePasswordScreen(mobile: String): ChangePassword {
        Phone.newCustomer(mobile)
        Phone.launch(MainActivity::class.java)
        drawer(Phone.nextOf(YourMerchant::class.java), R.id.nav_change)
        return Phone.nextOf(ChangePassword::class.java)
    }

    @Test
    fun changedPasswordIsTheOneThatLogsIn() {
        val change = changePasswordScreen("9830000006")
        Phone.type(change, R.id.pass, "fresh1")
        Phone.type(change, R.id.repass, "fresh1")
        Phone.click(change, R.id.change)
        Phone.nextOf(MainActivity::class.java)
        assertEquals("Changed successfully", Phone.toast())
        assertEquals("Logged in successfully", Phone.post("login", "mobile" to "9830000006", "pass" to "fresh1"))
    }

    @Test
    fun logOutShowsSignupAgain() {
        Phone.newCustomer("9830000007")
        Phone.launch(MainActivity::class.java)
        drawer(Phone.nextOf(YourMerchant::class.java), R.id.nav_logout)
        picker(Phone.nextOf(Signup::class.java), null)
        assertEquals("", prefs.getString("mobile", ""))
        assertEquals(Signup::class.java, signupScreen().javaClass)
    }

    @Test
    fun wrongCodeAndWrongPasswordAreRefused() {
        val verify = signUp("9830000008")
        // Adds one to each digit modulo 10, e.g. "4821" becomes "5932" and "9" becomes "0". The
        // wrong code therefore has the same length and differs in every digit.
        val wrong = code("9830000008").map { '0' + (it - '0' + 1) % 10 }.joinToString("")
        Phone.type(verify, R.id.vcode, wrong)
        Phone.click(verify, R.id.verify)
        // The refusal arrives after the server reply, so the test polls for the toast instead of
        // checking it at once.
        Phone.waitUntil("the refusal") { Phone.toast() == "Invalid code" }
        stayed(verify, R.id.verify)
        assertEquals("", prefs.getString("mobile", ""))

        registered("9830000009")
        val login = loginScreen()
        Phone.type(login, R.id.mobile, "9830000009")
        Phone.type(login, R.id.pass, "not-secret")
        Phone.click(login, R.id.login)
        Phone.waitUntil("the refusal") { Phone.toast() == "Wrong password" }
        stayed(login, R.id.login)
        assertEquals("", prefs.getString("mobile", ""))
    }

    @Test
    fun mismatchedPasswordsAreNotChanged() {
        val change = changePasswordScreen("9830000010")
        Phone.type(change, R.id.pass, "fresh1")
        Phone.type(change, R.id.repass, "fresh2")
        Phone.click(change, R.id.change)
        assertEquals("Passwords do not match each other. Please try again!", Phone.toast())
        stayed(change, R.id.change)
        // The old password still logs in, which shows that the mismatch changed nothing on the
        // server.
        assertEquals("Logged in successfully", Phone.post("login", "mobile" to "9830000010", "pass" to "secret"))
    }

    @Test
    fun smartLoginWithUnknownNumberKeepsItInTheSignupForm() {
        val signup = signupScreen("+919830000011")
        // No screen change signals the reply in this case, so the test simply waits two seconds
        // before checking.
        val until = System.currentTimeMillis() + 2000
        Phone.waitUntil("the reply") { System.currentTimeMillis() > until }
        // The number stays in the form without its +91 prefix, and no further screen opens.
        assertEquals("9830000011", signup.findViewById<EditText>(R.id.mobile).text.toString())
        stayed(signup, R.id.submit)
    }
}
