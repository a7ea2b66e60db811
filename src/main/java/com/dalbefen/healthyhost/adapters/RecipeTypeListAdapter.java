/*
 * Builds a list of recipe categories, each row showing a category title above a horizontal
 * scrolling strip of that category's recipes. The row title is the key at the row's position in
 * the map's key order, and that key looks up the recipe list shown in the strip. The names list
 * only sets how many rows there are.
 */
package com.dalbefen.healthyhost.adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalbefen.healthyhost.MyApplication;
import com.dalbefen.healthyhost.R;
import com.dalbefen.healthyhost.Recipe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class RecipeTypeListAdapter extends ArrayAdapter<String> {

    private HashMap<String, ArrayList<Recipe>> m_listData;
    private ArrayList<String> m_names;

    public RecipeTypeListAdapter(Context c, ArrayList<String> names, HashMap<String, ArrayList<Recipe>> recipes) {
        super(c, 0, names);
        m_listData = recipes;
        m_names = names;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        try {
            try {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.recipe_type_item, parent, false);
                }

                TextView title = (TextView) convertView.findViewById(R.id.recipe_type_title);
                RecyclerView recipeList = (RecyclerView) convertView.findViewById(R.id.recipe_type_list);

                // The key array is rebuilt on every bind; HashMap iteration order is not tied to
                // the names list, so position picks a key by map order rather than by name.
                Set keys = m_listData.keySet();
                String[] k = (String[]) keys.toArray(new String[0]);

                String name = k[position];
                if (name != null) {

                    title.setText(name);

                    ArrayList<Recipe> list = m_listData.get(name);

                    if (list != null) {

                        // Each bind creates a fresh horizontal layout manager and a RecipeAdaptor
                        // over an array copy of the list, replacing whatever a recycled row's
                        // strip held.
                        LinearLayoutManager MyLayoutManager = new LinearLayoutManager(
                                MyApplication.getApplication().getBaseContext());
                        MyLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

                        RecipeAdaptor m_recipeViewAdaptor = new RecipeAdaptor(MyApplication.getApplication().getBaseContext(), list.toArray(new Recipe[0]));
                        recipeList.setAdapter(m_recipeViewAdaptor);

                        recipeList.setLayoutManager(MyLayoutManager);
                    }
                } else {

                    // A null key clears the title and removes the strip's child views.
                    title.setText("");
                    recipeList.removeAllViews();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Throwable t) {
        }

        return convertView;

    }
}
