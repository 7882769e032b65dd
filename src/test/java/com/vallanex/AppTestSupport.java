package com.vallanex;

import android.content.Context;
import com.vallanex.common.SharedPrefManager;
import java.lang.reflect.Field;
import org.robolectric.RuntimeEnvironment;

/** Test helper: Robolectric gives each test a new application, but the app's singletons are static. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** Empties the app's preferences and forgets the singleton, which holds the previous test's context. */
    public static void freshState() throws Exception {
        Field instance = SharedPrefManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field name = SharedPrefManager.class.getDeclaredField("PREF_NAME");
        name.setAccessible(true);
        RuntimeEnvironment.getApplication().getSharedPreferences((String) name.get(null), Context.MODE_PRIVATE)
                .edit().clear().commit();
    }
}
