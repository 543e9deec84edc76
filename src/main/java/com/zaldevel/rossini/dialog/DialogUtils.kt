/*
 * Builds AlertDialogs from plain strings through one shared builder. The message and OK button are
 * always set, while the title and cancel button are added only when their text is non-empty. Both
 * buttons forward to the optional DialogClickListener, and the dialog closes after either. Of the
 * dialog-making functions, only showBaseDialog() shows what it builds; the others return the
 * dialog for the caller to show.
 */
package com.zaldevel.rossini.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ProgressBar

object DialogUtils {
    interface DialogClickListener {
        fun OnOK()
        fun OnCancel()
    }

    private fun builder(
        context: Context, title: String?, content: String, cancel: String?, ok: String, listener: DialogClickListener?
    ): AlertDialog.Builder {
        val builder = AlertDialog.Builder(context).setMessage(content)
            .setPositiveButton(ok) { _, _ -> listener?.OnOK() }
        if (!title.isNullOrEmpty()) builder.setTitle(title)
        if (!cancel.isNullOrEmpty()) builder.setNegativeButton(cancel) { _, _ -> listener?.OnCancel() }
        return builder
    }

    /**
     * Shows the dialog and returns it; a cancel button only with a cancel text.
     */
    fun showBaseDialog(
        context: Context, title: String?, content: String, cancelable: Boolean, canceledOnTouchOutside: Boolean,
        cancel: String?, ok: String, listener: DialogClickListener?
    ): Dialog = builder(context, title, content, cancel, ok, listener).create().also {
        it.setCancelable(cancelable)
        it.setCanceledOnTouchOutside(canceledOnTouchOutside)
        it.show()
    }

    /**
     * A tip under the content, and an icon beside the title when given; returned unshown.
     */
    fun showTipDialog(
        context: Context, title: String?, content: String, cancelable: Boolean, icon: Drawable?,
        tip: String, cancel: String?, ok: String, listener: DialogClickListener?
    ): Dialog = builder(context, title, "$content\n\n$tip", cancel, ok, listener).setIcon(icon)
        .setCancelable(cancelable).create()

    fun showDialogTwoBtn(
        context: Context, title: String?, content: String, cancel: String, ok: String, listener: DialogClickListener?
    ): Dialog? = builder(context, title, content, cancel, ok, listener).create()

    /**
     * A loading dialog, returned unshown.
     */
    fun showLoad(context: Context, cancelable: Boolean = false): Dialog = Dialog(context).apply {
        setContentView(ProgressBar(context))
        setCancelable(cancelable)
    }

    fun dismissDialog(dialog: Dialog?) {
        // Accepts null or an already hidden dialog without error.
        if (dialog?.isShowing == true) dialog.dismiss()
    }
}
