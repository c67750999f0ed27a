package com.evlarex.market

import android.app.Activity
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertNotNull
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.HttpURLConnection
import java.net.Socket
import java.net.URL
import java.net.URLEncoder
import java.time.Duration

/**
 * Plays the phone for the tests and the start command: runs the backend stand-in in its own process,
 * launches activities as Android would, follows the ones the app starts, and types and clicks.
 */
object Phone {
    /**
     * Every relative path below is resolved against market.basedir, which defaults to the working
     * directory.
     */
    private val basedir = File(System.getProperty("market.basedir", "."))
    val outbox = File(basedir, "target/outbox.txt")

    /** Starts stubs/server once for this JVM (unless it already answers) and stops it at exit. */
    fun startBackend() {
        if (answers()) return
        val process = ProcessBuilder(
            "java", "-Dmarket.port=443", "-Dmarket.keystore=target/stub-keys/server.p12",
            "-Dmarket.storepass=changeit", "-Dmarket.seed=stubs/server/seed.tsv",
            "-Dmarket.outbox=target/outbox.txt", "stubs/server/MarketServer.java"
        ).directory(basedir).redirectErrorStream(true)
            .redirectOutput(File(basedir, "target/stub-server.log")).start()
        // Only the process started here is destroyed at exit.
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        // Polls every 200 ms for up to 60 s, and fails at once if the process exits.
        val deadline = System.currentTimeMillis() + 60000
        while (!answers()) {
            check(process.isAlive && System.currentTimeMillis() < deadline) { "the backend stand-in did not start" }
            Thread.sleep(200)
        }
    }

    /**
     * Any failure to connect counts as not answering.
     */
    private fun answers() = try { Socket("127.0.0.1", 443).close(); true } catch (e: Exception) { false }

    /** Starts the backend, and creates the app's manifest providers as Android does when the app starts (Robolectric leaves them to the test). */
    fun setUp() {
        startBackend()
        val app = RuntimeEnvironment.getApplication()
        // getPackageInfo leaves providers null when there are none, hence orEmpty.
        for (provider in app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.orEmpty())
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider::class.java), provider.authority)
    }

    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T {
        // The intent is passed on so the activity sees the extras it was started with.
        val controller = if (intent == null) Robolectric.buildActivity(type) else Robolectric.buildActivity(type, intent)
        // setup() runs create, start and resume, as a real launch does.
        return controller.setup().get()
    }

    /** Waits (idling the main looper, where answers arrive, and moving its clock for delayed work) until [done] holds. */
    fun waitUntil(what: String = "the screen", done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15000
        while (true) {
            // Each pass moves the main looper's clock 20 ms, so delayed posts do run. The
            // real-time sleep lets network threads deliver. The limit is 15 s of wall time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    /** Lets answers that may still come arrive (1.5 s), for checks that nothing more happened. */
    fun settle() {
        val until = System.currentTimeMillis() + 1500
        // The 1.5 s fits well within waitUntil's 15 s limit.
        waitUntil { System.currentTimeMillis() > until }
    }

    /** Waits for the next activity the app starts, and starts it as the phone would. */
    fun next(): Activity {
        var intent: Intent? = null
        waitUntil("a new screen") {
            // nextStartedActivity removes the intent it returns, so each started screen is handed
            // out once.
            intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            intent != null
        }
        // Only explicit intents can be followed here; one with no component fails on the !!.
        val type = Class.forName(intent!!.component!!.className).asSubclass(Activity::class.java)
        return launch(type, intent)
    }

    /** Follows started activities until one of [type] comes up. */
    fun <T : Activity> nextOf(type: Class<T>): T {
        while (true) {
            val activity = next()
            // Screens of other types are launched and left behind.
            if (type.isInstance(activity)) return type.cast(activity)!!
        }
    }

    fun type(activity: Activity, id: Int, text: String) {
        activity.findViewById<EditText>(id).setText(text)
    }

    fun click(activity: Activity, id: Int) {
        val view = activity.findViewById<View>(id)
        assertNotNull(view)
        view.performClick()
        // Runs the work the click posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** The last text message the backend sent to [mobile] (its SMS outbox). */
    fun lastMessage(mobile: String): String =
        outbox.readLines().last { it.startsWith("$mobile\t") }.substringAfter("\t")

    /** Posts [params] to the backend's [op] as the app's forms do; returns the reply's "message". */
    fun post(op: String, vararg params: Pair<String, String>): String {
        val connection = URL("https://shop.example/market/api.php?op=$op").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { out ->
            out.write(params.joinToString("&") { it.first + "=" + URLEncoder.encode(it.second, "UTF-8") }.toByteArray())
        }
        val reply = connection.inputStream.bufferedReader().readText()
        // A reply that is not JSON, or has no "message", throws.
        return org.json.JSONObject(reply).getString("message")
    }

    /** Saves [mobile] as the logged-in user, as Login and VerifyMobile do. */
    fun signIn(mobile: String) {
        // commit() writes synchronously, so the next screen reads the new mobile.
        RuntimeEnvironment.getApplication().getSharedPreferences("activity", 0).edit().putString("mobile", mobile).commit()
    }

    /** A new verified customer (signup, then verify with the code from the outbox), signed in. */
    fun newCustomer(mobile: String, fullname: String = "Test Customer") {
        post("signup", "fullname" to fullname, "mobile" to mobile, "pass" to "secret", "ftype" to "Non-Vegetarian")
        // The code is the last space-separated word of the verification message.
        post("verify", "mobile" to mobile, "otp" to lastMessage(mobile).substringAfterLast(" "))
        signIn(mobile)
    }

    /** The screen as text: the activity and every visible text on it. */
    fun describe(activity: Activity): String {
        val texts = ArrayList<String>()
        fun walk(view: View) {
            // Hidden views and everything under them are skipped.
            if (view.visibility != View.VISIBLE) return
            if (view is TextView) {
                // An empty field is described by its hint.
                val text = view.text?.toString().orEmpty().ifEmpty { view.hint?.toString().orEmpty() }
                if (text.isNotBlank()) texts.add(text)
            }
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        return activity.javaClass.simpleName + ": " + texts.joinToString(" | ")
    }
}
