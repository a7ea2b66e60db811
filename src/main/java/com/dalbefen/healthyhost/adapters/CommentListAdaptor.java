/*
 * Shows a community post and its comments: row 0 is a header built from the post PostViewModel
 * returns for the id, and each later row is one Comment from the array, read from the end
 * backwards. Binding the header copies the post's fields into instance fields, which the like
 * toggle and the add-comment controls read later when tapped. Toggling the heart moves the cached
 * like count and reports it to PostViewModel, and either comment control starts
 * NewCommentActivity. A comment row written by the signed-in user opens a delete dialog, and a
 * finished delete swaps the array and redraws the list.
 */
package com.dalbefen.healthyhost.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dalbefen.healthyhost.Comment;
import com.dalbefen.healthyhost.NewCommentActivity;
import com.dalbefen.healthyhost.OnCompleteInterface;
import com.dalbefen.healthyhost.Post;
import com.dalbefen.healthyhost.R;
import com.dalbefen.healthyhost.Recipe;
import com.dalbefen.healthyhost.models.CommentViewModel;
import com.dalbefen.healthyhost.models.PostViewModel;
import com.dalbefen.healthyhost.models.UserViewModel;
import com.dalbefen.healthyhost.widgets.BodyTextView;
import com.dalbefen.healthyhost.widgets.BodyTextViewBold;
import com.dalbefen.healthyhost.widgets.TitleTextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * The row count comes from the comment array through getCount, not from the names list handed to
 * the superclass, so the names only satisfy the ArrayAdapter constructor.
 */
public class CommentListAdaptor extends ArrayAdapter<String> {

    public final static String POST_COMMENT_KEY="comment item";


    private View divide;
    private TitleTextView addComment;
    private ListView m_commentsList;

    private BodyTextView noCommentsYet;


    private BodyTextView heartCounter;

    /**
     * Number of comments captured when the header is bound; both comment controls pass it on to
     * NewCommentActivity.
     */
    private long commentCount;




    /**
     * Like count copied from the post when the header is bound, then moved by one on each heart
     * toggle before being sent to PostViewModel.setLikeCount.
     */
    private long likeCount;
    private String authorName;

    private String displayDate;
    private String text;

    private String profileImage;

    private long postDate;


    private String postAuthorId;



    private CheckBox m_heartCheck;
    private BodyTextView commentCounter;
    private ArrayList<String> images;


    /**
     * Whether the post is liked, as copied from the post; it sets the heart's starting state on
     * each header bind.
     */
    private boolean isLiked=false;
    private String m_postId;

    private Context m_context;
    /**
     * Comment objects in stored order; row position p shows element length - p, and the array is
     * replaced by a shorter copy after a delete.
     */
    private Object[] m_listData;
    private ArrayList<String> m_names;


    /**
     * postId selects the header's post from PostViewModel and is sent with every like, comment and
     * delete call; data must hold Comment objects because comment rows cast each element.
     */
    public CommentListAdaptor(Context c, ArrayList<String> names, Object[] data,String postId) {

        super(c, 0, names);
        m_context=c;

        m_listData=data;
        m_names=names;
        m_postId=postId;

    }

    /**
     * Every call inflates a fresh layout and ignores convertView, so listeners and view fields are
     * rebuilt for each row rather than carried over; any exception is printed and whatever view
     * was built so far is returned.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {

        Log.i("POSTID", "getview POST ID = " + m_postId);

        if (position == 0) {

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.community_detail_top_section, parent, false);


            // If no post matches the id, the fields keep the values from an earlier bind, or their
            // defaults, and the header is still filled from them.
            Post p = PostViewModel.getInstance().getPostById(m_postId);

                Log.i("POSTID", "POST ID = " + m_postId + " not null " + (p != null));

                if (p != null) {

                    Log.i("POSTID", "POST ID = " + m_postId + " not null");
                    profileImage=p.profileImage == null ? null : p.profileImage.toString();
                    postDate = p.postDate.getTime();
                    displayDate= Post.getDisplayDate(new Date(postDate));
                    text = p.text;
                    postAuthorId= p.authorId;
                    authorName=p.authorName;

                    likeCount =p.likeCount;
                    // The comment count is taken from the array length rather than from the post,
                    // so it matches the rows actually shown.
                    commentCount=m_listData.length;


                    images = p.images;
                    isLiked=p.isPostLiked;

                }



                if (convertView==null){
                    return convertView;
                }

                ImageView userProfileImage =  convertView.findViewById(R.id.comment_profile_image);


                BodyTextViewBold displayName = convertView.findViewById(R.id.community_post_profile_name);
                BodyTextViewBold displayTime = convertView.findViewById(R.id.community_post_profile_time);
                BodyTextView displayBody=convertView.findViewById(R.id.community_post_list_body);

                LinearLayout imagesList=convertView.findViewById(R.id.post_image_list);

                noCommentsYet=convertView.findViewById(R.id.post_details_no_comments);
                addComment=convertView.findViewById(R.id.post_details_add_comment);
                divide=convertView.findViewById(R.id.viewdivide);
                m_commentsList=convertView.findViewById(R.id.post_comments_list);

                heartCounter=convertView.findViewById(R.id.post_details_list_hearts);
                commentCounter=convertView.findViewById(R.id.post_details_list_comments);


                m_heartCheck=convertView.findViewById(R.id.post_detail_star);
                // The checked state is set before the listener is attached, so restoring it does
                // not count as a toggle and send a like.
                m_heartCheck.setChecked(isLiked);
                m_heartCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(final CompoundButton buttonView, boolean ischecked) {
                        // The count moves before any server call, e.g. 4 likes becomes 5 on
                        // checking and 3 on unchecking.
                        likeCount=likeCount +(ischecked? 1:-1);
                        final PostViewModel postModel = PostViewModel.getInstance();
                        if(ischecked) {
                            // addLike and removeLike get the post author's id as well as the post
                            // id; their callbacks leave every result unused.
                            PostViewModel.getInstance().addLike(postAuthorId,m_postId, new OnCompleteInterface() {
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
                                public void onComplete(boolean complete) {

                                }

                                @Override
                                public void onComplete(HashMap<String, ArrayList<Recipe>> data) {

                                }
                            });
                        } else {
                            PostViewModel.getInstance().removeLike(postAuthorId,m_postId, new OnCompleteInterface() {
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
                                public void onComplete(boolean complete) {

                                }

                                @Override
                                public void onComplete(HashMap<String, ArrayList<Recipe>> data) {

                                }
                            });
                        }

                        // Runs right after addLike or removeLike is issued, without waiting for
                        // their callbacks, passing the new count and whether the post is now
                        // liked.
                        postModel.setLikeCount(m_postId, likeCount,ischecked);

                    }
                });

                ImageView commentImage=convertView.findViewById(R.id.post_detail_comment_image);
                commentImage.setClickable(true);
                // The comment icon and the comment button below do the same thing, each reading
                // the current field values at tap time.
                commentImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        onAddComment(m_postId,postAuthorId,commentCount);
                    }
                });


                LinearLayout commentButton=convertView.findViewById(R.id.post_detail_comment_button);
                commentButton.setClickable(true);
                commentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAddComment(m_postId,postAuthorId,commentCount);
                    }
                });


                try {
                    displayName.setText(authorName);
                    displayTime.setText(displayDate);
                    displayBody.setText(text);


                    // With no profile image URL the image view is cleared rather than loaded.
                    if (profileImage != null) {

                        // The signature makes Glide's cache key depend on the profile signature
                        // from UserViewModel, so a changed signature fetches the image again
                        // instead of reusing the cached copy.
                        Glide.with(m_context).load(profileImage).
                                signature(new StringSignature(UserViewModel.getInstance().getProfileSignature()+"")).into(userProfileImage);

                    } else {
                        userProfileImage.setImageDrawable(null);
                    }


                    commentCounter.setText("" + commentCount);
                    heartCounter.setText("" + likeCount);


                    // Each non-null URL gets its own inflated image layout appended to the image
                    // strip; null entries are skipped and leave no gap.
                    if (images != null) {

                        for (int im = 0; im < images.size(); im++) {


                            String url = images.get(im);


                            LayoutInflater li = LayoutInflater.from(m_context);
                            RelativeLayout mCustomView = (RelativeLayout) li.inflate(R.layout.comment_list_image_layout, null);
                            ImageView imageView = (ImageView) mCustomView.findViewById(R.id.insights_image);

                            if (url != null) {
                                Glide.with(m_context).load(url).into(imageView);
                                imagesList.addView(mCustomView);
                            }
                        }

                    }




                } catch (Exception ex) {
                    ex.printStackTrace();
                }


                // This local copy shadows the field and only chooses between the empty and
                // non-empty header texts.
                int commentCount=m_listData.length;

                // With zero comments the header invites a first comment and hides the divider; any
                // other count shows the regular add-comment text and hides the empty notice.
                switch (commentCount) {
                    case 0:
                        addComment.setText(R.string.be_the_first);
                        noCommentsYet.setVisibility(View.VISIBLE);
                        noCommentsYet.setText(R.string.no_comments_yet);
                        divide.setVisibility(View.GONE);
                        break;

                    default:
                        addComment.setText(R.string.add_comment);
                        noCommentsYet.setVisibility(View.GONE);
                }

        } else {

            // Header and comment rows use different layouts, and inflating on every call means a
            // recycled view of the other kind is never reused.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.comments_list_item, parent, false);


            BodyTextViewBold commentName = convertView.findViewById(R.id.comment_name);
            BodyTextViewBold commentTime = convertView.findViewById(R.id.comment_time);
            BodyTextView commentBody = convertView.findViewById(R.id.comment_body);
            ImageView profileImage = convertView.findViewById(R.id.comment_profile_image);


            if (m_listData != null) {

                // Comments are shown newest first, after the header row
                int reversePosition = (m_listData.length-position);
                // For three comments, position 1 reads index 2 and position 3 reads index 0, so
                // positions 1 to length cover every index once.
                Comment comment = (Comment) m_listData[reversePosition];

                try {

                    String name = comment.authorName;

                    String time = Post.getDisplayDate(comment.commentDate);


                    String body = comment.commentText;

                    String url = comment.profileImage;

                    final String commentId = comment.commentId;

                    final String autherId=comment.authorId;

                    // Only the comment's own author gets a tap handler; other comment rows have no
                    // tap action.
                    if (autherId!=null&&autherId.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {


                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
                                builder.setMessage("Delete comment?")
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                                // The count sent is the array length before the
                                                // delete.
                                                CommentViewModel.getInstance().deleteComment(postAuthorId, m_listData.length, commentId, m_postId, new OnCompleteInterface() {
                                                    @Override
                                                    public void onComplete(Task task) {


                                                        // The array is rebuilt without the entry whose id
                                                        // matches, so every other comment keeps its relative
                                                        // order.
                                                        ArrayList<Object> commentList =new ArrayList<>();
                                                        for (int i=0;i<m_listData.length;i++) {

                                                            Comment c= (Comment) m_listData[i];
                                                            if (!c.commentId.equals(commentId)) {
                                                                commentList.add(c);
                                                            }

                                                        }

                                                        m_listData=commentList.toArray();
                                                        // Redrawing calls getCount again, so the list loses
                                                        // one row and the header's count and empty-state
                                                        // text are recomputed from the shorter array.
                                                        notifyDataSetChanged();
                                                    }

                                                    @Override
                                                    public void onComplete(ArrayList<Post> data) {

                                                    }

                                                    @Override
                                                    public void onComplete(Object[] data) {

                                                    }

                                                    @Override
                                                    public void onComplete(boolean complete) {

                                                    }

                                                    @Override
                                                    public void onComplete(HashMap<String, ArrayList<Recipe>> data) {

                                                    }
                                                });
                                            }
                                        })
                                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                //Do nothing
                                            }
                                        });



                                AlertDialog alert=builder.create();

                                alert.show();





                            }
                        });
                    }




                    // A missing name, time or body shows as empty text.
                    if (name != null) commentName.setText(name);
                    else commentName.setText("");

                    if (time != null) commentTime.setText(time);
                    else commentTime.setText("");

                    if (body != null) commentBody.setText(body);
                    else commentBody.setText("");

                    // Comment avatars load without a signature, unlike the header's profile image,
                    // so they follow Glide's normal caching.
                    if (url != null) {

                        Glide.with(getContext()).load(url).into(profileImage);

                    } else profileImage.setImageDrawable(null);


                } catch (Exception ex) {
                    ex.printStackTrace();

                }

            }
        }
        }catch (Exception ex){ex.printStackTrace();}

        // Return the completed view to render on screen
        return convertView;
    }

    public void onAddComment (String postId, String autherId,long commentCount) {

        Intent i = new Intent(m_context, NewCommentActivity.class);
        // The post id travels under the key COMMENT_ID and the post author's id under AUTHER_ID;
        // whatever reads this intent must use these same keys.
        i.putExtra("COMMENT_ID", postId);
        i.putExtra("AUTHER_ID", autherId);
        i.putExtra("COMMENT_COUNT", commentCount);
        m_context.startActivity(i);



    }

    /**
     * One extra row for the header, so an empty comment array still gives one row; the array must
     * be non-null here.
     */
    @Override
    public int getCount() {
        return m_listData.length+1;
    }
}
