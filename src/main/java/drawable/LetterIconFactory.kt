/*
 * Draws a filled circle with white centred text as a Drawable. One eagerly created instance hands
 * out new LetterDrawable objects, and each of them has its own Paint that draw reconfigures on
 * every call.
 */
package drawable

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/** Round badges with a short text on them, such as the number of a notice row. */
class LetterIconFactory private constructor() {

    /** A circle of [color] with [text] centred in white, [textSizeDp] dp high. */
    fun getLetterDrawable(text: String, color: Int, textSizeDp: Int): Drawable = LetterDrawable(text, color, textSizeDp)

    class LetterDrawable(val text: String, val color: Int, private val textSizeDp: Int) : Drawable() {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        override fun draw(canvas: Canvas) {
            val box = bounds
            paint.color = color
            // The radius is half the shorter side: bounds of 48 by 40 give a circle of radius 20,
            // centred in the box.
            canvas.drawCircle(box.exactCenterX(), box.exactCenterY(), box.width().coerceAtMost(box.height()) / 2f, paint)
            paint.color = Color.WHITE
            paint.textAlign = Paint.Align.CENTER
            // Text size scales dp by the system density: 14 dp at density 2 is 28 px.
            paint.textSize = textSizeDp * Resources.getSystem().displayMetrics.density
            // Ascent is negative, so subtracting half of descent plus ascent moves the baseline
            // down. For example, ascent -20 and descent 6 put the baseline 7 px below the centre,
            // which centres the glyph box.
            canvas.drawText(text, box.exactCenterX(), box.exactCenterY() - (paint.descent() + paint.ascent()) / 2, paint)
        }

        override fun setAlpha(alpha: Int) {
            paint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            paint.colorFilter = colorFilter
        }

        @Deprecated("Deprecated in Java")
        override fun getOpacity() = PixelFormat.TRANSLUCENT
    }

    companion object {
        private val instance = LetterIconFactory()

        @JvmStatic
        fun getInstance() = instance
    }
}
