package brinoria.road_rules

import android.app.Activity
import android.app.Dialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import brinoria.road_rules.activity.MainActivity
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.provider.FirebaseInitProvider
import helper.AnalyticsHelper
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/** Helpers shared by the tests and the start: starting screens, what they show, time passing. */
object Screens {
    val context: Context get() = RuntimeEnvironment.getApplication()
    val prefs = AnalyticsHelper()

    /** The visible texts under [view], in layout order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    fun texts(dialog: Dialog): List<String> = texts(laidOut(dialog.findViewById(android.R.id.content)))

    /** Measures and lays out [view] on a phone-sized screen, so lists make their rows. */
    fun laidOut(view: View): View {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 480, 1600)
        return view
    }

    /** Lets [millis] of the main looper's time pass, running what falls due. */
    fun pass(millis: Long) = ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS)

    /** Runs the main looper until [done] holds, for work finishing on other threads. */
    fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) {
            pass(10)
            Thread.sleep(20)
        }
        if (!done()) throw AssertionError("not done in time")
    }

    fun offline() = shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

    /** Makes FirebaseApp as the system does on a device, through the app's FirebaseInitProvider. */
    fun firebase() {
        if (FirebaseApp.getApps(context).isEmpty()) Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "brinoria.road_rules.firebaseinitprovider")
    }

    /**
     * Gives Firebase a current push token of its own, as on a device with Play services: a fresh
     * FirebaseApp and token store on this test's context, holding [token] for this app version.
     */
    fun firebaseToken(token: String) {
        FirebaseApp.clearInstancesForTest()
        FirebaseMessaging::class.java.getDeclaredMethod("clearStoreForTest").apply { isAccessible = true }.invoke(null)
        File(context.noBackupFilesDir, "com.google.android.gms.appid-no-backup").createNewFile()
        val stored = JSONObject().put("token", token).put("appVersion", "12").put("timestamp", System.currentTimeMillis())
        context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit().putString("|T|000000000000|*", stored.toString()).commit()
        firebase()
    }

    /** The home screen, started as Intro_Page starts it, with the consent already given. */
    fun home(): MainActivity {
        firebase()
        context.getSharedPreferences("Road_Rules", Context.MODE_PRIVATE).edit().putInt("yes", 1).commit()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** Starts the activity that [intent] names, as the system would. */
    fun <T : Activity> open(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    fun next(activity: Activity): Intent = shadowOf(activity).nextStartedActivity

    fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    /** Taps item [index] of a laid-out RecyclerView. */
    fun tap(list: RecyclerView, index: Int) {
        laidOut(list)
        list.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
    }

    /** Taps home tile [row], then item [index] of its sheet, and returns the intent it started. */
    fun sheetItem(home: MainActivity, row: Int, index: Int): Intent {
        tap(home.findViewById(R.id.recycler), row)
        tap(latestDialog().findViewById(R.id.bottomlayout), index)
        return next(home)
    }

    /** Which mark an answer shows: R.drawable.right_icon, R.drawable.wrong_icon, or 0 when hidden. */
    fun mark(view: ImageView): Int = when {
        view.visibility != View.VISIBLE -> 0
        view.background.constantState == ContextCompat.getDrawable(context, R.drawable.right_icon)!!.constantState -> R.drawable.right_icon
        else -> R.drawable.wrong_icon
    }

    fun noticeDb(): SQLiteDatabase {
        val db = context.openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null)
        db.execSQL("CREATE TABLE IF NOT EXISTS noti_cal (id integer NOT NULL PRIMARY KEY AUTOINCREMENT,title VARCHAR,message VARCHAR,date VARCHAR,time VARCHAR,isclose INT(4),isshow INT(4) default 0,type VARCHAR,bm VARCHAR,ntype VARCHAR,url VARCHAR);")
        return db
    }

    /** Adds a notice row as the messaging service stores one; returns its id. */
    fun addNotice(bm: String, message: String, time: String = "14:05", isclose: Int = 0): Int {
        val row = ContentValues()
        row.put("title", bm)
        row.put("message", message)
        row.put("date", "16/Dec/2026")
        row.put("time", time)
        row.put("isclose", isclose)
        row.put("bm", bm)
        return noticeDb().insert("noti_cal", null, row).toInt()
    }
}
