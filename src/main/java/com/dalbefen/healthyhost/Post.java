/*
 * Builds a feed post from a Firebase snapshot whose value is a map of named fields, and formats a
 * post's age for display. Each field is read in its own try block, so a missing or mistyped field
 * is logged and left at its default while the rest still load. getDateString passes postDate to
 * the static getDisplayDate, which buckets the age into minutes, hours, days, last week or weeks.
 */
package com.dalbefen.healthyhost;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;

import java.net.URI;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class Post
{
    public String postId;
    public URI profileImage;
    public Date postDate;
    public String text;
    public String authorId;
    public String authorName;
    public long likeCount;
    public long commentCount;
    public boolean isPostLiked = false;
    public ArrayList<String> images;

    /**
     * A null snapshot leaves every field at its default, with isPostLiked false. A snapshot value
     * that is not a map makes the cast below throw before any field is read, since it sits outside
     * the try blocks.
     */
    public Post (DataSnapshot post, boolean isPostLiked)
    {
        if (post != null)
        {
            HashMap<String, Object> data = (HashMap<String, Object>) post.getValue ();
            try
            {
                postId = post.getKey ();
            }
            catch (Exception e)
            {
                Log.i ("POST", " key");

            }
            try
            {
                profileImage = URI.create ((String) data.get ("authorsImage"));
            }
            catch (Exception e)
            {
                Log.i ("POST", postId + " authorsImage");

            }
            try
            {
                // Locale.ENGLISH keeps parsing independent of the device locale; a failed parse
                // leaves postDate null, and getDisplayDate then returns null.
                DateFormat df = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss Z", Locale.ENGLISH);
                postDate = df.parse ((String)data.get ("postDate"));
            }
            catch (Exception e)
            {
                Log.i ("POST", postId + " postDate");

            }
            try
            {
                text = (String) data.get ("text");
            }
            catch (Exception e)
            {
                Log.i ("POST", postId + " text");

            }
            try
            {
                authorId = (String) data.get ("authorId");
            }
            catch (Exception e)
            {
                Log.i ("POST", postId + " authorId");

            }
            try
            {
                authorName = (String) data.get ("authorName");
            }
            catch (Exception e)
            {
                Log.i ("POST", postId + " authorName");

            }
            try
            {
                // Unboxing cast: a missing count throws NullPointerException and a non-Long value
                // ClassCastException, both caught, leaving the count at 0.
                likeCount = (Long) data.get ("likeCount");
            }
            catch (Exception e)
            {
                Log.i ("POST", postId + " likeCount");

            }
            try
            {
                commentCount = (Long) data.get ("commentCount");
            }
            catch (Exception e)
            {
                Log.i ("POST", postId + " commentCount");

            }
            try {
                // images stays null when the key is absent; isPostLiked is set in the same block,
                // after the images lookup.
                if (data.containsKey ("images"))
                {
                    this.images = (ArrayList<String>) data.get ("images");
                }
                this.isPostLiked = isPostLiked;
            }
            catch (Exception e)
            {
                Log.i ("POST", postId + " images");
            }


        }
    }

    public String getDateString ()
    {
        return getDisplayDate (postDate);
    }

    /**
     * Integer division truncates within each bucket: 90 minutes old gives 1 HOURS AGO, 10 days
     * gives LAST WEEK, 20 days gives 2 WEEKS AGO. A date in the future gives a negative difference
     * and so a zero or negative minute count.
     */
    public static String getDisplayDate (Date d)
    {
        String msg = null;
        if (d != null)
        {
            Date currentTime = new Date ();
            long timeDiff = currentTime.getTime () - d.getTime ();
            long oneHour = 1000 * 60 * 60;
            long oneDay = 1000 * 60 * 60 * 24;
            // These products are int arithmetic; the largest, two weeks, is 1,209,600,000 ms,
            // still below the int limit.
            long oneWeek = 1000 * 60 * 60 * 24 * 7;
            long oneFortnight = 1000 * 60 * 60 * 24 * 14;
            if (timeDiff < oneHour)
            {
                msg = timeDiff / (1000 * 60) + " MINUTES AGO";
            }
            else if (timeDiff < oneDay)
            {
                msg = timeDiff / (1000 * 60 * 60) + " HOURS AGO";
            }
            else if (timeDiff < oneWeek)
            {
                msg = timeDiff / (1000 * 60 * 60 * 24) + " DAYS AGO";
            }
            else if (timeDiff < oneFortnight)
            {
                msg = "LAST WEEK";
            }
            else
            {
                msg = timeDiff / (1000 * 60 * 60 * 24 * 7) + " WEEKS AGO";
            }
        }
        return msg;
    }
}
