/*
 * Shows the fitness video list. On resume it checks the Google subscription through UserViewModel,
 * then asks FitnessViewModel for videos. That callback either fills the ListView through
 * FitnessAdaptor, newest first, or opens the subscription dialog and broadcasts "RESET_TAB" when
 * no videos come back. onCreateView registers two receivers and onDestroyView removes them.
 * "RESET_LIST" rebuilds the adapter with the current seen-video string, and "DURATIONS" copies
 * durations measured from video metadata by Duration or calcTime into m_listData. m_list,
 * m_listData, m_names and model are shared by these callbacks, so the view must already be created
 * before a callback can change the list.
 */
package com.dalbefen.healthyhost;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dalbefen.healthyhost.adapters.FitnessAdaptor;
import com.dalbefen.healthyhost.models.FitnessViewModel;
import com.dalbefen.healthyhost.models.UserViewModel;
import com.google.android.gms.tasks.Task;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class FitnessFragment extends Fragment {

    private ListView m_list;
    /**
     * Holds the same array the videos callback received, sorted in place, and the receivers
     * rebuild the adapter from it.
     */
    private Fitness[] m_listData;

    /**
     * Set in onCreateView and replaced by the "RESET_LIST" receiver; the videos callback fills the
     * list only while it is non-null.
     */
    private UserViewModel model;
    private BroadcastReceiver broadcastReceiver;
    private BroadcastReceiver durationReceiver;
    /**
     * One empty string per video, so the adapter's row list matches the length of m_listData.
     */
    private ArrayList<String> m_names = new ArrayList<>();
    private ProgressBar spinner;


    public static FitnessFragment newInstance(Context c)
    {
        FitnessFragment frag = new FitnessFragment();
        return frag;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the boolean callback does any work: once the subscription check completes, videos
        // are requested with the flag stored on MyApplication.
        UserViewModel.getInstance(). getUserSubscribedThroughGoogle(getActivity() ,new OnCompleteInterface() {


            @Override
            public void onComplete(boolean complete) {



                FitnessViewModel.getInstance(getContext()).getVideos(MyApplication.getApplication().isUserSubscribed(), new OnCompleteInterface() {
                    @Override
                    public void onComplete(Task task) {

                    }

                    @Override
                    public void onComplete(HashMap<String, ArrayList<Recipe>> data) {

                    }

                    @Override
                    public void onComplete(boolean complete) {

                    }

                    @Override
                    public void onComplete(ArrayList<Post> data) {

                    }

                    @Override
                    public void onComplete(Object[] data) {

                        // m_list is null before onCreateView, and then the result is dropped,
                        // though the spinner is still hidden below.
                        if (m_list != null) try {
                            ArrayList<String> names = new ArrayList<>();
                            try {
                                for (int i = 0; i < data.length;i++){
                                    names.add("");
                                }
                            }
                            catch (Exception e){e.printStackTrace();}
                            if(model!=null) {
                                m_names=names;
                                // The sort writes back into the same array, so the data passed to
                                // the adapter below is already newest first. If any item has a
                                // null updatedDate the sort throws, the catch below runs, and no
                                // adapter is set.
                                m_listData = sortingListDateWise((Fitness[]) data);
                                if (data.length > 0) {
                                    ArrayAdapter<String> adapter = new FitnessAdaptor(getActivity(), names, (Fitness[]) data, model.getSeenVideosString());
                                    m_list.setAdapter(adapter);
                                } else {
                                    // An empty result opens the subscription dialog and tells the
                                    // host to reset its tab through "RESET_TAB".
                                    Intent intent = new Intent(getActivity(), Transparent_Subscription_Dialog_Actvity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    Intent intent1 = new Intent("RESET_TAB");
                                    getActivity().sendBroadcast(intent1);
                                }

                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        // Runs after success, empty result or exception alike, so the spinner
                        // never stays visible once videos arrive.
                        showSpinner(false);
                    }
                });




            }

            @Override
            public void onComplete(ArrayList<Post> data) {



            }

            @Override
            public void onComplete(Object[] data) {

            }

            @Override
            public void onComplete(HashMap<String, ArrayList<Recipe>> data) {

            }

            @Override
            public void onComplete(Task task) {

            }
        });
    }

    /**
     * Each receiver is registered once per view in onCreateView, so it is removed here to match;
     * unregistering one that is not registered throws, and the catch keeps that from failing the
     * destroy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (broadcastReceiver != null)
                getActivity().unregisterReceiver((broadcastReceiver));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (durationReceiver != null)
                getActivity().unregisterReceiver((durationReceiver));
        } catch (Exception e){e.printStackTrace();}
    }

    private void showSpinner(boolean b) {
        Log.i("SPINNER","show spinner="+b);
        if (spinner !=null) spinner.setVisibility(b?View.VISIBLE:View.INVISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.layout_fitness, container, false);



        //init receiver
        broadcastReceiver = new BroadcastReceiver() {
            // On "RESET_LIST", rebuilds the adapter from the current m_names and m_listData with a
            // fresh seen-video string.
            public void onReceive(Context context,Intent intent){
                try {
                    model = null;
                    model = UserViewModel.getInstance();
                    model.getCurrentUser();
                    String powered = intent.getStringExtra("seenVideosString");
                    if (model != null) {
                        ArrayAdapter<String> adapter = new FitnessAdaptor(getActivity(), m_names, m_listData, model.getSeenVideosString());
                        m_list.setAdapter(adapter);
                    }
                    else {
                        ArrayAdapter<String> adapter = new FitnessAdaptor(getActivity(), m_names, m_listData, intent.getStringExtra("seenVideosString"));
                        m_list.setAdapter(adapter);
                    }
                }
                catch (Exception e){e.printStackTrace();}

            }
        };
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("RESET_LIST"));


        durationReceiver = new BroadcastReceiver() {
            public void onReceive(Context context,Intent intent){

                try {
                    // The list holds parcelled copies, so only duration is taken from them,
                    // matched to m_listData by index. The copy assumes both lists are in the same
                    // order.
                    ArrayList<Fitness> list = intent.getParcelableArrayListExtra("list");
                    if(list!=null&&list.size()>0&&m_listData!=null) {
                        // Taking the smaller size keeps a longer or shorter broadcast list from
                        // going past either array.
                        int count = Math.min(list.size(), m_listData.length);
                        for (int i = 0; i < count; i++) {
                            Fitness item = list.get(i);
                            if (item != null && m_listData[i] != null)
                                m_listData[i].setDuration(item.duration);
                        }

                        // model comes from onCreateView; if it is null, the resulting exception is
                        // caught and the list stays as it was.
                        ArrayAdapter<String> adapter = new FitnessAdaptor(getActivity(), m_names, m_listData, model.getSeenVideosString());
                        m_list.setAdapter(adapter);
                    }
                }
                catch (Exception e){e.printStackTrace();}
            }
        };
        getActivity().registerReceiver(durationReceiver, new IntentFilter("DURATIONS"));



        m_list = (ListView)v.findViewById(R.id.fitness_list);

        spinner = (ProgressBar)v.findViewById(R.id.spinner);
        // Stays visible until the videos callback hides it.
        showSpinner(true);

        model = UserViewModel.getInstance();
        model.getCurrentUser();

        return v;
    }



    /**
     * Measures each video's length in the background and broadcasts the list as "DURATIONS". The
     * list holds the same Fitness objects as the array given, so setDuration also changes those
     * originals.
     */
    private class Duration extends AsyncTask<Void, Void, Boolean> {

        ArrayList<Fitness> list = new ArrayList<>();
        private  Context mContext;


        public Duration(Context c, Fitness[] m_listData) {
            mContext = c;
            list.addAll(Arrays.asList(m_listData));

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            for(int i = 0;i<list.size();i++) {
                try {
                    MediaMetadataRetriever m_retriever = new MediaMetadataRetriever();
                    // The URL is built only for its check: a null or malformed address throws, and
                    // that item keeps its old duration.
                    URL url = new URL(list.get(i).url);
                    m_retriever.setDataSource(list.get(i).url, new HashMap<String, String>());
                    // METADATA_KEY_DURATION is in milliseconds. 3725000 ms becomes 3725 s, which
                    // is 1 h, 2 min and 5 s, stored as 62 minutes.
                    long duration = Long.parseLong(m_retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
                    long hours = duration / 3600;
                    long minutes = (duration - hours * 3600) / 60;
                    long seconds = duration - (hours * 3600 + minutes * 60);
                    list.get(i).setDuration(hours * 60 + minutes);
                    m_retriever.release();
                }
                catch (Exception e){e.printStackTrace();}

                // The broadcast is sent once, after the last item; an empty list never broadcasts.
                if(i==list.size()-1&&getActivity()!=null) {
                    try {
                        Intent intent = new Intent("DURATIONS");
                        intent.putExtra("list", list);
                        getActivity().sendBroadcast(intent);
                    }
                    catch (Exception e){e.printStackTrace();}
                }
            }

            return  true;
        }    @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

        }
    }

    /**
     * Does the same measuring as Duration on a plain thread, but broadcasts after the loop even
     * when the list is empty; if the fragment is detached, getActivity() is null and the send
     * fails inside the catch.
     */
    private void calcTime(Fitness[] m_listData) {
        final ArrayList<Fitness> list = new ArrayList<>();


        list.addAll(Arrays.asList(m_listData));
        try {
            final Runnable runnableCode = new Runnable() {
                @Override
                public void run() {


                    for (int i = 0; i < list.size(); i++) {
                        try {
                            MediaMetadataRetriever m_retriever = new MediaMetadataRetriever();
                            URL url = new URL(list.get(i).url);
                            m_retriever.setDataSource(list.get(i).url, new HashMap<String, String>());
                            long duration = Long.parseLong(m_retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
                            long hours = duration / 3600;
                            long minutes = (duration - hours * 3600) / 60;
                            long seconds = duration - (hours * 3600 + minutes * 60);
                            list.get(i).setDuration(hours * 60 + minutes);
                            m_retriever.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        Intent intent = new Intent("DURATIONS");
                        intent.putExtra("list", list);
                        getActivity().sendBroadcast(intent);
                    }
                    catch (Exception e){e.printStackTrace();}
                }
            };
            // The metadata is fetched over the network, so the work runs off the main thread.
            new Thread(runnableCode).start();
            }
            catch (Exception e){e.printStackTrace();}


            }




    /**
     * Orders newest first by updatedDate (m2 compared to m1), then copies the result back into
     * data, so the caller's array changes too. A null updatedDate throws from the comparator
     * before data is touched.
     */
    private Fitness[] sortingListDateWise(Fitness[] data) {
        ArrayList<Fitness> list = new ArrayList<>();
        list.addAll(Arrays.asList(data));
        Collections.sort(list, new Comparator<Fitness>() {
            @Override
            public int compare(Fitness m1, Fitness m2) {
                return m2.updatedDate.compareTo(m1.updatedDate);
            }
        });
        for(int i=0;i<list.size();i++){
            data[i]=list.get(i);
        }

        return data;
    }
}
