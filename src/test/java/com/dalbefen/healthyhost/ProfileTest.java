/*
 * Drives the profile, edit-profile, rewards and subscription screens under Robolectric, with a
 * freshly signed-up user for each test. Screens are opened either from the feed's profile button
 * or directly, and handlers such as onSignOut are called with a null view. Results are checked in
 * the shown text, the started intents, shared preferences and the database, read back by path
 * under users/ and the user's id. Badge tests write badgeAchieved first so the opened screens show
 * that tier, while subscription tests set state through Paid and MyApplication.
 */
package com.dalbefen.healthyhost;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.dalbefen.healthyhost.billing.Paid;
import com.dalbefen.healthyhost.libs.AppUtils;
import com.dalbefen.healthyhost.models.UserViewModel;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;

import static com.dalbefen.healthyhost.Helpers.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void signedIn() {
        signUp("Ada", "Lovelace", "ada@example.com", "secret1");
    }

    private static ViewProfileActivity profileFromTheFeed() {
        PagesActivity p = start(PagesActivity.class);
        // Cleared after the pages screen starts, so startNext below finds the activity launched by
        // the community button.
        shadowOf(p).clearNextStartedActivities();
        click(p, R.id.community_man);
        return startNext(p, ViewProfileActivity.class);
    }

    private static String shown(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void setBadge(String badge) {
        // The badge is written straight to the database, then the view model is asked for the
        // current user before any screen opens.
        FirebaseDatabase.getInstance().getReference("users/" + uid() + "/badgeAchieved").setValue(badge);
        UserViewModel.getInstance().getCurrentUser();
        idle();
    }

    @Test
    public void theProfileWelcomesTheUserWithTheirBadgeAndTheAppsRows() {
        // A GOLD badge must show the gold name in the gold colour and the big gold icon.
        setBadge("GOLD");
        ViewProfileActivity v = profileFromTheFeed();
        assertEquals("Welcome Ada", shown(v, R.id.profile_welcome));
        assertEquals(text(R.string.gold_name), shown(v, R.id.badge_name));
        assertEquals(v.getResources().getColor(R.color.gold), ((TextView) v.findViewById(R.id.badge_name)).getCurrentTextColor());
        assertEquals(R.drawable.gold_badge_big, shadowOf(((ImageView) v.findViewById(R.id.badge)).getDrawable()).getCreatedFromResId());
        assertEquals("Version 1.0 (1.0.0)", shown(v, R.id.view_profile_version));
        // The badge, rewards, renew and cancel rows must all be visible.
        for (int row : new int[]{R.id.badge_layout, R.id.rewards_layout, R.id.renew_subscription_layout, R.id.cancel_subscription_layout}) {
            assertEquals(View.VISIBLE, v.findViewById(row).getVisibility());
        }
    }

    @Test
    public void theLinksOpenTheirIntents() {
        ViewProfileActivity v = profileFromTheFeed();
        // Handlers are called directly with a null view; each one should start an intent, which is
        // read back in order.
        v.onTermsAndConditions(null);
        assertEquals(Uri.parse(text(R.string.terms_url)), shadowOf(v).getNextStartedActivity().getData());
        v.onPrivacy(null);
        assertEquals(Uri.parse(text(R.string.privacy_url)), shadowOf(v).getNextStartedActivity().getData());
        v.onEmail(null);
        // Email and feedback go through a chooser: the mail intent is its EXTRA_INTENT, and the
        // address is the part of the mail intent's data after the scheme.
        Intent mail = shadowOf(v).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(text(R.string.to_email_address), mail.getData().getSchemeSpecificPart());
        assertEquals(text(R.string.contact_host), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        v.onFeedback(null);
        mail = shadowOf(v).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(text(R.string.feedback), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        v.onRate(null);
        assertEquals("market://details?id=" + v.getPackageName(), shadowOf(v).getNextStartedActivity().getData().toString());
    }

    @Test
    public void signingOutClearsTheSessionAndShowsTheStartScreen() {
        // Saved credentials and a registered push token give sign-out something to clear.
        AppUtils.saveToPrefs(RuntimeEnvironment.getApplication(), "__USERNAME__", "ada@example.com");
        AppUtils.saveToPrefs(RuntimeEnvironment.getApplication(), "__PASSWORD__", "secret1");
        String token = FirebaseInstanceId.getInstance().getToken();
        UserViewModel.getInstance().addTokenToUser(token);
        // The id is read before signing out, since afterwards there is no current user.
        String ada = uid();
        ViewProfileActivity v = profileFromTheFeed();
        v.onSignOut(null);
        idle();
        assertNull(AppUtils.getFromPrefs(v, "__USERNAME__", null));
        assertNull(AppUtils.getFromPrefs(v, "__PASSWORD__", null));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // Sign-out must remove this device's token from the user's pushTokens.
        assertNull(value("users/" + ada + "/pushTokens/" + token));

        // The flags must be exactly NEW_TASK and CLEAR_TASK, so the old back stack is dropped.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, shadowOf(v).peekNextStartedActivity().getFlags());
        MainActivity m = startNext(v, MainActivity.class);
        // Advances the main looper's clock by two seconds, so delayed work on the start screen
        // runs before its button text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Sign in", shown(m, R.id.main_signin));
    }

    @Test
    public void editingTheProfileSavesNamesUnitsAndTargetWeight() {
        EditProfileActivity e = start(EditProfileActivity.class);
        assertEquals("132.0", shown(e, R.id.editProfile_weight));
        type(e, R.id.editProfile_firstName, "Augusta");
        type(e, R.id.editProfile_lastName, "King");
        // Choosing metric is stored as unitPref 1, and 70 typed in kg is stored as the whole
        // number 70, which reads back as Long.
        click(e, R.id.editProfile_metricRadio);
        assertEquals("kg", shown(e, R.id.editProfile_weightUnits));
        type(e, R.id.editProfile_weight, "70");
        click(e, R.id.edit_save);
        assertTrue(e.isFinishing());

        Map<String, Object> user = (Map<String, Object>) value("users/" + uid());
        assertEquals("Augusta", user.get("firstName"));
        assertEquals("King", user.get("lastName"));
        assertEquals(1L, user.get("unitPref"));
        assertEquals(70L, user.get("targetWeight"));
        // A fresh profile screen picks up the saved first name.
        assertEquals("Welcome Augusta", shown(start(ViewProfileActivity.class), R.id.profile_welcome));
    }

    @Test
    public void poundsAreStoredAsKilograms() {
        EditProfileActivity e = start(EditProfileActivity.class);
        // No unit is chosen, so the default imperial unit applies: 154 lb × 0.453592 = 69.853168
        // kg is stored.
        type(e, R.id.editProfile_weight, "154");
        click(e, R.id.edit_save);
        assertEquals(154 * 0.453592, ((Number) value("users/" + uid() + "/targetWeight")).doubleValue(), 1e-9);
    }

    @Test
    public void theTargetWeightIsKeptWithinEachUnitsBounds() {
        // Each case gives the unit, the typed weight, the value the field is reset to and the name
        // of the error string: imperial values are pulled into 98–280 and metric into 44–127, and
        // an empty field counts as too low.
        String[][] cases = {{"imperial", "97", "98.0", "weight_error2"}, {"imperial", "281", "280.0", "weight_error1"},
                {"metric", "43", "44.0", "weight_error3"}, {"metric", "128", "127.0", "weight_error4"}, {"imperial", "", "98.0", "weight_error2"}};
        for (String[] c : cases) {
            EditProfileActivity e = start(EditProfileActivity.class);
            click(e, c[0].equals("metric") ? R.id.editProfile_metricRadio : R.id.editProfile_imperialRadio);
            type(e, R.id.editProfile_weight, c[1]);
            click(e, R.id.edit_save);
            assertEquals(c[2], shown(e, R.id.editProfile_weight));
            // The expected toast is looked up by resource name, e.g. weight_error2 for an imperial
            // value below 98.
            assertEquals(e.getString(e.getResources().getIdentifier(c[3], "string", e.getPackageName())), ShadowToast.getTextOfLatestToast());
            // A rejected save keeps the screen open, and after all cases no target weight is
            // stored.
            assertFalse(e.isFinishing());
        }
        assertNull(value("users/" + uid() + "/targetWeight"));
    }

    @Test
    public void theNotificationSwitchAddsOrDeletesThisDevicesToken() {
        String token = FirebaseInstanceId.getInstance().getToken();
        EditProfileActivity e = start(EditProfileActivity.class);
        // Notifications start on, and saving with them on stores true under this device's token.
        assertTrue(((Switch) e.findViewById(R.id.editProfile_notifications)).isChecked());
        click(e, R.id.edit_save);
        assertEquals(true, value("users/" + uid() + "/pushTokens/" + token));

        e = start(EditProfileActivity.class);
        // Turning the switch off and saving deletes the token and records sendNotifications as
        // false; a new screen then shows the switch off.
        click(e, R.id.editProfile_notifications);
        click(e, R.id.edit_save);
        assertNull(value("users/" + uid() + "/pushTokens/" + token));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(e).getBoolean("sendNotifications", true));
        assertFalse(((Switch) start(EditProfileActivity.class).findViewById(R.id.editProfile_notifications)).isChecked());
    }

    @Test
    public void aCameraPhotoBecomesTheProfileImage() throws Exception {
        // Granted before the camera is asked for; the current image URL and signature are read
        // first so they can be compared afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String before = (String) value("users/" + uid() + "/profileImage");
        long signature = UserViewModel.getInstance().getProfileSignature();
        EditProfileActivity e = start(EditProfileActivity.class);
        e.onCamera(null);
        Intent camera = shadowOf(e).getNextStartedActivity();
        // Plays the camera: a 1200×900 JPEG is written to the path held in fileUriString, then the
        // captured intent returns RESULT_OK.
        try (FileOutputStream out = new FileOutputStream(MyApplication.getApplication().fileUriString)) {
            Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(e).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        String after = (String) value("users/" + uid() + "/profileImage");
        assertEquals(after, Session.getInstance().getCurrentUser().getProfileImage());
        // The URL stays the same (asserted last), so the changed signature is what marks a new
        // image.
        assertTrue(UserViewModel.getInstance().getProfileSignature() != signature);
        android.graphics.BitmapFactory.Options o = new android.graphics.BitmapFactory.Options();
        // Decodes only the bounds, which is enough to check that the upload was scaled from 1200
        // to 600 pixels wide.
        o.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeStream(download(after), null, o);
        assertEquals(600, o.outWidth);
        assertEquals(before, after);
    }

    @Test
    public void changePasswordOpensFromEditProfile() {
        EditProfileActivity e = start(EditProfileActivity.class);
        e.onChangePassword(null);
        assertEquals(ChangePasswordActivity.class.getName(), nextScreen(e));
    }

    @Test
    @Config(qualifiers = "w480dp")
    public void rewardsShowTheCurrentAndNextTierAndTheStrip() {
        setBadge("SILVER");
        ViewProfileActivity v = profileFromTheFeed();
        click(v, R.id.rewards_layout);
        RewardsActivity r = startNext(v, RewardsActivity.class);
        assertEquals(text(R.string.silver_name), shown(r, R.id.currentBadgeType));
        // SILVER is shown as level 3, with gold as the next tier and its row visible.
        assertEquals(text(R.string.level_3), shown(r, R.id.currentUserLevel));
        assertEquals(R.drawable.hero_silver_badge, shadowOf(((ImageView) r.findViewById(R.id.head_badge_image)).getDrawable()).getCreatedFromResId());
        assertEquals(text(R.string.gold_name), shown(r, R.id.next_badge_type));
        assertEquals(View.VISIBLE, r.findViewById(R.id.linear_layout_2).getVisibility());

        RecyclerView strip = r.findViewById(R.id.badges_list);
        // Reached tiers, newbie to silver, appear in colour and later tiers appear as grey icons.
        int[] expected = {R.drawable.newbie_badge_big, R.drawable.bronze_badge_big, R.drawable.silver_badge_big,
                R.drawable.badge_icon_big_dark_grey, R.drawable.badge_icon_big_light_grey};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], shadowOf(((ImageView) strip.getChildAt(i).findViewById(R.id.badge_image)).getDrawable()).getCreatedFromResId());
            // Only the current tier, at index 2, shows its marker view.
            assertEquals(i == 2 ? View.VISIBLE : View.INVISIBLE, strip.getChildAt(i).findViewById(R.id.view).getVisibility());
        }
        // Tapping the last tier moves the marker there and off silver.
        strip.getChildAt(4).findViewById(R.id.linear_layout).performClick();
        idle();
        assertEquals(View.VISIBLE, strip.getChildAt(4).findViewById(R.id.view).getVisibility());
        assertEquals(View.INVISIBLE, strip.getChildAt(2).findViewById(R.id.view).getVisibility());
    }

    @Test
    public void platinumHasNoNextTier() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), RewardsActivity.class);
        // The badge is passed as the CURRENT_BADGE extra; PLATINUM shows as level 5 and hides the
        // next-tier row.
        i.putExtra("CURRENT_BADGE", "PLATINUM");
        RewardsActivity r = start(RewardsActivity.class, i);
        assertEquals(text(R.string.level_5), shown(r, R.id.currentUserLevel));
        assertEquals(View.GONE, r.findViewById(R.id.linear_layout_2).getVisibility());
    }

    @Test
    public void theSubscriptionStaysUnpaidThroughTheOfferAndRenewScreen() {
        start(MainActivity.class);
        // After MainActivity starts, the subscription check has finished successfully and found no
        // subscription.
        assertFalse(MyApplication.getApplication().isUserSubscribed());
        assertTrue(MyApplication.getApplication().isSubs_checked_successfully());

        Transparent_Subscription_Dialog_Actvity offer = start(Transparent_Subscription_Dialog_Actvity.class);
        click(offer, R.id.subscription_dialog_subscribe);
        Subscription s = startNext(offer, Subscription.class);
        // Pressing subscribe doesn't complete a purchase here, so the message says so and the user
        // stays unpaid.
        click(s, R.id.subscription_button);
        assertEquals(text(R.string.subscription_not_completed), shown(s, R.id.subscription_message));
        assertFalse(MyApplication.getApplication().isUserSubscribed());

        Transparent_Subscription_Dialog_Actvity later = start(Transparent_Subscription_Dialog_Actvity.class);
        // Closing the offer finishes its activity.
        click(later, R.id.subscription_dialog_close);
        assertTrue(later.isFinishing());
    }

    @Test
    public void cancellingEndsAPaidSubscriptionAndSaysWhenThereIsNone() {
        CancelSubscription c = start(CancelSubscription.class);
        click(c, R.id.subscription_button);
        // With nothing to cancel, the no_subscription message is shown.
        assertEquals(text(R.string.no_subscription), shown(c, R.id.subscription_message));

        Paid.subscribe();
        // Both Paid and the application flag are set, so the cancel screen has a subscription to
        // end.
        MyApplication.getApplication().setUserSubscribed(true);
        click(c, R.id.subscription_button);
        assertEquals(text(R.string.subscription_cancelled), shown(c, R.id.subscription_message));
        assertFalse(MyApplication.getApplication().isUserSubscribed());
        // Checking the subscription again after cancelling must still find the user unpaid.
        UserViewModel.getInstance().getUserSubscribedThroughGoogle(c, new Done());
        assertFalse(MyApplication.getApplication().isUserSubscribed());
    }
}
