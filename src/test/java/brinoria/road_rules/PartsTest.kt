/*
 * Unit checks for helper code outside the screens: exceptions attached by reflection, collections
 * copied into arrays when the reported size is wrong, Bamini text converted to Unicode Tamil, and
 * ApiClient when its server is gone. Shifting reports a size that differs from what it iterates,
 * which drives toArray into its grow and trim paths.
 */
package brinoria.road_rules

import androidx.work.OverwritingInputMerger
import app.reflect.ThrowableSuppressor
import j1.l_2
import network.ApiClient
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import strategy.DefaultSuppressionStrategy
import stubs.ApiStubServer
import support.collections.toArray
import utils.TextHelper
import java.io.IOException

/** The library parts, the Bamini conversion and ApiClient's failure paths. */
@RunWith(RobolectricTestRunner::class)
class PartsTest {
    /** Reports [size] elements but iterates [items], as a collection changing meanwhile would. */
    private class Shifting(private val reported: Int, private val items: List<String>) : AbstractCollection<String>() {
        override val size get() = reported
        override fun iterator() = items.iterator()
    }

    @Test
    fun inputMergerIsMadeByClassNameOrNull() {
        assertTrue(l_2.a(OverwritingInputMerger::class.java.name) is OverwritingInputMerger)
        assertNull(l_2.a("no.such.Merger"))
        assertNull(l_2.a("java.lang.String"))
    }

    @Test
    fun suppressedExceptionIsAttachedThroughReflection() {
        val cause = IllegalStateException("first")
        val later = IOException("second")
        // addSuppressed leaves later as the only suppressed exception on cause.
        ThrowableSuppressor().addSuppressed(cause, later)
        assertArrayEquals(arrayOf<Throwable>(later), cause.suppressed)
        assertTrue(ThrowableSuppressor().newStrategy() is DefaultSuppressionStrategy)
    }

    @Test
    fun toArrayCopiesGrowsAndTrimsWhenTheSizeIsWrong() {
        // Two different empty collections give the same array instance.
        assertSame(toArray(emptyList<String>()), toArray(emptySet<String>()))
        assertArrayEquals(arrayOf("a", "b", "c"), toArray(listOf("a", "b", "c")))
        // A reported size of 1 with three items still yields all three, so the array grows. A
        // reported size of 5 with two items is trimmed to two.
        assertArrayEquals(arrayOf("a", "b", "c"), toArray(Shifting(1, listOf("a", "b", "c"))))
        assertArrayEquals(arrayOf("a", "b"), toArray(Shifting(5, listOf("a", "b"))))
    }

    @Test
    fun toArrayIntoAnArrayReusesItWhenItFits() {
        // Two items fit in four slots, so the given array is filled and returned. The slot after
        // the last item becomes null, and the rest keep x.
        val roomy = arrayOf<Any?>("x", "x", "x", "x")
        assertSame(roomy, toArray(listOf("a", "b"), roomy))
        assertArrayEquals(arrayOf("a", "b", null, "x"), roomy)
        @Suppress("UNCHECKED_CAST")
        val small = toArray(listOf("a", "b"), arrayOfNulls<String>(1) as Array<Any?>)
        assertEquals(String::class.java, small.javaClass.componentType)
        assertArrayEquals(arrayOf("a", "b"), small)
        val empty = arrayOf<Any?>("x", "x")
        // An empty collection nulls only the first slot. A null array throws NullPointerException.
        assertArrayEquals(arrayOf(null, "x"), toArray(emptyList<String>(), empty))
        assertThrows(NullPointerException::class.java) { toArray(listOf("a"), null) }
    }

    @Test
    fun baminiTextBecomesUnicodeTamil() {
        // Spaces and digits pass through unchanged, as the last case shows.
        assertEquals("தமிழ்", TextHelper.convert(0, "jkpo;"))
        assertEquals("சாலை விதிகள்", TextHelper.convert(0, "rhiy tpjpfs;"))
        assertEquals("கொ கோ கை கௌ கு", TextHelper.convert(0, "nfh Nfh if nfs F"))
        assertEquals("நான் 12", TextHelper.convert(0, "ehd; 12"))
    }

    @Test
    fun apiClientPostThrowsAndPostListReportsWhenTheServerIsGone() {
        // Starting and then stopping the server leaves its address pointing at a closed port.
        val server = ApiStubServer.start(0)
        server.stop()
        // api.server sends ApiClient there. post throws the IOException, while postList reports
        // the failure as false. The property is cleared so later tests are not redirected.
        System.setProperty("api.server", server.address())
        try {
            assertThrows(IOException::class.java) { ApiClient().post("https://appmaker.example/apps/appfeedback.php", JSONObject()) }
            assertFalse(ApiClient().postList("https://appmaker.example/apps/referrer.php", listOf(mapOf("app" to "road_rules"))))
        } finally {
            System.clearProperty("api.server")
        }
    }
}
