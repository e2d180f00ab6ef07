package network

import android.content.Context
import helper.AnalyticsHelper
import org.json.JSONObject
import java.io.IOException

/** Registers the push token with the app's server; called on worker threads, it never throws. */
object FcmTokenSender {
    private const val REGISTER_URL = "https://appmaker.example/apps/fcm_register.php"
    private const val UPDATE_URL = "https://appmaker.example/apps/fcm_update.php"

    /** Registers [token] and sets "isvalid" once the server answers. */
    fun send(token: String, appId: String, versionName: String, versionCode: Int, ctx: Context) {
        if (post(REGISTER_URL, token, appId, versionName, versionCode, ctx)) AnalyticsHelper().putInt(ctx, "isvalid", 1)
    }

    /** Sends the token again after the app's version rose. */
    fun update(ctx: Context, versionName: String, versionCode: Int, token: String) {
        post(UPDATE_URL, token, ctx.packageName, versionName, versionCode, ctx)
    }

    private fun post(url: String, token: String, appId: String, versionName: String, versionCode: Int, ctx: Context): Boolean {
        val json = JSONObject()
        json.put("token", token)
        json.put("app", appId)
        json.put("vname", versionName)
        json.put("vcode", "" + versionCode)
        return try {
            println("token reply : " + ApiClient().post(url, json))
            true
        } catch (e: IOException) {
            System.err.println("token $url: $e")
            false
        }
    }
}
