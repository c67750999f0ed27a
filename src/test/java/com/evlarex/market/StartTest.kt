package com.evlarex.market

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start command (see README): launches MainActivity on a fresh install as the launcher does,
 * follows the screen it opens and prints both.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before
    fun setUp() = Phone.setUp()

    @Test
    fun freshStartOpensSignup() {
        val main = Phone.launch(MainActivity::class.java)
        println(Phone.describe(main))
        val screen = Phone.next()
        println(Phone.describe(screen))
        assertEquals(Signup::class.java, screen.javaClass)
    }
}
