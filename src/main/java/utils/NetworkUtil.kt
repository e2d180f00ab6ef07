package utils

import android.content.Context
import android.net.ConnectivityManager
import android.provider.Settings

/** Connectivity and device id; isConnected is the one connectivity check of the app. */
object NetworkUtil {
    @Suppress("DEPRECATION")
    fun isConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }

    fun isNetworkConnected(context: Context): Boolean = isConnected(context)

    fun androidId(context: Context): String? =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
}
