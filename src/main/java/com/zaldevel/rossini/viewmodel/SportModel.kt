/*
 * Times a sport session on the phone with SystemClock.elapsedRealtime, minus paused spans, and
 * publishes the time and a calorie estimate every second through a main-looper Handler. Unlocking
 * takes a hold: seekBarStart steps unlockProgress every 20 ms and clears the lock at 50, while
 * seekBarStop cancels and resets it. sportStart must come first, since the clock measures from
 * startTime. sportRestart must follow sportPause, since it adds the span since pauseStart.
 */
package com.zaldevel.rossini.viewmodel

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zaldevel.rossini.base.BaseViewModel

/**
 * A sport session on the phone: its clock, lock, pause and the hold progress of the hold buttons.
 */
class SportModel : BaseViewModel() {
    /**
     * sportTime in ms, paused time not counted.
     */
    class StatisticsData(val sportTime: Long, val calories: Int)

    companion object {
        /**
         * HOLD_MAX steps of HOLD_STEP_MS each: 50 × 20 ms means about 1 s of holding unlocks.
         */
        const val HOLD_MAX = 50
        const val HOLD_STEP_MS = 20L
        /**
         * Calories use a flat rate of 6 kcal for every minute of sport time.
         */
        const val KCAL_PER_MINUTE = 6
    }

    private val handler = Handler(Looper.getMainLooper())
    private val lock = MutableLiveData(false)
    private val pause = MutableLiveData(false)
    private val unlockProgress = MutableLiveData(0)
    private val statisticsData = MutableLiveData<StatisticsData>()
    private var startTime = 0L
    private var pauseStart = 0L
    /**
     * This is the sum of all finished pauses in ms; a pause still running is cut off because
     * updateStatistics uses pauseStart as now.
     */
    private var pausedTime = 0L

    private val clock = object : Runnable {
        override fun run() {
            updateStatistics()
            // The clock keeps ticking during a pause, and the shown time stays frozen because now
            // is pauseStart.
            handler.postDelayed(this, 1000)
        }
    }

    private val hold = object : Runnable {
        override fun run() {
            val progress = unlockProgress.value!! + 1
            unlockProgress.value = progress
            // Progress rises even when the session is not locked; only reaching 50 while locked
            // clears the lock.
            if (progress < HOLD_MAX) {
                handler.postDelayed(this, HOLD_STEP_MS)
            } else if (lock.value == true) {
                lock.value = false
            }
        }
    }

    fun isLock(): LiveData<Boolean> = lock

    fun isPause(): LiveData<Boolean> = pause

    fun getUnlockProgress(): LiveData<Int> = unlockProgress

    fun getStatisticsData(): LiveData<StatisticsData> = statisticsData

    private fun updateStatistics() {
        val now = if (pause.value == true) pauseStart else SystemClock.elapsedRealtime()
        val sportTime = now - startTime - pausedTime
        // For example, 150 000 ms gives 150 000 × 6 / 60 000 = 15 kcal; integer division
        // truncates.
        statisticsData.value = StatisticsData(sportTime, (sportTime * KCAL_PER_MINUTE / 60_000).toInt())
    }

    fun sportStart() {
        startTime = SystemClock.elapsedRealtime()
        // This publishes at once, and the Runnable then reposts itself every second.
        clock.run()
    }

    fun sportLock() {
        lock.value = true
    }

    fun seekBarStart() {
        // Removing first keeps a single hold loop when a press starts again.
        handler.removeCallbacks(hold)
        handler.postDelayed(hold, HOLD_STEP_MS)
    }

    fun seekBarStop() {
        handler.removeCallbacks(hold)
        // The bar resets to empty but the lock is untouched, so a short hold leaves the session
        // locked.
        unlockProgress.value = 0
    }

    fun sportPause() {
        pauseStart = SystemClock.elapsedRealtime()
        pause.value = true
        // Publishes the frozen time at once instead of waiting for the next tick.
        updateStatistics()
    }

    fun sportRestart() {
        pausedTime += SystemClock.elapsedRealtime() - pauseStart
        pause.value = false
        // Removing the pending tick first keeps a single clock loop, and running it publishes the
        // resumed time at once.
        handler.removeCallbacks(clock)
        clock.run()
    }

    fun sportStop() {
        updateStatistics()
        // This is the last update; after it nothing reschedules the clock.
        handler.removeCallbacks(clock)
    }

    override fun onCleared() {
        // Drops both the clock and hold Runnables along with any other pending messages on the
        // handler.
        handler.removeCallbacksAndMessages(null)
    }
}
