/*
 * Holds one comment read from a Firebase DataSnapshot. The key becomes commentId, the remaining
 * fields come from the snapshot's map value, and profileImage is taken from "authorsImage".
 */
package com.dalbefen.healthyhost;

import com.google.firebase.database.DataSnapshot;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class Comment {
    public String commentId;
    public String authorId;
    public String profileImage;
    public String authorName;
    public String commentText;
    public Date   commentDate;

    public Comment(DataSnapshot dataSnapshot){
        // A null snapshot leaves every field null.
        if(dataSnapshot!=null) {
            HashMap<String, Object> m_dataSnapShotMap = (HashMap<String, Object>) dataSnapshot.getValue();
            try {
                commentId = dataSnapshot.getKey();
                authorId = (String) m_dataSnapShotMap.get("authorId");
                profileImage  = (String) m_dataSnapShotMap.get("authorsImage");

                // Expects a date, a 24-hour time and a numeric zone offset such as +0100, parsed
                // with English rules whatever the device locale.
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z",Locale.ENGLISH);
                // Has its own try, so an unparseable or missing date leaves only commentDate null
                // while the text and author name below are still read.
                try {
                    commentDate = format.parse((String) m_dataSnapShotMap.get("commentDate"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                commentText   = (String) m_dataSnapShotMap.get("commentText");
                authorName    = (String) m_dataSnapShotMap.get("authorName");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
