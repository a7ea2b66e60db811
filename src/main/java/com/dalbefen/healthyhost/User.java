/*
 * Holds one user's profile and workout-progress values, either copied from a Firebase DataSnapshot
 * or passed in directly through the constructors, and exposes them through getters. The snapshot
 * constructor reads the snapshot as a map and pulls each field in its own try block, so a missing
 * or wrongly typed entry only prints a stack trace and leaves that field at its default while the
 * rest still load. It marks push as enabled only when this device's current instance token is
 * stored under pushTokens. Apart from setFirstName, values are fixed once constructed.
 */
package com.dalbefen.healthyhost;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.Set;

public class User {
    private String m_firstName;
    private String m_lastName;
    private String m_email;
    private String m_profileImage;
    private long m_goal;
    private long m_unitPref;
    private double m_targetWeight;
    private boolean m_isPush;
    /**
     * These initializers give empty-string and zero defaults, but the snapshot constructor
     * overwrites the string ones with null when their key is absent, since HashMap.get returns
     * null for a missing key.
     */
    private String m_badgeAchieved =new String();
    private long m_workoutsCount=0;
    private String m_date=new String();
    private  String m_SeenVideosString = new String();
    private  long m_timer = 0;
    public User(DataSnapshot res) {

        try {
            // A snapshot value that is not a map fails this cast and goes straight to the outer
            // catch, leaving every field at its default; a null value instead makes each read
            // below throw inside its own try, with the same result.
            HashMap<String, Object> data = (HashMap) res.getValue();
            try {
                this.m_firstName = (String) data.get("firstName");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                this.m_lastName = (String) data.get("lastName");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                this.m_email = (String) data.get("email");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                this.m_profileImage = (String) data.get("profileImage");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Going through Number accepts both Long and Double from the database; a missing
                // key throws on the null and leaves the goal at 0.
                this.m_goal = ((Number) data.get("goal")).longValue();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // This cast only succeeds when the stored value is a Long; a Double or a missing
                // key throws and the preference stays 0. The same holds for workoutsCount and
                // timer below.
                this.m_unitPref = (long) data.get("unitPref");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                this.m_targetWeight = ((Number) data.get("targetWeight")).doubleValue();
            } catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                // fall back to a default target weight when none is stored
                if (this.m_targetWeight == 0) {
                    // Being in finally, this also applies when the read threw, so a non-numeric
                    // value and an explicit 0 both end up as 59.9.
                    this.m_targetWeight = 59.9;
                }
            }

            try {
                this.m_badgeAchieved = (String) data.get("badgeAchieved");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                this.m_workoutsCount = (long) data.get("workoutsCount");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                this.m_date = (String) data.get("periodStartDate");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                this.m_timer =(long) data.get("timer");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                this.m_SeenVideosString =(String) data.get("seenVideos");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Only the keys of the pushTokens map are compared with this token and their
                // values are never read; while no token exists yet, the map is not examined at
                // all.
                String token = FirebaseInstanceId.getInstance().getToken();
                this.m_isPush = false;
                if (token != null) {
                    HashMap<String, Object> tokens = (HashMap) data.get("pushTokens");
                    if (tokens != null) {
                        Set<String> keys = tokens.keySet();
                        for (String k : keys) {
                            if (k.equals(token)) {
                                this.m_isPush = true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        } catch(Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Leaves badge, start date and seen videos as empty strings and workouts count and timer at 0;
     * the int unit preference widens to long.
     */
    public User(String firstName, String lastName, String email, String profileImage, long goal, int unitPref, double targetWeight, boolean isPush){
            this.m_firstName = firstName;
            this.m_lastName =lastName;
            this.m_email=email;
            this.m_profileImage=profileImage;
            this.m_goal=goal;
            this.m_unitPref=unitPref;
            this.m_targetWeight=targetWeight;
            this.m_isPush=isPush;

    }

    public User(String firstName, String lastName, String email, String profileImage, long goal, int unitPref, double targetWeight, boolean isPush,String badgeAchieved,long workOut_Count,String startDate,long timer,String seenVideos){
        this.m_firstName = firstName;
        this.m_lastName =lastName;
        this.m_email=email;
        this.m_profileImage=profileImage;
        this.m_goal=goal;
        this.m_unitPref=unitPref;
        this.m_targetWeight=targetWeight;
        this.m_isPush=isPush;
        this.m_badgeAchieved=badgeAchieved;
        this.m_workoutsCount=workOut_Count;
        this.m_date=startDate;
        this.m_timer=timer;
        this.m_SeenVideosString=seenVideos;

    }
    public String getSeenVideosString(){
        return m_SeenVideosString;
    }
    public String getFirstName(){
        return m_firstName;
    }
    public String getLastName(){
        return m_lastName;
    }
    public String getProfileImage(){
        return m_profileImage;
    }
    public String getEmail(){
        return m_email;
    }
    public long getGoal(){
        return m_goal;
    }
    /**
     * Returns the unit preference read from unitPref.
     */
    public long getUnitRef(){
        return m_unitPref;
    }
    public double getTargetWeight(){ return  m_targetWeight; }
    public boolean getIsPush(){
        return this.m_isPush;
    }
    public void setFirstName(String name){
        m_firstName = name;
    }
    public String getBadgeAchieved(){
        return m_badgeAchieved;
    }
    public long getM_workoutsCount(){
        return m_workoutsCount;}
    public String getstartDate(){return m_date;}
    public long getTimer(){ return m_timer;}
}
