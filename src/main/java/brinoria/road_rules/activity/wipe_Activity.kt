/*
 * Shows the pages stored under one parent id as a swipeable ViewPager, with a page counter and
 * previous and next arrows. onCreate reads the id, the start position and the title from the
 * intent, then loads the pages into the companion pageList. It then attaches an adapter that
 * builds a PageFragment for each position, and each fragment renders its page body as HTML in a
 * WebView. pageList must be filled before the adapter is set, because getCount and getItem read
 * it. A page-change listener keeps the counter and arrows matched to the current page, and both
 * back and the toolbar's up arrow finish the activity.
 */
package brinoria.road_rules.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.db.DatabaseHelper
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import model.PageItem
import helper.AnalyticsHelper
import brinoria.road_rules.R

class wipe_Activity : AppCompatActivity() {
    lateinit var pagerAdapter: SectionsPagerAdapter
    lateinit var viewPager: ViewPager
    lateinit var dbController: DatabaseHelper
    lateinit var toolbar: Toolbar
    private var pageId: Int = 0
    /**
     * Used as the zero-based start position of the pager, not as a query key.
     */
    private var categoryId: Int = 0
    lateinit var titleText: String
    lateinit var adsLayout: LinearLayout
    lateinit var prefs: AnalyticsHelper
    private val items: ArrayList<Any> = ArrayList()
    private val backCallback = BackPressCallback()
    lateinit var prevButton: ImageView
    lateinit var nextButton: ImageView
    lateinit var infoIcon: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_swipe_)

        onBackPressedDispatcher.addCallback(this, backCallback)

        prefs = AnalyticsHelper()
        // Stores the int 1 under the key "wipe_Activity" each time the activity is created.
        prefs.putInt(applicationContext, "wipe_Activity", 1)

        val intent = intent
        if (intent != null) {
            // Both extras fall back to 1 when absent, so a missing "cID" opens the second page.
            pageId = intent.getIntExtra("id", 1)
            categoryId = intent.getIntExtra("cID", 1)
            // Calling toString on a missing extra gives the text "null", so titleText is still
            // initialized.
            titleText = intent.getStringExtra("title").toString()
        }

        dbController = DatabaseHelper(this)
        // Must run before the adapter is attached, since getCount and getItem read pageList. It
        // also replaces the list any earlier instance left in the companion.
        pageList = dbController.getSubMenus(pageId)

        adsLayout = findViewById(R.id.ads_lay)
        infoIcon = findViewById(R.id.info)
        infoIcon.visibility = View.INVISIBLE
        toolbar = findViewById(R.id.toolbar)
        // Blanked so only the custom TextView shows the title and the toolbar does not repeat it.
        toolbar.title = ""
        val titleTextView: TextView = findViewById(R.id.txt)
        titleTextView.text = titleText
        setSupportActionBar(toolbar)

        prevButton = findViewById(R.id.img_pre)
        nextButton = findViewById(R.id.img_next)

        // The !! relies on setSupportActionBar having just installed the toolbar as the action
        // bar.
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        initEmpty()
        pagerAdapter = SectionsPagerAdapter(supportFragmentManager)
        viewPager = findViewById(R.id.container)
        viewPager.adapter = pagerAdapter
        // ViewPager clamps out-of-range values, so a start position of 7 with 5 pages opens the
        // last page.
        viewPager.currentItem = categoryId

        val pno: TextView = findViewById(R.id.pno)
        // For example, currentItem 2 with 5 pages displays "3 / 5".
        pno.text = (viewPager.currentItem + 1).toString() + " / " + pageList.size

        // The first page hides the previous arrow, the last page hides the next arrow, and every
        // other page shows both. A single page hides both.
        when {
            viewPager.currentItem == 0 -> {
                prevButton.visibility = View.INVISIBLE
                nextButton.visibility = if (pageList.size > 1) View.VISIBLE else View.INVISIBLE
            }
            pageList.size == viewPager.currentItem + 1 -> {
                nextButton.visibility = View.INVISIBLE
                prevButton.visibility = View.VISIBLE
            }
            else -> {
                prevButton.visibility = View.VISIBLE
                nextButton.visibility = View.VISIBLE
            }
        }

        // onPageSelected fires for swipes and for the arrow clicks below, so the counter and
        // arrows update either way.
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                println("onPageScrolled")
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            @SuppressLint("SetTextI18n")
            override fun onPageSelected(page: Int) {
                val pno: TextView = findViewById(R.id.pno)
                val currentPageNumber: Int = page + 1
                pno.text = "$currentPageNumber / ${pageList.size}"

                when {
                    page == 0 -> {
                        prevButton.visibility = View.INVISIBLE
                        nextButton.visibility = View.VISIBLE
                    }
                    pageList.size == page + 1 -> {
                        nextButton.visibility = View.INVISIBLE
                        prevButton.visibility = View.VISIBLE
                    }
                    else -> {
                        prevButton.visibility = View.VISIBLE
                        nextButton.visibility = View.VISIBLE
                    }
                }
            }
        })

        // The arrow is hidden on the first page, and ViewPager clamps the value anyway.
        prevButton.setOnClickListener(View.OnClickListener { view ->
            viewPager.currentItem = viewPager.currentItem - 1
        })

        nextButton.setOnClickListener(View.OnClickListener { view ->
            viewPager.currentItem = viewPager.currentItem + 1
        })

        val fab: FloatingActionButton = findViewById(R.id.fab)
        fab.setOnClickListener(SnackbarClickListener())
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * The up arrow goes through the dispatcher to backCallback, which finishes the activity. Then,
     * because the id is not action_settings, it also falls through to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id: Int = item.itemId
        if (id == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
        }

        return if (id == R.id.action_settings) {
            true
        } else super.onOptionsItemSelected(item)
    }

    /**
     * Enabled from construction, so it takes every back press and simply finishes.
     */
    private inner class BackPressCallback : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            finish()
        }
    }

    /**
     * With this behavior only the visible fragment reaches the resumed state. The !! throws if a
     * null manager is passed.
     */
    inner class SectionsPagerAdapter(fm: FragmentManager?) : FragmentPagerAdapter(fm!!, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount(): Int {
            return pageList.size
        }

        /**
         * Called only for positions the FragmentManager holds no fragment for. It reads pageList
         * as it is at call time.
         */
        override fun getItem(position: Int): Fragment {
            return PageFragment.newInstance(
                pageList[position].title, pageList[position].body)
        }
    }

    private fun initEmpty() {
    }

    class PageFragment : Fragment() {
        companion object {
            private val titleArgKey: String = ""
            private val bodyArgKey: String = ""

            /**
             * The title and body both go into the arguments bundle, but onCreateView reads back
             * only the entry under bodyArgKey.
             */
            fun newInstance(title: String?, body: String?): PageFragment {
                val fragment = PageFragment()
                val args = Bundle()
                args.putString(titleArgKey, title)
                args.putString(bodyArgKey, body)
                fragment.setArguments(args)
                return fragment
            }
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val view = inflater.inflate(brinoria.road_rules.R.layout.fragment_swipe_, container, false)
            val bodyTextView = view.findViewById<WebView>(brinoria.road_rules.R.id.webViewTitle)
            // A null body passed to newInstance makes the !! throw here.
            bodyTextView.loadData(arguments!!.getString(bodyArgKey)!!, "text/html; charset=utf-8", "utf-8")

            // Loading with the asset base URL lets relative links and images in the HTML resolve
            // against the app's assets folder.
            bodyTextView.loadDataWithBaseURL("file:///android_asset/", arguments!!.getString(bodyArgKey)!!, "text/html", "utf-8", null)
            bodyTextView.setOnLongClickListener(PageLongClickListener())
            return view
        }

        class PageLongClickListener : View.OnLongClickListener {
            /**
             * Returning true consumes the long press, so the WebView's own long-press handling
             * does not run.
             */
            override fun onLongClick(v: View): Boolean {
                return true
            }
        }
    }

    class SnackbarClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            // The snackbar is anchored to the clicked view, and the action with a null listener
            // does nothing when tapped.
            Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG).setAction("Action", null).show()
        }
    }

    // Pages shared with the pager adapter and page listener
    companion object {
        /**
         * Overwritten by each onCreate, so the adapter and the listener read whatever the latest
         * instance stored.
         */
        lateinit var pageList: List<PageItem>
    }

}
