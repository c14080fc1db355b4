/*
 * Updates the main activity's chrome whenever the nav controller changes destination. The
 * navigation bar shows only for ids in the activity's set, the login screen hides the logout
 * button and the organization indicator, and the settings screen calls onSettingsOpened.
 */
package app.main;

import android.os.Bundle;
import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;

import com.branelor.app.main.activity.MainActivity;
import com.branelor.blytheville.R;

public final class MainNavigationListener
implements NavController.OnDestinationChangedListener {
    public final MainActivity activity;

    public MainNavigationListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onDestinationChanged(NavController navController, NavDestination destination, Bundle bundle) {
        MainActivity mainActivity = this.activity;
        mainActivity.getBinding().navigationBar.setVisibility(mainActivity.navigationBarDestinations.contains(destination.getId()) ? View.VISIBLE : View.GONE);
        if (destination.getId() == R.id.loginFragment) {
            mainActivity.getBinding().logoutButton.setVisibility(View.GONE);
            mainActivity.getBinding().organizationIndicator.setVisibility(View.GONE);
        } else {
            // Leaving login shows logout again but leaves the organization indicator as it is; the
            // type 9 observer sets that from the single-organization state.
            mainActivity.getBinding().logoutButton.setVisibility(View.VISIBLE);
        }
        if (destination.getId() == R.id.settingsFragment) {
            mainActivity.onSettingsOpened();
        }
    }
}
