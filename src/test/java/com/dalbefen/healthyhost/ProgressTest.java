/*
 * Robolectric tests of the progress tab and of the measurements screen. Each test signs a user up,
 * marks billing as paid, and writes progress logs through ProgressViewModel. It then opens
 * PagesActivity or AddStartingMeasurementsActivity and checks three things: the shown texts, the
 * graph, and the entries stored under progressLog/<uid>. twoLogs builds the shared setup of two
 * logs dated two weeks apart. progress switches to the tab and builds the list rows so they can be
 * read. Values show in stones and inches unless the user's unitPref is changed.
 */
package com.dalbefen.healthyhost;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbefen.healthyhost.billing.Paid;
import com.dalbefen.healthyhost.models.ProgressViewModel;
import com.dalbefen.healthyhost.models.UserViewModel;
import com.google.firebase.database.FirebaseDatabase;
import com.jjoe64.graphview.GraphView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import static com.dalbefen.healthyhost.Helpers.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProgressTest {

    /** A subscriber who started at 80 kg two weeks ago and weighs 75 kg now. */
    private void twoLogs() {
        signUp("Ada", "Lovelace", "ada@example.com", "secret1");
        // Billing answers paid only after Paid.subscribe sets PlayBilling's flag, which
        // TestApplication clears before each test.
        Paid.subscribe();
        // The arguments are the weight in kg, then chest, waist and hips in cm. The rows asserted
        // below bear this out: 75, 90 and 100 read back as 75.0kg, 90cm and 100cm.
        ProgressViewModel.getInstance().addLog(80, 95, 85, 105, new Done());
        idle();
        // After one addLog the user's node holds exactly one entry, so its first key is that log's
        // key.
        String first = ((Map<String, ?>) value("progressLog/" + uid())).keySet().iterator().next();
        // 14 × 86,400,000 ms is fourteen days. The date is written with this pattern, its zone
        // offset and English month and day names.
        String earlier = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.ENGLISH).format(new Date(System.currentTimeMillis() - 14 * 86400000L));
        // Only the first log's logDate is moved back, before the second log exists, so the two
        // logs are two weeks apart.
        FirebaseDatabase.getInstance().getReference("progressLog/" + uid() + "/" + first + "/logDate").setValue(earlier);
        ProgressViewModel.getInstance().addLog(75, 90, 80, 100, new Done());
        idle();
    }

    /**
     * Switches to the progress tab and has Robolectric create the ListView's row views, so
     * getChildAt has rows to read.
     */
    private static ListView progress(PagesActivity p) {
        click(p, R.id.pages_progress_button);
        ListView list = p.findViewById(R.id.progress_list);
        shadowOf(list).populateItems();
        return list;
    }

    @Test
    public void theProgressTabShowsTheLogsGraphAndStatsInStonesAndInches() {
        twoLogs();
        ListView list = progress(start(PagesActivity.class));
        // Three rows: a summary row, then one row per log, newest first. Row 1 is the 75 kg log
        // and row 2 the 80 kg one.
        assertEquals(3, list.getCount());
        // 75 kg is 165.35 lb, which is 11 st (154 lb) and 11 lb. 80 kg is 176.37 lb, or 12 st 8
        // lb.
        assertEquals("11st 11lb", rowText(list, 0, R.id.progress_current_weight_number));
        assertEquals("12st 8lb", rowText(list, 0, R.id.progress_start_weight));
        assertEquals("11st 11lb", rowText(list, 0, R.id.progress_lightest));
        assertEquals("12st 8lb", rowText(list, 0, R.id.progress_heaviest));
        // 75 − 80 = −5 kg, which is −11.02 lb, shown in whole pounds as -11lb.
        assertEquals("-11lb", rowText(list, 0, R.id.progress_total_change));
        assertEquals("9st 6lb", rowText(list, 0, R.id.progress_target_weight));
        GraphView graph = list.getChildAt(0).findViewById(R.id.progress_graph);
        // The highest x of 1.0 fits two points indexed 0 and 1. The highest y is 80, the start
        // weight in kilograms, even though the display uses stones.
        assertEquals(1.0, graph.getSeries().get(0).getHighestValueX(), 0);
        assertEquals(80.0, graph.getSeries().get(0).getHighestValueY(), 0);

        assertEquals("11st 11lb", rowText(list, 1, R.id.progress_weight));
        // Centimetres are shown as whole inches: 90 cm is 35.4 in, 80 cm is 31.5 in and 100 cm is
        // 39.4 in, shown as 35, 31 and 39.
        assertEquals("35in", rowText(list, 1, R.id.progress_chest));
        assertEquals("31in", rowText(list, 1, R.id.progress_waist));
        assertEquals("39in", rowText(list, 1, R.id.progress_hips));
        assertEquals("12st 8lb", rowText(list, 2, R.id.progress_weight));
    }

    @Test
    public void metricUsersSeeKilogramsAndCentimetres() {
        twoLogs();
        // A unitPref of 1 switches the display to kilograms and centimetres. The user is fetched
        // again and pending work runs before the activity starts.
        FirebaseDatabase.getInstance().getReference("users/" + uid() + "/unitPref").setValue(1);
        UserViewModel.getInstance().getCurrentUser();
        idle();
        ListView list = progress(start(PagesActivity.class));
        assertEquals("75.0kg", rowText(list, 0, R.id.progress_current_weight_number));
        // Metric weights keep one decimal, so 75 − 80 gives -5.0kg, while lengths stay whole, as
        // in 90cm.
        assertEquals("-5.0kg", rowText(list, 0, R.id.progress_total_change));
        assertEquals("75.0kg", rowText(list, 1, R.id.progress_weight));
        assertEquals("90cm", rowText(list, 1, R.id.progress_chest));
        assertEquals("100cm", rowText(list, 1, R.id.progress_hips));
    }

    @Test
    public void anUnpaidUserSeesTheOfferInsteadOfTheLogs() {
        // Paid.subscribe is not called here, so PlayBilling.isSubscribed answers false.
        signUp("Ada", "Lovelace", "ada@example.com", "secret1");
        PagesActivity p = start(PagesActivity.class);
        progress(p);
        // The offer layout shows and the list is hidden, so the offer replaces the logs instead of
        // sitting beside them.
        assertEquals(View.VISIBLE, p.findViewById(R.id.not_subs_layout).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.progress_list).getVisibility());
    }

    @Test
    public void withNoLogsTheTabOpensTheStartingScreenWhoseSaveIsListed() {
        signUp("Ada", "Lovelace", "ada@example.com", "secret1");
        Paid.subscribe();
        ActivityController<PagesActivity> pages = Robolectric.buildActivity(PagesActivity.class).setup();
        PagesActivity p = pages.get();
        // The diary tab is opened first and the activities started so far are dropped.
        // getNextStartedActivity then returns the one the progress click starts.
        click(p, R.id.pages_diary_button);
        shadowOf(p).clearNextStartedActivities();
        click(p, R.id.pages_progress_button);
        Intent starting = shadowOf(p).getNextStartedActivity();
        // With no logs, the progress tab starts the measurements screen itself and sets the
        // starting extra to true.
        assertTrue(starting.getBooleanExtra("starting", false));

        AddStartingMeasurementsActivity a = start(AddStartingMeasurementsActivity.class, starting);
        assertEquals(text(R.string.waist_hips_thighs), ((TextView) a.findViewById(R.id.title_bar_title)).getText().toString());
        // The blank form begins at 11st 0lb, and each weight_plus press adds one pound, so two
        // presses give 11st 2lb.
        assertEquals("11st 0lb", ((TextView) a.findViewById(R.id.starting_measurement_weight)).getText().toString());
        click(a, R.id.weight_plus);
        click(a, R.id.weight_plus);
        assertEquals("11st 2lb", ((TextView) a.findViewById(R.id.starting_measurement_weight)).getText().toString());
        click(a, R.id.chest_plus);
        click(a, R.id.new_progress_save);
        assertTrue(a.isFinishing());

        Map<String, Object> log = ((Map<String, Map<String, Object>>) value("progressLog/" + uid())).values().iterator().next();
        // The weight is stored in kilograms: the 70 kg start (shown as 11st 0lb) plus two pounds
        // at 0.45359237 kg each.
        assertEquals(70 + 2 * 0.45359237, ((Number) log.get("weight")).doubleValue(), 1e-9);
        assertEquals(38.54, ((Number) log.get("chest")).doubleValue(), 1e-9);
        // The untouched waist is stored as a whole number and read back as a Long, hence 30L.
        assertEquals(30L, log.get("waist"));
        // Pausing and resuming the same activity must show the newly saved log, and idle runs the
        // pending reads first.
        pages.pause().resume();
        idle();
        ListView list = p.findViewById(R.id.progress_list);
        shadowOf(list).populateItems();
        assertEquals("11st 2lb", rowText(list, 1, R.id.progress_weight));
    }

    @Test
    public void theAddButtonOpensNewMeasurementsThatNeverGoBelowZero() {
        twoLogs();
        PagesActivity p = start(PagesActivity.class);
        progress(p);
        click(p, R.id.progress_add_new);
        Intent add = shadowOf(p).getNextStartedActivity();
        // The add button opens the same screen but without the starting extra.
        assertFalse(add.hasExtra("starting"));
        AddStartingMeasurementsActivity a = start(AddStartingMeasurementsActivity.class, add);
        // The form is prefilled from the newest log: its 90 cm chest shows as 35in.
        assertEquals("35in", ((TextView) a.findViewById(R.id.starting_measurement_chest)).getText().toString());
        for (int i = 0; i < 40; i++) {
            a.findViewById(R.id.chest_minus).performClick();
            // After three presses (i = 0, 1, 2) the chest has gone from 35in to 32in, one inch per
            // press.
            if (i == 2) assertEquals("32in", ((TextView) a.findViewById(R.id.starting_measurement_chest)).getText().toString());
        }
        // Forty presses would reach −5in, but the value stops at 0in.
        assertEquals("0in", ((TextView) a.findViewById(R.id.starting_measurement_chest)).getText().toString());
        // 200 presses are more than the 165 lb of a 75 kg weight, so the weight stops at zero.
        for (int i = 0; i < 200; i++) {
            a.findViewById(R.id.weight_minus).performClick();
        }
        a.findViewById(R.id.weight_plus).performClick();
        // A single plus press from zero shows 1lb, with no stone part.
        assertEquals("1lb", ((TextView) a.findViewById(R.id.starting_measurement_weight)).getText().toString());
    }

    @Test
    public void resettingProgressFromEditProfileRemovesTheLogsAfterTheConfirm() {
        twoLogs();
        EditProfileActivity e = start(EditProfileActivity.class);
        // null is passed as the clicked View.
        e.showResetData(null);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button cancels, so both logs stay.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, ((Map<?, ?>) value("progressLog/" + uid())).size());
        e.showResetData(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming removes the user's whole progressLog node, not just its entries.
        assertNull(value("progressLog/" + uid()));
    }
}
