/*
 * Robolectric tests of the reminders tab. Each test signs a user up, opens the tab in
 * PagesActivity, and adds times for one reminder kind on ReminderDetailActivity through its time
 * picker. The tests check where those times land: the JSON under the "reminders" preference, the
 * daily alarms in the shadow AlarmManager, and the lists and switches on screen. A kind's times
 * are scheduled when its switch is turned on, or as they are added while it is on, and are
 * cancelled when it is turned off. A fired alarm must post that kind's notification.
 */
package com.dalbefen.healthyhost;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import com.dalbefen.healthyhost.libs.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

import static com.dalbefen.healthyhost.Helpers.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    /**
     * The application's AlarmManager seen through its Robolectric shadow, which records alarms so
     * they can be listed and fired.
     */
    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Kept so a test can pause and resume the same activity to make the tab reload.
     */
    private ActivityController<PagesActivity> m_pages;

    private PagesActivity remindersTab() {
        signUp("Ada", "Lovelace", "ada@example.com", "secret1");
        // setup() runs create, start and resume, and idle runs pending work before the tab is
        // clicked.
        m_pages = Robolectric.buildActivity(PagesActivity.class).setup();
        idle();
        click(m_pages.get(), R.id.pages_reminder_button);
        return m_pages.get();
    }

    /** Opens a kind's detail screen from its row and adds times there with the time picker. */
    private static ReminderDetailActivity addTimes(PagesActivity p, int row, int[][] times) {
        click(p, row);
        ReminderDetailActivity d = startNext(p, ReminderDetailActivity.class);
        for (int[] time : times) {
            click(d, R.id.reminder_detail_add_time);
            // Each add click shows a new TimePickerDialog; it is set to the given hour and minute
            // and confirmed with its positive button.
            TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateTime(time[0], time[1]);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        return d;
    }

    private static String shownTime(ReminderDetailActivity d, int row) {
        android.widget.LinearLayout list = d.findViewById(R.id.reminder_detail_times_list);
        return ((TextView) list.getChildAt(row).findViewById(R.id.reminder_detail_time)).getText().toString();
    }

    @Test
    public void aSwitchSchedulesItsKindsTimesDailyAndCancelsThem() throws Exception {
        PagesActivity p = remindersTab();
        addTimes(p, R.id.reminder_water_button, new int[][]{{8, 30}, {14, 5}});
        addTimes(p, R.id.reminder_food_button, new int[][]{{12, 0}});
        // Times added while the water switch is off schedule nothing, and the food switch is never
        // turned on.
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        click(p, R.id.reminder_water_switch);
        // The switch state is saved as "t" or "f" under the kind's name. The default passed is the
        // opposite value, so a missing entry fails the check.
        assertEquals("t", AppUtils.getFromPrefs(p, "water", "f"));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        // Two alarms, one per water time; the food time is not among them.
        assertEquals(2, scheduled.size());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(scheduled.get(0).getTriggerAtMs());
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        // Each alarm repeats daily and wakes the device at a wall-clock time.
        assertEquals(AlarmManager.INTERVAL_DAY, scheduled.get(0).getIntervalMs());
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled.get(0).getType());
        // The alarm's intent carries the kind as the type extra, and water is 1.
        assertEquals(1, shadowOf(scheduled.get(0).operation).getSavedIntent().getIntExtra("type", 0));

        click(p, R.id.reminder_water_switch);
        assertEquals("f", AppUtils.getFromPrefs(p, "water", "t"));
        // Turning the switch off cancels every water alarm.
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void theDetailAddsTimesThatAreStoredListedAndDeleted() throws Exception {
        PagesActivity p = remindersTab();
        // The switch is on before any time is added, so each added time is scheduled at once.
        click(p, R.id.reminder_exercise_switch);
        ReminderDetailActivity d = addTimes(p, R.id.reminder_exercise_button, new int[][]{{7, 5}, {18, 45}});
        // Minutes are padded to two digits but hours are not: 7:05 and 18:45.
        assertEquals("7:05", shownTime(d, 0));
        assertEquals("18:45", shownTime(d, 1));
        // All kinds share one JSON object under "reminders", with one array per kind.
        JSONArray stored = new JSONObject(AppUtils.getFromPrefs(p, "reminders", null)).getJSONArray("exercise");
        assertEquals(2, stored.length());
        assertEquals(2, alarms().getScheduledAlarms().size());

        android.widget.LinearLayout list = d.findViewById(R.id.reminder_detail_times_list);
        // Deleting a row removes its view, its JSON entry and its alarm together.
        list.getChildAt(0).findViewById(R.id.reminder_detail_delete).performClick();
        assertEquals(1, list.getChildCount());
        assertEquals("18:45", shownTime(d, 0));
        assertEquals(1, new JSONObject(AppUtils.getFromPrefs(p, "reminders", null)).getJSONArray("exercise").length());
        assertEquals(1, alarms().getScheduledAlarms().size());
    }

    @Test
    public void aFiredAlarmPostsItsKindsNotificationThatOpensTheApp() {
        PagesActivity p = remindersTab();
        click(p, R.id.reminder_supplement_switch);
        addTimes(p, R.id.reminder_supplements_button, new int[][]{{9, 0}});
        // Fires the only scheduled alarm, as AlarmManager would at 9:00.
        alarms().fireAlarm(alarms().getScheduledAlarms().get(0));
        idle();

        NotificationManager nm = (NotificationManager) p.getSystemService(Context.NOTIFICATION_SERVICE);
        // Supplements use notification id 4, and the text names the kind.
        Notification n = shadowOf(nm).getNotification(4);
        assertEquals("Time to take your supplements", shadowOf(n).getContentText().toString());
        assertEquals(text(R.string.app_name), shadowOf(n).getContentTitle().toString());
        // Tapping the notification starts MainActivity.
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void theListsShowEachKindsTimesOrNone() {
        // Stores JSON written with single quotes, which org.json accepts, with an empty food array
        // already present.
        AppUtils.saveToPrefs(RuntimeEnvironment.getApplication(), "reminders", "{'food':[]}");
        PagesActivity p = remindersTab();
        addTimes(p, R.id.reminder_food_button, new int[][]{{12, 0}, {19, 30}});
        // Pause and resume make the tab reread the stored times.
        m_pages.pause().resume();
        idle();
        // A kind's times are joined with ", " in the order they were added. A kind with no times
        // shows the no_reminders text instead.
        assertEquals("12:00, 19:30", ((TextView) p.findViewById(R.id.reminder_food_list)).getText().toString());
        assertEquals(text(R.string.no_reminders), ((TextView) p.findViewById(R.id.reminder_water_list)).getText().toString());
        // Adding times does not turn the food switch on.
        assertTrue(!((Switch) p.findViewById(R.id.reminder_food_switch)).isChecked());
    }
}
