/*
 * Splash screen that decides whether a returning user can skip sign-in. onCreate initializes
 * Firebase, shows the splash layout, starts a subscription check whose result goes to
 * MyApplication, and schedules authenticationFunction two seconds later on a Handler. That
 * function resumes the session when a username is saved and Firebase still has a signed-in user,
 * forwarding any push-message post extras to PagesActivity. In every other case, and on a failed
 * resume, showThisPage swaps in the welcome layout with sign-in and sign-up buttons. onDestroy
 * drops the pending check.
 */
package com.dalbefen.healthyhost;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.dalbefen.healthyhost.libs.AppUtils;
import com.dalbefen.healthyhost.models.PushMessageModel;
import com.dalbefen.healthyhost.models.UserViewModel;
import com.dalbefen.healthyhost.widgets.BodyTextView;
import com.dalbefen.healthyhost.widgets.TitleFontButton;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends AppCompatActivity {

    /**
     * Created while the activity is constructed on the main thread, so the delayed check runs on
     * the UI thread and can call setContentView directly.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        /*Start Firebase Services
        *
        */
        FirebaseApp.initializeApp(this);




        /***********************End Firebase Services******************************/
        



        setContentView(R.layout.splash_screen);



        // get user subscribed or not
        UserViewModel.getInstance().getUserSubscribedThroughGoogle(this, new OnCompleteInterface() {

            @Override
            public void onComplete(Task task) {}

            @Override
            public void onComplete(ArrayList<Post> done) {}

            @Override
            public void onComplete(Object[] done) {}

            @Override
            public void onComplete(HashMap<String, ArrayList<Recipe>> complete) {
            }

            @Override
            public void onComplete(boolean IsUserSubscribed) {
                // The result is only stored; nothing on this screen waits for it, so this check
                // and the two-second delay run side by side.
                MyApplication.getApplication().setUserSubscribed(IsUserSubscribed);
            }
        });


        // Gives the splash two seconds on screen; the check then runs even if the subscription
        // request has not answered.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run() {
                authenticationFunction();
            }
        }, 2000);       // 2000 milliseconds
    }

    public void authenticationFunction()
    {
        // getToken can return null before a token exists; String.valueOf turns that into the text
        // "null" for the log.
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.e("qazwsxedc", String.valueOf(token));

        // LoginActivity writes this after a successful sign-in. If it is absent, the user is sent
        // to the welcome page.
        String username = AppUtils.getFromPrefs(this, "__USERNAME__", null);
        if (username != null)
        {
            // The auth service keeps the user signed in between starts, so no password is stored.
            if (FirebaseAuth.getInstance().getCurrentUser() != null)
            {
                UserViewModel.getInstance().resumeSignIn(new OnCompleteInterface() {
                    @Override
                    public void onComplete(Task task) {

                        // On a failed resume the user falls back to the welcome page rather than
                        // seeing an error.
                        if (task.isSuccessful())
                        {


                            String post_id = null;
                            String post_type = null;

                            Intent pushIntent = getIntent();
                            if (pushIntent != null)
                            {
                                Bundle b = pushIntent.getExtras();
                                if (b != null)
                                {
                                    post_id = b.getString(PushMessageModel.pushPostId);
                                    post_type = b.getString(PushMessageModel.pushPostType);

                                    // The notification flag is set only when both the id and the
                                    // type are present.
                                    if (post_id!=null && post_type!= null)
                                    {
                                        MyApplication.getApplication().setNotify_click(true);
                                    }
                                }
                            }


                            // The same reset LoginActivity does after sign-in, so the subscription
                            // dialog can show on the main page whichever way the user arrived.
                            MyApplication.getApplication().setDIALOG_EVERY_TIME("");
                            MyApplication.getApplication().setShowSubscriptionDialog(true);


                            Log.i("USER ID", FirebaseAuth.getInstance().getCurrentUser().getUid());
                            Intent intent = new Intent(MainActivity.this, PagesActivity.class);

                            // Extras are forwarded whenever post_id is present, even with a null
                            // post_type, in which case the flag above stays unset.
                            if (post_id != null)
                            {
                                intent.putExtra(PushMessageModel.pushPostId, post_id);
                                intent.putExtra(PushMessageModel.pushPostType, post_type);
                            }
                            // Starts PagesActivity as a new task and clears this one, so Back does
                            // not return to the splash.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                        else
                        {
                            showThisPage();
                        }
                    }

                    @Override
                    public void onComplete(HashMap<String, ArrayList<Recipe>> data) {

                    }

                    @Override
                    public void onComplete(ArrayList<Post> done) {}

                    @Override
                    public void onComplete(boolean complete) {}

                    @Override
                    public void onComplete(Object[] complete) {}
                });
            }
            else
            {
                showThisPage();
            }
        }
        else
        {
            showThisPage();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash left before the check came due runs no check.
        handler.removeCallbacksAndMessages(null);
    }

    public void onSignUp()
    {
        startActivity(new Intent(MainActivity.this, SignUpActivity.class));
    }

    public void onGoToSignIn()
    {
        startActivity(new Intent(MainActivity.this, LoginActivity.class));

    }

    /**
     * Replaces the splash layout within this same activity, so the welcome page and its buttons
     * live here rather than in a new screen.
     */
    private void showThisPage()
    {
        setContentView(R.layout.layout_main_new);



        BodyTextView shareText = (BodyTextView) findViewById(R.id.welcome_share_text);

        if (shareText != null) {
            // Only the one listed package name uses the app's short name in the share text; every
            // other package uses the company name.
            if (getPackageName().equalsIgnoreCase("com.appsintheskyapps.fitWithVFit")) {
                shareText.setText(getString(R.string.share_progress, getString(R.string.app_short_name)));
            } else {
                shareText.setText(getString(R.string.share_progress, getString(R.string.company_name)));
            }
        }

        TitleFontButton signin = (TitleFontButton)findViewById(R.id.main_signin);
        signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onGoToSignIn();
            }
        });

        TitleFontButton signup = (TitleFontButton)findViewById(R.id.main_signup);
        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSignUp();
            }
        });

    }
}
