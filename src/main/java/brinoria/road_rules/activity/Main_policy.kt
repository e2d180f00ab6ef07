/*
 * Shows a policy page in a WebView, first checking the network. When connected, a progress dialog
 * appears and the shared handler posts the load one second later, and that load dismisses the
 * dialog; otherwise only a toast appears. onDestroy uses the same handler and dialog fields to
 * drop a pending load and close the dialog.
 */
package brinoria.road_rules.activity

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.webkit.WebView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import utils.NetworkUtil
import brinoria.road_rules.R

class Main_policy : AppCompatActivity() {
    private var progressDialog: ProgressDialog? = null
    private val handler = Handler()

    private fun loadPolicyPage(webView: WebView) {
        // The !! relies on onCreate setting the dialog before posting this call, which it does
        // only on the connected branch.
        progressDialog!!.dismiss()
        webView.loadUrl("https://publisher.example/privacy.php")
        // Returning true consumes long presses, so the WebView's default long-press handling never
        // runs.
        webView.setOnLongClickListener { true }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wikipedia_dialog)

        val view = findViewById<View>(R.id.wekipedia_webview) as WebView

        view.clearCache(true)
        view.clearHistory()
        view.settings.javaScriptEnabled = true
        view.settings.javaScriptCanOpenWindowsAutomatically = true
        Intent(Intent.ACTION_VIEW)

        if (NetworkUtil.isNetworkConnected(this)) {
            progressDialog = ProgressDialog.show(this, "", " Loading Please Wait...")
            handler.postDelayed({ loadPolicyPage(view) }, 1000)
        } else Toast.makeText(applicationContext, "Hey buddy, connect to the network", Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {
        // Leaving within the second drops the pending load and closes the dialog with the screen.
        handler.removeCallbacksAndMessages(null)
        progressDialog?.dismiss()
        super.onDestroy()
    }
}
