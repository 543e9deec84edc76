/*
 * Shows a full-screen countdown from 3 to 1 under the sport's name, one step a second, then
 * finishes the activity.
 */
package com.zaldevel.rossini.ui.sport

import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.zaldevel.rossini.utils.SportTypeUtils

/**
 * Counts 3, 2, 1 for the "SportType" extra, then closes.
 */
class SportCountDownActivity : ComponentActivity() {
    private lateinit var tvCount: TextView
    /**
     * This is the value shown on the next tick; the tick that finds 0 finishes the activity
     * instead.
     */
    private var count = 3

    private val tick = object : Runnable {
        override fun run() {
            if (count == 0) {
                finish()
                return
            }
            // The extra is read on every tick, and a missing extra gives type 0; with no
            // more_sport resource for the type, the number itself is shown.
            tvCount.text = "${SportTypeUtils.getSportTypeName(2, intent.getIntExtra("SportType", 0).toString())}\n$count"
            count--
            tvCount.postDelayed(this, 1000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tvCount = TextView(this)
        tvCount.gravity = Gravity.CENTER
        tvCount.textSize = 48f
        setContentView(tvCount)
        // The first tick runs at once, so 3 appears without a one-second wait.
        tick.run()
    }

    override fun onDestroy() {
        super.onDestroy()
        tvCount.removeCallbacks(tick)
    }
}
