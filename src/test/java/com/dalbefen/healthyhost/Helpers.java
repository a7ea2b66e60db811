package com.dalbefen.healthyhost;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dalbefen.healthyhost.models.UserViewModel;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: running the main thread, starting screens, reading dialogs and the
 * database stand-in, and a signed-in user made through the app's own sign-up.
 */
class Helpers {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T start(Class<T> activity, Intent intent) {
        T a = Robolectric.buildActivity(activity, intent).setup().get();
        idle();
        return a;
    }

    static <T extends Activity> T start(Class<T> activity) {
        return start(activity, new Intent(RuntimeEnvironment.getApplication(), activity));
    }

    /** The screen this one opened, started as the system would start it: from a parcelled intent. */
    static <T extends Activity> T startNext(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        android.os.Parcel parcel = android.os.Parcel.obtain();
        next.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return start(expected, Intent.CREATOR.createFromParcel(parcel));
    }

    /** Runs the main thread until condition holds, while other threads (the network) work. */
    static void waitUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.call()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("Timed out");
    }

    /** The Contentful stand-in, started once for all tests. */
    static void contentful() throws java.io.IOException {
        try {
            contentful.DeliveryServer.start(contentful.DeliveryServer.PORT, new java.io.File("stubs/contentful"));
        } catch (java.net.BindException alreadyServing) {
        }
    }

    static String nextScreen(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static <V extends android.view.View> V view(Activity a, int id) {
        return a.findViewById(id);
    }

    /** The text of view id in row of a list. */
    static String rowText(android.view.ViewGroup list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        click(a.getWindow().getDecorView(), id);
    }

    static void click(android.view.View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /** The database value at path, as the app reads it. */
    static Object value(String path) {
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return value[0];
    }

    /** The bytes behind a download URL of the storage stand-in. */
    static java.io.InputStream download(String url) throws java.io.IOException {
        return new java.net.URL(url).openStream();
    }

    static String uid() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** A user signed up and signed in through the app's own UserViewModel. */
    static Task signUp(String first, String last, String email, String password) {
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        final Task[] result = new Task[1];
        UserViewModel.getInstance().signUp(RuntimeEnvironment.getApplication(), email, password, first, last, new byte[1], new Done() {
            @Override
            public void onComplete(Task task) {
                result[0] = task;
            }
        });
        idle();
        return result[0];
    }

    /** Clicks the item of the last popup menu shown whose title is title. */
    static void clickPopupItem(String title) throws Exception {
        java.lang.reflect.Field views = android.view.WindowManagerGlobal.class.getDeclaredField("mViews");
        views.setAccessible(true);
        ArrayList<?> roots = (ArrayList<?>) views.get(android.view.WindowManagerGlobal.getInstance());
        android.widget.ListView list = find((android.view.View) roots.get(roots.size() - 1), android.widget.ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(((android.view.MenuItem) list.getAdapter().getItem(i)).getTitle()).equals(title)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("No popup item " + title);
    }

    /** The first view of type cls in the tree under root. */
    static <V> V find(android.view.View root, Class<V> cls) {
        if (cls.isInstance(root)) return cls.cast(root);
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                V v = find(((android.view.ViewGroup) root).getChildAt(i), cls);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** A callback that keeps nothing unless the test overrides what it needs. */
    static class Done implements OnCompleteInterface {
        @Override
        public void onComplete(ArrayList<Post> data) {
        }

        @Override
        public void onComplete(HashMap<String, ArrayList<Recipe>> data) {
        }

        @Override
        public void onComplete(Task task) {
        }

        @Override
        public void onComplete(boolean data) {
        }

        @Override
        public void onComplete(Object[] data) {
        }
    }
}
