/*
 * Turns one Firebase database record into a diary entry with an image URL, text, timestamp, meal
 * type and author id. The constructor reads the record as a key-to-value map and converts the
 * stored meal number back into the nested MealType enum. Any failure while reading is printed and
 * not thrown, so an entry may come back with some fields unset.
 */
package com.dalbefen.healthyhost;

import com.google.firebase.database.DataSnapshot;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class DiaryEntry {
    public enum MealType
    {
        breakfast(0),
        lunch(1),
        dinner(2),
        other(3),
        fit_pic(4);

        private int value;
        MealType(int v) {
            value = v;
        }

        /**
         * Searches by the stored number and returns null for an unknown one, so fromInt(7) gives
         * null.
         */
        public static MealType fromInt(int i) {
            for (MealType b : MealType.values()) {
                if (b.getValue() == i) { return b; }
            }
            return null;
        }

        /**
         * Casts to int before the lookup, so fromLong(2L) gives dinner, whose toString is
         * "Dinner".
         */
        public static MealType fromLong(long i) {
            return fromInt((int)i);
        }

        @Override
        public String toString()
        {
            String value="Other";

            switch (this.value) {
                case 0:
                    value="Breakfast";
                    break;
                case 1:
                    value="Lunch";
                    break;
                case 2:
                    value="Dinner";
                    break;
                case 3:
                    value="Other";
                    break;
                case 4:
                    value="FitPic";
                    break;
            }
            return value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Starts as an empty string and stays that way if the record is empty or reading fails before
     * the id step.
     */
    public String id = new String();
    public String image;
    public String text;
    public Date entryDate;
    public MealType mealType;
    public String authorId;

    public DiaryEntry(DataSnapshot snapshot)
    {
        try {
            HashMap<String, Object> data = (HashMap<String, Object>) snapshot.getValue();

            if (data!=null) {
                image = (String)data.get("imageUrl");
                text = (String)data.get("text");

                // Expects a timestamp with a numeric zone offset, such as +0000; any other shape
                // makes parse throw, and the outer catch then leaves mealType, authorId and id
                // unset.
                DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.ENGLISH);

                entryDate = sdf.parse((String) data.get("entryDate"));

                // A missing "mealType" key gives a null Long, which throws while unboxing and is
                // caught below.
                mealType = MealType.fromLong((Long)data.get("mealType"));

                authorId = (String) data.get("authorId");
                // A non-string id is caught here, so id keeps its empty default; a missing key
                // sets id to null instead.
                try {
                    id = (String) data.get("id");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
