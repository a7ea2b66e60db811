/*
 * Builds one fitness video item from a Contentful entry and lets it pass between components as a
 * Parcelable. The entry constructor reads each field in its own try block, so a missing or
 * mistyped field leaves only that field at its default while the rest still load. It also parses
 * the entry's update time into a Date, and turns the "HH:MM:SS" duration field into readable text.
 * writeToParcel and the Parcel constructor move six fields in the same fixed order, so a parcelled
 * copy has no updatedDate, image or time. duration is not set by the entry constructor; it is
 * filled later through setDuration.
 */
package com.dalbefen.healthyhost;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import com.contentful.java.cda.CDAAsset;
import com.contentful.java.cda.CDAEntry;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Fitness implements Parcelable {

    public String title;
    /**
     * Filled only through setDuration, in whole minutes when set by FitnessFragment; the entry
     * constructor leaves it at 0.
     */
    public double duration;
    public String url;
    public String imageUrl;
    public ImageView image;
    public  double id;
    /**
     * Parsed from updatedDateString; stays null if the attribute is missing or has another layout,
     * and it is not written to the parcel.
     */
    public Date updatedDate;
    public String updatedDateString;
    /**
     * Holds the raw "HH:MM:SS" value until the formatting below succeeds; if formatting throws,
     * the raw value stays.
     */
    public String time;

    /**
     * A null entry leaves every field at its default.
     */
    public Fitness(CDAEntry resource)
    {
        if(resource!=null) {
            try {
                try {
                    // The field is cast to Double and unboxed, so a missing or non-Double value
                    // throws, is caught, and leaves id at 0.
                    id = (double)resource.getField("videoId");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    title = (String)resource.getField("title");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    CDAAsset videoImage = (CDAAsset) resource.getField("thumbnailImage");
                    this.imageUrl = "http:" + videoImage.url();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    CDAAsset videoFile = (CDAAsset) resource.getField("videoFile");
                    this.url = "http:" + videoFile.url();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    this.updatedDateString = (String) resource.getAttribute("updatedAt");
                    TimeZone timeZone = java.util.TimeZone.getDefault();
                    String timeZoneCode = timeZone.getID();
                    // The SimpleDateFormat "Z" pattern accepts an offset like "+0000" but not a
                    // literal "Z", so "T10:15:30.123Z" becomes "T10:15:30.123+0000". A time
                    // without the ".SSS" part fails to parse.
                    String dateString = this.updatedDateString.replaceAll("Z$", "+0000");
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                    Date date = dateFormat.parse(dateString);
                    this.updatedDate = date;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // The formatting reads fixed positions 0, 1, 3, 4, 6 and 7, so a shorter
                    // string or a non-digit there throws, and time keeps the raw value.
                    this.time = (String) resource.getField("videoDuration");
                    Integer firstHourDigit = Integer.parseInt(String.valueOf(time.charAt(0)));
                    String text = "";
                    // "HH:MM:SS" is turned into readable hours, minutes and seconds, skipping zero parts
                    if (Integer.parseInt(String.valueOf(time.charAt(0))) == 0 && Integer.parseInt(String.valueOf(time.charAt(1))) == 0) {
                        // Hours and minutes are both zero: "00:00:45" becomes "45 secs ".
                        if (Integer.parseInt(String.valueOf(time.charAt(3))) == 0 && Integer.parseInt(String.valueOf(time.charAt(4))) == 0) {
                            text = time.substring(6) + " secs ";
                        } else {
                            // No hours: "00:12:00" becomes "12 mins ", and "00:12:30" becomes "12
                            // mins 30 secs ".
                            if (Integer.parseInt(String.valueOf(time.charAt(6))) == 0 && Integer.parseInt(String.valueOf(time.charAt(7))) == 0) {
                                text = time.substring(3, 5) + " mins ";
                            } else
                                text = time.substring(3, 5) + " mins " + time.substring(6) + " secs ";
                        }
                    } else if (Integer.parseInt(String.valueOf(time.charAt(3))) == 0 && Integer.parseInt(String.valueOf(time.charAt(4))) == 0) {
                        // Hours set but minutes zero: "01:00:00" becomes "01 hrs", while
                        // "01:00:20" becomes "01 hrs 00 mins 20 secs ". The leading zeros stay
                        // because substrings are copied as written.
                        if (Integer.parseInt(String.valueOf(time.charAt(6))) == 0 && Integer.parseInt(String.valueOf(time.charAt(7))) == 0) {
                            text = time.substring(0, 2) + " hrs";
                        } else
                            text = time.substring(0, 2) + " hrs " + time.substring(3, 5) + " mins " + time.substring(6) + " secs ";
                    } else {
                        // Hours and minutes both set: "01:05:00" becomes "01 hrs 05 mins ".
                        if (Integer.parseInt(String.valueOf(time.charAt(6))) == 0 && Integer.parseInt(String.valueOf(time.charAt(7))) == 0) {
                            text = time.substring(0, 2) + " hrs " + time.substring(3, 5) + " mins ";
                        } else
                            text = time.substring(0, 2) + " hrs " + time.substring(3, 5) + " mins " + time.substring(6) + " secs ";
                    }


                    this.time = text;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            catch (Exception e){e.printStackTrace();}
        }

    }


    /**
     * Reads the values in exactly the order writeToParcel writes them; a change to one order must
     * be made in both.
     */
    protected Fitness(Parcel in) {
        title = in.readString();
        duration = in.readDouble();
        url = in.readString();
        imageUrl = in.readString();
        id = in.readDouble();
        updatedDateString = in.readString();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written order: title, duration, url, imageUrl, id, updatedDateString.
        dest.writeString(title);
        dest.writeDouble(duration);
        dest.writeString(url);
        dest.writeString(imageUrl);
        dest.writeDouble(id);
        dest.writeString(updatedDateString);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild Fitness objects from a parcel. FitnessFragment relies on it when it
     * reads the "DURATIONS" list extra.
     */
    public static final Creator<Fitness> CREATOR = new Creator<Fitness>() {

        @Override
        public Fitness createFromParcel(Parcel in) {
            return new Fitness(in);
        }

        @Override
        public Fitness[] newArray(int size) {
            return new Fitness[size];
        }

    };

    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }
}
