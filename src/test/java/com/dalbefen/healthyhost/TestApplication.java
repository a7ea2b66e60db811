package com.dalbefen.healthyhost;

/**
 * The app as Robolectric runs it: a device gives every app a native library folder, which Fresco's
 * loader reads at start; Robolectric gives none, so one is set before the app starts.
 */
public class TestApplication extends MyApplication {

    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = getFilesDir().getPath();
        super.onCreate();
    }
}
