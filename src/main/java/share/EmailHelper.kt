package share

import android.app.Activity
import android.content.Intent
import android.net.Uri

/** Shares text by mail; callers %-escape &, + and # since the text goes into a mailto: URI. */
object EmailHelper {
    fun send(activity: Activity, body: String, subject: String) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:?subject=$subject&body=$body"))
        activity.startActivity(Intent.createChooser(intent, "Share via"))
    }
}
