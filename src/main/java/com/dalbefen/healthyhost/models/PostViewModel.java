/*
 * Keeps a process-wide cache of feed posts loaded from the Firebase Realtime Database and performs
 * post, like and report writes against it. Posts are stored under posts/<authorId>/<postId>. Likes
 * and reports are stored as pushed entries holding a fromUser uid under likes/<postId> and
 * reports/<postId>. getPosts rebuilds the static postArray and hands it to the callback, while
 * getPostById, getPost and setLikeCount read or edit that cached list, so they find nothing until
 * a load has finished. addLike and removeLike chain into a read-then-write of the post's
 * likeCount, and observers hear of changes through the Observable base.
 */
package com.dalbefen.healthyhost.models;

import android.support.annotation.NonNull;
import android.util.Log;

import com.dalbefen.healthyhost.OnCompleteInterface;
import com.dalbefen.healthyhost.Post;
import com.dalbefen.healthyhost.Session;
import com.dalbefen.healthyhost.User;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Observable;

/**
 * Used as a singleton through getInstance, and postArray is static, so every holder of the
 * instance works on one shared list.
 */
public class PostViewModel extends Observable {

    private static PostViewModel m_postModel;
    /**
     * Shared cache of loaded posts; getPosts and setPosts replace it by reassignment rather than
     * clearing it, so references taken earlier keep pointing at the old list.
     */
    private static ArrayList<Post> postArray = new ArrayList<>();

    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call.
     */
    public static PostViewModel getInstance()
    {
        if (m_postModel == null)
        {
            m_postModel = new PostViewModel();
        }
        return m_postModel;
    }

    /**
     * Each ref helper builds a new reference to a top-level node on every call and keeps no state
     * between calls.
     */
    private DatabaseReference getPostRef()
    {
        return FirebaseDatabase.getInstance().getReference("posts");
    }

    private DatabaseReference getUserRef()
    {
        return FirebaseDatabase.getInstance().getReference("users");
    }

    private DatabaseReference getLikesRef()
    {
        return FirebaseDatabase.getInstance().getReference("likes");
    }

    private DatabaseReference getReportsRef()
    {
        return FirebaseDatabase.getInstance().getReference("reports");
    }

    public void getLikes()
    {
        // A signed-in Firebase user is required, because getCurrentUser() is dereferenced
        // directly.
        getLikesRef().child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null)
                {
                    Iterator<DataSnapshot> childrenIt = dataSnapshot.getChildren().iterator();

                    while (childrenIt.hasNext())
                    {
                        childrenIt.next();
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Records a report by pushing {fromUser: current uid} under reports/<toPostId>; push gives
     * each report its own key, so repeated reports by one user are stored as separate entries. The
     * write task goes to complete when a callback is given.
     */
    public void reportPost(String toPostId, OnCompleteInterface complete)
    {
        HashMap<String, Object> info = new HashMap<>();
        info.put("fromUser", FirebaseAuth.getInstance().getCurrentUser().getUid());

        getReportsRef().child(toPostId).push().setValue(info).addOnCompleteListener(new OnCompleteListener<Void>() {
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
     * Stores the caller's list object itself as the cache, so later changes made through either
     * reference are shared.
     */
    public void setPosts(ArrayList<Post> posts)
    {
        postArray = posts;
    }

    /**
     * Loads data in two nested single reads, first all posts and then all likes, and builds the
     * list only inside the second callback. A post is marked liked when a like group keyed by its
     * id holds an entry whose fromUser equals the current uid. The return value is postArray as it
     * stands when the call is made; the rebuilt, sorted list reaches the caller only through
     * complete.
     */
    public ArrayList<Post> getPosts(OnCompleteInterface complete)
    {
        getPostRef().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Iterator over author nodes, kept final so the inner likes callback can walk it
                // after the second read arrives.
                final Iterator<DataSnapshot> children = dataSnapshot.getChildren().iterator();
                // Load all likes, then mark the posts the current user has liked
                getLikesRef().addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot)
                    {

                        String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
                        Log.i(getClass().getName(), "user id: " + userId);

                        // Starts a new list, so posts from an earlier load are dropped here rather
                        // than merged with the new ones.
                        postArray = new ArrayList<>();

                        if (children != null)
                        {

                            while (children.hasNext()) {
                                DataSnapshot child = children.next();

                                // Second level of the tree: each child of an author node is one
                                // post, keyed by its post id.
                                Iterator<DataSnapshot> c = child.getChildren().iterator();

                                while (c.hasNext())
                                {
                                    DataSnapshot postData = c.next();
                                    boolean postLiked = false;

                                    // The scan over all like groups restarts for every post, so
                                    // the work grows with posts times like groups; for example, 20
                                    // posts and 50 like groups give 1000 key comparisons.
                                    Iterator<DataSnapshot> likesChildren = dataSnapshot.getChildren().iterator();

                                    while (likesChildren.hasNext())
                                    {
                                        DataSnapshot value = likesChildren.next();
                                        if (value.getKey().equals(postData.getKey()))
                                        {
                                            Iterator<DataSnapshot> userLikes = value.getChildren().iterator();

                                            while (userLikes.hasNext())
                                            {


                                                DataSnapshot userLike = userLikes.next();
                                                Log.i(getClass().getName(), "user like id " + userLike.getKey());

                                                String fromUserId = (String) userLike.child("fromUser").getValue();
                                                Log.i(getClass().getName(), "from use id :"  + fromUserId);

                                                // Once any entry matches, postLiked stays true, so
                                                // several likes by the same user still give a single
                                                // mark.
                                                if (fromUserId.equals(userId))
                                                {
                                                    postLiked = true;
                                                }
                                            }
                                        }
                                    }
                                    Post post = new Post(postData, postLiked);

                                    // Only posts with a non-null postDate are kept, because the
                                    // sort below calls compareTo on postDate.
                                    if (post != null && post.postDate != null)
                                    {
                                        postArray.add(post);
                                    }
                                    else
                                    {
                                        Log.i(getClass().getSimpleName(), "BROKEN POST: " + post.postId);
                                    }

                                }
                            }

                            // The comparison is reversed (p2 against p1), so the list is ordered
                            // by postDate descending, largest first.
                            Collections.sort(postArray, new Comparator<Post>() {
                                @Override
                                public int compare(Post p1, Post p2) {
                                    return p2.postDate.compareTo(p1.postDate);
                                }
                            });

                            if (complete != null)
                            {
                                complete.onComplete(postArray);

                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.i("POSTVIEWMODEL", databaseError.getMessage());
            }
        });


        return postArray;
    }

    /**
     * Needs both a Session user, for the name and image fields, and a Firebase user, for the uid.
     * When the Session user is null nothing is written and complete is never called.
     */
    public void addTextPost(String text, OnCompleteInterface complete)
    {
        User u = Session.getInstance().getCurrentUser();
        String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();

        if (u != null) {

            HashMap<String, Object> postInfo = new HashMap<>();
            postInfo.put("text", text);
            postInfo.put("images", Arrays.asList(new String[]{}));

            // The date is stored as text in the pattern yyyy-MM-dd HH:mm:ss Z with a numeric zone
            // offset; the fixed locale keeps the output independent of the device locale.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.ENGLISH);

            postInfo.put("postDate", df.format(new Date()));
            postInfo.put("likeCount", 0);
            postInfo.put("commentCount", 0);
            postInfo.put("authorId", userId);
            postInfo.put("authorName", u.getFirstName() + " " + u.getLastName());
            postInfo.put("authorsImage", u.getProfileImage());

            // push() under posts/<uid> creates a new, time-ordered key for the post.
            getPostRef().child(userId).push().setValue(postInfo).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (complete != null)
                    {
                        complete.onComplete(task);
                        // Notification sits inside the complete null check, so a call without a
                        // callback notifies no observer; when a callback is given, observers are
                        // notified whether the write succeeded or failed.
                        PostViewModel.this.setChanged();
                        PostViewModel.this.notifyObservers();
                    }
                }
            });
        }


    }

    /**
     * Writes the same record as addTextPost but with the given image URLs; a null array is stored
     * as an empty list.
     */
    public void addImagePost(String text, String[] images, OnCompleteInterface complete)
    {
        User u = Session.getInstance().getCurrentUser();
        String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();

        if (u != null)
        {

            HashMap<String, Object> postInfo = new HashMap<>();
            postInfo.put("text", text);
            postInfo.put("images", Arrays.asList(images != null ? images : new String[]{}));

            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.ENGLISH);

            postInfo.put("postDate", df.format(new Date()));
            postInfo.put("likeCount", 0);
            postInfo.put("commentCount", 0);
            postInfo.put("authorId", userId);
            postInfo.put("authorName", u.getFirstName() + " " + u.getLastName());
            postInfo.put("authorsImage", u.getProfileImage());

            getPostRef().child(userId).push().setValue(postInfo).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (complete != null)
                    {
                        complete.onComplete(task);
                        PostViewModel.this.setChanged();
                        PostViewModel.this.notifyObservers();
                    }
                }
            });
        }
    }



    /**
     * Reads posts/<author>/<post>/likeCount, treating a missing value as 0, then writes count + 1
     * and mirrors the new value into the cached Post; a stored 4 becomes 5.
     */
    public void increaseLikeCount(final String autherId, final String postId, final OnCompleteInterface complete)
    {
        final DatabaseReference likes = getPostRef().child(autherId).child(postId).child("likeCount");
        likes.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                long likeCount = 0;
                if (dataSnapshot != null && dataSnapshot.getValue() != null)
                {
                    // The Realtime Database returns whole numbers as Long, which is why the cast
                    // to long works for a numeric count.
                    likeCount = (long) dataSnapshot.getValue();
                }
                Log.i("LIKE_COUNT", likeCount + "");
                // The cached Post is updated before the database write finishes, and the post must
                // already be in postArray from an earlier getPosts.
                getInstance().getPostById(postId).likeCount = likeCount + 1;

                setLikeCount(likes, likeCount + 1, complete);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    public void decreaseLikeCount(final String autherId, final String postId, final OnCompleteInterface complete)
    {
        final DatabaseReference likes = getPostRef().child(autherId).child(postId).child("likeCount");
        likes.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                long likeCount = (long) dataSnapshot.getValue();

                Log.i("LIKE_COUNT", likeCount + "");
                // A count of 0 is left as it is and complete is not called, so this path never
                // writes a value below zero.
                if (likeCount > 0)
                {
                    getInstance().getPostById(postId).likeCount = likeCount - 1;
                    setLikeCount(likes, likeCount - 1, complete);
                }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Writes an absolute number, not an increment, and passes the write task to complete.
     */
    private void setLikeCount(DatabaseReference ref, long number, final OnCompleteInterface complete)
    {
        ref.setValue(number).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                Log.i("LIKE_COUNT", "Done = " + task.isSuccessful());
                if (complete != null)
                {
                    complete.onComplete(task);
                }
            }
        });
    }

    /**
     * Pushes {fromUser: uid} under likes/<postId>. When that write succeeds, the post's likeCount
     * is raised; when it fails, complete is not called.
     */
    public void addLike(final String autherId, final String postId, final OnCompleteInterface complete)
    {
        HashMap<String, Object> info = new HashMap<>();
        info.put("fromUser", FirebaseAuth.getInstance().getCurrentUser().getUid());

        getLikesRef().child(postId).push().setValue(info).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // The count is raised only once the like is stored.
                if (task.isSuccessful())
                {
                    increaseLikeCount(autherId, postId, complete);
                }
            }
        });
    }

    /**
     * Reads all likes of the post and deletes every entry whose fromUser is the current uid. Each
     * successful delete starts its own decreaseLikeCount, so two duplicate likes lower the count
     * by two and call complete twice.
     */
    public void removeLike(final String autherId, final String postId, final OnCompleteInterface complete)
    {
        getLikesRef().child(postId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
                Iterator<DataSnapshot> children = dataSnapshot.getChildren().iterator();

                while (children.hasNext())
                {
                    final DataSnapshot child = children.next();
                    String userLike = (String) child.child("fromUser").getValue();

                    // Calling equals on userId means an entry with no fromUser gives a comparison
                    // with null, which is false, rather than an exception.
                    if (userId.equals(userLike))
                    {
                        getLikesRef().child(postId).child(child.getKey()).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) decreaseLikeCount(autherId, postId, complete);
                            }
                        });
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Linear search of the cached list by postId; returns null when the post is absent or no load
     * has run yet.
     */
    public Post getPostById(String postId)
    {
        Log.i("POSTID", "post array length "+postArray.size());
        for (int i = 0; i < postArray.size(); i++)
        {
            Post post = postArray.get(i);
            if (post.postId.equals(postId))
            {
                return post;
            }
        }
        return null;
    }

    /**
     * Changes only the cache, with no database write: it sets the count and liked flag on every
     * cached post with that id and notifies observers once per match.
     */
    public void setLikeCount(String postId, long count, boolean postLiked)
    {
        for (int i = 0; i < postArray.size(); i++)
        {
            Post p = postArray.get(i);
            if (p.postId.equals(postId))
            {
                p.likeCount = count;
                p.isPostLiked = postLiked;
                setChanged();
                notifyObservers();
            }
        }
    }

    public Post getPost(int position)
    {
        // Returns null when the position is at or past the end of the cached list.
        if (postArray != null && postArray.size() > position)
        {
            return postArray.get(position);
        }
        return null;
    }

    /**
     * The path is fixed to posts/<current uid>, so only the current user's own posts can be
     * addressed. The cached list and the post's like and report nodes are left in place, and
     * complete is called only on success.
     */
    public void deletePost(String postId, final OnCompleteInterface complete)
    {
        getPostRef().child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(postId).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful())
                {
                    if (complete != null)
                    {
                        complete.onComplete(task);
                    }
                }

            }
        });
    }
}
