/*
 * Shows and edits the reminder times for one reminder category, chosen by the "reminder type"
 * intent extra. onCreate picks the icon, the title and the JSONArray of reminders from the
 * RemindersViewModel singleton, then update() rebuilds one row per entry. addTime() opens a
 * 24-hour picker and appends the chosen time to m_reminders with a "time" and an "id". It then
 * saves through the view model, re-renders, and schedules the reminder only when that category's
 * preference reads "t". Each row's delete icon passes its array index to the view model's remove
 * and then re-renders.
 */
package com.dalbefen.healthyhost;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.dalbefen.healthyhost.libs.AppUtils;
import com.dalbefen.healthyhost.models.RemindersViewModel;
import com.dalbefen.healthyhost.widgets.BodyFontButtonBold;
import com.dalbefen.healthyhost.widgets.BodyTextView;
import com.dalbefen.healthyhost.widgets.BodyTextViewSemiBold;
import com.dalbefen.healthyhost.widgets.TitleFontButton;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReminderDetailActivity extends AppCompatActivity
{
    /**
     * These view fields are set in onCreate.
     */
    private ImageView m_reminderDetailIcon;
    private BodyTextViewSemiBold m_reminderDetailTitle;
    private LinearLayout m_reminderDetailList;
    private TitleFontButton m_reminderDetailSaveButton;
    private BodyFontButtonBold m_addTime;
    private ImageButton m_plus;
    /**
     * Holds one of the RemindersViewModel.REMINDER_TYPE_* constants. It selects the data in
     * onCreate, the preference key and seconds value in addTime, and the category passed to
     * remove.
     */
    private int remindersType;
    /**
     * Reminder entries for the current category, read by update() through each entry's "time"
     * field. It stays null when the type matches no case.
     */
    private JSONArray m_reminders;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // set the content view to the reminders detail layout
        setContentView(R.layout.layout_reminders_detail);

        // get the intent extras so we know the type of reminder
        Intent i = getIntent();
        // getExtras() is null for an intent without extras, and this line sits outside the try, so
        // the activity must be started with extras. getInt returns 0 if only the "reminder type"
        // key is absent.
        remindersType = (int)i.getExtras().getInt("reminder type");

        // Assign details vars
        m_reminderDetailIcon = (ImageView) findViewById(R.id.reminder_detail_icon);
        m_reminderDetailTitle = (BodyTextViewSemiBold) findViewById(R.id.reminder_detail_title);
        m_reminderDetailList = (LinearLayout) findViewById(R.id.reminder_detail_times_list);

        m_reminderDetailSaveButton = (TitleFontButton)findViewById(R.id.reminder_detail_save);
        // addTime saves each new time as soon as it is picked, so this handler only closes the
        // screen.
        m_reminderDetailSaveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();

            }
        });

        m_plus = (ImageButton)findViewById(R.id.reminder_detail_plus);
        // The plus icon and the add-time button both open the same picker through addTime().
        m_plus.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                addTime();

            }
        });

        m_addTime = (BodyFontButtonBold)findViewById(R.id.reminder_detail_add_time);
        m_addTime.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                addTime();

            }
        });

        // An exception while loading a category is printed and swallowed, leaving any fields
        // already set in place.
        try
        {
            // determine which reminder we are on
            // from the extra that was passed in the intent
            switch (remindersType)
            {

                // water reminders
                case RemindersViewModel.REMINDER_TYPE_WATER: //Water
                    m_reminderDetailIcon.setImageResource(R.mipmap.icon_water);
                    m_reminderDetailTitle.setText(R.string.drink_water);
                    m_reminders = RemindersViewModel.getInstance().getWater();
                    break;

                // food reminders
                case RemindersViewModel.REMINDER_TYPE_FOOD: //Log food
                    m_reminderDetailIcon.setImageResource(R.mipmap.icon_log_food);
                    m_reminderDetailTitle.setText(R.string.log_food);
                    m_reminders = RemindersViewModel.getInstance().getFood();
                    break;

                // exercise reminders
                case RemindersViewModel.REMINDER_TYPE_EXERCISE: //Excercise
                    m_reminderDetailIcon.setImageResource(R.mipmap.icon_exercise);
                    m_reminderDetailTitle.setText(R.string.exercise);
                    m_reminders = RemindersViewModel.getInstance().getExcercise();
                    break;

                // suppliments reminders
                case RemindersViewModel.REMINDER_TYPE_SUPPLEMENTS: // Supplements
                    m_reminderDetailIcon.setImageResource(R.mipmap.icon_supplement);
                    m_reminderDetailTitle.setText(R.string.take_supplements);
                    m_reminders = RemindersViewModel.getInstance().getsupliments();
                    break;
                // An unknown type leaves m_reminders null, so update() renders an empty list.
                default:
                    Log.i("welcome page", "default");
                    break;
            }

            // Update list
            update();
        }
        catch (Exception e){ e.printStackTrace(); }

    }

    /**
     * Let the user pick a time and add it to the reminder list
     * */
    private void addTime() {

        // The picker starts at the current hour and minute. The callback then edits this same
        // Calendar in place, so the stored time keeps today's date and the current millisecond
        // field, and a time earlier than now gives a past timestamp.
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);

        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                mcurrentTime.set(Calendar.HOUR_OF_DAY, selectedHour);
                mcurrentTime.set(Calendar.MINUTE, selectedMinute);

                try
                {
                    // init vars
                    JSONObject rem = new JSONObject();
                    String prefsKey = null;

                    // each reminder type gets its own seconds value
                    // so times of different types differ
                    switch (remindersType)
                    {
                        // Example: picking 07:45 for food gives today at 07:45:10 plus the current
                        // milliseconds. For an unknown type prefsKey stays null, which skips the
                        // scheduling step below.
                        case RemindersViewModel.REMINDER_TYPE_WATER:
                            prefsKey = "water";
                            mcurrentTime.set(Calendar.SECOND, 0);
                            break;
                        case RemindersViewModel.REMINDER_TYPE_FOOD:
                            prefsKey = "food";
                            mcurrentTime.set(Calendar.SECOND, 10);
                            break;
                        case RemindersViewModel.REMINDER_TYPE_EXERCISE:
                            prefsKey = "excercise";
                            mcurrentTime.set(Calendar.SECOND, 20);
                            break;
                        case RemindersViewModel.REMINDER_TYPE_SUPPLEMENTS:
                            prefsKey = "suppliments";
                            mcurrentTime.set(Calendar.SECOND, 30);
                            break;
                    }

                    // get the time and create the notification id
                    long timeInMS = mcurrentTime.getTimeInMillis();
                    // The notification id is drawn from 0 to 99999 and stored with the time, so
                    // the same value reaches addReminder.
                    int notifId = (int)(Math.random() * 100000);

                    // assign json time
                    rem.put("time", timeInMS);
                    rem.put("id", notifId);

                    // add the time to our reminder
                    m_reminders.put(rem);

                    // save the reminders

                    // update displayed list
                    RemindersViewModel.getInstance().save(ReminderDetailActivity.this);
                    // The list is re-rendered from m_reminders, then the reminder is scheduled
                    // only when getFromPrefs for this category's key returns "t". With the default
                    // "f" the time is saved but not scheduled.
                    update();

                    // finally, add the reminder if this reminder type is switched on
                    if (prefsKey != null && AppUtils.getFromPrefs(ReminderDetailActivity.this, prefsKey, "f").equals("t"))
                        RemindersViewModel.getInstance().addReminder(ReminderDetailActivity.this, timeInMS, notifId, remindersType);

                }
                catch (Exception e){ e.printStackTrace(); }

            }
        }, hour, minute, true);// 24 hour time

        // show() returns at once; a time is stored only when onTimeSet runs after the user
        // confirms.
        mTimePicker.setTitle("Select Time");
        mTimePicker.show();

    }

    /**
     * Update the displayed reminder times list
     * */
    private void update()
    {
        // clear the list
        m_reminderDetailList.removeAllViews();

        // if we have a valid reminders JSONArray object
        // loop through and update each reminder
        if (m_reminders != null && m_reminders.length() > 0)
        {
            // Rows are rebuilt from scratch on each call, so index j matches the entry's current
            // position in m_reminders.
            for (int j = 0; j < m_reminders.length(); j++)
            {
                View v = getLayoutInflater().inflate(R.layout.reminder_detail_item, null);

                // get the reminder details for the current type
                BodyTextView reminderDetailTime = (BodyTextView) v.findViewById(R.id.reminder_detail_time);
                // A malformed entry is printed and skipped, so later rows still render.
                try
                {
                    // get the time and display it in the reminder view
                    long time = (long)m_reminders.getJSONObject(j).getLong("time");
                    // A negative time leaves the inflated time text as it is, but the row and its
                    // delete icon are still added.
                    if (time > -1)
                    {
                        Calendar c = Calendar.getInstance();
                        c.setTimeInMillis(time);

                        int min = c.get(Calendar.MINUTE);

                        // Minutes are zero-padded but hours are not: 9:05 shows as "9:05" and
                        // 14:30 as "14:30".
                        reminderDetailTime.setText("" + c.get(Calendar.HOUR_OF_DAY) + ":" + (min < 10 ? "0" : "") + min);
                    }

                    // set up remove button
                    ImageView delete = (ImageView)v.findViewById(R.id.reminder_detail_delete);
                    // The row index is stored on the icon so the listener can tell which entry to
                    // remove.
                    delete.setTag(new Integer(j));
                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Here v is the clicked delete icon, and its Integer tag is unboxed to
                            // the index. The list is then rebuilt so the remaining rows get fresh
                            // indices.
                            RemindersViewModel.getInstance().remove(ReminderDetailActivity.this, remindersType, (int)v.getTag());
                            update();

                        }
                    });

                    // add current reminder to the view
                    m_reminderDetailList.addView(v);
                }
                catch (Exception e){ e.printStackTrace(); }
            }
        }
    }
}
