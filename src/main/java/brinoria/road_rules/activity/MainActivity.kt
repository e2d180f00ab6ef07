/*
 * Runs the main screen: a three-column grid of menu entries loaded through DatabaseHelper, a
 * navigation drawer, and a badge counting unclosed rows of a local noti_cal table. onCreate gates
 * first use behind a privacy dialog, then registers or refreshes the Firebase messaging token,
 * asks Google Play for an immediate in-app update, and reports the install referrer once. Back
 * presses go through a staged exit: a toast first, then the rate and feedback dialogs, then a
 * full-screen splash that finishes the activity. The stages share the fields backCount,
 * exitPrompted and choice, plus keys kept through AnalyticsHelper and the "MyPref" and
 * "Road_Rules" preference files.
 */
package brinoria.road_rules.activity

import adapter.GridAdapter
import adapter.SheetAdapter
import android.Manifest
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteDatabase
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.RemoteException
import android.os.StrictMode
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.navigation.NavigationView
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.messaging.FirebaseMessaging
import app.db.DatabaseHelper
import helper.AnalyticsHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import listener.GridSheetListener
import network.ApiClient
import network.FcmTokenSender
import brinoria.road_rules.R
import org.json.JSONException
import org.json.JSONObject
import utils.AppUtils
import utils.NetworkUtil
import java.io.IOException
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import kotlin.math.min

/**
 * Acts as its own navigation-item listener, install-referrer listener and GridSheetListener, so
 * the overriding methods below are entered from those components and not called from inside this
 * class.
 */
class MainActivity : AppCompatActivity(),
    NavigationView.OnNavigationItemSelectedListener, InstallReferrerStateListener, GridSheetListener {

    lateinit var items: ArrayList<Any>
    lateinit var navigationView: NavigationView
    lateinit var drawer: DrawerLayout
    lateinit var messageReceiver: BroadcastReceiver
    /**
     * Only results carrying this code are examined in onRequestPermissionsResult; the notification
     * permission is requested with 113, so its result does not take that branch.
     */
    private val PERMISSIONS_REQUEST_CODE = 124
    private var context: Context = this
    private var pendingCount: Int = 1
    /**
     * Set to 1 by initViews; onResume checks it before querying myDB, so the badge query never
     * runs before the database and notifyText have been assigned.
     */
    private var dbOpened: Int = 0
    lateinit var notifyText: TextView
    /**
     * Stays 0 until a button in the rate/feedback flow is tapped; dismiss listeners read it to
     * tell a button tap from a back or outside-touch dismissal. Nothing here sets it back to 0, so
     * once 1 every later dismissal follows the tapped path.
     */
    private var choice: Int = 0
    /**
     * Counts back presses that reached the exit logic; it stops at 1 after the first press and is
     * not reset, so every later press goes to the dialog or splash branch.
     */
    var backCount = 0
    /**
     * Becomes 1 once the rate/feedback dialogs have been offered, so further back presses go
     * straight to the splash.
     */
    var exitPrompted = 0
    lateinit var myDB: SQLiteDatabase
    lateinit var db: DatabaseHelper
    lateinit var recyclerView: RecyclerView
    lateinit var gridAdapter: GridAdapter
    lateinit var expListItems: ArrayList<Any>
    /**
     * Holds the "Road_Rules" file, assigned in onCreate before showPrivacyDialog can run; the
     * Agree button dereferences it with !!.
     */
    private var sharedPreferences: SharedPreferences? = null

    /**
     * Shows a non-cancelable consent dialog, so back and outside touches cannot close it and only
     * the Agree button does. The policy button opens Main_policy when online and otherwise shows a
     * toast, leaving the dialog open.
     */
    private fun showPrivacyDialog() {
        val dialog = Dialog(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth)
        dialog.setContentView(R.layout.dialog_privacy_policy)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(false)
        dialog.show()

        val head = dialog.findViewById<TextView>(R.id.head)
        val textPrivacyLabel = dialog.findViewById<TextView>(R.id.first_line)
        val txtPrivacyPolicy = dialog.findViewById<TextView>(R.id.b1)
        val btnPrivacyPolicy = dialog.findViewById<LinearLayout>(R.id.linear)
        val txtAgreePrivacy = dialog.findViewById<TextView>(R.id.b2)
        val btnAgreePrivacy = dialog.findViewById<LinearLayout>(R.id.linear1)

        val activity = this
        head.text = "Privacy & Terms"
        textPrivacyLabel.setText(R.string.privacypolicy)
        txtPrivacyPolicy.text = "Privacy Policy"
        txtAgreePrivacy.text = "Agree & Continue"

        btnPrivacyPolicy.setOnClickListener {
            if (AppUtils.isOnline(activity)) {
                startActivity(Intent(activity, Main_policy::class.java))
            } else {
                AppUtils.showToast(activity, "இணைய சேவையை சரிபார்க்கவும்...")
            }
        }
        btnAgreePrivacy.setOnClickListener {

            // Storing "yes" = 1 makes onCreate skip this dialog on later launches; apply writes
            // asynchronously, which is enough because the value is next read on a later onCreate.
            val editor = activity.sharedPreferences!!.edit()
            editor.putInt("yes", 1)
            editor.apply()
            dialog.dismiss()
            // Request notification permission for Android 13+
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.POST_NOTIFICATIONS
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    // On denial nothing more happens, because code 113 is not matched in
                    // onRequestPermissionsResult.
                    activity.requestPermissions(
                        arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                        113
                    )
                }
            }

        }
    }

    /**
     * Opens Main_policy only when AppUtils.isOnline reports a connection; otherwise shows a toast
     * and stays on the current screen.
     */
    private fun openPrivacyPolicy() {
        if (AppUtils.isOnline(this)) {
            startActivity(Intent(this, Main_policy::class.java))
        } else {
            AppUtils.showToast(this, "இணையதள சேவையை சரிபார்க்கவும்")
        }
    }

    /**
     * Builds three dialogs and wires them into one flow: the question dialog leads either to the
     * rating dialog (yes) or the feedback form (no). Rating "no" opens showFeedbackDialog, whose
     * dismissal leads to the splash. If "ratecheckval" in myPref is already non-zero, the question
     * is skipped and the splash shows directly. All three are built on every call, even when only
     * the splash is used.
     */
    private fun showRateAndFeedbackDialogs() {

        val onetime = Dialog(
            context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth
        )
        onetime.requestWindowFeature(Window.FEATURE_NO_TITLE)
        onetime.setContentView(R.layout.onetime)
        onetime.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val yes = onetime.findViewById<Button>(R.id.btnYES)
        val no = onetime.findViewById<Button>(R.id.btnNO)

        val ratting = Dialog(
            context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth
        )
        ratting.requestWindowFeature(Window.FEATURE_NO_TITLE)
        ratting.setContentView(R.layout.ratting)
        ratting.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val rate_yes = ratting.findViewById<Button>(R.id.btnrates)
        val rate_no = ratting.findViewById<Button>(R.id.btnrelease)

        // Same layout and send logic as showFeedbackDialog, but with no dismiss listener, so
        // closing it after the "no" path leaves the activity running.
        val feedRateDialog = Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
        feedRateDialog.setContentView(R.layout.feedback)
        feedRateDialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        feedRateDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val pos = feedRateDialog.findViewById<TextView>(R.id.send)
        val edit = feedRateDialog.findViewById<EditText>(R.id.edtfbk)
        val remail = feedRateDialog.findViewById<EditText>(R.id.email)
        val policyLink = feedRateDialog.findViewById<TextView>(R.id.textLink)
        val fbk = feedRateDialog.findViewById<TextView>(R.id.txtfd)
        // The link ends up with blue text and only the underline paint flag set.
        val paint = Paint()
        paint.color = Color.BLUE
        policyLink.text = "* தனியுரிமை கொள்கை\n(Privacy Policy)"
        policyLink.paintFlags = paint.color
        policyLink.setTextColor(paint.color)
        policyLink.paintFlags = Paint.UNDERLINE_TEXT_FLAG
        val activity = this
        policyLink.setOnClickListener { openPrivacyPolicy() }
        edit.isCursorVisible
        edit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                edit.error = null
            }

            override fun afterTextChanged(s: Editable) {}
        })
        // Empty or whitespace-only feedback shows a toast and keeps the dialog open; offline also
        // keeps it open with a toast.
        pos.setOnClickListener {

            if (edit.text.toString().trim().isEmpty()) {
                AppUtils.showToast(activity, "கருத்துக்களை பதிவிடவும், நன்றி")
            } else {
                if (AppUtils.isOnline(activity)) {
                    // Bound to the looper of the click thread, the main thread, so the worker's
                    // empty message is delivered back there; the handler body does no work.
                    val h = object : Handler(Looper.myLooper()!!) {
                        override fun handleMessage(msg: Message) {

                            runOnUiThread {
                            }
                        }
                    }
                    // Keyboard hiding, the thank-you toast and dismissal below run at once, not
                    // after the request ends; any exception thrown in the thread is caught and
                    // dropped.
                    object : Thread() {
                        override fun run() {
                            try {
                                // The text is URL-encoded before sendFeedback receives it, so "two
                                // words" arrives as "two+words" inside the JSON.
                                sendFeedback(
                                    URLEncoder.encode(
                                        edit.text.toString(),
                                        "UTF-8"
                                    ), remail.text.toString()
                                )
                            } catch (e: Exception) {
                            }
                            h.sendEmptyMessage(0)
                        }
                    }.start()
                    val imm = activity
                        .getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(pos.windowToken, 0)
                    AppUtils.showToast(activity, "தங்களின் கருத்துக்கள் ஏற்கப்பட்டது, நன்றி")
                    feedRateDialog.dismiss()
                } else {
                    AppUtils.showToast(activity, "இணைய சேவையை சரிபார்க்கவும்...")
                }
            }
        }

        // choice is set before dismissing so the question dialog's dismiss listener does not call
        // exitApp; "ratecheckval" is written to both stores, and the myPref copy is the one
        // checked at the end of this method.
        yes.setOnClickListener {
            choice = 1

            prefHelper.putInt(activity, "ratecheckval", 1)
            prefEditor!!.putInt("ratecheckval", 1).commit()
            onetime.dismiss()
            ratting.show()
        }
        // Same bookkeeping as the yes button, but leads to the feedback form instead of the rating
        // dialog.
        no.setOnClickListener {

            prefHelper.putInt(activity, "ratecheckval", 1)
            prefEditor!!.putInt("ratecheckval", 1).commit()
            choice = 1
            onetime.dismiss()
            feedRateDialog.show()
        }
        // Opens the store listing; choice is already 1 from the yes button, so the rating dialog's
        // dismiss listener does not show the splash and the activity stays open.
        rate_yes.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("https://play.google.com/store/apps/details?id=brinoria.road_rules")
            startActivity(intent)
            ratting.dismiss()
        }
        // Dismissal comes after choice = 1, so the rating dialog's listener skips the splash; the
        // splash is shown instead when the feedback dialog closes.
        rate_no.setOnClickListener {
            choice = 1
            ratting.dismiss()
            showFeedbackDialog()
        }
        // Shows the splash only when the dialog closes with choice still 0, such as a back press
        // before any button was tapped.
        ratting.setOnDismissListener {
            if (choice == 0) {
                showVanakamSplash()
            }
        }
        // Dismissing the question by back or outside touch, with no button tapped, finishes the
        // activity directly without the splash.
        onetime.setOnDismissListener {
            if (choice == 0) {
                exitApp()
            }
        }
        // 0 means the question was never answered in this preference file; any other value skips
        // straight to the farewell splash.
        if (myPref!!.getInt("ratecheckval", 0) == 0) {
            onetime.show()
        } else {
            showVanakamSplash()
        }
    }

    private fun exitApp() {
        finish()
    }

    lateinit var feedbackDialog: Dialog
    /**
     * Rebuilds the feedback form on each call and stores it in feedbackDialog. It is reached from
     * rating "no" and from the drawer's feedback item. The send path matches the one in
     * showRateAndFeedbackDialogs. Only this copy carries a dismiss listener.
     */
    private fun showFeedbackDialog() {
        feedbackDialog = Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
        feedbackDialog.setContentView(R.layout.feedback)
        feedbackDialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        feedbackDialog.window!!
            .setBackgroundDrawableResource(android.R.color.transparent)
        val pos = feedbackDialog.findViewById<TextView>(R.id.send)
        val edit = feedbackDialog.findViewById<EditText>(R.id.edtfbk)
        val remail = feedbackDialog.findViewById<EditText>(R.id.email)
        val policyLink = feedbackDialog.findViewById<TextView>(R.id.textLink)
        val fbk = feedbackDialog.findViewById<TextView>(R.id.txtfd)
        val paint = Paint()
        paint.color = Color.BLUE
        policyLink.text = "* தனியுரிமை கொள்கை\n(Privacy Policy)"
        policyLink.paintFlags = paint.color
        policyLink.setTextColor(paint.color)
        policyLink.paintFlags = Paint.UNDERLINE_TEXT_FLAG
        val activity = this
        policyLink.setOnClickListener { openPrivacyPolicy() }
        edit.isCursorVisible
        edit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                edit.error = null
            }

            override fun afterTextChanged(s: Editable) {}
        })
        pos.setOnClickListener {

            if (edit.text.toString().trim().isEmpty()) {
                AppUtils.showToast(activity, "கருத்துக்களை பதிவிடவும், நன்றி")
            } else {
                if (AppUtils.isOnline(activity)) {
                    // As above, this handler is bound to the main looper and its message carries
                    // no work.
                    val h = object : Handler(Looper.myLooper()!!) {
                        override fun handleMessage(msg: Message) {

                            runOnUiThread {
                            }
                        }
                    }
                    // The dialog closes right after the thread starts; send errors are caught
                    // inside the thread and never reach the UI.
                    object : Thread() {
                        override fun run() {
                            try {
                                sendFeedback(
                                    URLEncoder.encode(
                                        edit.text.toString(),
                                        "UTF-8"
                                    ), remail.text.toString()
                                )
                            } catch (e: Exception) {
                            }
                            h.sendEmptyMessage(0)
                        }
                    }.start()
                    val imm = activity
                        .getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(pos.windowToken, 0)
                    AppUtils.showToast(activity, "தங்களின் கருத்துக்கள் ஏற்கப்பட்டது, நன்றி")
                    feedbackDialog.dismiss()
                } else {
                    AppUtils.showToast(activity, "இணைய சேவையை சரிபார்க்கவும்...")
                }
            }
        }
        feedbackDialog.show()
        // After rating "no" choice is 1, so closing leads to the splash and exit; opened from the
        // drawer before any choice, choice is 0 and closing just returns to the grid.
        feedbackDialog.setOnDismissListener { if (choice == 1) showVanakamSplash() }
    }

    /**
     * Blocking network call; both callers here run it on a worker thread. It posts a JSON object
     * with type, feedback, email, vcode and model through ApiClient.post and prints the response.
     * An IOException is printed; other exceptions go back to the caller.
     */
    fun sendFeedback(mfeed: String, emails: String) {
        try {
            val service = ApiClient()
            URLEncoder.encode(mfeed, "UTF-8")
            val jsonObj = JSONObject()
            try {
                jsonObj.put("type", "road_rules")
                jsonObj.put("feedback", mfeed)
                jsonObj.put("email", emails)
                // The version code is stored as a string, for example "42" rather than 42.
                jsonObj.put("vcode", "" + AppUtils.versionCode(this))
                jsonObj.put("model", AppUtils.deviceModel())
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            val responseText = service.post(
                "https://www.appmaker.example/apps/appfeedback.php", jsonObj
            )
            println("response : $responseText")
        } catch (e: IOException) {
            System.err.println(e)
        }
    }

    /**
     * The "MyPref" file, assigned in onCreate after initViews; prefEditor is its editor, used with
     * synchronous commit in the rating flow.
     */
    private var myPref: SharedPreferences? = null
    private var prefEditor: SharedPreferences.Editor? = null
    /**
     * The dialog cannot be cancelled, so back and outside touches cannot close it during the 1500
     * ms before finish runs; finish is called whether or not the dialog is still visible.
     */
    fun showVanakamSplash() {
        val vanakam = Dialog(this, android.R.style.Theme_NoTitleBar_Fullscreen)
        vanakam.setContentView(R.layout.vanakam)
        vanakam.setCancelable(false)
        vanakam.setCanceledOnTouchOutside(false)
        // close the app once the farewell screen has been shown for a moment
        CoroutineScope(Dispatchers.Main).launch {
            delay(1500)
            finish()
        }
        vanakam.show()
    }

    /**
     * Reads the display metrics, prints them, and stores width, height, density dpi and smallest
     * width as strings through the shared prefHelper.
     */
    fun logScreenMetrics() {
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        val width = metrics.widthPixels
        val height = metrics.heightPixels
        val scale = metrics.density
        // Smallest width in dp is the smaller side divided by the density scale; a 1080×2340 px
        // screen at scale 2.75 gives min(392.7, 850.9) = 392.7.
        val smallestWidth = min(width / scale, height / scale)
        println("Width Pixels : $width")
        println("Height Pixels : $height")
        println("Dots per inch : " + metrics.densityDpi)
        println("Scale Factor : $scale")
        println("Smallest Width : $smallestWidth")
        prefHelper.putString(applicationContext, "smallestWidth", "" + smallestWidth)
        prefHelper.putString(applicationContext, "widthPixels", "$width")
        prefHelper.putString(applicationContext, "heightPixels", "$height")
        prefHelper.putString(applicationContext, "density", "" + metrics.densityDpi)
    }

    lateinit var adsLayout: LinearLayout
    lateinit var notificationLayout: RelativeLayout
    lateinit var notificationImage: ImageView

    /**
     * Needs myDB and notifyText to be assigned; initViews sets both before its first call, and
     * onResume calls it only after dbOpened is 1.
     */
    fun updateNotificationBadge() {
        // Counts unclosed notification rows in the same database file initViews creates the table
        // in.
        val cursor = myDB.rawQuery("select * from noti_cal where isclose=0", null)
        val cnt = cursor.count
        cursor.close()
        if (cnt != 0) {
            notifyText.visibility = View.VISIBLE
            // Counts from 1 to 9 show as digits; 12 shows "9+".
            if (cnt <= 9) {
                notifyText.text = "" + cnt
            } else {
                notifyText.text = "9+"
            }
        } else {
            // INVISIBLE rather than GONE keeps the badge's space in the layout.
            notifyText.visibility = View.INVISIBLE
        }
    }

    /**
     * Sends the fetched token's update on a worker thread. Afterwards, "fcm_update" is set to the
     * current versionCode, so onCreate does not resend until the version number rises.
     */
    fun sendFcmUpdate(token: Array<String>) {
        // Built on the calling thread's looper; callers invoke this from the token task's
        // completion listener, which runs on the main thread, so the "fcm_update" write happens
        // there after the worker finishes.
        val h = object: Handler(Looper.myLooper()!!) {
            override fun handleMessage(msg: Message) {
                runOnUiThread {
                    AnalyticsHelper().putInt(this@MainActivity, "fcm_update", AppUtils.versionCode(this@MainActivity))
                }
            }
        }
        object: Thread() {
            override fun run() {
                // token[0] holds the token the caller copied from the completed task.
                FcmTokenSender.update(this@MainActivity, AppUtils.versionName(this@MainActivity),  AppUtils.versionCode(this@MainActivity), token[0])
                h.sendEmptyMessage(0)
            }
        }.start()
    }
    /**
     * Sends a full registration with the app id on a worker thread, then records "fcm_update" as
     * the current versionCode. The onCreate branch that calls it does not read "fcm_update", so it
     * runs again on every launch while "isvalid" stays 0 and "token" is non-empty.
     */
    fun registerFcmToken(token: Array<String>) {
        val h = object: Handler(Looper.myLooper()!!) {
            override fun handleMessage(msg: Message) {
                runOnUiThread {
                    AnalyticsHelper().putInt(this@MainActivity, "fcm_update", AppUtils.versionCode(this@MainActivity))
                }
            }
        }
        object: Thread() {
            override fun run() {
                FcmTokenSender.send(token[0], AppUtils.appId(this@MainActivity), AppUtils.versionName(this@MainActivity),  AppUtils.versionCode(this@MainActivity), this@MainActivity)
                h.sendEmptyMessage(0)
            }
        }.start()
    }

    /**
     * Shows the entries passed by the grid adapter in a bottom sheet, titled with name, in a
     * three-column grid that matches the main screen. row and name are handed to SheetAdapter
     * unchanged.
     */
    override fun showGridBottomSheet(items: ArrayList<Any>, row: Int, name: String) {

        val dialog = BottomSheetDialog(context, R.style.AppBottomSheetDialogTheme)
        dialog.setContentView(R.layout.fragment_bottomsheetdialogue)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val title = dialog.findViewById<TextView>(R.id.gridtitle)
        title!!.text = "" + name
        val recyclerView = dialog.findViewById<RecyclerView>(R.id.bottomlayout)
        val gridLayoutManager = GridLayoutManager(this, 3)
        recyclerView!!.layoutManager = gridLayoutManager
        val gridDetailAdapter = SheetAdapter(this, items, row, name)
        recyclerView.adapter = gridDetailAdapter
        dialog.show()
        dialog.setOnDismissListener { dialog.dismiss() }
    }

    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        menuItem.isCheckable = false

        when (menuItem.itemId) {
            R.id.nav_notify -> {
                startActivity(Intent(this, Noti_Fragment::class.java))
            }

            R.id.nav_manage -> {
                run {
                    val uri =
                        "https://play.google.com/store/apps/details?id=brinoria.road_rules"
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(uri)
                    startActivity(intent)
                }

            }

            R.id.nav_gallery -> {

                // Plain-text share with a fixed subject and message; the chooser lets the user
                // pick the target app each time.
                val intent = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_SUBJECT, "சாலை விதிகள்")
                    putExtra(
                        Intent.EXTRA_TEXT,
                        "சாலை பாதுகாப்பு விதிமுறைகள், சட்டங்கள், விழிப்புணர்வுகள்,  வாகனங்கள் (இரு சக்கர, நான்கு சக்கர, கனரக, இலகுரக), முக்கிய குறிப்புகள் என அனைத்துத் தகவல்களையும் கொண்ட சாலை விதிகள் அப்ளிகேசன். வாகனம் ஓட்டுபவர்களின் கைகளில் கண்டிப்பாக இருக்க வேண்டிய அப்ளிகேசனை இலவசமாக இப்போதே டவுன்லோட் செய்து பாதுகாப்பான பயணத்தை தொடங்குங்கள் !\n\n https://goo.gl/r1y7Ex \n\n"
                    )
                }
                val shareIntent = Intent.createChooser(intent, "Share via")
                startActivity(shareIntent)
            }

            R.id.nav_slideshow -> {
                run {
                    val uri =
                        "https://play.google.com/store/apps/developer?id=AppMaker"
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(uri)
                    startActivity(intent)
                }
            }

            R.id.nav_fb -> showFeedbackDialog()
            // Uses NetworkUtil.isConnected, unlike the other policy entry points that use
            // AppUtils.isOnline; offline shows a centred long toast.
            R.id.nav_policy -> if (NetworkUtil.isConnected(this)) {
                startActivity(Intent(this, Main_policy::class.java))
            } else {
                val toast = Toast.makeText(
                    applicationContext,
                    "Please connect to your internet",
                    Toast.LENGTH_LONG
                )
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
            }
        }
        // The drawer is closed after every item, including ids not matched above, and true marks
        // the selection as handled.
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Built only in onCreate, when online and "referrerCheck" is 0, so the referrer callbacks
     * below only follow that start.
     */
    lateinit var referrerClient: InstallReferrerClient
    /**
     * These three stay empty when the referrer string has fewer segments, and are posted empty in
     * that case.
     */
    private var referrerSource : String = ""
    private var referrerMedium : String = ""
    private var referrerCampaign : String = ""
    lateinit var pref: AnalyticsHelper
    /**
     * The connection is ended after any response code.
     */
    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        println("onInstallReferrerSetupFinished")

        println(
            ("InstallReferrerClient responseCode " + responseCode)
        )

        // Only OK does any work; every other code is just printed.
        when (responseCode) {

            InstallReferrerResponse.SERVICE_DISCONNECTED -> println("SERVICE_DISCONNECTED")

            InstallReferrerResponse.OK -> {

                // The flag is set before the details are read, so a null response, an empty URL or
                // a RemoteException still counts as checked and onCreate will not start the client
                // again.
                prefHelper.putInt(this, "referrerCheck",1)

                println("Install Referrer conneceted... Successfully")
                println("Install Referrer conneceted..." + referrerClient.isReady())

                try {
                    val response: ReferrerDetails? = referrerClient.getInstallReferrer()
                    if(response != null) {

                        val referrerUrl: String? = response.getInstallReferrer()
                        val referrerClickTime = response.getReferrerClickTimestampSeconds()

                        val appInstallTime = response.getInstallBeginTimestampSeconds()

                        val instantExperienceLaunched = response.getGooglePlayInstantParam()
                        println("=== ReferrerDetails " + referrerUrl)
                        println("=== ReferrerDetails " + referrerClickTime)
                        println("=== ReferrerDetails " + appInstallTime)
                        println("=== ReferrerDetails " + instantExperienceLaunched)

                        if(referrerUrl != null){

                        if(referrerUrl.isNotEmpty()) {
                            // Values are assigned by position, not by key:
                            // "utm_source=a&utm_medium=b&utm_campaign=c" gives source "a", medium
                            // "b", campaign "c"; "x=1&y=2" fills source "1", medium "2" and leaves
                            // campaign empty.
                            val arrRef = referrerUrl.split("&")
                            for(i in arrRef.indices) {
                                when (i) {

                                    // A segment without '=' gives indexOf -1, so substring(0)
                                    // keeps the whole segment.
                                    0 -> referrerSource =
                                        arrRef[i].substring(arrRef[i].indexOf("=") + 1)

                                    1 -> referrerMedium =
                                        arrRef[i].substring(arrRef[i].indexOf("=") + 1)

                                    2 -> referrerCampaign =
                                        arrRef[i].substring(arrRef[i].indexOf("=") + 1)

                                    else -> continue
                                }
                                println("Referrer===" + arrRef[i].substring(arrRef[i].indexOf("=") + 1))
                            }
                        }

                        // The post runs inside this callback and blocks until ApiClient.postList
                        // returns; an empty referrer string still gets posted with empty fields.
                        val service = ApiClient()

                        val list: ArrayList<HashMap<String, String>> = ArrayList()
                        val map: HashMap<String, String> = HashMap()
                        map["app"] = "road_rules"
                        map["ref"] = referrerSource
                        map["mm"] = referrerMedium
                        map["cn"] = referrerCampaign
                        map["email"] = AppUtils.email(this)

                        list.add(map)

                        service.postList("https://appmaker.example/apps/referrer.php", list)

                        }else{
                            println("=== Referrer URL NULL")
                        }
                    }else{
                        println("=== Referrer Details NULL")
                    }
                } catch (e: RemoteException) {
                    e.printStackTrace()
                    println("=== error " + e.message)
                }
            }

            InstallReferrerResponse.SERVICE_UNAVAILABLE -> println("SERVICE_UNAVAILABLE")

            InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> println("FEATURE_NOT_SUPPORTED")

            InstallReferrerResponse.DEVELOPER_ERROR -> println("DEVELOPER_ERROR")

            else -> println("RESPONSE CODE NOT FOUND")
        }
        referrerClient.endConnection()

    }

    /**
     * Starts a fresh connection with this activity as listener, so each disconnect leads to
     * another setup callback.
     */
    override fun onInstallReferrerServiceDisconnected() {
        println("onInstallReferrerServiceDisconnected")
        referrerClient.startConnection(this)
    }

    /**
     * Consumes the hardware menu key so it does nothing; other keys keep default handling.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_MENU) {
            true
        } else super.onKeyUp(keyCode, event)
    }

    /**
     * The settings item is consumed with no action.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        return if (id == R.id.action_settings) {
            true
        } else super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    /**
     * Order matters: pref must exist before the back callback can run, sharedPreferences before
     * the privacy dialog, and initViews must open myDB before onResume's badge refresh. myPref is
     * only assigned after initViews, so the rate dialogs that use it can only work once onCreate
     * has finished.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pref = AnalyticsHelper()
        setContentView(R.layout.activity_main)

        // These date values are only printed and not used further.
        val datetime = Calendar.getInstance().time
        println("Current time => $datetime");
        val dateFormat = SimpleDateFormat("dd/MMM/yyyy");
        println("current date==" + dateFormat.format(datetime));
        println("yesterday date==" + dateFormat.format(Calendar.getInstance().apply{add(Calendar.DATE, -1)}.time));
        // Tied to this activity's lifecycle, so it only intercepts back presses while the activity
        // is at least started.
        onBackPressedDispatcher.addCallback(this, backPressedCallback)
        val activity = this

        sharedPreferences = applicationContext.getSharedPreferences("Road_Rules", MODE_PRIVATE)
        if (sharedPreferences!!.getInt("yes", 0) == 0) {
            showPrivacyDialog()
        } else {
            // Request notification permission for Android 13+
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.POST_NOTIFICATIONS
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    activity.requestPermissions(
                        arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                        113
                    )
                }
            }
        }

        // Thread-policy checks are turned off, so disk or network work on the main thread is not
        // flagged by StrictMode.
        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)
        initViews()

        myPref = applicationContext.getSharedPreferences("MyPref", MODE_PRIVATE);
        prefEditor = myPref!!.edit()

        adsLayout = findViewById(R.id.ads_lay)
        // "first_load" is reset to 0 on every creation of this activity.
        prefHelper.putInt(this@MainActivity, "first_load", 0)
        items = ArrayList()

        val androidID = NetworkUtil.androidId(this)
        println("android_id : $androidID")

        // Subscribes to the "global" messaging topic when a local "registrationComplete" broadcast
        // arrives; it is registered in onResume and unregistered in onPause, so it only receives
        // while resumed.
        messageReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Check action just to be on the safe side.

                if (intent.action == "registrationComplete") {
                    FirebaseMessaging.getInstance().subscribeToTopic("global")
                }
            }
        }
        logScreenMetrics()

        // This local instance shadows the companion prefHelper for the rest of onCreate.
        val prefHelper = AnalyticsHelper()
        val isvalid = prefHelper.getInt(this@MainActivity, "isvalid")

        // When "isvalid" is 0 and a token is stored, the fetched token is registered. When "isvalid"
        // is non-zero, an update is sent only if the app's versionCode is above the one recorded in
        // "fcm_update". Either is sent once the fetch succeeds; a failed fetch sends nothing.
        if(isvalid == 0){
            val strToken = prefHelper.getString(this@MainActivity, "token")!!
            if(strToken.isNotEmpty()) {
                // A one-element array lets the listener lambda fill in the token before handing it
                // on.
                val token = arrayOf("")
                FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        Log.d("FCM", "Fetching FCM registration token failed", task.exception)
                        return@addOnCompleteListener
                    }
                    token[0] = task.result
                    registerFcmToken(token)
                }
            }
        }else if (prefHelper.getInt(this@MainActivity, "fcm_update") < AppUtils.versionCode(this@MainActivity)) {
            val token = arrayOf("")
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Log.d("FCM", "Fetching FCM registration token failed", task.exception)
                    return@addOnCompleteListener
                }
                token[0] = task.result
                sendFcmUpdate(token)
            }
        }

        // An available update that allows the immediate type starts the full-screen update flow;
        // other results do nothing.
        appUpdateManager = AppUpdateManagerFactory.create(this)
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo: AppUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
            ) {
                try {
                    // Request code 200 is the one onActivityResult checks to report a failed or
                    // cancelled update.
                    appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        AppUpdateType.IMMEDIATE,
                        activity,
                        200
                    )
                } catch (throwable: IntentSender.SendIntentException) {
                    throwable.printStackTrace()
                }
            }
        }

        // Offline launches skip the referrer check completely, so it is retried on the next online
        // launch while "referrerCheck" is still 0.
        if(AppUtils.isOnline(this)) {
            if (prefHelper.getInt(this@MainActivity, "referrerCheck") == 0) {
                referrerClient = InstallReferrerClient.newBuilder(this).build()
                println("Referrer check" + referrerClient.isReady())
                referrerClient.startConnection(this)
                println("Referrer check" + referrerClient.isReady())
            } else {
                println("=== ReferrerDetails Referrer Already Detected")
            }
        }
    }

    lateinit var appUpdateManager: AppUpdateManager

    /**
     * Handles back with the drawer first: an open drawer is closed and nothing else happens.
     * Otherwise first press: toast and backCount becomes 1. Second press: rate/feedback dialogs.
     * Third and later: splash and finish.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START)
            } else {
                if (backCount == 1) {
                    if (exitPrompted == 0) {
                        exitPrompted = 1
                        showRateAndFeedbackDialogs()
                    } else {
                        showVanakamSplash()
                    }
                } else {
                    backCount++
                    Toast.makeText(
                        this@MainActivity,
                        "செயலியை விட்டு வெளியேற மீண்டும் அழுத்தவும்",
                        Toast.LENGTH_SHORT
                    ).show()
                    // Resets "ratecheckval" through AnalyticsHelper; the dialog gate reads the
                    // copy in "MyPref", which this line does not touch.
                    pref.putInt(applicationContext, "ratecheckval", 0)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // myDB is always assigned by initViews in onCreate, so closing it here does not hit an
        // unassigned lateinit.
        myDB.close()
    }


    override fun onPause() {
        super.onPause()
        // Unregisters the receiver that onResume registers, keeping the two calls paired.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Any permission missing from the request keeps its preset GRANTED value, so only the
        // permissions actually asked for can fail the check. Example: if only CAMERA was requested
        // and granted, all four count as granted and "per" is set to 1; if it was denied, a toast
        // is shown.
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            val perms: HashMap<String, Int> = HashMap()
            perms[Manifest.permission.GET_ACCOUNTS] = PackageManager.PERMISSION_GRANTED
            perms[Manifest.permission.READ_CONTACTS] = PackageManager.PERMISSION_GRANTED
            perms[Manifest.permission.WRITE_CONTACTS] = PackageManager.PERMISSION_GRANTED
            perms[Manifest.permission.CAMERA] = PackageManager.PERMISSION_GRANTED
            for (i in permissions.indices) {
                perms[permissions[i]] = grantResults[i]
            }
            if (perms[Manifest.permission.GET_ACCOUNTS] == PackageManager.PERMISSION_GRANTED
                && perms[Manifest.permission.READ_CONTACTS] == PackageManager.PERMISSION_GRANTED
                && perms[Manifest.permission.WRITE_CONTACTS] == PackageManager.PERMISSION_GRANTED
                && perms[Manifest.permission.CAMERA] == PackageManager.PERMISSION_GRANTED
            ) {
                prefHelper.putInt(this, "per", 1)
                return
            }
            Toast.makeText(this, "Some Permission is Denied", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onResume() {
        super.onResume()
        println("on resume")
        prefHelper.getInt(this, "addloded")
        // Registered on every resume to match the unregister in onPause.
        LocalBroadcastManager.getInstance(this).registerReceiver( messageReceiver,
            IntentFilter("registrationComplete")
        )
        // Refreshes the badge on return from other screens, such as the notification list, where
        // rows may have been closed.
        if (dbOpened == 1) updateNotificationBadge()


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the in-app update request, code 200, is checked; any non-OK result, cancellation
        // included, shows a centred toast.
        if (requestCode == 200 && resultCode != RESULT_OK) {
            val toast = Toast.makeText(
                this, "Update Failed.... Please try again",
                Toast.LENGTH_SHORT
            )
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Opens the local notification database, sets up the toolbar, grid, drawer and header, and
     * copies the bundled menu database once per app version. Must run before
     * updateNotificationBadge and onDestroy, which depend on myDB.
     */
    fun initViews() {
        //db open
        dbOpened = 1
        myDB = openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null)
        // CREATE TABLE IF NOT EXISTS keeps existing notification rows; isclose is the column the
        // badge query filters on.
        myDB.execSQL(
            ("CREATE TABLE IF NOT EXISTS "
                    + "noti_cal"
                    + " (id integer NOT NULL PRIMARY KEY AUTOINCREMENT,title VARCHAR,message VARCHAR,date VARCHAR,time VARCHAR,isclose INT(4),isshow INT(4) default 0,type VARCHAR,bm VARCHAR,ntype VARCHAR,url VARCHAR);")
        )

        notifyText = findViewById(R.id.notification_count)
        updateNotificationBadge()

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        val actionBar = supportActionBar
        actionBar!!.setDisplayHomeAsUpEnabled(false)
        recyclerView = findViewById(R.id.recycler)

        db = DatabaseHelper(this)
        // The flag key includes the version code, so versionCode 42 checks "dbmove42", and the
        // copy runs once for each new version.
        if (prefHelper.getInt(this@MainActivity, "dbmove" + AppUtils.versionCode(this)) == 0) {
            println("=== dbmove : start")
            try {
                // An IOException is only printed; opening, closing and setting the flag still
                // happen, so the copy is not retried for this version.
                db.createDatabase()
            } catch (ioe: IOException) {
                println("error from db create : $ioe")
            }
            db.openDatabase()
            db.close()
            prefHelper.putInt(this@MainActivity, "dbmove" + AppUtils.versionCode(this), 1)
            println("=== dbmove : end")
        } else {
            println("=== dbmove : already moved")
        }


        // The main menu entries are copied into a new list that the grid adapter shows.
        expListItems = ArrayList(db.mainMenu)

        val mLayoutManager = GridLayoutManager(this, 3)
        recyclerView.layoutManager = mLayoutManager

        gridAdapter = GridAdapter(this, expListItems)
        recyclerView.adapter = gridAdapter

        //Drawer
        drawer = findViewById(R.id.drawer_layout)
        // Links the drawer to the toolbar so the toolbar's navigation icon opens and closes it;
        // syncState aligns the icon with the drawer's current state.
        val toggle = ActionBarDrawerToggle(
            this,
            drawer,
            toolbar,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        drawer.addDrawerListener(toggle)
        toggle.syncState()
        navigationView = findViewById(R.id.nav_view)
        navigationView.setNavigationItemSelectedListener(this)
        // A null tint list shows the menu icons in their own colours.
        navigationView.itemIconTintList = null

        notificationLayout = findViewById(R.id.notification_layout)
        val activity = this
        // Tapping the notification icon opens the same Noti_Fragment screen as the drawer's
        // notification item.
        notificationLayout.setOnClickListener {
            activity.startActivity(Intent(activity, Noti_Fragment::class.java))
        }
        notificationImage = findViewById(R.id.notification_img)
        // Shows version code and name in the drawer header.
        val hView = navigationView.getHeaderView(0)
        val v_code = hView.findViewById<TextView>(R.id.v_code)
        val v_name = hView.findViewById<TextView>(R.id.v_name)

        v_code.text = "V.Code :" + AppUtils.versionCode(this)
        v_name.text = "V.Name :" + AppUtils.versionName(this)



    }


    companion object {
        /**
         * One AnalyticsHelper shared by all instances of this class; onCreate shadows it with a
         * local instance of its own.
         */
        private var prefHelper = AnalyticsHelper()
    }


}
