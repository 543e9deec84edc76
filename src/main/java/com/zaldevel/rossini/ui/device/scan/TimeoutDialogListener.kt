/*
 * Confirming closes the scan-code activity and posts an ACTION_QUIT_SCAN_BIND message on the
 * default EventBus; cancelling restarts the activity's timeout.
 */
package com.zaldevel.rossini.ui.device.scan

import com.zaldevel.rossini.dialog.DialogUtils
import com.zaldevel.rossini.ui.eventbus.EventMessage

import org.greenrobot.eventbus.EventBus

class TimeoutDialogListener(private val activity: ScanCodeActivity) : DialogUtils.DialogClickListener {

    override fun OnOK() {
        activity.finish()
        EventBus.getDefault().post(EventMessage("ACTION_QUIT_SCAN_BIND"))
    }

    override fun OnCancel() {
        activity.startTimeOut()
    }
}
