package com.dalbefen.healthyhost;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dalbefen.healthyhost.adapters.RecipeTypeListAdapter;
import com.dalbefen.healthyhost.libs.AppUtils;
import com.dalbefen.healthyhost.models.RecipeViewModel;
import com.dalbefen.healthyhost.models.UserViewModel;
import com.dalbefen.healthyhost.widgets.BodyTextView;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fragment for the Recipes Page
 * */
public class RecipeFragment extends Fragment
{
    // reference to the list view
    private ListView m_listView;

    // reference to parent context
    private Context m_context;

    /**
     * Create a new instance of the fragment
     * @return Fragment - returns instance of RecipeFragment
     */
    public static RecipeFragment newInstance()
    {
        // create new fragment
        RecipeFragment frag = new RecipeFragment();

        // set the context
        frag.m_context = MyApplication.getApplication().getApplicationContext();

        // return fragment
        return frag;
    }

    // spinning loader
    private ProgressBar spinner;
    /**
     * Only onCreateView sets the spinner, so a call before the view exists just logs.
     */
    private void showSpinner(boolean b)
    {
        Log.i("SPINNER", "show spinner=" + b);
        if (spinner != null)
            spinner.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Empty-state text, hidden on creation and shown when the recipe map comes back empty.
     */
    private BodyTextView noSubs;

    /**
     * Life Cycle method
     * called when fragment loads / comes into view
     */
    @Override
    public void onResume() {
        super.onResume();


        // Stays visible until the inner recipes callback hides it, after both requests complete.
        showSpinner(true);

        // first of all, get the user's subscription
        UserViewModel.getInstance().getUserSubscribedThroughGoogle(getActivity(), new OnCompleteInterface() {
            // Only the boolean overload does work here; the others are empty to satisfy the
            // interface.
            @Override
            public void onComplete(Task task){}

            @Override
            public void onComplete(ArrayList<Post> posts){}

            @Override
            public void onComplete(HashMap<String, ArrayList<Recipe>> recipies){}

            @Override
            public void onComplete(Object[] results){ }

            // The recipe request reads the subscription flag from MyApplication, so it is issued
            // only after the subscription check completes.
            @Override
            public void onComplete(boolean isUserSubbed)
            {
                // we have the user subscription

                // now get and display the recipes for the user's subscription state
                RecipeViewModel.getInstance(getContext()).getRecipes(MyApplication.getApplication().isUserSubscribed(), new OnCompleteInterface() {
                    @Override
                    public void onComplete(Task task){}

                    @Override
                    public void onComplete(ArrayList<Post> posts){}

                    @Override
                    public void onComplete(boolean success){ }

                    @Override
                    public void onComplete(Object[] results){}

                    // Only the map overload is handled; the recipes arrive keyed by type name.
                    @Override
                    public void onComplete(HashMap<String, ArrayList<Recipe>> recipes)
                    {
                        // Any exception while building the list is caught so the spinner is still
                        // hidden below.
                        try
                        {
                            // A missing list view is reported to the user as a connection failure.
                            if (m_listView != null)
                            {
                                //Get the keys to make the array
                                ArrayList<String> listKeys = new ArrayList<String>();
                                // Keys come from a HashMap, so the order of rows in the list is
                                // not fixed between loads.
                                for (String key : recipes.keySet())
                                    listKeys.add(key);

                                // m_context is the application context from newInstance, replaced
                                // by the activity in onCreateView.
                                if (m_context != null)
                                {
                                    if (listKeys.size() > 0 && recipes.size() > 0)
                                    {
                                        noSubs.setVisibility(View.GONE);
                                        // Create View Adapter
                                        ArrayAdapter<String> listAdapter = new RecipeTypeListAdapter(m_context, listKeys, recipes);
                                        if (listAdapter != null)
                                        {
                                            // Set and bind the View
                                            m_listView.setAdapter(listAdapter);
                                        }
                                    }
                                    else
                                        noSubs.setVisibility(View.VISIBLE);
                                }
                            }
                            else
                            {
                                // show error in popup dialog
                                if (m_context != null)
                                    AppUtils.showOKDialog(m_context, "No internet connection, please try again");
                            }
                        }
                        catch (Exception e) { e.printStackTrace(); }

                        // hide loader
                        showSpinner(false);

                    }
                });

                noSubs.setVisibility(View.GONE);
            }

        });


    }

    /**
     * Life Cycle method
     * Create the fragment View
     * @param inflater LayoutInflater
     * @param container ViewGroup
     * @param savedInstanceState Bundle
     * @return View - returns the view of the fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // set the context
        m_context = getActivity();

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.layout_recipes, container, false);

        // get a reference to the list view in the view
        m_listView = (ListView) v.findViewById(R.id.recipes_recipe_list);

        // spinner
        spinner = (ProgressBar)v.findViewById(R.id.spinner);

        // no subs txt
        noSubs = (BodyTextView)v.findViewById(R.id.not_subs_txt);
        // Hidden until the recipes load, so the empty-state text does not show while loading.
        noSubs.setVisibility(View.GONE);


        // return the fragments view
        return v;
    }

}
