/*
 * Exercises the progress-pictures screens and the collage builder under Robolectric, driving them
 * through clicks and checking what lands in the database and on screen. Each test starts signed
 * up, with storage permissions granted and the fake media store installed. Entries are made
 * through ProgressPicturesViewModel with a chosen age, then the list is opened the way a user
 * reaches it from the progress tab. Lists are read by child position: day rows in the outer list
 * and pictures in each row's inner list. Stored data is read back by path under progressPictures/
 * or posts/ followed by the user's id.
 */
package com.dalbefen.healthyhost;

import android.Manifest;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.dalbefen.healthyhost.billing.Paid;
import com.dalbefen.healthyhost.models.ProgressPicturesViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.dalbefen.healthyhost.Helpers.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PicturesTest {

    private MediaStoreProvider m_gallery;

    @Before
    public void signedIn() {
        signUp("Ada", "Lovelace", "ada@example.com", "secret1");
        // Both storage permissions are granted up front, so the screens that read or write gallery
        // images don't stop to ask.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Kept so the collage tests can add gallery images before starting CollageActivity.
        m_gallery = MediaStoreProvider.install();
    }

    private static void picture(long ageInDays) {
        // The date is ageInDays days back in milliseconds, e.g. 2 gives now minus 172,800,000 ms;
        // each entry carries a one-byte image.
        ProgressPicturesViewModel.getInstance().saveEntry("Progress picture", 4, new byte[1], new Date(System.currentTimeMillis() - ageInDays * 86400000L), false, new Done());
        idle();
    }

    private static ProgressPicturesActivity picturesFromTheProgressTab() {
        PagesActivity p = start(PagesActivity.class);
        click(p, R.id.pages_progress_button);
        // Cleared after the pages screen starts, so the next started activity read below is the
        // one launched by the collage tap.
        shadowOf(p).clearNextStartedActivities();
        click(p, R.id.collage_image);
        return startNext(p, ProgressPicturesActivity.class);
    }

    private static RecyclerView days(ProgressPicturesActivity a) {
        return a.findViewById(R.id.progress_list);
    }

    private static View picture(ProgressPicturesActivity a, int day, int index) {
        // getChildAt counts laid-out children, so day and index are positions on screen, 0 being
        // the top day and its first picture.
        RecyclerView row = days(a).getChildAt(day).findViewById(R.id.list_images);
        return row.getChildAt(index);
    }

    private static String dayText(ProgressPicturesActivity a, int day, int id) {
        return rowText(days(a), day, id);
    }

    @Test
    public void picturesAreGroupedByDayNewestFirstAndOpenFullScreen() {
        // One picture two days old and two from today should give two day groups, with today first
        // holding 2 entries.
        picture(2);
        picture(0);
        picture(0);
        ProgressPicturesActivity a = picturesFromTheProgressTab();
        assertEquals(2, days(a).getAdapter().getItemCount());
        assertEquals("Today", dayText(a, 0, R.id.food_diary_item_title));
        assertEquals("2 entries", dayText(a, 0, R.id.food_diary_item_entries));
        // The older day is titled with its date in d MMM yyy form in the default locale, not with
        // a relative word.
        assertEquals(new SimpleDateFormat("d MMM yyy").format(new Date(System.currentTimeMillis() - 2 * 86400000L)), dayText(a, 1, R.id.food_diary_item_title));
        assertEquals("1 entry", dayText(a, 1, R.id.food_diary_item_entries));

        // Clicking the only picture of the older day must open it full screen, passing that
        // entry's image URL.
        picture(a, 1, 0).findViewById(R.id.collage_image).performClick();
        Intent full = shadowOf(a).getNextStartedActivity();
        assertEquals(ProgressCollage.class.getName(), full.getComponent().getClassName());
        Map<String, Object> oldest = null;
        // Picks the stored entry whose entryDate string sorts lowest, which the test takes to be
        // the two-day-old picture.
        for (Map<String, Object> e : ((Map<String, Map<String, Object>>) value("progressPictures/" + uid())).values()) {
            if (oldest == null || ((String) e.get("entryDate")).compareTo((String) oldest.get("entryDate")) < 0) oldest = e;
        }
        assertEquals(oldest.get("imageUrl"), full.getStringExtra("image"));
        // Starting the full-screen activity with the captured intent checks that it can open with
        // that extra.
        start(ProgressCollage.class, full);
    }

    @Test
    public void aPictureIsDeletedAfterTheConfirm() {
        picture(0);
        picture(0);
        ProgressPicturesActivity a = picturesFromTheProgressTab();
        // The first dialog is dismissed with its close button, and both entries must still be
        // stored.
        picture(a, 0, 0).findViewById(R.id.delete_collage).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.close).performClick();
        idle();
        assertEquals(2, ((Map<?, ?>) value("progressPictures/" + uid())).size());

        picture(a, 0, 0).findViewById(R.id.delete_collage).performClick();
        // Confirming removes one entry from the database and one file from the local storage
        // folder, and the day's count drops to 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.continuee).performClick();
        idle();
        assertEquals("Collage deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((Map<?, ?>) value("progressPictures/" + uid())).size());
        assertEquals("1 entry", dayText(a, 0, R.id.food_diary_item_entries));
        assertEquals(1, new java.io.File(a.getFilesDir(), "firebase-storage/progressPictures/" + uid()).list().length);

        picture(a, 0, 0).findViewById(R.id.delete_collage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.continuee).performClick();
        idle();
        // Once the last picture is gone, the empty message replaces the list.
        assertEquals(View.VISIBLE, a.findViewById(R.id.progress_no_entries).getVisibility());
        assertEquals(View.GONE, days(a).getVisibility());

        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) a.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, so a fresh screen must show the no-internet
        // dialog and hide its spinner.
        shadowOf(cm).setActiveNetworkInfo(null);
        ProgressPicturesActivity offline = start(ProgressPicturesActivity.class);
        assertEquals(text(R.string.no_internet_connection), dialogText());
        assertEquals(View.INVISIBLE, offline.findViewById(R.id.progressPictures_spinner).getVisibility());
    }

    @Test
    public void aSubscriberSharesADayOrOnePictureToTheFeed() {
        // Subscribing first lets the share buttons post instead of opening the offer.
        Paid.subscribe();
        picture(0);
        picture(0);
        ProgressPicturesActivity a = picturesFromTheProgressTab();
        // Sharing the whole day posts both pictures, then sharing picture 1 posts it alone.
        days(a).getChildAt(0).findViewById(R.id.food_diary_share).performClick();
        idle();
        assertEquals(text(R.string.day_shared_to_feed), dialogText());
        picture(a, 0, 1).findViewById(R.id.share_collage).performClick();
        idle();

        Map<String, Map<String, Object>> posts = (Map<String, Map<String, Object>>) value("posts/" + uid());
        assertEquals(2, posts.size());
        // The expected date uses English month names to match the post text.
        String today = new SimpleDateFormat("d MMM yyy", Locale.ENGLISH).format(new Date());
        int pictures = 0;
        for (Map<String, Object> post : posts.values()) {
            List<?> images = (List<?>) post.get("images");
            // The 2-image post is the day share and gets the plural text; the 1-image post gets
            // the singular.
            assertEquals(images.size() == 2 ? "Progress pictures from - " + today : "Progress picture from - " + today, post.get("text"));
            pictures += images.size();
        }
        // 2 images from the day share plus 1 from the single share make 3.
        assertEquals(3, pictures);
    }

    @Test
    public void anUnpaidUsersShareOpensTheOfferAndPostsNothing() {
        picture(0);
        ProgressPicturesActivity a = picturesFromTheProgressTab();
        days(a).getChildAt(0).findViewById(R.id.food_diary_share).performClick();
        idle();
        // Without a subscription, each share button opens the subscription offer screen, and no
        // posts node is written.
        assertEquals(Transparent_Subscription_Dialog_Actvity.class.getName(), nextScreen(a));
        picture(a, 0, 0).findViewById(R.id.share_collage).performClick();
        idle();
        assertEquals(Transparent_Subscription_Dialog_Actvity.class.getName(), nextScreen(a));
        assertNull(value("posts/" + uid()));
    }

    /** Opens the picker of the collage's current step and ticks the first count pictures. */
    private static GridView pick(CollageActivity c, int id, int count) {
        click(c, id);
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gridView);
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < count; i++) {
            // Views come from the adapter with no convertView, so items need not be laid out in
            // the grid; count must not exceed the adapter's item count.
            adapter.getView(i, null, grid).findViewById(R.id.linear_layout).performClick();
        }
        return grid;
    }

    private static RecyclerView selected(CollageActivity c) {
        return c.findViewById(R.id.recycler_view_selected_images);
    }

    @Test
    public void theCollageTakesTenPicturesAtMostAndKeepsAtLeastOne() throws Exception {
        // Twelve gallery images leave enough to try an eleventh pick.
        for (int i = 0; i < 12; i++) m_gallery.addImage(300, 400);
        CollageActivity c = start(CollageActivity.class);
        pick(c, R.id.add_images, 11);
        // The eleventh tick is refused with the limit toast, so confirming keeps 10.
        assertEquals(text(R.string.maximum_limit_10), ShadowToast.getTextOfLatestToast());
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.select);
        assertEquals(10, selected(c).getAdapter().getItemCount());

        // Deleting one frees a slot; the add button's picker then gets two ticks, and the count
        // ends at 10 again.
        selected(c).getChildAt(0).findViewById(R.id.delete).performClick();
        idle();
        assertEquals(9, selected(c).getAdapter().getItemCount());
        pick(c, R.id.add, 2);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.select);
        assertEquals(10, selected(c).getAdapter().getItemCount());

        // Nine deletes, taking the count from 10 down to 1.
        for (int left = 10; left > 1; left--) {
            selected(c).getChildAt(0).findViewById(R.id.delete).performClick();
            idle();
        }
        // Deleting the last remaining picture is refused with a toast, and the count stays 1.
        selected(c).getChildAt(0).findViewById(R.id.delete).performClick();
        assertEquals(text(R.string.cannot_delete), ShadowToast.getTextOfLatestToast());
        assertEquals(1, selected(c).getAdapter().getItemCount());
    }

    @Test
    public void aCreatedCollageIsSavedAsAProgressPictureAndShared() throws Exception {
        for (int i = 0; i < 3; i++) m_gallery.addImage(300, 400);
        CollageActivity c = start(CollageActivity.class);
        pick(c, R.id.add_images, 3);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.select);
        // With three pictures, the first press shows the three-picture layout and hides the
        // two-picture one; the second press finishes and opens the diary entry screen.
        click(c, R.id.btn_create_collage);
        assertEquals(View.VISIBLE, c.findViewById(R.id.three_layout).getVisibility());
        assertEquals(View.INVISIBLE, c.findViewById(R.id.two_layout).getVisibility());
        click(c, R.id.btn_create_collage);
        assertTrue(c.isFinishing());

        newCollageDiaryEntryActivity e = startNext(c, newCollageDiaryEntryActivity.class);
        click(e, R.id.new_entry_other_box);
        click(e, R.id.new_diary_share);
        // Share goes through a chooser whose wrapped intent is ACTION_SEND.
        Intent chooser = shadowOf(e).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        click(e, R.id.new_diary_entry);
        assertTrue(e.isFinishing());

        Map<String, Object> stored = ((Map<String, Map<String, Object>>) value("progressPictures/" + uid())).values().iterator().next();
        assertEquals("Progress picture from - " + new SimpleDateFormat("d MMM yyy", Locale.ENGLISH).format(new Date()), stored.get("text"));
        // The database returns whole numbers as Long, hence 4L.
        assertEquals(4L, stored.get("mealType"));
        // The stored URL must download at least one byte and carry no query string.
        assertTrue(download((String) stored.get("imageUrl")).read() >= 0);
        assertEquals(-1, ((String) stored.get("imageUrl")).indexOf('?'));
        ProgressPicturesActivity a = start(ProgressPicturesActivity.class);
        assertEquals("1 entry", dayText(a, 0, R.id.food_diary_item_entries));
    }
}
