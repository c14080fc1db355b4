package app.auth

import javax.inject.Qualifier

/**
 * Marks the id of the client the app belongs to.
 */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class ClientId
