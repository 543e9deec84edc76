/*
 * Drives the Do Not Disturb, sleep and AGPS screens against a connected ring, and checks what they
 * show, what reaches the ring and which toast or dialog follows. The system 12/24-hour setting is
 * switched to check the time format. Times are picked through the TimePicker dialog's wheels and
 * its confirm button. Disconnects and timeouts are produced by making the ring gone and idling the
 * main looper.
 */
package com.zaldevel.rossini

import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import com.zaldevel.rossini.ui.device.setting.more.AgpsUpdateActivity
import com.zaldevel.rossini.ui.device.setting.more.DoNotDisturbActivity
import com.zaldevel.rossini.ui.device.setting.sleep.SleepSettingActivity
import com.zaldevel.rossini.view.wheelview.TimePicker
import com.zaldevel.stubs.AgpsServerStandIn
import com.zaldevel.stubs.RingStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

class DeviceSettingTest : RingTest() {
    /**
     * Writes TIME_12_24 so the screens format times for "12" or "24".
     */
    private fun hourFormat(format: String) =
        Settings.System.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.System.TIME_12_24, format)

    /**
     * Returns the start and end time labels, in that order.
     */
    private fun DoNotDisturbActivity.times() = listOf(binding.tvStartTime.text.toString(), binding.tvEndTime.text.toString())

    @Test
    fun doNotDisturbShowsTheRingsTimesIn12And24Hours() {
        connectedRing()
        hourFormat("12")
        // The ring's window of 22:00 to 07:30, as read when the screen starts.
        assertEquals(listOf("10:00 PM", "07:30 AM"), start(DoNotDisturbActivity::class.java).times())
        hourFormat("24")
        assertEquals(listOf("22:00", "07:30"), start(DoNotDisturbActivity::class.java).times())
    }

    @Test
    fun pickedTimeIsSavedAndReadBack() {
        val ring = connectedRing()
        hourFormat("12")
        val screen = start(DoNotDisturbActivity::class.java)
        screen.binding.llStartTime.performClick()
        val picker = ShadowDialog.getLatestDialog() as TimePicker
        // 22:00 opens in 12-hour mode as hour 10, minute 0 and PM (1).
        assertEquals(listOf(10, 0, 1), picker.wheelLayout.run { listOf(hourWheel.value, minuteWheel.value, meridiemWheel.value) })
        picker.wheelLayout.hourWheel.value = 11
        picker.wheelLayout.minuteWheel.value = 15
        // The confirm button is found by its text, because the dialog gives it no id.
        val ok = ArrayList<View>().also { picker.window!!.decorView.findViewsWithText(it, string(R.string.dialog_confirm_btn), View.FIND_VIEWS_WITH_TEXT) }
        ok.single().performClick()
        assertEquals(listOf("11:15 PM", "07:30 AM"), screen.times())
        screen.binding.btnSave.performClick()
        idle()
        // The last four bytes are the start time, with 11:15 PM sent as 23 and 15, and then the
        // end time as 7 and 30.
        assertEquals(listOf<Byte>(1, 0, 23, 15, 7, 30), ring.doNotDisturb.toList())
        assertTrue(screen.isFinishing)
        // A fresh screen reads the saved times back from the ring.
        assertEquals(listOf("11:15 PM", "07:30 AM"), start(DoNotDisturbActivity::class.java).times())
    }

    @Test
    fun saveWhileDisconnectedSendsNothing() {
        val ring = connectedRing()
        val screen = start(DoNotDisturbActivity::class.java)
        ring.gone()
        // Idling past the supervision timeout lets the app see the link as dropped before the
        // save.
        idle(RingStandIn.SUPERVISION_TIMEOUT_MS)
        // This counts the writes so far; the save must add none.
        val written = ring.written.size
        screen.binding.mSwitch.isChecked = false
        screen.binding.btnSave.performClick()
        assertEquals(string(R.string.device_no_connection), toast())
        assertEquals(written, ring.written.size)
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        // With an unsaved change, back asks for confirmation instead of closing.
        assertEquals(string(R.string.save_nu_commit_tips), dialogText())
        assertFalse(screen.isFinishing)
    }

    @Test
    fun remSwitchIsReadAndSaved() {
        val ring = connectedRing()
        // REM is on at the ring, so the switch must start checked.
        ring.rem = true
        val screen = start(SleepSettingActivity::class.java)
        assertTrue(screen.binding.chbSwitchButton.isChecked)
        screen.binding.chbSwitchButton.isChecked = false
        screen.binding.btnSave.performClick()
        idle()
        assertFalse(ring.rem)
        assertEquals(string(R.string.save_success), toast())
        assertTrue(screen.isFinishing)
    }

    @Test
    fun failedRemReadShowsItsTipAndCloses() {
        connectedRing().gone()
        val screen = start(SleepSettingActivity::class.java)
        assertFalse(screen.isFinishing)
        // After 5000 ms of idling the read has timed out, so the timeout tip shows and the screen
        // closes.
        idle(5000)
        assertEquals(string(R.string.cmd_timeout), toast())
        assertTrue(screen.isFinishing)
    }

    @Test
    fun agpsUpdate(): Unit = AgpsServerStandIn().use {
        val ring = connectedRing()
        val screen = start(AgpsUpdateActivity::class.java)
        assertEquals(View.VISIBLE, screen.binding.btUpdate.visibility)
        assertEquals(string(R.string.update_agps_tip), screen.binding.tvAgpsStatus.text)
        screen.binding.btUpdate.performClick()
        // The update takes real time, so the loop sleeps and idles, up to 500 × 20 ms = 10 s,
        // until the button hides.
        for (i in 1..500) if (screen.binding.btUpdate.visibility == View.VISIBLE) Thread.sleep(20).also { idle() }
        assertFalse(ring.agpsNeeded)
        assertEquals(string(R.string.agps_update_latest), screen.binding.tvAgpsStatus.text)
    }

    @Test
    fun agpsScreenStaysIdleWithoutAgps() {
        // This ring reports no AGPS support.
        val ring = connectedRing(RingStandIn().apply { hasAgps = false }.attach())
        val screen = start(AgpsUpdateActivity::class.java)
        assertEquals(View.GONE, screen.binding.btUpdate.visibility)
        assertEquals("", screen.binding.tvAgpsStatus.text)
        // Only one command reaches the ring, and no update is offered.
        assertEquals(1, ring.written.size)
    }
}
