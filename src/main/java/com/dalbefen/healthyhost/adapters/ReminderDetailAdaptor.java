/*
 * Binds each row of a reminder list to the JSON object at the same index in the array, showing
 * that object's whole JSON text as the row body. The row count comes from the names list given to
 * the base adapter, so it must match the array's length.
 */
package com.dalbefen.healthyhost.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dalbefen.healthyhost.MyApplication;
import com.dalbefen.healthyhost.R;
import com.dalbefen.healthyhost.widgets.BodyTextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReminderDetailAdaptor extends ArrayAdapter {

    private JSONArray m_listData;
    private ArrayList<String> m_names;

    public ReminderDetailAdaptor(Context c, ArrayList<String> names, JSONArray data) {
        super(c, 0, names);
        m_listData = data;
        m_names = names;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            if (convertView == null) {
                convertView = LayoutInflater.from(MyApplication.getApplication().getBaseContext())
                        .inflate(R.layout.reminder_detail_item, parent, false);
            }

            BodyTextView preparationBody = (BodyTextView) convertView.findViewById(R.id.recipe_preperation_body);

            if (m_listData != null) {

                // An index past the end throws and is caught here, leaving a recycled row's
                // previous text in place.
                try {

                    JSONObject prep = m_listData.getJSONObject(position);

                    // toString gives compact JSON text, so an object such as {"time":"8"} appears
                    // literally as {"time":"8"} rather than as separate formatted fields.
                    String method = prep.toString();
                    if (method != null) {
                        preparationBody.setText(method);
                    } else {
                        preparationBody.setText("");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                Log.i("day is null", "default");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }
}
