/*
 * Binds each row of a list to one recipe preparation step. The row at a given position shows the
 * "number" and "method" strings of the JSON object at that same index in the array. The row count
 * comes from the names list passed to the base adapter, so the names and the JSON array must match
 * in length and order.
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
import com.dalbefen.healthyhost.widgets.TitleTextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecipeDetailPreparationAdaptor extends ArrayAdapter {

    private JSONArray m_listData;
    private ArrayList<String> m_names;

    public RecipeDetailPreparationAdaptor(Context c, ArrayList<String> names, JSONArray data) {
        // Resource id 0 is passed because getView inflates the row layout itself; the names list
        // alone sets getCount.
        super(c, 0, names);
        m_listData = data;
        m_names = names;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            if (convertView == null) {
                convertView = LayoutInflater.from(MyApplication.getApplication().getBaseContext())
                        .inflate(R.layout.recipe_preparation_item, parent, false);
            }

            TitleTextView preparationNumber = (TitleTextView) convertView.findViewById(R.id.recipe_preperation_number);
            BodyTextView preparationBody = (BodyTextView) convertView.findViewById(R.id.recipe_preperation_body);

            if (m_listData != null) {

                // An index past the end of the array throws here and is caught by the outer
                // handler, so the row is returned unbound.
                JSONObject prep = m_listData.getJSONObject(position);

                // A missing "method" key makes getString throw before "number" is read, so both
                // fields keep whatever text a recycled row already showed.
                try {
                    String method = prep.getString("method");
                    if (method != null) {
                        preparationBody.setText(method);
                    } else {
                        preparationBody.setText("");
                    }

                    String number = prep.getString("number");
                    if (number != null) {
                        preparationNumber.setText(number);
                    } else {
                        preparationNumber.setText("");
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
