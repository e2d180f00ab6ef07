package drawable

/** The colours of the notice badges; getColor hands them out in turn. */
class AppConfig private constructor(private val colors: IntArray) {
    private var next = 0

    fun getColor(): Int = colors[next++ % colors.size]

    companion object {
        @JvmField
        val DEFAULT = AppConfig(intArrayOf(0xFF6460AA.toInt(), 0xFF00897B.toInt(), 0xFFE53935.toInt(), 0xFF3949AB.toInt(), 0xFFF4511E.toInt()))
    }
}
