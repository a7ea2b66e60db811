/*
 * Fills ingredient rows with a name and a quantity. The row count comes from the names list handed
 * to ArrayAdapter, but each row's text is read from the JSON array at the same index, so the two
 * must line up. A row is inflated only when no recycled view is passed in.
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

public class RecipeDetailIngredientsAdaptor extends ArrayAdapter {


    private JSONArray m_listData;
    private ArrayList<String> m_names;

    public RecipeDetailIngredientsAdaptor(Context c, ArrayList<String> names, JSONArray data) {
        super(c,0,names);
        m_listData = data;
        m_names = names;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            if (convertView == null) {
                // Inflated with the application context rather than the adapter's context.
                convertView = LayoutInflater.from(MyApplication.getApplication().getBaseContext()).inflate(R.layout.recipe_ingredients_item, parent, false);
            }

            TitleTextView ingredientQuantity = convertView.findViewById(R.id.recipe_ingredients_quantity);
            BodyTextView ingredientName = convertView.findViewById(R.id.recipe_ingedients_name);

            if (m_listData != null) {

                // getJSONObject and getString throw when the index or key is missing. Those
                // exceptions are caught and printed, and the row keeps whatever text a recycled
                // view held.
                JSONObject ingredients = m_listData.getJSONObject(position);
                try {
                    String name = ingredients.getString("name");
                    if (name != null) {
                        ingredientName.setText(name);
                    } else {
                        ingredientName.setText("");
                    }
                    String quantity = ingredients.getString("quantity");
                    if (quantity != null) {
                        ingredientQuantity.setText(quantity);
                    } else {
                        ingredientQuantity.setText("");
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
