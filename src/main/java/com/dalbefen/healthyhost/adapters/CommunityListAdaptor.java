/*
 * Binds a feed of community posts to list rows, one Post per position. Each bind fills the author,
 * time, counts and text, lays any post images out in a GridLayout whose shape depends on the image
 * count, and loads images with Glide. The heart checkbox stores the row position in its tag;
 * toggling it looks the post up through PostViewModel at that position, shows the new count,
 * stores it with setLikeCount and then sends addLike or removeLike. Tapping a row opens
 * CommunityPostDetailActivity for that post's id.
 */
package com.dalbefen.healthyhost.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalbefen.healthyhost.CommunityPostDetailActivity;
import com.dalbefen.healthyhost.OnCompleteInterface;
import com.dalbefen.healthyhost.Post;
import com.dalbefen.healthyhost.R;
import com.dalbefen.healthyhost.Recipe;
import com.dalbefen.healthyhost.models.PostViewModel;
import com.dalbefen.healthyhost.models.UserViewModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The number of rows comes from the names list given to the superclass, since getCount is not
 * overridden, so the post list needs at least as many entries.
 */
public class CommunityListAdaptor extends ArrayAdapter<String> {

    public final static String COMMUNITY_ITEM_KEY="community item";

    private final Context m_context;
    private ArrayList<Post> m_listData;

    /**
     * data is cast to an ArrayList of Post, so passing any other List type fails here with a
     * ClassCastException.
     */
    public CommunityListAdaptor(Context c, ArrayList<String> names, List data) {

        super(c, 0, names);
        m_context=c;
        m_listData=(ArrayList<Post>) data;

    }




    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position

        try {

            // Read with get, so a position past the end of the post list throws and the outer
            // catch returns convertView as it came in.
            final Post item = m_listData.get(position);

            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                // Rows reuse convertView, so everything below has to reset state a previous post
                // may have left on the view.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_community_item, parent, false);
            }

            // Lookup view for data population
            ImageView image = (ImageView) convertView.findViewById(R.id.comment_profile_image);
            TextView name = (TextView) convertView.findViewById(R.id.comment_name);
            TextView time = (TextView) convertView.findViewById(R.id.list_hours_ago);
            TextView hearts = (TextView) convertView.findViewById(R.id.list_hearts);
            TextView comments = (TextView) convertView.findViewById(R.id.list_comments);

            TextView body = (TextView) convertView.findViewById(R.id.community_post_list_body);
            final CheckBox heartCheck = convertView.findViewById(R.id.star);

            // The old listener is removed first; otherwise setChecked on a recycled view would
            // fire it and send a like or unlike for the previous post.
            heartCheck.setOnCheckedChangeListener(null);
            heartCheck.setChecked(item.isPostLiked);
            // The listener looks the post up by this tag through PostViewModel.getPost instead of
            // using the item bound here.
            heartCheck.setTag(position);


            final GridLayout grid = (GridLayout) convertView.findViewById(R.id.list_images);


            // Clears images a recycled row added for an earlier post.
            grid.removeAllViews();


            // Populate the data into the template view using the data object

            if (item != null) {

                heartCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {




                        try {
                            Post item=PostViewModel.getInstance().getPost((Integer)buttonView.getTag());
                            if(item!=null) {
                                long heartCount=item.likeCount;
                                // For example, a post with 7 likes shows 8 when checked and 6 when
                                // unchecked; the new count is stored before addLike or removeLike
                                // is sent.
                                heartCount=heartCount+(isChecked?1:-1);


                                hearts.setText(""+heartCount);

                                PostViewModel.getInstance().setLikeCount(item.postId,heartCount,isChecked);


                                // heartCheck is the view this listener is attached to, so its
                                // state equals isChecked.
                                if(heartCheck.isChecked()) {


                                    PostViewModel.getInstance().addLike(item.authorId, item.postId, new OnCompleteInterface() {
                                        @Override
                                        public void onComplete(Task task) {


                                            if(task.isSuccessful()){


                                            }

                                        }

                                        @Override
                                        public void onComplete(ArrayList<Post> data) {

                                        }

                                        @Override
                                        public void onComplete(boolean complete) {

                                        }

                                        @Override
                                        public void onComplete(Object[] data) {

                                        }

                                        @Override
                                        public void onComplete(HashMap<String, ArrayList<Recipe>> data) {

                                        }
                                    });
                                }else {
                                    PostViewModel.getInstance().removeLike(item.authorId, item.postId, new OnCompleteInterface() {
                                        @Override
                                        public void onComplete(Task task) {


                                            if(task.isSuccessful()) {

                                            }

                                        }

                                        @Override
                                        public void onComplete(ArrayList<Post> data) {

                                        }

                                        @Override
                                        public void onComplete(boolean complete) {

                                        }

                                        @Override
                                        public void onComplete(Object[] data) {

                                        }

                                        @Override
                                        public void onComplete(HashMap<String, ArrayList<Recipe>> data) {

                                        }
                                    });
                                }

                            }
                        }catch (Exception ex){ex.printStackTrace();}


                    }
                });




                name.setText(item.authorName);
                name.setTextColor(getContext().getResources().getColor(R.color.colorBlack));

                time.setText(item.getDateString());

                hearts.setText("" + item.likeCount);
                hearts.setTextColor(getContext().getResources().getColor(R.color.faded_text));
                comments.setText("" + item.commentCount);
                comments.setTextColor(getContext().getResources().getColor(R.color.faded_text));
                body.setText("" + item.text);
                body.setTextColor(getContext().getResources().getColor(R.color.faded_text));

                ArrayList<String> images = item.images;
                // The profile image becomes a string only when present, so null leads to the
                // branch below that clears the avatar.
                String profileImageUrl = item.profileImage == null ? null : item.profileImage.toString();


                // A null image list hides the grid; an empty list keeps it visible with no
                // children at the 200dp height set below.
                if (images != null) {

                    grid.setVisibility(View.VISIBLE);

                    // Only three images use a 2 by 2 span, for the first image; every other count
                    // places each image in one cell.
                    int nRows = 1, nCols = 1;

                    switch (images.size()) {
                        case 3:
                            nRows = nCols = 2;
                            break;

                        default:
                            break;
                    }


                    // row and col track the next free cell across iterations, and the wrap below
                    // moves to the next row once col passes 1.
                    int row = 0;
                    int col = 0;
                    int rowSpan = 1;
                    int colSpan = 1;


                    RelativeLayout[] iv = new RelativeLayout[images.size()];
                    for (int im = 0; im < images.size(); im++) {


                        String url = images.get(im);


                        LayoutInflater li = LayoutInflater.from(m_context);
                        RelativeLayout mCustomView = (RelativeLayout) li.inflate(R.layout.community_list_grid_layout, null);
                        ImageView imageView = (ImageView) mCustomView.findViewById(R.id.insights_image);

                        iv[im] = mCustomView;

                        // Zero width and height with a weighted spec let the grid share its space
                        // among cells by weight instead of by each image's own size.
                        GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                        param.height = 0;
                        param.width = 0;
                        param.rightMargin = 0;
                        param.topMargin = 0;

                        switch (images.size()) {
                            // A single image sits at cell (0, 0) and leaves col at 1, so no row
                            // wrap happens.
                            case 1:
                                colSpan = 1;

                                param.columnSpec = GridLayout.spec(col++, colSpan, 1f);
                                param.rowSpec = GridLayout.spec(row, 1, 1f);

                                break;
                            case 3:

                                // First image is featured over two rows and columns, the others stack in the third column
                                if (im == 0) {
                                    // Spans columns 0 to 1 and rows 0 to 1 with weight 2; col
                                    // becomes 1, so the wrap check does not fire.
                                    colSpan = nCols;
                                    rowSpan = nRows;

                                    param.columnSpec = GridLayout.spec(col++, colSpan, colSpan);
                                    param.rowSpec = GridLayout.spec(row, rowSpan, rowSpan);
                                } else if (im == 1) {

                                    colSpan = 1;
                                    rowSpan = 1;
                                    row = 0;
                                    param.columnSpec = GridLayout.spec(2, colSpan, 1f);
                                    param.rowSpec = GridLayout.spec(row, rowSpan, 1f);

                                    // Setting col to 3 forces the wrap below, so after the second
                                    // image row becomes 1 and after the third it becomes 2, though
                                    // the third image sets its own row explicitly.
                                    col = 3;
                                } else if (im == 2) {

                                    colSpan = 1;
                                    rowSpan = 1;
                                    row = 1;
                                    param.columnSpec = GridLayout.spec(2, colSpan, 1f);
                                    param.rowSpec = GridLayout.spec(row, rowSpan, 1f);

                                    col = 3;
                                }

                                break;
                            default:
                                // Two, four or more images fill cells left to right, two per row:
                                // with four images the cells are (0,0), (0,1), (1,0), (1,1),
                                // ending at row 2 and col 0.
                                colSpan = 1;

                                param.columnSpec = GridLayout.spec(col++, colSpan, 1f);
                                param.rowSpec = GridLayout.spec(row, 1, 1f);
                                break;
                        }


                        // Wrapping after every second cell makes row plus col equal the rows used
                        // when sizing the grid below; five images end at row 2, col 1, giving
                        // three half-widths of height.
                        if (col > 1) {
                            col = 0;
                            row++;

                        }


                        iv[im].setLayoutParams(param);


                        grid.addView(iv[im]);


                        if (url != null)
                            Glide.with(getContext()).load(url).into(imageView);

                    }


                    DisplayMetrics displayMetrics = m_context.getResources().getDisplayMetrics();
                    // A pixel count, with 20 px taken off the width.
                    float widthPixels = displayMetrics.widthPixels - 20;


                    // One image makes the grid as tall as widthPixels.
                    if (images.size() == 1) {
                        ViewGroup.LayoutParams p = grid.getLayoutParams();
                        p.height = (int) widthPixels;
                        grid.setLayoutParams(p);
                    } else if (images.size() > 3) {
                        ViewGroup.LayoutParams p = grid.getLayoutParams();
                        // For example, a 1080 px wide screen with four images gives 1060 / 2 * 2 =
                        // 1060 px. col is 1 when an odd count leaves one image in the last row.
                        p.height = (int) ((widthPixels / 2) * (row + col));
                        grid.setLayoutParams(p);
                    } else {
                        ViewGroup.LayoutParams p = grid.getLayoutParams();
                        // Two or three images keep the layout's 200dp, which a recycled row may
                        // have changed.
                        p.height = (int) (200 * displayMetrics.density);
                        grid.setLayoutParams(p);
                    }

                } else
                    grid.setVisibility(View.GONE);


                // The old drawable is cleared before loading so a recycled row does not show the
                // previous author's picture while the new one loads.
                if (profileImageUrl != null) {

                    image.setImageDrawable(null);
                    Glide.with(getContext()).load(profileImageUrl).
                            signature(new StringSignature(UserViewModel.getInstance().getProfileSignature()+"")).into(image);


                } else {

                    // Glide.clear cancels any load still pending into this view, so an earlier
                    // post's image cannot arrive after the avatar is emptied.
                    Glide.clear(image);
                    image.setImageDrawable(null);

                }


            }

            convertView.setClickable(true);
            // This listener captures item, so it opens the post bound here even though the heart
            // listener looks posts up by tag.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Context c = getContext();
                    if (c != null) {

                        Intent i = new Intent(c, CommunityPostDetailActivity.class);
                        // postIdKey is read from CommunityPostDetailActivity so sender and
                        // receiver use the same extra name.
                        i.putExtra(CommunityPostDetailActivity.postIdKey, item.postId);

                        // The new-task flag lets startActivity run from a context that is not an
                        // Activity.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        c.startActivity(i);


                    }

                }
            });
        }catch (Exception ex){ex.printStackTrace();}



        // Return the completed view to render on screen
        return convertView;
    }

}
