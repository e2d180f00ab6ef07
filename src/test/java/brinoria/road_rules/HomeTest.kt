/*
 * Drives MainActivity and the screens it opens under Robolectric. The tests cover start-up, the
 * consent dialog, the home grid and its sheet, the unread badge, the drawer and exit flows, and
 * each server call. Every test gets a fresh ApiStubServer and points the api.server property at
 * it, so ApiClient sends its posts there with the path kept, and the tests read the posted bodies
 * by path. Screens supplies the shared context, the key-value store and the helpers that open
 * screens, tap and wait.
 */
package brinoria.road_rules

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import brinoria.road_rules.Screens.context
import brinoria.road_rules.Screens.prefs
import brinoria.road_rules.activity.Gridsinglepage
import brinoria.road_rules.activity.Intro_Page
import brinoria.road_rules.activity.MainActivity
import brinoria.road_rules.activity.Main_policy
import brinoria.road_rules.activity.Noti_Fragment
import brinoria.road_rules.activity.Question_activity1
import brinoria.road_rules.activity.dummy_activity
import brinoria.road_rules.activity.wipe_Activity
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.navigation.NavigationView
import com.google.firebase.messaging.FirebaseMessaging
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.ApiStubServer

/** The home screen: start, consent, grid and sheet, badge, drawer, exit, server calls. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private lateinit var server: ApiStubServer

    @Before
    fun startServer() {
        server = ApiStubServer.start(0)
        // ApiClient reads this property on every send, so all calls made during the test go to the
        // stub.
        System.setProperty("api.server", server.address())
    }

    @After
    fun stopServer() {
        // The property is cleared before the stub stops so that later code is not sent to a closed
        // server.
        System.clearProperty("api.server")
        server.stop()
    }

    /**
     * Calls the selection handler directly with the drawer menu's item, without opening the
     * drawer.
     */
    private fun drawerItem(home: MainActivity, id: Int) =
        home.onNavigationItemSelected(home.findViewById<NavigationView>(R.id.nav_view).menu.findItem(id))

    @Test
    fun launcherSplashOpensHomeGrid() {
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val intro = Robolectric.buildActivity(Intro_Page::class.java, launch).setup().get()
        // The splash has started nothing after 1400 but has opened MainActivity 100 later, so its
        // delay ends after 1400 and by 1500.
        Screens.pass(1400)
        assertNull(shadowOf(intro).peekNextStartedActivity())
        Screens.pass(100)
        val home = Screens.open<MainActivity>(Screens.next(intro))
        assertTrue(intro.isFinishing)
        val grid = Screens.laidOut(home.findViewById<RecyclerView>(R.id.recycler))
        // These are the titles of the three home tiles, in MAIN_MENU order.
        assertEquals(listOf("சாலை விதிகள்", "சாலை குறியீடுகள்", "வினா விடை"), Screens.texts(grid))
        // Home start records dbmove12 as 1 in the store.
        assertEquals(1, prefs.getInt(home, "dbmove12"))
    }

    @Test
    fun consentIsAskedOnceAndItsPolicyLinkNeedsTheNetwork() {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // On a first start, the consent dialog is the latest dialog shown.
        val consent = Screens.latestDialog()
        consent.findViewById<View>(R.id.linear).performClick()
        assertEquals(Main_policy::class.java.name, Screens.next(home).component!!.className)
        // Offline, the same link gives a Tamil toast instead of opening the policy.
        Screens.offline()
        consent.findViewById<View>(R.id.linear).performClick()
        assertEquals("இணைய சேவையை சரிபார்க்கவும்...", ShadowToast.getTextOfLatestToast())
        // Accepting dismisses the dialog, stores yes as 1 in Road_Rules and requests the
        // notification permission.
        consent.findViewById<View>(R.id.linear1).performClick()
        assertFalse(consent.isShowing)
        assertEquals(1, context.getSharedPreferences("Road_Rules", Context.MODE_PRIVATE).getInt("yes", 0))
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(home).lastRequestedPermission.requestedPermissions[0])
        // With yes stored, a new home shows no dialog at all; the reset clears the earlier dialog
        // so the null check covers only the second start.
        ShadowDialog.reset()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun tileOpensSheetOfItsSubMenus() {
        val home = Screens.home()
        // Tapping the third tile goes through GridAdapter's click to showGridBottomSheet, which
        // lists that tile's three sub-menus in a bottom sheet.
        Screens.tap(home.findViewById(R.id.recycler), 2)
        val sheet = Screens.latestDialog()
        assertTrue(sheet is BottomSheetDialog && sheet.isShowing)
        assertEquals(listOf("வினா விடை", "வினா விடை", "பட வினா விடை"), Screens.texts(sheet))
    }

    @Test
    fun sheetItemsOpenTheScreenOfTheirGridType() {
        val home = Screens.home()
        // Row 0, item 1 has grid 0, so SheetAdapter passes id row + 1 = 1, cID = position 1 and
        // the sheet name as title.
        val rules = Screens.sheetItem(home, 0, 1)
        assertEquals(wipe_Activity::class.java.name, rules.component!!.className)
        assertEquals(listOf(1, 1, "சாலை விதிகள்"), listOf(rules.getIntExtra("id", 0), rules.getIntExtra("cID", 0), rules.getStringExtra("title")))
        // The other grid types pass the item's id as subid instead: 4, 5 and 6 here.
        val pictures = Screens.sheetItem(home, 1, 1)
        assertEquals(Gridsinglepage::class.java.name, pictures.component!!.className)
        assertEquals(4, pictures.getIntExtra("subid", 0))
        val quiz = Screens.sheetItem(home, 2, 0)
        assertEquals(Question_activity1::class.java.name, quiz.component!!.className)
        assertEquals(5, quiz.getIntExtra("subid", 0))
        val pictureQuiz = Screens.sheetItem(home, 2, 1)
        assertEquals(dummy_activity::class.java.name, pictureQuiz.component!!.className)
        assertEquals(6, pictureQuiz.getIntExtra("subid", 0))
    }

    @Test
    fun bellCountsUnreadNoticesUpToNinePlus() {
        val home = Screens.home()
        val count = home.findViewById<TextView>(R.id.notification_count)
        assertEquals(View.INVISIBLE, count.visibility)
        // A notice with isclose 1 counts as read and is left out of the badge.
        Screens.addNotice("read", "m", isclose = 1)
        repeat(9) { Screens.addNotice("n$it", "m") }
        // Nine unread rows show the plain count; a tenth caps the text at 9+.
        home.updateNotificationBadge()
        assertEquals(listOf(View.VISIBLE, "9"), listOf(count.visibility, count.text))
        Screens.addNotice("tenth", "m")
        home.updateNotificationBadge()
        assertEquals("9+", count.text)
    }

    @Test
    fun drawerItemsOpenWhatTheySay() {
        val home = Screens.home()
        drawerItem(home, R.id.nav_notify)
        assertEquals(Noti_Fragment::class.java.name, Screens.next(home).component!!.className)
        drawerItem(home, R.id.nav_manage)
        // Rate opens the app's own store page, built from its package name.
        assertEquals("https://play.google.com/store/apps/details?id=brinoria.road_rules", Screens.next(home).dataString)
        drawerItem(home, R.id.nav_gallery)
        // Share goes through a chooser, and the slideshow item opens a view intent.
        assertEquals(Intent.ACTION_CHOOSER, Screens.next(home).action)
        drawerItem(home, R.id.nav_slideshow)
        assertEquals(Intent.ACTION_VIEW, Screens.next(home).action)
        drawerItem(home, R.id.nav_policy)
        assertEquals(Main_policy::class.java.name, Screens.next(home).component!!.className)
        Screens.offline()
        drawerItem(home, R.id.nav_policy)
        // Offline, the policy item gives an English toast instead.
        assertEquals("Please connect to your internet", ShadowToast.getTextOfLatestToast())
        drawerItem(home, R.id.nav_fb)
        // The feedback dialog is recognised by its send label.
        assertTrue(Screens.texts(Screens.latestDialog()).contains("அனுப்பு"))
    }

    @Test
    fun policyPageLoadsWhenConnectedElseToast() {
        val policy = Robolectric.buildActivity(Main_policy::class.java).setup().get()
        // After 1000 has passed, the WebView has loaded the privacy page.
        Screens.pass(1000)
        assertEquals("https://publisher.example/privacy.php", shadowOf(policy.findViewById<WebView>(R.id.wekipedia_webview)).lastLoadedUrl)
        val left = Robolectric.buildActivity(Main_policy::class.java).setup()
        val loading = Screens.latestDialog()
        // Destroying a screen that is still loading dismisses its loading dialog.
        left.pause().stop().destroy()
        assertFalse(loading.isShowing)
        Screens.offline()
        Robolectric.buildActivity(Main_policy::class.java).setup()
        // Offline, the policy screen only shows a toast.
        assertEquals("Hey buddy, connect to the network", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun feedbackIsPostedAsJsonAndEmptyOrOfflineIsRefused() {
        val home = Screens.home()
        drawerItem(home, R.id.nav_fb)
        val dialog = Screens.latestDialog()
        // Sending with empty feedback gives a toast and posts nothing.
        dialog.findViewById<View>(R.id.send).performClick()
        assertEquals("கருத்துக்களை பதிவிடவும், நன்றி", ShadowToast.getTextOfLatestToast())
        assertTrue(server.bodies("/apps/appfeedback.php").isEmpty())
        dialog.findViewById<EditText>(R.id.edtfbk).setText("a b&c")
        dialog.findViewById<EditText>(R.id.email).setText("x@y.z")
        dialog.findViewById<View>(R.id.send).performClick()
        // The post has not finished when the click returns, so the test waits for the stub to
        // receive it.
        Screens.until { server.bodies("/apps/appfeedback.php").isNotEmpty() }
        val sent = JSONObject(server.bodies("/apps/appfeedback.php")[0])
        // Feedback arrives form-encoded, with a space as + and & as %26; vcode is the version code
        // 12 as text.
        assertEquals(listOf("road_rules", "a+b%26c", "x@y.z", "12"), listOf("type", "feedback", "email", "vcode").map { sent.getString(it) })
        assertTrue(sent.getString("model").isNotEmpty())
        // A successful send closes the dialog.
        assertFalse(dialog.isShowing)

        drawerItem(home, R.id.nav_fb)
        val offline = Screens.latestDialog()
        offline.findViewById<EditText>(R.id.edtfbk).setText("later")
        Screens.offline()
        offline.findViewById<View>(R.id.send).performClick()
        // Offline, the send is refused with a toast and the dialog stays open for another try.
        assertEquals("இணைய சேவையை சரிபார்க்கவும்...", ShadowToast.getTextOfLatestToast())
        assertTrue(offline.isShowing)
    }

    @Test
    fun firstExitAsksToRateOnceThenLaterExitsSayFarewell() {
        val home = Screens.home()
        home.onBackPressedDispatcher.onBackPressed()
        // The first back only warns with a toast; the second asks the rate question.
        assertEquals("செயலியை விட்டு வெளியேற மீண்டும் அழுத்தவும்", ShadowToast.getTextOfLatestToast())
        home.onBackPressedDispatcher.onBackPressed()
        val question = Screens.latestDialog()
        question.findViewById<View>(R.id.btnYES).performClick()
        val rating = Screens.latestDialog()
        assertTrue(rating.isShowing && !question.isShowing)
        // Rating opens the store page and leaves home running.
        rating.findViewById<View>(R.id.btnrates).performClick()
        assertEquals("https://play.google.com/store/apps/details?id=brinoria.road_rules", Screens.next(home).dataString)
        assertFalse(home.isFinishing)

        // A later home no longer asks the question: two backs show the farewell dialog, and home
        // finishes after 1500.
        val again = Screens.home()
        again.onBackPressedDispatcher.onBackPressed()
        again.onBackPressedDispatcher.onBackPressed()
        assertTrue(Screens.texts(Screens.latestDialog()).contains("வணக்கம்"))
        Screens.pass(1500)
        assertTrue(again.isFinishing)
    }

    @Test
    fun noToTheRateQuestionOpensFeedback() {
        val home = Screens.home()
        home.onBackPressedDispatcher.onBackPressed()
        home.onBackPressedDispatcher.onBackPressed()
        // No opens the feedback dialog and stores ratecheckval as 1 in MyPref.
        Screens.latestDialog().findViewById<View>(R.id.btnNO).performClick()
        assertTrue(Screens.texts(Screens.latestDialog()).contains("அனுப்பு"))
        assertEquals(1, context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getInt("ratecheckval", 0))
    }

    @Test
    fun fetchedTokenIsRegisteredThenResentAfterVersionRise() {
        prefs.putString(context, "token", "token-1")
        Screens.home()
        val fetch = FirebaseMessaging.getInstance().token
        // After the token fetch completes, nothing is registered: isvalid and fcm_update stay 0,
        // and the register path has no body.
        Screens.until { fetch.isComplete }
        Screens.pass(0)
        assertEquals(listOf(0, 0), listOf(prefs.getInt(context, "isvalid"), prefs.getInt(context, "fcm_update")))
        assertTrue(server.bodies("/apps/fcm_register.php").isEmpty())

        // Once the fetch gives token-2, a start registers it, sets isvalid to 1 and stores the
        // version code 12 as fcm_update.
        Screens.firebaseToken("token-2")
        Screens.home()
        Screens.until { prefs.getInt(context, "isvalid") == 1 && prefs.getInt(context, "fcm_update") == 12 }
        assertEquals("token-2", JSONObject(server.bodies("/apps/fcm_register.php")[0]).getString("token"))

        // A stored fcm_update below the version code makes the next start post the token to the
        // update path and store 12 again.
        prefs.putInt(context, "fcm_update", 11)
        Screens.home()
        Screens.until { prefs.getInt(context, "fcm_update") == 12 }
        assertEquals("token-2", JSONObject(server.bodies("/apps/fcm_update.php")[0]).getString("token"))
    }

    @Test
    fun installReferrerIsParsedAndPostedOnce() {
        val home = Screens.home()
        val details = android.os.Bundle()
        details.putString("install_referrer", "utm_source=a&utm_medium=b&utm_campaign=c")
        // A fake client that is always ready and returns the given referrer string replaces the
        // real one.
        home.referrerClient = object : InstallReferrerClient() {
            override fun isReady() = true
            override fun startConnection(listener: InstallReferrerStateListener) {}
            override fun endConnection() {}
            override fun getInstallReferrer() = ReferrerDetails(details)
        }
        // 0 is the OK response; the body is read right away, so the post is done when the callback
        // returns.
        home.onInstallReferrerSetupFinished(0)
        val sent = JSONArray(server.bodies("/apps/referrer.php")[0]).getJSONObject(0)
        // The utm_source, utm_medium and utm_campaign values arrive as ref, mm and cn in the first
        // object of the array.
        assertEquals(listOf("road_rules", "a", "b", "c", ""), listOf("app", "ref", "mm", "cn", "email").map { sent.getString(it) })
        // referrerCheck 1 records that the referrer was sent.
        assertEquals(1, prefs.getInt(home, "referrerCheck"))
    }

    @Test
    fun failedUpdateGivesToastAndPermissionsAndMetricsAreStored() {
        val home = Screens.home()
        // onActivityResult is called by reflection, with request code 200 and a cancelled result.
        MainActivity::class.java.getDeclaredMethod("onActivityResult", Int::class.java, Int::class.java, Intent::class.java)
            .apply { isAccessible = true }.invoke(home, 200, Activity.RESULT_CANCELED, null)
        assertEquals("Update Failed.... Please try again", ShadowToast.getTextOfLatestToast())
        // Start-up stores the screen's smallestWidth as the text 320.0.
        assertEquals("320.0", prefs.getString(home, "smallestWidth"))
        // With request code 124, a denial gives a toast and keeps per at 0, while a grant sets per
        // to 1.
        home.onRequestPermissionsResult(124, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("Some Permission is Denied", ShadowToast.getTextOfLatestToast())
        assertEquals(0, prefs.getInt(home, "per"))
        home.onRequestPermissionsResult(124, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(1, prefs.getInt(home, "per"))
    }
}
