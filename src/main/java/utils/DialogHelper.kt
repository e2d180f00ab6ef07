package utils

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context

/** The loading dialog of the notice screen, kept so another callback can dismiss it. */
object DialogHelper {
    private var loadingDialog: Dialog? = null

    @Suppress("DEPRECATION")
    fun createLoadingDialog(context: Context, text: String, cancelable: Boolean): Dialog? {
        val dialog = ProgressDialog(context)
        dialog.setMessage(text)
        dialog.setCancelable(cancelable)
        loadingDialog = dialog
        return dialog
    }

    fun getLoadingDialog(): Dialog = loadingDialog!!

    fun showToast(context: Context, text: String) = AppUtils.showToast(context, text)
}
