/*
 * Walks the app from its launcher activity through the screens it opens by itself, recording each
 * one. Every round opens the intent, advances the clock three seconds, and lets answers arrive for
 * two more. It then prints the screen's texts, saves a PNG and takes the next started intent. The
 * walk stops when no activity was started or after ten screens.
 */
package com.talnorel.beloveproject

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The app's start (see README: `mvn -B test -Dtest=StartApp`): launches the manifest's launcher
 * activity under Robolectric with the backend replacement running, location granted and a GPS fix
 * on the device stand-in, then follows each screen the app opens: prints its text and saves a PNG
 * of it under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {

    @Test
    fun start() {
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var screen = 0
        // The cap of ten ends the walk even if screens keep opening one another.
        while (intent != null && screen < 10) {
            val activity = open<Activity>(intent)
            passTime(3)
            settle(2000)
            show(activity, ++screen)
            intent = shadowOf(activity).nextStartedActivity
        }
    }

    private fun show(activity: Activity, screen: Int) {
        val view = activity.window.decorView
        // A dialog counts only while it is showing, so a dismissed one from an earlier screen is
        // left out.
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        println("== Screen $screen: ${activity.javaClass.simpleName}")
        texts(view).filter { it.isNotBlank() }.forEach { println("   $it") }
        dialog?.window?.decorView?.let { d -> texts(d).filter { it.isNotBlank() }.forEach { println("   [dialog] $it") } }
        // createBitmap rejects a zero size, so an unmeasured window still yields a one-pixel
        // image.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/$screen-${activity.javaClass.simpleName}.png")
        file.parentFile.mkdirs()
        // PNG is lossless, so the quality value of 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   saved ${file.path}")
    }
}
