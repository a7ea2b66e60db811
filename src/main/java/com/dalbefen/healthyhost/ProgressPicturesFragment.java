/*
 * Fragment form of the progress pictures list: it groups DiaryEntry objects from
 * ProgressPicturesViewModel under date headings and shows them through
 * ProgressPicturesListImageAdapter, reloading in onResume. The isLoad flag lets one resume skip
 * its reload after this fragment opens the subscription offer or a full-screen picture, and a
 * "LOAD_OR_NOT" broadcast sets the flag back to true. Both receivers are registered on the host
 * activity in onCreateView and unregistered in onDestroyView, so they live only as long as the
 * fragment's view. Starting a new collage is offered only to subscribed users; others get the
 * subscription offer.
 */
package com.dalbefen.healthyhost;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalbefen.healthyhost.adapters.ProgressPicturesListImageAdapter;
import com.dalbefen.healthyhost.libs.AppUtils;
import com.dalbefen.healthyhost.models.ProgressPicturesViewModel;
import com.dalbefen.healthyhost.widgets.TitleFontButton;
import com.google.android.gms.tasks.Task;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

/**
 * Shows photos date by date in a scrollable list
 */
public class ProgressPicturesFragment extends Fragment implements ProgressPicturesListImageAdapter.OnImageclick{

    /**
     * Static, so each newInstance call overwrites it for every instance of this fragment.
     */
    private static Activity m_activity;
    private BroadcastReceiver broadcastReceiver;
    private TextView m_noEntries;
    private RecyclerView m_list;
    private ArrayList<String> m_headings;
    private HashMap<String, ArrayList<DiaryEntry>> m_entries;
    private boolean m_isSharing = false;
    private ProgressPicturesListImageAdapter progressPicturesListImageAdapter;
    private ProgressBar m_spinner;
    /**
     * Listens for "LOAD_OR_NOT" and only sets isLoad back to true.
     */
    private BroadcastReceiver broadcastReceiverLoadorNot;
    /**
     * true makes the next onResume reload, and false makes it skip once. Example: tapping a
     * picture sets it to false and ProgressCollage opens; going back runs onResume, which sets it
     * to true without loading; the resume after that loads again.
     */
    private boolean isLoad = true;
    public ProgressPicturesFragment() {
    }
    /**
     * The context argument is not stored; only the activity is kept, in the static field.
     */
    public static ProgressPicturesFragment newInstance(Context context,
                                                Activity activity) {
        m_activity = activity;
        ProgressPicturesFragment frag = new ProgressPicturesFragment();
        return frag;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The spinner is shown only when a load actually starts, so a skipped resume leaves it as
        // it was.
        if( isLoad) {
            showSpinner(true);
            updateUI();
        }else{
            isLoad = true;
        }
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        try {
            // Each receiver is unregistered in its own try block. If the first fails, for example
            // with the IllegalArgumentException thrown for a receiver that is not registered or
            // with a null host activity, the second can still be removed.
            if(broadcastReceiverLoadorNot!= null) getActivity().unregisterReceiver(broadcastReceiverLoadorNot);
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            if(broadcastReceiver!= null) getActivity().unregisterReceiver(broadcastReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Initialization
     * @param inflater LayoutInflater
     * @param container ViewGroup
     * @param savedInstanceState Bundle
     * @return layout
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        final View v = inflater.inflate(R.layout.fragment_progress_pic_lauout, container, false);
        // New receiver objects are made on each onCreateView, matching the pair that onDestroyView
        // removes.
        broadcastReceiverLoadorNot = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
               isLoad = true;
            }
        };

        broadcastReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {

                // The comparison ignores case, so "NOTIFY" also triggers a reload. Dropping the
                // adapter first clears the old rows until updateUI attaches a new one, and a
                // failed refresh is only logged.
                if (intent.getStringExtra("notify").equalsIgnoreCase("notify")) {
                    try {
                        m_list.clearAnimation();
                        m_list.setAdapter(null);
                        updateUI();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else
                {


                    Intent intent1 = new Intent(getActivity(), Transparent_Subscription_Dialog_Actvity.class);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent1);
                    // Stops the resume that follows the offer from reloading the list.
                    isLoad = false;



                }

            }
        };

        // Registered on the host activity rather than on this fragment, which is why onDestroyView
        // has to remove both receivers.
        getActivity().registerReceiver(broadcastReceiverLoadorNot, new IntentFilter("LOAD_OR_NOT"));
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("Notify"));

        m_list = (RecyclerView) v.findViewById(R.id.progress_list);

        m_noEntries = (TextView) v.findViewById(R.id.no_entries);
        m_noEntries.setVisibility(View.GONE);
        TitleFontButton start = (TitleFontButton) v.findViewById(R.id.start_new);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Subscription is checked when the button is tapped; unsubscribed users see the
                // offer, and the next resume skips its reload.
                if(MyApplication.getApplication().isUserSubscribed()){
                    startActivity(new Intent(getActivity(), CollageActivity.class));}
                else{
                    Intent i = new Intent(getActivity(), Transparent_Subscription_Dialog_Actvity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    isLoad= false;
                }
            }
        });
        m_spinner = (ProgressBar)v.findViewById(R.id.progressPictures_spinner);


        return v;
    }

    /**
     * INVISIBLE keeps the spinner's space in the layout; the null check covers a layout without
     * the spinner.
     */
    private void showSpinner(boolean visible) {
        Log.i("SPINNER", "show spinner="+visible);
        if (m_spinner != null) {
            m_spinner.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }



    /**
     * Loads the progress picture entries and lists them grouped by date
     */
    public void updateUI() {
        // Without connectivity, the dialog shows and the spinner is hidden, and the list keeps
        // whatever it showed.
        if (AppUtils.isNetworkAvailable(MyApplication.getApplication().getBaseContext())) {
            ProgressPicturesViewModel.getInstance().getProgressPicturesEntries(getActivity(), new OnCompleteInterface() {
                @Override
                public void onComplete(boolean complete) {

                }

                @Override
                public void onComplete(Task task) {

                }

                @Override
                public void onComplete(ArrayList<Post> data) {

                }

                @Override
                public void onComplete(HashMap<String, ArrayList<Recipe>> data) {

                }

                // Only this overload does any work. Entries are keyed by "Today" or by a "d MMM
                // yyy" string, so one calendar day gets one heading and one list, kept in array
                // order.
                @Override
                public void onComplete(Object[] entries) {
                    HashMap<String, ArrayList<DiaryEntry>> entryDic = new HashMap<>();
                    ArrayList<String> headings = new ArrayList<>();
                    Log.e("entries_size", String.valueOf(entries.length));

                    for (int i = 0;i<entries.length;i++) {
                        DiaryEntry d = (DiaryEntry) entries[i];
                        Date date = d.entryDate;
                        String displayDate = (DateUtils.isToday(date.getTime()))?"Today":
                                new SimpleDateFormat("d MMM yyy").format(date);
                        // headings records the first-seen order of the dates, which the HashMap
                        // keys do not keep.
                        if (!headings.contains(displayDate)) {
                            headings.add(displayDate);
                        }
                        if (!entryDic.containsKey(displayDate)) {
                            ArrayList<DiaryEntry> e = new ArrayList<>();
                            e.add(d);
                            entryDic.put(displayDate, e);
                        } else {
                            ArrayList<DiaryEntry> e = entryDic.get(displayDate);
                            e.add(d);
                        }

                    }
                    if (headings.size() > 0) {
                        // Reversal puts the date first seen last at the top: [Today, yesterday's
                        // date] becomes [yesterday's date, Today].
                        Collections.reverse(headings);
                        m_noEntries.setVisibility(View.GONE);
                        m_list.setVisibility(View.VISIBLE);
                        // A new adapter replaces the old one on every load; imageclick is set
                        // before the adapter is attached so that taps reach onImageClick.
                        progressPicturesListImageAdapter = new ProgressPicturesListImageAdapter(getActivity(), headings, entryDic);
                        progressPicturesListImageAdapter.imageclick(ProgressPicturesFragment.this);
                        m_list.setHasFixedSize(true);
                        m_list.setNestedScrollingEnabled(false);
                        m_list.setLayoutManager(new LinearLayoutManager(getActivity(),RecyclerView.VERTICAL,false));
                        if (progressPicturesListImageAdapter != null) {
                            m_list.setAdapter(progressPicturesListImageAdapter);
                        }

                        showSpinner(false);

                        m_headings = headings;
                        m_entries = entryDic;
                    } else {

                        // With no entries, the placeholder is shown and the list is hidden.
                        m_noEntries.setVisibility(View.VISIBLE);
                        m_list.setVisibility(View.GONE);
                        showSpinner(false);
                    }

                }
            });
        }else{
            AppUtils.showOKDialog(getActivity(), getString(R.string.no_internet_connection));
            showSpinner(false);
        }
    }

    @Override
    public void onImageClick(String imageUrl) {
        // Set before leaving, so returning from ProgressCollage does not reload the list.
        isLoad = false;
        Intent i = new Intent(getActivity(), ProgressCollage.class);
        i.putExtra("image", imageUrl);
        startActivity(i);
    }
}
