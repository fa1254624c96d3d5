package com.valrevia.ec.citizencard;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

/**
 * Before every test (Robolectric calls it through META-INF/services): ButterKnife's click debounce is open again.
 * It shuts on a click and opens from a task on the main looper, which is dropped when a test ends right after a
 * click, so the next test's first click would be lost. The server settings point at this sandbox's server again.
 */
public class FreshTestState implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        TestServer.settings();
    }
}
