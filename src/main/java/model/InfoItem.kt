package model

/** An image_table row: a picture tile; title is the page HTML, info the text Information shows. */
class InfoItem(
    val id: Int,
    val subtitleId: Int,
    val subtitleImage: String?,
    val title: String?,
    val subId: String?,
    val info: String?
)
