package utils

/** Turns Tamil typed for the legacy Bamini font into Unicode Tamil, by a table of its keys. */
object TextHelper {
    private val table = HashMap<Char, String>()
    private const val consonantKeys = "fqrQlzjegkauytoswd[]"
    private val prefixSigns = mapOf('n' to "\u0bc6", 'N' to "\u0bc7", 'i' to "\u0bc8")

    init {
        add("mM,<cCvVIxX/", "அஆஇஈஉஊஎஏஐஒஓஃ")
        add(consonantKeys, "கஙசஞடணதநபமயரலவழளறனஜஹ")
        add("hpP;", "ாிீ்")
        "FRJEGKAUYTOSWDZ".zip("கசதநபமயரலவழளறனண").forEach { (key, letter) -> table[key] = letter + "ு" }
    }

    private fun add(keys: String, letters: String) = keys.zip(letters).forEach { (key, letter) -> table[key] = "" + letter }

    /**
     * [font] names the legacy font; 0 (Bamini) is the one known. Bamini types the signs ெ ே ை before
     * their consonant, Unicode after it; ெ..ா, ே..ா and ெ..ள join into ொ, ோ and ௌ.
     */
    fun convert(font: Int, text: String): String {
        val out = StringBuilder()
        var i = 0
        while (i < text.length) {
            val sign = prefixSigns[text[i]]
            if (sign != null && i + 1 < text.length && text[i + 1] in consonantKeys) {
                out.append(table[text[i + 1]])
                val joined = when (sign + text.getOrElse(i + 2) { ' ' }) {
                    "\u0bc6h" -> "\u0bca"
                    "\u0bc7h" -> "\u0bcb"
                    "\u0bc6s" -> "\u0bcc"
                    else -> null
                }
                out.append(joined ?: sign)
                i += if (joined == null) 2 else 3
            } else {
                out.append(table[text[i]] ?: text[i].toString())
                i++
            }
        }
        return out.toString()
    }
}
