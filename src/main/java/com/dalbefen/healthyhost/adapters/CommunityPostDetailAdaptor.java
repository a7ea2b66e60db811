/*
 * Binds one comment row for each position in a list of names, filling it from the JSON object at
 * the same index of a separate array. The row count comes from the names, so the JSON array needs
 * at least as many objects. Each row shows a name, an age in hours, the comment text, and a
 * profile picture loaded with Glide or a stock image.
 */
package com.dalbefen.healthyhost.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.dalbefen.healthyhost.R;
import com.dalbefen.healthyhost.widgets.BodyTextView;
import com.dalbefen.healthyhost.widgets.BodyTextViewBold;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommunityPostDetailAdaptor extends ArrayAdapter<String> {
    private Context m_context;
    private JSONArray m_listData;

    /**
     * The names only set the row count through the superclass. The data array supplies every value
     * shown, matched by position.
     */
    public CommunityPostDetailAdaptor(Context context, ArrayList<String> names, JSONArray data){
        super(context, 0, names);

        this.m_context = context;
        this.m_listData = data;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View listItem = convertView;
        try {

            // A recycled row is reused when one is passed in. Every field below is set or cleared
            // on each call, so nothing from the row's earlier item stays.
            if (listItem == null) listItem = LayoutInflater.from(getContext()).inflate(R.layout.comments_list_item, parent, false);

            ImageView profileImageView = (ImageView) listItem.findViewById(R.id.comment_profile_image);
            BodyTextViewBold profileName = (BodyTextViewBold) listItem.findViewById(R.id.comment_name);
            BodyTextViewBold commentTime = (BodyTextViewBold) listItem.findViewById(R.id.comment_time);
            BodyTextView commentBody = (BodyTextView) listItem.findViewById(R.id.comment_body);


            // If position is past the end of the JSON array, this throws. The catch below logs it
            // and returns the row without filling it.
            JSONObject item = m_listData.getJSONObject(position);
            if(item!=null) {
                // A missing key or a JSON null reads as null.
                String name = item.isNull("name") ? null : item.getString("name");
                String time = item.isNull("time") ? null : item.getString("time");
                String comment = item.isNull("comment") ? null : item.getString("comment");
                String profileImage = item.isNull("profileImage") ? null : item.getString("profileImage");
                if (name != null) {
                    profileName.setText(name);
                } else {
                    profileName.setText("");
                }

                if (time != null) {
                    // The time value is read as a count of hours, so "3" is shown as "3 Hours
                    // ago".
                    commentTime.setText(time+" Hours ago");
                } else {
                    commentTime.setText("");
                }

                if (comment != null) {
                    commentBody.setText(comment);
                } else {
                    commentBody.setText("");
                }

                // A missing image URL falls back to the bundled anonymous-user drawable.
                if (profileImage != null) {
                    Glide.with(m_context).load(profileImage).into(profileImageView);
                } else {
                    profileImageView.setImageResource(R.drawable.anonuser);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return listItem;

    }
}
