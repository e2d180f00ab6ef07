/*
 * Wraps one private SharedPreferences file named AnalyticsHelper. Each call looks the file up
 * again, so separate instances share all values.
 */
package helper

import android.content.Context
import android.content.SharedPreferences

/** The app's key-value store: ints read 0 and strings "" when absent. */
class AnalyticsHelper {
    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("AnalyticsHelper", Context.MODE_PRIVATE)

    /**
     * apply updates the in-memory values at once and writes them to disk in the background.
     */
    fun putInt(context: Context, key: String, value: Int) = prefs(context).edit().putInt(key, value).apply()

    fun getInt(context: Context, key: String): Int = prefs(context).getInt(key, 0)

    fun putString(context: Context, key: String, value: String) = prefs(context).edit().putString(key, value).apply()

    fun getString(context: Context, key: String): String? = prefs(context).getString(key, "")

    fun remove(context: Context, key: String) = prefs(context).edit().remove(key).apply()
}
