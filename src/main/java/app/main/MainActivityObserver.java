/*
 * Runs the main activity's LiveData callbacks from one Observer class; the type fixed at
 * construction chooses which reaction onChanged performs for each delivered value. The branches
 * handle launch state and navigation-bar visibility, the end of the splash, snackbar messages,
 * launch destinations, device id upload, opening menu fragments, the organization indicator and
 * the switcher alias. Each branch casts the delivered object to the type its source emits, so an
 * instance must be registered against the matching LiveData. The observer holds the activity and
 * reads and writes its view model, binding and nav controller on the main thread, where LiveData
 * delivers.
 */
package app.main;

import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.FlowLiveDataConversions;
import androidx.lifecycle.ViewModelKt;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.classes.ClassesRepository;
import app.menu.MenuFragment;
import app.model.SchoolClass;
import app.options.OptionsFragment;
import app.organization.Organization;
import app.organizations.OrganizationsFragment;
import app.state.UiState;
import app.ui.Dialogs;
import app.ui.Snackbars;

import com.branelor.app.application.auto_subscribe.AutoSubscribeWorker;
import com.branelor.app.main.activity.MainActivity;
import com.branelor.blytheville.R;
import com.branelor.class_section_menu.ClassSectionMenuFragment;

import java.util.Iterator;
import java.util.Objects;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class MainActivityObserver
implements Observer {
    // Selects which of the activity's observer callbacks this instance performs.
    public final int type;
    public final MainActivity activity;

    public MainActivityObserver(MainActivity mainActivity, int type) {
        this.type = type;
        this.activity = mainActivity;
    }

    @Override
    public final void onChanged(Object object) {
        // Defaults to View.GONE; branches set it to View.VISIBLE when the view should show.
        int visibility = View.GONE;
        // Types 5 to 8 ignore the delivered value and only open a fragment; type 10 and any
        // unlisted type fall to the default branch.
        switch (this.type) {
            case 0: {
                MainActivity mainActivity = this.activity;
                UiState state = (UiState)object;
                ViewGroup group = mainActivity.getBinding().navigationBar;
                // Success shows the bar, Loading leaves it at View.GONE, and any other state also
                // shows it.
                if (state instanceof UiState.Success) {
                    // Badges are reloaded only when the success payload is true and the current
                    // badge state already reports badges.
                    if ((Boolean)state.getData() && mainActivity.getViewModel().badgesState.getValue().hasBadges()) {
                        mainActivity.getViewModel().loadBadges();
                    }
                    // Setting the graph here means the navigation host gets its graph only after a
                    // successful state, and setGraph moves to the graph's start destination.
                    mainActivity.getNavController().setGraph(R.xml.rooms_navigation_graph, null);
                    // Only a launch that is still pending notifies the view model; the type 3
                    // branch clears this flag after it navigates.
                    if (mainActivity.pendingLaunchNavigation) {
                        mainActivity.getViewModel().onLaunchHandled();
                    }
                    visibility = View.VISIBLE;
                } else if (!(state instanceof UiState.Loading)) {
                    visibility = View.VISIBLE;
                }
                group.setVisibility(visibility);
                // Each delivered state registers another type 10 observer on the selected
                // organization. It is tied to the activity's lifecycle and keeps the switcher
                // alias current.
                FlowLiveDataConversions.asLiveData(mainActivity.getViewModel().selectedOrganization).observe(mainActivity, new MainActivityObserver(mainActivity, 10));
                return;
            }
            case 1: {
                MainActivity mainActivity = this.activity;
                Boolean showSplash = (Boolean)object;
                // True keeps the splash up: the view model records it as visible, and the type 0
                // runnable is posted to the logo layout's queue rather than run inline.
                if (showSplash) {
                    mainActivity.getViewModel().splashVisible.setValue(Boolean.TRUE);
                    mainActivity.getBinding().logoMotionLayout.post(new MainActivityRunnable(mainActivity, 0));
                } else {
                    mainActivity.getBinding().logoMotionLayout.setVisibility(View.GONE);
                    mainActivity.getBinding().showHideButton.setVisibility(View.GONE);
                    // With no organization chosen but a stored access token, a simulated click on
                    // the switcher sends the user to pick an organization, and the rest of the
                    // splash finish is skipped. TextUtils.isEmpty treats null as empty.
                    if (TextUtils.isEmpty(mainActivity.getViewModel().organizationId.getValue()) && !TextUtils.isEmpty(mainActivity.getViewModel().accessToken.getValue())) {
                        mainActivity.getBinding().organizationSwitcher.performClick();
                    } else {
                        mainActivity.onSplashFinished();
                        // Both flags read as false when absent, so a fresh install enqueues the
                        // worker and shows the dialog. This branch only reads the flags and never
                        // writes them.
                        if (!mainActivity.getViewModel().preferences.sharedPreferences.getBoolean("subscribed_to_first_org_push_groups", false)) {
                            WorkManager.getInstance(mainActivity).enqueue(new OneTimeWorkRequest.Builder(AutoSubscribeWorker.class).build());
                        }
                        if (!mainActivity.getViewModel().preferences.sharedPreferences.getBoolean("welcome_back_seen", false)) {
                            FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
                            Dialogs.showMessageDialog(fragmentManager, R.string.welcome_back, R.string.we_ve_updated_the_look, new WelcomeBackListener(mainActivity));
                        }
                    }
                }
                return;
            }
            case 2: {
                MainActivity mainActivity = this.activity;
                String message = (String)object;
                View root = mainActivity.getBinding().getRoot();
                Snackbars.showSnackbar(root, message, true, false, null, 12);
                return;
            }
            case 3: {
                MainActivity mainActivity = this.activity;
                LaunchDestination destination = (LaunchDestination)object;
                int destinationId;
                // Each destination maps to a nav graph or fragment id; 0 marks that the ClassChat
                // branch has already navigated.
                if (destination instanceof LaunchDestination.Streams) {
                    destinationId = R.id.streams_nav_graph;
                } else if (destination instanceof LaunchDestination.Assignments) {
                    destinationId = R.id.assignments_list_nav_graph;
                } else if (destination instanceof LaunchDestination.ClassChat) {
                    MainViewModel viewModel = mainActivity.getViewModel();
                    String classId = destination.getClassId();
                    ClassesRepository repository = viewModel.classesRepository;
                    // Linear search for the first class whose id equals the launch class id.
                    // Objects.equals matches null to null, and an empty list or no match leaves
                    // found null, so no class is selected.
                    Iterator<SchoolClass> iterator = repository.classes.getValue().iterator();
                    SchoolClass found;
                    do {
                        if (!iterator.hasNext()) {
                            found = null;
                            break;
                        }
                        found = iterator.next();
                    } while (!Objects.equals(found.id, classId));
                    if (found != null) {
                        repository.selectClass(found);
                    }
                    // Navigates to the messages graph at once with the thread id, then sets
                    // destinationId to 0 so the shared navigate below is skipped.
                    NavController controller = mainActivity.getNavController();
                    Bundle bundle = new Bundle();
                    bundle.putString("chatThreadId", ((LaunchDestination.ClassChat)destination).chatThreadId);
                    controller.navigate(R.id.messages_nav_graph, bundle, null, null);
                    destinationId = 0;
                } else {
                    destinationId = R.id.streams_fragment;
                }
                NavDestination current = mainActivity.getNavController().getCurrentDestination();
                // Navigation is skipped when there is no current destination yet, when the
                // ClassChat branch already navigated, or when the target is already showing, which
                // avoids pushing a duplicate.
                if (current != null && destinationId != 0 && current.getId() != destinationId) {
                    mainActivity.getNavController().navigate(destinationId, mainActivity.launchArguments, mainActivity.getNavOptions(), null);
                }
                // Cleared in every case, skipped navigation included, so a later Success in the
                // type 0 branch does not notify the view model again.
                mainActivity.pendingLaunchNavigation = false;
                return;
            }
            case 4: {
                MainActivity mainActivity = this.activity;
                // The delivered value is ignored; a null ANDROID_ID skips the update.
                String androidId = Settings.Secure.getString(mainActivity.getContentResolver(), "android_id");
                if (androidId != null) {
                    MainViewModel viewModel = mainActivity.getViewModel();
                    // The update runs in the view model's coroutine scope, so it is cancelled when
                    // the view model is cleared, not when the activity is destroyed.
                    BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new DeviceIdUpdateBlock(viewModel, androidId, null));
                }
                return;
            }
            case 5: {
                MainActivity mainActivity = this.activity;
                // Each delivery hands showFragment a new fragment instance.
                mainActivity.showFragment(new MenuFragment());
                return;
            }
            case 6: {
                MainActivity mainActivity = this.activity;
                mainActivity.showFragment(new ClassSectionMenuFragment());
                return;
            }
            case 7: {
                MainActivity mainActivity = this.activity;
                mainActivity.showFragment(new OrganizationsFragment());
                return;
            }
            case 8: {
                MainActivity mainActivity = this.activity;
                mainActivity.showFragment(new OptionsFragment());
                return;
            }
            case 9: {
                MainActivity mainActivity = this.activity;
                Boolean isSingleOrg = (Boolean)object;
                TextView textView = mainActivity.getBinding().organizationIndicator;
                // Shows the indicator only when there is more than one organization; visibility
                // still holds View.GONE here because no other branch ran.
                textView.setVisibility(!isSingleOrg ? View.VISIBLE : visibility);
                return;
            }
            // Type 10 observers, registered from the type 0 branch, land here. Any other unlisted
            // type does too and needs a source that emits Organization, or the cast throws.
            default: {
                MainActivity mainActivity = this.activity;
                Organization organization = (Organization)object;
                mainActivity.getBinding().organizationSwitcher.setOrganizationAlias(organization.alias);
                return;
            }
        }
    }
}
