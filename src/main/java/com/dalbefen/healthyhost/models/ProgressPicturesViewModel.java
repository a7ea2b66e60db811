/*
 * Stores progress-picture diary entries for the signed-in user, with images in Firebase Storage
 * under progressPictures/<uid>/ and entry records in the database under progressPictures/<uid>. An
 * entry can also be copied to the feed under posts/<uid>. saveEntry chains the image upload, the
 * record write and the optional feed post, and each step starts only after the previous one
 * reports success. Loading reads the entries ordered by entryDate and returns them as an array of
 * DiaryEntry. Every path is built from the current Firebase user, so a signed-in user is required.
 */
package com.dalbefen.healthyhost.models;

import android.content.Context;
import android.support.annotation.NonNull;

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

/**
 * A singleton like the feed model; it keeps no cached entries and uses its Observable state only
 * to signal feed posts.
 */
public class ProgressPicturesViewModel extends Observable {

    private static ProgressPicturesViewModel m_progressPicturesViewModel;

    public static ProgressPicturesViewModel getInstance()
    {
        if (m_progressPicturesViewModel == null)
        {
            m_progressPicturesViewModel = new ProgressPicturesViewModel();
        }
        return m_progressPicturesViewModel;
    }

    private DatabaseReference getDatabaseRef()
    {
        return FirebaseDatabase.getInstance().getReference();
    }

    private StorageReference getStorageReference()
    {
        return FirebaseStorage.getInstance().getReference();
    }

    private DatabaseReference getProgressPicturesRef()
    {
        return FirebaseDatabase.getInstance().getReference("progressPictures").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    private DatabaseReference getPostRef()
    {
        return FirebaseDatabase.getInstance().getReference("posts").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    /**
     * Reads once, ordered by entryDate; since that value is text in the form yyyy-MM-dd HH:mm:ss
     * Z, the order is by string. The list is passed on as Object[], so callers must cast each
     * element back to DiaryEntry.
     */
    public void getProgressPicturesEntries(Context mContext, final OnCompleteInterface complete)
    {
        final ArrayList<DiaryEntry> entryArray = new ArrayList<>();

        getProgressPicturesRef().orderByChild("entryDate").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Iterator<DataSnapshot> childrenIt = dataSnapshot.getChildren().iterator();

                while (childrenIt.hasNext())
                {
                    DiaryEntry entry = new DiaryEntry(childrenIt.next());
                    entryArray.add(entry);
                }

                if (complete != null)
                {
                    complete.onComplete(entryArray.toArray());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }


    /**
     * Steps run in order: upload the image, save the entry with the image URL, then optionally
     * post to the feed. A failed upload hands complete a failed task.
     */
    public void saveEntry(final String text, final int mealType, byte[] imageData,
                          final Date entryDate, final boolean postToFeed, final OnCompleteInterface complete)
    {

        // The file name is a random 6-character string over 62 symbols, which gives 62^6, about
        // 5.7e10, possible names per user folder.
        String imagePath = "progressPictures/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/" + randomString(6) + ".jpg";
        StorageReference imageRef = getStorageReference().child(imagePath);

        StorageMetadata metaData = new StorageMetadata.Builder().setContentType("image/jpeg").build();


        imageRef.putBytes(imageData, metaData).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // The download URL taken from the upload snapshot is saved in the entry record and
                // reused as the image of the feed post.
                final String path = taskSnapshot.getDownloadUrl().toString();
                saveProgressPicturesData(path, text, mealType, entryDate, new OnCompleteInterface() {
                    @Override
                    public void onComplete(Task task) {
                        // complete receives the result of the entry write before the feed post
                        // starts, so the caller learns nothing about the feed step, whose callback
                        // ignores every result.
                        if (complete != null)
                        {
                            complete.onComplete(task);
                        }
                        if (task.isSuccessful() && postToFeed)
                        {

                            saveToFeed(new String[]{path}, text, new OnCompleteInterface() {
                                @Override
                                public void onComplete(boolean complete) {

                                }

                                @Override
                                public void onComplete(Task task) {

                                }

                                @Override
                                public void onComplete(Object[] data) {

                                }

                                @Override
                                public void onComplete(ArrayList<Post> data) {

                                }

                                @Override
                                public void onComplete(HashMap<String, ArrayList<Recipe>> data) {

                                }
                            });
                        }
                    }

                    @Override
                    public void onComplete(boolean complete) {

                    }

                    @Override
                    public void onComplete(Object[] data) {

                    }

                    @Override
                    public void onComplete(ArrayList<Post> data) {

                    }

                    @Override
                    public void onComplete(HashMap<String, ArrayList<Recipe>> data) {

                    }
                });
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // The upload exception is wrapped in a failed Task so that callers see upload
                // failures through the same onComplete(Task) path as write results.
                if (complete != null) complete.onComplete(Tasks.forException(e));
            }
        });

        /*
            1. Save image to storage you will get an URL from this
            2. save entry in database where entryPictures
         */

    }

    /**
     * A new key is pushed first and stored inside the record under id, and deleteentry later takes
     * that id to address the node. The date pattern here matches the feed posts but uses the
     * default locale.
     */
    private void saveProgressPicturesData(String imageUrl, String text, int mealType, Date entryDate, final OnCompleteInterface complete)
    {
        HashMap<String, Object> entryInfo = new HashMap<>();

        entryInfo.put("imageUrl", imageUrl);
        entryInfo.put("text", text);
        entryInfo.put("mealType", mealType);
        entryInfo.put("entryDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z").format(entryDate));
        entryInfo.put("authorId", FirebaseAuth.getInstance().getCurrentUser().getUid());

        DatabaseReference id = getProgressPicturesRef().push();
        entryInfo.put("id", id.getKey());

        id.setValue(entryInfo).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (complete != null)
                {
                    complete.onComplete(task);
                }
            }
        });

    }

    /**
     * The database record and the Storage file are removed independently: complete receives the
     * result of the record removal, and the outcome of the file deletion is ignored.
     * getReferenceFromUrl throws for a URL it cannot map to Storage; the exception is caught and
     * printed, and the record removal already started goes ahead.
     */
    public void deleteentry(Context mContext, final String imageUrl, final String id, final OnCompleteInterface complete)
    {

        getProgressPicturesRef().child(id).setValue(null).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (complete != null)
                {
                    complete.onComplete(task);
                }
            }
        });


        try {
            StorageReference imageRef = FirebaseStorage.getInstance().getReferenceFromUrl(imageUrl);
            imageRef.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {

                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


    }

    private String randomString(int length) {
        final String SALTCHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder salt = new StringBuilder();
        Random rnd = new Random();
        while (salt.length() < length) { // length of the random string.
            // nextFloat lies in [0, 1), so the index runs from 0 to 61; a draw of 0.5 gives 31,
            // which picks 'F'.
            int index = (int) (rnd.nextFloat() * SALTCHARS.length());
            salt.append(SALTCHARS.charAt(index));
        }
        return salt.toString();
    }






    /**
     * Pushes a feed post with the given image URLs under posts/<uid>, and the Session user must be
     * non-null for the name and image fields. Observers are notified before complete runs, whether
     * or not the write succeeded.
     */
    public void saveToFeed(String[] withImages, String postText, final OnCompleteInterface complete)
    {
        HashMap<String, Object> postInfo = new HashMap<>();
        User user = Session.getInstance().getCurrentUser();

        postInfo.put("text", postText);
        postInfo.put("images", Arrays.asList(withImages));

        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");

        postInfo.put("postDate", f.format(new Date()));
        postInfo.put("likeCount", 0);
        postInfo.put("commentCount", 0);
        postInfo.put("authorId", FirebaseAuth.getInstance().getCurrentUser().getUid());
        postInfo.put("authorName", user.getFirstName() + " " + user.getLastName());
        postInfo.put("authorsImage", user.getProfileImage());

        getPostRef().push().setValue(postInfo).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                setChanged();
                notifyObservers();
                if (complete != null)
                {
                    complete.onComplete(task);
                }
            }
        });
    }
}
