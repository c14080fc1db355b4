package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.organization.OrganizationSwitcher;

import com.branelor.blytheville.R;

/**
 * View binding of activity_main.
 */
public final class ActivityMainBinding {
    private final View rootView;
    public final ViewGroup navigationBar;
    public final View logoMotionLayout;
    public final View showHideButton;
    public final OrganizationSwitcher organizationSwitcher;
    public final TextView organizationIndicator;
    public final View logoutButton;

    private ActivityMainBinding(View rootView) {
        this.rootView = rootView;
        this.navigationBar = rootView.findViewById(R.id.navigation_bar);
        this.logoMotionLayout = rootView.findViewById(R.id.logo_motion_layout);
        this.showHideButton = rootView.findViewById(R.id.show_hide_button);
        this.organizationSwitcher = rootView.findViewById(R.id.organization_switcher);
        this.organizationIndicator = rootView.findViewById(R.id.organization_indicator);
        this.logoutButton = rootView.findViewById(R.id.logout_button);
    }

    public View getRoot() {
        return rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return new ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false));
    }
}
