/*
 * Screen for writing and publishing a text post. The post button checks network access, shows the
 * spinner and hands the text to PostViewModel.addTextPost. The activity finishes on success, or
 * shows the error message and stays open on failure. The back image closes it without saving.
 */
package com.dalbefen.healthyhost;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dalbefen.healthyhost.libs.AppUtils;
import com.dalbefen.healthyhost.models.PostViewModel;
import com.dalbefen.healthyhost.widgets.TitleFontButton;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;

public class NewPostActivity extends AppCompatActivity {

    private ProgressBar m_spinner;
    EditText m_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_new_post);


        m_spinner = (ProgressBar) findViewById(R.id.new_post_spinner);
        m_text = (EditText) findViewById(R.id.new_post_text);

        ImageView back = (ImageView) findViewById(R.id.new_post_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack(v);
            }
        });

        TitleFontButton post = (TitleFontButton) findViewById(R.id.new_post_post);
        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSavePost(v);
            }
        });

    }

    public void onSavePost(View v) {
        // Checked before the spinner is shown, so an offline tap returns with the spinner still
        // hidden.
        if (!AppUtils.isNetworkAvailable(this)) {
            AppUtils.showOKDialog(this, R.string.no_internet_connection);
            return;
        }

        showSpinner(true);
        // The text is sent as typed, without trimming.
        PostViewModel.getInstance().addTextPost(m_text.getText().toString(), new OnCompleteInterface() {

            @Override
            public void onComplete(Task task) {
                // Hidden first so the spinner is off whichever way the task ends.
                showSpinner(false);
                if (task.isSuccessful()) {
                    finish();
                } else {
                    // The failed task's exception message is shown as is, and the typed text stays
                    // for another try.
                    AppUtils.showOKDialog(NewPostActivity.this, task.getException().getMessage());
                }
            }

            @Override
            public void onComplete(ArrayList<Post> data) {
            }

            @Override
            public void onComplete(Object[] data) {
            }

            @Override
            public void onComplete(boolean complete) {
            }

            @Override
            public void onComplete(HashMap<String, ArrayList<Recipe>> data) {

            }
        });

    }

    protected void onBack(View v) {
        finish();
    }

    /**
     * m_spinner is null only when the layout lacks the view; calls then just log.
     */
    private void showSpinner(boolean b) {
        Log.i("SPINNER", "show spinner=" + b);
        if (m_spinner != null) {
            m_spinner.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
