package com.branelor.app.application

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.room.Room
import androidx.work.Configuration
import app.auth.AuthApi
import app.auth.AuthRepository
import app.auth.AuthTokenInterceptor
import app.cache.FeedCache
import app.classes.ClassesRepository
import app.config.ConfigCache
import app.config.ConfigSource
import app.dispatch.DispatcherProvider
import app.feed.FeedRepository
import app.feedui.FeedViewModel
import app.local.LocalDataSource
import app.main.DependencyFactory
import app.main.MainActivityProvider
import app.main.MainViewModel
import app.mapping.FeedMapper
import app.network.NetworkMonitor
import app.preferences.AppPreferences
import app.remote.RemoteDataSource
import app.session.SessionStore
import app.socket.SocketConnector
import app.state.UiStateProvider
import app.store.AppStore
import app.usecase.MainUseCase
import app.users.UserRepository
import app.viewmodel.ViewModelFactory
import com.branelor.blytheville.R
import com.branelor.rooms.message_thread.ui.MessagesThreadViewModel
import db.MessagesThreadMembersViewModel
import interceptors.RoomsRequestInterceptor
import jb.MessagesDataSource
import javax.inject.Provider
import mappers.AuthMapper
import messages.thread.provider.MessagesApi
import messages.thread.provider.MessagesDatabase
import messages.thread.provider.MessagesMapper
import messages.thread.provider.MessagesThreadRepository
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import ta.RoomsInfoRepository
import z4.AttachmentsRepository

/**
 * Builds the object graph once, on first use; the server's base url is the "base_url" setting,
 * else R.string.base_url.
 */
class App : Application(), Configuration.Provider {

    val preferences by lazy { AppPreferences(getSharedPreferences("app", MODE_PRIVATE)) }
    val baseUrl: String get() = preferences.sharedPreferences.getString("base_url", null) ?: getString(R.string.base_url)
    private val authTokenInterceptor = AuthTokenInterceptor()
    val client by lazy { OkHttpClient.Builder().addInterceptor(authTokenInterceptor).build() }
    private val retrofit by lazy {
        Retrofit.Builder().baseUrl(baseUrl).client(client).addConverterFactory(GsonConverterFactory.create()).build()
    }
    val authRepository by lazy {
        AuthRepository(resources.getInteger(R.integer.client_id), retrofit.create(AuthApi::class.java), AuthMapper(), authTokenInterceptor, RoomsRequestInterceptor(), preferences)
    }
    val database by lazy { Room.databaseBuilder(this, MessagesDatabase::class.java, "messages.db").build() }
    val classesRepository by lazy { ClassesRepository() }
    val appStore by lazy { AppStore() }
    val uiStateProvider by lazy { UiStateProvider() }
    val messagesThreadRepository by lazy {
        MessagesThreadRepository(
            retrofit.create(MessagesApi::class.java), MessagesMapper(), database.messagesDao(), SocketConnector(baseUrl, client), authRepository, RoomsInfoRepository(authRepository)
        )
    }
    private val mainUseCase = DependencyFactory(
        Provider { RemoteDataSource() }, Provider { LocalDataSource() }, Provider { SessionStore() }, Provider { ConfigSource() },
        Provider { uiStateProvider }, Provider { ConfigCache() }, Provider { 0L }, 1
    )
    @Suppress("UNCHECKED_CAST")
    val viewModelFactory by lazy {
        ViewModelFactory(
            mapOf(
                MainViewModel::class.java to DependencyFactory(
                    Provider { authRepository }, Provider { classesRepository }, Provider { appStore }, Provider { mainUseCase.get() as MainUseCase },
                    Provider { uiStateProvider }, Provider { preferences }, MainActivityProvider.InstanceHolder.INSTANCE, 0
                ),
                FeedViewModel::class.java to DependencyFactory(
                    Provider { FeedRepository() }, Provider { FeedMapper() }, Provider { FeedCache() }, Provider { classesRepository },
                    Provider { UserRepository() }, Provider { NetworkMonitor() }, Provider { DispatcherProvider() }, 2
                ),
                MessagesThreadViewModel::class.java to Provider {
                    MessagesThreadViewModel(
                        RoomsInfoRepository(authRepository), messagesThreadRepository, classesRepository, AttachmentsRepository(), MessagesMapper(),
                        MessagesDataSource(database.messagesDao())
                    )
                },
                MessagesThreadMembersViewModel::class.java to Provider { MessagesThreadMembersViewModel(messagesThreadRepository, database.messagesDao()) }
            ) as Map<Class<out ViewModel>, Provider<ViewModel>>
        )
    }

    // WorkManager is initialised on demand with this configuration.
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().setExecutor { it.run() }.build()
}
