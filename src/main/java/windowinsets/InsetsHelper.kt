/*
 * Reads the insets of the activity's current window metrics and wraps them as WindowInsetsCompat.
 */
package windowinsets

import android.app.Activity
import androidx.core.view.WindowInsetsCompat

object InsetsHelper {
    fun currentWindowInsets(activity: Activity): WindowInsetsCompat =
        WindowInsetsCompat.toWindowInsetsCompat(activity.windowManager.currentWindowMetrics.windowInsets)
}
