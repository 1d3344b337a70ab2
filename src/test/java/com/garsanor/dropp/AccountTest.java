package com.garsanor.dropp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.garsanor.dropp.Model.User;
import com.garsanor.dropp.Util.Global;
import com.garsanor.dropp.Util.Utilities;
import com.garsanor.dropp.testing.AppTestRunner;
import com.garsanor.dropp.testing.Backend;
import com.garsanor.dropp.testing.Screens;
import com.garsanor.dropp.testing.Wait;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Sign up and log in through LoginActivity against the backend replacement. */
@RunWith(AppTestRunner.class)
public class AccountTest {

    @Before
    public void reset() {
        Backend.reset();
    }

    private LoginActivity submit(int signUpType, String email, String pwd) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("signUpType", signUpType);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.emailTxt)).setText(email);
        ((EditText) activity.findViewById(R.id.pwdTxt)).setText(pwd);
        activity.login(null);
        return activity;
    }

    private static JsonElement serverUser(String email) {
        for (JsonElement u : Backend.state().getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("email").getAsString().equals(email)) return u;
        }
        return null;
    }

    @Test
    public void signUpCreatesTheUserOnTheServerAndGoesOnToThePhoneNumber() {
        LoginActivity activity = submit(1, "new@dropp.example", "secret1");
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(PhoneNumberVerificationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Utilities.hash("secret1"), serverUser("new@dropp.example").getAsJsonObject().get("password").getAsString());
    }

    @Test
    public void logInStoresTheUserAndOpensTheLandingScreen() {
        Screens.loggedInUser("ann@dropp.example", "Ann");
        User.removeUser(RuntimeEnvironment.getApplication());

        LoginActivity activity = submit(2, "ann@dropp.example", "secret1");
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(Global.landingActivity.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        User stored = User.getUser(activity);
        assertNotNull(stored);
        assertEquals("Ann", stored.username);
    }

    @Test
    public void aWrongPasswordIsRefused() {
        Screens.loggedInUser("bob@dropp.example", "Bob");

        LoginActivity activity = submit(2, "bob@dropp.example", "wrong-password");
        Wait.until(() -> Screens.topBarText().contains("incorrect"));

        assertEquals("Error, Email and password are incorrect, please try again", Screens.topBarText());
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
    }
}
