/*
 * Tests the home screen and the screens it opens against the backend replacement. Users are signed
 * in through Screens, and server data is created with as() under each user's session cookie. The
 * activity under test is then built with Robolectric and checked through Wait.until once its
 * asynchronous replies arrive. Taps are judged by the activity they start and by the album
 * Album.getAlbum reads back. Server-side effects such as members, requests and notifications are
 * read as JSON from Backend.state(). Backend.reset() runs before every test, so counts and user
 * positions start from nothing.
 */
package com.garsanor.dropp;

import static com.garsanor.dropp.testing.AlbumsAndPictures.as;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garsanor.dropp.Model.Album;
import com.garsanor.dropp.Model.Notification;
import com.garsanor.dropp.testing.AlbumsAndPictures;
import com.garsanor.dropp.testing.AppTestRunner;
import com.garsanor.dropp.testing.Backend;
import com.garsanor.dropp.testing.Screens;
import com.garsanor.dropp.testing.Wait;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The home screen (NewExploreAlbumActivity) and the screens it hands on to, against the backend replacement. */
@RunWith(AppTestRunner.class)
public class HomeScreenTest {

    @Before
    public void reset() {
        Backend.reset();
    }

    @After
    public void tearDown() throws Exception {
        AlbumsAndPictures.tearDown();
    }

    private static String newAlbum(String cookie, String form) {
        // Posts the form under the given cookie and returns the new album's pk from the reply;
        // fields such as discoverable, is_private, lat and lng pass through as written.
        return as(cookie, "POST", "v2/album/", form, null).get("pk").getAsString();
    }

    private static String tapAlbum(NewExploreAlbumActivity home, ListView list, int position) {
        // The click leaves the tapped album on the device before starting AlbumDetailActivity, so
        // Album.getAlbum can report its pk after the intent is checked.
        list.performItemClick(null, position, position);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(AlbumDetailActivity.class.getName(), next.getComponent().getClassName());
        return Album.getAlbum(home).getAlbumPK();
    }

    @Test
    public void afterLogInTheFeedListsTheServersAlbumsAndATapOpensOne() {
        Screens.loggedInUser("bob@dropp.example", "Bob");
        // Two users make three albums between them; the album created with discoverable=false must
        // not reach the feed.
        String beach = newAlbum(Backend.sessionCookie, "name=Beach");
        newAlbum(Backend.sessionCookie, "name=Hidden&discoverable=false");
        Screens.loggedInUser("ann@dropp.example", "Ann");
        String mine = newAlbum(Backend.sessionCookie, "name=Mine");

        // as LoginActivity does before it opens Global.landingActivity
        NewExploreAlbumActivity.searchTerm = "";
        NewExploreAlbumActivity.selectedOption = 0;
        NewExploreAlbumActivity home = Robolectric.buildActivity(NewExploreAlbumActivity.class).setup().get();
        ListView list = home.findViewById(R.id.exploreListView);
        // Three rows: rows 1 and 2 hold the two discoverable albums, and the hidden one never
        // appears.
        Wait.until(() -> list.getAdapter().getCount() == 3);

        assertEquals("Mine", ((Album) list.getAdapter().getItem(1)).getAlbumName());
        assertEquals("Beach", ((Album) list.getAdapter().getItem(2)).getAlbumName());
        assertEquals(mine, tapAlbum(home, list, 1));
        // The signed-in user's own album Mine gives viewFlag 88, and the other user's Beach gives
        // 99.
        assertEquals(88, AlbumDetailActivity.viewFlag);
        assertEquals(beach, tapAlbum(home, list, 2));
        assertEquals(99, AlbumDetailActivity.viewFlag);
    }

    private static String opened(NewExploreAlbumActivity home) {
        // getShortClassName starts with a dot for classes in the app's package; removing dots
        // leaves the simple class name to compare.
        return shadowOf(home).getNextStartedActivity().getComponent().getShortClassName().replace(".", "");
    }

    @Test
    public void eachMenuItemAndButtonOpensItsScreen() {
        Screens.loggedInUser("ann@dropp.example", "Ann");
        NewExploreAlbumActivity home = Robolectric.buildActivity(NewExploreAlbumActivity.class).setup().get();
        ListView menu = home.findViewById(R.id.menuListView);
        // Index 0 is null and is skipped by the loop. Menu rows 1 to 5 each open the screen at the
        // same index, and rows 4 and 5 both open the terms screen.
        String[] screens = {null, "NewShareLinkToFriendActivity", "SettingsActivity", "FeedbackActivity", "TermsNPolicyActivity", "TermsNPolicyActivity"};
        for (int i = 1; i < screens.length; i++) {
            // The menu button is pressed before each row, and the menu list must be visible at
            // that moment.
            home.findViewById(R.id.btnMenu).performClick();
            assertEquals(View.VISIBLE, menu.getVisibility());
            menu.performItemClick(null, i, i);
            assertEquals(screens[i], opened(home));
        }
        // Row 5 was the last terms row tapped, so its address is what webUrl holds now.
        assertEquals("https://api.snapalbum.example/v2/term_of_use/?lang=en", TermsNPolicyActivity.webUrl);

        // buttons and targets pair by index, e.g. btnSearch must open SearchResultActivity.
        int[] buttons = {R.id.btnSearch, R.id.btnMyAlbums, R.id.btnProfile, R.id.btnNotifications, R.id.btnPrintShop, R.id.btnNearby, R.id.btnCreateAlbum};
        String[] targets = {"SearchResultActivity", "MyAlbumsActivity", "MyProfileActivity", "NotificationsActivity", "PrintShopActivity", "ExploreAlbumsActivity", "CreateNewAlbumActivity"};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(targets[i], opened(home));
        }

        home.findViewById(R.id.btnUploadPhotos).performClick();
        // The upload button starts a picker for a result. Returning OK with a file URI makes the
        // home screen open NewPictureActivity with that URI first in imagesUri.
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("/sdcard/a.jpg")));
        assertEquals("NewPictureActivity", opened(home));
        assertEquals("/sdcard/a.jpg", NewPictureActivity.imagesUri.get(0).toString());

        // Menu row 6 logs out: the launcher opens and no user is stored on the device any more.
        menu.performItemClick(null, 6, 6);
        assertEquals("LauncherActivity", opened(home));
        assertEquals(null, com.garsanor.dropp.Model.User.getUser(home));
    }

    private static String names(ListView list) {
        StringBuilder b = new StringBuilder();
        // Joins the album names with a semicolon after each, e.g. "Beach mine;Beach trip;".
        for (int i = 0; i < list.getAdapter().getCount(); i++) b.append(((Album) list.getAdapter().getItem(i)).getAlbumName()).append(";");
        return b.toString();
    }

    private static void search(SearchResultActivity screen, String text) {
        screen.searchTxt.setText(text);
        shadowOf(screen).setCurrentFocus(screen.searchTxt); // where the user types
        // The three done flags are cleared before the search, so the wait below ends only once
        // every tab has its reply to this search.
        screen.isPublicAlbumDone = screen.isMyAlbumDone = screen.isCollectionAlbumDone = false;
        screen.searchTxt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Wait.until(() -> screen.isPublicAlbumDone && screen.isMyAlbumDone && screen.isCollectionAlbumDone);
    }

    @Test
    public void aSearchFindsAlbumsByNameInEachTabAndAnEmptyResultSaysSo() {
        Screens.loggedInUser("bob@dropp.example", "Bob");
        String bob = Backend.sessionCookie;
        newAlbum(bob, "name=Beach trip");
        // One user makes a public match, a private undiscoverable match and a non-match. The
        // second user makes another match, asks to join the private album and is accepted. That
        // second user is signed in last, so the search runs as them.
        String party = newAlbum(bob, "name=Beach party&is_private=true&discoverable=false");
        newAlbum(bob, "name=Mountains");
        String annPk = Screens.loggedInUser("ann@dropp.example", "Ann").userId;
        String ann = Backend.sessionCookie;
        newAlbum(ann, "name=Beach mine");
        as(ann, "POST", "v2/privacy_request/", "album_id=" + party, null);
        as(bob, "PUT", "v2/privacy_request/accept", "album_id=" + party + "&user_id=" + annPk, null);

        SearchResultActivity screen = Robolectric.buildActivity(SearchResultActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.albumsListView);
        // a search sent again before its replies come shows the last one's albums alone
        shadowOf(screen).setCurrentFocus(screen.searchTxt);
        screen.searchTxt.setText("mountains");
        screen.searchTxt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        search(screen, "beach");
        // Public tab: the two discoverable matches; the private album and Mountains are left out.
        assertEquals("Beach mine;Beach trip;", names(list));
        screen.btnClickMyAlbums(null);
        // My albums tab: only the signed-in user's own match.
        assertEquals("Beach mine;", names(list));
        screen.btnClickCollective(null);
        // Collective tab: the private album joined through the accepted request; tapping it stores
        // that album and sets viewFlag 88.
        assertEquals("Beach party;", names(list));
        list.performItemClick(null, 0, 0);
        assertEquals(party, Album.getAlbum(screen).getAlbumPK());
        assertEquals(88, AlbumDetailActivity.viewFlag);

        search(screen, "desert");
        // A search that matches nothing shows the empty view and its message.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_empty).getVisibility());
        assertEquals("Sorry, no results found.", screen.lbl_empty.getText().toString());
    }

    /** The session cookie of the last user requestsForAnn signed up. */
    private static String lastAsker;

    /** The device user Ann owns a private album; Bob (and Carl) ask to join it. Returns the album pk. */
    private static String requestsForAnn(String... askers) {
        // Askers are signed in first, in argument order, so they fill the server's users from
        // position 0 on, which the later tests read back. The owner is signed in last and stays
        // the device user.
        String[] cookies = new String[askers.length];
        for (int i = 0; i < askers.length; i++) {
            Screens.loggedInUser(askers[i].toLowerCase() + "@dropp.example", askers[i]);
            // lastAsker ends as the last asker's cookie, so a test can act as that asker after the
            // owner has signed in.
            cookies[i] = lastAsker = Backend.sessionCookie;
        }
        Screens.loggedInUser("ann@dropp.example", "Ann");
        String secret = newAlbum(Backend.sessionCookie, "name=Secret&is_private=true");
        // Each asker posts a join request for the private album under their own cookie.
        for (String c : cookies) as(c, "POST", "v2/privacy_request/", "album_id=" + secret, null);
        return secret;
    }

    private static boolean serverHas(String list, String album, String user, String status) {
        for (JsonElement e : Backend.state().getAsJsonArray(list)) {
            JsonObject o = e.getAsJsonObject();
            // Album and user must both match; status is compared only when it is not null, e.g.
            // "denied" for a request, null for any membership.
            if (o.get("album").getAsString().equals(album) && o.get("user").getAsString().equals(user)
                    && (status == null || o.get("status").getAsString().equals(status))) return true;
        }
        return false;
    }

    @Test
    public void notificationsAreListedAndMarkedReadOnTheServer() {
        requestsForAnn("Bob");
        String beach = newAlbum(Backend.sessionCookie, "name=Beach");
        // One join request, then the same asker collects the owner's new album, so the owner has
        // two notifications.
        as(lastAsker, "POST", "v2/album/" + beach + "/collect/", null, null);
        NotificationsActivity screen = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.notificationsListView);
        Wait.until(() -> list.getAdapter().getCount() == 2);

        // The collect was made last and is row 0, above the older join request.
        assertEquals("Bob collected Beach", ((Notification) list.getAdapter().getItem(0)).getMessage());
        assertEquals("Bob asks to join Secret", ((Notification) list.getAdapter().getItem(1)).getMessage());
        // Opening the list marks every notification read on the server; this is polled because the
        // update arrives asynchronously.
        Wait.until(() -> !Backend.state().getAsJsonArray("notifications").toString().contains("\"read\":false"));

        list.performItemClick(null, 0, 0);
        assertEquals(AlbumDetailActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(beach, Album.getAlbum(screen).getAlbumPK());
        // an access request opens the requests tab
        list.performItemClick(null, 1, 1);
        ListView requests = screen.findViewById(R.id.requestsListView);
        // The access-request row switches to the requests tab, whose single row shows the asker's
        // name and the album.
        Wait.until(() -> requests.getAdapter().getCount() == 1);
        View row = requests.getAdapter().getView(0, null, requests);
        assertEquals("Bob", ((TextView) row.findViewById(R.id.requestNameLbl)).getText().toString());
        assertEquals("Album: Secret", ((TextView) row.findViewById(R.id.albumNameLbl)).getText().toString());
    }

    @Test
    public void anAcceptedRequestMakesTheRequesterAMemberAndADeniedOneDoesNot() {
        String secret = requestsForAnn("Bob", "Carl");
        // Users 0 and 1 are the two askers, in the order requestsForAnn signed them in.
        String bob = Backend.state().getAsJsonArray("users").get(0).getAsJsonObject().get("pk").getAsString();
        String carl = Backend.state().getAsJsonArray("users").get(1).getAsJsonObject().get("pk").getAsString();
        ActivityController<NotificationsActivity> notifications = Robolectric.buildActivity(NotificationsActivity.class).setup();
        // Switches the screen to its requests tab before the list is read.
        notifications.get().btnRequestOnClick(null);
        ListView requests = notifications.get().findViewById(R.id.requestsListView);
        Wait.until(() -> requests.getAdapter().getCount() == 2);

        // button5 accepts the first request: the asker becomes a member, the row goes and a
        // top-bar message confirms it.
        requests.getAdapter().getView(0, null, requests).findViewById(R.id.button5).performClick();
        Wait.until(() -> serverHas("members", secret, bob, null));
        Wait.until(() -> requests.getAdapter().getCount() == 1);
        assertEquals("Request accepted", Screens.topBarText());

        // the screen a push message opens lists the other request and denies it
        notifications.pause();
        RequestsActivity pushed = Robolectric.buildActivity(RequestsActivity.class).setup().get();
        ListView rest = pushed.findViewById(R.id.requestsListView);
        Wait.until(() -> rest.getAdapter().getCount() == 1);
        // button6 denies the remaining request: it is marked denied on the server, no membership
        // is made and the list empties.
        rest.getAdapter().getView(0, null, rest).findViewById(R.id.button6).performClick();
        Wait.until(() -> serverHas("requests", secret, carl, "denied"));
        assertEquals(false, serverHas("members", secret, carl, null));
        Wait.until(() -> rest.getAdapter().getCount() == 0);
    }

    @Test
    public void requestsAcceptedOneAfterAnotherEachRemoveTheirOwnRow() {
        String secret = requestsForAnn("Bob", "Carl", "Dan");
        NotificationsActivity screen = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        screen.btnRequestOnClick(null);
        ListView requests = screen.findViewById(R.id.requestsListView);
        // The wait also needs the third item loaded, so all three rows exist before any click.
        Wait.until(() -> requests.getAdapter().getCount() == 3 && requests.getAdapter().getItem(2) != null);

        // All three accepts are sent before any reply comes back. Each must remove its own row and
        // not a neighbour's, which the final wait for an empty list checks.
        for (int i = 0; i < 3; i++) {
            requests.getAdapter().getView(i, null, requests).findViewById(R.id.button5).performClick();
        }
        // Each asker, found by user position, must end up a member of the album.
        for (int u = 0; u < 3; u++) {
            String asker = Backend.state().getAsJsonArray("users").get(u).getAsJsonObject().get("pk").getAsString();
            Wait.until(() -> serverHas("members", secret, asker, null));
        }
        Wait.until(() -> requests.getAdapter().getCount() == 0);
    }

    @Test
    public void nearbyAlbumsAreFoundAtTheUsersLocationAndATapOpensOne() {
        Screens.loggedInUser("bob@dropp.example", "Bob");
        // Nine albums sit at one point close to the user and one sits far off; only the nine may
        // be listed.
        String harbour = newAlbum(Backend.sessionCookie, "name=Harbour&lat=3.1390&lng=101.6869");
        for (int i = 1; i <= 8; i++) newAlbum(Backend.sessionCookie, "name=Stall" + i + "&lat=3.1390&lng=101.6869");
        newAlbum(Backend.sessionCookie, "name=Far away&lat=5.4141&lng=100.3288");
        Screens.loggedInUser("ann@dropp.example", "Ann");
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled before the screen is built, and the location is delivered only
        // afterwards, so it reaches the running screen.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        ExploreAlbumsActivity screen = Robolectric.buildActivity(ExploreAlbumsActivity.class).setup().get();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(3.1400);
        here.setLongitude(101.6870);
        shadowOf(lm).simulateLocation(here);
        ListView list = screen.findViewById(R.id.albumsListView);
        // nine albums, newest first: header, empty row, an ad after the fourth and the eighth, then Harbour
        Wait.until(() -> list.getAdapter().getCount() == 13);
        StringBuilder rows = new StringBuilder();
        // Rows 0 and 1 are skipped. An ad row is recognised by its fbAdView, and any other row by
        // its album name.
        for (int i = 2; i < 13; i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.append(row.findViewById(R.id.fbAdView) != null ? "ad" : ((TextView) row.findViewById(R.id.albumNameLbl)).getText().toString().trim()).append(',');
        }
        assertEquals("Stall8,Stall7,Stall6,Stall5,ad,Stall4,Stall3,Stall2,Stall1,ad,Harbour,", rows.toString());

        // Row 12, the last, is Harbour, the oldest album; tapping it stores that album and sets
        // viewFlag 99.
        list.performItemClick(null, 12, 12);
        assertEquals(AlbumDetailActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(harbour, Album.getAlbum(screen).getAlbumPK());
        assertEquals(99, AlbumDetailActivity.viewFlag);
    }

    private static Intent push(String type, String data) {
        // Every message carries a sender, title and body. Only a typed message gets "extra", a
        // JSON string holding type and data, so a null type yields a message without it.
        Intent message = new Intent().putExtra("from", "sender").putExtra("title", "Dropp").putExtra("message", "Hello");
        JsonObject extra = new JsonObject();
        extra.addProperty("type", type);
        extra.addProperty("data", data);
        return type == null ? message : message.putExtra("extra", extra.toString());
    }

    @Test
    public void aPushMessageOfEachTypeOpensItsScreenAndRaisesTheHomeBadge() {
        Screens.loggedInUser("bob@dropp.example", "Bob");
        String pk = newAlbum(Backend.sessionCookie, "name=Beach");
        JsonObject album = as(Backend.sessionCookie, "GET", "v2/album/" + pk + "/", null, null);
        JsonObject data = new JsonObject();
        data.add("album", album);
        // The album as the server returns it, together with its user, forms the data every push
        // carries.
        data.add("user", album.get("user"));
        Screens.loggedInUser("ann@dropp.example", "Ann");
        NewExploreAlbumActivity home = Robolectric.buildActivity(NewExploreAlbumActivity.class).setup().get();
        NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);

        // A push with no type must open the same marketing screen as marketing_push.
        String[][] cases = {{null, "MarketingPushNotificationActivity"}, {"marketing_push", "MarketingPushNotificationActivity"},
                {"near_album_created", "ExploreAlbumsActivity"}, {"permission_request", "RequestsActivity"},
                {"new_image_contribution", "AlbumDetailActivity"}};
        for (String[] c : cases) {
            // Each push starts the listener service once. Notification 0 is read after every push,
            // so each push is expected to post under that id.
            Robolectric.buildService(MyGcmListenerService.class, push(c[0], data.toString())).create().startCommand(0, 1);
            // The notification's content intent is unwrapped to the intent it would start when
            // tapped.
            Intent tap = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
            assertEquals("com.garsanor.dropp." + c[1], tap.getComponent().getClassName());
        }
        // After the pushes, the pushed album is the one stored on the device.
        assertEquals(pk, Album.getAlbum(home).getAlbumPK());
        Wait.until(() -> home.lbl_badge.getVisibility() == View.VISIBLE);
        // Five pushes were received while the home screen was open, and its badge reads 5.
        assertEquals("5", home.lbl_badge.getText().toString());
    }
}
