package app.main;

import com.branelor.app.main.activity.MainActivity;

/**
 * Posted work of the main activity; type 0 plays the logo's animation and then ends the splash.
 */
public final class MainActivityRunnable
implements Runnable {
    public final MainActivity activity;
    public final int type;

    public MainActivityRunnable(MainActivity mainActivity, int type) {
        this.activity = mainActivity;
        this.type = type;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        mainActivity.getBinding().logoMotionLayout.animate().alpha(0f).setDuration(600L).withEndAction(() -> mainActivity.getViewModel().showSplash.setValue(false));
    }
}
