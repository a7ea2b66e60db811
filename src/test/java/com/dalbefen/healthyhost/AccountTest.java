/*
 * Robolectric tests of the account screens: sign-up with and without a photo, the welcome goal
 * choice, login, a kept sign-in resumed through the splash, forgotten passwords and changed
 * passwords. Each test drives the activities through the statically imported Helpers and then
 * checks both what the screen shows and what was stored under users/<uid>. Failures caught by a
 * form are expected to stop the flow with their own dialog, start no next screen and create no
 * account. Firebase errors are expected to appear in the dialog word for word.
 */
package com.dalbefen.healthyhost;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.dalbefen.healthyhost.libs.AppUtils;
import com.dalbefen.healthyhost.models.PushMessageModel;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;

import android.os.Looper;

import static com.dalbefen.healthyhost.Helpers.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Starts MainActivity before the sign-up screen, then fills the four fields without pressing
     * go, so each test chooses when to submit and can change a field first.
     */
    private SignUpActivity fillSignUp(String first, String last, String email, String password) {
        start(MainActivity.class);
        SignUpActivity s = start(SignUpActivity.class);
        type(s, R.id.signup_firstname, first);
        type(s, R.id.signup_lastname, last);
        type(s, R.id.signup_email, email);
        type(s, R.id.signup_password, password);
        return s;
    }

    @Test
    public void signUpStoresTheUserAndTheWelcomeGreetsThem() {
        SignUpActivity s = fillSignUp("Ada", "Lovelace", "ada@example.com", "secret1");
        click(s, R.id.signup_go);

        WelcomeActivity w = startNext(s, WelcomeActivity.class);
        // The expected greeting has a newline between the comma and the first name.
        assertEquals("Welcome, \nAda", Helpers.<android.widget.TextView>view(w, R.id.welcome_text).getText().toString());
        Map<?, ?> user = (Map<?, ?>) value("users/" + uid());
        assertEquals("Ada", user.get("firstName"));
        assertEquals("Lovelace", user.get("lastName"));
        assertEquals("ada@example.com", user.get("email"));
        assertEquals("NEWBIE", user.get("badgeAchieved"));
        // The test expects a stored image URL even though no photo was taken.
        assertTrue(((String) user.get("profileImage")).startsWith("http://"));
    }

    @Test
    public void signUpWithACameraPhotoStoresThatPhoto() throws Exception {
        SignUpActivity s = fillSignUp("Ada", "Lovelace", "ada@example.com", "secret1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(s, R.id.signup_take_picture);
        Intent camera = shadowOf(s).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The test plays the camera's part: it writes a 400x300 JPEG to the file path the app
        // recorded before starting the capture intent, then returns RESULT_OK.
        String photo = MyApplication.getApplication().fileUriString;
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(s).receiveResult(camera, Activity.RESULT_OK, null);
        click(s, R.id.signup_go);

        startNext(s, WelcomeActivity.class);
        String url = (String) value("users/" + uid() + "/profileImage");
        android.graphics.BitmapFactory.Options o = new android.graphics.BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeStream(download(url), null, o);
        // Only the image bounds are decoded. The expected width of 600 differs from the photo's
        // 400, so this check depends on the image the app uploads, not on the photo written above.
        assertEquals(600, o.outWidth);
    }

    @Test
    public void signUpChecksEachFieldInTurn() {
        // A first name made of a single space must count as missing.
        SignUpActivity s = fillSignUp(" ", "Lovelace", "ada@example.com", "secret1");
        click(s, R.id.signup_go);
        assertEquals("Please enter your first name", dialogText());
        type(s, R.id.signup_firstname, "Ada");
        type(s, R.id.signup_lastname, "");
        click(s, R.id.signup_go);
        assertEquals("Please enter your last name", dialogText());
        type(s, R.id.signup_lastname, "Lovelace");
        type(s, R.id.signup_email, "a@b.co");
        click(s, R.id.signup_go);
        assertEquals(text(R.string.enter_email_address_dialog), dialogText());
        type(s, R.id.signup_email, "ada.example.com");
        click(s, R.id.signup_go);
        assertEquals(text(R.string.enter_valid_email_address_dialog), dialogText());
        type(s, R.id.signup_email, "ada@example.com");
        // A five-character password is refused, while secret1, with seven characters, is accepted
        // in the other tests.
        type(s, R.id.signup_password, "12345");
        click(s, R.id.signup_go);
        assertEquals(text(R.string.password_needs_to_be), dialogText());
        // None of the refused attempts may have created or signed in an account.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void signUpWithAnAddressInUseShowsTheError() {
        // This signUp is the helper, which creates the account directly; only the second attempt
        // goes through the form and must get Firebase's message.
        signUp("Ada", "Lovelace", "ada@example.com", "secret1");
        SignUpActivity s = fillSignUp("Ada", "Byron", "ada@example.com", "secret2");
        click(s, R.id.signup_go);
        assertEquals("The email address is already in use by another account.", dialogText());
        // A failed sign-up must not start any screen.
        assertNull(nextScreen(s));
    }

    @Test
    public void aPickedGoalIsSavedAndThePagesOpen() {
        signUp("Ada", "Lovelace", "ada@example.com", "secret1");
        int[] buttons = {R.id.welcome_overallHealthBttn, R.id.welcome_weightGainBttn, R.id.welcome_weightLossBttn};
        // The loop index is both the position of the button in the array and the value expected
        // under goal.
        for (int goal = 0; goal < 3; goal++) {
            WelcomeActivity w = start(WelcomeActivity.class);
            click(w, buttons[goal]);
            click(w, R.id.welcome_next);
            // The database hands integers back as Long, so goal is widened before the comparison.
            assertEquals((long) goal, value("users/" + uid() + "/goal"));
            assertEquals(PagesActivity.class.getName(), nextScreen(w));
        }
    }

    @Test
    public void nextWithoutAGoalAsksForOneAndBothSkipsOpenThePages() {
        signUp("Ada", "Lovelace", "ada@example.com", "secret1");
        WelcomeActivity w = start(WelcomeActivity.class);
        click(w, R.id.welcome_next);
        assertEquals(text(R.string.please_pick_a_goal), dialogText());
        assertNull(nextScreen(w));
        // Pressing next without a goal writes nothing, so the goal key stays absent from the
        // record.
        assertNull(value("users/" + uid() + "/goal"));
        click(w, R.id.welcome_skip);
        assertEquals(PagesActivity.class.getName(), nextScreen(w));
        // Both skip buttons open the pages without asking for a goal.
        click(w, R.id.welcome_skip2);
        assertEquals(PagesActivity.class.getName(), nextScreen(w));
    }

    /**
     * Fills in and submits the login form, and returns the activity so the caller can check a
     * dialog or the next screen.
     */
    private LoginActivity login(String email, String password) {
        LoginActivity l = start(LoginActivity.class);
        type(l, R.id.login_email, email);
        type(l, R.id.login_password, password);
        click(l, R.id.login_go);
        return l;
    }

    @Test
    public void logInSavesTheAddressButNotThePasswordAndOpensThePages() {
        signUp("Ada", "Lovelace", "ada@example.com", "secret1");
        // Signing out first makes the login a real sign-in instead of reusing the account session
        // that signUp left open.
        FirebaseAuth.getInstance().signOut();
        LoginActivity l = login("ada@example.com", "secret1");
        assertEquals(PagesActivity.class.getName(), nextScreen(l));
        // The address must be saved under __USERNAME__ and nothing under __PASSWORD__.
        assertEquals("ada@example.com", AppUtils.getFromPrefs(l, "__USERNAME__", null));
        assertNull(AppUtils.getFromPrefs(l, "__PASSWORD__", null));
        assertEquals("Ada", Session.getInstance().getCurrentUser().getFirstName());
    }

    @Test
    public void logInWithAWrongPasswordShowsTheErrorAndSavesNothing() {
        signUp("Ada", "Lovelace", "ada@example.com", "secret1");
        FirebaseAuth.getInstance().signOut();
        LoginActivity l = login("ada@example.com", "secret2");
        assertEquals("The password is invalid or the user does not have a password.", dialogText());
        assertNull(nextScreen(l));
        // A failed login must leave the saved address empty as well.
        assertNull(AppUtils.getFromPrefs(l, "__USERNAME__", null));
    }

    @Test
    public void logInChecksTheAddressLengthThenItsFormThenThePassword() {
        start(MainActivity.class);
        // Each call starts a new LoginActivity, so every dialog comes from a fresh form.
        login("a@b.co", "1");
        assertEquals(text(R.string.enter_email_address_dialog), dialogText());
        login("ada.example.com", "1");
        assertEquals(text(R.string.enter_valid_email_address_dialog), dialogText());
        login("ada@example.com", "12345");
        assertEquals(text(R.string.password_needs_to_be), dialogText());
    }

    @Test
    public void aKeptSignInOpensThePagesAfterTheSplashAndHandsOnThePush() {
        signUp("Ada", "Lovelace", "ada@example.com", "secret1");
        // Clearing Session makes the final first-name check prove that the launch loaded the
        // record again.
        Session.getInstance().saveCurrentUser(null);
        // signUp left the Firebase user signed in; together with the saved address, the launch is
        // expected to resume that sign-in.
        AppUtils.saveToPrefs(RuntimeEnvironment.getApplication(), "__USERNAME__", "ada@example.com");

        Intent launch = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        launch.putExtra(PushMessageModel.pushPostId, "post1");
        launch.putExtra(PushMessageModel.pushPostType, "1");
        // This MainActivity is destroyed before the splash delay ends and must start nothing, even
        // after two more seconds pass.
        MainActivity left = Robolectric.buildActivity(MainActivity.class, launch).setup().destroy().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(nextScreen(left));
        // A live MainActivity must not start anything at once. Only after the two-second idle does
        // it open PagesActivity, with both push extras passed on unchanged.
        MainActivity m = start(MainActivity.class, launch);
        assertNull(nextScreen(m));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Intent pages = shadowOf(m).getNextStartedActivity();
        assertEquals(PagesActivity.class.getName(), pages.getComponent().getClassName());
        assertEquals("post1", pages.getStringExtra(PushMessageModel.pushPostId));
        assertEquals("1", pages.getStringExtra(PushMessageModel.pushPostType));
        assertEquals("Ada", Session.getInstance().getCurrentUser().getFirstName());
    }

    @Test
    public void forgotPasswordAsksForAResetOfAKnownAddressOnly() {
        signUp("Ada", "Lovelace", "ada@example.com", "secret1");
        LoginActivity l = start(LoginActivity.class);
        // With the email field empty, the first press must ask for an address instead of sending a
        // reset mail.
        click(l, R.id.login_forgot);
        assertEquals(text(R.string.enter_email_address), dialogText());
        type(l, R.id.login_email, "ada@example.com");
        click(l, R.id.login_forgot);
        assertEquals(text(R.string.forgot_password), dialogText());
        type(l, R.id.login_email, "bob@example.com");
        click(l, R.id.login_forgot);
        // An unknown address makes the reset request fail, and the failure is shown as the generic
        // error.
        assertEquals(text(R.string.something_went_wrong), dialogText());
    }

    @Test
    public void changePasswordChecksBothFieldsThenLogsInWithTheNewOne() {
        signUp("Ada", "Lovelace", "ada@example.com", "secret1");
        ChangePasswordActivity c = start(ChangePasswordActivity.class);
        // Both fields match but are too short, so the length check must come before the match
        // check.
        type(c, R.id.change_password, "12345");
        type(c, R.id.change_repeat_password, "12345");
        click(c, R.id.change_password_button);
        assertEquals(text(R.string.password_needs_to_be), dialogText());
        type(c, R.id.change_password, "secret2");
        click(c, R.id.change_password_button);
        assertEquals(text(R.string.password_do_not_match), dialogText());
        type(c, R.id.change_repeat_password, "secret2");
        click(c, R.id.change_password_button);
        assertEquals(text(R.string.password_reset_success), dialogText());
        // The new password must not be saved in preferences either.
        assertNull(AppUtils.getFromPrefs(c, "__PASSWORD__", null));

        FirebaseAuth.getInstance().signOut();
        // After the change, the old password is refused and the new one opens the pages.
        login("ada@example.com", "secret1");
        assertEquals("The password is invalid or the user does not have a password.", dialogText());
        LoginActivity l = login("ada@example.com", "secret2");
        assertEquals(PagesActivity.class.getName(), nextScreen(l));
    }
}
