/*
 * Shows food diary entries grouped under date headings. On resume, updateUI fetches entries from
 * DiaryViewModel when the network is available. It groups them by "Today" or a formatted date,
 * reverses the heading order, and hands both to TwoColumnListImageAdapter; without a network it
 * shows a dialog instead. A "foodNotify" broadcast opens the subscription dialog and clears
 * isLoad, which skips exactly one reload on the next resume. The new-entry button asks for
 * permissions through EasyPermissions and then starts image capture with
 * REQUEST_IMAGE_FOR_FOOD_DIARY.
 */
package com.dalbefen.healthyhost;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalbefen.healthyhost.adapters.TwoColumnListImageAdapter;
import com.dalbefen.healthyhost.libs.AppUtils;
import com.dalbefen.healthyhost.models.DiaryViewModel;
import com.dalbefen.healthyhost.widgets.TitleFontButton;
import com.google.android.gms.tasks.Task;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class FoodDiaryFragment extends Fragment {

    /**
     * Maps each heading string to its entries, set only after a successful update with at least
     * one entry.
     */
    private HashMap<String, ArrayList<DiaryEntry>> m_entries;
    private ArrayList<String> m_headings;

    private ListView m_list;
    private TextView m_noEntries;
    private BroadcastReceiver broadcastReceiver;
    private boolean m_isSharing = false;
    private ProgressBar m_spinner;

    //Captured image is saved in device storage
    public static final int REQUEST_IMAGE_FOR_FOOD_DIARY = 1543;
    /**
     * The activity given to newInstance, kept by this instance only. It is handed to the list
     * adapter as the activity.
     */
    private Activity m_activity;

    public static FoodDiaryFragment newInstance(Context c, Activity a)
    {
        FoodDiaryFragment frag = new FoodDiaryFragment();
        // Set only here, so an instance made any other way has a null m_activity.
        frag.m_activity = a;
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_food_diary, container, false);

        broadcastReceiver = new BroadcastReceiver() {
            // Reacts to "foodNotify" by opening the subscription dialog without animation.
            public void onReceive(final Context context, Intent intent) {
               Intent intent1 = new Intent(getActivity(), Transparent_Subscription_Dialog_Actvity.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent1);
                // Skip the reload on the next resume
                isLoad=false;
            }
        };

        // Registered once per view and removed in onDestroyView.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("foodNotify"));

        m_list = (ListView)v.findViewById(R.id.diary_list);

        m_noEntries = (TextView)v.findViewById(R.id.diary_no_entries);

        TitleFontButton newEntry = (TitleFontButton)v.findViewById(R.id.diary_new);
        newEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNewFoodDiaryEntry();
            }
        });

        m_spinner = (ProgressBar)v.findViewById(R.id.community_spinner);

        return v;
    }

    /**
     * Needs the view from onCreateView, since the callback writes to m_list and m_noEntries.
     */
    public void updateUI()
    {
        if (AppUtils.isNetworkAvailable(MyApplication.getApplication().getBaseContext()))
            DiaryViewModel.getInstance().getDiaryEntries(new OnCompleteInterface() {
                @Override
                public void onComplete(boolean complete) {

                }

                @Override
                public void onComplete(ArrayList<Post> data) {

                }

                @Override
                public void onComplete(Object[] entries) {
                    // Headings keep the order in which each date first appears, and entryDic
                    // collects the entries for each one.
                    HashMap<String, ArrayList<DiaryEntry>> entryDic = new HashMap<>();
                    ArrayList<String> headings = new ArrayList<>();

                    for (int i = 0; i < entries.length; i++)
                    {
                        DiaryEntry d = (DiaryEntry)entries[i];
                        Date date = d.entryDate;

                        String displayDate;
                        if (DateUtils.isToday(date.getTime())) {
                            displayDate = "Today";
                        }
                        else {
                            // Older entries get a day, short month name and year heading; entries
                            // on the same calendar day share one heading.
                            SimpleDateFormat df = new SimpleDateFormat("d MMM yyy");
                            displayDate = df.format(date);
                        }

                        // Example: entries dated today, today and one earlier day give headings
                        // ["Today", "<earlier day>"], with two entries under "Today".
                        if (!headings.contains(displayDate)) headings.add(displayDate);

                        if (!entryDic.containsKey(displayDate)){
                            ArrayList<DiaryEntry> e = new ArrayList<>();
                            e.add(d);
                            entryDic.put(displayDate, e);
                        }
                        else {
                            ArrayList<DiaryEntry> e = entryDic.get(displayDate);
                            e.add(d);
                        }
                    }

                    if (headings.size() > 0) {
                        // Reverses the first-seen order, so the date met last in the fetched array
                        // is shown first.
                        Collections.reverse(headings);

                        m_noEntries.setVisibility(View.GONE);
                        m_list.setVisibility(View.VISIBLE);

                        // A detached fragment has no activity; then nothing is shown and the
                        // stored headings and entries keep their old values.
                        Activity a = getActivity();
                        if (a != null) {
                            ArrayAdapter<String> adapter = new TwoColumnListImageAdapter(a, m_activity, headings, entryDic);
                            if (adapter != null) m_list.setAdapter(adapter);
                            m_headings = headings;
                            m_entries = entryDic;
                        }
                    }
                    else {
                        // With no entries, the empty-state text is shown.
                        m_noEntries.setVisibility(View.VISIBLE);
                    }
                }


                @Override
                public void onComplete(HashMap<String, ArrayList<Recipe>> data) {

                }

                @Override
                public void onComplete(Task task) {

                }
            });
        else {
            // Without a network the fetch is skipped and the user is told; the list keeps what it
            // showed before.
            Activity a = getActivity();
            if (a != null) AppUtils.showOKDialog(a, getString(R.string.no_internet_connection));
        }
    }

    /**
     * Cleared by the "foodNotify" receiver so that opening the subscription dialog does not also
     * trigger a reload.
     */
    private boolean isLoad=true;
    @Override
    public void onResume() {
        super.onResume();
        // A cleared flag skips one updateUI and is then set again, so the next resume after that
        // reloads.
        if(isLoad) {
            updateUI();
        } else isLoad=true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (broadcastReceiver != null)
                getActivity().unregisterReceiver((broadcastReceiver));
        }
        catch (Exception e){e.printStackTrace();}
    }

    private static final int RC_VIDEO_APP_PERM = 124;

    public void onNewFoodDiaryEntry () {
        requestPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions checks the result and calls the @AfterPermissionGranted method again
        // once every permission is granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @AfterPermissionGranted(RC_VIDEO_APP_PERM)
    private void requestPermissions() {
        String[] perms = {Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(getActivity(), perms)) {
            try {
                // If creating the image file throws, the error is only printed and no capture
                // starts.
                AppUtils.captureImageRequest(getActivity(), REQUEST_IMAGE_FOR_FOOD_DIARY, AppUtils.createImageFile(MyApplication.getApplication().getBaseContext()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            EasyPermissions.requestPermissions(this, "Permission required to share images", RC_VIDEO_APP_PERM, perms);
            Log.i("facebook", "Permission requested");
        }
    }

    /**
     * Only logs; unlike FitnessFragment it never changes m_spinner.
     */
    private void showSpinner(boolean b) {
        Log.i("SPINNER","show spinner="+b);
    }
}
