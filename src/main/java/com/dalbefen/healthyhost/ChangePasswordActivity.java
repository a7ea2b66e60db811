/*
 * Lets a signed-in user set a new password. The button checks connectivity, then a minimum length,
 * then that both fields match. Only then does it ask UserViewModel.resetPassword to update the
 * current FirebaseAuth user. The outcome is reported in a dialog and the screen stays open.
 */
package com.dalbefen.healthyhost;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dalbefen.healthyhost.libs.AppUtils;
import com.dalbefen.healthyhost.models.UserViewModel;
import com.dalbefen.healthyhost.widgets.TitleFontButton;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.HashMap;

public class ChangePasswordActivity extends AppCompatActivity {
    EditText m_password;
    EditText m_repeatPassword;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_password_change);

        // Both fields are read only on click, so their contents at tap time are what gets
        // validated.
        m_password  = (EditText)findViewById(R.id.change_password);
        m_repeatPassword = (EditText)findViewById(R.id.change_repeat_password);

        TitleFontButton send = (TitleFontButton)findViewById(R.id.change_password_button);
        send.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Connectivity is checked before the fields are read, so offline taps never
                // validate or send anything.
                if(!AppUtils.isNetworkAvailable(ChangePasswordActivity.this)){
                    AppUtils.showOKDialog(ChangePasswordActivity.this,R.string.no_internet_connection);
                }else {
                    final String password = m_password.getText().toString();
                    String repeatPassword = m_repeatPassword.getText().toString();
                    // Length is checked before matching, so a short mismatched pair reports the
                    // length rule. Six characters, for example "abc123", is the shortest accepted.
                    if (password.length() < 6) {
                        AppUtils.showOKDialog(ChangePasswordActivity.this, R.string.password_needs_to_be);
                    } else if (!password.equals(repeatPassword)) {
                        AppUtils.showOKDialog(ChangePasswordActivity.this, R.string.password_do_not_match);
                    } else {

                        // Passes whatever FirebaseAuth reports as the current user, which is null
                        // when nobody is signed in.
                        UserViewModel.getInstance().resetPassword(FirebaseAuth.getInstance().getCurrentUser(), password, new OnCompleteInterface() {
                            @Override
                            public void onComplete(boolean b) {

                            }

                            @Override
                            public void onComplete(ArrayList<Post> posts) {

                            }

                            // Only the Task overload reacts; the other callback overloads are left
                            // empty.
                            @Override
                            public void onComplete(Task task) {
                                if(task.isSuccessful()){
                                    // On success the "__PASSWORD__" preference entry is deleted
                                    // through AppUtils before the success dialog is shown.
                                    AppUtils.deleteFromPrefs(ChangePasswordActivity.this,"__PASSWORD__");
                                    AppUtils.showOKDialog(ChangePasswordActivity.this,R.string.password_reset_success);
                                }else{
                                    AppUtils.showOKDialog(ChangePasswordActivity.this,R.string.something_went_wrong);
                                }
                            }

                            @Override
                            public void onComplete(HashMap<String, ArrayList<Recipe>> stringArrayListHashMap) {

                            }

                            @Override
                            public void onComplete(Object[] objects) {

                            }
                        });
                    }
                }

            }
        });

        // Back arrow just closes the screen and discards the typed fields.
        ImageView back = (ImageView) findViewById(R.id.change_password_back);
        back.setClickable(true);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();

            }
        });


    }
}
