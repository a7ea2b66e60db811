/*
 * Checks that the start screen's two buttons open LoginActivity and SignUpActivity, reading each
 * started intent from the activity's shadow in click order.
 */
package com.dalbefen.healthyhost;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startScreenOpensSignInAndSignUp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work posted on the main looper within the next two seconds, so anything delayed
        // at start is done before the buttons are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Button signIn = main.findViewById(R.id.main_signin);
        Button signUp = main.findViewById(R.id.main_signup);
        assertEquals("Sign in", signIn.getText().toString());
        signIn.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Each click queues one started intent, so this second read returns the sign-up screen.
        signUp.performClick();
        assertEquals(SignUpActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
