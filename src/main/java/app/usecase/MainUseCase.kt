package app.usecase

import app.config.ConfigCache
import app.config.ConfigSource
import app.local.LocalDataSource
import app.remote.RemoteDataSource
import app.session.SessionStore
import app.state.UiStateProvider

/**
 * Use case of the main screen: the badge count it reports.
 */
class MainUseCase(
    val remoteDataSource: RemoteDataSource,
    val localDataSource: LocalDataSource,
    val sessionStore: SessionStore,
    val configSource: ConfigSource,
    val uiStateProvider: UiStateProvider,
    val configCache: ConfigCache,
    val badgeCount: Long
)
