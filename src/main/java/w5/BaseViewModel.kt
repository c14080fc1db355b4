/*
 * Common ViewModel base type that adds nothing to ViewModel itself.
 */
package w5

import androidx.lifecycle.ViewModel

open class BaseViewModel : ViewModel()
