package app.ui

import android.view.View
import android.widget.TextView
import com.google.android.material.snackbar.Snackbar

object Snackbars {
    /**
     * Shows the message on the view for a long or short time, or until dismissed; the action,
     * when given, is an OK button; the text takes at most maxLines lines.
     */
    @JvmStatic
    fun showSnackbar(view: View, message: String, long: Boolean, indefinite: Boolean, action: View.OnClickListener?, maxLines: Int) {
        val snackbar = Snackbar.make(view, message, if (indefinite) Snackbar.LENGTH_INDEFINITE else if (long) Snackbar.LENGTH_LONG else Snackbar.LENGTH_SHORT)
        snackbar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)!!.maxLines = maxLines
        if (action != null) snackbar.setAction(android.R.string.ok, action)
        snackbar.show()
    }
}
