/*
 * Opens the launcher with no logged-in user, checks that it offers sign-up, and checks that
 * tapping log in starts the login screen with signUpType set to 2.
 */
package com.garsanor.dropp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.garsanor.dropp.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class LauncherTest {

    @Test
    public void withNoStoredUserOffersSignUpAndLogIn() {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals("Sign up", ((Button) activity.findViewById(R.id.btnSignUp)).getText().toString());

        activity.findViewById(R.id.btnLogIn).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The default of 0 can't match the expected 2, so a missing extra fails this check instead
        // of passing by chance.
        assertEquals(2, next.getIntExtra("signUpType", 0));
    }
}
