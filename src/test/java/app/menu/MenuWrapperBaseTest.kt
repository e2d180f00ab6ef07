/*
 * Checks the wrapper cache of MenuWrapperBase. Support menu items get one cached
 * MenuItemWrapperICS each, and those wrappers are dropped by group, by id or all at once, while a
 * plain menu item is returned unwrapped.
 */
package app.menu

import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuItemWrapperICS
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.fakes.RoboMenuItem

@RunWith(RobolectricTestRunner::class)
class MenuWrapperBaseTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The empty object expression gives a MenuWrapperBase instance to test.
     */
    private val wrappers = object : MenuWrapperBase(context) {}

    @Test
    fun oneCachedWrapperPerSupportItemRemovedByGroupOrIdOrAll() {
        val menu = MenuBuilder(context)
        val group1 = (10..13).map { menu.add(1, it, 0, "g1-$it") }
        val other = menu.add(2, 20, 0, "other")
        val first = group1.map { wrappers.wrapMenuItem(it) }
        val otherWrapper = wrappers.wrapMenuItem(other)
        assertTrue(first[0] is MenuItemWrapperICS)
        assertSame(first[0], wrappers.wrapMenuItem(group1[0]))

        wrappers.removeItemsByGroup(1)
        // All four group-1 items (ids 10 to 13) now get new wrappers, while the group-2 item keeps
        // its old one.
        group1.indices.forEach { assertNotSame(first[it], wrappers.wrapMenuItem(group1[it])) }
        assertSame(otherWrapper, wrappers.wrapMenuItem(other))

        wrappers.removeItemById(20)
        assertNotSame(otherWrapper, wrappers.wrapMenuItem(other))
        val kept = wrappers.wrapMenuItem(group1[1])
        wrappers.clearCaches()
        assertNotSame(kept, wrappers.wrapMenuItem(group1[1]))

        // A RoboMenuItem comes back as the same object, not wrapped.
        val plain = RoboMenuItem(30)
        assertSame(plain, wrappers.wrapMenuItem(plain))
    }
}
