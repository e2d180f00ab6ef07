package utils

import android.accounts.AccountManager
import android.content.Context
import android.os.Build
import android.widget.Toast

/** App and device facts, and the toast the screens show. */
object AppUtils {
    fun isOnline(context: Context): Boolean = NetworkUtil.isConnected(context)

    fun showToast(context: Context, text: String) = Toast.makeText(context, text, Toast.LENGTH_SHORT).show()

    @Suppress("DEPRECATION")
    fun versionCode(context: Context): Int = context.packageManager.getPackageInfo(context.packageName, 0).versionCode

    fun versionName(context: Context): String = "" + context.packageManager.getPackageInfo(context.packageName, 0).versionName

    fun appId(context: Context): String = context.packageName

    fun deviceModel(): String = Build.MANUFACTURER + " " + Build.MODEL

    /** The first Google account on the device, or "" when there is none. */
    fun email(context: Context): String =
        AccountManager.get(context).getAccountsByType("com.google").firstOrNull()?.name ?: ""
}
