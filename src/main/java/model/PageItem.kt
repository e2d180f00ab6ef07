package model

/** A SUB_MENU row: a sheet item, or one rule page whose body is the page HTML. */
class PageItem() {
    var id = 0
    var title: String? = null
    var icon: String? = null
    var grid = 0
    var body: String? = null

    constructor(id: Int, title: String?, body: String?, grid: Int) : this() {
        this.id = id
        this.title = title
        this.body = body
        this.grid = grid
    }
}
