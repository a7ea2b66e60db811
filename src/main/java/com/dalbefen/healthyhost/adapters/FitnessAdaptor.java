/*
 * Fills a list of fitness video rows from an array of Fitness items matched by position. Each row
 * shows a thumbnail, a title, a duration, and an eye icon for seen or unseen. Seen state comes
 * from a comma-separated string of video ids given once to the constructor and searched by
 * containsVideoId for each row. Tapping a row starts VideoDetailActivity with the item's url and
 * id as extras.
 */
package com.dalbefen.healthyhost.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalbefen.healthyhost.Fitness;
import com.dalbefen.healthyhost.MyApplication;
import com.dalbefen.healthyhost.R;
import com.dalbefen.healthyhost.VideoDetailActivity;
import com.dalbefen.healthyhost.widgets.BodyTextViewBold;
import com.dalbefen.healthyhost.widgets.TitleTextView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class FitnessAdaptor extends ArrayAdapter {
    private Context mContext;
    private Fitness[] m_listData;
    private ArrayList<String> m_names;
    private String seenVideosString;
    public static final String FITNESS_DETAIL_KEY = "fitness item";

    /**
     * The names set the row count, and data needs an entry for each name. seenVideosString is kept
     * as given and split again on every lookup.
     */
    public FitnessAdaptor(Context c, ArrayList<String> names, Fitness[] data, String seenVideosString){
        super(c, 0, names);

        this.mContext = c;
        this.m_listData = data;
        m_names = names;
        this.seenVideosString = seenVideosString;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View listItem = convertView;
        try {

            // A new row is inflated only when no recycled one is passed in. A recycled row has
            // each field rewritten below.
            if (listItem == null) listItem = LayoutInflater.from(MyApplication.getApplication().getBaseContext()).inflate(R.layout.fitness_list_item, parent, false);

            ImageView fitnessVideo = (ImageView) listItem.findViewById(R.id.fitness_video);
            // The image is cleared first so that a recycled row does not keep the previous item's
            // thumbnail while Glide loads, or when the new item has none.
            fitnessVideo.setImageBitmap(null);
            TitleTextView fitnessTitle = (TitleTextView) listItem.findViewById(R.id.fitness_title);
            BodyTextViewBold fitnessTime = (BodyTextViewBold) listItem.findViewById(R.id.fitness_time);
            RelativeLayout videoButton = (RelativeLayout) listItem.findViewById(R.id.fitness_item_button);
            ImageView eye = (ImageView) listItem.findViewById(R.id.eye);
            videoButton.setClickable(true);


            if (m_listData != null) {
                // If data is shorter than names, the index error here is caught by the outer catch
                // and the row is returned as it was.
                Fitness day = m_listData[position];

                try {
                    String thumbnail = day.imageUrl;
                    // With no thumbnail URL the image is cleared again, leaving the view empty for
                    // this item.
                    if (thumbnail != null) {
                        Glide.with(getContext()).load(thumbnail).into(fitnessVideo);
                    } else {
                        fitnessVideo.setImageBitmap(null);
                    }

                    String title = day.title;

                    if (title != null) {
                        fitnessTitle.setText(title);
                    } else {
                        fitnessTitle.setText("");
                    }

                    fitnessTitle.setTextColor(getContext().getResources().getColor(R.color.faded_text));

                    // checks if the video was seen or not.
                    String id = String.valueOf((int)day.id);


                    // The int cast drops any fraction, so ids are matched as whole numbers. For
                    // example, with seen ids "12,7,30" and an id of 7.0, the string is "7",
                    // containsVideoId returns true, and the seen icon is shown.
                    try {
                        if (id != null) {
                            if (containsVideoId(id)) {
                                eye.setImageDrawable(mContext.getResources().getDrawable(R.drawable.seen_icon));
                            } else {
                                eye.setImageDrawable(mContext.getResources().getDrawable(R.drawable.unseen_icon));
                            }
                        } else {
                            eye.setImageDrawable(mContext.getResources().getDrawable(R.drawable.unseen_icon));
                        }
                    } catch (Resources.NotFoundException e){
                        e.printStackTrace();
                    }

                    // A null or empty duration clears the field, so a recycled row shows no old
                    // time.
                    if (day.time == null || day.time.isEmpty()) {
                        fitnessTime.setText("");
                    } else {
                        String duration =  day.time;
                        fitnessTime.setText(duration);
                    }

                    fitnessTime.setTextColor(getContext().getResources().getColor(R.color.faded_text));

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The listener is attached outside the inner try, so the row stays tappable even
                // if filling a field failed. Each bind replaces the listener, so the captured item
                // matches the position just bound.
                videoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // The intent is started from the application context rather than an
                        // activity, so FLAG_ACTIVITY_NEW_TASK is required for startActivity to
                        // accept it.
                        Intent i = new Intent(MyApplication.getApplication().getBaseContext(), VideoDetailActivity.class);
                        i.putExtra(FITNESS_DETAIL_KEY, day.url);
                        i.putExtra("VIDEO_ID", day.id);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MyApplication.getApplication().getBaseContext().startActivity(i);

                    }
                });

            } else {
                Log.i("day is null", "default");
            }


        } catch (Exception e){
            e.printStackTrace();
        }

        return listItem;
    }

    /**
     * Splits seenVideosString on commas and compares each entry to videoId ignoring case, stopping
     * at the first match. Entries are not trimmed, so the list "12, 7" does not match "7". A null
     * seen string throws inside the try; that is logged and false is returned, so the row shows
     * unseen.
     */
    boolean containsVideoId(String videoId) {

        boolean found = false;

        try {

            String[] seenIds = seenVideosString.split(",");

            if (seenIds != null) {
                for (int i = 0; i < seenIds.length; i++) {
                    if (seenIds[i].equalsIgnoreCase(videoId)){
                        found = true;
                        break;
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return found;
    }
}
