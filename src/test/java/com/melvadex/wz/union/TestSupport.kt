/*
 * Shared test machinery. StubServer runs one Python API server per data file and points the app at
 * it through the wz.api.host property, and AppTest gives each test that server, a fixed device id
 * and an empty FileProvider cache. The helpers pump the main looper, launch activities from
 * started intents, search view trees for visible text and register accounts through the app's own
 * Api. Every wait polls: run the looper, check, sleep 20 ms.
 */
package com.melvadex.wz.union

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.custom.baselib.network.HttpRepository
import com.custom.baselib.utils.MD5Utils
import com.google.gson.Gson
import com.melvadex.wz.union.common.MyUtils
import com.melvadex.wz.union.entity.UserInfo
import com.melvadex.wz.union.network.Api
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.runBlocking
import android.provider.Settings
import androidx.core.content.FileProvider
import com.custom.baselib.utils.CacheDiskStaticUtils
import com.melvadex.wz.union.widget.AgreementDialog
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Starts stubs/server/api_server.py (once per data file) and points the app at it. */
object StubServer {
    /**
     * Maps each mobile number to the last SMS code the servers printed; reader threads write it
     * and tests read it.
     */
    private val codes = ConcurrentHashMap<String, String>()
    private val servers = ConcurrentHashMap<String, String>()

    /**
     * One process per data path for the JVM's life. Later calls return the cached address, yet
     * always set wz.api.host, so calling start again switches the app back to that server.
     */
    fun start(data: String = "stubs/server/data.json"): String = servers.getOrPut(data) {
        val process = ProcessBuilder("python3", "stubs/server/api_server.py", "--port", "0", "--data", data)
            .redirectError(ProcessBuilder.Redirect.INHERIT).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val out = process.inputStream.bufferedReader()
        // Blocks until the first line arrives; if the server exits before printing one, readLine
        // gives null and this line throws.
        val address = out.readLine().substringAfter("listening on ").trim()
        Thread {
            // Lines of exactly three words that start with SMS record a mobile and its code, a
            // later code replacing an earlier one; the daemon thread also keeps stdout drained
            // while the process lives.
            out.lineSequence().forEach { line ->
                line.split(" ").takeIf { it.size == 3 && it[0] == "SMS" }?.let { codes[it[1]] = it[2] }
            }
        }.apply { isDaemon = true }.start()
        address
    }.also { System.setProperty("wz.api.host", it) }

    fun codeFor(mobile: String): String? = codes[mobile]
}

/** Base of the app's tests: the stand-in server, a device id, and a phone-sized screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
abstract class AppTest {
    val app: App get() = App.instance

    @Before
    fun startDevice() {
        StubServer.start()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        // FileProvider keeps each authority's roots statically, but every test has its own app folders.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** Marks the first-run agreement as accepted, as a later start finds it. */
    fun agreed() = CacheDiskStaticUtils.put(AgreementDialog.AGREEMENT_FIRST, AgreementDialog.AGREEMENT_FIRST)
}

/** Runs the main looper until [done] holds; network answers arrive from other threads. */
fun idleUntil(timeoutMs: Long = 15000, done: () -> Boolean) {
    // done is checked after each looper pass and before the time check, so a condition already
    // true returns after one pass; otherwise the wait fails with IllegalStateException after
    // timeoutMs.
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out waiting" }
        Thread.sleep(20)
    }
}

fun idleFor(ms: Long) {
    val end = System.currentTimeMillis() + ms
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/**
 * setup() takes the activity through create, start and resume until it is visible; with no intent
 * given, an explicit one for cls is used.
 */
fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T =
    Robolectric.buildActivity(cls, intent ?: Intent(org.robolectric.RuntimeEnvironment.getApplication(), cls)).setup().get()

/** Launches the activity a started intent names, as the system would. */
@Suppress("UNCHECKED_CAST")
fun launchStarted(intent: Intent): Activity =
    launch(Class.forName(intent.component!!.className) as Class<Activity>, intent)

/**
 * Each started intent is handed out once: this call consumes it, and null means none is waiting.
 */
fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

/**
 * Depth-first; an invisible or gone view hides its whole subtree, and EditTexts and Buttons count
 * as TextViews.
 */
fun View.texts(): List<String> = when {
    visibility != View.VISIBLE -> emptyList()
    this is TextView -> listOf(text.toString())
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}

fun View.findText(text: String): View? = when {
    // Only the matching TextView's own visibility is checked, not its parents', unlike texts.
    this is TextView && this.text.toString() == text && visibility == View.VISIBLE -> this
    this is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).findText(text) }.firstOrNull()
    else -> null
}

fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

/** Taps the visible view showing [text] in the latest dialog, or fails. */
fun clickInDialog(text: String) {
    val view = latestDialog()!!.window!!.decorView.findText(text) ?: error("no '$text' in ${latestDialog()!!.window!!.decorView.texts()}")
    view.performClick()
}

/**
 * Seeded from the clock so that runs start at different numbers. A seed of 12345678 makes the next
 * number 13012345679, which has eleven digits because %09d pads to nine.
 */
private var accountCount = System.currentTimeMillis() % 100000000

/** A fresh mobile number for each account a test registers. */
fun newMobile(): String = "13" + "%09d".format(++accountCount % 1000000000)

const val PASSWORD = "abc12345"

/** Registers [mobile] on the stand-in server through the app's Api and logs in, as LoginActivity stores it. */
fun registerAndLogin(mobile: String = newMobile()): UserInfo = runBlocking {
    val api = HttpRepository.getApiService(Api::class.java)
    api.getMobileCode(MyUtils.getParam(hashMapOf("mobile" to mobile, "type" to "0")))
    val hash = MD5Utils.encode(PASSWORD + "PASSWORD_SALT_PLACEHOLDER")
    api.registerUser(MyUtils.getParam(hashMapOf("account" to mobile, "code" to waitForCode(mobile), "password" to hash)))
    // The same hash serves registration and login; data must carry userInfo and token, or this
    // line throws.
    val data = api.doLogin(MyUtils.getParam(hashMapOf("mobile" to mobile, "password" to hash))).data!!
    val user = Gson().fromJson(data.getAsJsonObject("userInfo").toString(), UserInfo::class.java)
    App.instance.updateUserInfo(user)
    App.instance.setLoginUserToken(data["token"].asString)
    user
}

fun waitForCode(mobile: String): String {
    // codes is never cleared, so a number used earlier in the run returns its old code at once;
    // once the 5-second limit passes, the wait ends in IllegalStateException.
    val end = System.currentTimeMillis() + 5000
    while (StubServer.codeFor(mobile) == null) {
        check(System.currentTimeMillis() < end) { "no code for $mobile" }
        Thread.sleep(20)
    }
    return StubServer.codeFor(mobile)!!
}
