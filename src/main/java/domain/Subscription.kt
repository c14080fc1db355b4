/*
 * A client's subscription type and id, with named items and their mobile flags.
 */
package domain

data class Subscription(val type: String = "", val id: Int = 0, val items: List<SubscriptionItem> = emptyList())

data class SubscriptionItem(val name: String, val mobileEnabled: Boolean)
