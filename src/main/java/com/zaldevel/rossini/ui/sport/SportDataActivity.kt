/*
 * Shows the last sport record held in Global as one text built from a string resource, or closes
 * at once when there is none.
 */
package com.zaldevel.rossini.ui.sport

import android.os.Bundle
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.zaldevel.rossini.R
import com.zaldevel.rossini.ui.data.Global
import com.zaldevel.rossini.utils.SportTypeUtils
import com.zaldevel.rossini.utils.TimeUtils
import java.text.DateFormat
import java.util.Date

/**
 * The record of the sport session that the ring sent last (Global.sportRecord).
 */
class SportDataActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no record, the activity finishes before any content view is set.
        val record = Global.sportRecord ?: return finish()
        val text = TextView(this)
        text.textSize = 20f
        // sportTime and startTime are taken as seconds and scaled to ms; for example, sportTime
        // 3725 becomes 01:02:05.
        text.text = getString(
            R.string.sport_record,
            SportTypeUtils.getSportTypeName(2, record.sportType.toString()),
            TimeUtils.millis2HHmmss(record.sportTime * 1000L),
            record.calories,
            DateFormat.getDateTimeInstance().format(Date(record.startTime * 1000))
        )
        setContentView(text)
    }
}
