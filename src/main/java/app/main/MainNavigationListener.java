package app.main;

import android.os.Bundle;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;

import app.databinding.ActivityMainBinding;

import com.branelor.app.main.activity.MainActivity;
import com.branelor.blytheville.R;

/**
 * Keeps the bottom bar and header buttons in line with the current navigation destination.
 */
public final class MainNavigationListener
implements NavController.OnDestinationChangedListener {
    public final MainActivity activity;

    public MainNavigationListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onDestinationChanged(NavController navController, NavDestination destination, Bundle bundle) {
        MainActivity mainActivity = this.activity;
        ((ActivityMainBinding)mainActivity.getBinding()).navigationBar.setVisibility(mainActivity.navigationBarDestinations.contains(Integer.valueOf(destination.getId())) ? 0 : 8);
        // The login screen hides logout and the organization indicator; other screens show logout
        // but leave the indicator as it was.
        if (destination.getId() == R.id.loginFragment) {
            ((ActivityMainBinding)mainActivity.getBinding()).logoutButton.setVisibility(8);
            ((ActivityMainBinding)mainActivity.getBinding()).organizationIndicator.setVisibility(8);
        } else {
            ((ActivityMainBinding)mainActivity.getBinding()).logoutButton.setVisibility(0);
        }
        if (destination.getId() == R.id.settingsFragment) {
            mainActivity.onSettingsOpened();
        }
    }
}
