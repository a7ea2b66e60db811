/*
 * Screen for writing a comment on a post. onCreate reads the post id, author id and comment count
 * from the launching intent. It then wires the send button to CommentViewModel.addComment and the
 * cross image to closing the screen. The screen finishes on a successful save and shows an error
 * dialog otherwise.
 */
package com.dalbefen.healthyhost;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.dalbefen.healthyhost.libs.AppUtils;
import com.dalbefen.healthyhost.models.CommentViewModel;
import com.dalbefen.healthyhost.widgets.BodyEditText;
import com.dalbefen.healthyhost.widgets.TitleFontButton;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;

public class NewCommentActivity extends AppCompatActivity {

    private TitleFontButton m_commentSend;
    private BodyEditText m_commentBody;
    private ImageView m_commentCross;

    private long m_commentCount;
    private String m_forPostId;
    private String m_autherId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_comment);

        // The launching intent must carry extras, since getExtras would otherwise return null
        // here.
        Bundle b = getIntent().getExtras();
        m_forPostId = b.getString("COMMENT_ID");
        m_autherId = b.getString("AUTHER_ID");
        // getLong yields 0 when the key is missing; the count is passed to addComment exactly as
        // read at launch.
        m_commentCount = b.getLong("COMMENT_COUNT");

        m_commentSend = (TitleFontButton) findViewById(R.id.comment_save);

        m_commentBody = (BodyEditText) findViewById(R.id.comment_body);
        m_commentSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only text counts as empty, but the text is sent untrimmed, so leading
                // and trailing spaces are kept.
                if (m_commentBody.getText().toString().trim().length() > 0) {

                    CommentViewModel.getInstance().addComment(m_forPostId, m_autherId, m_commentCount, m_commentBody.getText().toString(), new OnCompleteInterface() {

                        @Override
                        public void onComplete(Task task) {
                            // Only a successful save closes the screen, so after a failure the
                            // typed text stays for another try.
                            if (task.isSuccessful()) {
                                finish();
                            } else {
                                AppUtils.showOKDialog(NewCommentActivity.this, R.string.something_went_wrong);
                            }
                        }

                        @Override
                        public void onComplete(HashMap<String, ArrayList<Recipe>> data) {

                        }

                        @Override
                        public void onComplete(ArrayList<Post> data) {
                        }

                        @Override
                        public void onComplete(boolean complete) {
                        }

                        @Override
                        public void onComplete(Object[] complete) {
                        }
                    });
                } else {
                    AppUtils.showOKDialog(NewCommentActivity.this, R.string.please_write_a_comment);
                }
            }

        });

        // comment cross (close comment)

        m_commentCross = (ImageView) findViewById(R.id.comment_cross);
        // Marks the image clickable; the listener below closes the screen without saving anything.
        m_commentCross.setClickable(true);
        m_commentCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // close this page (Activity)
                finish();
            }
        });
    }

}
