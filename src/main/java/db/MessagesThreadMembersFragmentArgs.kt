/*
 * Reads the threadId navigation argument from a Bundle; a missing value becomes an empty string.
 */
package db

import android.os.Bundle
import androidx.navigation.NavArgs

data class MessagesThreadMembersFragmentArgs(val threadId: String) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = MessagesThreadMembersFragmentArgs(bundle.getString("threadId").orEmpty())
    }
}
