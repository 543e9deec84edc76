/*
 * Confirming the dialog makes the scan activity check product data; cancelling does nothing.
 */
package com.zaldevel.rossini.ui.device.scan

import com.zaldevel.rossini.dialog.DialogUtils

class EmptyDeviceDialogListener(private val activity: ScanDeviceActivity) : DialogUtils.DialogClickListener {
    override fun OnOK() {
        activity.checkProductData()
    }

    override fun OnCancel() {}
}
