/*
 * Builds and posts app notifications from a title, message, image URL, style flag and target
 * activity, using the platform Notification.Builder on Android O and later and NotificationCompat
 * on older releases. Construction registers the "default" channel on O and later, so an instance
 * must exist before any show method posts to that channel. Each show method picks a big-text
 * layout when style is "bt" and a picture layout otherwise. It fetches the large image through
 * loadBitmap, attaches a tap target from createContentIntent or createViewIntent, and posts
 * through the cached NotificationManager under the caller's id. Any exception inside a show method
 * is printed and swallowed, so a failure posts nothing.
 */
package app.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder

import java.io.IOException
import java.io.InputStream
import java.net.URL

import brinoria.road_rules.R

/**
 * Deprecation warnings are suppressed for the whole class because the pre-O paths call setPriority
 * and setContent and write the priority, defaults and flags fields directly.
 */
@Suppress("DEPRECATION")
class NotificationHelper(context: Context) : ContextWrapper(context) {
    private val context: Context = context
    /**
     * Cache filled on first use by notificationManagers; it stays null until then.
     */
    private var notificationManager: NotificationManager? = null


    companion object {
        /**
         * Channel id shared by init and every builder; on O and later every notification posts to
         * the channel registered under this id.
         */
        private const val defaultChannelid = "default"
    }

    // Loads the image from the given URL, falling back to the app logo.
    private fun loadBitmap(imgg: String): Bitmap {
        var stream: InputStream?
        var bitmap = BitmapFactory.decodeResource(resources, logo)
        // URLs of five characters or fewer are treated as absent: a 5-character string takes the
        // else branch and yields the logo, while a 6-character one is fetched.
        if (imgg.length > 5) {
            try {
                // Only IOException is caught below; any other failure, such as the cast, escapes
                // to the calling show method's catch-all.
                stream =
                    URL(
                        imgg
                    ).content as InputStream
                bitmap = BitmapFactory.decodeStream(stream)
                stream.close()
            } catch (e: IOException) {
                e.printStackTrace()
                // The fallback matches the initial value, so a network or decode IOException still
                // yields the logo.
                bitmap = BitmapFactory.decodeResource(resources, logo)
            }
        } else bitmap = BitmapFactory.decodeResource(resources, logo)
        return bitmap
    }

    /**
     * Must stay above init: Kotlin runs property initializers and init blocks in source order, so
     * moving this below init would reset the channel to null after it was created.
     */
    private var defaultChannel: NotificationChannel? = null

    init {


        // Channels exist only from Android O. Registering here gives every builder below, all
        // targeting defaultChannelid, a channel to post to. Registering the same id again on a
        // later construction is accepted by NotificationManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            defaultChannel = NotificationChannel(defaultChannelid, "Primary Channel", NotificationManager.IMPORTANCE_DEFAULT)
            defaultChannel!!.lightColor = Color.GREEN
            defaultChannel!!.setShowBadge(true)
            // Private visibility shows only a redacted version of the notification on a secure
            // lock screen.
            defaultChannel!!.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            val manager = notificationManagers
            manager!!.createNotificationChannel(defaultChannel!!)
        }
    }

    /**
     * Fetches the system NotificationManager once and caches it in notificationManager; every post
     * goes through this getter.
     */
    private val notificationManagers: NotificationManager?
        get() {
            if (notificationManager == null) {
                notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            }
            return notificationManager
        }
    private val smallIcon: Int
        get() = R.drawable.rules_notification
    private val logo: Int
        get() = R.drawable.navisquare_logo
    /**
     * Decoded again on each access; the pre-O paths use it as the large icon instead of the
     * downloaded image.
     */
    private val logoBitmap: Bitmap
        get() = BitmapFactory.decodeResource(resources, logo)

    /**
     * Posts a notification titled with title. Style "bt" gives big text with an empty body, and
     * tapping it opens homeactivity through createContentIntent. Any other style shows the
     * downloaded picture, and tapping it opens the intent string as a URI through
     * createViewIntent. For example, style "x" with a web address in intent launches a VIEW intent
     * for that address.
     */
    fun showPrimaryNotification(idd: Int, title: String, message: String?, imgg: String, style: String, intent: String?, homeactivity: Class<*>?) {
        try {
            // Applied only on the pre-O path through setSound; on O and later the channel decides
            // the sound.
            val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val defaultChannel = NotificationChannel(defaultChannelid, "Primary Channel", NotificationManager.IMPORTANCE_DEFAULT)
                defaultChannel.lightColor = Color.GREEN
                defaultChannel.setShowBadge(true)
                defaultChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build())
                var notification: Notification.Builder
                // Only an exact "bt" selects big text; any other value, including an empty string,
                // takes the picture branch.
                if (style == "bt") {
                    // The group key is the title, so notifications with identical titles are
                    // bundled together.
                    notification =
                        Notification.Builder(context, defaultChannelid)
                            .setContentTitle(title)
                            .setContentText("")
                            .setContentIntent(createContentIntent(intent, message, idd, homeactivity))
                            .setSmallIcon(smallIcon)
                            .setColor(Color.parseColor("#6460AA"))
                            .setLargeIcon(loadBitmap(imgg))
                            .setGroup("" + title)
                            .setStyle(createBigTextStyle(title, "சாலை விதிகள்", ""))
                            .setAutoCancel(true)
                } else {
                    notification =
                        Notification.Builder(context, defaultChannelid)
                            .setContentTitle(title)
                            .setContentText("")
                            .setContentIntent(createViewIntent(intent))
                            .setSmallIcon(smallIcon)
                            .setColor(Color.parseColor("#6460AA"))
                            .setLargeIcon(loadBitmap(imgg))
                            .setGroup("" + title)
                            .setStyle(createBigPictureStyle(title, "சாலை விதிகள்", imgg))
                            .setAutoCancel(true)
                }
                // notifyBuilder builds and posts under idd; reusing an idd replaces the earlier
                // notification instead of adding another.
                notifyBuilder(idd, notification)
            } else {
                var notification: Notification
                if (style == "bt") {
                    // Pre-O has no channels, so priority and sound are set on each notification.
                    // The bundled logo replaces the downloaded large icon, although the picture
                    // style still downloads imgg.
                    notification = NotificationCompat.Builder(context, defaultChannelid).setSound(soundUri).setSmallIcon(smallIcon).setColor(Color.parseColor("#6460AA")).setLargeIcon(logoBitmap).setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_MAX).setContentIntent(createContentIntent(intent, message, idd, homeactivity)).setContentTitle(title).setContentText("").setGroup("" + title).setStyle(createCompatBigTextStyle(title, "சாலை விதிகள்", "")).build()
                } else {
                    notification = NotificationCompat.Builder(context, defaultChannelid).setSound(soundUri).setSmallIcon(smallIcon).setColor(Color.parseColor("#6460AA")).setLargeIcon(logoBitmap).setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_MAX).setContentIntent(createViewIntent(intent)).setContentTitle(title).setGroup("" + title).setContentText("").setStyle(createCompatBigPictureStyle(title, "சாலை விதிகள்", imgg)).build()
                }
                notifyNotification(idd, notification)
            }
        } catch (e: Exception) {
            // A null homeactivity, an unparsable colour or a failing download therefore ends with
            // no notification and only a stack trace.
            e.printStackTrace()
        }
    }

    /**
     * Works like showPrimaryNotification, but the intent string doubles as visible text. It
     * becomes the big-text body for "bt", and the title and picture summary otherwise. Both styles
     * send the tap to homeactivity through createContentIntent, and the title argument serves only
     * as the group key.
     */
    fun showSecondaryNotification(idd: Int, title: String, message: String?, imgg: String, style: String, intent: String?, homeactivity: Class<*>?) {
        try {
            val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val defaultChannel = NotificationChannel(defaultChannelid, "Primary Channel", NotificationManager.IMPORTANCE_DEFAULT)
                defaultChannel.lightColor = Color.GREEN
                defaultChannel.setShowBadge(true)
                defaultChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build())
                var notification: Notification.Builder
                if (style == "bt") {
                    notification =
                        Notification.Builder(context, defaultChannelid)
                            .setContentTitle("சாலை விதிகள்")
                            .setContentText("")
                            .setContentIntent(createContentIntent(intent, message, idd, homeactivity))
                            .setSmallIcon(smallIcon)
                            .setColor(Color.parseColor("#6460AA"))
                            .setLargeIcon(loadBitmap(imgg))
                            .setGroup("" + title)
                            .setStyle(
                                createBigTextStyle("சாலை விதிகள்", "சாலை விதிகள்", intent)
                            )
                            .setAutoCancel(true)
                } else {
                    // The shown title is the intent string, so a null intent leaves the
                    // notification without a title line.
                    notification =
                        Notification.Builder(context, defaultChannelid)
                            .setContentTitle(intent)
                            .setContentText("")
                            .setContentIntent(createContentIntent(intent, message, idd, homeactivity))
                            .setSmallIcon(smallIcon)
                            .setColor(Color.parseColor("#6460AA"))
                            .setLargeIcon(loadBitmap(imgg))
                            .setGroup("" + title)
                            .setStyle(createBigPictureStyle("சாலை விதிகள்", intent, imgg))
                            .setAutoCancel(true)
                }
                notifyBuilder(idd, notification)
            } else {
                var notification: Notification
                if (style == "bt") {
                    // The pre-O big text also carries the intent string as its body, with the
                    // fixed string as title and summary.
                    notification = NotificationCompat.Builder(context, defaultChannelid).setSound(soundUri).setSmallIcon(smallIcon).setColor(Color.parseColor("#6460AA")).setLargeIcon(logoBitmap).setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_MAX).setContentIntent(createContentIntent(intent, message, idd, homeactivity)).setContentTitle("சாலை விதிகள்").setContentText("").setGroup("" + title).setStyle(
                        createCompatBigTextStyle("சாலை விதிகள்", "சாலை விதிகள்", intent)
                    ).build()
                } else {
                    notification = NotificationCompat.Builder(context, defaultChannelid).setSound(soundUri).setSmallIcon(smallIcon).setColor(Color.parseColor("#6460AA")).setLargeIcon(logoBitmap).setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_MAX).setContentIntent(createContentIntent(intent, message, idd, homeactivity)).setContentTitle(intent).setContentText("").setGroup("" + title).setStyle(
                        createCompatBigPictureStyle("சாலை விதிகள்", intent, imgg)
                    ).build()
                }
                notifyNotification(idd, notification)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Renders custom RemoteViews layouts instead of a built-in style. The collapsed view shows the
     * logo and the intent string. For styles other than "bt", an expanded view adds the downloaded
     * image. titlee is used only as the group key.
     */
    fun showCustomNotification(idd: Int, titlee: String, message: String?, imgg: String, style: String, intent: String?, homeactivity: Class<*>?) {
        try {
            val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val contentView = RemoteViews(packageName, R.layout.notification_shown_st)
                contentView.setImageViewResource(R.id.image, logo)
                contentView.setTextViewText(R.id.title, intent)
                val builder: Notification.Builder
                if (style == "bt") {
                    builder =
                        Notification.Builder(context, defaultChannelid)
                            .setSmallIcon(smallIcon)
                            .setColor(Color.parseColor("#6460AA"))
                            .setGroup("" + titlee)
                            .setCustomContentView(contentView)
                } else {
                    val bigContentView = RemoteViews(packageName, R.layout.notification_shown_bi)
                    bigContentView.setImageViewResource(R.id.image, logo)
                    bigContentView.setTextViewText(R.id.title, intent)
                    bigContentView.setImageViewBitmap(R.id.imgg, loadBitmap(imgg))
                    builder =
                        Notification.Builder(context, defaultChannelid)
                            .setSmallIcon(smallIcon)
                            .setGroup("" + titlee)
                            .setColor(Color.parseColor("#6460AA"))
                            .setCustomContentView(contentView)
                            .setCustomBigContentView(bigContentView)
                }
                // On Android S and later the custom views are wrapped in the system-decorated
                // template.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    builder.setStyle(Notification.DecoratedCustomViewStyle())
                }
                val notification = builder.build()
                // Flags and the content intent are applied to the built Notification, not the
                // builder. Auto-cancel and the tap action come only from these assignments, and
                // the tap always targets homeactivity.
                notification.priority = notification.priority or Notification.PRIORITY_MAX
                notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL or Notification.FLAG_SHOW_LIGHTS
                notification.contentIntent = createContentIntent(intent, message, idd, homeactivity)
                val nManager = notificationManagers
                nManager!!.notify(idd, notification)
            } else {
                // Mirrors the branch above for older releases, using setContent for the collapsed
                // view.
                val contentView = RemoteViews(packageName, R.layout.notification_shown_st)
                contentView.setImageViewResource(R.id.image, logo)
                contentView.setTextViewText(R.id.title, intent)
                val builder: NotificationCompat.Builder
                if (style == "bt") {
                    builder = NotificationCompat.Builder(context, defaultChannelid).setSmallIcon(smallIcon).setColor(Color.parseColor("#6460AA")).setGroup("" + titlee).setContent(contentView)
                } else {
                    val bigContentView = RemoteViews(packageName, R.layout.notification_shown_bi)
                    bigContentView.setImageViewResource(R.id.image, logo)
                    bigContentView.setTextViewText(R.id.title, intent)
                    bigContentView.setImageViewBitmap(R.id.imgg, loadBitmap(imgg))
                    builder = NotificationCompat.Builder(context, defaultChannelid).setSmallIcon(smallIcon).setColor(Color.parseColor("#6460AA")).setGroup("" + titlee).setContent(contentView)
                        .setCustomBigContentView(bigContentView)
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    builder.setStyle(NotificationCompat.DecoratedCustomViewStyle())
                }
                val notification = builder.build()
                // DEFAULT_SOUND plays the system notification sound, since this path has no
                // channel to supply one.
                notification.defaults = notification.defaults or Notification.DEFAULT_SOUND
                notification.priority = notification.priority or Notification.PRIORITY_MAX
                notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL or Notification.FLAG_SHOW_LIGHTS
                notification.contentIntent = createContentIntent(intent, message, idd, homeactivity)
                val nManager = notificationManagers
                nManager!!.notify(idd, notification)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sets the expanded title and a picture fetched through loadBitmap, which falls back to the
     * logo for short or unreachable URLs.
     */
    fun createCompatBigPictureStyle(title: String?, summ: String?, imgg: String): NotificationCompat.BigPictureStyle {
        return NotificationCompat.BigPictureStyle().setBigContentTitle(title).bigPicture(loadBitmap(imgg))
    }

    /**
     * The platform variant also shows summ as summary text under the picture.
     */
    fun createBigPictureStyle(title: String?, summ: String?, imgg: String): Notification.BigPictureStyle {
        return Notification.BigPictureStyle().setBigContentTitle(title).setSummaryText(summ).bigPicture(loadBitmap(imgg))
    }

    /**
     * The expanded view shows body as the long text and summ as the summary line; a null or empty
     * body leaves only the title and summary.
     */
    fun createCompatBigTextStyle(title: String?, summ: String?, body: String?): NotificationCompat.BigTextStyle {
        return NotificationCompat.BigTextStyle().setBigContentTitle(title).setSummaryText(summ).bigText(body)
    }

    fun createBigTextStyle(title: String?, summ: String?, body: String?): Notification.BigTextStyle {
        return Notification.BigTextStyle().setBigContentTitle(title).setSummaryText(summ).bigText(body)
    }

    /**
     * Builds at post time; the !! relies on the system returning a NotificationManager for
     * NOTIFICATION_SERVICE.
     */
    fun notifyBuilder(idd: Int, notification: Notification.Builder) {
        val nManager = notificationManagers
        nManager!!.notify(idd, notification.build())
    }

    /**
     * Posts an already built notification; the pre-O NotificationCompat paths use it.
     */
    fun notifyNotification(idd: Int, notification: Notification?) {
        val nManager = notificationManagers
        nManager!!.notify(idd, notification)
    }

    /**
     * Wraps the intent from createIntent in a PendingIntent, with the parent activities declared
     * for homeactivity in the manifest placed beneath it on the back stack. homeactivity must not
     * be null: the !! throws, and the caller's catch drops the notification.
     */
    fun createContentIntent(intent: String?, message: String?, idd: Int, homeactivity: Class<*>?): PendingIntent? {
        val notificationIntent = createIntent(context, idd, intent, message, homeactivity)
        val notificationStackBuilder = TaskStackBuilder.create(context)
        notificationStackBuilder.addParentStack(homeactivity!!)
        notificationStackBuilder.addNextIntent(notificationIntent)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The request code is the millisecond clock truncated to Int, so 4,294,967,396 ms
            // becomes 100. Successive calls differ, so each notification gets its own
            // PendingIntent rather than sharing one. FLAG_IMMUTABLE is required from S onward.
            notificationStackBuilder.getPendingIntent(System.currentTimeMillis().toInt(), PendingIntent.FLAG_IMMUTABLE)
        } else {
            // Before S, FLAG_UPDATE_CURRENT replaces the extras of any matching PendingIntent that
            // already exists.
            notificationStackBuilder.getPendingIntent(System.currentTimeMillis().toInt(), PendingIntent.FLAG_UPDATE_CURRENT)
        }
    }

    /**
     * Hands the parsed URI to whatever app handles ACTION_VIEW for it, such as a browser for a web
     * address. It uses the same clock-based request code as createContentIntent.
     */
    fun createViewIntent(url: String?): PendingIntent? {
        val notificationIntents = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        val notificationStackBuilder = TaskStackBuilder.create(context)
        notificationStackBuilder.addNextIntent(notificationIntents)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            notificationStackBuilder.getPendingIntent(System.currentTimeMillis().toInt(), PendingIntent.FLAG_IMMUTABLE)
        } else {
            notificationStackBuilder.getPendingIntent(System.currentTimeMillis().toInt(), PendingIntent.FLAG_UPDATE_CURRENT)
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing homeactivity instance forward by finishing the
     * activities above it. The "title" extra carries the intent parameter, not a title, and
     * "Noti_add" is always 1.
     */
    fun createIntent(context: Context?, idd: Int, intent: String?, message: String?, homeactivity: Class<*>?): Intent {
        val i = Intent(context, homeactivity)
        i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        i.putExtra("message", message)
        i.putExtra("title", intent)
        i.putExtra("idd", idd)
        i.putExtra("Noti_add", 1)
        return i
    }
}
