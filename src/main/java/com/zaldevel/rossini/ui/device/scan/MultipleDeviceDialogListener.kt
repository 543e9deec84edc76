/*
 * Dialog listener whose confirm and cancel actions both do nothing.
 */
package com.zaldevel.rossini.ui.device.scan

import com.zaldevel.rossini.dialog.DialogUtils

class MultipleDeviceDialogListener : DialogUtils.DialogClickListener {
    override fun OnOK() {}
    override fun OnCancel() {}
}
