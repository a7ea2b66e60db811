package com.dalbefen.healthyhost;

import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

/**
 * Process-wide holder for the signed-in user. The user data itself lives in Defaults; this class
 * only reads and writes through it.
 */
public class Session {

    private static Session _session;
    public static Session getInstance(){
        if(_session == null) {
            _session = new Session();
        }

        return _session;
    }

    private String m_currentUserId;

    /**
     * Reads the Firebase user id, or null with nobody signed in, on first use of getInstance. The
     * id is captured once and kept for the life of the singleton.
     */
    public Session() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        m_currentUserId = user == null ? null : user.getUid();
    }

    // the user counts as logged in while a current user is stored
    public boolean isUserLoggedIn(){
        return Defaults.getInstance().getCurrentUser() != null;
    }

    /**
     * Returns an empty string when no user is stored or either name part is missing, so callers
     * never receive "null" text.
     */
    public String getUsersName() {
        User u = Defaults.getInstance().getCurrentUser();
        if (u == null || u.getFirstName() == null || u.getLastName() == null) {
            return "";
        }
        return u.getFirstName() + " " + u.getLastName();
    }

    public void saveCurrentUser(User newUser) {
        Defaults.getInstance().setCurrentUser(newUser);
    }

    public User getCurrentUser() {
        return Defaults.getInstance().getCurrentUser();
    }

    /**
     * Turns off every reminder type, empties their stored schedules and sets the weight target to
     * zero. The stored user and unit settings are left as they are.
     */
    public void clearCache()
    {
        Defaults d = Defaults.getInstance();
        d.setIsWaterReminderOn(false);
        d.setIsLogFoodReminderOn(false);
        d.setIsExerciseReminderOn(false);
        d.setIsSupplimentReminderOn(false);

        d.clearDrinkReminders();
        d.clearLogFoodReminders();
        d.clearExerciseReminders();
        d.clearSupplimentReminders();
        d.setWeightTarget(0.00);
    }

    // clears cached settings and the stored user, then signs out of Firebase
    public void logout(){
        clearCache();
        Defaults d = Defaults.getInstance();
        d.setPrefUnit(0L);
        d.setUnits(1L);
        d.setCurrentUser(null);
        d.setFacebookUsername(null);
        d.setGraphZoom(false);
        d.setFacebookPermission(false);
        Session.getInstance().saveCurrentUser(null);

        // A sign-out failure is only logged. Local state is already cleared, and isUserLoggedIn
        // checks Defaults, so the app still treats the user as logged out.
        try {
            FirebaseAuth.getInstance().signOut();
        } catch (Exception e) {
            Log.i("FIREBASE", "Could not log out");
        }
    }

}
