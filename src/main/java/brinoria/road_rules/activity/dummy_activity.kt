/*
 * Runs a four-option picture quiz for one subtitle. onCreate reads the subtitle from the launching
 * intent, queries its questions into a cursor and binds the views, then loadQuestion shows the row
 * under the cursor with four option images read from assets. A tap on an option goes to onClick,
 * which reveals the correct option, marks the chosen one, adds to score on a match and locks all
 * options; the next button moves the cursor and reloads. The cursor and score are shared by these
 * methods, and the cursor stays open until onDestroy. Back, the up arrow and the last question all
 * lead to the score dialog, whose close button ends the activity.
 */
package brinoria.road_rules.activity

import android.app.Dialog
import android.content.Context
import android.database.Cursor
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import app.db.DatabaseHelper

import brinoria.road_rules.R

import java.io.IOException
import java.io.InputStream

class dummy_activity : AppCompatActivity(), View.OnClickListener {
    private var id = 0
    /**
     * Selects which quiz rows are loaded; it is the only intent value passed to the query.
     */
    private var subId = 0
    private var cId = 0

    lateinit var tit: String
    lateinit var dbcontroller: DatabaseHelper
    lateinit var c: Cursor
    private val context: Context = this

    lateinit var toolbar: Toolbar
    lateinit var next: TextView
    lateinit var question: String
    lateinit var ansA: String
    lateinit var ansB: String
    lateinit var ansC: String
    lateinit var ansD: String
    lateinit var cAns: String
    private var count = 0
    /**
     * Number of correctly answered questions, raised only in onClick and shown over the cursor's
     * row count.
     */
    private var score = 0
    lateinit var txt1: TextView
    lateinit var questionno: TextView
    lateinit var img1: ImageView
    lateinit var img2: ImageView
    lateinit var img3: ImageView
    lateinit var img4: ImageView
    lateinit var img_r1: ImageView
    lateinit var img_r2: ImageView
    lateinit var img_r3: ImageView
    lateinit var img_r4: ImageView
    lateinit var addLayout: LinearLayout
    private val handler = Handler()

    // Back press asks before leaving the quiz
    private val backCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            showQuitDialog()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Each missing int extra falls back to 1, and a missing title becomes the text null
        // through the string template.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dummy_activity)

        val extras = intent
        if (extras != null) {
            id = extras.getIntExtra("id", 1)
            subId = extras.getIntExtra("subid", 1)
            cId = extras.getIntExtra("cID", 1)
            tit = "${extras.getStringExtra("title")}"
        }

        dbcontroller = DatabaseHelper(this)
        // loadQuestion reads from the current row, so the query must return at least one question
        // for the first load to work.
        c = dbcontroller.getQuizBySubtitle(subId)
        count = c.count
        c.moveToFirst()

        // Back handler
        onBackPressedDispatcher.addCallback(this, backCallback)

        addLayout = findViewById(R.id.add)

        // Toolbar setup
        toolbar = findViewById(R.id.toolbar)
        // The toolbar's own title is blanked because the title is shown in the separate txt view
        // instead.
        toolbar.title = ""
        findViewById<TextView>(R.id.txt).text = tit
        setSupportActionBar(toolbar)

        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        questionno = findViewById(R.id.txt_qno)
        txt1 = findViewById(R.id.txt_qus)
        img1 = findViewById(R.id.img_btn1)
        img1.setOnClickListener(this)
        img2 = findViewById(R.id.img_btn2)
        img2.setOnClickListener(this)
        img3 = findViewById(R.id.img_btn3)
        img3.setOnClickListener(this)
        img4 = findViewById(R.id.img_btn4)
        img4.setOnClickListener(this)
        next = findViewById(R.id.btn_next)
        next.setOnClickListener(this)

        img_r1 = findViewById(R.id.img_r1)
        img_r2 = findViewById(R.id.img_r2)
        img_r3 = findViewById(R.id.img_r3)
        img_r4 = findViewById(R.id.img_r4)

        loadQuestion()
    }

    /**
     * Reveals the tick on the first option whose asset name equals cAns, checked A to D; if none
     * matches, no tick is shown.
     */
    private fun highlightCorrectAnswer() {
        when {
            ansA == cAns -> img_r1.apply {
                visibility = View.VISIBLE
                setBackgroundResource(R.drawable.right_icon)
            }
            ansB == cAns -> img_r2.apply {
                visibility = View.VISIBLE
                setBackgroundResource(R.drawable.right_icon)
            }
            ansC == cAns -> img_r3.apply {
                visibility = View.VISIBLE
                setBackgroundResource(R.drawable.right_icon)
            }
            ansD == cAns -> img_r4.apply {
                visibility = View.VISIBLE
                setBackgroundResource(R.drawable.right_icon)
            }
        }
    }

    /**
     * On the last row the cursor does not move, so the same question is reset and redrawn behind
     * the score dialog, which cannot be cancelled and finishes the activity when closed.
     */
    private fun goToNextQuestion() {
        if (!c.isLast) {
            c.moveToNext()
        } else {
            showScoreDialog()
        }

        // Icons are hidden and options unlocked here because onClick locked them after the
        // previous answer.
        img_r1.visibility = View.INVISIBLE
        img_r2.visibility = View.INVISIBLE
        img_r3.visibility = View.INVISIBLE
        img_r4.visibility = View.INVISIBLE
        img1.isClickable = true
        img2.isClickable = true
        img3.isClickable = true
        img4.isClickable = true
        loadQuestion()
    }

    private fun showScoreDialog() {
        // Neither back nor an outside tap dismisses this dialog, so its close button is the only
        // way out and it always ends the activity.
        val dialog = Dialog(context)
        dialog.setContentView(R.layout.score_dialog)
        dialog.setCancelable(false)

        val txtWrightQus = dialog.findViewById<TextView>(R.id.txtWrightQus)
        // Shows correct answers over all questions, for example 7/20, even when the quiz is left
        // early.
        txtWrightQus.text = "$score/${c.count}"

        val dialogButton = dialog.findViewById<ImageView>(R.id.dialogButtonclose)
        dialogButton.setOnClickListener {
            dialog.dismiss()
            finish()
        }
        dialog.show()
    }

    private fun loadQuestion() {
        // Cursor positions start at 0, so the first of 10 rows shows as 1/10.
        questionno.text = "${c.position + 1}/${c.count}"
        question = c.getString(c.getColumnIndexOrThrow("question"))
        // Each option column holds an asset path, and the correct answer is matched by comparing
        // cAns with these same strings.
        ansA = c.getString(c.getColumnIndexOrThrow("image"))
        ansB = c.getString(c.getColumnIndexOrThrow("ans1"))
        ansC = c.getString(c.getColumnIndexOrThrow("ans2"))
        ansD = c.getString(c.getColumnIndexOrThrow("ans3"))
        cAns = c.getString(c.getColumnIndexOrThrow("correct_ans"))

        txt1.text = question

        var ims: InputStream? = null
        // A missing asset is only printed, and loading goes on with the next option.
        try { ims = assets.open(ansA) } catch (e: IOException) { e.printStackTrace() }
        var d = BitmapFactory.decodeStream(ims)
        ims?.close()
        img1.setImageBitmap(d)

        // Cleared before each open so a failed open cannot hand the stream closed above to
        // decodeStream.
        ims = null
        try { ims = assets.open(ansB) } catch (e: IOException) { e.printStackTrace() }
        d = BitmapFactory.decodeStream(ims)
        ims?.close()
        img2.setImageBitmap(d)

        ims = null
        try { ims = assets.open(ansC) } catch (e: IOException) { e.printStackTrace() }
        d = BitmapFactory.decodeStream(ims)
        ims?.close()
        img3.setImageBitmap(d)

        ims = null
        try { ims = assets.open(ansD) } catch (e: IOException) { e.printStackTrace() }
        d = BitmapFactory.decodeStream(ims)
        ims?.close()
        img4.setImageBitmap(d)
    }

    fun showQuitDialog() {
        // Not cancellable, so the user must choose; Yes shows the score dialog, which then
        // finishes the activity.
        val builder = AlertDialog.Builder(context, )
        builder.setCancelable(false)
        builder.setMessage("நீங்கள் வினா விடை விட்டு வெளியேற வேண்டுமா ?")
            .setNegativeButton("இல்லை") { dialog, _ -> dialog.dismiss() }
            .setPositiveButton("ஆம்") { _, _ -> showScoreDialog() }
        builder.show()
    }

    /**
     * Returns true without adding items, so no menu entries appear beside the up arrow.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean = true

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The up arrow asks before leaving, like the back callback, and then still falls through
        // to the superclass handler.
        if (id == android.R.id.home) showQuitDialog()
        return if (id == R.id.action_settings) true else super.onOptionsItemSelected(item)
    }

    /**
     * The cursor opened in onCreate is released here, after which no method may read from it.
     */
    override fun onDestroy() { super.onDestroy(); c.close() }

    companion object {}

    override fun onClick(v: View) {
        // Next needs no answer first; skipping a question leaves score unchanged.
        if (v === next) goToNextQuestion()
        if (v == img1) {
            // The correct option is revealed before the chosen one is marked, so when option A is
            // wrong and C is right, img_r3 shows a tick and img_r1 a cross.
            highlightCorrectAnswer()
            if (cAns == ansA) {
                ++score
                img_r1.visibility = View.VISIBLE
                img_r1.setBackgroundResource(R.drawable.right_icon)
                // Locking all four options after any answer stops a second tap from scoring the
                // same question again.
                img1.isClickable = false; img2.isClickable = false; img3.isClickable = false; img4.isClickable = false
            } else {
                img1.isClickable = false; img2.isClickable = false; img3.isClickable = false; img4.isClickable = false
                img_r1.visibility = View.VISIBLE
                img_r1.setBackgroundResource(R.drawable.wrong_icon)
            }
        }
        if (v == img2) {
            // Same handling as option A, with ansB and img_r2.
            highlightCorrectAnswer()
            if (cAns == ansB) {
                ++score
                img_r2.visibility = View.VISIBLE
                img_r2.setBackgroundResource(R.drawable.right_icon)
                img1.isClickable = false; img2.isClickable = false; img3.isClickable = false; img4.isClickable = false
            } else {
                img1.isClickable = false; img2.isClickable = false; img3.isClickable = false; img4.isClickable = false
                img_r2.visibility = View.VISIBLE
                img_r2.setBackgroundResource(R.drawable.wrong_icon)
            }
        }
        if (v == img3) {
            // Same handling as option A, with ansC and img_r3.
            highlightCorrectAnswer()
            if (cAns == ansC) {
                ++score
                img_r3.visibility = View.VISIBLE
                img_r3.setBackgroundResource(R.drawable.right_icon)
                img1.isClickable = false; img2.isClickable = false; img3.isClickable = false; img4.isClickable = false
            } else {
                img1.isClickable = false; img2.isClickable = false; img3.isClickable = false; img4.isClickable = false
                img_r3.visibility = View.VISIBLE
                img_r3.setBackgroundResource(R.drawable.wrong_icon)
            }
        }
        if (v == img4) {
            // Same handling as option A, with ansD and img_r4.
            highlightCorrectAnswer()
            if (cAns == ansD) {
                ++score
                img_r4.visibility = View.VISIBLE
                img_r4.setBackgroundResource(R.drawable.right_icon)
                img1.isClickable = false; img2.isClickable = false; img3.isClickable = false; img4.isClickable = false
            } else {
                img1.isClickable = false; img2.isClickable = false; img3.isClickable = false; img4.isClickable = false
                img_r4.visibility = View.VISIBLE
                img_r4.setBackgroundResource(R.drawable.wrong_icon)
            }
        }
    }
}
