package model

/** A MAIN_MENU row: a home tile and the sub-menus its sheet lists. */
class MainMenu {
    var title: String? = null
    var images: String? = null
    var subMenus: List<PageItem> = ArrayList()
}
