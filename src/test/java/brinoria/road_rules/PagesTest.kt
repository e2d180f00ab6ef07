/*
 * Checks the screens reached from the home screen's bottom sheets. Screens.sheetItem taps a home
 * tile and then a sheet item, and returns the intent that was started; each test opens that intent
 * and drives the screen by clicks. Paged screens are read through the pno counter and the
 * visibility of the previous and next arrows. Quizzes are read through the mark beside each answer
 * and the score dialog. The grid and swipe menus open Information with a text picked by their ids.
 */
package brinoria.road_rules

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import brinoria.road_rules.R.drawable.right_icon
import brinoria.road_rules.R.drawable.wrong_icon
import brinoria.road_rules.activity.Gridsinglepage
import brinoria.road_rules.activity.Information
import brinoria.road_rules.activity.Question_activity1
import brinoria.road_rules.activity.Swipe_Activity
import brinoria.road_rules.activity.dummy_activity
import brinoria.road_rules.activity.wipe_Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The screens a sub-menu opens: rule pages, picture grid, swipe pages, Information, quizzes. */
@RunWith(RobolectricTestRunner::class)
class PagesTest {
    /**
     * Reads the one-based page counter, such as 1 / 2.
     */
    private fun counter(screen: android.app.Activity) = screen.findViewById<TextView>(R.id.pno).text.toString()

    /**
     * Visibility of the previous arrow, then the next arrow.
     */
    private fun arrows(screen: android.app.Activity) =
        listOf(R.id.img_pre, R.id.img_next).map { screen.findViewById<View>(it).visibility }

    private fun click(screen: android.app.Activity, id: Int) = screen.findViewById<View>(id).performClick()

    @Test
    fun rulePagesCountAndStepWithTheArrows() {
        // Tile 0, item 0 opens two rule pages. On the first page only the next arrow shows.
        val pages = Screens.open<wipe_Activity>(Screens.sheetItem(Screens.home(), 0, 0))
        assertEquals("1 / 2", counter(pages))
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE), arrows(pages))
        // The pager adapter hands out a page's fragment directly, so its text is checked without
        // swiping to it.
        assertTrue(pages.pagerAdapter.getItem(1).requireArguments().getString("")!!.contains("தலைக்கவசம்"))
        click(pages, R.id.img_next)
        assertEquals("2 / 2", counter(pages))
        // On the last page the arrows swap: previous shows and next hides.
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE), arrows(pages))
        click(pages, R.id.img_pre)
        assertEquals("1 / 2", counter(pages))
    }

    @Test
    fun pictureGridTileOpensSwipePagesAtThatItem() {
        // Tile 1, item 0 opens a grid of three picture tiles.
        val grid = Screens.open<Gridsinglepage>(Screens.sheetItem(Screens.home(), 1, 0))
        val tiles = Screens.laidOut(grid.findViewById<RecyclerView>(R.id.grid)) as RecyclerView
        assertEquals(3, tiles.adapter!!.itemCount)
        Screens.tap(tiles, 1)
        val opened = Screens.next(grid)
        // The tap sends grid id 3, the zero-based tile position 1 and the section title.
        assertEquals(listOf(3, 1, "சாலை குறியீடுகள்"), listOf(opened.getIntExtra("id", 0), opened.getIntExtra("pos", 0), opened.getStringExtra("title")))

        val swipe = Screens.open<Swipe_Activity>(opened)
        // Position 1 of 3 shows as 2 / 3. It is a middle page, so both arrows show.
        assertEquals("2 / 3", counter(swipe))
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), arrows(swipe))
        assertTrue(swipe.sectionsPagerAdapter.getItem(1).requireArguments().getString("title")!!.contains("நுழைவு இல்லை"))
        click(swipe, R.id.img_pre)
        assertEquals("1 / 3", counter(swipe))
        // Back on the first page, the previous arrow hides again.
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE), arrows(swipe))
    }

    @Test
    fun informationOpensFromBothMenusAndLoadsHttpsText() {
        val grid = Screens.open<Gridsinglepage>(Screens.sheetItem(Screens.home(), 1, 0))
        // The grid's info item and the swipe screen's settings item both open Information, each
        // passing the text for its own id.
        shadowOf(grid).clickMenuItem(R.id.action_info)
        val fromGrid = Screens.next(grid)
        assertEquals(Information::class.java.name, fromGrid.component!!.className)
        val info = Screens.open<Information>(fromGrid)
        assertTrue(shadowOf(info.webView).lastLoadDataWithBaseURL.data.contains("கட்டாய குறியீடுகள் கடைப்பிடிக்க"))

        val swipe = Screens.open<Swipe_Activity>(Intent(Screens.context, Swipe_Activity::class.java).putExtra("id", 4).putExtra("pos", 0))
        shadowOf(swipe).clickMenuItem(R.id.action_settings)
        val fromSwipe = Screens.next(swipe)
        assertEquals(Information::class.java.name, fromSwipe.component!!.className)
        assertTrue(fromSwipe.getStringExtra("info")!!.contains("எச்சரிக்கை குறியீடுகள்"))

        // Subid 5 has no information text, so the info extra is empty rather than absent.
        val empty = Screens.open<Gridsinglepage>(Intent(Screens.context, Gridsinglepage::class.java).putExtra("subid", 5))
        shadowOf(empty).clickMenuItem(R.id.action_info)
        assertEquals("", Screens.next(empty).getStringExtra("info"))

        // An https info value is loaded as a page rather than as text.
        val page = Screens.open<Information>(Intent(Screens.context, Information::class.java).putExtra("info", "https://example.org/signs"))
        assertEquals("https://example.org/signs", shadowOf(page.webView).lastLoadedUrl)
    }

    @Test
    fun textQuizMarksPicksAndScores() {
        val quiz = Screens.open<Question_activity1>(Screens.sheetItem(Screens.home(), 2, 0))
        val marks = listOf(R.id.img_r1, R.id.img_r2, R.id.img_r3).map { quiz.findViewById<ImageView>(it) }
        // The counter reads question 1 of 2.
        assertEquals("1/2", quiz.findViewById<TextView>(R.id.txt_qno).text.toString())
        click(quiz, R.id.txt_ans1)
        // A right pick shows the tick beside the picked answer only.
        assertEquals(listOf(right_icon, 0, 0), marks.map { Screens.mark(it) })
        click(quiz, R.id.btn_next)
        // Next clears every mark before the second question.
        assertEquals(listOf(0, 0, 0), marks.map { Screens.mark(it) })
        click(quiz, R.id.txt_ans3)
        // A wrong pick marks the picked answer wrong and also ticks the right one, here the second
        // answer.
        assertEquals(listOf(0, right_icon, wrong_icon), marks.map { Screens.mark(it) })
        click(quiz, R.id.btn_next)
        // One right answer of two gives 1/2 in the score dialog, and closing that dialog finishes
        // the quiz.
        assertEquals("1/2", Screens.latestDialog().findViewById<TextView>(R.id.txtWrightQus).text.toString())
        Screens.latestDialog().findViewById<View>(R.id.dialogButtonclose).performClick()
        assertTrue(quiz.isFinishing)
    }

    @Test
    fun pictureQuizMarksPicksAndBackAsksBeforeScoring() {
        val quiz = Screens.open<dummy_activity>(Screens.sheetItem(Screens.home(), 2, 1))
        val marks = listOf(R.id.img_r1, R.id.img_r2, R.id.img_r3, R.id.img_r4).map { quiz.findViewById<ImageView>(it) }
        // Answers here are images, and the first one must have its drawable loaded.
        assertTrue(quiz.findViewById<ImageView>(R.id.img_btn1).drawable != null)
        click(quiz, R.id.img_btn2)
        // Picking the second image, which is wrong, marks it and ticks the first.
        assertEquals(listOf(right_icon, wrong_icon, 0, 0), marks.map { Screens.mark(it) })
        click(quiz, R.id.btn_next)
        click(quiz, R.id.img_btn3)
        assertEquals(listOf(0, 0, right_icon, 0), marks.map { Screens.mark(it) })
        // Back in mid-quiz asks first. Confirming shows the score so far: the first pick was wrong
        // and the second right, so 1/2. pass(0) runs the posted work that shows the dialog, and
        // the quiz stays open behind it.
        quiz.onBackPressedDispatcher.onBackPressed()
        val ask = Screens.latestDialog() as androidx.appcompat.app.AlertDialog
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        Screens.pass(0)
        assertEquals("1/2", Screens.latestDialog().findViewById<TextView>(R.id.txtWrightQus).text.toString())
        assertTrue(!quiz.isFinishing)
    }
}
