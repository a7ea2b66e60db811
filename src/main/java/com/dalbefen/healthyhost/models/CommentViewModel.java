/*
 * Reads, adds and deletes comments kept in the Firebase Realtime Database under
 * "comments/<postId>", and keeps the matching post's commentCount under
 * "posts/<postAuthorId>/<postId>" in step. Adding pushes a comment map and, only on success,
 * writes the caller's count plus one. Deleting removes the comment node and, only on success,
 * writes the count minus one. After either count write, the cached Post in PostViewModel gets the
 * same value and this singleton's observers are notified. The stored count is never read here, so
 * callers must pass the post's current commentCount.
 */
package com.dalbefen.healthyhost.models;

import android.support.annotation.NonNull;

import com.dalbefen.healthyhost.Comment;
import com.dalbefen.healthyhost.OnCompleteInterface;
import com.dalbefen.healthyhost.Post;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;

public class CommentViewModel extends Observable {

    /**
     * Shared instance, created on the first getInstance call, so every screen observes the same
     * object and sees the count-change notifications.
     */
    private static CommentViewModel m_model;

    public static CommentViewModel getInstance() {
        if(m_model == null) {
            m_model = new CommentViewModel();
        }
        return m_model;
    }

    private DatabaseReference getDatabaseRef() { return FirebaseDatabase.getInstance().getReference(); }
    private StorageReference getStorageRef() { return FirebaseStorage.getInstance().getReference(); }
    private DatabaseReference getCommentRef() {
        return getDatabaseRef().child("comments");
    }
    private DatabaseReference getPostRef() {
        return getDatabaseRef().child("posts");
    }

    public void getComments(final String forPostId, final OnCompleteInterface complete) {

        final ArrayList<Comment> commentArray = new ArrayList<>();

        // The query already orders by commentDate, but the list is still sorted below on the
        // Comment objects' own commentDate values before delivery.
        getCommentRef().child(forPostId).orderByChild("commentDate").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                Iterator<DataSnapshot> it = dataSnapshot.getChildren().iterator();
                while(it.hasNext()) {
                    DataSnapshot ds = it.next();
                    Comment c = new Comment(ds);
                    commentArray.add(c);
                }

                // Comparison uses commentDate's natural ordering, so the delivered array runs
                // oldest to newest when dates use the single pattern written in addComment.
                Collections.sort(commentArray, new Comparator<Comment>() {
                    @Override
                    public int compare(Comment comment, Comment comment2) {
                        return comment.commentDate.compareTo(comment2.commentDate);
                    }
                });

                if(complete != null) {
                    // Delivered through the Object[] overload as a Comment[]; a post with no
                    // comments yields an empty array rather than no callback.
                    complete.onComplete(commentArray.toArray(new Comment[0]));
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * autherId is the post's author and only locates the post for the count update; the comment's
     * own authorId is always the signed-in user's uid.
     */
    public void addComment(final String toPostId, final String autherId, final long commentCount, String withText, final OnCompleteInterface complete) {

        UserViewModel model = UserViewModel.getInstance();
        // The return value is discarded; the name and image stored below come from UserViewModel's
        // getters.
        model.getCurrentUser();

        // Any exception while building the map or starting the write, such as a null FirebaseAuth
        // user when signed out, reaches the caller as a failed Task from Tasks.forException.
        try {

            HashMap<String, Object> comment = new HashMap<>();
            comment.put("commentText", withText);

            // Same pattern as diary entries and posts, so a given time zone sorts lexically in
            // chronological order.
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
            comment.put("commentDate", f.format(new Date()));

            comment.put("authorId", FirebaseAuth.getInstance().getCurrentUser().getUid());
            comment.put("authorName", model.getFirstName() + " " + model.getLastName());
            comment.put("authorsImage", model.getProfileImage());

            // push() adds a unique, time-ordered key under the post's node, so comments never
            // overwrite one another.
            getCommentRef().child(toPostId).push().setValue(comment).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {

                    // Increase the comment count
                    if (task.isSuccessful()) increaseCommentCount(autherId, toPostId, commentCount);

                    // The caller hears back as soon as the comment write finishes; the count
                    // update runs asynchronously and may finish later.
                    if(complete != null) {
                        complete.onComplete(task);
                    }

                }
            });

        } catch(Exception ex) {
            ex.printStackTrace();
            if(complete != null) {
                complete.onComplete(Tasks.forException(ex));
            }
        }

    }

    /**
     * The new value comes from the argument, not the database: passing 4 stores 5, whatever is
     * stored at that moment.
     */
    private void increaseCommentCount(final String autherId, final String postId, final long commentCount) {

        HashMap<String, Object> data = new HashMap<>();
        data.put("commentCount", commentCount + 1);

        getDatabaseRef().child("posts").child(autherId).child(postId).updateChildren(data).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {

                // Update singleton
                PostViewModel model = PostViewModel.getInstance();
                // The task result is not checked, so the cached post gets the new count even if
                // the database update did not apply.
                Post p = model.getPostById(postId);
                p.commentCount = commentCount + 1;

                // setChanged must come first; without it Observable.notifyObservers does nothing.
                setChanged();
                notifyObservers();

            }
        });

    }

    /**
     * Mirrors the increase: passing 5 stores 4 in both the database and the cached Post.
     */
    private void decreaseCommentCount(final String autherId, final String postId, final long commentCount) {

        HashMap<String, Object> data = new HashMap<>();
        data.put("commentCount", commentCount - 1);

        getDatabaseRef().child("posts").child(autherId).child(postId).updateChildren(data).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {

                // Update singleton
                PostViewModel model = PostViewModel.getInstance();
                Post p = model.getPostById(postId);
                p.commentCount = commentCount - 1;

                setChanged();
                notifyObservers();

            }
        });

    }

    /**
     * complete is called only when removal succeeds; a failed removal produces no callback at all.
     */
    public void deleteComment(final String postAutherId, final long commentCount, String commentId, final String postId, final OnCompleteInterface complete) {

        getCommentRef().child(postId).child(commentId).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {

                if(task.isSuccessful()) {
                    if(complete != null) complete.onComplete(task);

                    // The count decrease starts after the caller has been notified, so observers
                    // learn of the new count later through notifyObservers.
                    decreaseCommentCount(postAutherId, postId, commentCount);
                }

            }
        });

    }

}
