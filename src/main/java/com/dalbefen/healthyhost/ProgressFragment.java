/*
 * Progress tab: lists the user's measurement logs, with buttons to add a measurement and to open
 * the progress pictures screen. On each resume it checks the subscription, swaps between the list
 * and a not-subscribed layout, broadcasts status_gone with a visibility extra, and for subscribers
 * fetches logs through ProgressViewModel. When the fetch returns nothing while this tab is in
 * front, it opens the starting-measurements screen, at most once per fragment instance.
 * PagesActivity also calls showStarting when its progress button is pressed.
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import com.dalbefen.healthyhost.adapters.ProgressListAdapter;
import com.dalbefen.healthyhost.libs.CommonUtils;
import com.dalbefen.healthyhost.models.ProgressViewModel;
import com.dalbefen.healthyhost.widgets.BodyTextViewBold;
import com.dalbefen.healthyhost.widgets.BodyTextViewSemiBold;
import com.google.android.gms.tasks.Task;
import com.jjoe64.graphview.GraphView;

import java.util.ArrayList;
import java.util.HashMap;

public class ProgressFragment extends Fragment
{
    BodyTextViewSemiBold m_startWeight;
    BodyTextViewSemiBold m_totalChange;
    BodyTextViewSemiBold m_heaviest;
    BodyTextViewSemiBold m_lightest;
    BodyTextViewSemiBold m_tenWeekWeight;
    BodyTextViewSemiBold m_targetWeight;
    private GraphView m_graphView;
    private ListView m_list;
    private BodyTextViewBold m_currentWeight;
    private TableLayout m_statistics;
    private ProgressBar m_spinner;
    private RelativeLayout notSubscribed;
    private ImageButton collageImage;

    public static ProgressFragment newInstance (Context context)
    {
        ProgressFragment frag = new ProgressFragment ();
        return frag;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate (R.layout.layout_progress, container, false);

        notSubscribed = (RelativeLayout) v.findViewById(R.id.not_subs_layout);

        m_list = (ListView)v.findViewById (R.id.progress_list);
        collageImage = (ImageButton) v.findViewById(R.id.collage_image);

        ImageButton plus = (ImageButton)v.findViewById (R.id.progress_add_new);
        plus.setOnClickListener (new View.OnClickListener ()
        {
            @Override
            public void onClick(View view)
            {
                onNewProgress ();
            }
        });

        m_spinner = (ProgressBar)v.findViewById (R.id.progress_spinner);

         collageImage.setClickable(true);
        collageImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),ProgressPicturesActivity.class));
            }
        });

        // Starts in the subscribed look; onResume, which runs after this, switches the layouts
        // once the subscription state is known.
        notSubscribed.setVisibility (View.GONE);
        m_list.setVisibility (View.VISIBLE);

        return v;
    }

    @Override
    public void onResume ()
    {

        super.onResume ();
        // Runs on every return to this fragment, so subscribers get their logs reloaded each time.
        if (MyApplication.getApplication ().isUserSubscribed ())
        {
            notSubscribed.setVisibility (View.GONE);
            m_list.setVisibility (View.VISIBLE);
            getLogs ();
            // Both branches broadcast the same status_gone action; only the visibility extra
            // differs, visible or invisible, for whichever receiver listens for that action.
            Intent intent = new Intent ("status_gone");
            intent.putExtra ("visibility", "visible");

            getActivity ().sendBroadcast (intent);
        }
        else
        {
            notSubscribed.setVisibility (View.VISIBLE);
            m_list.setVisibility (View.GONE);
            Intent intent = new Intent ("status_gone");
            intent.putExtra ("visibility", "invisible");

            getActivity ().sendBroadcast (intent);
        }
    }



    /**
     * Shows the spinner, then hands ProgressViewModel a callback in which only the Object[]
     * overload does work. With m_list null nothing is requested and the spinner is left as it was.
     */
    private void getLogs ()
    {
        if (m_list == null)
        {

        }
        else
        {
            showSpinner (true);
            ProgressViewModel.getInstance ().getLogs (new OnCompleteInterface ()
            {
                @Override
                public void onComplete (Task task)
                {

                }

                @Override
                public void onComplete (ArrayList<Post> data)
                {

                }

                @Override
                public void onComplete (boolean data)
                {

                }

                @Override
                public void onComplete (Object[] objects)
                {
                    // Hidden before anything else, so the spinner goes away for an empty result
                    // too.
                    showSpinner (false);
                    // An empty result opens the first-run screen only when the host PagesActivity
                    // still exists and shows tab 2, so a fetch that finishes while the user is on
                    // another tab opens nothing.
                    if (objects.length <= 0)
                    {
                        PagesActivity pages = (PagesActivity) getActivity ();
                        if (pages != null && pages.getCurrentTab () ==2)
                        showStarting ();
                    }

                    ProgressListAdapter adapter;
                    // The adapter gets one empty string per log entry so the two collections match
                    // in size; three logs give three empty strings.
                    ArrayList<String> tmp = new ArrayList<>();

                    try
                    {
                        for (int i=0; i<objects.length; i++)
                        {
                        tmp.add("");
                        }
                    }
                    catch  (Exception c)
                    {

                    }
                    // A new adapter is built on every fetch and replaces the previous one, so the
                    // list always shows the latest result.
                    adapter = new ProgressListAdapter(MyApplication.getApplication ().getBaseContext (), tmp, objects);
                    m_list.setAdapter (adapter);

                }


                @Override
                public void onComplete (HashMap<String, ArrayList<Recipe>> data)
                {

                }
            });
        }
    }

    public void onShowStats ()
    {
        m_statistics.setVisibility (m_statistics.getVisibility () == View.GONE ? View.VISIBLE : View.GONE);
    }

    /**
     * Limits showStarting to one launch per fragment instance, even when both the tab button and
     * an empty fetch call it.
     */
    private boolean m_startingShown = false;
    public void showStarting ()
    {
        // Needs the flag unset and zero posts in ProgressViewModel; the flag is set before the
        // launch, so a start that throws is not tried again.
        if (!m_startingShown && ProgressViewModel.getInstance ().getNumberOfPosts () == 0)
        {
            try
            {
                m_startingShown = true;
                // starting=true marks this launch apart from onNewProgress, which opens the same
                // screen without the extra; Fragment.startActivity launches it through the host
                // activity.
                Intent i = new Intent(MyApplication.getApplication().getBaseContext(), AddStartingMeasurementsActivity.class);
                i.putExtra("starting", true);
                startActivity(i);
            }
            catch (Exception e)
            {
                e.printStackTrace ();
            }
        }
    }

    public void onNewProgress ()
    {
        startActivity(new Intent(MyApplication.getApplication().getBaseContext(), AddStartingMeasurementsActivity.class));
    }

    /**
     * Writes a statistic only when it is present: starting weight uses -1 to mean no log, so a
     * logged weight of 0 still shows, while target, lightest and heaviest must be above 0. Total
     * change is written in every case; all values go through CommonUtils.toReadableMass with
     * unitref.
     */
    private void setUpStats (String weightUnits, String lengthUnits, long unitref)
    {
        ProgressViewModel model = ProgressViewModel.getInstance ();
        double startingWeight = -1;
        Progress starting = model.getStartingLog();
        if (starting != null)
        {
            startingWeight = starting.weight;
        }
        if (startingWeight > -1)
        {
            m_startWeight.setText (CommonUtils.toReadableMass (startingWeight, unitref));
        }

        double targetWeight = Session.getInstance ().getCurrentUser ().getTargetWeight ();
        if (targetWeight > 0)
        {
            m_targetWeight.setText (CommonUtils.toReadableMass (targetWeight, unitref));
        }

        Progress light = model.getLightest();
        if (light != null)
        {
            double lightest = light.weight;
            if (lightest > 0)
            {
                m_lightest.setText(CommonUtils.toReadableMass(lightest, unitref));
            }
        }

        Progress heavy = model.getHeaviest();
        if (heavy != null)
        {
            double heaviest = heavy.weight;
            if (heaviest > 0)
            {
                m_heaviest.setText(CommonUtils.toReadableMass(heaviest, unitref));
            }
        }

        double totalChange = model.getTotalWeightLoss();
        m_totalChange.setText(CommonUtils.toReadableMass(totalChange, unitref));
    }

    private void setUpGraph ()
    {
    }

    private void setUpTray ()
    {

    }

    /**
     * INVISIBLE rather than GONE keeps the spinner's space in the layout; before onCreateView has
     * run m_spinner is null and only the log line is written.
     */
    private void showSpinner (boolean show)
    {
        Log.i ("SPINNER", "show spinner=" + show);
        if (m_spinner != null)
        {
            m_spinner.setVisibility (show ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
