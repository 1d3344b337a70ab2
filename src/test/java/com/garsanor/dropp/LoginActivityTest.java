package com.garsanor.dropp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.garsanor.dropp.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class LoginActivityTest {

    private LoginActivity open(int signUpType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("signUpType", signUpType);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    @Test
    public void refusesEmptyFieldsAndAnInvalidEmail() {
        LoginActivity activity = open(2);
        activity.login(null);
        assertEquals("Please enter email and password", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.emailTxt)).setText("not-an-email");
        ((EditText) activity.findViewById(R.id.pwdTxt)).setText("secret");
        activity.login(null);
        assertEquals("Invalid email, Please enter a valid email", ShadowToast.getTextOfLatestToast());
    }
}
