package com.zaldevel.rossini.ui.device.scan

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.zaldevel.rossini.R
import com.zaldevel.rossini.dialog.DialogUtils

/**
 * Waits for the code on the ring's box; the phone's camera is not part of this app, so only
 * the time-out runs here.
 */
class ScanCodeActivity : ComponentActivity() {
    companion object {
        const val TIME_OUT_MS = 30_000L
    }

    private val handler = Handler(Looper.getMainLooper())

    private val timeOut = Runnable {
        DialogUtils.showBaseDialog(
            this, null, getString(R.string.scan_code_timeout), false, false,
            getString(R.string.dialog_cancel_btn), getString(R.string.dialog_confirm_btn), TimeoutDialogListener(this)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val text = TextView(this)
        text.setText(R.string.scan_code)
        text.gravity = Gravity.CENTER
        setContentView(text)
        startTimeOut()
    }

    /**
     * Arms the time-out again from zero.
     */
    fun startTimeOut() {
        handler.removeCallbacks(timeOut)
        handler.postDelayed(timeOut, TIME_OUT_MS)
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacks(timeOut)
    }
}
