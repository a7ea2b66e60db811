/*
 * Lists insights for the current user and, when none come back, sends the user to a subscription
 * prompt. onCreateView keeps the list and spinner views. onResume shows the spinner, asks
 * UserViewModel for the subscription status, and in that boolean callback asks InsightsViewModel
 * for insights. Only the Object[] callback of the second request does work: it fills the list
 * through InsightsAdaptor, or opens the subscription dialog activity and broadcasts "RESET_TAB"
 * when the array is empty, then hides the spinner.
 */
package com.dalbefen.healthyhost;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dalbefen.healthyhost.adapters.InsightsAdaptor;
import com.dalbefen.healthyhost.models.InsightsViewModel;
import com.dalbefen.healthyhost.models.UserViewModel;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;

public class InsightsFragment extends Fragment {

    private final String m_data = "{'insights':[{'image':'https://cdn.example/images/apples.jpg','name':'Herbal Skin Care Secrets Hidden At The Greengrocers','date':31},{'image':'https://cdn.example/images/sushi.jpg','name':'Free Beauty Samples What They Are And How To Find Them','date':30},{'image':'https://cdn.example/images/veg.jpg','name':'Easy Home Remedy For Moisture Control OF Skin','date':25}]}";

    private ListView m_list;
    private ProgressBar spinner;

    public static InsightsFragment newInstance(Context context) {
        InsightsFragment frag = new InsightsFragment();

        return frag;

    }


    /**
     * The spinner field is null until onCreateView has run, so calls before that only log.
     * INVISIBLE keeps the spinner's space in the layout.
     */
    private void showSpinner(boolean b) {
        Log.i("SPINNER", "show spinner=" + b);
        if (spinner != null) {
            spinner.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so insights are fetched again each time the fragment returns to
        // the foreground.
        showSpinner(true);

        // get user subscribed or not
  UserViewModel.getInstance().getUserSubscribedThroughGoogle(getActivity(), new OnCompleteInterface() {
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
                    public void onComplete(HashMap<String, ArrayList<Recipe>> complete) {

                    }

                    @Override
                    public void onComplete(boolean IsUserSubscribed) {
                        // Insights display
                        InsightsViewModel.getInstance(getContext()).getInsights(MyApplication.getApplication().isUserSubscribed(), new OnCompleteInterface() {

                                    @Override
                                    public void onComplete(Task task) {
                                    }

                                    @Override
                                    public void onComplete(HashMap<String, ArrayList<Recipe>> data) {
                                    }

                                    @Override
                                    public void onComplete(boolean IsUserSubscribed) {

                                    }

                                    @Override
                                    public void onComplete(ArrayList<Post> data) {
                                    }

                                    @Override
                                    public void onComplete(Object[] complete) {
                                        // m_list is null if the view was never created; in that
                                        // case only the spinner is hidden.
                                        if (m_list != null) {
                                            try {
                                                // One empty string per insight, so the
                                                // ArrayAdapter's count equals the array length:
                                                // three insights give three blank names.
                                                ArrayList<String> names = new ArrayList<>();

                                                try {
                                                    for (int i = 0; i < complete.length; i++) {
                                                        names.add("");
                                                    }

                                                } catch (Exception e) {

                                                }

                                                if (complete.length > 0) {
                                                    // The cast needs the array's runtime type to be
                                                    // Insights[]. Otherwise the ClassCastException is
                                                    // caught below and the list keeps its previous
                                                    // adapter.
                                                    ArrayAdapter<String> adapter = new InsightsAdaptor(getActivity(), names, (Insights[]) complete);
                                                    m_list.setAdapter(adapter);

                                                }else {
                                                    // subscription dialog activity
                                                    Intent intent = new Intent(getActivity(),  Transparent_Subscription_Dialog_Actvity.class);
                                                    // An empty array opens the subscription dialog with
                                                    // no transition animation.
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    startActivity(intent);

                                                    // send broadcast to reset the Tab
                                                    Intent intent11 = new Intent("RESET_TAB");
                                                    // Any receiver registered for the "RESET_TAB" action
                                                    // gets this broadcast; no extras are attached.
                                                    getActivity().sendBroadcast(intent11);
                                                }

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        // Runs after either branch and after a caught exception,
                                        // so the spinner is cleared whenever this callback fires.
                                        showSpinner(false);
                        }
                         });
                    }
              });
        }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates without attaching to the container, and keeps the list and spinner for the
        // callbacks in onResume.
        View v = inflater.inflate(R.layout.layout_insights, container, false);

        m_list = (ListView) v.findViewById(R.id.insights_list);
        spinner = (ProgressBar) v.findViewById(R.id.spinner);

        return v;
    }
}
