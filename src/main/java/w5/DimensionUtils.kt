/*
 * Converts dp to rounded pixels by system density: 8dp at 2.75 gives 22.
 */
package w5

import android.content.res.Resources
import kotlin.math.roundToInt

object DimensionUtils {
    @JvmStatic
    fun dpToPx(dp: Int) = (dp * Resources.getSystem().displayMetrics.density).roundToInt()
}
