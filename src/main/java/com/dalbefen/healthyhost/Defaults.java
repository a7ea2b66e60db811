/*
 * Keeps one shared, in-memory copy of the app's settings: the signed-in user, a Facebook username
 * and permission flag, unit choices, graph zoom, a weight target, and on/off flags plus lists for
 * four kinds of reminder. Callers reach it through getInstance, then change values through the
 * setters. The private saveData gathers the user fields and the settings into one JSON object,
 * with the user nested under "currentuser".
 */
package com.dalbefen.healthyhost;

import java.util.ArrayList;

import org.json.JSONObject;

public class Defaults
{
    /**
     * Stays null until the first getInstance call creates the instance.
     */
    private static Defaults _default = null;

    /**
     * The first call builds the instance; every later call returns that same object, so settings
     * set through one caller are seen by all.
     */
    public static Defaults getInstance()
    {
        if (_default==null) {
            _default = new Defaults();
        }
        return _default;
    }

    private User m_currentUser = null;
    private String m_facebookUsername=null;

    /**
     * Units are plain longs; which number stands for which unit is decided outside this class.
     */
    private long m_prefUnit = 0;
    private long m_units = 0;

    private boolean m_graphZoom = true;
    private boolean m_facebookPermission = false;

    private double m_weightTarget=0;

    private boolean m_isWaterReminderOn = false;
    private boolean m_isLogFoodReminderOn = false;
    private boolean m_isExerciseReminderOn = false;
    private boolean m_isSupplimentReminderOn = false;
    /**
     * The reminder lists are null until the matching clear method runs, so callers must clear a
     * list before using it.
     */
    private ArrayList<Reminder> m_drinkReminders;
    private ArrayList<Reminder> m_logFoodReminders;
    private ArrayList<Reminder> m_excerciseReminders;
    private ArrayList<Reminder> m_supplimentReminders;

    public User getCurrentUser() { return m_currentUser; }

    public void setCurrentUser(User newUser) {
        m_currentUser = newUser;
    }

    public void setIsWaterReminderOn(boolean on) { m_isWaterReminderOn = on; }
    public void setIsLogFoodReminderOn(boolean on) { m_isLogFoodReminderOn = on; }
    public void setIsExerciseReminderOn(boolean on) { m_isExerciseReminderOn = on; }
    public void setIsSupplimentReminderOn(boolean on) { m_isSupplimentReminderOn = on; }

    /**
     * Each clear method swaps in a new empty list instead of emptying the old one, so any caller
     * still holding the old list keeps its entries.
     */
    public void clearDrinkReminders() {
        m_drinkReminders  = new ArrayList<Reminder>();
    }
    public void clearLogFoodReminders() {
        m_logFoodReminders  = new ArrayList<Reminder>();
    }
    public void clearExerciseReminders() {
        m_excerciseReminders  = new ArrayList<Reminder>();
    }
    public void clearSupplimentReminders() {
        m_supplimentReminders  = new ArrayList<Reminder>();
    }

    public void setWeightTarget(double weightTarget) { m_weightTarget = weightTarget; }
    public void setPrefUnit(long prefUnit) {
        m_prefUnit = prefUnit;
    }
    public void setUnits(long units) {
        m_units=units;
    }
    public void setFacebookUsername(String facebookUsername) { m_facebookUsername=facebookUsername; }
    public void setGraphZoom(boolean graphZoom) { m_graphZoom = graphZoom; }
    public void setFacebookPermission(boolean facebookPermission) { m_facebookPermission = facebookPermission; }

    /**
     * If no current user is set, the first getEmail call throws; the catch below prints the trace,
     * so nothing is built and nothing is thrown to the caller.
     */
    private void saveData()
    {
        try {
            JSONObject jsonObject = new JSONObject();

            JSONObject userJson = new JSONObject();
            userJson.put("email",m_currentUser.getEmail());
            userJson.put("firstname",m_currentUser.getFirstName());
            userJson.put("goal",m_currentUser.getGoal());
            userJson.put("lastname",m_currentUser.getLastName());
            userJson.put("profileimage",m_currentUser.getProfileImage());
            userJson.put("targetweight",m_currentUser.getTargetWeight());
            userJson.put("unitpref",m_currentUser.getUnitRef());

            // Top-level keys are lowercase forms of the field names, and the user's unit
            // preference is written as "unitpref".
            jsonObject.put("currentuser",userJson);
            jsonObject.put("facebookusername",m_facebookUsername);
            jsonObject.put("prefunit",m_prefUnit);
            jsonObject.put("units",m_units);
            jsonObject.put("graphzoom",m_graphZoom);
            jsonObject.put("facebookpermission",m_facebookPermission);
            jsonObject.put("weighttarget",m_weightTarget);
            jsonObject.put("waterreminder", m_isWaterReminderOn);
            jsonObject.put("logfoodreminder", m_isLogFoodReminderOn);
            jsonObject.put("excercisereminder", m_isExerciseReminderOn);
            jsonObject.put("supplimentreminder", m_isSupplimentReminderOn);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the user is reset; the reminder flags, units and other settings keep their values.
     */
    public void clear() {
        m_currentUser = null;
    }

    /**
     * Does nothing when no user is set, so it is harmless to call before sign-in.
     */
    public void setFirstName(String firstName) {
        if (m_currentUser!=null)
            m_currentUser.setFirstName(firstName);
    }
}
