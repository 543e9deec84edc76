package com.zaldevel.rossini

import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import androidx.activity.ComponentActivity
import com.zaldevel.ble.ControlBleTools
import com.zaldevel.ble.bean.SendRingSportStatusBean
import com.zaldevel.ble.callback.RingSportCallBack.RingSportStatus
import com.zaldevel.ble.parsing.ParsingStateManager
import com.zaldevel.ble.parsing.SendCmdState
import com.zaldevel.rossini.ui.device.scan.ScanCodeActivity
import com.zaldevel.rossini.ui.device.scan.ScanDeviceActivity
import com.zaldevel.stubs.RingStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class ScanAndLinkTest : RingTest() {
    private val tools = ControlBleTools.getInstance()
    private val states = mutableListOf<SendCmdState>()
    private val listener = object : ParsingStateManager.SendCmdStateListener() {
        override fun onState(state: SendCmdState) {
            states += state
        }
    }

    /**
     * Rings attach before the screen starts, so their results are already in the scanner's list
     * for the first scan; the clock then moves on by the scan time before the screen is returned.
     */
    private fun scan(vararg rings: RingStandIn): ScanDeviceActivity {
        rings.forEach { it.attach() }
        return start(ScanDeviceActivity::class.java).also { idle(ScanDeviceActivity.SCAN_TIME_MS) }
    }

    @Test
    fun oneRingFoundAndConnected() {
        val screen = scan(RingStandIn())
        assertEquals(string(R.string.scan_device_one, "Ring"), dialogText())
        click(BUTTON_POSITIVE)
        assertTrue(tools.isConnect)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun noneFoundThenOkSearchesAgain() {
        val screen = scan()
        assertEquals(string(R.string.scan_device_empty), dialogText())
        // The ring arrives only after the empty result, so only the search started by OK can find
        // it.
        RingStandIn().attach()
        click(BUTTON_POSITIVE)
        idle(ScanDeviceActivity.SCAN_TIME_MS)
        assertEquals(listOf("Ring"), screen.adapter.data.map { it.name })
        assertEquals(string(R.string.scan_device_one, "Ring"), dialogText())
        assertFalse(tools.isConnect)
    }

    @Test
    fun twoFoundAndOneTapped() {
        val second = RingStandIn("Ring 2", "C0:FF:EE:00:00:02")
        val screen = scan(RingStandIn(), second)
        assertEquals(string(R.string.scan_device_multiple), dialogText())
        click(BUTTON_POSITIVE)
        val list = screen.binding.rcv
        // RecyclerView creates view holders only in a layout pass; without it
        // findViewHolderForAdapterPosition gives null and the !! fails.
        list.layout(0, 0, 1000, 1000)
        list.findViewHolderForAdapterPosition(screen.adapter.data.indexOf(second.device))!!.itemView.performClick()
        idle()
        assertTrue(tools.isConnect)
        assertTrue(second.written.isNotEmpty())
        assertTrue(screen.isFinishing)
    }

    @Test
    fun commandsAreAnsweredRefusedAndTimedOut() {
        val ring = connectedRing()
        tools.getRapidEyeMovement(listener)
        tools.sendRingSportStatus(SendRingSportStatusBean(206, RingSportStatus.SPORT_STATUS_PAUSE.ordinal, 0), listener)
        idle()
        assertEquals(listOf(SendCmdState.SUCCEED, SendCmdState.FAILED), states)
        ring.gone()
        tools.getRapidEyeMovement(listener)
        idle(ParsingStateManager.TIME_OUT_MS)
        assertEquals(SendCmdState.TIME_OUT, states.last())
        idle(RingStandIn.SUPERVISION_TIMEOUT_MS)
        assertFalse(tools.isConnect)
        // An unchanged count shows that a command sent without a link writes no frame.
        val written = ring.written.size
        tools.getRapidEyeMovement(listener)
        assertEquals(SendCmdState.NOT_CONNECTED, states.last())
        assertEquals(written, ring.written.size)
    }

    @Test
    fun lifecycleBoundListenerIsNotCalledAfterDestroy() {
        connectedRing()
        val screen = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        tools.getDoNotDisturbMode(object : ParsingStateManager.SendCmdStateListener(screen.get().lifecycle) {
            override fun onState(state: SendCmdState) {
                states += state
            }
        })
        tools.getDoNotDisturbMode(listener)
        // The activity is destroyed before idle() delivers the reply, so only the unbound listener
        // adds a state.
        screen.destroy()
        idle()
        assertEquals(listOf(SendCmdState.SUCCEED), states)
    }

    @Test
    fun scanCodeTimeOut() {
        val events = Events()
        val screen = start(ScanCodeActivity::class.java)
        idle(ScanCodeActivity.TIME_OUT_MS)
        click(BUTTON_NEGATIVE)
        // The negative button restarts the wait: one second short of a full TIME_OUT_MS after it
        // there is no dialog, and one second later there is.
        idle(ScanCodeActivity.TIME_OUT_MS - 1000)
        assertNull(dialog())
        idle(1000)
        assertEquals(string(R.string.scan_code_timeout), dialogText())
        click(BUTTON_POSITIVE)
        assertTrue(screen.isFinishing)
        assertEquals(listOf("ACTION_QUIT_SCAN_BIND"), events.actions)
    }
}
