package app.ui

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

object Dialogs {
    /**
     * Shows a message dialog; the listener is told when its button is pressed.
     */
    @JvmStatic
    fun showMessageDialog(fragmentManager: FragmentManager, titleRes: Int, messageRes: Int, listener: DialogInterface.OnClickListener) =
        MessageDialog(titleRes, messageRes, listener).show(fragmentManager, "message_dialog")

    class MessageDialog(private val titleRes: Int, private val messageRes: Int, private val listener: DialogInterface.OnClickListener) : DialogFragment() {
        override fun onCreateDialog(savedInstanceState: android.os.Bundle?) =
            AlertDialog.Builder(requireContext()).setTitle(titleRes).setMessage(messageRes).setPositiveButton(android.R.string.ok, listener).create()
    }
}
