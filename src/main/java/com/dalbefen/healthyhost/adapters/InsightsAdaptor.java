/*
 * Fills a list of insight rows from an array of Insights matched by position. Each row shows an
 * image loaded with Glide, a title and a date, both in faded text. Tapping a row's button opens
 * InsightsDetailActivity and passes the item's jsonData value under INSIGHTS_DETAIL_KEY.
 */
package com.dalbefen.healthyhost.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalbefen.healthyhost.Insights;
import com.dalbefen.healthyhost.InsightsDetailActivity;
import com.dalbefen.healthyhost.MyApplication;
import com.dalbefen.healthyhost.R;
import com.dalbefen.healthyhost.widgets.BodyTextViewSemiBold;
import com.dalbefen.healthyhost.widgets.TitleTextView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class InsightsAdaptor extends ArrayAdapter {
    private Insights[] m_listData;
    private ArrayList<String> m_names;
    public static final String INSIGHTS_DETAIL_KEY = "insight key";

    /**
     * The names only set the row count through the superclass. The data array needs an entry at
     * every index the names reach, or that row is returned unfilled by the outer catch.
     */
    public InsightsAdaptor(Context c, ArrayList<String> names, Insights[] data){
        super(c, 0, names);

        this.m_listData = data;
        m_names = names;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View listItem = convertView;
        try {

            // A recycled row is reused as it is. The image, title and date are each set or cleared
            // below, so nothing from its previous item stays.
            if (listItem == null) listItem = LayoutInflater.from(MyApplication.getApplication().getBaseContext()).inflate(R.layout.insight_list_item, parent, false);

            ImageView insightsImage = (ImageView) listItem.findViewById(R.id.insights_image);
            TitleTextView insightsTitle = (TitleTextView) listItem.findViewById(R.id.insights_title);
            BodyTextViewSemiBold insightsDate = (BodyTextViewSemiBold) listItem.findViewById(R.id.insights_date);
            LinearLayout insightsButton = (LinearLayout) listItem.findViewById(R.id.insights_item_button);

            if (m_listData != null) {
                // Declared final so the click listener below can capture the item bound to this
                // row.
                final Insights current = m_listData[position];

                try {
                    String thumbnail = current.imageUrl;
                    if (thumbnail != null) {
                        Glide.with(getContext()).load(thumbnail).into(insightsImage);
                    } else {
                        // With no image URL the view is cleared, so a recycled row does not show
                        // an earlier item's picture.
                        insightsImage.setImageBitmap(null);
                    }

                    String title = current.title;
                    if (title != null) {
                        insightsTitle.setText(title);
                    } else {
                        insightsTitle.setText("");
                    }

                    insightsTitle.setTextColor(getContext().getResources().getColor(R.color.faded_text));

                    String date = current.date;

                    if (date != null) {
                        insightsDate.setText(date);
                    } else {
                        insightsDate.setText("");
                    }

                    insightsDate.setTextColor(getContext().getResources().getColor(R.color.faded_text));

                    // Rows whose layout lacks the button get no tap action. The listener is set
                    // after the image, title and date steps inside the same try, so it is attached
                    // only when those steps finish without an exception.
                    if (insightsButton != null) {

                        insightsButton.setClickable(true);

                        // Each bind sets a new listener, so the captured item matches the position
                        // just bound.
                        insightsButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // open the insight detail screen
                                Intent i = new Intent(MyApplication.getApplication().getBaseContext(), InsightsDetailActivity.class);
                                i.putExtra(INSIGHTS_DETAIL_KEY, current.jsonData);
                                // This flag is needed because the activity is started from the
                                // application context rather than from an activity.
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                MyApplication.getApplication().getBaseContext().startActivity(i);

                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.i("day is null", "default");
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return listItem;

    }
}
