package com.zaldevel.rossini

import android.widget.Button
import com.zaldevel.rossini.ui.MainActivity
import com.zaldevel.stubs.AgpsServerStandIn
import org.junit.Test

/**
 * Starts the app: the ring stand-in is connected, the launcher prints what it shows, and with
 * -Dopen=<entry> that entry is tapped and its screen printed once the ring has answered.
 */
class StartApp : RingTest() {
    @Test
    fun start(): Unit = AgpsServerStandIn().use {
        connectedRing()
        val launcher = start(MainActivity::class.java)
        println("== launcher\n" + texts(launcher).joinToString("\n"))
        val open = System.getProperty("open") ?: return@use
        val entry = ArrayList<android.view.View>().also { launcher.window.decorView.findViewsWithText(it, open, 1) }
        (entry.first() as Button).performClick()
        val screen = next(launcher)
        idle(6000)
        println("== $open\n" + texts(screen).joinToString("\n"))
        dialogText()?.let { println("== dialog\n$it") }
    }
}
