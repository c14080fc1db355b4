package app.preferences

import android.content.SharedPreferences

/**
 * The app's settings.
 */
class AppPreferences(@JvmField val sharedPreferences: SharedPreferences) {
    val preferences get() = sharedPreferences
}
