/*
 * Robolectric tests drive the account screens: sign-up with phone verification, log-in, forgotten
 * password, policy pages, password change, feedback, invite links and missions. Each next screen
 * is built from the Intent the previous one started. Every test begins from Backend.reset, reads
 * server records through Backend.state via serverUser, and checks toasts, top-bar text and the
 * device's stored User. The helper next takes each started Intent in turn, so screens are chained
 * in the order the app opens them.
 */
package com.garsanor.dropp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garsanor.dropp.Model.User;
import com.garsanor.dropp.Util.Global;
import com.garsanor.dropp.Util.Utilities;
import com.garsanor.dropp.testing.AppTestRunner;
import com.garsanor.dropp.testing.Backend;
import com.garsanor.dropp.testing.Screens;
import com.garsanor.dropp.testing.Wait;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.Scanner;

/** The account jobs, each from the screen the program starts it on, against the backend replacement. */
@RunWith(AppTestRunner.class)
public class AccountTest {

    @Before
    public void reset() {
        Backend.reset();
    }

    /**
     * Clears the property the sign-up test sets, so the other tests get Robolectric's default
     * spinner behaviour even when that test fails.
     */
    @After
    public void spinnerAsBefore() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * Activities may be started from background callbacks, so the test first peeks, which leaves
     * the Intent queued. Only then does it take the Intent with get, which removes it so the next
     * call finds the following one.
     */
    private static Intent next(Activity from) {
        Wait.until(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * Searches the server's users array linearly by email. It returns null when nothing matches,
     * so callers that chain .get would throw NullPointerException.
     */
    private static JsonObject serverUser(String email) {
        for (JsonElement u : Backend.state().getAsJsonArray("users"))
            if (u.getAsJsonObject().get("email").getAsString().equals(email)) return u.getAsJsonObject();
        return null;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void signUpVerifiesThePhoneNumberThenNamesTheUserAndOpensHome() {
        // Robolectric's spinner otherwise calls the listener on every setSelection, and the phone screen's listener calls setSelection
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // setup runs create, start and resume. The onClick handler signUp is then called directly
        // with a null View.
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        launcher.get().signUp(null);
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, next(launcher.get())).setup();
        type(login.get(), R.id.emailTxt, "cat@dropp.example");
        type(login.get(), R.id.pwdTxt, "secret1");
        login.get().login(null);
        PhoneNumberVerificationActivity phone = Robolectric.buildActivity(PhoneNumberVerificationActivity.class, next(login.get())).setup().get();

        type(phone, R.id.phoneNoTxt, "123456789");
        phone.verifyPhoneNo(null);
        Wait.until(() -> phone.verificationLayout.getVisibility() == View.VISIBLE);
        // The expected code is read from the server's record of this user; each of its six
        // characters then goes into its own field.
        String code = serverUser("cat@dropp.example").get("pending_code").getAsString();
        EditText[] digits = {phone.passcode1Txt, phone.passcode2Txt, phone.passcode3Txt, phone.passcode4Txt, phone.passcode5Txt, phone.passcode6Txt};
        // Each digit becomes 9, or 0 where it already is 9, so all six differ from the real code.
        // For example, 193456 becomes 909999.
        for (int i = 0; i < 6; i++) digits[i].setText(code.substring(i, i + 1).equals("9") ? "0" : "9");
        phone.verification(null);
        Wait.until(() -> Screens.topBarText().contains("Incorrect"));
        assertEquals("Incorrect verification code. Please try again.", Screens.topBarText());
        for (int i = 0; i < 6; i++) digits[i].setText(code.substring(i, i + 1));
        phone.verification(null);
        Wait.until(phone::isFinishing);
        // The nine typed digits are stored on the server with a +60 prefix.
        Wait.until(() -> serverUser("cat@dropp.example").get("phone_number").getAsString().equals("+60123456789"));

        // Resuming the login screen must leave it finishing once verification is done. Resuming
        // the launcher must start the naming screen, which next reads right after.
        login.pause().resume();
        assertTrue(login.get().isFinishing());
        launcher.pause().resume();
        UsernameAvatarActivity naming = Robolectric.buildActivity(UsernameAvatarActivity.class, next(launcher.get())).setup().get();
        type(naming, R.id.nameTxt, "Cat");
        naming.saveProfile(null);

        // The finished sign-up opens the explore-album screen. The server holds the SHA-256 hex of
        // the password, not the text.
        assertEquals(NewExploreAlbumActivity.class.getName(), next(naming).getComponent().getClassName());
        assertEquals("Cat", serverUser("cat@dropp.example").get("name").getAsString());
        assertEquals(Utilities.hash("secret1"), serverUser("cat@dropp.example").get("password").getAsString());
        assertEquals("Cat", User.getUser(naming).username);
        assertEquals("+60123456789", User.getUser(naming).phoneNo);
    }

    private static LoginActivity logIn(int signUpType, String email, String pwd) {
        // Builds LoginActivity from an explicit Intent carrying signUpType; the tests use 1 and 2.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("signUpType", signUpType)).setup().get();
        type(login, R.id.emailTxt, email);
        type(login, R.id.pwdTxt, pwd);
        // login is pressed only when a password is given, so logIn(type, "", "") just opens the
        // form for the test to use.
        if (pwd.length() > 0) login.login(null);
        return login;
    }

    @Test
    public void logInStoresTheUserAndOpensTheLandingScreen() {
        Screens.loggedInUser("ann@dropp.example", "Ann");
        // Clears the device's stored user, so the username and hash checked below can only come
        // from this log-in.
        User.removeUser(RuntimeEnvironment.getApplication());
        LoginActivity login = logIn(2, "ann@dropp.example", "secret1");

        assertEquals(Global.landingActivity.getName(), next(login).getComponent().getClassName());
        assertEquals("Ann", User.getUser(login).username);
        assertEquals(Utilities.hash("secret1"), User.getUser(login).pwd);
    }

    @Test
    public void logInRefusesEmptyFieldsAnInvalidEmailAndAWrongPassword() {
        Screens.loggedInUser("bob@dropp.example", "Bob");
        // Empty fields are caught on the device: the toast is read at once, with no wait for a
        // server reply.
        LoginActivity login = logIn(2, "", "");
        login.login(null);
        assertEquals("Please enter email and password", ShadowToast.getTextOfLatestToast());
        type(login, R.id.emailTxt, "not-an-email");
        type(login, R.id.pwdTxt, "secret");
        // The email format is also checked before the server is asked, again with no wait.
        login.login(null);
        assertEquals("Invalid email, Please enter a valid email", ShadowToast.getTextOfLatestToast());

        type(login, R.id.emailTxt, "bob@dropp.example");
        type(login, R.id.pwdTxt, "wrong-password");
        login.login(null);
        Wait.until(() -> Screens.topBarText().contains("incorrect"));
        assertEquals("Error, Email and password are incorrect, please try again", Screens.topBarText());
        // A refused log-in starts no activity.
        assertEquals(null, shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void forgotPasswordAsksTheServerToMailAKnownAddressOnly() {
        Screens.loggedInUser("eve@dropp.example", "Eve");
        LoginActivity login = logIn(2, "", "");
        login.forgotPassword(null);
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, next(login)).setup().get();

        type(forgot, R.id.forgotEmailTxt, "nobody@dropp.example");
        forgot.forgotPassword(null);
        // An unknown address gets this toast, and the screen stays open for another try.
        Wait.until(() -> "Oops, This email address is not registered with PHOTOAPP".equals(ShadowToast.getTextOfLatestToast()));
        type(forgot, R.id.forgotEmailTxt, "eve@dropp.example");
        forgot.forgotPassword(null);
        Wait.until(forgot::isFinishing);

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Password change request has been sent"));
        // Exactly one reset record exists, so the unknown address was never recorded.
        JsonArray resets = Backend.state().getAsJsonArray("password_resets");
        assertEquals(1, resets.size());
        assertEquals("eve@dropp.example", resets.get(0).getAsJsonObject().getAsJsonObject("fields").get("email").getAsString());
    }

    @Test
    public void privacyPolicyAndTermsShowTheServersPages() {
        // signUpType 1 is used here. Only the two links are tapped, so no log-in takes place.
        LoginActivity login = logIn(1, "", "");
        login.privacyPolicy(null);
        TermsNPolicyActivity privacy = Robolectric.buildActivity(TermsNPolicyActivity.class, next(login)).setup().get();
        assertEquals("Privacy Policy", ((TextView) privacy.findViewById(R.id.titleLbl)).getText().toString());
        // The WebView shadow only records the URL it was given, so page downloads that URL and the
        // check runs on the returned body.
        assertTrue(page(shadowOf((WebView) privacy.findViewById(R.id.webViewTerms)).getLastLoadedUrl()).contains("Privacy"));

        login.termsOfUse(null);
        TermsNPolicyActivity terms = Robolectric.buildActivity(TermsNPolicyActivity.class, next(login)).setup().get();
        assertEquals("Terms of Use", ((TextView) terms.findViewById(R.id.titleLbl)).getText().toString());
        assertTrue(page(shadowOf((WebView) terms.findViewById(R.id.webViewTerms)).getLastLoadedUrl()).contains("Terms"));
    }

    private static String page(String url) {
        try (Scanner s = new Scanner(new URL(url).openStream(), "UTF-8")) {
            // \A matches only at the start of input, so the single token is the whole stream.
            return s.useDelimiter("\\A").next();
        } catch (Exception e) {
            // Any failure, including a network error or an empty stream whose next throws, fails
            // the test with the URL as the message.
            throw new AssertionError(url, e);
        }
    }

    @Test
    public void changePasswordFromSettingsChecksTheFormThenOnlyTheNewPasswordLogsIn() {
        Screens.loggedInUser("dan@dropp.example", "Dan");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.changePassword(null);
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, next(settings)).setup().get();

        // Bad forms are refused with toasts and no wait. The checks run in this order: empty
        // fields, then the wrong old password, then mismatched new ones.
        change.updatePassword(null);
        assertEquals("Please enter your old and new passwords.", ShadowToast.getTextOfLatestToast());
        // The old password is wrong and the new ones also mismatch; only the old-password message
        // is expected, so that check comes first.
        change.oldPwdTxt.setText("wrong");
        change.newPwdTxt.setText("newpass1");
        change.confirmPwdTxt.setText("newpass2");
        change.updatePassword(null);
        assertEquals("Your current password is not correct", ShadowToast.getTextOfLatestToast());
        change.oldPwdTxt.setText("secret1");
        change.updatePassword(null);
        assertEquals("New Passwords dont match", ShadowToast.getTextOfLatestToast());
        // After all three refusals, the server still holds the hash of the original password.
        assertEquals(Utilities.hash("secret1"), serverUser("dan@dropp.example").get("password").getAsString());

        change.confirmPwdTxt.setText("newpass1");
        change.updatePassword(null);
        Wait.until(change::isFinishing);
        assertEquals("Password updated successfully", ShadowToast.getTextOfLatestToast());
        // The device's stored user gets the new hash as well as the server.
        assertEquals(Utilities.hash("newpass1"), User.getUser(change).pwd);

        // The old password now gets the incorrect-credentials message, while a fresh log-in with
        // the new one reaches the explore screen.
        logIn(2, "dan@dropp.example", "secret1");
        Wait.until(() -> Screens.topBarText().contains("incorrect"));
        assertEquals(NewExploreAlbumActivity.class.getName(), next(logIn(2, "dan@dropp.example", "newpass1")).getComponent().getClassName());
    }

    @Test
    public void feedbackIsStoredOnTheServerAndShowsThePointsItEarns() {
        Screens.loggedInUser("gus@dropp.example", "Gus");
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Empty feedback is refused with a plain text toast before any request is sent.
        feedback.sendFeedback(null);
        assertEquals("Please share your feedback :) Thank you.", ShadowToast.getTextOfLatestToast());

        feedback.feedbackTxt.setText("Lovely app");
        feedback.sendFeedback(null);
        // pointsAnimation sets a bare TextView as its toast's view, so this wait ends once the
        // points toast is the latest one.
        Wait.until(() -> ShadowToast.getLatestToast().getView() instanceof TextView);
        assertEquals("+100 pts", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        Wait.until(() -> Screens.topBarText().startsWith("Thank you"));

        JsonArray stored = Backend.state().getAsJsonArray("feedback");
        assertEquals(1, stored.size());
        assertEquals("Lovely app", stored.get(0).getAsJsonObject().getAsJsonObject("fields").get("text").getAsString());
        // The server credits the same 100 points that the toast showed.
        assertEquals(100, serverUser("gus@dropp.example").get("points").getAsInt());
    }

    @Test
    public void inviteFriendsMakesABranchLinkSendsItToTheServerAndSharesIt() throws Exception {
        // Branch keeps its instance, with an earlier test's context, in statics: start afresh as a new process would
        for (String[] f : new String[][]{{"Branch", "branchReferral_"}, {"PrefHelper", "prefHelper_"}, {"ServerRequestQueue", "SharedInstance"}, {"DeviceInfo", "thisInstance_"}}) {
            // Each pair names a class in io.branch.referral and a static field on it.
            // setAccessible lets the field be written whatever its declared access, and set with a
            // null target writes the static value.
            Field field = Class.forName("io.branch.referral." + f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // granted at install on a device
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        Screens.loggedInUser("hal@dropp.example", "Hal");
        Robolectric.buildActivity(LauncherActivity.class).setup();
        NewShareLinkToFriendActivity invite = Robolectric.buildActivity(NewShareLinkToFriendActivity.class).setup().get();
        EditText shown = (EditText) invite.findViewById(R.id.txt_link);
        // The shown link and the server's referral list fill in after the screen is set up, so the
        // test waits for both.
        Wait.until(() -> shown.length() > 0);
        Wait.until(() -> Backend.state().getAsJsonArray("referrals").size() == 1);

        String link = shown.getText().toString();
        // The shown link is a Branch short link. The same value is kept by Global and is stored in
        // the server's referral record.
        assertTrue(link, link.startsWith("https://api.branch.io/l/"));
        assertEquals(link, Global.getBranchReferrelResponseUrl(invite));
        JsonObject referral = Backend.state().getAsJsonArray("referrals").get(0).getAsJsonObject();
        assertEquals(link, referral.getAsJsonObject("fields").get("url").getAsString());
        // The Branch link request that the backend replacement received carries the first user's
        // email.
        assertTrue(Backend.state().getAsJsonArray("branch_links").toString().contains("hal@dropp.example"));

        invite.onClickShareLink(null);
        // Sharing starts a chooser whose wrapped Intent carries the link as EXTRA_TEXT.
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(link, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Hal logs out from the home menu; Ivy, next on the device, gets and shares a link of her own
        ((ListView) Robolectric.buildActivity(NewExploreAlbumActivity.class).setup().get().findViewById(R.id.menuListView)).performItemClick(null, 6, 6);
        // The next user's id is parsed to an int to compare with the user field of the referral
        // record.
        int ivy = Integer.parseInt(Screens.loggedInUser("ivy@dropp.example", "Ivy").userId);
        EditText ivysLink = (EditText) Robolectric.buildActivity(NewShareLinkToFriendActivity.class).setup().get().findViewById(R.id.txt_link);
        Wait.until(() -> Backend.state().getAsJsonArray("referrals").size() == 2);
        // The second user's link is non-empty and differs from the first, so the first user's link
        // is not shown again.
        assertTrue(ivysLink.getText().length() > 0 && !link.equals(ivysLink.getText().toString()));
        // The second referral is recorded under the new user's id, not under the user who logged
        // out.
        assertEquals(ivy, Backend.state().getAsJsonArray("referrals").get(1).getAsJsonObject().get("user").getAsInt());
    }

    @Test
    public void missionsListTheServersMissionsAndFillThePointsTable() {
        // No user is set up in this test. The list is expected to hold the server's two missions.
        MissionsActivity missions = Robolectric.buildActivity(MissionsActivity.class).setup().get();
        ListView list = (ListView) missions.findViewById(R.id.missionsListView);
        Wait.until(() -> list.getAdapter().getCount() == 2);

        // getView with a null convertView builds a fresh row, so the check does not depend on the
        // list having been laid out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Send us feedback", ((TextView) row.findViewById(R.id.descriptionLbl)).getText().toString());
        assertEquals("100 pts", ((TextView) row.findViewById(R.id.pointsLbl)).getText().toString());
        // Loading missions also fills Global.points, keyed by mission name, with each point value
        // stored as a string.
        assertEquals("30", Global.points.get("invite_friends"));
        assertEquals("100", Global.points.get("giving_feedback"));
    }
}
