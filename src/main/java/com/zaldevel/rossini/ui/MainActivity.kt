/*
 * Launcher screen built in code. It asks for the Bluetooth scan, connect and fine-location
 * permissions, then shows a vertical list with one button per screen, each starting its activity.
 */
package com.zaldevel.rossini.ui

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import androidx.activity.ComponentActivity
import com.zaldevel.rossini.R
import com.zaldevel.rossini.ui.device.scan.ScanCodeActivity
import com.zaldevel.rossini.ui.device.scan.ScanDeviceActivity
import com.zaldevel.rossini.ui.device.setting.more.AgpsUpdateActivity
import com.zaldevel.rossini.ui.device.setting.more.DoNotDisturbActivity
import com.zaldevel.rossini.ui.device.setting.sleep.SleepSettingActivity
import com.zaldevel.rossini.ui.sport.MoreSportActivity

/**
 * The launcher: one entry per screen.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The scan and connect permissions are the ones ControlBleTools' scanning and GATT calls
        // need on newer Android; fine location is asked for alongside them.
        requestPermissions(
            arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION), 0
        )
        val list = LinearLayout(this)
        list.orientation = LinearLayout.VERTICAL
        // mapOf keeps insertion order, so the buttons appear in the order listed; a title key
        // listed twice would keep only the later screen.
        mapOf(
            R.string.scan_device to ScanDeviceActivity::class.java,
            R.string.scan_code to ScanCodeActivity::class.java,
            R.string.more_exercise to MoreSportActivity::class.java,
            R.string.dev_set_not_disturb to DoNotDisturbActivity::class.java,
            R.string.device_fragment_set_sleep to SleepSettingActivity::class.java,
            R.string.agps_update_title to AgpsUpdateActivity::class.java
        ).forEach { (title, screen) ->
            val entry = Button(this)
            entry.setText(title)
            // Each button captures its own screen class from the destructured pair.
            entry.setOnClickListener { startActivity(Intent(this, screen)) }
            list.addView(entry)
        }
        setContentView(list)
    }
}
