/*
 * ConstraintSet subclass declaring no members of its own.
 */
package y5

import androidx.constraintlayout.widget.ConstraintSet

class CustomConstraintSet : ConstraintSet()
