/*
 * Shows one notification message and lets the user share it. The message appears as a web page
 * when it is an https address, or wrapped in an HTML template otherwise. onCreate opens a local
 * SQLite database, makes sure three tables exist, reads title, message, id and a Noti_add flag
 * from the launching intent, and marks that notification's row closed. Sharing an http message
 * goes through loadLink, which fetches the page on a LinkFetchThread and handles the text in a
 * Handler; other messages go straight to shareMessage. Back presses and the close button share one
 * callback that may return to Intro_Page.
 */
package brinoria.road_rules.activity

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Html
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.core.text.HtmlCompat
import androidx.core.widget.NestedScrollView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import brinoria.road_rules.R
import share.EmailHelper
import helper.AnalyticsHelper
import utils.DialogHelper
import utils.TextHelper

class ST_Activity : AppCompatActivity() {

    lateinit var adsLayout: LinearLayout
    var prefs: AnalyticsHelper? = null
        private set
    var notificationTitle: String? = null
        private set
    /**
     * Raw message from the intent, either a page address or HTML text; null when the intent
     * carries no extras.
     */
    var message: String? = null
        private set

    /**
     * Id from the intent's "idd" extra, used to pick the noti_cal row that onCreate marks closed;
     * it stays 0 when no extras arrive.
     */
    private var notificationId = 0
    /**
     * Copy of the "Noti_add" extra, written to preferences so the back callback can read it later.
     */
    private var notiAdd = 0
    private lateinit var webView: WebView
    lateinit var database: SQLiteDatabase
    private var progressDialog: Dialog? = null
    private lateinit var scrollView: NestedScrollView
    private lateinit var closeButton: AppCompatButton
    private var tableName = "noti_cal"

    /**
     * Shown in the sticky header and placed at the top of shared text; empty until the extras
     * supply a title.
     */
    private var shareTitle: String? = ""
    private val defaultPrefs = AnalyticsHelper()

    /**
     * Registered in onCreate and also reached from the close button through the dispatcher. When
     * the stored Noti_add flag is 1, it clears the flag and opens Intro_Page with
     * FLAG_ACTIVITY_CLEAR_TOP; in both cases it then finishes this activity.
     */
    private val backPressCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (prefs!!.getInt(this@ST_Activity, "Noti_add") == 1) {
                prefs!!.putInt(applicationContext, "Noti_add", 0)
                val intent = Intent(this@ST_Activity, Intro_Page::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
            }
            finish()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.st_lay)
        this.onBackPressedDispatcher.addCallback(this, backPressCallback)
        prefs = AnalyticsHelper()
        // Tables are created only when absent, so repeated launches keep existing rows.
        database = this.openOrCreateDatabase("myDB", MODE_PRIVATE, null)
        database.execSQL("CREATE TABLE IF NOT EXISTS $tableName (id integer NOT NULL PRIMARY KEY AUTOINCREMENT,title VARCHAR,message VARCHAR,date VARCHAR,time VARCHAR,isclose INT(4),isshow INT(4) default 0,type VARCHAR,bm VARCHAR,ntype VARCHAR,url VARCHAR);")
        database.execSQL("CREATE TABLE IF NOT EXISTS share_noti (id integer NOT NULL PRIMARY KEY AUTOINCREMENT,title VARCHAR,sahre_msg VARCHAR,date VARCHAR,time VARCHAR);")
        database.execSQL("CREATE TABLE IF NOT EXISTS notify_mark (uid integer NOT NULL PRIMARY KEY AUTOINCREMENT,id integer);")


        webView = findViewById(R.id.web)
        scrollView = findViewById(R.id.scrool)
        adsLayoutView = findViewById<LinearLayout>(R.id.ads_lay1)
        database.execSQL("update $tableName set isclose='1' where id='$notificationId'")

        val extras = intent.extras
        adsLayout = findViewById(R.id.ads_lay1)

        if (extras != null) {
            notificationTitle = extras.getString("title")
            message = extras.getString("message")
            notificationId = extras.getInt("idd")
            notiAdd = extras.getInt("Noti_add")
            // The back callback reads the flag from preferences rather than from this field, so it
            // has to be stored here.
            prefs!!.putInt(applicationContext, "Noti_add", notiAdd)
            shareTitle = notificationTitle
        }

        // Marks this notification's row as closed once its id is known from the extras.
        database.execSQL("update $tableName set isclose='1' where id='$notificationId'")

        val query1 = "select * from notify_mark where id =$notificationId"
        val c = database.rawQuery(query1, null)
        c.close()

        val fab2: FloatingActionButton = findViewById(R.id.fab_share1)
        fab2.setOnClickListener { v -> onShareClick(this, v) }
        webView.setOnLongClickListener { v -> onShareLongClick(v) }
        val titleView: TextView = findViewById(R.id.sticky)
        titleView.text = shareTitle

        val settings = webView.settings
        settings.javaScriptEnabled = true

        // Non-link messages are placed in a page with 20px text and a font face loaded from the
        // app's assets.
        val data =
            "<!DOCTYPE html><html><head><style> body { font-size:20px; } table { font-size:20px; <font face='bamini' > }</style><style> @font-face { font-family:'bamini'; src: url('file:///android_asset/baamini.ttf') } </style></head><body><br><br><br>" + message + "</body></html>"

        // An https message is loaded as a page address; anything else is rendered from the
        // template above. Sharing uses the looser "http" prefix test in onShareClick.
        if (message?.startsWith("https") == true) {
            webView.loadUrl(message!!)
        } else {
            webView.loadDataWithBaseURL("", data, "text/html", "utf-8", null)
        }

        webView.webViewClient = object : WebViewClient() {
            // Closes the loading dialog shown in onPageStarted; any exception from DialogHelper is
            // swallowed.
            override fun onPageFinished(view: WebView, url: String) {
                try {
                    DialogHelper.getLoadingDialog().dismiss()
                } catch (e: Exception) {
                }

                super.onPageFinished(view, url)
            }

            // Shows a loading dialog each time a page starts loading; failures to create or show
            // it are ignored.
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                try {
                    val dialog = DialogHelper.createLoadingDialog(
                        this@ST_Activity,
                        "\u0b8f\u0bb1\u0bcd\u0bb1\u0bc1\u0b95\u0bbf\u0bb1\u0ba4\u0bc1 \u0b95\u0bbe\u0ba4\u0bcd\u0ba4\u0bbf\u0bb0\u0bc1\u0b95\u0bcd\u0b95\u0bb5\u0bc1\u0bae\u0bcd...",
                        true
                    )
                    dialog!!.show()
                } catch (e: Exception) {
                }

                super.onPageStarted(view, url, favicon)
            }

            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                // Load errors are ignored
            }

            // Returning true stops the WebView from navigating. The link goes to a browsable app
            // through ACTION_VIEW instead, and nothing happens when no app can open it.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Every link is opened outside the app
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.data = Uri.parse(url)
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    // No installed app opens this link
                }
                return true
            }
        }

        closeButton = findViewById(R.id.btn_close)
        closeButton.setOnClickListener { v -> onCloseClick(this, v) }



        // The ad container is hidden on this screen.
        adsLayout.visibility = View.GONE

    }

    /**
     * Messages longer than four characters that start with "http" are fetched and shared with mode
     * 2, which is the email path in loadLink. Other non-null messages go to shareMessage as they
     * are, and a null message does nothing.
     */
    private fun onShareClick(activity: ST_Activity, view: View?) {
        if (activity.message != null) {
            if (activity.message!!.length > 4 && activity.message!!.substring(0, 4) == "http") {
                activity.loadLink(activity.message, 2)
                return
            }
            activity.shareMessage(activity.message!!)
        }
    }

    private fun onShareLongClick(view: View?): Boolean {
        // Consume the long click
        return true
    }

    /**
     * Goes through the back dispatcher so closing gets the same Noti_add handling as the back key.
     */
    private fun onCloseClick(activity: ST_Activity, view: View) {
        activity.onBackPressedDispatcher.onBackPressed()
    }

    /**
     * Releases the loading dialog, drops the shared ad layout reference and closes the database
     * opened in onCreate.
     */
    public override fun onDestroy() {
        super.onDestroy()
        if (progressDialog != null) {
            progressDialog!!.dismiss()
            progressDialog = null
        }
        adsLayoutView = null
        database.close()
    }

    /**
     * Fetches the page at s on a LinkFetchThread and, once the text arrives, turns it into plain
     * text. With intTChosen 1 the text is copied to the clipboard; with any other value it goes to
     * EmailHelper.send. The handler is bound to the calling thread's looper, so loadLink must run
     * on a thread that has one, such as the UI thread during a click.
     */
    fun loadLink(s: String?, intTChosen: Int) {
        // One-slot array shared with the fetch thread; it holds the page text, or null if the
        // fetch failed.
        val result = arrayOf<String?>("")
        println("url === $s")

        progressDialog = DialogHelper.createLoadingDialog(this@ST_Activity, "loading...", false)
        progressDialog!!.show()

        // Handles the page text once the fetch thread has stored it in result[0]
        val urlHandler: Handler = object : Handler(Looper.myLooper()!!) {
            override fun handleMessage(msg: Message) {
                runOnUiThread {

                    // The loading state ends before the text is handled, whether or not the fetch
                    // succeeded.
                    DialogHelper.getLoadingDialog().dismiss()

                    // A null result[0] from a failed fetch throws at the first !! below and ends
                    // in the "Try again..." toast.
                    try {
                        println("linkkkk : " + result[0])
                        // Removes href= so links read as plain text. For example, "<a
                        // href=x>Go</a>" becomes " x>Go</a>", and once the stray ">" is turned
                        // into a space below, the result is roughly " x Go". Tel links keep their
                        // <a tag but lose href=.
                        result[0] = result[0]!!.replace("<a href=tel:", "<a tel:")
                        result[0] = result[0]!!.replace("<a href=", " ")

                        println("linkkkkxyz : " + result[0])
                        // Html.fromHtml would read &lang as an HTML entity, so it is escaped here
                        // and restored after conversion.
                        result[0] = result[0]!!.replace("&lang", "%26lang")

                        var msg1 = ""
                        val dataa = message!!.split("data=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        if (dataa.size > 1) {
                            msg1 = " \n" + (dataa[1]).split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
                        }

                        if (result[0] != null) {

                            if (intTChosen == 1) {
                                // The page text is placed after the notification title and before
                                // the data= part, with every ">" replaced by a space.
                                val text = Html.fromHtml(result[0]).toString().replace("%26lang", "&lang").replace(">", " ").replace("/>", " ")

                                val share = "$notificationTitle\n\n" + text + msg1

                                // The same fixed line appears before and after the shared text.
                                val shareText = "Acme சாலை விதிகள் செயலி வழியாக பகிரப்பட்டது. செயலியை தரவிறக்கம் செய்ய  http://download.example/app \n$share\nAcme சாலை விதிகள் செயலி வழியாக பகிரப்பட்டது. செயலியை தரவிறக்கம் செய்ய  http://download.example/app"
                                val clipboard =  getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                                val clip = ClipData.newPlainText("text label", shareText)
                                clipboard.setPrimaryClip(clip)

                                DialogHelper.showToast(applicationContext, "நகலெடுக்கப்பட்டது")
                            } else {

                                val text = Html.fromHtml(result[0]).toString().replace("%26lang", "&lang").replace(">", " ").replace("/>", " ")
                                val share = "$notificationTitle\n\n" + text + msg1
                                // Percent-encodes &, + and # before sending, so "A&B" becomes
                                // "A%26B".
                                val share4 = share.replace("&", "%26").replace("+", "%2B",).replace("#","%23",)
                                // This exact CSS rule string is removed when present; all other
                                // text is left as is.
                                EmailHelper.send(this@ST_Activity,  share4.replace("body{font-family: 'Noto Sans Tamil', sans-serif;}", ""), "")
                            }
                        }
                    } catch (e: Exception) {
                        println("linkkkk : $e")
                        runOnUiThread { showTryAgain(this@ST_Activity) }
                    }
                }

            }

            private fun showTryAgain(activity: ST_Activity) {
                DialogHelper.showToast(activity, "Try again...")
            }
        }
        val linkFetchThread = LinkFetchThread(s, result, urlHandler)
        linkFetchThread.start()
    }

    /**
     * Builds the share text from the title, with each & turned into "-", followed by the message
     * converted from HTML, then sends it through EmailHelper.send. Messages that name the bamini
     * font in any of three spellings also pass through TextHelper.convert with mode 0; others lose
     * any "Error msg" text. trimIndent drops the blank first and last lines of the built block.
     */
    fun shareMessage(msgStr: String) {

        val titleText = "\n\n$shareTitle\n\n"

        var googleShare: String? = null

        if (msgStr.contains("BAMINI") || msgStr.contains("bamini") || msgStr.contains("Bamini")) {
            googleShare =  ("\n" +
                    "                  " + Regex("&").replace(titleText, "-") + "\n" +
                    "                  " + TextHelper.convert(0, " ${HtmlCompat.fromHtml(msgStr, 0)}") + "\n" +
                    "                  ").trimIndent()

        } else {
            googleShare = ("\n" +
                    "                  " + Regex("&").replace(titleText, "-") + "\n" +
                    "                  " + HtmlCompat.fromHtml(msgStr, 0) + "\n" +
                    "                  ").trimIndent()
            googleShare = googleShare.replace("Error msg", "")
        }
        // Same percent-encoding as the email path in loadLink, so "#" becomes "%23".
        val share4 = googleShare.replace("&", "%26").replace("+", "%2B",).replace("#","%23",)
        EmailHelper.send(this@ST_Activity, share4.replace("body{font-family: 'Noto Sans Tamil', sans-serif; }", ""), "")
    }

    companion object {
        /**
         * Held in the companion, so every instance shares it; onCreate sets it and onDestroy
         * clears it.
         */
        private var adsLayoutView: LinearLayout? = null
    }
}
