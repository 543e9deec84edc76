/*
 * Clicks each entry in the main screen's first content layout in turn, and checks that the entries
 * open the six screens in the order listed.
 */
package com.zaldevel.rossini

import android.view.ViewGroup
import com.zaldevel.rossini.ui.MainActivity
import com.zaldevel.rossini.ui.device.scan.ScanCodeActivity
import com.zaldevel.rossini.ui.device.scan.ScanDeviceActivity
import com.zaldevel.rossini.ui.device.setting.more.AgpsUpdateActivity
import com.zaldevel.rossini.ui.device.setting.more.DoNotDisturbActivity
import com.zaldevel.rossini.ui.device.setting.sleep.SleepSettingActivity
import com.zaldevel.rossini.ui.sport.MoreSportActivity
import org.junit.Assert.assertEquals
import org.junit.Test

class LauncherTest : RingTest() {
    @Test
    fun launcherOpensEachScreen() {
        connectedRing()
        val launcher = start(MainActivity::class.java)
        // The entries are the direct children of the first view under the content root.
        val entries = launcher.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        val opened = (0 until entries.childCount).map {
            entries.getChildAt(it).performClick()
            // next launches the screen that the click asked for, so each entry must start exactly
            // one activity.
            next(launcher).javaClass
        }
        assertEquals(
            listOf(
                ScanDeviceActivity::class.java, ScanCodeActivity::class.java, MoreSportActivity::class.java,
                DoNotDisturbActivity::class.java, SleepSettingActivity::class.java, AgpsUpdateActivity::class.java
            ), opened
        )
    }
}
