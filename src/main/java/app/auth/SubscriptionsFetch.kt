/*
 * Loads the subscriptions for the injected client id through NetworkRequest, without caching, and
 * turns the DTO into a Subscription.
 */
package app.auth

import com.branelor.auth.provider.repository.models.SubscriptionDTO

import domain.Subscription
import domain.SubscriptionItem

import extensions.orFalse
import extensions.orZero

import network.NetworkRequest

class SubscriptionsFetch(val repository: AuthRepository) : NetworkRequest<SubscriptionDTO, Subscription, Subscription>() {

    override fun shouldCache() = false

    override suspend fun createCall() = repository.api.getSubscriptions(repository.clientId)

    /**
     * A null body still yields a Subscription with an empty type and an empty item list. The id
     * goes through orZero, and each item's mobile flag goes through orFalse.
     */
    override fun mapResponse(o: SubscriptionDTO?) = o.run {
        Subscription(this?.type.orEmpty(), this?.id.orZero(), this?.subscriptions?.map { SubscriptionItem(it.name.orEmpty(), it.mobileEnabled.orFalse()) }.orEmpty())
    }

    /**
     * Falls back to a default Subscription when no mapped result is available.
     */
    override fun orDefault(o: Subscription?) = o ?: Subscription()
}
