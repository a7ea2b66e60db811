/*
 * Lists the user's progress pictures under date headings in a vertical RecyclerView. Each onResume
 * shows the spinner and calls updateUI. When the network is up, updateUI asks
 * ProgressPicturesViewModel for entries, groups the returned DiaryEntry objects by a display date
 * and attaches a new ProgressPicturesListImageAdapter. A "Notify" broadcast, registered in
 * onCreate and removed in onDestroy, either repeats that load or opens the subscription offer.
 * Taps on a picture come back through onImageClick and open ProgressCollage, while the new-entry
 * button opens CollageActivity.
 */
package com.dalbefen.healthyhost;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalbefen.healthyhost.adapters.ProgressPicturesListImageAdapter;
import com.dalbefen.healthyhost.libs.AppUtils;
import com.dalbefen.healthyhost.models.ProgressPicturesViewModel;
import com.google.android.gms.tasks.Task;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

/**
 * Shows photos date by date in a scrollable list
 */
public class ProgressPicturesActivity extends AppCompatActivity implements ProgressPicturesListImageAdapter.OnImageclick {
    /**
     * Kept in a field so onDestroy unregisters the same instance that onCreate registered.
     */
    private BroadcastReceiver broadcastReceiver;
    private ImageView backButton;
    private TextView m_noEntries;
    private RecyclerView m_list;
    /**
     * Headings and groups from the last load that found entries; a load with no entries leaves the
     * previous values here.
     */
    private ArrayList<String> m_headings;
    private HashMap<String, ArrayList<DiaryEntry>> m_entries;
    private ProgressPicturesListImageAdapter progressPicturesListImageAdapter;
    private ProgressBar m_spinner;

    /**
     * Both the back arrow and the system back key end here, and it adds nothing to the default
     * behaviour.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress_pictures);
        // A "Notify" broadcast with extra "notify" rebuilds the list; any other value (an unpaid
        // user's share) opens the subscription offer. The adapter is detached first so the old
        // rows are dropped before updateUI attaches a new one. A failed refresh is only logged, so
        // the activity keeps running.
        broadcastReceiver = new BroadcastReceiver() {

            public void onReceive(Context context, Intent intent) {
                if (!intent.getStringExtra("notify").equalsIgnoreCase("notify")) {
                    Intent offer = new Intent(ProgressPicturesActivity.this, Transparent_Subscription_Dialog_Actvity.class);
                    offer.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(offer);
                    return;
                }
                try {
                    m_list.clearAnimation();
                    m_list.setAdapter(null);
                    updateUI();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };

        // The receiver stays registered from onCreate to onDestroy, not only while the screen is
        // visible, so a broadcast that arrives while another activity is on top still rebuilds
        // this list.
        registerReceiver(broadcastReceiver, new IntentFilter("Notify"));
        m_list = (RecyclerView) findViewById(R.id.progress_list);
        backButton = (ImageView) findViewById(R.id.back_butoon);
        m_noEntries = (TextView) findViewById(R.id.progress_no_entries);
        // Hidden until a load returns no entries.
        m_noEntries.setVisibility(View.GONE);

        ImageView newEntry = (ImageView) findViewById(R.id.new_entry_button);
        newEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProgressPicturesActivity.this, CollageActivity.class));
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        m_spinner = (ProgressBar)findViewById(R.id.progressPictures_spinner);
    }

    /**
     * INVISIBLE rather than GONE keeps the spinner's space in the layout, so hiding it does not
     * shift the views around it; the null check covers a layout in which findViewById found no
     * spinner.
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
        // Only connectivity is checked here; without it the dialog shows, the spinner is hidden
        // and the current list is left as it was.
        if (AppUtils.isNetworkAvailable(MyApplication.getApplication().getBaseContext())) {
            // Of the callback's overloads, only the Object[] one does any work; the others are
            // empty.
            ProgressPicturesViewModel.getInstance().getProgressPicturesEntries(this, new OnCompleteInterface() {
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

                @Override
                public void onComplete(Object[] entries) {
                    // Entries are grouped by their display string, so all entries from one
                    // calendar day share a heading whatever their time. Example: A (today), B
                    // (yesterday), C (today) give headings [Today, yesterday's date], with Today
                    // mapped to [A, C] and yesterday's date mapped to [B].
                    HashMap<String, ArrayList<DiaryEntry>> entryDic = new HashMap<>();
                    ArrayList<String> headings = new ArrayList<>();
                    Log.e("entries_size", String.valueOf(entries.length));

                    for (int i = 0;i<entries.length;i++) {
                        DiaryEntry d = (DiaryEntry) entries[i];
                        Date date = d.entryDate;
                        // The pattern "d MMM yyy" prints the day without padding, the short month
                        // name in the default locale and the full year; an entry from today is
                        // labelled "Today" instead.
                        String displayDate = (DateUtils.isToday(date.getTime()))?"Today":
                                new SimpleDateFormat("d MMM yyy").format(date);
                        // headings keeps the order in which each date is first seen, which the
                        // HashMap alone would not keep.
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
                        // Reversing the first-seen order puts the date of the last entries in the
                        // array at the top: [Today, yesterday's date] becomes [yesterday's date,
                        // Today].
                        Collections.reverse(headings);
                        m_noEntries.setVisibility(View.GONE);
                        m_list.setVisibility(View.VISIBLE);

                        // A fresh adapter is built on each load, and its listener is set through
                        // imageclick before it is attached so that taps reach onImageClick.
                        progressPicturesListImageAdapter = new ProgressPicturesListImageAdapter(ProgressPicturesActivity.this, headings, entryDic);
                        progressPicturesListImageAdapter.imageclick(ProgressPicturesActivity.this);
                        m_list.setHasFixedSize(true);
                        m_list.setNestedScrollingEnabled(false);
                        m_list.setLayoutManager(new LinearLayoutManager(ProgressPicturesActivity.this,RecyclerView.VERTICAL,false));
                        if (progressPicturesListImageAdapter != null) {
                            m_list.setAdapter(progressPicturesListImageAdapter);
                        }

                        showSpinner(false);

                        // Saved only on this branch, after the adapter is in place.
                        m_headings = headings;
                        m_entries = entryDic;
                    } else {

                        // With no entries, the placeholder text takes the list's place.
                        m_noEntries.setVisibility(View.VISIBLE);
                        m_list.setVisibility(View.GONE);
                        showSpinner(false);
                    }

                }
            });
        }else{
            AppUtils.showOKDialog(this, getString(R.string.no_internet_connection));
            showSpinner(false);
        }
    }

    /**
     * Opens the tapped picture full screen.
     */
    @Override
    public void onImageClick(String imageUrl) {
        // The picture URL goes to ProgressCollage as the "image" extra.
        Intent i = new Intent(this, ProgressCollage.class);
        i.putExtra("image", imageUrl);
        startActivity(i);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Runs on each return to this screen, so coming back from CollageActivity or
        // ProgressCollage reloads the entries.
        showSpinner(true);
        updateUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }
}
