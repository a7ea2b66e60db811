/*
 * Onboarding screen where the user picks one of three goals and saves it, or skips ahead. Each
 * goal row's listener calls onSetGoal, which highlights the chosen row and stores its code in
 * m_goal (0, 1 or 2). onSaveTarget checks for a network connection and a chosen goal, then sends
 * the goal through UserViewModel.setGoal and moves on only when the returned Task succeeds. Both
 * skip buttons and a successful save end in onSkip, which replaces the task with PagesActivity.
 */
package com.dalbefen.healthyhost;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbefen.healthyhost.libs.AppUtils;
import com.dalbefen.healthyhost.models.UserViewModel;
import com.dalbefen.healthyhost.widgets.TitleFontButton;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;

public class WelcomeActivity extends AppCompatActivity {

    private ImageView m_overallHealth;
    private ImageView m_weightGain;
    private ImageView m_weightLoss;
    /**
     * -1 means no goal has been chosen yet; onSaveTarget refuses to save until onSetGoal sets 0, 1
     * or 2.
     */
    private int       m_goal = -1;
    private TextView m_welcome_text;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_welcome);


        m_overallHealth = (ImageView) findViewById(R.id.welcome_overallHealthBttn_inner);
        LinearLayout overallHealth = (LinearLayout)findViewById(R.id.welcome_overallHealthBttn);
        overallHealth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onSetGoal(arg0);
            }
        });

        m_weightGain = (ImageView) findViewById(R.id.welcome_weightGainBttn_inner);
        LinearLayout weightGain = (LinearLayout) findViewById(R.id.welcome_weightGainBttn);
        weightGain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onSetGoal(arg0);
            }
        });

        m_weightLoss = (ImageView) findViewById(R.id.welcome_weightLossBttn_inner);
        LinearLayout weightLoss  = (LinearLayout) findViewById(R.id.welcome_weightLossBttn);
        weightLoss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onSetGoal(arg0);
            }
        });


        TitleFontButton next = (TitleFontButton)findViewById(R.id.welcome_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onSaveTarget();
            }
        });

        TitleFontButton skip = (TitleFontButton)findViewById(R.id.welcome_skip);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onSkip();
            }
        });
        // The skip variable is reused for a second skip button with the same behaviour.
        skip = (TitleFontButton)findViewById(R.id.welcome_skip2);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onSkip();
            }
        });


        m_welcome_text = (TextView)findViewById(R.id.welcome_text);
        // The returned value is discarded; the greeting uses the user held by Session.
        UserViewModel.getInstance().getCurrentUser();
        User user = Session.getInstance().getCurrentUser();
        if(user !=null) {
            String name = user.getFirstName();
            if(m_welcome_text != null)
            {
                    // The line break puts the first name on its own line under "Welcome,".
                    m_welcome_text.setText("Welcome, \n" +name);
            }
        }

    }

    public void onSetGoal(View v) {

        if(v != null) {
            // The switch uses the outer row's id, because each listener passes the clicked
            // LinearLayout. Only the inner ImageViews are recoloured: the chosen row gets
            // healthySecondary and the other two healthyPrimary, so only one row appears selected.
            switch(v.getId()) {
                case R.id.welcome_overallHealthBttn: {
                    m_overallHealth.setBackgroundResource(R.color.healthySecondary);
                    m_weightGain.setBackgroundResource(R.color.healthyPrimary);
                    m_weightLoss.setBackgroundResource(R.color.healthyPrimary);
                    m_goal = 0;

                    break;
                }
                case R.id.welcome_weightGainBttn: {
                    m_weightGain.setBackgroundResource(R.color.healthySecondary);
                    m_weightLoss.setBackgroundResource(R.color.healthyPrimary);
                    m_overallHealth.setBackgroundResource(R.color.healthyPrimary);
                    m_goal = 1;

                    break;
                }
                case R.id.welcome_weightLossBttn:
                    m_weightLoss.setBackgroundResource(R.color.healthySecondary);
                    m_overallHealth.setBackgroundResource(R.color.healthyPrimary);
                    m_weightGain.setBackgroundResource(R.color.healthyPrimary);
                    m_goal = 2;

                    break;
                // Any other view id only logs, leaving m_goal and the highlights unchanged.
                default:
                    Log.i("welcome page", "default");
                    break;
            }
        }
    }

    public void onSaveTarget() {

        // Without a network the goal is not sent and a dialog is shown instead.
        if(!AppUtils.isNetworkAvailable(this)) {
            AppUtils.showOKDialog(this, R.string.no_internet_connection);
        }
        else {
            if(m_goal > -1) {
                // Only the Task overload of the callback acts; the other overloads are empty.
                UserViewModel.getInstance().setGoal(new OnCompleteInterface() {
                    @Override
                    public void onComplete(boolean complete) {}

                    @Override
                    public void onComplete(ArrayList<Post> done) {
                    }

                    @Override
                    public void onComplete(HashMap<String, ArrayList<Recipe>> data) {

                    }

                    @Override
                    public void onComplete(Task task) {

                        // On success the flow continues exactly as if the user had skipped. On
                        // failure an error dialog appears and the user stays on this screen to try
                        // again.
                        if(task.isSuccessful())
                            onSkip();
                        else
                            AppUtils.showOKDialog(WelcomeActivity.this, R.string.something_went_wrong);
                    }

                    @Override
                    public void onComplete(Object[] data) {

                    }
                }, m_goal);
            }
            else {
                AppUtils.showOKDialog(this, R.string.please_pick_a_goal);
            }
        }
    }

    public void onSkip() {

        // NEW_TASK with CLEAR_TASK removes this screen and everything beneath it, so Back from
        // PagesActivity does not return here.
        Intent flow = new Intent(this, PagesActivity.class);
        flow.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(flow);
    }
}
