package com.evlarex.market

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (see README): launches MainActivity on a fresh install as the launcher does,
 * follows the screen it opens and prints both, with a picture of the last in target/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    @Before
    fun setUp() = Phone.setUp()

    @Test
    fun freshStartOpensSignup() {
        val main = Phone.launch(MainActivity::class.java)
        println(Phone.describe(main))
        val screen = Phone.next()
        println(Phone.describe(screen))
        val root = screen.window.decorView.rootView
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(picture))
        File(System.getProperty("market.basedir"), "target/screen.png").outputStream().use {
            picture.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        assertEquals(Signup::class.java, screen.javaClass)
    }
}
