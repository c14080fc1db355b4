/*
 * Null-defaulting helpers: a null Boolean becomes false, a null Int becomes 0.
 */
package extensions

fun Boolean?.orFalse() = this ?: false

fun Int?.orZero() = this ?: 0
