/*
 * Hosts the app's five main tabs in a ViewPager and drives them from a row of image buttons. Each
 * button's click goes through switchView, which maps the button id to a page index and jumps there
 * without animation, while page scrolling retints the buttons and records the index in the
 * application object. The fragments are built once, when the activity is constructed, and handed
 * to the pager by index, so button order, array order and tint order must stay in step. When
 * started with a post id in its extras it loads the posts and, for subscribed users, opens that
 * post's detail screen. Image results for two request codes are passed on to the new food diary
 * entry screen as a URI.
 */
package com.dalbefen.healthyhost;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.dalbefen.healthyhost.libs.AppUtils;
import com.dalbefen.healthyhost.models.PostViewModel;
import com.dalbefen.healthyhost.models.PushMessageModel;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;

public class PagesActivity extends FragmentActivity
{
    private ImageView m_communityBttn;
    private ImageView m_diaryBttn;
    private ImageView m_progressBttn;
    private ImageView m_inspirationBttn;
    private ImageView m_remindersBttn;
    /**
     * Request code matched in onActivityResult; for this code the image location is read from the
     * application's fileUriString, not from the result intent.
     */
    static final int REQUEST_IMAGE_FOR_FOOD_DIARY = 1543;

    ViewPager m_pager;


    /**
     * Held in its own field as well as being the last array element, so both refer to the same
     * instance.
     */
    RemindersFragment m_reminders = RemindersFragment.newInstance (this);

    /**
     * The index in this array is the page index used by switchView, setCurrentTabTint and the
     * adapter: 0 community, 1 diary, 2 progress, 3 inspiration, 4 reminders. These run as field
     * initializers, before onCreate, so the fragments exist before the adapter is set.
     */
    Fragment[] m_fragments = new Fragment[]{
            CommunityFragment.newInstance (this),
            FoodDiaryFragment.newInstance(this, this),
            ProgressFragment.newInstance (this),
            InspirationFragment.newInstance(this),
            m_reminders};

    @Override
    protected void onResume()
    {
        super.onResume();
    }


    @Override
    protected void onDestroy()
    {

        super.onDestroy();
    }

    @Override
    protected void onStop()
    {

        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_pages_activity);
        m_communityBttn = (ImageView) findViewById(R.id.pages_feed_button);
        // All five buttons share switchView, which tells them apart by view id.
        m_communityBttn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                switchView(view);
            }
        });
        m_diaryBttn = (ImageView) findViewById(R.id.pages_diary_button);
        m_diaryBttn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                switchView(view);
            }
        });
        m_progressBttn = (ImageView) findViewById(R.id.pages_progress_button);
        m_progressBttn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                switchView(view);
            }
        });
        m_inspirationBttn = (ImageView) findViewById(R.id.pages_inspire_button);
        m_inspirationBttn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                switchView(view);
            }
        });
        m_remindersBttn = (ImageView) findViewById(R.id.pages_reminder_button);
        m_remindersBttn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                switchView(view);
            }
        });

        m_pager = (ViewPager) findViewById(R.id.main_view_flipper);
        m_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                // Called repeatedly during a scroll, not only on selection, so the tint and the
                // application's current tab follow position, the first visible page, while a swipe
                // is in progress; onPageSelected stays empty.
                setCurrentTabTint (position);
                MyApplication.getApplication ().setCurrentTab(position);
            }

            @Override
            public void onPageSelected(int position)
            {

            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
                Log.i ("VIEWPAGER", "onPageScrollStateChanged");
            }
        });

        // Pages come straight from m_fragments; see MyPagerAdapter.
        m_pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));


        // Only an intent whose extras hold a value under PushMessageModel.pushPostId leads
        // anywhere; no extras or no post id means the activity just shows its tabs.
        Intent intent = getIntent ();
        if (intent != null)
        {
            Bundle b = intent.getExtras ();
            if (b != null)
            {
                final String postId = b.getString(PushMessageModel.pushPostId);
                final String type = b.getString (PushMessageModel.pushPostType);

                if (postId != null)
                {
                    // Only the list overload does work, and it ignores the list itself: the load
                    // just has to finish before the message is recorded and the detail screen
                    // opened.
                    PostViewModel.getInstance ().getPosts (new OnCompleteInterface ()
                    {
                        @Override
                        public void onComplete (ArrayList<Post> data)
                        {
                            // The message is recorded for every user; only the navigation below
                            // depends on the subscription check.
                            PushMessageModel.getInstance ().addMessage (postId, type,true);
                            // only subscribed users are taken to the post
                            if (MyApplication.getApplication().isUserSubscribed()) {

                                // The application flags are set before the detail activity starts;
                                // the post id travels under CommunityPostDetailActivity.postIdKey
                                // alongside the show_dialog extra.
                                MyApplication.getApplication().setDIALOG_EVERY_TIME("");
                                MyApplication.getApplication ().setNotify_click(true);
                                Intent i = new Intent(PagesActivity.this, CommunityPostDetailActivity.class);
                                i.putExtra("show_dialog","show");
                                i.putExtra (CommunityPostDetailActivity.postIdKey, postId);
                                PagesActivity.this.startActivity(i);
                            }
                        }
                        @Override
                        public void onComplete (HashMap<String, ArrayList<Recipe>> data)
                        {

                        }

                        @Override
                        public void onComplete (boolean data)
                        {

                        }
                        @Override
                        public void onComplete (Object[] data)
                        {

                        }

                        @Override
                        public void onComplete (Task task)
                        {

                        }
                    });
                }
            }
        }
    }

    /**
     * ProgressFragment reads this to check that tab 2 is in front before opening its first-run
     * screen.
     */
    public int getCurrentTab()
    {
        return m_pager.getCurrentItem();
    }

    /**
     * Maps a tab button id to its page index and jumps there without a smooth scroll. An id that
     * matches no case keeps the default 0 and so lands on the community page.
     */
    public void switchView(View sender)
    {
        int nextView = 0;
        switch (sender.getId())
        {
            case R.id.pages_feed_button:
                nextView = 0;
                break;

            case R.id.pages_diary_button:
                nextView = 1;
                break;

            case R.id.pages_progress_button:
                nextView = 2;
                // The cast holds only while index 2 of m_fragments is the ProgressFragment;
                // showStarting itself opens its screen at most once and only when no logs exist.
                ProgressFragment progress = (ProgressFragment) m_fragments[2];
                progress.showStarting();
                break;

            case R.id.pages_inspire_button:
                nextView = 3;
                break;
            case R.id.pages_reminder_button:
                nextView = 4;
                break;
        }
        m_pager.setCurrentItem (nextView, false);
    }

    /**
     * Serves the pre-built fragments by index instead of creating new ones, and reports the array
     * length as the page count, so adding a tab means adding it to m_fragments, to switchView and
     * to setCurrentTabTint.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter
    {
        public MyPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos)
        {
            return m_fragments[pos];
        }

        @Override
        public int getCount()
        {
            return m_fragments.length;
        }
    }

    /**
     * Exactly one button gets the highlight, the one whose index equals position; for example
     * position 2 colours only the progress button, and a position outside 0 to 4 leaves all five
     * grey.
     */
    public void setCurrentTabTint (int position)
    {
        m_communityBttn.setColorFilter (getTabTint (position == 0));
        m_diaryBttn.setColorFilter (getTabTint (position == 1));
        m_progressBttn.setColorFilter (getTabTint (position == 2));
        m_inspirationBttn.setColorFilter (getTabTint (position == 3));
        m_remindersBttn.setColorFilter (getTabTint (position == 4));
    }

    public int getTabTint (boolean isSelected)
    {
        // highlight colour if selected
        return isSelected ? ContextCompat.getColor(this, R.color.healthySecondary) :
                ContextCompat.getColor(this, android.R.color.darker_gray);
    }

    private static final int FOOD_REQUEST = 2222;
    private static final int WATER_REQUEST = 5454;
    private static final int EXERCISE_REQUEST = 3455;
    private static final int REMINDERS_REQUEST = 4413;


    /**
     * Both handled request codes end in newFoodDiaryEntryActivity with the image as a Uri under
     * the extra data and the subscription dialog turned off; any other code, or a result other
     * than RESULT_OK, does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Check which request we're responding to
        if (requestCode == REQUEST_IMAGE_FOR_FOOD_DIARY && resultCode == RESULT_OK) {


            // The result intent is not read in this branch; the path was stored on the application
            // object, and a null string means no screen is opened.
            String u = MyApplication.getApplication ().fileUriString;
            if (u != null) {

                Intent i = new Intent(PagesActivity.this, newFoodDiaryEntryActivity.class);
                MyApplication.getApplication().setShowSubscriptionDialog(false);

                Uri uri = Uri.parse(u);
                i.putExtra("data", uri);

                startActivity(i);
            }

        }else if (requestCode == 14342 && resultCode == RESULT_OK){
            // For request 14342 the URI comes from the result intent and is turned into a path
            // string by AppUtils.getPath, which is parsed back into a Uri; a null path skips the
            // launch.
            Uri imageUri = data.getData();
            if (imageUri != null){

                String u = AppUtils.getPath (imageUri, PagesActivity.this);
                Log.e ("qqq1", imageUri.getPath ());
                Log.e ("qqq22", String.valueOf (data.getData ()));
                Log.e ("qqq2", String.valueOf (u));
                if (u != null)
                {

                    Intent i = new Intent(PagesActivity.this, newFoodDiaryEntryActivity.class);
                    MyApplication.getApplication().setShowSubscriptionDialog(false);

                    Uri uri = Uri.parse(u);
                    i.putExtra("data", uri);

                    startActivity(i);
                }

            }
        }
    }
}
