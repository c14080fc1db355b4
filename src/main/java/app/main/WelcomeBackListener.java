package app.main;

import android.content.DialogInterface;

import com.branelor.app.main.activity.MainActivity;

/**
 * Marks the welcome back dialog as seen, so it is not shown again.
 */
public final class WelcomeBackListener
implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public WelcomeBackListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.getViewModel().preferences.sharedPreferences.edit().putBoolean("welcome_back_seen", true).apply();
    }
}
