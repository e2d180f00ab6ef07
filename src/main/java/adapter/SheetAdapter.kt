package adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import brinoria.road_rules.R
import brinoria.road_rules.activity.Gridsinglepage
import brinoria.road_rules.activity.Question_activity1
import brinoria.road_rules.activity.dummy_activity
import brinoria.road_rules.activity.wipe_Activity
import model.PageItem

/**
 * The sub-menus of home row [row], titled [name]. A tap opens the screen of the item's grid type:
 * 0 rule pages, 1 picture grid, 2 text quiz, 3 picture quiz.
 */
class SheetAdapter(
    private val context: Context,
    private val items: ArrayList<Any>,
    private val row: Int,
    private val name: String
) : RecyclerView.Adapter<GridAdapter.Holder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        GridAdapter.Holder(LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: GridAdapter.Holder, position: Int) {
        val item = items[position] as PageItem
        holder.text.text = item.title
        holder.image.setImageBitmap(assetBitmap(context, item.icon))
        holder.itemView.setOnClickListener {
            val intent = when (item.grid) {
                // MAIN_MENU ids run 1..n in the home grid's order, so row + 1 is this menu's id.
                0 -> Intent(context, wipe_Activity::class.java).putExtra("id", row + 1).putExtra("cID", position)
                1 -> Intent(context, Gridsinglepage::class.java).putExtra("subid", item.id)
                2 -> Intent(context, Question_activity1::class.java).putExtra("subid", item.id)
                else -> Intent(context, dummy_activity::class.java).putExtra("subid", item.id)
            }
            intent.putExtra("title", name)
            context.startActivity(intent)
        }
    }
}
