/*
 * Robolectric tests for the album screens, run against a backend replacement that is reset before
 * each test. Albums are either made through the screens or posted straight to the server with
 * AlbumsAndPictures.as under the current session cookie, then opened with openAlbum and followed
 * screen by screen with next. bobsAlbum switches the logged-in user to create an album owned by
 * someone else, so tests can see both the owner and the non-owner views. The text and row helpers
 * read a TextView's text from a view, an activity's window or a freshly built adapter row.
 */
package com.garsanor.dropp;

import static com.garsanor.dropp.testing.AlbumsAndPictures.as;
import static com.garsanor.dropp.testing.AlbumsAndPictures.current;
import static com.garsanor.dropp.testing.AlbumsAndPictures.next;
import static com.garsanor.dropp.testing.AlbumsAndPictures.openAlbum;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsanor.dropp.testing.AlbumsAndPictures;
import com.garsanor.dropp.testing.AppTestRunner;
import com.garsanor.dropp.testing.Backend;
import com.garsanor.dropp.testing.Screens;
import com.garsanor.dropp.testing.Wait;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Albums: create, edit, members, invite by email, report, another user's profile. */
@RunWith(AppTestRunner.class)
public class AlbumsTest {

    @Before
    public void reset() {
        Backend.reset();
    }

    @After
    public void tearDown() throws Exception {
        // @After runs this after each test, whether it passed or failed.
        AlbumsAndPictures.tearDown();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        // Searches from the decor view, so any view in the activity's window can be found.
        return text(a.getWindow().getDecorView(), id);
    }

    private static String row(ListView list, int position, int id) {
        // getView with no convertView inflates a fresh row, so the read does not depend on the
        // list being laid out.
        return text(list.getAdapter().getView(position, null, list), id);
    }

    @Test
    public void aNewAlbumIsOnTheServerAndInMyAlbums() {
        // The user id is kept to compare with the owner of the album the server stores.
        String me = Screens.loggedInUser("ann@dropp.example", "Ann").userId;
        MyAlbumsActivity myAlbums = Robolectric.buildActivity(MyAlbumsActivity.class).setup().get();
        myAlbums.createAlbum(null);
        CreateNewAlbumActivity create = next(myAlbums, CreateNewAlbumActivity.class);
        create.saveAlbum(null);
        // An empty name is refused on the device, and the message is read at once.
        assertEquals("Please enter the album name.", Screens.topBarText());
        ((EditText) create.findViewById(R.id.txtAlbumName)).setText("Beach");
        ((EditText) create.findViewById(R.id.txtAlbumCaption)).setText("Summer");
        ((CheckBox) create.findViewById(R.id.chkAlbumPrivate)).setChecked(true);
        ((EditText) create.findViewById(R.id.txtAlbumPasscode)).setText("1234");
        create.saveAlbum(null);
        // The next screen starts only after the save, so waiting for its Intent waits for the
        // request to finish.
        Wait.until(() -> shadowOf(create).peekNextStartedActivity() != null);

        JsonObject album = Backend.state().getAsJsonArray("albums").get(0).getAsJsonObject();
        assertEquals("Beach", album.get("name").getAsString());
        assertEquals(me, album.get("owner").getAsString());
        assertTrue(album.get("is_private").getAsBoolean());
        assertEquals("1234", album.get("passcode").getAsString());
        // The static viewFlag holds 102 after a create, and it is read before the detail screen is
        // built.
        assertEquals(102, AlbumDetailActivity.viewFlag);
        assertEquals("Beach", text(next(create, AlbumDetailActivity.class), R.id.albumNameLbl));

        // A fresh MyAlbums screen loads from the server, which now holds one album.
        MyAlbumsActivity again = Robolectric.buildActivity(MyAlbumsActivity.class).setup().get();
        ListView list = again.findViewById(R.id.albumsListView);
        Wait.until(() -> list.getAdapter().getCount() == 1);
        assertEquals("Beach", row(list, 0, R.id.albumNameLbl).trim());
    }

    @Test
    public void theOwnerEditsAnAlbum() {
        Screens.loggedInUser("ann@dropp.example", "Ann");
        // The album is made straight on the server as the logged-in user, skipping the create
        // screen; as returns the server's JSON for it.
        JsonObject made = as(Backend.sessionCookie, "POST", "v2/album/", "name=Beach&caption=Summer", null);
        ActivityController<AlbumDetailActivity> controller = openAlbum(made, 88);
        AlbumDetailActivity detail = controller.get();
        // In the owner's view, the report button is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.reportAlbumBtn).getVisibility());
        detail.editAlbum(null);
        CreateNewAlbumActivity edit = next(detail, CreateNewAlbumActivity.class);
        EditText name = edit.findViewById(R.id.txtAlbumName);
        assertEquals("Beach", name.getText().toString());
        name.setText("Beach 2017");
        edit.saveAlbum(null);
        Wait.until(edit::isFinishing);

        JsonObject album = Backend.state().getAsJsonArray("albums").get(0).getAsJsonObject();
        assertEquals("Beach 2017", album.get("name").getAsString());
        // The caption survives an edit that changed only the name.
        assertEquals("Summer", album.get("caption").getAsString());
        // Pausing and resuming the detail screen, as happens on returning from the edit screen,
        // must show the new name.
        controller.pause().resume();
        assertEquals("Beach 2017", text(detail, R.id.albumNameLbl));
    }

    /** Bob's album, with Ann (the device's user) as a member when joined; returns the album. */
    private static JsonObject bobsAlbum(boolean joined) {
        // The other owner is logged in only while posting. The device user is logged in
        // afterwards, so that user is never the owner.
        Screens.loggedInUser("bob@dropp.example", "Bob");
        JsonObject album = as(Backend.sessionCookie, "POST", "v2/album/", "name=Party", null);
        Screens.loggedInUser("ann@dropp.example", "Ann");
        // Joining is a POST to the album's collect endpoint, sent under the device user's cookie.
        if (joined) as(Backend.sessionCookie, "POST", "v2/album/" + album.get("pk").getAsString() + "/collect/", "", null);
        return album;
    }

    @Test
    public void membersAreListedAndAMemberLeaves() {
        ActivityController<AlbumDetailActivity> controller = openAlbum(bobsAlbum(true), 99);
        AlbumDetailActivity detail = controller.get();
        // a screen opened from here hands on another album; back on this one, members are still this album's
        current(as(Backend.sessionCookie, "POST", "v2/album/", "name=City", null));
        // Resuming must restore this album as current, so the member list below still belongs to
        // it.
        controller.pause().resume();
        detail.members(null);
        // The Intent is peeked before next takes it, so the members screen's result can be fed
        // back to the detail screen at the end.
        Intent started = shadowOf(detail).peekNextStartedActivityForResult().intent;
        MemberActivity members = next(detail, MemberActivity.class);
        GridView grid = members.findViewById(R.id.membersGridView);
        // A non-null first item means the server's members have arrived. The owner is listed
        // first, then the joined user.
        Wait.until(() -> grid.getAdapter().getItem(0) != null);
        assertEquals(2, grid.getAdapter().getCount());
        View bob = grid.getAdapter().getView(0, null, grid), ann = grid.getAdapter().getView(1, null, grid);
        assertEquals("Bob", text(bob, R.id.lbl_name));
        assertEquals("Ann", text(ann, R.id.lbl_name));
        // a member may only remove himself
        assertEquals(View.GONE, bob.findViewById(R.id.img_cancel).getVisibility());

        // Tapping the device user's own remove icon leaves the album, after which the server holds
        // no member records.
        ann.findViewById(R.id.img_cancel).performClick();
        Wait.until(members::isFinishing);
        assertEquals(0, Backend.state().getAsJsonArray("members").size());
        // receiveResult passes the members screen's result code and Intent to the detail screen,
        // which must then be finishing.
        shadowOf(detail).receiveResult(started, shadowOf(members).getResultCode(), shadowOf(members).getResultIntent());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void anInviteByEmailIsHeldOnTheServerAndAnEmptyEmailIsRefused() {
        Screens.loggedInUser("ann@dropp.example", "Ann");
        AlbumDetailActivity detail = openAlbum(as(Backend.sessionCookie, "POST", "v2/album/", "name=Beach", null), 88).get();
        detail.inviteByEmail(null);
        EmailRequestActivity invite = next(detail, EmailRequestActivity.class);
        // An empty address is refused before any request is made.
        invite.btnClickEmailRequest(null);
        assertEquals("Email is not valid.", Screens.topBarText());

        ((EditText) invite.findViewById(R.id.txt_email)).setText("carl@dropp.example");
        invite.btnClickEmailRequest(null);
        Wait.until(() -> Screens.topBarText().equals("Invitation sent."));
        JsonArray invitations = Backend.state().getAsJsonArray("invitations");
        assertEquals(1, invitations.size());
        assertEquals("carl@dropp.example", invitations.get(0).getAsJsonObject().getAsJsonObject("fields").get("email").getAsString());
    }

    @Test
    public void aReportOfAnAlbumIsHeldOnTheServer() {
        JsonObject album = bobsAlbum(false);
        AlbumDetailActivity detail = openAlbum(album, 99).get();
        // The album was not joined, and in this non-owner view the edit button is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.editAlbumBtn).getVisibility());
        detail.reportAlbum(null);
        ReportActivity report = next(detail, ReportActivity.class);
        ListView reasons = report.findViewById(R.id.reportListView);
        // Picks the reason at position 1, whose text the report stores as its description.
        reasons.performItemClick(null, 1, 1);
        report.sendReport(null);
        Wait.until(report::isFinishing);

        JsonObject fields = Backend.state().getAsJsonArray("reports").get(0).getAsJsonObject().getAsJsonObject("fields");
        assertEquals("album", fields.get("object_type").getAsString());
        assertEquals(album.get("pk").getAsString(), fields.get("object_pk").getAsString());
        assertEquals("Inappropiate content", fields.get("description").getAsString());
    }

    @Test
    public void anotherUsersProfileListsThatUsersAlbums() {
        AlbumDetailActivity detail = openAlbum(bobsAlbum(false), 99).get();
        detail.ownerProfile(null);
        // The Intent is taken so the profile screen is built from exactly what the detail screen
        // sent.
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<UserProfileActivity> controller = Robolectric.buildActivity(UserProfileActivity.class, intent).setup();
        UserProfileActivity profile = controller.get();
        ListView list = profile.findViewById(R.id.albumsListView);
        Wait.until(() -> list.getAdapter().getCount() == 1);
        assertEquals("Bob", text(profile, R.id.titleLbl));
        assertEquals("Party", row(list, 0, R.id.albumNameLbl).trim());

        // back from one of the albums, the albums tab is loaded again
        controller.pause().resume();
        // The list must refill to a single album and the albums tab must be visible again.
        Wait.until(() -> list.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.myAlbumsView).getVisibility());
        // both tabs tapped at once: each request takes its own loader away
        int loaders = ShadowDialog.getShownDialogs().size();
        profile.getMyUploads(null);
        profile.getMyAlbums(null);
        // Passes only when exactly two new dialogs appear and every shown dialog has been
        // dismissed.
        Wait.until(() -> ShadowDialog.getShownDialogs().size() == loaders + 2
                && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }
}
