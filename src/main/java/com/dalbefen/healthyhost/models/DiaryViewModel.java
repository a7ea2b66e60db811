/*
 * Manages the signed-in user's food diary in Firebase: entries under "diaryEntry/<uid>", images in
 * Storage under "diaryImages/<uid>/", and optional feed posts under "posts/<uid>". saveEntry
 * drives the chain: upload the JPEG bytes, take the download URL, write the entry through
 * saveDiaryEntryData, report to the caller, then, if asked, publish the same image and text
 * through saveToFeed. getDiaryEntries reads the entries back once in entryDate order. Every
 * reference reads the uid from FirebaseAuth when it is built, so a user must be signed in before
 * any call.
 */
package com.dalbefen.healthyhost.models;

import android.support.annotation.NonNull;
import android.util.Log;

import com.dalbefen.healthyhost.DiaryEntry;
import com.dalbefen.healthyhost.OnCompleteInterface;
import com.dalbefen.healthyhost.Post;
import com.dalbefen.healthyhost.Recipe;
import com.dalbefen.healthyhost.Session;
import com.dalbefen.healthyhost.User;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;
import java.util.Random;

public class DiaryViewModel extends Observable {

    private static DiaryViewModel m_diaryModel;
    private ArrayList names;

    public static DiaryViewModel getInstance() {
        if(m_diaryModel == null) {
            m_diaryModel = new DiaryViewModel();
        }
        return m_diaryModel;
    }

    private DatabaseReference getDatabaseRef() { return FirebaseDatabase.getInstance().getReference(); }
    private StorageReference getStorageReference() { return FirebaseStorage.getInstance().getReference(); }
    private DatabaseReference getDiaryRef() {
        // Built on each call rather than cached, so it always points at whichever user is signed
        // in at that moment.
        return FirebaseDatabase.getInstance().getReference("diaryEntry").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
    }
    private DatabaseReference getPostRef() {
        return FirebaseDatabase.getInstance().getReference("posts").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    public void getDiaryEntries(final OnCompleteInterface complete) {

        final ArrayList<DiaryEntry> entryArray = new ArrayList<>();

        // entryDate is stored as a formatted string, so this ordering is lexical and matches time
        // order within one time zone.
        getDiaryRef().orderByChild("entryDate").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                Iterator<DataSnapshot> childrenIt = dataSnapshot.getChildren().iterator();
                while(childrenIt.hasNext()) {

                    DataSnapshot child = childrenIt.next();
                    DiaryEntry entry = new DiaryEntry(child);
                    entryArray.add(entry);
                }

                if(complete != null) {
                    // toArray() without a typed argument gives an Object[] holding DiaryEntry
                    // objects; with no entries the array is empty.
                    complete.onComplete(entryArray.toArray());
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * imageData is required because the entry is only written after the upload succeeds; mealType
     * is stored as given, with no range check.
     */
    public void saveEntry(final String text, final int mealType, final byte[] imageData, final Date entryDate, final boolean postToFeed, final OnCompleteInterface complete) {

        // Six characters from a 62-symbol alphabet give 62^6 = 56,800,235,584 possible file names
        // per user.
        final String imagePath = "diaryImages/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/" + randomString(6) + ".jpg";

        StorageReference ref = getStorageReference().child(imagePath);

        // Sets the stored object's content type so the download URL serves it as a JPEG.
        final StorageMetadata metaData = new StorageMetadata.Builder().setContentType("image/jpeg").build();

        ref.putBytes(imageData, metaData).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                // The public download URL, not the storage path, is what the diary entry and any
                // feed post store as the image.
                final String path = taskSnapshot.getDownloadUrl().toString();
                Log.e("dsdsd", path);

                saveDiaryEntryData(path, text, mealType, entryDate, new OnCompleteInterface() {
                    @Override
                    public void onComplete(Task task) {

                        // The caller is told the outcome of the diary write only; the feed post
                        // starts afterwards and its result is never passed back.
                        if(complete != null) {
                            complete.onComplete(task);
                        }

                        if (task.isSuccessful() && postToFeed) {

                            // OnCompleteInterface has five overloads, so even this ignored
                            // callback must implement each one, all left empty.
                            saveToFeed(new String[]{path}, text, new OnCompleteInterface() {
                                @Override
                                public void onComplete(Task task) {

                                }

                                @Override
                                public void onComplete(ArrayList<Post> data) {

                                }

                                @Override
                                public void onComplete(Object[] data) {

                                }

                                @Override
                                public void onComplete(HashMap<String, ArrayList<Recipe>> data) {

                                }

                                @Override
                                public void onComplete(boolean complete) {}
                            });

                        }
                    }

                    // Only the Task overload is used by saveDiaryEntryData; the remaining
                    // overloads exist to satisfy the interface.
                    @Override
                    public void onComplete(ArrayList<Post> data) {

                    }

                    @Override
                    public void onComplete(Object[] data) {

                    }

                    @Override
                    public void onComplete(HashMap<String, ArrayList<Recipe>> data) {

                    }

                    @Override
                    public void onComplete(boolean complete) {}
                });

            }
        }).addOnFailureListener(new OnFailureListener() {
            // An upload failure reaches the caller as a failed Task, the same shape as the success
            // path, and no diary entry is written.
            @Override
            public void onFailure(@NonNull Exception e) {
                if (complete != null) complete.onComplete(Tasks.forException(e));
            }
        });


    }

    private void saveDiaryEntryData(String imageUrl, String text, int mealType, Date entryDate, OnCompleteInterface complete) {


        HashMap<String, Object> entryInfo = new HashMap<>();
        entryInfo.put("imageUrl", imageUrl);
        entryInfo.put("text", text);
        entryInfo.put("mealType", mealType);
        // Same pattern as comment and post dates, which is what the entryDate ordering in
        // getDiaryEntries relies on.
        entryInfo.put("entryDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z").format(entryDate));
        entryInfo.put("authorId", FirebaseAuth.getInstance().getCurrentUser().getUid());

        // A push key per entry, so saving twice creates two entries rather than replacing one.
        getDiaryRef().push().setValue(entryInfo).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {

                if(complete != null) {
                    complete.onComplete(task);
                }

            }
        });

    }

    /**
     * nextFloat() lies in [0, 1), so index runs 0 to 61; for example 0.5 gives index 31, the
     * character 'F'. The loop stops once the builder holds len characters.
     */
    private String randomString( int len ){
        String SALTCHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder salt = new StringBuilder();
        Random rnd = new Random();
        while (salt.length() < len) { // length of the random string.
            int index = (int) (rnd.nextFloat() * SALTCHARS.length());
            salt.append(SALTCHARS.charAt(index));
        }
        return salt.toString();

    }

    /**
     * Public so it can post to the feed without a diary entry. The author comes from Session here,
     * while comments read UserViewModel.
     */
    public void saveToFeed(String[] withImages, String postText, final OnCompleteInterface complete) {

        HashMap<String, Object> postInfo = new HashMap<>();

        User user = Session.getInstance().getCurrentUser();
        postInfo.put("text", postText);
        // Stored as a list so a post can carry several image URLs; saveEntry passes exactly one.
        postInfo.put("images", Arrays.asList(withImages));



        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
        postInfo.put("postDate", f.format(new Date()));

        postInfo.put("likeCount", 0);
        // New posts start at zero comments, the base value that CommentViewModel's increase and
        // decrease then step from.
        postInfo.put("commentCount", 0);

        postInfo.put("authorId", FirebaseAuth.getInstance().getCurrentUser().getUid());
        postInfo.put("authorName", user.getFirstName() + " " + user.getLastName());
        postInfo.put("authorsImage", user.getProfileImage());

        getPostRef().push().setValue(postInfo).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {

                // Notify observers that data has changed
                setChanged();
                // Observers are notified on completion whether or not the write succeeded, before
                // the caller's callback runs.
                notifyObservers();

                // Call complete callback
                if(complete != null) {
                    complete.onComplete(task);
                }

            }
        });

    }

}
