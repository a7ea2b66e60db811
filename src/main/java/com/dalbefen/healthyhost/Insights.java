/*
 * Turns a Contentful CDAEntry into display strings: the title, the date reformatted as day, full
 * month name and year, the body from the content field, and an absolute image URL, plus one JSON
 * string holding all four. Each field is read in its own try block, so a missing or mistyped field
 * leaves only that value null.
 */
package com.dalbefen.healthyhost;

import com.contentful.java.cda.CDAAsset;
import com.contentful.java.cda.CDAEntry;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class Insights {
    public String title = null;
    public String date = null;
    public String body = null;
    public String imageUrl = null;
    public String jsonData = null;

    /**
     * A null entry leaves every field null.
     */
    public Insights(CDAEntry resource) {

        if (resource != null) {
            try {
                title = (String) resource.getField("title");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            try {

                // The input must match this pattern exactly, with a timezone offset after the
                // minutes; any parse or cast failure keeps date null.
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ", Locale.ENGLISH);
                Date d = df.parse((String) resource.getField("date"));

                // No locale is given, so the month name follows the device's default locale.
                DateFormat outFormat = new SimpleDateFormat("d MMMM yyyy");
                date = outFormat.format(d);

            } catch (Exception e1) {
                e1.printStackTrace();
            }
            try {
                body = (String) resource.getField("content");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            try {

                CDAAsset thumb = resource.getField("image");
                imageUrl = "http:" + thumb.url();
            } catch (Exception e1) {
                e1.printStackTrace();

            }


            try {

                // Keys are title, date, body and image; with org.json, putting a null value
                // removes the key, so fields left unset are absent from jsonData.
                JSONObject j = new JSONObject();
                try {
                    j.put("title", title);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    j.put("date", date);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    j.put("body", body);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    j.put("image", imageUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    jsonData = j.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
