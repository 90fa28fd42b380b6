/*
 * A Robolectric lifecycle plugin that, before each application is created, resets static fields
 * the app and its libraries set once per process. Robolectric calls onSetupApplicationState at
 * each test's setup. The first call in a sandbox class loader only records that loader. Later
 * calls set each field, by reflection, in that loader's own copies of the classes, to null, false
 * or a new empty map.
 */
package testsupport;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Each test starts the app as in a new process. Robolectric resets Android's state but not what
 * libraries keep per process, so what the app sets up once per process is cleared before the
 * application is created: Picasso's installed instance, the player SDK's init flag, the pages'
 * fetch times, the cached watch offsets and the local broadcast receivers of earlier screens.
 */
public final class NewProcess implements TestEnvironmentLifecyclePlugin {

    /** The sandboxes whose app has started once; the first start needs nothing cleared. */
    private static final Set<ClassLoader> sStarted = Collections.newSetFromMap(new WeakHashMap<ClassLoader, Boolean>());

    @Override
    public void onSetupApplicationState() {
        // The context class loader is taken as the test's sandbox, so each sandbox gets its own
        // first start.
        ClassLoader sandbox = Thread.currentThread().getContextClassLoader();
        // add returns false when the loader was already recorded, which is what triggers clearing;
        // the weak keys let a discarded sandbox loader be collected.
        if (!sStarted.add(sandbox)) {
            clear(sandbox, "com.squareup.picasso.Picasso", "singleton", null);
            clear(sandbox, "com.garrobex.aolon.sdk.Sdk", "mIsInitialized", false);
            clear(sandbox, "com.garrobex.mobile.aolon.ui.pages.BaseTabFragment", "sPageUpdateTimeMap", new HashMap<>());
            clear(sandbox, "com.garrobex.mobile.aolon.utils.Utils", "mHistoryMap", new HashMap<>());
            clear(sandbox, "android.support.v4.content.LocalBroadcastManager", "mInstance", null);
        }
    }

    private static void clear(ClassLoader sandbox, String className, String fieldName, Object value) {
        try {
            Class<?> c = Class.forName(className, false, sandbox);
            Field field = c.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing class or field makes setup fail with IllegalStateException
            // rather than leave the old value in place.
            throw new IllegalStateException(e);
        }
    }
}
