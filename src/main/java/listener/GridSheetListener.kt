package listener

/** Opens the bottom sheet that lists a home tile's sub-menus. */
interface GridSheetListener {
    fun showGridBottomSheet(items: ArrayList<Any>, row: Int, name: String)
}
