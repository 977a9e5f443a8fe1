/*
 * Single-method test of whether a View matches some condition.
 */
package callback

import android.view.View

fun interface ViewPredicate {
    fun matches(view: View): Boolean
}
