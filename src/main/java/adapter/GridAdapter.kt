/*
 * Binds two kinds of rows into the same grid_item tile. MainMenu rows show their title and asset
 * picture, and a tap hands their sub-menus to the hosting screen's bottom sheet. InfoItem rows
 * hide the caption, and a tap starts Swipe_Activity with the item id, its position and this grid's
 * title. Both kinds load their picture through assetBitmap, so an asset that cannot be opened
 * leaves the image empty instead of failing the bind.
 */
package adapter

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import brinoria.road_rules.R
import brinoria.road_rules.activity.MainActivity
import brinoria.road_rules.activity.Swipe_Activity
import listener.GridSheetListener
import model.InfoItem
import model.MainMenu
import java.io.IOException

/** Opens an asset picture as the quiz screens do; null when the path cannot be opened. */
internal fun assetBitmap(context: Context, path: String?): Bitmap? = try {
    // use closes the asset stream even when decoding fails; decodeStream gives null for data it
    // cannot decode, so callers must accept a null bitmap in both cases.
    context.assets.open(path ?: "").use { BitmapFactory.decodeStream(it) }
} catch (e: IOException) {
    null
}

/**
 * Tiles of the home grid (MainMenu rows: a tap opens the sheet of sub-menus) and of the picture
 * grid (InfoItem rows: a tap opens Swipe_Activity at that item).
 */
class GridAdapter(
    private val context: Context,
    private val items: List<Any?>,
    private val title: String?
) : RecyclerView.Adapter<GridAdapter.Holder>() {

    /**
     * Used by the home grid, which passes no title since only InfoItem taps forward one.
     */
    constructor(activity: MainActivity, items: ArrayList<Any>) : this(activity, items, null)

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.grid_image)
        val text: TextView = view.findViewById(R.id.grid_text)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        // A row of any other type is left as inflated, with no click action.
        if (item is MainMenu) {
            holder.text.text = item.title
            holder.image.setImageBitmap(assetBitmap(context, item.images))
            // The context must implement GridSheetListener or the cast throws on tap; the
            // sub-menus are copied into a new ArrayList to match the listener's parameter type.
            holder.itemView.setOnClickListener {
                (context as GridSheetListener).showGridBottomSheet(ArrayList(item.subMenus), position, "" + item.title)
            }
        } else if (item is InfoItem) {
            // Picture tiles carry no caption, only the picture.
            holder.text.visibility = View.GONE
            holder.image.setImageBitmap(assetBitmap(context, item.subtitleImage))
            holder.itemView.setOnClickListener {
                val intent = Intent(context, Swipe_Activity::class.java)
                intent.putExtra("id", item.subtitleId)
                intent.putExtra("pos", position)
                intent.putExtra("title", title)
                context.startActivity(intent)
            }
        }
    }
}
