/*
 * Lists notifications stored in the noti_cal SQLite table and lets the user open one or delete a
 * selection. loadNotifications reads the rows newest first into parallel arrays and a list of
 * maps, and NotiAdapter draws one list row per map. Tapping a row outside selection mode sets its
 * isclose to 1 and starts ST_Activity. Long press, the refresh item and the all/none items enter
 * selection mode, which is held in selectionMode, singleSelect, allSelected, checkedStates and
 * whereClause. The delete item hands whereClause to showDeleteDialog, which deletes the rows,
 * clears that state and reloads; back and home also clear it.
 */
package brinoria.road_rules.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.Toolbar

import app.db.DatabaseHelper
import drawable.AppConfig
import drawable.LetterIconFactory
import brinoria.road_rules.R
import helper.AnalyticsHelper

class Noti_Fragment : AppCompatActivity() {
    /**
     * Loaded from the asset font in onCreate and applied only to the R.id.text view.
     */
    lateinit var	typeface:Typeface
    /**
     * Opened on "myDB" in onCreate and closed in onDestroy; every query, update and delete in this
     * class goes through it.
     */
    lateinit var	database:SQLiteDatabase
    /**
     * True while row checkboxes are shown. getView derives checkbox visibility from it, and a row
     * click then toggles selection instead of opening the notification.
     */
    var selectionMode = false
    /**
     * Set to true only by action_all. When action_delete runs, true makes the dialog delete every
     * row (type 1) rather than the listed ids (type 0).
     */
    var allSelected = false
    /**
     * Position of the last long-pressed row; with singleSelect it is the only row left checked
     * when checkedStates is rebuilt.
     */
    var selectedPosition = 0
    lateinit var db:DatabaseHelper
    /**
     * These parallel arrays are refilled by loadNotifications with one entry per cursor row, so
     * index i matches list position i and items[i].
     */
    lateinit var msgTimes:Array<String?>
    lateinit var messages:Array<String?>
    lateinit var msgTypes:Array<String?>
    lateinit var bms:Array<String?>
    lateinit var urls:Array<String?>
    lateinit var ntypes:Array<String?>
    private var hasItems = false
    /**
     * Set by a long press and cleared by every reset; it decides whether checkedStates marks one
     * row or follows allSelected.
     */
    var singleSelect = false
    lateinit var titles:Array<String?>
    /**
     * Row ids in cursor order, highest first; action_all builds whereClause from them.
     */
    lateinit var ids:IntArray
    /**
     * 1 when notify_mark holds a row with the same id, else 0.
     */
    lateinit var isMarked:IntArray
    /**
     * The isclose column per row; 1 draws the row white and any other value draws it tinted.
     */
    lateinit var isClosed:IntArray
    lateinit var rowPositions:IntArray
    /**
     * Used by the create, select and update statements; showDeleteDialog names noti_cal directly
     * in its delete statements.
     */
    var tableName = "noti_cal"
    /**
     * Each selected row appends " or id='<id>'" and deselecting removes that text again. For
     * example, selecting ids 7 then 3 gives " or id='7' or id='3'", which showDeleteDialog trims
     * to "id='7' or id='3'". Empty means nothing is selected, and action_delete then does nothing.
     */
    var whereClause = ""
    lateinit var preferenceStore:AnalyticsHelper
    lateinit var noNotificationLayout: RelativeLayout
    private val config = AppConfig.DEFAULT
    /**
     * 1 after loading an empty table, 0 otherwise; action_refresh enters selection mode only while
     * it is 0.
     */
    private var emptyState = 0
    /**
     * Assigned in onCreateOptionsMenu. The click and key handlers read it to swap toolbar items,
     * so they depend on the menu having been created.
     */
    lateinit var menu:Menu
    /**
     * One flag per items entry, read by getView to set each checkbox. Every selection reset
     * replaces it with a fresh all-false array of the current size.
     */
    lateinit var checkedStates:BooleanArray
    /**
     * Assigned only in the non-empty branch of loadNotifications, so an empty reload leaves the
     * previous list in place.
     */
    lateinit var items:ArrayList<HashMap<String, Any>>
        private set
    lateinit var inflater:LayoutInflater
    lateinit var adapter:NotiAdapter
    lateinit var adsLayout: LinearLayout
    lateinit var listView:ListView
    /**
     * Registered in onCreate; it finishes the activity whenever the dispatcher delivers a back
     * press to it.
     */
    private val backPressCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            finish()
        }
    }
    /**
     * Draws items as notify_item rows. At bind time it reads the outer state (selectionMode,
     * checkedStates, isMarked, isClosed), so callers first change that state and then call
     * notifyDataSetChanged.
     */
    inner class NotiAdapter(context:Context?, textViewResourceId:Int, objects:ArrayList<HashMap<String, Any>>?) : ArrayAdapter<HashMap<String, Any>>(context!!, textViewResourceId, objects!!) {

        /**
         * Reassigned on every getView call, so it holds the ViewHolder of the most recently bound
         * row.
         */
        private lateinit var holder:ViewHolder

        override fun getView( position:Int,  convertView:View?,  parent:ViewGroup):View {
            var convertView = convertView

            // A new row inflates notify_item and caches its four views in a ViewHolder stored as
            // the view tag; a recycled row reads that tag instead of searching the views again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.notify_item, null)

                holder = ViewHolder()
                holder.titleView = convertView!!.findViewById<View>(R.id.textView1) as TextView
                holder.timeView = convertView.findViewById<View>(R.id.time_txt) as TextView
                holder.imageView = convertView.findViewById<View>(R.id.image_view) as ImageView
                holder.checkBox = convertView.findViewById<View>(R.id.checkk) as AppCompatCheckBox
                convertView.tag = holder

            } else {
                holder = convertView.tag as ViewHolder
            }
            // Marked rows skip this step, but the check further down sets checkbox visibility for
            // every row anyway.
            if (!(isMarked[position] == 1)) {
                if (!selectionMode) {
                    holder.checkBox.visibility = View.GONE
                } else
                    holder.checkBox.visibility = View.VISIBLE
            }

            val generator = config!!.getColor()
            // The icon text is the 1-based position, so the top row shows "1" and the fifth row
            // shows "5".
            val drawable = LetterIconFactory.getInstance().getLetterDrawable("" + (position + 1), generator, 15)
            holder.imageView.setImageDrawable(drawable)

            // Recycled views keep the checkbox state of the row they last showed, so it is reset
            // from checkedStates on every bind.
            holder.checkBox.isChecked = checkedStates[position]

            holder.titleView.text = "" + items[position]["bm"]

            // loadNotifications always joins date and time with a comma, so dats[1] exists; it is
            // the time column as long as the date itself has no comma. For "D,14:05" the row shows
            // D, five spaces, then "02:05 PM".
            val dats = items[position]["msgTime"].toString().split(",").toTypedArray()
            val time = formatTime(dats[1])
            Log.e("timeeee",dats[1]+"hai"+time)
            holder.timeView.text = dats[0] + "     " + time

            if (!selectionMode) {
                holder.checkBox.visibility = View.GONE
            } else
                holder.checkBox.visibility = View.VISIBLE

            // The checkbox has already toggled when this runs. Checking appends the row's id
            // fragment to whereClause and unchecking removes it by text replacement; the toolbar
            // switches to the delete and select-all items.
            holder.checkBox.setOnClickListener { v2->
                allSelected = false
                val item = menu.findItem(R.id.action_delete)
                val item1 = menu.findItem(R.id.action_refresh)
                val item2 = menu.findItem(R.id.action_all)
                val item3 = menu.findItem(R.id.action_no)
                item.isVisible = true
                item3.isVisible = false
                item2.isVisible = true
                item1.isVisible = false
                if ((v2 as CheckBox).isChecked) {
                    checkedStates[position] = true
                    whereClause = whereClause + " or id='" + items[position]["idd"] + "'"
                } else {
                    checkedStates[position] = false
                    whereClause = whereClause.replace(" or id='" + items[position]["idd"] + "'", "")
                }
            }
           // Rows are white once opened (isclose 1) and tinted otherwise; the click handler below
           // sets the flag to 1.
           if (isClosed[position]==1)
               convertView.setBackgroundColor(Color.parseColor("#FFFFFF"))
           else
               convertView.setBackgroundColor(Color.parseColor("#B2DFDB"))

            // In selection mode (checkbox visible) a click toggles the row exactly as the checkbox
            // does. Otherwise it opens the notification and marks it closed.
            convertView.setOnClickListener { v->
                allSelected = false

                if (holder.checkBox.visibility == View.VISIBLE) {

                    val item = menu.findItem(R.id.action_delete)
                    val item1 = menu.findItem(R.id.action_refresh)
                    val item2 = menu.findItem(R.id.action_all)
                    val item3 = menu.findItem(R.id.action_no)
                    item.isVisible = true
                    item3.isVisible = false
                    item2.isVisible = true
                    item1.isVisible = false
                    val checkBox = v.findViewById<View>(R.id.checkk) as AppCompatCheckBox

                    if (!checkBox.isChecked) {

                        checkBox.isChecked = true
                        checkedStates[position] = true
                        whereClause = whereClause + " or id='" + items[position]["idd"] + "'"
                    } else {
                        checkBox.isChecked = false
                        checkedStates[position] = false
                        whereClause = whereClause.replace(" or id='" + items[position]["idd"] + "'", "")
                    }
                } else {
                    // The array is updated as well as the table, so notifyDataSetChanged redraws
                    // the row white without a reload.
                    isClosed[position] = 1
                    database.execSQL("update " + tableName + " set isclose='" + 1 + "' where id='" + items[position]["idd"] + "'")
                    adapter.notifyDataSetChanged()
                    val i = Intent(this@Noti_Fragment, ST_Activity::class.java)
                    i.putExtra("message", items[position]["message"] as String?)
                    i.putExtra("title",  items[position]["bm"]  as String?)
                    // idd is stored as an Int in loadNotifications while every other map value is
                    // a String, hence the different casts.
                    i.putExtra("idd", items[position]["idd"] as Int)
                    i.putExtra("Noti_add", 0)
                    startActivity(i)

                }
            }

            // A long press starts single selection: whereClause, selectedPosition and
            // checkedStates all point at the pressed row, and the home arrow appears so the user
            // can leave.
            convertView.setOnLongClickListener { v->
                val item = menu.findItem(R.id.action_delete)
                val item1 = menu.findItem(R.id.action_refresh)
                val item2 = menu.findItem(R.id.action_all)
                val item3 = menu.findItem(R.id.action_no)
                item.isVisible = true
                item2.isVisible = true
                item1.isVisible = false
                item3.isVisible = false
                supportActionBar!!.setDisplayHomeAsUpEnabled(true)
                supportActionBar!!.setHomeButtonEnabled(true)
                // Like checkedStates below, the selection starts again from the pressed row alone.
                whereClause = " or id='" + items[position]["idd"] + "'"
                selectionMode = true
                singleSelect = true
                allSelected = false
                selectedPosition = position
                checkedStates[position] = true
                // selectionMode was just set to true, so the first branch runs. For a long press
                // on position 2 of five rows, checkedStates becomes [false, false, true, false,
                // false].
                if (selectionMode) {
                    checkedStates = BooleanArray(items.size)
                    for (i in items.indices) {

                        if (singleSelect)
                            checkedStates[i] = selectedPosition == i
                        else
                            checkedStates[i] = allSelected
                    }
                } else {
                    checkedStates = BooleanArray(items.size)

                }
                // Redraws every row, so all of them now show checkboxes with only the pressed one
                // checked.
                adapter.notifyDataSetChanged()
                // Consumes the long press, so releasing it does not also click the row.
                true
            }

            return convertView
        }

        inner class ViewHolder {
            lateinit var titleView:TextView
            lateinit var timeView:TextView
            lateinit var imageView:ImageView
            lateinit var checkBox:AppCompatCheckBox
        }
    }


    /**
     * id is the collected whereClause. deleteType 0 deletes the rows that its conditions match,
     * and any other value deletes every row of noti_cal. The dialog fills the window with a
     * transparent background and hides its header text.
     */
    fun showDeleteDialog(id:String, deleteType:Int) {
        val dia = Dialog(this@Noti_Fragment, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
        dia.setContentView(R.layout.nodate_dia)
        dia.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        dia.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val dy = dia.findViewById<View>(R.id.btnSet) as Button
        val dn = dia.findViewById<View>(R.id.btnok) as Button
        val txt = dia.findViewById<View>(R.id.head_txt) as TextView
        val txt_msg = dia.findViewById<View>(R.id.editText1) as TextView
        dy.text = "ஆம்"
        dn.text = "இல்லை"
        txt.visibility = View.GONE

        // The message text is chosen by deleteType alone; both buttons get fixed labels above.
        txt_msg.text = if (deleteType == 0)
            "தேர்வு செய்யப்பட்ட பதிவை  நீக்க வேண்டுமா?"
        else
            "அனைத்து அறிவிப்புகளையும் நீக்க வேண்டுமா?"

        dy.setOnClickListener {
            preferenceStore.remove(this, "imgURL$id")
            // drop the leading " or " of the collected id conditions
            if (deleteType == 0)
                database.execSQL("delete from noti_cal where " + id.substring(4))
            else
                database.execSQL("delete from noti_cal")
            // After the delete, the toolbar returns to the refresh item alone, the home arrow is
            // hidden and all selection state is cleared before the list reloads.
            val item = menu!!.findItem(R.id.action_delete)
            val item1 = menu!!.findItem(R.id.action_refresh)
            val item2 = menu!!.findItem(R.id.action_no)
            val item3 = menu!!.findItem(R.id.action_all)

            item.isVisible = false
            item2.isVisible = false
            item3.isVisible = false
            item1.isVisible = true
            supportActionBar!!.setDisplayHomeAsUpEnabled(false)
            supportActionBar!!.setHomeButtonEnabled(false)
            whereClause = ""
            selectionMode = false
            singleSelect = false
            allSelected = singleSelect
            selectedPosition = 0
            // If no rows remain, loadNotifications shows the empty layout and hides the list
            // instead of building a new adapter.
            loadNotifications()
            dia.dismiss()
        }

        // Cancelling only closes the dialog, so the selection and whereClause stay as they were.
        dn.setOnClickListener { dia.dismiss() }
        dia.show()
    }


    /**
     * Runs one query for all rows, newest id first. With no rows it shows the empty layout and
     * sets emptyState to 1; otherwise it rebuilds the arrays, items and checkedStates, and sets a
     * new adapter. Both branches hide adsLayout.
     */
    fun loadNotifications() {
        val query = "select * from $tableName order by id desc"

        val c = database.rawQuery(query, null)
        if (c.count == 0) {
            noNotificationLayout.visibility = View.VISIBLE
            listView.visibility = View.GONE
            emptyState = 1
            adsLayout.visibility = View.GONE
            hasItems = false
        } else {
            hasItems = true
            emptyState = 0
            adsLayout.visibility = View.GONE
            noNotificationLayout.visibility = View.GONE

            items = ArrayList<HashMap<String, Any>>()
            ids = IntArray(c.count)
            isMarked = IntArray(c.count)
            isClosed = IntArray(c.count)
            titles = arrayOfNulls(c.count)
            messages = arrayOfNulls(c.count)
            msgTypes = arrayOfNulls(c.count)
            msgTimes = arrayOfNulls(c.count)
            bms = arrayOfNulls(c.count)
            urls = arrayOfNulls(c.count)
            ntypes = arrayOfNulls(c.count)
            rowPositions = IntArray(c.count)
            // notify_mark is queried once per row, so a table of n rows costs n + 1 queries.
            for (i in 0 until c.count) {

                c.moveToPosition(i)

                ids[i] = c.getInt(c.getColumnIndexOrThrow("id"))
                val q1 = "select * from notify_mark where id =" + ids[i]
                val c1 = database.rawQuery(q1, null)
                if (c1.count == 0) {
                    isMarked[i] = 0
                } else {
                    isMarked[i] = 1

                }
                c1.close()
                titles[i] = c.getString(c.getColumnIndexOrThrow("title"))
                messages[i] = c.getString(c.getColumnIndexOrThrow("message"))
                msgTypes[i] = c.getString(c.getColumnIndexOrThrow("type"))
                isClosed[i] = c.getInt(c.getColumnIndexOrThrow("isclose"))
                bms[i] = c.getString(c.getColumnIndexOrThrow("bm"))
                urls[i] = c.getString(c.getColumnIndexOrThrow("url"))
                ntypes[i] = c.getString(c.getColumnIndexOrThrow("ntype"))
                // Date and time are joined with a comma so that getView can split them apart
                // again.
                msgTimes[i] = (c.getString(c.getColumnIndexOrThrow("date")) + ","
                        + c.getString(c.getColumnIndexOrThrow("time")))

                // Every value except idd goes through toString, so a null column is stored as the
                // text "null".
                val map = HashMap<String, Any>()
                map["idd"] = ids[i]
                map["title"] = titles[i].toString()
                map["isclose"] = isClosed[i].toString()
                map["msgTime"] = msgTimes[i].toString()
                map["message"] = messages[i].toString()
                map["bm"] = bms[i].toString()
                map["msgType"] = msgTypes[i].toString()
                map["ntype"] = ntypes[i].toString()
                map["urll"] = urls[i].toString()
                map["ismarkk"] = isMarked[i].toString()

                items.add(map)
            }
            // A fresh all-false array of the new size keeps checkedStates aligned with items after
            // rows are added or deleted.
            checkedStates = BooleanArray(items.size)
            adapter = NotiAdapter(this, R.layout.notify_item, items)
            listView.adapter = adapter
        }
        c.close()
    }

    /**
     * Turns a 24-hour "H:mm" string into a 12-hour time with a two-digit hour and AM or PM; the
     * minutes part is passed through unchanged. "14:05" gives "02:05 PM", "0:30" gives "12:30 AM"
     * and "12:10" gives "12:10 PM". Input with no colon or a non-numeric hour throws inside the
     * try, and an empty string is returned.
     */
    fun formatTime(datee:String):String {
        try {
            val select_time = datee.split(":").toTypedArray()
            var a = select_time[0].toInt()
            val b = select_time[1]
            val c: String
            if (a >= 12) {
                a -= 12
                c = "PM"
            } else {
                c = "AM"
            }
            // Hour 0 (midnight, or noon after subtracting 12) is shown as 12.
            a = if (a == 0) 12 else a
            if ((a).toString().length == 1) {
                return ("0" + (a).toString() + ":" + b) + " " + c
            } else {
                return ((a).toString() + ":" + b) + " " + c
            }

        } catch (e:Exception) {

        }

        return ""
    }

    /**
     * The order matters: the inflater must be set before the adapter binds rows, both tables are
     * created if missing before they are queried, and the list and empty-state views are looked up
     * before loadNotifications uses them.
     */
    override fun onCreate(savedInstanceState:Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.noti_view)
        inflater = this@Noti_Fragment.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        onBackPressedDispatcher.addCallback(this, backPressCallback)
        preferenceStore = AnalyticsHelper()
        db = DatabaseHelper(this)
        typeface = Typeface.createFromAsset(assets, "Fonts/baamini.ttf")
        (findViewById<View>(R.id.text) as TextView).setTypeface(typeface)
        database = this@Noti_Fragment.openOrCreateDatabase("myDB", MODE_PRIVATE, null)
        database.execSQL("CREATE TABLE IF NOT EXISTS $tableName (id integer NOT NULL PRIMARY KEY AUTOINCREMENT,title VARCHAR,message VARCHAR,date VARCHAR,time VARCHAR,isclose INT(4),isshow INT(4) default 0,type VARCHAR,bm VARCHAR,ntype VARCHAR,url VARCHAR);")
        database.execSQL("CREATE TABLE IF NOT EXISTS notify_mark (uid integer NOT NULL PRIMARY KEY AUTOINCREMENT,id integer);")
        val toolbar = findViewById<Toolbar>(R.id.app_bar)
        toolbar.title ="அறிவிப்புகள்"
        setSupportActionBar(toolbar)
        supportActionBar!!.setTitle("அறிவிப்புகள்")
        noNotificationLayout = findViewById<RelativeLayout>(R.id.txtNoNotification)
        adsLayout = findViewById<LinearLayout>(R.id.ads_lay)
        listView = findViewById<ListView>(R.id.listView1)

        loadNotifications()


    }


    /**
     * Keeps the menu so the handlers can show and hide toolbar items later; loadNotifications does
     * not touch it, so it can safely run before this method.
     */
    override fun onCreateOptionsMenu(menu:Menu):Boolean {

        this.menu = menu

        menuInflater.inflate(R.menu.toolbar, menu)

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * In selection mode, back only leaves selection: it restores the refresh item, clears all
     * selection state and redraws. Outside selection mode it finishes the activity. Returning true
     * stops super from handling the key as well.
     */
    override fun onKeyDown(keyCode:Int, event:KeyEvent):Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (selectionMode) {
                val item = menu.findItem(R.id.action_delete)
                val item1 = menu.findItem(R.id.action_refresh)
                val item2 = menu.findItem(R.id.action_all)
                val item3 = menu.findItem(R.id.action_no)

                item.isVisible = false
                item2.isVisible = false
                item3.isVisible = false
                item1.isVisible = true
                supportActionBar!!.setDisplayHomeAsUpEnabled(false)
                supportActionBar!!.setHomeButtonEnabled(false)
                whereClause = ""
                selectionMode = false
                singleSelect = false
                selectedPosition = 0
                allSelected = false
                checkedStates = BooleanArray(items.size)
                adapter.notifyDataSetChanged()
            } else

                finish()

            return true
        }
        return super.onKeyDown(keyCode, event)
    }


    /**
     * Each branch sets toolbar item visibility and the selection fields together. home resets
     * selection like back does, all checks every row and lists every id, none clears the checks
     * but stays in selection mode, and refresh enters multi-select with nothing listed in
     * whereClause.
     */
    override fun onOptionsItemSelected(item:MenuItem):Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                val item1 = menu.findItem(R.id.action_delete)
                val item2 = menu.findItem(R.id.action_refresh)
                val item3 = menu.findItem(R.id.action_all)
                val item4 = menu.findItem(R.id.action_no)

                item1.isVisible = false
                item3.isVisible = false
                item4.isVisible = false
                item2.isVisible = true
                supportActionBar!!.setDisplayHomeAsUpEnabled(false)
                supportActionBar!!.setHomeButtonEnabled(false)
                whereClause = ""
                selectionMode = false
                singleSelect = false
                selectedPosition = 0
                allSelected = false
                checkedStates = BooleanArray(items.size)

            }
            R.id.action_all -> {
                val item1 = menu.findItem(R.id.action_delete)
                val item2 = menu.findItem(R.id.action_refresh)
                val item3 = menu.findItem(R.id.action_all)
                val item4 = menu.findItem(R.id.action_no)
                item1.isVisible = true
                item4.isVisible = true
                item3.isVisible = false
                item2.isVisible = false
                whereClause = ""
                for (i in ids.indices)
                    whereClause = whereClause + " or id=" + "'" + ids[i] + "'"
                // With allSelected true, action_delete opens the dialog with type 1, which deletes
                // the whole table instead of using the listed ids.
                allSelected = true
                selectionMode = true
                singleSelect = false
                checkedStates = BooleanArray(items.size)
                for (i in items.indices) {
                    checkedStates[i] = true
                }
                adapter.notifyDataSetChanged()
                return true

            }
            R.id.action_no -> {
                val item1 = menu.findItem(R.id.action_delete)
                val item2 = menu.findItem(R.id.action_refresh)
                val item3 = menu.findItem(R.id.action_no)
                val item4 = menu.findItem(R.id.action_all)
                item1.isVisible = true
                item4.isVisible = true
                item3.isVisible = false
                item2.isVisible = false
                whereClause = ""
                allSelected = false
                selectionMode = true
                singleSelect = false
                checkedStates = BooleanArray(items.size)
                for (i in items.indices) {
                    checkedStates[i] = false
                }
                adapter.notifyDataSetChanged()
                return true
            }

            R.id.action_delete -> {
                // An empty whereClause means no row is selected, so no dialog opens.
                if (whereClause != "") {
                    if (allSelected) {
                        showDeleteDialog(whereClause, 1)


                    } else {
                        showDeleteDialog(whereClause, 0)
                    }
                }
                return true
            }
            R.id.action_refresh -> {
                // Only when the last load found rows. Each checkedStates entry takes the current
                // allSelected value because singleSelect was just set to false.
                if (emptyState == 0) {
                    item.isVisible = false
                    val item1 = menu.findItem(R.id.action_delete)
                    val item2 = menu.findItem(R.id.action_all)
                    val item3 = menu.findItem(R.id.action_no)
                    item1.isVisible = true
                    item2.isVisible = true
                    item3.isVisible = false
                    supportActionBar!!.setDisplayHomeAsUpEnabled(true)
                    supportActionBar!!.setHomeButtonEnabled(true)
                    whereClause = ""
                    selectionMode = true
                    singleSelect = false
                    selectedPosition = 0
                    checkedStates = BooleanArray(items.size)

                    for (i in items.indices) {
                        if (singleSelect)
                            checkedStates[i] = selectedPosition == i
                        else
                            checkedStates[i] = allSelected
                    }
                    adapter.notifyDataSetChanged()
                }
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
        // Only the home branch reaches this line; every other branch has already returned.
        adapter.notifyDataSetChanged()

        return true
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the connection opened in onCreate; the activity runs no queries after this.
        database.close()
    }

    override fun onResume() {
        super.onResume()
    }
}
