package com.jallevan.offcollect

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start on this machine (README): launches the launcher activity under Robolectric,
 * prints the texts the screen shows and writes a PNG of it to target/screenshots/start.png.
 */
@RunWith(OffCollectTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val activity = launchApp().get()
        idleUntil { true }
        val root = activity.window.decorView
        println("== ${activity.javaClass.simpleName}")
        shownTexts(root).forEach { println(it) }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/screenshots/start.png")
        out.parentFile!!.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: ${out.path}")
    }
}
