package com.garsanor.dropp.testing;

import android.widget.TextView;

import com.garsanor.dropp.BaseActivity;
import com.garsanor.dropp.Model.User;
import com.garsanor.dropp.Util.Utilities;
import com.google.gson.JsonObject;

import com.loopj.android.http.PersistentCookieStore;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.robolectric.RuntimeEnvironment;

/** Small steps that many screen tests share. */
public final class Screens {

    private Screens() {
    }

    /** The message of the app's top-bar toast (Global.ShowToast). */
    public static String topBarText() {
        return ((TextView) BaseActivity.layout.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Signs a user up and names it on the backend, and stores it and its session cookie on the
     * device as LoginActivity does after a log in; returns the stored user.
     */
    public static User loggedInUser(String email, String name) {
        String hash = Utilities.hash("secret1");
        JsonObject made = Backend.send("POST", "v2/user/", "email=" + email + "&password=" + hash);
        String pk = made.get("pk").getAsString();
        Backend.send("PUT", "v2/user/" + pk + "/", "name=" + name);
        User user = new User(pk, name, email, hash, "", null, "", 0);
        User.saveUser(user, RuntimeEnvironment.getApplication());
        BasicClientCookie cookie = new BasicClientCookie("sessionid", Backend.sessionCookie);
        cookie.setDomain(".example");
        cookie.setPath("/");
        new PersistentCookieStore(RuntimeEnvironment.getApplication()).addCookie(cookie);
        return user;
    }
}
