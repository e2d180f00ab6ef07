/*
 * Instantiates an InputMerger by class name through its no-argument constructor, logging the error
 * and returning null on any failure.
 */
package j1

import androidx.work.InputMerger
import androidx.work.Logger

object l_2 {
    private val TAG: String = Logger.tagWithPrefix("InputMerger")

    fun a(className: String): InputMerger? {
        return try {
            Class.forName(className).getDeclaredConstructor().newInstance() as InputMerger
        } catch (exception: Exception) {
            Logger.get().error(TAG, "Trouble instantiating $className", exception)
            null
        }
    }
}
