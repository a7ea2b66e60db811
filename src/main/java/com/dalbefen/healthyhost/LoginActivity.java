/*
 * Signs an existing user in with email and password, and offers a password-reset email. onLogIn
 * checks the email length, then its format, then the password length, then network access, showing
 * an OK dialog and hiding the spinner at the first failure. Only when all checks pass does it call
 * UserViewModel.signIn. On success it may re-check the subscription, resets the app's
 * subscription-dialog flags, stores the username and opens PagesActivity as a fresh task. On
 * failure it shows the sign-in error and marks the user unsubscribed.
 */
package com.dalbefen.healthyhost;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.dalbefen.healthyhost.libs.AppUtils;
import com.dalbefen.healthyhost.models.UserViewModel;
import com.dalbefen.healthyhost.widgets.TitleFontButton;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;

public class LoginActivity extends AppCompatActivity {

    private EditText m_email;
    private EditText m_password;
    private ProgressBar m_spinner;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_login);

        m_spinner = (ProgressBar)findViewById(R.id.login_spinner);

        m_email = (EditText)findViewById(R.id.login_email);
        m_password = (EditText)findViewById(R.id.login_password);

        TitleFontButton login = (TitleFontButton)findViewById(R.id.login_go);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLogIn(v);
            }
        });

        TitleFontButton forgot = (TitleFontButton)findViewById(R.id.login_forgot);
        forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showForgotPassword();
            }
        });

    }

    public void onLogIn(View v)
    {
        Log.i("LOGIN", "onSignUp clicked");
        // The spinner shows at once, and every early exit below hides it again.
        showSpinner(true);


        // validate email
        String email = m_email.getText().toString().trim();
        if (email.length() < 8)
        {
            showSpinner(false);
            AppUtils.showOKDialog(this, R.string.enter_email_address_dialog);
        }
        else if (AppUtils.isValitEmailAddress(email) == false) {

            showSpinner(false);
            AppUtils.showOKDialog(this, R.string.enter_valid_email_address_dialog);
        }
       else {

            // Not trimmed, unlike the email, so spaces count toward the length.
            final String password = m_password.getText().toString();
            // Fewer than 6 characters fails, so a 5-character password stops here while a
            // 6-character one passes.
            if (password != null && password.length() < 6)
            {
                showSpinner(false);
                AppUtils.showOKDialog(this, R.string.password_needs_to_be);
            }
            else {

                // internet available??
                if (AppUtils.isNetworkAvailable(this) == false)
                {
                    showSpinner(false);
                    AppUtils.showOKDialog(this, R.string.no_internet_connection);
                }
                else {

                   // A final copy so the anonymous callback below can read it when sign-in
                   // completes.
                   final String emailAddress =  m_email.getText().toString().trim();
                    showSpinner(true);
                    // The "PUSHES" preference is emptied before every sign-in attempt that gets
                    // this far.
                    AppUtils.saveToPrefs(this, "PUSHES", "");

                    UserViewModel.getInstance().signIn(this, emailAddress, password, new OnCompleteInterface() {
                        @Override
                        public void onComplete(Task task) {

                            // Hidden first so both outcomes leave the spinner off.
                            showSpinner(false);

                            if (task.isSuccessful()) {


                                // re-check user subscribed or not
                                if (MyApplication.getApplication().isSubs_checked_successfully() == false) {

                                    UserViewModel.getInstance().getUserSubscribedThroughGoogle(LoginActivity.this, new OnCompleteInterface() {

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
                                            MyApplication.getApplication().setUserSubscribed(IsUserSubscribed);
                                        }
                                    });
                                }

                                // Resetting these makes the subscription dialog eligible to show
                                // again after this sign-in.
                                MyApplication.getApplication().setDIALOG_EVERY_TIME("");
                                MyApplication.getApplication().setShowSubscriptionDialog(true);

                                // MainActivity looks for this saved username at startup to try
                                // resuming the session. Any stored password is removed, so only
                                // the username remains.
                                AppUtils.saveToPrefs(LoginActivity.this, "__USERNAME__", emailAddress);
                                AppUtils.deleteFromPrefs(LoginActivity.this, "__PASSWORD__");

                                // open main page
                                Intent intent = new Intent(LoginActivity.this, PagesActivity.class);
                                // Clearing the task removes this screen from the back stack, so
                                // Back from the main page does not return here.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else {

                                // The dialog shows the sign-in task's own exception message.
                                AppUtils.showOKDialog(LoginActivity.this, task.getException().getMessage());
                                MyApplication.getApplication().setUserSubscribed(false);
                            }
                        }

                        @Override
                        public void onComplete(HashMap<String, ArrayList<Recipe>> data) {

                        }

                        @Override
                        public void onComplete(boolean complete) {
                        }


                        @Override
                        public void onComplete(ArrayList<Post> done) {
                        }

                        @Override
                        public void onComplete(Object[] complete) {
                        }
                    });

                }
            }
        }

    }


    /**
     * Sends a reset request only when the email field has text. The text is passed untrimmed and
     * without the checks that onLogIn applies. An empty field gets a prompt dialog instead.
     */
    public void showForgotPassword() {

        if (m_email != null) {
            if (m_email.getText().toString().length() > 0) {
                UserViewModel.getInstance().forgotPassword(m_email.getText().toString(), new OnCompleteInterface() {

                    @Override
                    public void onComplete(Task task) {
                        if (task.isSuccessful()) {
                            AppUtils.showOKDialog(LoginActivity.this, R.string.forgot_password);
                        } else {
                            AppUtils.showOKDialog(LoginActivity.this, R.string.something_went_wrong);
                        }
                    }

                    @Override
                    public void onComplete(ArrayList<Post> done) {
                    }

                    @Override
                    public void onComplete(Object[] complete) {
                    }

                    @Override
                    public void onComplete(HashMap<String, ArrayList<Recipe>> complete) {

                    }

                    @Override
                    public void onComplete(boolean complete) {
                    }
                });
            } else {
                AppUtils.showOKDialog(this, R.string.enter_email_address);
            }
        }
    }



    /**
     * m_spinner is null only if the layout lacks the view; calls then just log.
     */
    private void showSpinner(boolean b)
    {
        Log.i("SPINNER", "show spinner=" +b);
        if (m_spinner != null)
        {
            m_spinner.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
        }
    }

}
