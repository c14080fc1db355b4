/*
 * Builds one of three objects on each get() call, chosen by the variant fixed at construction: a
 * MainViewModel, a MainUseCase or a FeedViewModel. The seven provider slots are positional: the
 * same field supplies a different dependency type in each variant. A factory therefore only works
 * when its providers were wired for its variant; otherwise the casts in get() throw
 * ClassCastException. Every call asks all seven providers again and constructs a new object, so
 * nothing is cached here, and any sharing depends on what the providers return.
 */
package app.main;

import app.auth.AuthRepository;
import app.cache.FeedCache;
import app.classes.ClassesRepository;
import app.config.ConfigCache;
import app.config.ConfigSource;
import app.dispatch.DispatcherProvider;
import app.feed.FeedRepository;
import app.feedui.FeedViewModel;
import app.local.LocalDataSource;
import app.mapping.FeedMapper;
import app.network.NetworkMonitor;
import app.preferences.AppPreferences;
import app.remote.RemoteDataSource;
import app.session.SessionStore;
import app.state.UiStateProvider;
import app.store.AppStore;
import app.usecase.MainUseCase;
import app.users.UserRepository;

import com.branelor.app.main.activity.MainActivityConfig;

import javax.inject.Provider;

public final class DependencyFactory
implements Provider {
    // Selects which object get() builds from the providers.
    public final int variant;
    /**
     * Field names fit only one reading of each slot. This one, for example, yields an
     * AuthRepository, a RemoteDataSource or a FeedRepository, depending on the variant.
     */
    public final Provider dataSourceProvider;
    public final Provider repositoryProvider;
    public final Provider storeProvider;
    public final Provider useCaseProvider;
    public final Provider stateProvider;
    public final Provider preferencesProvider;
    public final Provider activityProvider;

    /**
     * The variant 0 gives MainViewModel, 1 gives MainUseCase, anything else gives
     * FeedViewModel.
     */
    public DependencyFactory(Provider dataSourceProvider, Provider repositoryProvider, Provider storeProvider, Provider useCaseProvider, Provider stateProvider, Provider preferencesProvider, Provider activityProvider, int variant) {
        this.variant = variant;
        this.dataSourceProvider = dataSourceProvider;
        this.repositoryProvider = repositoryProvider;
        this.storeProvider = storeProvider;
        this.useCaseProvider = useCaseProvider;
        this.stateProvider = stateProvider;
        this.preferencesProvider = preferencesProvider;
        this.activityProvider = activityProvider;
    }

    @Override
    public Object get() {
        // Any variant other than 0 or 1, negatives included, falls to the default branch, so an
        // unexpected value does not fail and instead builds a FeedViewModel.
        switch (this.variant) {
            case 0: {
                // All seven providers are queried before construction, so an exception from any of
                // them stops the build before an object is created.
                AuthRepository authRepository = (AuthRepository)this.dataSourceProvider.get();
                ClassesRepository classesRepository = (ClassesRepository)this.repositoryProvider.get();
                AppStore appStore = (AppStore)this.storeProvider.get();
                MainUseCase mainUseCase = (MainUseCase)this.useCaseProvider.get();
                UiStateProvider uiStateProvider = (UiStateProvider)this.stateProvider.get();
                AppPreferences appPreferences = (AppPreferences)this.preferencesProvider.get();
                MainActivityConfig mainActivityConfig = (MainActivityConfig)this.activityProvider.get();
                return new MainViewModel(authRepository, classesRepository, appStore, mainUseCase, uiStateProvider, appPreferences, mainActivityConfig);
            }
            case 1: {
                RemoteDataSource remoteDataSource = (RemoteDataSource)this.dataSourceProvider.get();
                LocalDataSource localDataSource = (LocalDataSource)this.repositoryProvider.get();
                SessionStore sessionStore = (SessionStore)this.storeProvider.get();
                ConfigSource configSource = (ConfigSource)this.useCaseProvider.get();
                UiStateProvider uiStateProvider = (UiStateProvider)this.stateProvider.get();
                ConfigCache configCache = (ConfigCache)this.preferencesProvider.get();
                // The seventh slot must yield a non-null Long here; a null would throw
                // NullPointerException when unboxed into the primitive.
                long badgeCount = (Long)this.activityProvider.get();
                return new MainUseCase(remoteDataSource, localDataSource, sessionStore, configSource, uiStateProvider, configCache, badgeCount);
            }
            default: {
                // Here the slots carry feed dependencies. The fourth slot yields the same
                // ClassesRepository type that variant 0 reads from the second slot.
                FeedRepository feedRepository = (FeedRepository)this.dataSourceProvider.get();
                FeedMapper feedMapper = (FeedMapper)this.repositoryProvider.get();
                FeedCache feedCache = (FeedCache)this.storeProvider.get();
                ClassesRepository classesRepository = (ClassesRepository)this.useCaseProvider.get();
                UserRepository userRepository = (UserRepository)this.stateProvider.get();
                NetworkMonitor networkMonitor = (NetworkMonitor)this.preferencesProvider.get();
                DispatcherProvider dispatcherProvider = (DispatcherProvider)this.activityProvider.get();
                return new FeedViewModel(feedRepository, feedMapper, feedCache, classesRepository, userRepository, networkMonitor, dispatcherProvider);
            }
        }
    }
}
