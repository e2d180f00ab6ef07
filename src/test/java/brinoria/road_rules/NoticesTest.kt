/*
 * Drives the notice feature end to end under Robolectric. push() feeds FCM data messages into
 * PushMessagingService, which stores rows in noti_cal and posts system notifications. The tests
 * read those rows back through Screens.noticeDb(), open Noti_Fragment and ST_Activity from the
 * captured intents, and check list order, deletion, the home badge and mail sharing. The isclose
 * column is the state the steps share: opening a notice from the notification or from the list
 * sets it to 1, and the badge counts the rows still at 0.
 */
package brinoria.road_rules

import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.notification.PushMessagingService
import brinoria.road_rules.Screens.context
import brinoria.road_rules.activity.Intro_Page
import brinoria.road_rules.activity.Noti_Fragment
import brinoria.road_rules.activity.ST_Activity
import com.google.firebase.messaging.RemoteMessage
import drawable.LetterIconFactory
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.ApiStubServer

/** Push receipt, the notices list and the notice detail with its share. */
@RunWith(RobolectricTestRunner::class)
class NoticesTest {
    /**
     * Builds a data-only RemoteMessage whose fields come from [ntype], with empty image and url,
     * and hands it straight to onMessageReceived. For example, ntype 1 gives title T1, message
     * <p>M1</p> and bm B1.
     */
    private fun push(ntype: String, type: String) = Robolectric.setupService(PushMessagingService::class.java).onMessageReceived(
        RemoteMessage.Builder("sender@fcm.googleapis.com").addData("title", "T$ntype").addData("message", "<p>M$ntype</p>")
            .addData("bm", "B$ntype").addData("image", "").addData("type", type).addData("ntype", ntype).addData("url", "").build()
    )

    /**
     * Reads the isclose flag of row [id]. moveToFirst must run before getInt, and a missing row
     * makes getInt throw rather than return 0.
     */
    private fun closed(id: Int) = Screens.noticeDb().rawQuery("select isclose from noti_cal where id=$id", null).use { it.moveToFirst(); it.getInt(0) }

    /**
     * Opens the detail screen with the fixed title T and idd 1. Noti_add defaults to 0, the value
     * a list tap sends, where a notification tap sends 1.
     */
    private fun detail(message: String, noti: Int = 0): ST_Activity =
        Screens.open(Intent(context, ST_Activity::class.java).putExtra("message", message).putExtra("title", "T").putExtra("idd", 1).putExtra("Noti_add", noti))

    /** The mail text a share started from [screen]. */
    private fun mailed(screen: ST_Activity): String {
        // Only the next started activity is read, so each share must be checked right after its
        // click. The wrapped intent's data string carries the encoded mail text.
        val chooser = Screens.next(screen)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        return (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!).dataString!!
    }

    @Test
    fun pushIsStoredAndShownInItsStyleAndItsTapOpensTheNotice() {
        push("1", "bt")
        push("2", "bt")
        push("3", "bi")
        // The three pushes give ids 1 to 3 in arrival order. The first row keeps bm B1, starts
        // with isclose 0 and stores its time as HH:mm.
        Screens.noticeDb().rawQuery("select id, bm, isclose, time from noti_cal order by id", null).use {
            assertEquals(3, it.count)
            it.moveToFirst()
            assertEquals(listOf(1, "B1", 0), listOf(it.getInt(0), it.getString(1), it.getInt(2)))
            assertTrue(it.getString(3).matches(Regex("\\d\\d:\\d\\d")))
        }
        // Notification ids follow the pushes, so id 1 is the first bt message and id 3 is the bi
        // one.
        val shown = shadowOf(context.getSystemService(NotificationManager::class.java))
        assertEquals("T1", shown.getNotification(1).extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        // Type bt gives a BigTextStyle notification. Type bi gives custom collapsed and expanded
        // views instead, as the check on id 3 shows.
        assertEquals(Notification.BigTextStyle::class.java.name, shown.getNotification(1).extras.getString(Notification.EXTRA_TEMPLATE))
        // The push with ntype 2 shows a fixed Tamil title instead of its own T2, although its type
        // is bt like the first push.
        assertEquals("சாலை விதிகள்", shown.getNotification(2).extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertTrue(shown.getNotification(3).contentView != null && shown.getNotification(3).bigContentView != null)

        val list = Screens.open<Noti_Fragment>(Intent(context, Noti_Fragment::class.java))
        assertEquals(3, list.findViewById<ListView>(R.id.listView1).adapter.count)
        // The PendingIntent is read through its shadow. A tap must open ST_Activity with the
        // message, the bm as title, idd equal to the row id and Noti_add 1.
        val tap = shadowOf(shown.getNotification(1).contentIntent).savedIntents.last()
        assertEquals(listOf(ST_Activity::class.java.name, "<p>M1</p>", "B1", 1, 1),
            listOf(tap.component!!.className, tap.getStringExtra("message"), tap.getStringExtra("title"), tap.getIntExtra("idd", 0), tap.getIntExtra("Noti_add", 0)))
        val notice = Screens.open<ST_Activity>(tap)
        assertEquals(listOf("B1", "மூடு"), Screens.texts(notice))
        assertTrue(shadowOf(notice.findViewById<android.webkit.WebView>(R.id.web)).lastLoadDataWithBaseURL.data.contains("<p>M1</p>"))
        // Opening the notice sets row 1 to closed, which leaves rows 2 and 3 unread, so the home
        // badge reads 2.
        assertEquals(1, closed(1))
        assertEquals("2", Screens.home().findViewById<android.widget.TextView>(R.id.notification_count).text)
        notice.findViewById<View>(R.id.btn_close).performClick()
        assertEquals(Intro_Page::class.java.name, Screens.next(notice).component!!.className)
        assertTrue(notice.isFinishing)
    }

    @Test
    fun newTokenIsKeptAndAnnouncedToTheHomeScreen() {
        // Screens.home also sets up FirebaseApp and the consent flag before MainActivity starts.
        Screens.home()
        var announced = 0
        LocalBroadcastManager.getInstance(context).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent) { announced++ }
        }, IntentFilter("registrationComplete"))
        Robolectric.setupService(PushMessagingService::class.java).onNewToken("token-2")
        // LocalBroadcastManager delivers on the main looper, so the looper must run before the
        // count is read. The token is kept in prefs under the key token.
        Screens.pass(0)
        assertEquals("token-2", Screens.prefs.getString(context, "token"))
        assertEquals(1, announced)
    }

    @Test
    fun noticesListNewestFirstWithBadgeTimeAndTintAndATapOpensIt() {
        // Two rows share one date. The 09:05 row is already read, and the 14:05 row is unread.
        Screens.addNotice("old", "m1", "09:05", isclose = 1)
        val newest = Screens.addNotice("new", "m2", "14:05")
        val list = Screens.open<Noti_Fragment>(Intent(context, Noti_Fragment::class.java))
        val rows = list.findViewById<ListView>(R.id.listView1)
        val first = rows.adapter.getView(0, null, rows)
        val second = rows.adapter.getView(1, null, rows)
        // The newer row comes first, and 14:05 is shown as 02:05 PM after the date and its
        // spacing.
        assertEquals(listOf("new", "16/Dec/2026     02:05 PM"), Screens.texts(first))
        assertEquals(listOf("old", "16/Dec/2026     09:05 AM"), Screens.texts(second))
        // The unread row gets the 0xFFB2DFDB tint and the read row white, so the row colour
        // follows isclose.
        assertEquals(0xFFB2DFDB.toInt(), (first.background as ColorDrawable).color)
        assertEquals(0xFFFFFFFF.toInt(), (second.background as ColorDrawable).color)
        // The second row's letter icon reads 2, its one-based place in the list, even though its
        // id is 1.
        assertEquals("2", (second.findViewById<ImageView>(R.id.image_view).drawable as LetterIconFactory.LetterDrawable).text)

        // Noti_add is read with default 1, so the asserted 0 proves the list really sends the
        // extra. The tapped row is also marked closed.
        first.performClick()
        val opened = Screens.next(list)
        assertEquals(listOf(ST_Activity::class.java.name, "m2", "new", newest, 0),
            listOf(opened.component!!.className, opened.getStringExtra("message"), opened.getStringExtra("title"), opened.getIntExtra("idd", 0), opened.getIntExtra("Noti_add", 1)))
        assertEquals(1, closed(newest))
    }

    @Test
    fun selectionDeletesOneRowThenAllAfterConfirming() {
        listOf("a", "b", "c").forEach { Screens.addNotice(it, "m") }
        val list = Screens.open<Noti_Fragment>(Intent(context, Noti_Fragment::class.java))
        val rows = list.findViewById<ListView>(R.id.listView1)
        // After the refresh item, a plain tap on row 0 leaves it unchecked. Only the long press
        // checks row 1, so with the rows newest first (c, b, a) only b is selected.
        shadowOf(list).clickMenuItem(R.id.action_refresh)
        (Screens.laidOut(rows) as ListView).getChildAt(0).performClick()
        assertTrue(rows.getChildAt(1).performLongClick())
        assertArrayEquals(booleanArrayOf(false, true, false), list.checkedStates)
        // With one row checked, delete asks with the single-row message. Confirming removes b and
        // leaves c, then a.
        shadowOf(list).clickMenuItem(R.id.action_delete)
        val confirm = Screens.latestDialog()
        assertTrue(Screens.texts(confirm).contains("தேர்வு செய்யப்பட்ட பதிவை  நீக்க வேண்டுமா?"))
        confirm.findViewById<View>(R.id.btnSet).performClick()
        assertEquals(listOf("c", "a"), (0 until rows.adapter.count).map { Screens.texts(rows.adapter.getView(it, null, rows))[0] })

        // checkedStates follows select all, then none, then all again. Deleting with every row
        // checked asks with the delete-all message instead.
        shadowOf(list).clickMenuItem(R.id.action_refresh)
        shadowOf(list).clickMenuItem(R.id.action_all)
        assertArrayEquals(booleanArrayOf(true, true), list.checkedStates)
        shadowOf(list).clickMenuItem(R.id.action_no)
        assertArrayEquals(booleanArrayOf(false, false), list.checkedStates)
        shadowOf(list).clickMenuItem(R.id.action_all)
        shadowOf(list).clickMenuItem(R.id.action_delete)
        val all = Screens.latestDialog()
        assertTrue(Screens.texts(all).contains("அனைத்து அறிவிப்புகளையும் நீக்க வேண்டுமா?"))
        all.findViewById<View>(R.id.btnSet).performClick()
        // Once the table is empty, the no-notification text replaces the list view.
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.txtNoNotification).visibility)
        assertEquals(View.GONE, rows.visibility)
    }

    @Test
    fun noticeSharesByMailConvertingBaminiAndLoadsHttpsMessages() {
        // The mail text is URL-encoded, so &, + and # come out as %26, %2B and %23.
        val plain = detail("<p>road & safety + care #1</p>")
        plain.findViewById<View>(R.id.fab_share1).performClick()
        assertTrue(mailed(plain).contains("road %26 safety %2B care %231"))

        // Text in the Bamini font is converted to Unicode Tamil before it is mailed.
        val bamini = detail("<font face='Bamini'>jkpo;</font>")
        bamini.findViewById<View>(R.id.fab_share1).performClick()
        assertTrue(mailed(bamini).contains("தமிழ்"))

        // Plain text is wrapped in an HTML page after a <br>. An intent with no extras must still
        // start without throwing.
        assertTrue(shadowOf(detail("ok").findViewById<android.webkit.WebView>(R.id.web)).lastLoadDataWithBaseURL.data.endsWith("<br>ok</body></html>"))
        Screens.open<ST_Activity>(Intent(context, ST_Activity::class.java))

        // A message that is an https address is loaded as a page rather than as HTML data.
        val page = detail("https://example.org/notice")
        assertEquals("https://example.org/notice", shadowOf(page.findViewById<android.webkit.WebView>(R.id.web)).lastLoadedUrl)
    }

    @Test
    fun httpNoticeIsFetchedAsTextBeforeSharing() {
        // Port 0 lets the stub take a free port, and every request gets {"status":"ok"}.
        val server = ApiStubServer.start(0)
        try {
            val notice = detail(server.address() + "/notice")
            notice.findViewById<View>(R.id.fab_share1).performClick()
            // The http message is fetched off the main thread, so the chooser appears only later
            // and until keeps running the looper for it. The fetched reply, not the address, is
            // mailed.
            Screens.until { shadowOf(notice).peekNextStartedActivity() != null }
            assertTrue(mailed(notice).contains("status"))
        } finally {
            server.stop()
        }
    }
}
