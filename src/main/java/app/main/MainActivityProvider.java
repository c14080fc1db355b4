/*
 * Supplies a new MainActivityConfig on each get(); InstanceHolder holds one shared provider,
 * created when that holder class is first used.
 */
package app.main;

import com.branelor.app.main.activity.MainActivityConfig;

import javax.inject.Provider;

public final class MainActivityProvider
implements Provider {

    public static final class InstanceHolder {

        public static final MainActivityProvider INSTANCE = new MainActivityProvider();
    }

    public MainActivityProvider() {
    }

    @Override
    public Object get() {
        return new MainActivityConfig();
    }
}
