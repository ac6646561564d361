/*
 * Drives the app screen by screen. Each pass lets the current activity run for 1.5 seconds and
 * records it through show, which prints its visible texts and hands the root views of the activity
 * and of its showing dialogs to shot. It then waits up to 15 seconds for the intent that activity
 * starts and launches that intent as the next screen, because under Robolectric a started activity
 * is only recorded, never created.
 */
package com.melvadex.wz.union

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.provider.Settings
import android.view.View
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The start: the stand-in server, then App from the manifest and its launcher activity, run until
 * MainActivity shows. Prints each screen's visible texts and saves a screenshot of it.
 * Run with `mvn -B -ntp test -Dtest=StartApp` (see README).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class StartApp {
    @Test
    fun start() {
        println("stand-in server: " + StubServer.start())
        val app = RuntimeEnvironment.getApplication()
        // Same fixed ANDROID_ID that AppTest.startDevice sets, so this run sees the device id the
        // tests see.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        var activity = launchStarted(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        while (true) {
            idleFor(1500)
            show(activity)
            if (activity is MainActivity) break
            var next = nextStarted(activity)
            // nextStarted consumes what it returns, so the first non-null intent is kept in next
            // instead of being asked for again; if no screen starts another within 15 seconds,
            // idleUntil throws and the run ends.
            idleUntil(15000) { (next ?: nextStarted(activity).also { next = it }) != null }
            activity = launchStarted(next!!)
        }
    }

    private fun show(activity: Activity) {
        val name = activity.javaClass.simpleName
        println("== $name: " + activity.window.decorView.texts().filter { it.isNotBlank() }.joinToString(" | "))
        shot(activity.window.decorView, name)
        // distinct drops a dialog recorded more than once, and only dialogs still showing are
        // printed and saved, numbered by their place in that list.
        ShadowDialog.getShownDialogs().distinct().filter { it.isShowing }.forEachIndexed { i, dialog ->
            println("   dialog: " + dialog.window!!.decorView.texts().joinToString(" | "))
            shot(dialog.window!!.decorView, "$name-dialog$i")
        }
    }

    private fun shot(root: View, name: String) {
        // The view must already be laid out, since a zero width or height makes createBitmap
        // throw; the class's NATIVE graphics mode is what makes draw render real pixels.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // mkdirs creates target/screens on first use, and a screen of the same name from an
        // earlier run is overwritten.
        val file = File("target/screens/$name.png").apply { parentFile.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   screenshot: $file")
    }
}
