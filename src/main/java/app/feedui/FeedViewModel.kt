package app.feedui

import androidx.lifecycle.ViewModel
import app.cache.FeedCache
import app.classes.ClassesRepository
import app.dispatch.DispatcherProvider
import app.feed.FeedRepository
import app.mapping.FeedMapper
import app.network.NetworkMonitor
import app.users.UserRepository

/**
 * View model of the streams feed, a screen that is not in this code.
 */
class FeedViewModel(
    val feedRepository: FeedRepository,
    val feedMapper: FeedMapper,
    val feedCache: FeedCache,
    val classesRepository: ClassesRepository,
    val userRepository: UserRepository,
    val networkMonitor: NetworkMonitor,
    val dispatcherProvider: DispatcherProvider
) : ViewModel()
