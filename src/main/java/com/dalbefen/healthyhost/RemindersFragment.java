/*
 * Shows the four reminder categories (water, food, exercise, supplements), each with an on/off
 * switch, a coloured icon and a list of reminder times. onCreateView reads a JSON object from the
 * "reminders" preference, or stores an empty default, and hands its four arrays to the
 * RemindersViewModel instance. It then restores each switch from its own "t"/"f" preference and
 * wires the switches to save that flag, turn the category's reminders on or off, and recolour the
 * icons. Tapping a category row opens ReminderDetailActivity with the type in an extra. Each
 * onResume calls setReminders, which formats every array's "time" values as comma-separated
 * hour:minute text.
 */
package com.dalbefen.healthyhost;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.dalbefen.healthyhost.libs.AppUtils;
import com.dalbefen.healthyhost.models.RemindersViewModel;
import com.dalbefen.healthyhost.widgets.BodyTextViewSemiBold;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemindersFragment extends Fragment {

    /**
     * Intent extra name under which each row's click handler passes one of RemindersViewModel's
     * REMINDER_TYPE constants to ReminderDetailActivity.
     */
    public static final String REMINDER_TYPE_KEY = "reminder type";
    /**
     * Each onCreateView sets these to the views of its layout.
     */
    private LinearLayout m_reminderFood;
    private LinearLayout m_reminderExercise;
    private LinearLayout m_reminderSupplement;
    private LinearLayout m_reminderWater;
    /**
     * Default reminder data with four empty arrays. It is used and written to prefs when nothing
     * is stored, and it is parsed again when the stored text fails to parse. org.json's parser
     * accepts the single-quoted names.
     */
    private final String m_reminderData = "{'water':[],'food':[],'exercise':[],'supplements':[]}";
    /**
     * Text views that setReminders fills with each category's times, or with the no_reminders
     * string when a list is empty.
     */
    private BodyTextViewSemiBold m_foodList;
    private BodyTextViewSemiBold m_exerciseList;
    private BodyTextViewSemiBold m_supplementsList;
    private BodyTextViewSemiBold m_waterList;
    /**
     * Each switch's checked state mirrors its "t"/"f" preference, and updateIcons reads these
     * states to pick the icon colours.
     */
    public Switch m_supplementSwitch;
    public Switch m_waterSwitch;
    public Switch m_foodSwitch;
    public Switch m_exerciseSwitch;
    /**
     * Icon backgrounds are healthySecondary while the matching switch is on and background_grey
     * while it is off.
     */
    public RelativeLayout m_waterIcon;
    public RelativeLayout m_foodIcon;
    public RelativeLayout m_supplementIcon;
    public RelativeLayout m_exerciseIcon;

    public static RemindersFragment newInstance(Activity activity) {
        return new RemindersFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment's returned view is added to the container by
        // the fragment machinery, not here.
        View v = inflater.inflate(R.layout.layout_reminders, container, false);

        try {
            JSONObject reminders;

            try {
                // A null default is what tells a first run, with nothing stored yet, apart from
                // stored data.
                String rData = AppUtils.getFromPrefs(getContext(), "reminders", null);

                if (rData == null) {
                    reminders = new JSONObject(m_reminderData);

                    // Storing the default means the next onCreateView takes the else branch and
                    // parses this same text.
                    AppUtils.saveToPrefs(getContext(), "reminders", m_reminderData);
                } else {
                    reminders = new JSONObject(rData);
                }
            } catch (Exception err) {
                err.printStackTrace();

                // Stored reminders are unreadable: drop them and start empty
                AppUtils.deleteFromPrefs(getContext(), "reminders");

                reminders = new JSONObject(m_reminderData);
            }

            // Declared final so the switch listeners below can capture it. The same model object
            // later supplies the arrays that setReminders formats.
            final RemindersViewModel model = RemindersViewModel.getInstance();

            // A missing key gives an empty list.
            model.setWater(reminders.has("water") ? reminders.getJSONArray("water") : new JSONArray());
            model.setFood(reminders.has("food") ? reminders.getJSONArray("food") : new JSONArray());
            model.setExcercise(reminders.has("exercise") ? reminders.getJSONArray("exercise") : new JSONArray());
            model.setSupliments(reminders.has("supplements") ? reminders.getJSONArray("supplements") : new JSONArray());

            m_waterSwitch = v.findViewById(R.id.reminder_water_switch);
            m_foodSwitch = v.findViewById(R.id.reminder_food_switch);
            m_exerciseSwitch = v.findViewById(R.id.reminder_exercise_switch);
            m_supplementSwitch = v.findViewById(R.id.reminder_supplement_switch);

            m_waterIcon = v.findViewById(R.id.reminder_water_icon);
            m_foodIcon = v.findViewById(R.id.reminder_food_icon);
            m_exerciseIcon = v.findViewById(R.id.reminder_exercise_icon);
            m_supplementIcon = v.findViewById(R.id.reminder_supplement_icon);

            m_waterList = v.findViewById(R.id.reminder_water_list);
            m_foodList = v.findViewById(R.id.reminder_food_list);
            m_exerciseList = v.findViewById(R.id.reminder_exercise_list);
            m_supplementsList = v.findViewById(R.id.reminder_supplement_list);

            m_reminderWater = (LinearLayout) v.findViewById(R.id.reminder_water_button);
            m_reminderFood = (LinearLayout) v.findViewById(R.id.reminder_food_button);
            m_reminderExercise = (LinearLayout) v.findViewById(R.id.reminder_exercise_button);
            m_reminderSupplement = (LinearLayout) v.findViewById(R.id.reminder_supplements_button);

            // Switch states are stored as "t" / "f"
            m_waterSwitch.setChecked(AppUtils.getFromPrefs(getContext(), "water", "f").equals("t"));
            m_foodSwitch.setChecked(AppUtils.getFromPrefs(getContext(), "food", "f").equals("t"));
            // The preference keys here are spelled "excercise" and "suppliments", unlike the JSON
            // keys. The exercise and supplement listeners write the same spellings, so each read
            // and its write must change together.
            m_exerciseSwitch.setChecked(AppUtils.getFromPrefs(getContext(), "excercise", "f").equals("t"));
            m_supplementSwitch.setChecked(AppUtils.getFromPrefs(getContext(), "suppliments", "f").equals("t"));

            // Runs after all four setChecked calls so the icon colours match the restored states
            // on first display.
            updateIcons();

            // Listeners are attached only after the saved states are applied, so the setChecked
            // calls above neither rewrite the prefs nor call turnOnReminders or turnOffReminders.
            m_waterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The flag is written on every toggle and is read back as the switch's initial
                    // state the next time onCreateView runs.
                    AppUtils.saveToPrefs(getContext(), "water", isChecked ? "t" : "f");

                    if (isChecked) {
                        // The same types go in REMINDER_TYPE_KEY when ReminderDetailActivity is
                        // opened, so both uses must stay in step.
                        model.turnOnReminders(getContext(), RemindersViewModel.REMINDER_TYPE_WATER);
                    } else {
                        model.turnOffReminders(getContext(), RemindersViewModel.REMINDER_TYPE_WATER);
                    }

                    // Recolours all four icons, not just water's, from the current switch states.
                    updateIcons();
                }
            });

            m_foodSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AppUtils.saveToPrefs(getContext(), "food", isChecked ? "t" : "f");

                    if (isChecked) {
                        model.turnOnReminders(getContext(), RemindersViewModel.REMINDER_TYPE_FOOD);
                    } else {
                        model.turnOffReminders(getContext(), RemindersViewModel.REMINDER_TYPE_FOOD);
                    }

                    updateIcons();
                }
            });

            m_exerciseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Same key spelling as the read in onCreateView.
                    AppUtils.saveToPrefs(getContext(), "excercise", isChecked ? "t" : "f");
                    // Logs the value just saved. "blank" would appear only if nothing were stored
                    // under the key.
                    Log.i("HHALARM", "alarm " + AppUtils.getFromPrefs(getContext(), "excercise", "blank"));
                    if (isChecked) {
                        model.turnOnReminders(getContext(), RemindersViewModel.REMINDER_TYPE_EXERCISE);
                    } else {
                        model.turnOffReminders(getContext(), RemindersViewModel.REMINDER_TYPE_EXERCISE);
                    }

                    updateIcons();
                }
            });

            m_supplementSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Same key spelling as the read in onCreateView.
                    AppUtils.saveToPrefs(getContext(), "suppliments", isChecked ? "t" : "f");

                    if (isChecked) {
                        model.turnOnReminders(getContext(), RemindersViewModel.REMINDER_TYPE_SUPPLEMENTS);
                    } else {
                        model.turnOffReminders(getContext(), RemindersViewModel.REMINDER_TYPE_SUPPLEMENTS);
                    }

                    updateIcons();
                }
            });
        } catch (Exception err) {
            err.printStackTrace();
        }

        // This and the three row setups below sit outside the try block, so they run even when
        // reading the reminders throws.
        m_reminderWater.setClickable(true);
        m_reminderWater.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starting reminder activity
                Intent w = new Intent(MyApplication.getApplication().getBaseContext(), ReminderDetailActivity.class);

                w.putExtra(REMINDER_TYPE_KEY, RemindersViewModel.REMINDER_TYPE_WATER);

                startActivity(w);
            } });

        m_reminderFood.setClickable(true);
        m_reminderFood.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starting reminder activity
                Intent f = new Intent(MyApplication.getApplication().getBaseContext(), ReminderDetailActivity.class);

                f.putExtra(REMINDER_TYPE_KEY, RemindersViewModel.REMINDER_TYPE_FOOD);

                // Food alone is started with startActivityForResult, using request code 0. The
                // other three rows use plain startActivity.
                startActivityForResult(f, 0);
            } });

        m_reminderExercise.setClickable(true);
        m_reminderExercise.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starting reminder activity
                Intent e = new Intent(MyApplication.getApplication().getBaseContext(), ReminderDetailActivity.class);

                e.putExtra(REMINDER_TYPE_KEY, RemindersViewModel.REMINDER_TYPE_EXERCISE);

                startActivity(e);
            } });

        m_reminderSupplement.setClickable(true);
        m_reminderSupplement.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starting reminder activity
                Intent s = new Intent(MyApplication.getApplication().getBaseContext(), ReminderDetailActivity.class);

                s.putExtra(REMINDER_TYPE_KEY, RemindersViewModel.REMINDER_TYPE_SUPPLEMENTS);

                startActivity(s);
            } });

        return v;
    }

    /**
     * Needs all four switches and icons assigned, so it only works once onCreateView has looked
     * them up. For example, with only food checked, the food icon gets healthySecondary and the
     * other three get background_grey.
     */
    private void updateIcons()
    {
        m_waterIcon.setBackgroundResource(m_waterSwitch.isChecked() ? R.color.healthySecondary : R.color.background_grey);
        m_foodIcon.setBackgroundResource(m_foodSwitch.isChecked() ? R.color.healthySecondary : R.color.background_grey);
        m_exerciseIcon.setBackgroundResource(m_exerciseSwitch.isChecked() ? R.color.healthySecondary : R.color.background_grey);
        m_supplementIcon.setBackgroundResource(m_supplementSwitch.isChecked() ? R.color.healthySecondary : R.color.background_grey);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds the time lists from the model on every resume, so the text reflects the model's
        // current arrays each time the fragment returns to the front.
        setReminders();
    }

    /**
     * Each category has its own try block, so an exception in one list still lets the following
     * ones be filled. Each array entry is expected to be an object with a "time" long in epoch
     * milliseconds. A null array leaves that text view unchanged.
     */
    protected void setReminders()
    {
        RemindersViewModel model = RemindersViewModel.getInstance();

        try {
            if (model.getWater() != null) {
                String water = "";

                for (int c = 0; c < model.getWater().length(); c++) {
                    // Per-entry try: an entry that is not an object, or has no "time", is skipped
                    // and the remaining water times are still listed.
                    try {
                        JSONObject val = model.getWater().getJSONObject(c);

                        long t = val.getLong("time");

                        // Calendar.getInstance uses the default time zone and locale, so times
                        // show in the device's local clock.
                        Calendar cal = Calendar.getInstance();

                        cal.setTimeInMillis(t);

                        int h = cal.get(Calendar.HOUR_OF_DAY);
                        int m = cal.get(Calendar.MINUTE);

                        // Only minutes are zero-padded. Hour 9, minute 5 gives "9:05", and hour
                        // 14, minute 30 gives "14:30".
                        String timeText = "" + h + ":" + (m < 10 ? "0" : "") + m;

                        // The separator is added only once text exists, so three entries give
                        // "8:00, 12:30, 18:05" with no leading comma.
                        water += (water.length() > 0 ? ", " : "") + timeText;
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                }

                // An empty array, or one whose entries were all skipped, leaves the string empty
                // and shows no_reminders instead.
                if (water.length() > 0) {
                    m_waterList.setText(water);
                } else {
                    m_waterList.setText(getString(R.string.no_reminders));
                }
            }

        } catch (Exception err)
        {
            err.printStackTrace();
        }

        try {
            if (model.getExcercise() != null) {
                String excercise = "";

                // There is no per-entry try here. The first entry that fails to parse jumps to the
                // outer catch, and m_exerciseList keeps whatever text it had before.
                for (int c = 0; c < model.getExcercise().length();c++)
                {
                    JSONObject val = model.getExcercise().getJSONObject(c);

                    long t = val.getLong("time");

                    Calendar cal = Calendar.getInstance();

                    cal.setTimeInMillis(t);

                    int h = cal.get(Calendar.HOUR_OF_DAY);
                    int m = cal.get(Calendar.MINUTE);

                    String timeText = "" + h + ":" + (m < 10 ? "0" : "") + m;

                    excercise += (excercise.length() > 0 ? ", " : "") + timeText;
                }

                if (excercise.length() > 0)
                {
                    m_exerciseList.setText(excercise);
                }
                else
                {
                    m_exerciseList.setText(getString(R.string.no_reminders));
                }
            }

        } catch (Exception err)
        {
            err.printStackTrace();
        }

        try {
            if (model.getsupliments() != null) {
                String sups = "";

                for (int c = 0; c < model.getsupliments().length();c++)
                {
                    // As with exercise, one unreadable entry ends this whole block and
                    // m_supplementsList is left unchanged.
                    JSONObject val = model.getsupliments().getJSONObject(c);

                    long t = val.getLong("time");

                    Calendar cal = Calendar.getInstance();

                    cal.setTimeInMillis(t);

                    int h = cal.get(Calendar.HOUR_OF_DAY);
                    int m = cal.get(Calendar.MINUTE);

                    String timeText = "" + h + ":" + (m < 10 ? "0" : "") + m;

                    sups += (sups.length() > 0 ? ", " : "") + timeText;
                }

                if (sups.length() > 0)
                {
                    m_supplementsList.setText(sups);
                }
                else
                {
                    m_supplementsList.setText(getString(R.string.no_reminders));
                }
            }

        } catch (Exception err)
        {
            err.printStackTrace();
        }

        try {
            // Returning here skips only the food list, because food is the last block in the
            // method.
            if (model.getFood() == null) {
                return;
            }

            String food = "";

            for (int c = 0; c < model.getFood().length();c++)
            {
                JSONObject val = model.getFood().getJSONObject(c);

                long t = val.getLong("time");

                Calendar cal = Calendar.getInstance();

                cal.setTimeInMillis(t);

                int h = cal.get(Calendar.HOUR_OF_DAY);
                int m = cal.get(Calendar.MINUTE);

                String timeText = "" + h + ":" + (m < 10 ? "0" : "") + m;

                // Same joining rule as water: ", " goes only between times.
                food += (food.length() > 0 ? ", " : "") + timeText;
            }

            if (food.length() > 0)
            {
                m_foodList.setText(food);
            }
            else
            {
                m_foodList.setText(getString(R.string.no_reminders));
            }

        } catch (Exception err)
        {
            err.printStackTrace();
        }
    }
}
