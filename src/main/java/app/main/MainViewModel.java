package app.main;

import androidx.lifecycle.FlowLiveDataConversions;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.auth.AuthRepository;
import app.classes.ClassesRepository;
import app.organization.Organization;
import app.preferences.AppPreferences;
import app.state.UiState;
import app.state.UiStateProvider;
import app.store.AppStore;
import app.usecase.MainUseCase;

import com.branelor.app.main.activity.MainActivityConfig;

import kotlinx.coroutines.flow.Flow;

/**
 * State of the main screen: UI state, splash, messages, launch destination, organizations, menus
 * and the signed-in session.
 */
public final class MainViewModel
extends ViewModel {
    public final AuthRepository authRepository;
    public final ClassesRepository classesRepository;
    public final AppPreferences preferences;
    public final MainUseCase mainUseCase;
    public final MainActivityConfig config;
    public final LiveData<UiState> uiState;
    public final MutableLiveData<Badges> badgesState = new MutableLiveData<>(new Badges(0));
    public final Flow<Organization> selectedOrganization;
    public final LiveData<Boolean> singleOrganization;
    public final MutableLiveData<Boolean> showSplash = new MutableLiveData<>(true);
    public final MutableLiveData<Boolean> splashVisible = new MutableLiveData<>(false);
    public final MutableLiveData<String> organizationId = new MutableLiveData<>("");
    public final MutableLiveData<String> accessToken = new MutableLiveData<>("");
    public final MutableLiveData<String> deviceId = new MutableLiveData<>();
    public final MutableLiveData<String> message = new MutableLiveData<>();
    public final MutableLiveData<LaunchDestination> launchDestination = new MutableLiveData<>();
    public final MutableLiveData<Boolean> menuOpened = new MutableLiveData<>();
    public final MutableLiveData<Boolean> classSectionMenuOpened = new MutableLiveData<>();
    public final MutableLiveData<Boolean> organizationsOpened = new MutableLiveData<>();
    public final MutableLiveData<Boolean> optionsOpened = new MutableLiveData<>();
    // The launch destination waiting for the navigation graph.
    public LaunchDestination pendingLaunch;

    public MainViewModel(AuthRepository authRepository, ClassesRepository classesRepository, AppStore appStore, MainUseCase mainUseCase, UiStateProvider uiStateProvider, AppPreferences preferences, MainActivityConfig config) {
        this.authRepository = authRepository;
        this.classesRepository = classesRepository;
        this.mainUseCase = mainUseCase;
        this.preferences = preferences;
        this.config = config;
        this.uiState = uiStateProvider.getState();
        this.selectedOrganization = appStore.getSelectedOrganization();
        this.singleOrganization = FlowLiveDataConversions.asLiveData(appStore.getSingleOrganization());
    }

    public void loadBadges() {
        badgesState.setValue(new Badges(mainUseCase.getBadgeCount()));
    }

    public void onLaunchHandled() {
        launchDestination.setValue(pendingLaunch);
        pendingLaunch = null;
    }

    public void updateDeviceId(String androidId) {
        deviceId.setValue(androidId);
    }

    /**
     * The signed-in user's access token and id are kept, and this device's push token is
     * recorded for the user.
     */
    public void onSignedIn() {
        authRepository.getUserId().setValue(authRepository.getUser().getValue().getId());
        accessToken.setValue(authRepository.getToken());
        authRepository.refreshDeviceToken();
    }

    public static final class Badges {
        public final long count;

        public Badges(long count) {
            this.count = count;
        }

        public boolean hasBadges() {
            return count > 0;
        }
    }
}
