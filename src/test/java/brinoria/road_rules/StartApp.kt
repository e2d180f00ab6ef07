package brinoria.road_rules

import brinoria.road_rules.activity.Intro_Page
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * The start (README): opens the launcher activity as the manifest declares it, lets the splash
 * pass and prints the screen it reaches. Run on its own, it is not one of the tests.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val context = Screens.context
        Screens.firebase()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val intro = Robolectric.buildActivity(Intro_Page::class.java, launch).setup().get()
        println("== " + intro.javaClass.simpleName + ": " + Screens.texts(intro))
        Screens.pass(1500)
        val home = Screens.open<android.app.Activity>(Screens.next(intro))
        println("== " + home.javaClass.simpleName + ": " + Screens.texts(home))
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { println("== dialog on top: " + Screens.texts(it)) }
    }
}
