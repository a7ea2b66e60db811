/*
 * Shows one community post's comments, with a menu to report the post, block its author or delete
 * it. onCreate reads the post id from the intent, copies fields from the post cached in
 * PostViewModel when it is found, and wires the title-bar button to the menu. Comments are
 * reloaded through getComments on every onResume and on every change notified by the post or
 * comment model. The observers added in onCreate are removed in onDestroy.
 */
package com.dalbefen.healthyhost;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dalbefen.healthyhost.adapters.CommentListAdaptor;
import com.dalbefen.healthyhost.libs.AppUtils;
import com.dalbefen.healthyhost.models.CommentViewModel;
import com.dalbefen.healthyhost.models.PostViewModel;
import com.dalbefen.healthyhost.models.UserViewModel;
import com.dalbefen.healthyhost.widgets.TitleTextView;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class CommunityPostDetailActivity extends AppCompatActivity implements Observer {

    /**
     * The extra key under which callers such as CommunityFragment.showPost pass the post id.
     */
    public static String postIdKey = "POSTID";
    private ListView m_commentsList;
    private String m_postId;
    private ProgressBar m_spinner;
    /**
     * These fields keep their defaults (null, 0, false) when the post is not cached. In this class
     * only authorId is read again, by the menu.
     */
    private long commentCount;
    private long likeCount;
    private String displayDate;
    private String text;
    private String profileImage;
    private String authorId;
    private String authorName;
    private ArrayList<String> images;
    private boolean isLiked = false;
    private long postDate;

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // CommunityFragment skips its every-time dialog once while this flag is set. Clearing it
        // here lets the feed's next load run that check as usual.
        MyApplication.getApplication().setNotify_click(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_post_details);
        PostViewModel.getInstance().addObserver(this);
        CommentViewModel.getInstance().addObserver(this);
        m_spinner =  (ProgressBar) findViewById(R.id.delete_post_spinner);
        Intent i = getIntent();
        Bundle extras = i.getExtras();
        // The intent must carry extras, and the post id is expected under postIdKey.
        m_postId = extras.getString(postIdKey);
        Post p = PostViewModel.getInstance().getPostById(m_postId);

        try{
            // When show_dialog is "show", this blanks the every-time value so CommunityFragment
            // shows a subscribed user the congratulations dialog again on its next load.
            String show = extras.getString("show_dialog");
            if(show != null && show.equalsIgnoreCase("show")){
                MyApplication.getApplication().setDIALOG_EVERY_TIME("");
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        if (p != null)
        {
            profileImage = p.profileImage == null ? null : p.profileImage.toString();
            // Assumes a cached post always has a postDate. Its time is kept as milliseconds and
            // formatted once for display.
            postDate = p.postDate.getTime();
            displayDate = Post.getDisplayDate(new Date(postDate));
            text = p.text;
            authorId = p.authorId;
            authorName = p.authorName;
            likeCount = p.likeCount;
            commentCount = p.commentCount;
            images = p.images;
            isLiked = p.isPostLiked;
        }

        m_commentsList = (ListView) findViewById(R.id.post_comments_list);
        TitleTextView actionButton = (TitleTextView) findViewById(R.id.title_bar_actions);
        actionButton.setClickable(true);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContextMenu(v);
            }
        });


    }

    public void onResume()
    {
        super.onResume();
        Log.i("POSTID", "POST ID = " + m_postId);
        getComments(m_postId);
    }

    /**
     * Only the Object[] callback is used. Each element is cast to Comment to collect author names,
     * and the adapter receives both the names and the full array together with the post id.
     */
    private void getComments(final String postId) {


        CommentViewModel model = CommentViewModel.getInstance();
        model.getComments(postId, new OnCompleteInterface()
        {
            @Override
            public void onComplete(ArrayList<Post> data) {

            }

            @Override
            public void onComplete(boolean data) {

            }

            @Override
            public void onComplete(HashMap<String, ArrayList<Recipe>> menu) {

            }

            @Override
            public void onComplete(Task data) {

            }

            @Override
            public void onComplete(Object[] objects) {

                ArrayList<String> names = new ArrayList<>();

                try {

                    // A failing cast stops the loop. The names gathered so far are kept, but the
                    // adapter still receives every object.
                    for (int i = 0; i < objects.length; i++) {

                        names.add(((Comment)objects[i]).authorName);

                    }

                } catch (Exception e) {

                    e.printStackTrace();

                }

                ArrayAdapter<String> adapter = new CommentListAdaptor(CommunityPostDetailActivity.this, names, objects, m_postId);

                m_commentsList.setAdapter(adapter);
            }
        });


    }

    /**
     * Inflates actions_menu and hides items based on authorId. Report and block show a dialog with
     * the Task result, delete goes through onDeletePost, and cancel consumes the tap without doing
     * anything.
     */
    public void showContextMenu(View v) {
            PopupMenu popup = new PopupMenu(this, v);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.actions_menu, popup.getMenu());


        if (authorId != null) {
            // The delete item is hidden for posts by other users. This requires a signed-in
            // Firebase user. When authorId is null the comparison is skipped and the item stays
            // visible: only pushes open a post that is not cached, and they are about the user's
            // own posts, which the user cannot block.
            if (!authorId.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                popup.getMenu().findItem(R.id.action_delete).setVisible(false);
            }
        } else {
            // With no cached post there is no author id to pass to blockUser, so the block item is
            // hidden.
            popup.getMenu().findItem(R.id.action_block).setVisible(false);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {


                    switch (item.getItemId())
                    {
                        case R.id.action_report:
                            PostViewModel.getInstance().reportPost(m_postId, new OnCompleteInterface() {
                                @Override
                                public void onComplete(boolean data) {

                                }

                                @Override
                                public void onComplete(Task t) {

                                    if (t.isSuccessful())
                                    {
                                        AppUtils.showOKDialog(CommunityPostDetailActivity.this, "This post has been reported. Thank you");
                                    } else
                                    {
                                        AppUtils.showOKDialog(CommunityPostDetailActivity.this, R.string.something_went_wrong);
                                    }
                                }

                                @Override
                                public void onComplete(ArrayList<Post> data) {

                                }

                                @Override
                                public void onComplete(HashMap<String, ArrayList<Recipe>> menu) {

                                }

                                @Override
                                public void onComplete(Object[] objects) {

                                }
                            });
                            return true;
                        case R.id.action_block:

                            // Blocks the author of this post; the item is hidden when the post was
                            // not found in the cache.
                            UserViewModel.getInstance().blockUser(authorId, new OnCompleteInterface() {
                                @Override
                                public void onComplete(boolean data) {

                                }

                                @Override
                                public void onComplete(Task t) {

                                    if (t.isSuccessful())
                                    {
                                        AppUtils.showOKDialog(CommunityPostDetailActivity.this, "The user has been blocked");
                                    } else
                                    {
                                        AppUtils.showOKDialog(CommunityPostDetailActivity.this, R.string.something_went_wrong);
                                    }
                                }

                                @Override
                                public void onComplete(ArrayList<Post> data) {

                                }

                                @Override
                                public void onComplete(HashMap<String, ArrayList<Recipe>> menu) {

                                }

                                @Override
                                public void onComplete(Object[] objects) {

                                }
                            });
                            return true;
                        case R.id.action_delete:
                            onDeletePost();
                            return true;
                        case R.id.action_cancel:
                            return true;
                        default:
                            return false;
                    }
                }
            });

            //show icons pretty please
            try
            {

                // Uses reflection to read the support PopupMenu's private "mPopup" helper and
                // force icons on. If the field is missing or cannot be read, the exception is
                // ignored and the menu shows without icons.
                Field mFieldPopup = popup.getClass().getDeclaredField("mPopup");
                mFieldPopup.setAccessible(true);
                MenuPopupHelper mPopup = (MenuPopupHelper) mFieldPopup.get(popup);
                mPopup.setForceShowIcon(true);
            }
            catch ( Exception e)
            {
            }

            popup.show();
        }

    /**
     * Ignores which model changed and the argument it sent, so any post or comment change reloads
     * this post's comments.
     */
    @Override
    public void update(Observable observable, Object o)
    {
        getComments(m_postId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PostViewModel.getInstance().deleteObserver(this);
        CommentViewModel.getInstance().deleteObserver(this);
    }

    /**
     * Shows the spinner first and hides it on both paths: right away when offline, or in the Task
     * callback. On success the activity finishes and the user returns to the previous screen. On
     * failure a dialog is shown and the screen stays open.
     */
    public void onDeletePost()
    {
        showSpinner(true);

        if(!AppUtils.isNetworkAvailable(this)){

            showSpinner(false);
            AppUtils.showOKDialog(this, R.string.no_internet_connection);

        }else{

            PostViewModel.getInstance().deletePost(m_postId, new OnCompleteInterface() {

                @Override
                public void onComplete(boolean data) {

                }

                @Override
                public void onComplete(Task t) {

                    showSpinner(false);

                    if(t.isSuccessful())
                    {
                        finish();
                    } else
                    {
                        AppUtils.showOKDialog(CommunityPostDetailActivity.this, "Error deleting post");
                    }
                }

                @Override
                public void onComplete(ArrayList<Post> data) {

                }

                @Override
                public void onComplete(HashMap<String, ArrayList<Recipe>> menu) {

                }

                @Override
                public void onComplete(Object[] objects) {

                }
            });

        }

    }


    /**
     * m_spinner comes from delete_post_spinner in onCreate. It is only shown while a delete is in
     * progress.
     */
    private void showSpinner(final boolean visible) {

        Log.i("SPINNER", "show spinner=" + visible);

        if (m_spinner != null) m_spinner.setVisibility((visible) ? View.VISIBLE : View.INVISIBLE);

    }

}
