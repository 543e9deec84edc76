package com.zaldevel.rossini

import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.graphics.Color
import android.view.MotionEvent
import androidx.core.graphics.drawable.toBitmap
import com.zaldevel.rossini.databinding.ItemMoreSportBinding
import com.zaldevel.rossini.ui.adapter.SimpleAdapter
import android.view.View
import com.zaldevel.rossini.ui.sport.MoreSportActivity
import com.zaldevel.rossini.ui.sport.RingSportActivityActivity
import com.zaldevel.rossini.ui.sport.SportCountDownActivity
import com.zaldevel.rossini.utils.TimeUtils
import com.zaldevel.stubs.RingStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.text.DateFormat
import java.util.Date

class SportTest : RingTest() {
    /**
     * A new list screen is started by default; ringAnswersTheStart passes the same screen back so
     * that it can tap it several times.
     */
    private fun tapSport(type: Int, screen: MoreSportActivity = start(MoreSportActivity::class.java)): MoreSportActivity {
        // Without a layout pass no view holders exist; the !! then fails the test, as it also does
        // when no row is shown for the type.
        screen.binding.rcv.layout(0, 0, 1000, 2000)
        screen.binding.rcv.findViewHolderForAdapterPosition(screen.list.indexOfFirst { it.type == type })!!.itemView.performClick()
        idle()
        return screen
    }

    /**
     * Callers link a ring first; the cast fails if the tap opened any other screen.
     */
    private fun session(): RingSportActivityActivity = next(tapSport(206)) as RingSportActivityActivity

    /**
     * Both events carry time 0, so the length of the press comes only from idle(ms) between them.
     */
    private fun hold(button: View, ms: Long) {
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        idle(ms)
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        idle()
    }

    private fun RingSportActivityActivity.pause() {
        binding.btnPause.performClick()
        idle()
    }

    @Test
    fun listShowsElevenSports() {
        val screen = start(MoreSportActivity::class.java)
        screen.binding.rcv.layout(0, 0, 1000, 2000)
        assertEquals(
            listOf(R.string.more_exercise, R.string.more_sport_206, R.string.more_sport_207, R.string.more_sport_208,
                R.string.more_sport_209, R.string.more_sport_210, R.string.more_sport_211, R.string.more_sport_212,
                R.string.more_sport_213, R.string.more_sport_214, R.string.more_sport_215, R.string.more_sport_2).map(::string),
            texts(screen)
        )
        val icon = (screen.binding.rcv.findViewHolderForAdapterPosition(10)!! as SimpleAdapter.ViewHolder<*>).binding as ItemMoreSportBinding
        // The icon arrives later; this polls up to 500 times with 20 ms sleeps, idling the main
        // looper each time so that the load can post its result.
        for (i in 1..500) if (icon.icon.drawable == null) Thread.sleep(20).also { idle() }
        assertEquals(Color.rgb(0xE5, 0x39, 0x35), icon.icon.drawable.toBitmap().getPixel(24, 24))
    }

    @Test
    fun typeTwoCountsDownWithoutTheRing() {
        // No ring is linked here, so type 2 runs without one: 3 shows at once, 2 after one second,
        // and the screen finishes after three seconds in all.
        val countDown = next(tapSport(2))
        assertEquals(listOf(string(R.string.more_sport_2) + "\n3"), texts(countDown))
        idle(1000)
        assertEquals(listOf(string(R.string.more_sport_2) + "\n2"), texts(countDown))
        idle(2000)
        assertTrue(countDown.isFinishing)
    }

    @Test
    fun ringAnswersTheStart() {
        val screen = tapSport(206)
        assertEquals(string(R.string.more_sport_disconnect_tip), dialogText())
        click(BUTTON_POSITIVE)
        val ring = connectedRing()
        ring.battery = RingStandIn.LOW_BATTERY - 1
        tapSport(206, screen)
        assertEquals(string(R.string.more_sport_low_tip), dialogText())
        click(BUTTON_POSITIVE)
        ring.battery = 80
        ring.isWorn = false
        tapSport(206, screen)
        assertEquals(string(R.string.more_sport_un_wear_tip), dialogText())
        click(BUTTON_POSITIVE)
        ring.isWorn = true
        tapSport(207, screen)
        val sport = next(screen)
        assertEquals(listOf(string(R.string.more_sport_207), "00:00:00"), texts(sport).take(2))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun clockStopsWhilePausedAndPauseNeedsTheRing() {
        val ring = connectedRing()
        val screen = session()
        idle(61_500)
        // 61.5 s have passed, so the clock shows 61 or 62 seconds depending on when it started.
        assertTrue(screen.binding.tvValue.text.startsWith("00:01:0"))
        val running = ring.session
        ring.session = null
        screen.pause()
        assertEquals(View.INVISIBLE, screen.binding.btnRestart.visibility)
        ring.session = running
        screen.pause()
        val paused = screen.binding.tvValue.text.toString()
        idle(60_000)
        assertEquals(paused, screen.binding.tvValue.text)
        screen.binding.btnRestart.performClick()
        idle(2000)
        // Only running time counts: about 61.5 s before the pause plus at most 2 s after it. If
        // the 60 s paused were counted, the clock would be past 00:02:00.
        assertTrue(screen.binding.tvValue.text.toString() in listOf("00:01:02", "00:01:03"))
    }

    @Test
    fun lockThenFullHoldUnlocks() {
        connectedRing()
        val screen = session()
        screen.binding.btnLock.performClick()
        idle()
        assertEquals(View.VISIBLE, screen.binding.rlUnLock.visibility)
        // A 500 ms hold leaves the screen locked and sets the seek bar back to 0, while the 1500
        // ms hold below unlocks it.
        hold(screen.binding.btnUnLock, 500)
        assertEquals(View.VISIBLE, screen.binding.rlUnLock.visibility)
        assertEquals(0, screen.binding.sbUnLock.progress)
        hold(screen.binding.btnUnLock, 1500)
        assertEquals(View.INVISIBLE, screen.binding.rlUnLock.visibility)
        assertEquals(View.VISIBLE, screen.binding.btnLock.visibility)
    }

    @Test
    fun stopUnderThreeMinutesEndsTheRingSessionOnConfirm() {
        val ring = connectedRing()
        val screen = session()
        idle(170_000)
        screen.pause()
        val written = ring.written.size
        // At 170 s, which is under three minutes, stopping only asks; the unchanged frame count
        // shows that nothing went to the ring before the answer.
        hold(screen.binding.btnStop, 1500)
        assertEquals(string(R.string.sport_invalid_data), dialogText())
        assertEquals(written, ring.written.size)
        click(BUTTON_NEGATIVE)
        screen.binding.btnRestart.performClick()
        idle(2000)
        assertTrue(screen.binding.tvValue.text.toString() in listOf("00:02:51", "00:02:52"))
        screen.pause()
        hold(screen.binding.btnStop, 1500)
        click(BUTTON_POSITIVE)
        assertTrue(screen.isFinishing)
        assertEquals(null, ring.session)
    }

    @Test
    fun disconnectDialogStopsTheSession() {
        val ring = connectedRing()
        val screen = session()
        ring.gone()
        // gone() drops the link once SUPERVISION_TIMEOUT_MS has passed, and that raises the
        // disconnect dialog.
        idle(RingStandIn.SUPERVISION_TIMEOUT_MS)
        assertTrue(dialogText()!!.startsWith(string(R.string.more_sport_sport_tip6)))
        click(BUTTON_POSITIVE)
        assertEquals(string(R.string.sport_invalid_data), dialogText())
        assertTrue(!screen.isFinishing)
    }

    @Test
    fun stopAfterThreeMinutesShowsTheRingsRecord() {
        val ring = connectedRing()
        val screen = session()
        idle(200_000)
        screen.pause()
        hold(screen.binding.btnStop, 1500)
        val record = ring.records.single()
        assertEquals(200, record.seconds)
        val data = next(screen)
        assertTrue(screen.isFinishing)
        // record.start is in seconds, so it is multiplied by 1000 for Date.
        assertEquals(
            listOf(string(R.string.sport_record, string(R.string.more_sport_206), "00:03:20", record.calories,
                DateFormat.getDateTimeInstance().format(Date(record.start * 1000)))),
            texts(data)
        )
    }

    @Test
    fun millis2HHmmss() {
        // 999 ms truncates to 0 s; 3_723_000 ms is 1 h 2 min 3 s; and 360_000_000 ms is 100 h,
        // because hours neither wrap at 24 nor stop at two digits.
        assertEquals("00:00:00", TimeUtils.millis2HHmmss(999))
        assertEquals("01:02:03", TimeUtils.millis2HHmmss(3_723_000))
        assertEquals("100:00:00", TimeUtils.millis2HHmmss(360_000_000))
    }
}
