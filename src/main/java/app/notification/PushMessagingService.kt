/*
 * Turns each pushed data message into a stored notice and a shown notification. The payload fields
 * are copied into a noti_cal row, the row is inserted into myDB, and the new row id becomes the
 * notification id. The ntype field picks which of three NotificationHelper styles is used.
 * onNewToken only stores the token and broadcasts registrationComplete.
 */
package app.notification

import android.content.ContentValues
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import brinoria.road_rules.activity.ST_Activity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import helper.AnalyticsHelper
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Receives the pushed notices: each is stored as a noti_cal row of myDB and shown through
 * NotificationHelper, whose tap opens ST_Activity.
 */
class PushMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val data = remoteMessage.data
        val title = data["title"] ?: ""
        val message = data["message"]
        val bm = data["bm"]
        val image = data["image"] ?: ""
        val type = data["type"] ?: ""
        val ntype = data["ntype"]
        val now = Date()
        val row = ContentValues()
        row.put("title", title)
        row.put("message", message)
        // Date and time are stored as formatted text in the default locale, taken when the message
        // arrives rather than when it was sent.
        row.put("date", SimpleDateFormat("dd/MMM/yyyy").format(now))
        row.put("time", SimpleDateFormat("HH:mm").format(now))
        // isclose 0 marks the notice unread; the home badge counts these rows.
        row.put("isclose", 0)
        row.put("type", type)
        row.put("bm", bm)
        row.put("ntype", ntype)
        row.put("url", data["url"])
        val database = openOrCreateDatabase("myDB", MODE_PRIVATE, null)
        // Runs before every insert so the first message on a fresh install creates the table;
        // isshow is left at its default 0.
        database.execSQL("CREATE TABLE IF NOT EXISTS noti_cal (id integer NOT NULL PRIMARY KEY AUTOINCREMENT,title VARCHAR,message VARCHAR,date VARCHAR,time VARCHAR,isclose INT(4),isshow INT(4) default 0,type VARCHAR,bm VARCHAR,ntype VARCHAR,url VARCHAR);")
        // insert returns the new row id, or -1 if the insert fails; that value is what every show
        // call receives.
        val idd = database.insert("noti_cal", null, row).toInt()
        database.close()

        val helper = NotificationHelper(this)
        // ntype "1" and "2" pick fixed styles; any other value, null included, falls to the custom
        // style.
        when (ntype) {
            "1" -> helper.showPrimaryNotification(idd, title, message, image, type, bm, ST_Activity::class.java)
            "2" -> helper.showSecondaryNotification(idd, title, message, image, type, bm, ST_Activity::class.java)
            else -> helper.showCustomNotification(idd, title, message, image, type, bm, ST_Activity::class.java)
        }
    }

    /** Keeps the new token for MainActivity to register, and tells it the token is ready. */
    override fun onNewToken(token: String) {
        AnalyticsHelper().putString(this, "token", token)
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("registrationComplete"))
    }
}
