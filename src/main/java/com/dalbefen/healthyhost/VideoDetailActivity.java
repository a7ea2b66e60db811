/*
 * Plays a video whose URL arrives in the launching intent and, when it finishes, records the watch
 * as workout progress for the current user. onCreate sets up a VideoView with a progress dialog
 * and media controller, or, for URLs containing .mov, shows an unsupported-format dialog that
 * closes the screen. The completion listener, run only under one package name, reads badge, period
 * start date, timer, workout count and seen-video list from UserViewModel, works out new values
 * and writes them back through setNewBadgeAchieved. videoUrlsString, badgeChanged and newBadgeName
 * are set in that listener and read later in the save callback. onPause and onResume keep the
 * playback position.
 */
package com.dalbefen.healthyhost;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dalbefen.healthyhost.libs.AppUtils;
import com.dalbefen.healthyhost.models.UserViewModel;
import com.google.android.gms.tasks.Task;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class VideoDetailActivity extends AppCompatActivity {


    private VideoView m_videoDetailVideo;
    private  String m_videoUrl;
    ProgressDialog m_dialog;
    /**
     * Playback position in milliseconds, saved in onPause and sought back to in onResume; 0 before
     * the first pause.
     */
    private int m_stopPosition;
    private boolean badgeChanged = false;
    private String newBadgeName;
    private  int videoId;
    private   Handler handler;
    private   Runnable runnable;
    /**
     * Comma-separated ids of videos watched in the current period, built in the completion
     * listener and later put into the RESET_LIST broadcast.
     */
    private String videoUrlsString = new String();
    @Override
    protected void onCreate(Bundle savedInstanceState){
            super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_video_view);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The video URL comes under the "fitness item" key; if it is absent, neither the player
        // nor the unsupported-format dialog is set up.
        m_videoUrl = extras.getString("fitness item");
        try {
           // The id travels as a double and is truncated to int; Bundle.getDouble returns 0.0 for
           // a missing key, so the id then becomes 0.
           videoId = (int) extras.getDouble("VIDEO_ID");
        } catch(Exception e){
            e.printStackTrace();
        }
        Log.e("double_vadsajfbjf", String.valueOf(videoId));
        if(m_videoUrl!=null) {
            // Any occurrence of .mov, in any letter case, sends the URL to the unsupported-format
            // dialog instead of the player.
            if (!m_videoUrl.toLowerCase().contains(".mov")) {

                m_videoDetailVideo = findViewById(R.id.video_videoView);
                m_dialog = new ProgressDialog(VideoDetailActivity.this);
                m_dialog.setTitle("Loading Video");
                m_dialog.setMessage("...");
                m_dialog.setIndeterminate(false);
                // Not cancelable, so only the prepared or error listener below removes it.
                m_dialog.setCancelable(false);
                m_dialog.show();
                final MediaController mediacontroller = new MediaController(this);
                try {
                    mediacontroller.setAnchorView(m_videoDetailVideo);
                    Uri video = Uri.parse(m_videoUrl);
                    m_videoDetailVideo.setMediaController(mediacontroller);
                    m_videoDetailVideo.setVideoURI(video);

                } catch (Exception e) {
                    Log.e("Error", e.getMessage());
                    e.printStackTrace();
                }
                m_videoDetailVideo.requestFocus();

                m_videoDetailVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    // Close the progress dialog and play the video
                    public void onPrepared(MediaPlayer mp) {
                        m_dialog.dismiss();
                        m_videoDetailVideo.start();
                        // A timeout of 0 keeps the controller visible until it is hidden
                        // explicitly.
                        mediacontroller.show(0);
                    }
                });
                // Handled here, so a failed playback never reaches the completion listener as the
                // default error dialog would make it, and counts as no workout.
                m_videoDetailVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        m_dialog.dismiss();
                        AppUtils.showOKDialog(VideoDetailActivity.this, R.string.something_went_wrong);
                        return true;
                    }
                });
                m_videoDetailVideo.setOnCompletionListener(
                        new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                try {

                                    // Progress tracking runs only when the app's package name
                                    // matches this one; under any other package the listener does
                                    // nothing and the screen stays open.
                                    if (getPackageName().equalsIgnoreCase("com.appsintheskyapps.fitWithVFit")) {
                                        UserViewModel model = UserViewModel.getInstance();
                                        model.getCurrentUser();
                                        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                                        Date savedStartDate = null;

                                        try {
                                            // The stored start date must match yyyy-MM-dd
                                            // HH:mm:ss; if it cannot be parsed, savedStartDate
                                            // stays null, the subtraction below throws, and the
                                            // outer catch closes the screen without saving.
                                            savedStartDate = f.parse(model.periodStartDate());

                                        } catch (ParseException e) {
                                            e.printStackTrace();

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }


                                        Date currentTime = new Date();

                                        long diff = currentTime.getTime() - savedStartDate.getTime();
                                        // Whole days elapsed, truncated: a start 2 days 20 hours
                                        // ago gives 172,800,000 + 72,000,000 = 244,800,000 ms, and
                                        // dividing by 86,400,000 yields 2.
                                        long noOfDays = (diff / (1000 * 60 * 60 * 24));

                                        // Defaults so that, unless a branch below changes them,
                                        // the saved record repeats the current badge, timer and
                                        // start date.
                                        badgeChanged = false;
                                        newBadgeName = model.getBadgeAchieved();
                                        long newTimer = model.getTimer();
                                        String newStartDate = model.periodStartDate();

                                        // A PLATINUM user closes the screen at once, with no write
                                        // and no broadcast; this check ignores case while the
                                        // switch below does not.
                                        if (model.getBadgeAchieved().equalsIgnoreCase("PLATINUM")) {
                                            finish();
                                        } else {
                                            long workouts;
                                            // Inside the period when elapsed days do not exceed
                                            // the timer, e.g. 2 days against a timer of 30; only
                                            // then can a new video count toward the current badge.
                                            if (noOfDays <= model.getTimer()) {

                                                workouts = model.getWorkoutsCount();
                                                videoUrlsString = model.getSeenVideosString();
                                                // A video already in the list leaves the count and
                                                // list unchanged, though the same values are still
                                                // written back below.
                                                if (!containsVideoId(model.getSeenVideosString(), videoId)) {
                                                    if (videoUrlsString.trim().equalsIgnoreCase("")) {    // no videos seen
                                                        videoUrlsString = String.valueOf(videoId);
                                                    } else {                                               // videos seen previously
                                                        videoUrlsString = videoUrlsString + "," + String.valueOf(videoId);
                                                    }
                                                    workouts++;
                                                    long workOutsLimit = getWorkoutsLimit(model.getBadgeAchieved());
                                                    // Example: a NEWBIE with 4 workouts finishes an
                                                    // unseen video, the count becomes 5, equal to the
                                                    // NEWBIE limit of 5, so it resets to 0, a new period
                                                    // starts now and the badge becomes BRONZE with a
                                                    // timer of 30; the seen list is kept. An
                                                    // unrecognized badge has limit 0, which a count of 1
                                                    // or more never equals.
                                                    if (workouts == workOutsLimit) {
                                                        newStartDate = f.format(new Date());
                                                        workouts = 0;
                                                        // promote to the next badge
                                                        switch (model.getBadgeAchieved()) {
                                                            case "NEWBIE":
                                                                newBadgeName = "BRONZE";
                                                                newTimer = 30;
                                                                badgeChanged = true;
                                                                break;
                                                            case "BRONZE":
                                                                newBadgeName = "SILVER";
                                                                newTimer = 42;
                                                                badgeChanged = true;
                                                                break;
                                                            case "SILVER":
                                                                newBadgeName = "GOLD";
                                                                newTimer = 84;
                                                                badgeChanged = true;
                                                                break;
                                                            case "GOLD":
                                                                newBadgeName = "PLATINUM";
                                                                badgeChanged = true;
                                                                newTimer = 14445;
                                                                break;
                                                        }

                                                    }
                                                }


                                            } else {
                                                // Outside the period the badge and timer stay, but
                                                // the count and seen list are cleared and a new
                                                // period starts now; the video just watched is not
                                                // counted.
                                                newBadgeName = model.getBadgeAchieved();
                                                workouts = 0;
                                                newTimer = model.getTimer();
                                                newStartDate = f.format(new Date());
                                                videoUrlsString = "";
                                                badgeChanged = false;

                                            }

                                            // Change Badge Achived
                                            HashMap<String, Object> newUser = new HashMap<String, Object>();
                                            // These keys are the ones the User snapshot
                                            // constructor reads, so the next load of the user
                                            // picks up these values.
                                            newUser.put("badgeAchieved", newBadgeName);
                                            newUser.put("workoutsCount", workouts);
                                            newUser.put("periodStartDate", newStartDate);
                                            newUser.put("timer", newTimer);
                                            newUser.put("seenVideos", videoUrlsString);
                                            // Without a network connection the screen closes and
                                            // nothing is saved.
                                            if (AppUtils.isNetworkAvailable(VideoDetailActivity.this)) {

                                                // Of the callback's overloads only the boolean one
                                                // acts here; on failure the screen closes with no
                                                // broadcast and no badge popup.
                                                UserViewModel.getInstance().setNewBadgeAchieved(new OnCompleteInterface() {

                                                    @Override
                                                    public void onComplete(boolean complete) {
                                                        if (complete) {
                                                            runnable = new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // The broadcast carries the updated comma-separated
                                                                    // ids under seenVideosString.
                                                                    Intent intent = new Intent("RESET_LIST");
                                                                    intent.putExtra("seenVideosString", videoUrlsString);
                                                                    sendBroadcast(intent);
                                                                }


                                                            };
                                                            // The Handler is bound to the looper of the thread
                                                            // running this callback; even with zero delay the
                                                            // broadcast runs on a later pass of that looper
                                                            // rather than inline.
                                                            handler = new Handler();
                                                            handler.postDelayed(runnable, 0);


                                                            // badgeChangePopUp finishes this activity itself, so
                                                            // only the unchanged case calls finish here.
                                                            if (badgeChanged) {
                                                                badgeChangePopUp(model.getFirstName(), newBadgeName);

                                                            } else {
                                                                finish();
                                                            }
                                                        } else {
                                                            finish();
                                                        }
                                                    }

                                                    @Override
                                                    public void onComplete(Object[] array) {

                                                    }

                                                    @Override
                                                    public void onComplete(ArrayList<Post> array) {

                                                    }

                                                    @Override
                                                    public void onComplete(Task task) {

                                                    }

                                                    @Override
                                                    public void onComplete(HashMap<String, ArrayList<Recipe>> array) {

                                                    }

                                                }, newUser);

                                            } else {
                                                finish();
                                            }
                                        }
                                    }
                                } catch (
                                        Exception e) {
                                // Any exception in the tracking path, such as a null badge, start
                                // date or seen list, closes the screen without saving.
                                e.printStackTrace();
                                finish();
                            }


                    }

            });
}else    {
// Unsupported-format dialog: it cannot be cancelled, and both the OK button and any dismissal
// finish the activity.
AlertDialog.Builder builder = new AlertDialog.Builder(VideoDetailActivity.this, R.style.AlertDialogTheme);
builder.setCancelable(false);
                    builder.setMessage("This video format is not supported by this app.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                }
                            }).setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            finish();
        }
    });


AlertDialog alert = builder.create();
        // The dialog's buttons exist only once it is shown, so the OK text colour is set from the
        // show listener.
        alert.setOnShowListener( new DialogInterface.OnShowListener() {
@Override
public void onShow(DialogInterface arg0) {
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorBlack));
        }
        });
        alert.show();
        }

        }
        }

    /**
     * Opens the congratulations screen with the user's first name and new badge, in a new task
     * without animation, then closes this screen; if starting it throws, this screen stays open.
     */
    void badgeChangePopUp(String name, String badge) {
        try {
            Intent intent = new Intent(this, Transparent_Congratulations_Activity.class);
            intent.putExtra("firstName", name);
            intent.putExtra("badgeName", badge);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks for an exact token match in a comma-separated id list: "3,12" contains 12 but not 2,
     * and an empty string splits into one empty token that matches no id. A null list throws,
     * which the completion listener's catch turns into closing the screen.
     */
    boolean containsVideoId(String videosseen, int id) {
        String videoArray[] = videosseen.split(",");

        if (videoArray != null) {
            for (int i = 0; i < videoArray.length; i++) {
                if (videoArray[i].equalsIgnoreCase(String.valueOf(id))) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Workouts needed within one period to leave each badge; an unrecognized or differently cased
     * name gives 0.
     */
    private long getWorkoutsLimit(String badgeType) {
        long numberOfWorkouts = 0;
        switch (badgeType) {

            case "NEWBIE":
                numberOfWorkouts = 5;
                break;
            case "BRONZE":
                numberOfWorkouts = 20;
                break;

            case "SILVER":
                numberOfWorkouts = 30;
                break;
            case "GOLD":
                numberOfWorkouts = 60;
                break;
            case "PLATINUM":
                numberOfWorkouts = 10000;
                break;

        }

        return numberOfWorkouts;
    }



    @Override
    public void onPause(){
        super.onPause();
        if (m_videoDetailVideo != null) {
            // Stop the VideoView.
            // Remember the current position.
            m_stopPosition = m_videoDetailVideo.getCurrentPosition();
            m_videoDetailVideo.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only seeks to the saved position; start is not called here.
        if (m_videoDetailVideo != null) {
            // Restore saved position.


            m_videoDetailVideo.seekTo(m_stopPosition);
        }
    }
}
