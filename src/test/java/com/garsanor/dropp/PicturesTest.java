/*
 * Exercises picture flows against a fake backend that is reset before each test. The flows are
 * picking two gallery photos into an album and uploading them with captions, sharing a photo from
 * home into a chosen or a nearby album, resuming uploads when connectivity returns, and liking,
 * reporting and deleting a picture. The screens start UploadingPhotoService; the tests build and
 * run it by hand through runUploads, then read the backend's JSON state to see what arrived.
 * Helpers fake the media store that the picker flow queries and open an album's first picture for
 * the detail tests.
 */
package com.garsanor.dropp;

import static com.garsanor.dropp.testing.AlbumsAndPictures.as;
import static com.garsanor.dropp.testing.AlbumsAndPictures.next;
import static com.garsanor.dropp.testing.AlbumsAndPictures.openAlbum;
import static com.garsanor.dropp.testing.AlbumsAndPictures.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garsanor.dropp.Adapter.AlbumDetailGridAdapter;
import com.garsanor.dropp.Model.Album;
import com.garsanor.dropp.Model.Picture;
import com.garsanor.dropp.Util.UploadingPhotoService;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaStore;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Pictures: upload with captions, share from home into an album, like, delete; the upload service. */
@RunWith(AppTestRunner.class)
public class PicturesTest {

    @Before
    public void reset() {
        Backend.reset();
    }

    @After
    public void tearDown() throws Exception {
        AlbumsAndPictures.tearDown();
    }

    /** The device's media store, holding the given files (the gallery's photos) with a stand-in thumbnail. */
    private static void inMediaStore(String... paths) {
        List<String> files = Arrays.asList(paths);
        // The provider answers queries under the "media" authority by matching args[0] against the
        // given paths: a match returns one row whose _id is the path's 1-based position, anything
        // else an empty cursor. For example, inMediaStore(one, two) gives _id 2 for two.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor c = new MatrixCursor(new String[]{"_id"});
                if (files.contains(args[0])) c.addRow(new Object[]{files.indexOf(args[0]) + 1});
                return c;
            }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String s, String[] a) { return 0; }
            public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
        // Thumbnail requests made through MediaStore get this 96×96 ARGB bitmap.
        ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888));
    }

    /** Runs the upload service the screen started, until it stops itself. */
    private static void runUploads(Activity from) {
        // Takes the service intent the screen queued; the class check fails the test if the screen
        // started some other service.
        Intent started = shadowOf(from).getNextStartedService();
        assertEquals(UploadingPhotoService.class.getName(), started.getComponent().getClassName());
        // Building the service from the screen's own intent gives it the same extras;
        // startCommand(0, 1) passes no flags and start id 1.
        UploadingPhotoService service = Robolectric.buildService(UploadingPhotoService.class, started).create().startCommand(0, 1).get();
        // The service stops itself once its batch is done, so that is the signal that every upload
        // was sent; the wait is capped at 30000 ms.
        Wait.until(() -> shadowOf(service).isStoppedBySelf(), 30000);
    }

    private static JsonArray serverPictures() {
        // Backend.state() is the fake server's JSON; tests read its "pictures" array by index to
        // match captions to photos.
        return Backend.state().getAsJsonArray("pictures");
    }

    @Test
    public void twoPhotosWithCaptionsAreUploadedIntoTheAlbumAndShownInTheGrid() throws Exception {
        Screens.loggedInUser("ann@dropp.example", "Ann");
        // The album is created straight on the backend with the session cookie, so the screen
        // under test starts from an existing album.
        JsonObject album = as(Backend.sessionCookie, "POST", "v2/album/", "name=Beach", null);
        ActivityController<AlbumDetailActivity> controller = openAlbum(album, 88);
        AlbumDetailActivity detail = controller.get();

        String one = photo("one.png"), two = photo("two.png");
        // The two photos are registered before the pick result is delivered, so any media store
        // lookup the screen makes finds an id for each.
        inMediaStore(one, two);
        detail.addPhotos(null);
        Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
        // Two photos come back as ClipData, the multi-select form of a picker result; the first
        // item rides on newRawUri with an empty label, and the second is added to it.
        ClipData picked = ClipData.newRawUri("", Uri.fromFile(new File(one)));
        picked.addItem(new ClipData.Item(Uri.fromFile(new File(two))));
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, result);

        UploadPictureWithCaptionGallery captions = next(detail, UploadPictureWithCaptionGallery.class);
        // The caption screen loads its grid asynchronously; typing before the adapter exists could
        // target a page that isn't set up.
        Wait.until(() -> captions.gridView.getAdapter() != null);
        EditText caption = captions.findViewById(R.id.txtCaption);
        caption.setText("Sunset");
        // The caption field is shared between pages; waiting for currentIndex to become 1 makes
        // sure "Waves" goes to the second photo and doesn't overwrite "Sunset".
        captions.mViewPager.setCurrentItem(1);
        Wait.until(() -> captions.currentIndex == 1);
        caption.setText("Waves");
        captions.btnUploadClick(null);
        // Cycling the album screen through pause and resume runs its resume path again, after
        // which runUploads expects the upload service to have been started.
        controller.pause().resume();
        runUploads(detail);

        JsonArray pictures = serverPictures();
        // Both photos land, with captions in page order, and the second carries the album's pk.
        assertEquals(2, pictures.size());
        assertEquals("Sunset", pictures.get(0).getAsJsonObject().get("caption").getAsString());
        assertEquals("Waves", pictures.get(1).getAsJsonObject().get("caption").getAsString());
        assertEquals(album.get("pk").getAsInt(), pictures.get(1).getAsJsonObject().get("album").getAsInt());
        ListAdapter grid = ((GridView) detail.findViewById(R.id.picturesGridView)).getAdapter();
        // Grid items begin as local file entries; waiting until item 1 isn't from a file means the
        // grid has swapped in the server's copies.
        Wait.until(() -> !((Picture) grid.getItem(1)).getIsFromFile());
        assertFalse(((Picture) grid.getItem(0)).getIsFromFile());
        assertEquals("Waves", ((Picture) grid.getItem(1)).getPictureCaption());

        // closed, the album lets its grid go: the grid's receiver is no longer registered
        Field receiver = AlbumDetailGridAdapter.class.getDeclaredField("mRegistrationBroadcastReceiver");
        // Reflection reads the adapter's private receiver and LocalBroadcastManager's private
        // receiver map, because neither exposes whether a receiver is registered.
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        receiver.setAccessible(true);
        receivers.setAccessible(true);
        // The receiver is captured before destroy so the lookup afterwards checks the very same
        // object.
        Object gridReceiver = receiver.get(detail.gridAdapter);
        controller.destroy();
        assertFalse(((Map<?, ?>) receivers.get(LocalBroadcastManager.getInstance(detail))).containsKey(gridReceiver));
    }

    @Test
    public void newPhotosSharedFromHomeGoIntoAnExistingAlbum() {
        Screens.loggedInUser("ann@dropp.example", "Ann");
        JsonObject album = as(Backend.sessionCookie, "POST", "v2/album/", "name=Beach", null);
        // NewPictureActivity reads its photos and current index from these static fields, so they
        // are set before the screen is built, as a share from home would set them.
        NewPictureActivity.imagesUri = new ArrayList<>(Arrays.asList(Uri.parse(photo("one.png"))));
        NewPictureActivity.pictureIndex = 0;
        NewPictureActivity share = Robolectric.buildActivity(NewPictureActivity.class).setup().get();
        ((EditText) share.findViewById(R.id.txtCaption)).setText("Hello");
        share.myALbums(null);
        AssignAlbumActivity assign = next(share, AssignAlbumActivity.class);
        ListView albums = assign.findViewById(R.id.albumsListView);
        // With one album created the list shows two rows, so the album sits at position 1, the row
        // tapped next.
        Wait.until(() -> albums.getAdapter().getCount() == 2);
        albums.performItemClick(null, 1, 1);
        AlbumDetailActivity detail = next(assign, AlbumDetailActivity.class);
        // The assign flow opens the album screen with view flag 102.
        assertEquals(102, AlbumDetailActivity.viewFlag);
        runUploads(detail);

        JsonObject picture = serverPictures().get(0).getAsJsonObject();
        assertEquals("Hello", picture.get("caption").getAsString());
        assertEquals(album.get("pk").getAsInt(), picture.get("album").getAsInt());
    }

    @Test
    public void newPhotosSharedFromHomeGoIntoTheFirstNearbyAlbum() {
        Screens.loggedInUser("ann@dropp.example", "Ann");
        // Both albums are within about 115 m of the position simulated below (0.0009° and 0.0010°
        // of latitude, about 100 m and 111 m, plus about 11 m of longitude), so both are listed as
        // nearby.
        as(Backend.sessionCookie, "POST", "v2/album/", "name=Harbour&lat=3.1391&lng=101.6869", null);
        String market = as(Backend.sessionCookie, "POST", "v2/album/", "name=Night Market&lat=3.1390&lng=101.6869", null).get("pk").getAsString();
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // GPS is marked enabled so that provider counts as on when the screen checks it or listens
        // to it.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        NewPictureActivity.imagesUri = new ArrayList<>(Arrays.asList(Uri.parse(photo("one.png"))));
        NewPictureActivity.pictureIndex = 0;
        NewPictureActivity share = Robolectric.buildActivity(NewPictureActivity.class).setup().get();
        share.albumNearby(null);
        AssignAlbumActivity assign = next(share, AssignAlbumActivity.class);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(3.1400);
        here.setLongitude(101.6870);
        // The location is simulated only once the assign screen is open, so it reaches the
        // listener that screen registered.
        shadowOf(lm).simulateLocation(here);
        ListView albums = assign.findViewById(R.id.albumsListView);
        // Three rows: the two nearby albums plus one other row, which puts the first album row at
        // position 1.
        Wait.until(() -> albums.getAdapter().getCount() == 3);

        albums.performItemClick(null, 1, 1);
        next(assign, AlbumDetailActivity.class);
        // The album the assign screen stored must be Night Market, the later of the two albums
        // created.
        assertEquals(market, Album.getAlbum(assign).getAlbumPK());
    }

    @Test
    public void pendingUploadsStartAgainWhenTheNetworkComesBack() throws Exception {
        Screens.loggedInUser("ann@dropp.example", "Ann");
        AlbumsAndPictures.current(as(Backend.sessionCookie, "POST", "v2/album/", "name=Beach", null));
        // as UploadPictureWithCaptionGallery hands the photo over
        HashMap<String, String> image = new HashMap<>();
        image.put("image", photo("one.png"));
        image.put("caption", "Offline");
        image.put("thumbnil_path", image.get("image"));
        // Each map uses the keys the album screen reads: the photo path, its caption and a
        // thumbnail path, with the photo reused as its own thumbnail.
        AlbumDetailActivity.imageDetail = new ArrayList<>(Arrays.asList(image));
        // Building the album screen with this pending batch makes it start the upload service,
        // whose intent is taken from it below.
        AlbumDetailActivity detail = Robolectric.buildActivity(AlbumDetailActivity.class).setup().get();

        // the network goes before the service runs: it gives the batch up (the screens stay untouched meanwhile)
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved so it can be restored after the offline attempt.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the device look offline to the service.
        shadowOf(cm).setActiveNetworkInfo(null);
        UploadingPhotoService service = Robolectric.buildService(UploadingPhotoService.class, shadowOf(detail).getNextStartedService()).create().startCommand(0, 1).get();
        // The worker thread and timer are private, so they are reached by reflection. Joining the
        // thread waits out the offline attempt, and polling until timer is null waits for the
        // service to stop scheduling, so restoring the network can't race with that attempt.
        Field timer = UploadingPhotoService.class.getDeclaredField("timer"), thread = UploadingPhotoService.class.getDeclaredField("thread");
        timer.setAccessible(true);
        thread.setAccessible(true);
        ((Thread) thread.get(service)).join();
        while (timer.get(service) != null) Thread.sleep(10);
        shadowOf(cm).setActiveNetworkInfo(online);
        // Nothing reached the server while offline.
        assertEquals(0, serverPictures().size());

        // The connectivity broadcast wakes the service, which uploads the pending photo and then
        // stops itself.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Wait.until(() -> shadowOf(service).isStoppedBySelf(), 30000);
        assertEquals("Offline", serverPictures().get(0).getAsJsonObject().get("caption").getAsString());
    }

    /** Opens the first picture of the album from its grid, as the album screen does. */
    private static PictureDetailActivity firstPicture(JsonObject album, int viewFlag) {
        AlbumDetailActivity detail = openAlbum(album, viewFlag).get();
        GridView grid = detail.findViewById(R.id.picturesGridView);
        // The grid fills asynchronously; tapping before item 0 exists would open nothing.
        Wait.until(() -> grid.getAdapter().getItem(0) != null);
        grid.performItemClick(null, 0, 0);
        // as on a device; Robolectric leaves it null and Fresco's SoLoader needs it
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = "/nonexistent";
        return next(detail, PictureDetailActivity.class);
    }

    @Test
    public void anotherUsersPictureIsLikedUnlikedAndReportedButNotDeleted() {
        Screens.loggedInUser("bob@dropp.example", "Bob");
        JsonObject album = as(Backend.sessionCookie, "POST", "v2/album/", "name=Party", null);
        // Bob uploads a picture into his own album, so when Ann logs in afterwards the detail
        // screen shows another user's picture.
        as(Backend.sessionCookie, "POST", "v2/album/" + album.get("pk").getAsString() + "/images/", "Cake", AlbumsAndPictures.png());
        // loggedInUser returns the session, whose userId is later compared with the like's user.
        String ann = Screens.loggedInUser("ann@dropp.example", "Ann").userId;
        PictureDetailActivity picture = firstPicture(album, 99);

        // The first tap adds one like by Ann, shown as "1 like".
        picture.likeImage(null);
        Wait.until(() -> Backend.state().getAsJsonArray("likes").size() == 1);
        assertEquals(ann, Backend.state().getAsJsonArray("likes").get(0).getAsJsonObject().get("user").getAsString());
        assertEquals("1 like", ((TextView) picture.findViewById(R.id.lblLikeCount)).getText().toString());

        // A second tap removes the like; with zero likes the count label is hidden rather than
        // showing 0.
        picture.likeImage(null);
        Wait.until(() -> Backend.state().getAsJsonArray("likes").size() == 0);
        assertEquals(View.INVISIBLE, picture.findViewById(R.id.lblLikeCount).getVisibility());

        // Deleting another user's picture is refused with a dialog and sends no request.
        picture.onClickDeleteImage(null);
        assertEquals("You can only delete your own photos.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        picture.menu(null);
        // Item 1 of the menu dialog opens the report screen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ReportActivity report = next(picture, ReportActivity.class);
        ListView reasons = report.findViewById(R.id.reportListView);
        assertEquals("I dont like this photo", reasons.getItemAtPosition(0));
        // The first reason is selected before sending; the screen finishes once the report has
        // gone.
        reasons.performItemClick(null, 0, 0);
        report.sendReport(null);
        Wait.until(report::isFinishing);
        // The report's fields record the object type "picture" and, as object_pk, the reported
        // picture's id.
        JsonObject fields = Backend.state().getAsJsonArray("reports").get(0).getAsJsonObject().getAsJsonObject("fields");
        assertEquals("picture", fields.get("object_type").getAsString());
        assertEquals(serverPictures().get(0).getAsJsonObject().get("id").getAsString(), fields.get("object_pk").getAsString());
    }

    @Test
    public void theOwnerDeletesAPicture() {
        Screens.loggedInUser("ann@dropp.example", "Ann");
        JsonObject album = as(Backend.sessionCookie, "POST", "v2/album/", "name=Beach", null);
        as(Backend.sessionCookie, "POST", "v2/album/" + album.get("pk").getAsString() + "/images/", "Sand", AlbumsAndPictures.png());
        PictureDetailActivity picture = firstPicture(album, 88);

        // For the owner, delete asks for confirmation; the positive button sends the delete, and
        // the screen finishes and sets AlbumDetailActivity.refreshAlbum.
        picture.onClickDeleteImage(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(picture::isFinishing);
        assertEquals(0, serverPictures().size());
        assertTrue(AlbumDetailActivity.refreshAlbum);
    }
}
