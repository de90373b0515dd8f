/*
 * Launches the app on the default data and prints every visible non-blank text by walking the view
 * tree. It then draws the window's decor view into a bitmap and saves it as a PNG. Native graphics
 * mode is what makes the drawing produce real pixels.
 */
package br.com.velrerix.presentation.donation.options

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start (not one of the tests): MainActivity under Robolectric against the API stand-in
 * on its default data; prints the screen's texts and saves target/screenshot.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : DonationTestBase() {
    @Test
    fun start() {
        launch()
        val root = activity.window.decorView
        fun texts(view: View): List<String> = when {
            // Skipping a hidden view also skips all of its children.
            !view.isShown -> emptyList()
            view is TextView -> listOf(view.text.toString())
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
        println("On the screen: " + texts(root).filter { it.isNotBlank() })
        // The bitmap takes the decor view's laid-out size. A zero width or height would make
        // createBitmap throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screenshot.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/screenshot.png")
    }
}
