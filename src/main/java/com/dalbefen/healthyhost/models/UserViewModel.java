/*
 * Wraps Firebase Auth, the Realtime Database node users/<uid> and Firebase Storage for the
 * signed-in account. Sign-in, sign-up and most single-field writes end in loadCurrentUser, which
 * reads the whole record once, stores a fresh User in Session and only then runs the caller's
 * callback. Because of that order, the getters already return the written values by the time such
 * a callback fires. The static handOn helper packs a task and an OnCompleteInterface into that
 * final Runnable. Every path through getUserRef needs a signed-in Firebase user, and the profile
 * signature is the only state kept on the instance itself.
 */
package com.dalbefen.healthyhost.models;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dalbefen.healthyhost.MyApplication;
import com.dalbefen.healthyhost.OnCompleteInterface;
import com.dalbefen.healthyhost.Post;
import com.dalbefen.healthyhost.Session;
import com.dalbefen.healthyhost.User;
import com.dalbefen.healthyhost.billing.PlayBilling;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.UploadTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * The signed-in user's account and record, users/<uid>. Each load of the record replaces the user
 * that Session holds, and the getters read that user.
 */
public class UserViewModel {

    /**
     * Created on the first getInstance call and reused after that; getInstance takes no lock.
     */
    private static UserViewModel m_model;
    /**
     * Milliseconds since the epoch of the last successful upload through updateProfileImage; it
     * stays 0 until one happens and is not reset by sign-out.
     */
    private long m_profileSignature;

    public static UserViewModel getInstance() {
        if (m_model == null) {
            m_model = new UserViewModel();
        }
        return m_model;
    }

    private DatabaseReference getUserRef() {
        // Builds the path from whoever is signed in at the moment of the call. With no signed-in
        // user, FirebaseAuth.getCurrentUser() returns null and getUid() throws a
        // NullPointerException.
        return FirebaseDatabase.getInstance().getReference("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    /** Signs in, loads the user's record, then hands on the sign-in task. */
    public void signIn(Context c, String email, String password, final OnCompleteInterface complete) {
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    loadCurrentUser(handOn(task, complete));
                } else {
                    // A failed sign-in skips the record load, so Session keeps whatever user it
                    // held before, and the callback receives the failed auth task.
                    complete.onComplete(task);
                }
            }
        });
    }

    /** Loads the record of the user the auth service still has signed in, then hands on a done task. */
    public void resumeSignIn(final OnCompleteInterface complete) {
        // Tasks.forResult(null) is a task that has already succeeded, so the callback always sees
        // success. Only the record load is actually awaited; no auth call is made here.
        loadCurrentUser(handOn(Tasks.forResult(null), complete));
    }

    /**
     * Creates the account, stores the picture and writes the user's record as a new NEWBIE, then
     * loads it. A failed account creation is handed on as it is.
     */
    public void signUp(Context c, final String email, String password, final String firstName, final String lastName,
                       final byte[] image, final OnCompleteInterface complete) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                // Returns before any upload or database write, so no record is created for an
                // account that failed to be created.
                if (!task.isSuccessful()) {
                    complete.onComplete(task);
                    return;
                }
                final HashMap<String, Object> user = new HashMap<>();
                user.put("firstName", firstName);
                user.put("lastName", lastName);
                user.put("email", email);
                user.put("unitPref", 0);
                user.put("badgeAchieved", "NEWBIE");
                user.put("workoutsCount", 0);
                // Stored as text in the pattern yyyy-MM-dd HH:mm:ss, using the device's default
                // time zone and locale, and not as a timestamp number.
                user.put("periodStartDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                user.put("timer", 14);
                user.put("seenVideos", "");
                // The record is written whether or not the upload succeeds. A failed upload only
                // leaves profileImage out of the record.
                uploadProfileImage(image, new OnCompleteListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> upload) {
                        if (upload.isSuccessful()) {
                            user.put("profileImage", upload.getResult().getDownloadUrl().toString());
                        }
                        // setValue replaces the whole users/<uid> node, so any data already stored
                        // at that path is dropped.
                        getUserRef().setValue(user).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> saved) {
                                // The callback receives the database write task, not the auth
                                // task. A failed write therefore reports failure even though the
                                // account already exists.
                                loadCurrentUser(handOn(saved, complete));
                            }
                        });
                    }
                });
            }
        });
    }

    private void uploadProfileImage(byte[] image, OnCompleteListener<UploadTask.TaskSnapshot> done) {
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        StorageMetadata metaData = new StorageMetadata.Builder().setContentType("image/png").build();
        // Every upload for a user goes to the same object, profileImages/<uid>.png, so it
        // overwrites the previous one. The bytes are stored as given, always tagged with content
        // type image/png.
        FirebaseStorage.getInstance().getReference().child("profileImages/" + uid + ".png").putBytes(image, metaData).addOnCompleteListener(done);
    }

    public void forgotPassword(String email, final OnCompleteInterface complete) {
        // Hands the reset-mail task straight on; Session and the record are not touched.
        FirebaseAuth.getInstance().sendPasswordResetEmail(email).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                complete.onComplete(task);
            }
        });
    }

    public void resetPassword(FirebaseUser user, String password, final OnCompleteInterface complete) {
        // Acts on the FirebaseUser passed in rather than on the current user from FirebaseAuth,
        // and hands that update task on unchanged.
        user.updatePassword(password).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                complete.onComplete(task);
            }
        });
    }

    /** 0 overall health, 1 weight gain, 2 weight loss. */
    public void setGoal(final OnCompleteInterface complete, int goal) {
        // Goes through setAndLoad, so Session already holds the new goal when the callback runs.
        setAndLoad(getUserRef().child("goal").setValue(goal), complete);
    }

    public void setTargetWeight(double weight, final OnCompleteInterface complete) {
        setAndLoad(getUserRef().child("targetWeight").setValue(weight), complete);
    }

    public void updateUserProfile(FirebaseUser user, String email, String firstName, String lastName, long unitPref,
                                  final OnCompleteInterface complete) {
        HashMap<String, Object> update = new HashMap<>();
        update.put("email", email);
        update.put("firstName", firstName);
        update.put("lastName", lastName);
        update.put("unitPref", unitPref);
        // updateChildren changes only these four keys and leaves the rest of the record as it is.
        getUserRef().updateChildren(update).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // Unlike the other writes, this one does not reload the record, so Session keeps
                // the old names until some later load. The callback also receives a Boolean rather
                // than a Task.
                complete.onComplete(task.isSuccessful());
            }
        });
    }

    /** Stores the picture as the user's profile image; the new signature makes Glide load it again. */
    public void updateProfileImage(Context c, FirebaseUser user, byte[] image, final OnCompleteInterface complete) {
        uploadProfileImage(image, new OnCompleteListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> upload) {
                // A failed upload leaves both the signature and the stored URL unchanged.
                if (!upload.isSuccessful()) {
                    complete.onComplete(upload);
                    return;
                }
                // The signature is set before the database write, so it changes even if saving the
                // URL then fails.
                m_profileSignature = System.currentTimeMillis();
                setAndLoad(getUserRef().child("profileImage").setValue(upload.getResult().getDownloadUrl().toString()), complete);
            }
        });
    }

    /** The badge fields that a finished workout video changes; reports true once they are saved. */
    public void setNewBadgeAchieved(final OnCompleteInterface complete, HashMap<String, Object> badge) {
        // updateChildren merges only the given keys into the record. The reload runs after success
        // and failure alike, and only then does the callback get the write's result as a Boolean.
        getUserRef().updateChildren(badge).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull final Task<Void> task) {
                loadCurrentUser(new Runnable() {
                    @Override
                    public void run() {
                        complete.onComplete(task.isSuccessful());
                    }
                });
            }
        });
    }

    /** Asks Google Play whether the user pays, keeps the answer in the app and hands it on. */
    public void getUserSubscribedThroughGoogle(Context c, OnCompleteInterface complete) {
        // PlayBilling.isSubscribed returns its answer directly, so the callback runs before this
        // method returns.
        boolean subscribed = PlayBilling.isSubscribed(c);
        MyApplication.getApplication().setUserSubscribed(subscribed);
        // The checked flag becomes true whatever the answer was, including a plain no.
        MyApplication.getApplication().setSubs_checked_successfully(true);
        complete.onComplete(subscribed);
    }

    public void addTokenToUser(String token) {
        // Each token is stored as a key with the value true, so adding the same token twice still
        // leaves one entry. Nothing waits for the write or reports its result.
        getUserRef().child("pushTokens").child(token).setValue(true);
    }

    public void deleteTokenToUser(String token) {
        // Removing a token that is not stored leaves the record as it was.
        getUserRef().child("pushTokens").child(token).removeValue();
    }

    public void blockUser(String userId, final OnCompleteInterface complete) {
        // Blocking adds userId as a key under blockedUsers and triggers no reload; getBlockedUsers
        // reads this node fresh on each call.
        getUserRef().child("blockedUsers").child(userId).setValue(true).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                complete.onComplete(task);
            }
        });
    }

    /** Hands on the posts whose authors the user has not blocked. */
    public void getBlockedUsers(final OnCompleteInterface complete, final ArrayList<Post> posts) {
        // Reads blockedUsers once. Posts keep their order, and a post with a null authorId is
        // always kept. Example: with blockedUsers {b1: true} and posts by a1, b1 and null, the a1
        // and null posts are handed on.
        getUserRef().child("blockedUsers").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ArrayList<Post> shown = new ArrayList<>();
                for (Post p : posts) {
                    if (p.authorId == null || dataSnapshot.child(p.authorId).getValue() == null) {
                        shown.add(p);
                    }
                }
                complete.onComplete(shown);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /** Starts loading the user's record into Session and returns the user Session holds now. */
    public User getCurrentUser() {
        // The read is asynchronous, so the value returned comes from the previous load, or is
        // whatever Session held before the first load.
        loadCurrentUser(null);
        return Session.getInstance().getCurrentUser();
    }

    /**
     * Common tail for single-field writes: wait for the write, reload the record whatever the
     * outcome, then pass the write task on.
     */
    private void setAndLoad(Task<Void> write, final OnCompleteInterface complete) {
        write.addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                loadCurrentUser(handOn(task, complete));
            }
        });
    }

    /**
     * Static, so the Runnable captures only the task and the callback. The task is handed on as it
     * finished, whether it succeeded or not.
     */
    private static Runnable handOn(final Task task, final OnCompleteInterface complete) {
        return new Runnable() {
            @Override
            public void run() {
                complete.onComplete(task);
            }
        };
    }

    /** Loads users/<uid> into Session, then runs then. */
    private void loadCurrentUser(final Runnable then) {
        // A single-value read fetches the whole record once and then detaches, so later changes do
        // not trigger another load. then may be null, which is what getCurrentUser passes.
        getUserRef().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Session's user is replaced before then runs; this is what lets the callbacks of
                // the public methods read the new values.
                Session.getInstance().saveCurrentUser(new User(dataSnapshot));
                if (then != null) then.run();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    public long getProfileSignature() { return m_profileSignature; }

    /**
     * Every getter below reads through Session at call time, so each one reflects the latest
     * finished load. They throw a NullPointerException while Session returns null.
     */
    private User user() { return Session.getInstance().getCurrentUser(); }

    public String getFirstName() { return user().getFirstName(); }

    public String getLastName() { return user().getLastName(); }

    public String getProfileImage() { return user().getProfileImage(); }

    public String getBadgeAchieved() { return user().getBadgeAchieved(); }

    public long getWorkoutsCount() { return user().getM_workoutsCount(); }

    public long getTimer() { return user().getTimer(); }

    public String periodStartDate() { return user().getstartDate(); }

    public String getSeenVideosString() { return user().getSeenVideosString(); }
}
