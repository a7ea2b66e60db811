/*
 * Turns a Firebase snapshot into one body-measurement log entry: parses the date string, copies
 * the author id, and reads chest, waist and hips as whole numbers and weight as a double. All
 * reads share one try block, so the first failure stops the rest, leaving later fields at their
 * defaults and printing the stack trace.
 */
package com.dalbefen.healthyhost;

import com.google.firebase.database.DataSnapshot;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class Progress
{
    public Date logDate;
    public String authorId;
    public long chest;
    public long waist;
    public double weight;
    public long hips;

    public Progress (DataSnapshot ds)
    {
        if (ds != null)
        {
            try
            {
                HashMap<String, Object> val = (HashMap<String, Object>) ds.getValue ();
                DateFormat df = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss Z", Locale.ENGLISH);
                logDate = df.parse ((String) val.get ("logDate"));
                authorId = (String) val.get ("authorId");
                // Going through Number accepts either Long or Double values; a fractional chest
                // measurement is truncated toward zero.
                chest = ((Number) val.get ("chest")).longValue ();
                waist = ((Number) val.get ("waist")).longValue ();
                weight = ((Number) val.get ("weight")).doubleValue ();
                hips = ((Number) val.get ("hips")).longValue ();
            }
            catch (Exception e)
            {
                e.printStackTrace ();
            }
        }
    }
}
