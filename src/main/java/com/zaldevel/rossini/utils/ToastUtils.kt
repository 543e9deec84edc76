/*
 * Shows short toasts on the application context and maps a command's send state to its tip.
 */
package com.zaldevel.rossini.utils

import android.widget.Toast
import com.zaldevel.ble.parsing.SendCmdState
import com.zaldevel.rossini.R
import com.zaldevel.rossini.base.BaseApplication

object ToastUtils {
    fun showToast(res: Int) {
        Toast.makeText(BaseApplication.mContext, res, Toast.LENGTH_SHORT).show()
    }

    /**
     * Nothing for SUCCEED; else the tip for the state, then the callback.
     */
    fun showSendCmdStateTips(state: SendCmdState, callback: (() -> Unit)? = null) {
        showToast(
            when (state) {
                // This return leaves the whole method, so SUCCEED shows no toast and skips the
                // callback.
                SendCmdState.SUCCEED -> return
                SendCmdState.FAILED -> R.string.cmd_failed
                SendCmdState.TIME_OUT -> R.string.cmd_timeout
                SendCmdState.NOT_CONNECTED -> R.string.device_no_connection
            }
        )
        // The callback runs only after a failure tip has been shown.
        callback?.invoke()
    }
}
