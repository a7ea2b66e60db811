package com.dalbefen.healthyhost;

import android.Manifest;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as Robolectric runs it.
 * <ul>
 * <li>Each test gets a new application but keeps the classes of the one before, so the static
 * state of the app's classes and the stand-ins (singletons, the in-memory accounts and database,
 * billing) and FileProvider's cache of folders is cleared first: every test starts as a fresh
 * install on a fresh backend. Static String keys stay.</li>
 * <li>As installing does, the normal permissions are granted.</li>
 * <li>A device gives every app a native library folder, which Fresco's loader reads; Robolectric
 * gives none, so one is set.</li>
 * <li>The app reads the time both from the system clock, which Robolectric fakes, and from
 * java.util.Date, so the fake clock is set to the real time.</li>
 * </ul>
 */
public class TestApplication extends MyApplication {

    @Override
    public void onCreate() {
        for (String root : new String[]{"com/dalbefen/healthyhost", "com/google/firebase"}) {
            clearStatics(new File("target/classes"), new File("target/classes/" + root));
        }
        clearStatics(FileProvider.class);
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        getApplicationInfo().nativeLibraryDir = getFilesDir().getPath();
        SystemClock.setCurrentTimeMillis(new Date().getTime());
        super.onCreate();
    }

    private void clearStatics(File classes, File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) {
                clearStatics(classes, f);
                continue;
            }
            String path = f.getPath().substring(classes.getPath().length() + 1);
            if (!path.endsWith(".class") || path.contains("/R$") || path.endsWith("/R.class")) continue;
            try {
                clearStatics(Class.forName(path.replace(".class", "").replace('/', '.'), false, getClass().getClassLoader()));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static void clearStatics(Class<?> c) {
        for (Field field : c.getDeclaredFields()) {
            int m = field.getModifiers();
            if (!Modifier.isStatic(m) || Modifier.isFinal(m) || field.getType() == String.class) continue;
            try {
                field.setAccessible(true);
                Object value = field.get(null);
                Class<?> t = field.getType();
                if (value instanceof Collection) ((Collection<?>) value).clear();
                else if (value instanceof Map) ((Map<?, ?>) value).clear();
                else field.set(null, t == boolean.class ? (Object) false : t == int.class ? (Object) 0 : t == long.class ? (Object) 0L : null);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
