/*
 * Boots the app under Robolectric the way the launcher would and captures its first screen.
 * TestSupport first resets StandInServer and the HTTP client. The launcher activity is then
 * resolved from the package manager and driven through setup, and the main looper runs for three
 * seconds so the first requests can return. Finally the decor view is drawn into a bitmap and
 * saved as a PNG, and a recursive walk prints every visible text.
 */
package com.parking.yobo

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): Robolectric is the app's host. Starts the server stand-in, then the manifest's
 * launcher activity with the real Application; writes target/start.png of the first screen and prints its texts.
 * Run with `mvn -B test -Dtest=StartApp` (the plain test run leaves it out).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        TestSupport.startServer()
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The launcher class is only known at run time, so it is loaded by name; setup() then
        // takes it through create, start and resume.
        val activity = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<android.app.Activity>, launch)
            .setup().get()
        val end = System.currentTimeMillis() + 3000
        // The condition only turns true once the deadline has passed, so this always pumps the
        // looper for about three seconds rather than waiting for a particular view.
        TestSupport.waitUntil { System.currentTimeMillis() > end }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("${activity.javaClass.name}: target/start.png (${root.width}x${root.height})")
        printTexts(root)
    }

    private fun printTexts(view: View) {
        // Hidden subtrees are skipped whole, so a child of a parent that is not shown is never
        // printed, even if the child itself is set visible.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
