/*
 * Runs a multiple-choice quiz over the question rows that the database returns for one subtitle
 * id. The cursor c is the shared state. loadQuestion copies its current row into the string fields
 * and views, and onClick grades a tapped option against cAns, then locks all three options.
 * advanceQuestion clears the marks, moves the cursor and reloads. Both the back gesture and the
 * toolbar home button go through confirmEndQuiz. showScoreDialog reports correctCount against the
 * row count and finishes the activity when its close button is tapped.
 */
package brinoria.road_rules.activity

import android.annotation.SuppressLint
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

class Question_activity1 : AppCompatActivity(), View.OnClickListener {
    private var subId = 0
    private var quizId = 0
    private var categoryId = 0
    private var questionCount = 0
    /**
     * Goes up by at most one per question, because every branch of onClick makes all three options
     * unclickable after the first tap.
     */
    private var correctCount = 0
    private val context: Context = this
    private var handler = Handler()

    /**
     * The cursor position is the current question: position 2 in a cursor of 10 rows is shown as
     * "3/10". It stays open until onDestroy.
     */
    lateinit var c: Cursor
    lateinit var question: String
    // Asset path of the question image
    lateinit var ansA: String
    lateinit var ansB: String
    lateinit var ansC: String
    lateinit var ansD: String
    lateinit var cAns: String
    lateinit var img2: TextView
    lateinit var img3: TextView
    lateinit var img4: TextView
    lateinit var img1: ImageView
    lateinit var next: TextView
    lateinit var img_r1: ImageView
    lateinit var img_r2: ImageView
    lateinit var img_r3: ImageView
    lateinit var tit: String
    lateinit var questionno: TextView
    lateinit var txt1: TextView
    lateinit var dbcontroller: DatabaseHelper
    lateinit var toolbar: Toolbar
    lateinit var container: LinearLayout


    /**
     * Enabled from creation, so every back press asks for confirmation instead of closing the
     * screen directly.
     */
    private val backPressedCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            confirmEndQuiz()
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must pick a button. The negative one only
     * dismisses the dialog and the quiz carries on. The positive one opens the score dialog, whose
     * close button ends the activity.
     */
    fun confirmEndQuiz() {
        val builder = AlertDialog.Builder(context)
        builder.setCancelable(false)
        builder.setMessage("நீங்கள் வினா விடை விட்டு வெளியேற வேண்டுமா ?")
        val noLabel = "இல்லை"
        builder.setNegativeButton(noLabel) { di, i ->
            di.dismiss()
        }
        builder.setPositiveButton("ஆம்") { di2, i2 ->
            showScoreDialog()
        }
        builder.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // c is lateinit, so this relies on onCreate having assigned the cursor.
        c.close()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_question_activity1)
        val intent = intent
        if (intent != null) {
            // Each missing extra falls back to 1. Of these three ids, only subId is used here, to
            // select the question rows.
            quizId = intent.getIntExtra("id", 1)
            subId = intent.getIntExtra("subid", 1)
            categoryId = intent.getIntExtra("cID", 1)
            // String concatenation turns a missing title into the text "null" rather than an empty
            // string.
            tit = "" + intent.getStringExtra("title")
        }
        dbcontroller = DatabaseHelper(this)
        c = dbcontroller.getQuizBySubtitle(subId)

        // The total is read once and shown alongside correctCount in the score dialog.
        questionCount = c.count

        // loadQuestion reads the current row, so the cursor must sit on the first row before the
        // first call. This needs at least one row for the subtitle.
        c.moveToFirst()

        container = findViewById<View>(R.id.add) as LinearLayout
        // Registering with this activity as lifecycle owner ties the callback to the activity's
        // lifetime.
        onBackPressedDispatcher.addCallback(this, this.backPressedCallback)
        toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        toolbar.title = ""
        (findViewById<View>(R.id.txt) as TextView).text = tit
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        questionno = findViewById(R.id.txt_qno)
        txt1 = findViewById(R.id.txt_qus)
        img1 = findViewById(R.id.img_view1)
        img2 = findViewById(R.id.txt_ans1)
        img2?.setOnClickListener(this)
        img3 = findViewById(R.id.txt_ans2)
        img3?.setOnClickListener(this)
        img4 = findViewById(R.id.txt_ans3)
        img4?.setOnClickListener(this)
        next = findViewById(R.id.btn_next)
        next?.setOnClickListener(this)
        img_r1 = findViewById(R.id.img_r1)
        img_r2 = findViewById(R.id.img_r2)
        img_r3 = findViewById(R.id.img_r3)
        loadQuestion()


    }


    @SuppressLint("SetTextI18n")
    private fun loadQuestion() {
        // The position is zero-based, hence the + 1.
        questionno.text = "${c.position + 1}/${c.count}"

        question = c.getString(c.getColumnIndexOrThrow("question"))
        ansA = c.getString(c.getColumnIndexOrThrow("image"))
        ansB = c.getString(c.getColumnIndexOrThrow("ans1"))
        ansC = c.getString(c.getColumnIndexOrThrow("ans2"))
        ansD = c.getString(c.getColumnIndexOrThrow("ans3"))
        cAns = c.getString(c.getColumnIndexOrThrow("correct_ans"))

        txt1.text = question

        // If the asset cannot be opened, ims stays null and is not closed. The text fields are
        // still filled below.
        var ims: InputStream?
        try {
            ims = assets.open(ansA)
        } catch (ex: IOException) {
            ex.printStackTrace()
            ims = null
        }

        val drawable = BitmapFactory.decodeStream(ims)
        ims?.close()
        img1.setImageBitmap(drawable)
        img2.text = ansB
        img3.text = ansC
        img4.text = ansD
    }

    @SuppressLint("WrongViewCast")
    override fun onClick(v: View) {


        // Views are matched by identity in separate if blocks. Only one of them can match the
        // clicked view.
        if (v === next) {
            advanceQuestion()
        }

        if (v === img2) {

            // The tick for the correct option is drawn first. A wrong tap then puts the wrong icon
            // on the tapped option, so both marks show. Example: if cAns equals ansC and img2 is
            // tapped, img_r2 gets the tick and img_r1 the wrong icon.
            markAnswer()

                // Answers are compared as text. correct_ans must equal one of ans1 to ans3
                // exactly, or no option gets a tick and every tap counts as wrong.
                if (cAns == ansB) {

                    correctCount = correctCount+1
                    img_r1.visibility = View.VISIBLE
                    img_r1.setBackgroundResource(R.drawable.right_icon)

                    img2.isClickable = false
                    img3.isClickable = false
                    img4.isClickable = false


                } else {


                    img2.isClickable = false
                    img3.isClickable = false
                    img4.isClickable = false

                    img_r1.visibility = View.VISIBLE
                    img_r1.setBackgroundResource(R.drawable.wrong_icon)


                }

        }

        if (v === img3) {

            markAnswer()

                if (cAns == ansC) {

                    correctCount = correctCount +1
                    img_r2.visibility = View.VISIBLE
                    img_r2.setBackgroundResource(R.drawable.right_icon)

                    img2.isClickable = false
                    img3.isClickable = false
                    img4.isClickable = false

                } else {


                    img2.isClickable = false
                    img3.isClickable = false
                    img4.isClickable = false

                    img_r2.visibility = View.VISIBLE
                    img_r2.setBackgroundResource(R.drawable.wrong_icon)


                }


        }
        if (v === img4)
        {

            markAnswer()

                if (cAns == ansD) {


                    correctCount = correctCount+1
                    img_r3.visibility = View.VISIBLE
                    img_r3.setBackgroundResource(R.drawable.right_icon)

                    img2.isClickable = false
                    img3.isClickable = false
                    img4.isClickable = false

                } else {


                    img2.isClickable = false
                    img3.isClickable = false
                    img4.isClickable = false
                    img_r3.visibility = View.VISIBLE
                    img_r3.setBackgroundResource(R.drawable.wrong_icon)


                }


        }

    }


    // Shows the tick next to the correct answer
    private fun markAnswer() {
        // A when expression takes the first match only. If two options carry the same text as
        // cAns, only the earlier one gets the tick.
        when (cAns) {
            ansB -> {
                img_r1.visibility = View.VISIBLE
                img_r1.setBackgroundResource(R.drawable.right_icon)
            }
            ansC -> {
                img_r2.visibility = View.VISIBLE
                img_r2.setBackgroundResource(R.drawable.right_icon)
            }
            ansD -> {
                img_r3.visibility = View.VISIBLE
                img_r3.setBackgroundResource(R.drawable.right_icon)
            }
        }
    }

    private fun advanceQuestion() {
        // On the last row the cursor does not move. The score dialog opens over the screen, and
        // the reset and reload below still run for that same last row.
        if (!c.isLast) {
            c.moveToNext()
        } else {
            showScoreDialog()
        }
        // Marks are hidden and options re-enabled before loading, so each question starts
        // unanswered.
        img_r1.visibility = View.INVISIBLE
        img_r2.visibility = View.INVISIBLE
        img_r3.visibility = View.INVISIBLE
        img2.isClickable = true
        img3.isClickable = true
        img4.isClickable = true
        loadQuestion()
    }

    private fun showScoreDialog() {
        val dialog = Dialog(context)
        dialog.setContentView(R.layout.score_dialog)
        val txt = dialog.findViewById<TextView>(R.id.txtWrightQus)
        // Example: 7 correct taps over 10 rows shows "7/10". Questions passed with Next without a
        // tap add nothing to correctCount.
        txt.text = "$correctCount/${c.count}"
        // Closing the dialog also finishes the activity, so the score dialog is the end of the
        // quiz.
        dialog.findViewById<ImageView>(R.id.dialogButtonclose).setOnClickListener {
            dialog.dismiss()
            finish()
        }
        dialog.show()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returns true without inflating a menu, so no menu items are added here.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        // The toolbar's up arrow asks the same confirmation as the back gesture. The call then
        // still falls through to the superclass.
        if (itemId == android.R.id.home) {
            confirmEndQuiz()
        }
        // Only action_settings is consumed here, with no action attached.
        return if (itemId == R.id.action_settings) true else super.onOptionsItemSelected(item)
    }


    companion object
}
