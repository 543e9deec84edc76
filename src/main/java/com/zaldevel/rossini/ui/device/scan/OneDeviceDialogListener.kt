/*
 * Confirming configures the first device in the scan activity's adapter list, and does nothing
 * when that list is empty; cancelling does nothing.
 */
package com.zaldevel.rossini.ui.device.scan

import com.zaldevel.rossini.dialog.DialogUtils

class OneDeviceDialogListener(private val activity: ScanDeviceActivity) : DialogUtils.DialogClickListener {
    override fun OnOK() {
        if (activity.adapter.data.isEmpty()) return
        activity.initDeviceConfig(activity.adapter.data[0])
    }

    override fun OnCancel() {}
}
