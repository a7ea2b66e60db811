/*
 * Shows the community feed of posts, a bell with the unread notification count, and buttons for
 * the profile and a new post, switching between the feed and a "not subscribed" message based on
 * the user's subscription. Each onResume checks the subscription through UserViewModel and then
 * calls callLoadMethod, which either reloads posts through getPosts or, when loadOrNot is false,
 * skips that one load and sets the flag back to true. getPosts passes the fetched posts to
 * removeBlockedUsers, and that callback hands the list it receives to showGrid for display. The
 * fragment observes the post, diary and push-message singletons: a push change refreshes the bell,
 * and any other change refetches posts.
 */
package com.dalbefen.healthyhost;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalbefen.healthyhost.adapters.CommunityListAdaptor;
import com.dalbefen.healthyhost.models.DiaryViewModel;
import com.dalbefen.healthyhost.models.PostViewModel;
import com.dalbefen.healthyhost.models.PushMessageModel;
import com.dalbefen.healthyhost.models.UserViewModel;
import com.dalbefen.healthyhost.widgets.BodyTextView;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as an Observer from newInstance and callLoadMethod. Post and diary observers are
 * removed in onStop, and the push observer is removed in onDestroy.
 */
public class CommunityFragment extends Fragment implements Observer {

    private BroadcastReceiver broadcastReceiver;
    private BodyTextView notSubsTxt;
    private ListView m_list;
    private ProgressBar m_spinner;
    private TextView m_number;
    private RelativeLayout m_bell,listLayout;
    private ImageView collage, plus;
    /**
     * Set only when the host is a PagesActivity, otherwise it stays null. showGrid passes it to
     * the list adapter as the context.
     */
    private PagesActivity pagesActivity;
    /**
     * When false, the next callLoadMethod skips loading and only resets it to true. It is cleared
     * when a dialog activity is launched over the fragment, and set again on each onCreateView and
     * on each "LOAD_OR_NOT" broadcast.
     */
    private boolean loadOrNot = true;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        if (context instanceof PagesActivity)
            pagesActivity = (PagesActivity) context;
    }

    /**
     * Registers the fragment with all three singletons before it is attached. Later registrations
     * in callLoadMethod do not duplicate it, because java.util.Observable ignores an observer that
     * is already in its set.
     */
    public static CommunityFragment newInstance(Context context) {
        CommunityFragment frag = new CommunityFragment();
        PostViewModel.getInstance().addObserver(frag);
        DiaryViewModel.getInstance().addObserver(frag);
        PushMessageModel.getInstance().addObserver(frag);
        return frag;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView. A new receiver object is created for each
        // view, so each one is unregistered exactly once.
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View v = inflater.inflate(R.layout.community_fragment_layout, container, false);

        // A freshly created view therefore always loads on the following resume, even if a dialog
        // cleared the flag earlier.
        loadOrNot = true;

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadOrNot = true;
            }
        };

        // The receiver only re-enables loading. Posts are not reloaded until the next onResume
        // reaches callLoadMethod.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("LOAD_OR_NOT"));

        m_list = (ListView) v.findViewById(R.id.community_list);
        m_spinner = (ProgressBar) v.findViewById(R.id.community_spinner);
        listLayout = (RelativeLayout) v.findViewById(R.id.list_layout);
        notSubsTxt = (BodyTextView) v.findViewById(R.id.not_subs_txt);

        m_bell = (RelativeLayout) v.findViewById(R.id.community_notifications);
        m_bell.setClickable(true);
        m_bell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(v);
            }
        });
        m_number = (TextView) v.findViewById(R.id.community_bell_count);

        ImageView man = (ImageView) v.findViewById(R.id.community_man);
        man.setClickable(true);
        man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onProfileView();
            }
        });

        plus = (ImageView) v.findViewById(R.id.community_plus);
        plus.setClickable(true);
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNewPost();
            }
        });

        // The view starts in the subscribed layout. getPosts and callLoadMethod switch it to the
        // message layout when the subscription check fails.
        listLayout.setVisibility(View.VISIBLE);
        plus.setVisibility(View.VISIBLE);
        m_bell.setVisibility(View.VISIBLE);
        notSubsTxt.setVisibility(View.GONE);

        collage = (ImageView) v.findViewById(R.id.collage_image);
        collage.setClickable(true);
        collage.setVisibility(View.GONE);

        updateBell();

        return v;
    }

    /**
     * Reads the unread count from PushMessageModel. For example, 3 shows the badge with text "3",
     * while 0 or less hides it. It uses m_number, so onCreateView must have run first.
     */
    private void updateBell()
    {
        int count = PushMessageModel.getInstance().getUnreadCount();
        if (count > 0)
        {
            m_number.setText("" + count);
            m_number.setVisibility(View.VISIBLE);
        }
        else
        {
            m_number.setVisibility(View.GONE);
        }
    }

    /**
     * Set in getPosts. showcongratulationsDialog reads the first name and badge from it, and is
     * only reached from getPosts' callback, so it is set by then.
     */
    private UserViewModel model;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");

    /**
     * Only the ArrayList<Post> callback does any work. For a subscriber, the posts go to
     * removeBlockedUsers, which shows them later and asynchronously. For anyone else, the feed is
     * hidden, and on tab 0 the subscription dialog is launched. After either branch, the
     * every-time dialog is handled, notification tokens are re-added, and the spinner is hidden.
     */
    public void getPosts(){
        model = UserViewModel.getInstance();
        model.getCurrentUser();
        PostViewModel.getInstance().getPosts(new OnCompleteInterface() {
            @Override
            public void onComplete(boolean complete) {

            }

            @Override
            public void onComplete(Task t) {

            }

            @Override
            public void onComplete(ArrayList<Post> done) {

                try {

                    //get the subscription status first..
                    if(MyApplication.getApplication().isUserSubscribed()){
                        removeBlockedUsers(done);

                        listLayout.setVisibility(View.VISIBLE);
                        plus.setVisibility(View.VISIBLE);
                        m_bell.setVisibility(View.VISIBLE);
                        notSubsTxt.setVisibility(View.GONE);
                    }
                    else {
                        UserViewModel.getInstance().deleteTokenToUser("");

                        listLayout.setVisibility(View.GONE);
                        plus.setVisibility(View.INVISIBLE);
                        m_bell.setVisibility(View.INVISIBLE);
                        notSubsTxt.setVisibility(View.VISIBLE);
                        // The subscription dialog opens only while tab 0 is current. On other tabs
                        // a non-subscriber sees only the message text.
                        if(MyApplication.getApplication().getCurrentTab() == 0) {
                            Intent intent = new Intent(getActivity(), Transparent_Subscription_Dialog_Actvity.class);
                            intent.addFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            // The dialog activity covers the fragment, so closing it triggers
                            // onResume. callLoadMethod then sees false and skips one reload
                            // instead of showing this dialog again.
                            loadOrNot = false;
                        }
                    }

                    // When the notify-click flag is set, the every-time dialog is skipped for this
                    // one load and the flag is cleared. CommunityPostDetailActivity.onBackPressed
                    // also clears it.
                    if(!MyApplication.getApplication().isNotify_click()) {
                        showEveryTimeDialog(MyApplication.getApplication().isUserSubscribed());
                    }
                    else
                    {
                        MyApplication.getApplication().setNotify_click(false);
                    }

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    // Defaults to true when never set. Stored tokens are therefore re-added to the
                    // user on every load unless the preference was turned off.
                    boolean sendNotifications = prefs.getBoolean("sendNotifications", true);

                    if (sendNotifications == true) {

                        String tokens = prefs.getString("notificationTokens", "");
                        UserViewModel.getInstance().addTokenToUser(tokens);
                    }

                    // The spinner is hidden here while the blocked-user lookup may still be
                    // running, so the list can appear a little after the spinner disappears.
                    showSpinner(false);



                } catch (Exception e) {

                  // Any exception is only logged. If it happens before the spinner is hidden, the
                  // spinner stays visible and the views keep whatever state the earlier steps set.
                  e.printStackTrace();
                }

            }

            @Override
            public void onComplete(HashMap<String, ArrayList<Recipe>> menu) {

            }

            @Override
            public void onComplete(Object[] objects) {

            }
        });


    }


    /**
     * Stores "seen" before launching, so showEveryTimeDialog's blank check fails on later loads.
     * The FIRST_TIME_DIALOG_SHOW preference is written after the try block, so it is set to false
     * even when the launch throws.
     */
    private void showcongratulationsDialog(){

        try{
            MyApplication.getApplication().setDIALOG_EVERY_TIME("seen");
            Intent intent = new Intent(getActivity(), Transparent_Congratulations_Activity.class);
                intent.putExtra("firstName",model.getFirstName());
                intent.putExtra("badgeName",model.getBadgeAchieved());
            intent.addFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            loadOrNot = false;
        }
        catch(Exception e){
            e.printStackTrace();
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefs.edit().putBoolean("FIRST_TIME_DIALOG_SHOW", false).apply();
    }

    /**
     * Shows the congratulations dialog only when the stored value is non-null, blank after
     * trimming (for example "  "), and the user is subscribed. A null value or "seen" does
     * nothing. CommunityPostDetailActivity blanks the value again when it is opened with
     * show_dialog set to "show".
     */
    public void showEveryTimeDialog(boolean isUserSubscribed){
        String timeString = MyApplication.getApplication().getDIALOG_EVERY_TIME();
        if(timeString != null && timeString.trim().isEmpty()){
            if(isUserSubscribed){
                try{
                    showcongratulationsDialog();
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The subscription result is stored in the application before callLoadMethod runs, because
        // getPosts and the layout choice both read it from there. Only the boolean callback is
        // used.
        UserViewModel.getInstance().getUserSubscribedThroughGoogle(getActivity(), new OnCompleteInterface() {
            @Override
            public void onComplete(boolean executed) {
                if(executed){
                    MyApplication.getApplication().setUserSubscribed(true);
                }else{
                    MyApplication.getApplication().setUserSubscribed(false);
                }
                callLoadMethod();
            }

            @Override
            public void onComplete(Task task) {

            }

            @Override
            public void onComplete(ArrayList<Post> data) {

            }

            @Override
            public void onComplete(HashMap<String, ArrayList<Recipe>> menu) {

            }

            @Override
            public void onComplete(Object[] objects) {

            }
        });
    }

    /**
     * Re-adds the observers that onStop removed. This only happens on a load, so when a load is
     * skipped the post and diary observers stay detached until the next load. The layout is set
     * from the subscription immediately, before getPosts' asynchronous callback sets it again.
     */
    private void callLoadMethod(){
        if(loadOrNot){
            PostViewModel.getInstance().addObserver(this);
            DiaryViewModel.getInstance().addObserver(this);
            PushMessageModel.getInstance().addObserver(this);

            showSpinner(true);

            getPosts();

            if(MyApplication.getApplication().isUserSubscribed()) {

                listLayout.setVisibility(View.VISIBLE);
                plus.setVisibility(View.VISIBLE);
                m_bell.setVisibility(View.VISIBLE);
                notSubsTxt.setVisibility(View.GONE);
            }
            else {
                listLayout.setVisibility(View.GONE);
                plus.setVisibility(View.INVISIBLE);
                m_bell.setVisibility(View.INVISIBLE);
                notSubsTxt.setVisibility(View.VISIBLE);
            }
        }
        else{
            loadOrNot = true;
        }

    }

    /**
     * Builds a list of author ids in step with the posts and passes both lists to
     * CommunityListAdaptor. It also stores the filtered list back in PostViewModel, which the
     * detail screen queries by id.
     */
    private void showGrid(ArrayList<Post> done)
    {
        ArrayList<String> names = new ArrayList<>();

        try {

            // A failing element stops the loop there. The catch keeps the names gathered so far,
            // so names can end up shorter than done.
            for (int i = 0; i < done.size(); i++) {

              names.add(done.get(i).authorId);

            }

        } catch (Exception e) {

            e.printStackTrace();

        }

        PostViewModel.getInstance().setPosts(done);


        ArrayAdapter<String> adapter = new CommunityListAdaptor(pagesActivity, names, done);

        m_list.setAdapter(adapter);

    }

    /**
     * Hands the posts to UserViewModel.getBlockedUsers and displays whatever ArrayList<Post> its
     * callback returns. The other callback overloads are ignored.
     */
    private void removeBlockedUsers(ArrayList<Post> posts)
    {
        UserViewModel.getInstance().getBlockedUsers(new OnCompleteInterface() {
            @Override
            public void onComplete(boolean complete) {

            }

            @Override
            public void onComplete(Task t) {

            }

            @Override
            public void onComplete(ArrayList<Post> data) {
                showGrid(data);
            }

            @Override
            public void onComplete(HashMap<String, ArrayList<Recipe>> menu) {

            }

            @Override
            public void onComplete(Object[] objects) {

            }
        }, posts);
    }

    /**
     * Opens the profile only when both the Firebase user and the Session user are non-null.
     * Otherwise the tap does nothing.
     */
    public void onProfileView() {
        FirebaseUser u = FirebaseAuth.getInstance().getCurrentUser();
        UserViewModel.getInstance().getCurrentUser();
        User us = Session.getInstance().getCurrentUser();
        if(u != null && us != null) {
            Intent i = new Intent(MyApplication.getApplication().getBaseContext(), ViewProfileActivity.class);
            startActivity(i);
        }
    }

    public void onNewPost() {

        Intent i = new Intent(MyApplication.getApplication().getBaseContext(), NewPostActivity.class);
        startActivity(i);

    }

    /**
     * Uses INVISIBLE rather than GONE, so the spinner keeps its layout space when hidden.
     */
    private void showSpinner(final boolean visible) {

        Log.i("SPINNER", "show spinner=" + visible);

        if (m_spinner != null) m_spinner.setVisibility((visible) ? View.VISIBLE : View.INVISIBLE);

    }

    /**
     * Only the post and diary observers are removed here. The push observer stays attached until
     * onDestroy, so the bell keeps updating while the fragment is stopped, as long as it is
     * attached to an activity.
     */
    @Override
    public void onStop() {
        super.onStop();
        PostViewModel.getInstance().deleteObserver(this);
        DiaryViewModel.getInstance().deleteObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PushMessageModel.getInstance().deleteObserver(this);
    }

    /**
     * Observable calls update on the thread that notified it, so the bell refresh is posted to the
     * UI thread. A change from any other model refetches posts, but only once m_list exists.
     */
    @Override
    public void update(Observable observable, Object o)
    {
        if (observable instanceof PushMessageModel)
        {
            Activity a = getActivity();
            if (a != null)
            {
                a.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateBell();
                    }
                });
            }
        }
        else if (m_list != null)
        {
            getPosts();
        }

    }

    /**
     * Lists push messages newest first, as items styled grey when read and black when unread, and
     * then marks every push read. Dismissing the popup refreshes the bell, and tapping an item
     * opens the post whose message id matches the item id.
     */
    public void showPopup(View v) {

        final Activity a = getActivity();
        if (a == null) return;
        PopupMenu popup = new PopupMenu(a, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.actions, popup.getMenu());
        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu)
            {
                updateBell();
            }
        });

        PushMessageModel model = PushMessageModel.getInstance();

        try {

            JSONArray pushes = model.getPushes();
            if (pushes != null && pushes.length() > 0)
            {
                int num = 0;
                // Walks from the last index down, while num counts up from 0. With three pushes,
                // index 2 gets item id 0 and index 0 gets item id 2.
                for (int i = pushes.length() - 1; i >= 0; i--) {

                    JSONObject o = pushes.getJSONObject(i);
                    String type = null;
                    if (o.getString("TYPE").equals("1"))
                    {
                        type = "Your post has a new comment";
                    }
                    else if (o.getString("TYPE").equals("2"))
                    {
                        type = "Your post has been liked";
                    }
                    if (type != null)
                    {
                        boolean isRead = o.getBoolean("READ");
                        popup.getMenu().add(0, num, num, type).setIcon(R.mipmap.plus_icon).getIcon().setColorFilter(getResources().getColor(R.color.healthyPrimary), PorterDuff.Mode.SRC_IN);

                        MenuItem m = popup.getMenu().findItem(num);
                        SpannableString s = new SpannableString(type);
                        ForegroundColorSpan fcs;
                        if (isRead)
                        {
                            fcs = new ForegroundColorSpan(getResources().getColor(R.color.background_grey));
                        }
                        else {
                            fcs = new ForegroundColorSpan(getResources().getColor(R.color.colorBlack));
                        }
                        s.setSpan(fcs, 0, s.length(), 0);
                        m.setTitle(s);
                    }
                    // num advances even for types other than "1" and "2", so item ids stay tied to
                    // positions in the reversed list. For example, types ["1","9","2"] give item 0
                    // for index 2 and item 2 for index 0, with no item 1.
                    num++;

                }
            }
            else
            {
                // This placeholder also has item id 0, so tapping it calls showPost(0). That opens
                // a post only if getMessageID returns an id.
                String title = "No notifications yet";
                popup.getMenu().add(0, 0, 0, title).setIcon(R.mipmap.plus_icon).getIcon().setColorFilter(getResources().getColor(R.color.healthyPrimary), PorterDuff.Mode.SRC_IN);

                MenuItem m = popup.getMenu().getItem(0);
                SpannableString s = new SpannableString(title);
                ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.background_grey));
                s.setSpan(fcs, 0, s.length(), 0);
                m.setTitle(s);
            }



        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after the titles are styled from the current READ flags, so this opening still
        // shows which pushes were unread. The bell refresh on dismiss then shows the count after
        // they were marked read.
        model.setAllRead();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                showPost(item.getItemId());

                return true;
            }
        });
        Log.i("POPUP", "SHOW");
        popup.show();
        Log.i("POPUP", "SHOWN");
    }

    /**
     * Maps the menu item id to a message id and opens the detail screen with it under postIdKey.
     * Any exception is only logged.
     */
    private void showPost(int i)
    {
        try
        {
            String messageId = PushMessageModel.getInstance().getMessageID(i);
            if (messageId != null)
            {
                Intent a = new Intent(MyApplication.getApplication().getBaseContext(), CommunityPostDetailActivity.class);
                a.putExtra(CommunityPostDetailActivity.postIdKey, messageId);
                startActivity(a);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
