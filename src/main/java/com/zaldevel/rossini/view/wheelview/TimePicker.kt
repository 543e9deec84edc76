/*
 * Builds a time dialog from NumberPickers laid out in TimeWheelLayout, and TimePicker adds a
 * confirm button that hands the wheel values to the listener. TimeWheelLayout keeps the mode:
 * set24HourMode sets the hour range and hides or shows the AM/PM wheel, while setDefaultValue
 * converts a 24-hour time into the current mode. The mode must therefore be set before the default
 * value. In 12-hour mode the listener gets hour 1–12 and has to combine it with the AM/PM position
 * itself.
 */
package com.zaldevel.rossini.view.wheelview

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import com.zaldevel.rossini.R
import com.zaldevel.rossini.view.wheelview.entity.TimeEntity

/**
 * A dialog with wheels for hour, minute and, in 12-hour mode, AM/PM. The listener gets the hour
 * as shown, the minute, the AM/PM wheel's position and meridiem "true" for AM.
 */
class TimePicker(activity: Activity) : Dialog(activity) {
    /**
     * The wheel layout is public so that callers can set labels, cyclic mode and the start time
     * directly on it.
     */
    val wheelLayout = TimeWheelLayout(activity)
    private var listener: ((Int, Int, Int, String) -> Unit)? = null

    init {
        val ok = Button(activity)
        ok.setText(R.string.dialog_confirm_btn)
        ok.setOnClickListener {
            val meridiem = wheelLayout.meridiemWheel.value
            // The AM/PM wheel is 0 for AM and 1 for PM, and the hour goes out as shown; for
            // example, 11:15 PM gives (11, 15, 1, "false").
            listener?.invoke(wheelLayout.hourWheel.value, wheelLayout.minuteWheel.value, meridiem, (meridiem == 0).toString())
            dismiss()
        }
        val content = LinearLayout(activity)
        content.orientation = LinearLayout.VERTICAL
        content.addView(wheelLayout)
        content.addView(ok)
        setContentView(content)
    }

    fun set24HourMode(is24HourMode: Boolean) = wheelLayout.set24HourMode(is24HourMode)

    fun setBackground(drawable: Drawable?) = window?.setBackgroundDrawable(drawable)

    fun setOnTimeMeridiemPickedListener(listener: (hour: Int, minute: Int, selectPos: Int, meridiem: String) -> Unit) {
        this.listener = listener
    }
}

class TimeWheelLayout(context: Context) : LinearLayout(context) {
    val hourWheel = NumberPicker(context)
    private val hourLabel = TextView(context)
    val minuteWheel = NumberPicker(context)
    private val minuteLabel = TextView(context)
    val meridiemWheel = NumberPicker(context)
    /**
     * setDefaultValue reads this to pick the hour form; the init call sets it again.
     */
    private var is24HourMode = true

    init {
        minuteWheel.minValue = 0
        minuteWheel.maxValue = 59
        meridiemWheel.minValue = 0
        meridiemWheel.maxValue = 1
        // Position 0 is AM and 1 is PM; the confirm button and setDefaultValue rely on this order.
        meridiemWheel.displayedValues = arrayOf("AM", "PM")
        // In the default horizontal orientation the children run left to right: hour, its label,
        // minute, its label, AM/PM.
        listOf(hourWheel, hourLabel, minuteWheel, minuteLabel, meridiemWheel).forEach { addView(it) }
        // This call gives the hour wheel its first range, 0–23, and hides AM/PM.
        set24HourMode(true)
    }

    fun set24HourMode(is24HourMode: Boolean) {
        this.is24HourMode = is24HourMode
        hourWheel.minValue = if (is24HourMode) 0 else 1
        hourWheel.maxValue = if (is24HourMode) 23 else 12
        meridiemWheel.visibility = if (is24HourMode) View.GONE else View.VISIBLE
    }

    /**
     * Labels after the hour and minute wheels; there is no second wheel.
     */
    fun setTimeLabel(hour: String, minute: String, second: String) {
        hourLabel.text = hour
        minuteLabel.text = minute
    }

    /**
     * The time in 24-hour form, shown in the wheels' mode.
     */
    fun setDefaultValue(time: TimeEntity) {
        // (h + 11) % 12 + 1 maps 0 to 12, 12 to 12 and 13 to 1; for example, 22 gives 33 % 12 + 1
        // = 10.
        hourWheel.value = if (is24HourMode) time.hour else (time.hour + 11) % 12 + 1
        // Hours 0–11 give AM (0) and 12–23 give PM (1); this is set even in 24-hour mode, where
        // the wheel is hidden.
        meridiemWheel.value = if (time.hour < 12) 0 else 1
        // time.second is not used, since there is no second wheel.
        minuteWheel.value = time.minute
    }

    fun setCyclicEnabled(hourCyclic: Boolean, minuteCyclic: Boolean) {
        // With wrapSelectorWheel on, a wheel rolls from its last value back to its first.
        hourWheel.wrapSelectorWheel = hourCyclic
        minuteWheel.wrapSelectorWheel = minuteCyclic
    }
}
