/*
 * Robolectric tests of the food diary, each run as a freshly signed-up user who already holds
 * storage permission. Tests either seed entries straight through DiaryViewModel with entry(), or
 * go through the real flow: diary button, camera result, then the new-entry screen. Each test then
 * checks the diary list's rows and what was written under diaryEntry/<uid> and posts/<uid> in the
 * database. diary() is the base step; photographAMeal() builds on it and adds a JPEG where the app
 * reads the camera output, so the new-entry screen has a picture. Subscriber behaviour is switched
 * on per test with Paid.subscribe().
 */
package com.dalbefen.healthyhost;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.GridLayout;
import android.widget.ListView;

import com.dalbefen.healthyhost.billing.Paid;
import com.dalbefen.healthyhost.models.DiaryViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.dalbefen.healthyhost.Helpers.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiaryTest {

    /**
     * Runs before every test, so uid() has a signed-in user everywhere; the permission test
     * revokes the permission granted here.
     */
    @Before
    public void signedIn() {
        signUp("Ada", "Lovelace", "ada@example.com", "secret1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaStoreProvider.install();
    }

    /**
     * Dates the entry ageInDays whole days back (86400000 ms per day, so 3 gives now minus
     * 259200000 ms) with a one-byte image, then idles so the save's callbacks finish before
     * anything reads the list.
     */
    private static void entry(int mealType, long ageInDays) {
        DiaryViewModel.getInstance().saveEntry("Meal", mealType, new byte[1], new Date(System.currentTimeMillis() - ageInDays * 86400000L), false, new Done());
        idle();
    }

    /**
     * populateItems makes the shadow lay out every adapter row, so getChildAt and rowText can
     * reach rows that a zero-size test window would otherwise never create.
     */
    private static ListView diary(PagesActivity p) {
        click(p, R.id.pages_diary_button);
        ListView list = p.findViewById(R.id.diary_list);
        shadowOf(list).populateItems();
        return list;
    }

    /** The diary's new button, the camera's picture, then the new-entry screen with it. */
    private static newFoodDiaryEntryActivity photographAMeal(PagesActivity p) throws Exception {
        diary(p);
        click(p, R.id.diary_new);
        // Takes the camera intent first because receiveResult must be given the intent the
        // activity actually started.
        Intent camera = shadowOf(p).getNextStartedActivity();
        // The 800x600 JPEG goes to the path in fileUriString, and the OK result carries a null
        // intent, so the app can find the picture only through that file.
        try (FileOutputStream out = new FileOutputStream(MyApplication.getApplication().fileUriString)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(p).receiveResult(camera, Activity.RESULT_OK, null);
        // startNext parcels the intent, so any extra that cannot survive parcelling fails here as
        // it would on a device.
        return startNext(p, newFoodDiaryEntryActivity.class);
    }

    @Test
    public void theDiaryGroupsEntriesByDayNewestDayFirst() {
        // Two entries today and one three days back should give two day groups: today's first,
        // with two entries and two images.
        entry(2, 3);
        entry(0, 0);
        entry(1, 0);
        ListView list = diary(start(PagesActivity.class));
        assertEquals(2, list.getCount());
        assertEquals("Today", rowText(list, 0, R.id.food_diary_item_title));
        assertEquals("2 entries", rowText(list, 0, R.id.food_diary_item_entries));
        assertEquals(2, ((GridLayout) list.getChildAt(0).findViewById(R.id.list_images)).getChildCount());
        // The older group's expected title is formatted from the same date three days back, in the
        // default locale.
        assertEquals(new SimpleDateFormat("d MMM yyy").format(new Date(System.currentTimeMillis() - 3 * 86400000L)),
                rowText(list, 1, R.id.food_diary_item_title));
        assertEquals("1 entry", rowText(list, 1, R.id.food_diary_item_entries));
    }

    @Test
    public void grantingThePermissionThatNewEntryAskedForOpensTheCameraAtOnce() {
        // Takes back the permission granted in setup, so the tap on new must ask for it first.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PagesActivity p = start(PagesActivity.class);
        diary(p);
        click(p, R.id.diary_new);
        // Robolectric records a permission request as a started activity with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(p).getNextStartedActivity().getAction());
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(p).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // PERMISSION_GRANTED is 0, so a zero-filled int array reports every requested permission
        // as granted.
        p.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        // The camera intent must follow straight from the permission result, with no second tap on
        // new.
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(p).getNextStartedActivity().getAction());
    }

    @Test
    public void aCameraPhotoWithAMealAndANoteIsSavedAndShownUnderToday() throws Exception {
        // Built through a controller instead of start() so the test can stop and later restart the
        // pages screen around the new-entry screen.
        ActivityController<PagesActivity> pages = Robolectric.buildActivity(PagesActivity.class).setup();
        PagesActivity p = pages.get();
        newFoodDiaryEntryActivity e = photographAMeal(p);
        pages.pause().stop();
        click(e, R.id.new_entry_lunch_box);
        type(e, R.id.new_entry_editTextDescription, "salad");
        // Saving finishes the new-entry screen; the database checks below run after that.
        click(e, R.id.new_diary_entry);
        assertTrue(e.isFinishing());

        // Only one entry was saved, so the first value under the user's key is that entry.
        Map<String, Object> stored = ((Map<String, Map<String, Object>>) value("diaryEntry/" + uid())).values().iterator().next();
        assertEquals("Lunch: salad", stored.get("text"));
        // The lunch box maps to meal type 1; database numbers come back as Long, hence 1L.
        assertEquals(1L, stored.get("mealType"));
        assertEquals(uid(), stored.get("authorId"));
        // Reading at least one byte shows the stored imageUrl points at real uploaded data.
        assertTrue(download((String) stored.get("imageUrl")).read() >= 0);
        // The feed box was not ticked, so nothing may appear under posts.
        assertNull(value("posts/" + uid()));

        // Restarting the pages screen and reopening the diary shows the saved entry is listed
        // after returning.
        pages.restart().start().resume();
        ListView list = diary(p);
        assertEquals("Today", rowText(list, 0, R.id.food_diary_item_title));
        assertEquals("1 entry", rowText(list, 0, R.id.food_diary_item_entries));
    }

    @Test
    public void savingNeedsAMealThenAPicture() {
        // Started directly, without a camera result, so the screen has no image.
        newFoodDiaryEntryActivity e = start(newFoodDiaryEntryActivity.class);
        click(e, R.id.new_diary_entry);
        // The meal check runs before the image check: with neither set, only the meal message
        // appears.
        assertEquals(text(R.string.a_meal_is_required), dialogText());
        click(e, R.id.new_entry_dinner_box);
        click(e, R.id.new_diary_entry);
        assertEquals(text(R.string.an_image_is_missing), dialogText());
        assertFalse(e.isFinishing());
        assertNull(value("diaryEntry/" + uid()));
    }

    @Test
    public void aSubscribersEntryAlsoGoesToTheFeed() throws Exception {
        // Subscribing first is what lets the feed box stay ticked; compare
        // anUnpaidUserCannotTickPostToFeed.
        Paid.subscribe();
        PagesActivity p = start(PagesActivity.class);
        newFoodDiaryEntryActivity e = photographAMeal(p);
        click(e, R.id.new_entry_breakfast_box);
        type(e, R.id.new_entry_editTextDescription, "oats");
        click(e, R.id.new_entry_feed);
        click(e, R.id.new_diary_entry);
        Map<String, Object> post = ((Map<String, Map<String, Object>>) value("posts/" + uid())).values().iterator().next();
        assertEquals("Breakfast: oats", post.get("text"));
        Map<String, Object> stored = ((Map<String, Map<String, Object>>) value("diaryEntry/" + uid())).values().iterator().next();
        // The feed post reuses the diary entry's image URL instead of holding a separate upload.
        assertEquals(stored.get("imageUrl"), ((List<?>) post.get("images")).get(0));
    }

    @Test
    public void anUnpaidUserCannotTickPostToFeed() {
        newFoodDiaryEntryActivity e = start(newFoodDiaryEntryActivity.class);
        click(e, R.id.new_entry_feed);
        // Without a subscription, the click leaves the box unticked and opens the subscription
        // screen.
        assertFalse(((android.widget.CheckBox) e.findViewById(R.id.new_entry_feed)).isChecked());
        assertEquals(Transparent_Subscription_Dialog_Actvity.class.getName(), nextScreen(e));
    }

    @Test
    public void anEntryIsSharedToOtherAppsWithItsPicture() throws Exception {
        newFoodDiaryEntryActivity e = photographAMeal(start(PagesActivity.class));
        click(e, R.id.new_entry_other_box);
        type(e, R.id.new_entry_editTextDescription, "apple");
        click(e, R.id.new_diary_share);
        Intent chooser = shadowOf(e).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Other: apple", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // A non-null stream shows the shared Uri resolves through the content resolver to the
        // picture.
        assertNotNull(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(picture));
    }

    @Test
    public void aSubscriberSharesADayToTheFeed() {
        Paid.subscribe();
        entry(0, 0);
        entry(1, 0);
        PagesActivity p = start(PagesActivity.class);
        // Both entries are from today, so row 0 is the one day group; its share button posts the
        // whole day.
        diary(p).getChildAt(0).findViewById(R.id.food_diary_share).performClick();
        idle();
        assertEquals(text(R.string.day_shared_to_feed), dialogText());
        Map<String, Object> post = ((Map<String, Map<String, Object>>) value("posts/" + uid())).values().iterator().next();
        // The post title uses an English-locale date, unlike the diary titles checked above.
        assertEquals("My day in pictures - " + new SimpleDateFormat("d MMM yyy", Locale.ENGLISH).format(new Date()), post.get("text"));
        assertEquals(2, ((List<?>) post.get("images")).size());
    }

    @Test
    public void anUnpaidUsersDayShareOpensTheOffer() {
        entry(0, 0);
        PagesActivity p = start(PagesActivity.class);
        // Clears whatever the pages screen started while setting up, so nextScreen sees only what
        // the share tap opens.
        shadowOf(p).clearNextStartedActivities();
        diary(p).getChildAt(0).findViewById(R.id.food_diary_share).performClick();
        idle();
        assertEquals(Transparent_Subscription_Dialog_Actvity.class.getName(), nextScreen(p));
        assertNull(value("posts/" + uid()));
    }

    @Test
    public void theDiaryScreenAndFrescccoOpen() {
        // Only checks that these screens inflate and that the diary screen's new button opens the
        // new-entry screen.
        FoodDiaryActivity d = start(FoodDiaryActivity.class);
        assertNotNull(d.findViewById(R.id.diary_list));
        click(d, R.id.diary_new);
        assertEquals(newFoodDiaryEntryActivity.class.getName(), nextScreen(d));
        Fresccco f = Robolectric.buildActivity(Fresccco.class).setup().get();
        assertNotNull(f.findViewById(android.R.id.content));
    }
}
