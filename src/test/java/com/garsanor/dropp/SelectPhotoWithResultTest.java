/*
 * Checks SelectPhotoWithResultActivity as a picker started for a result. The static photo count
 * and select-all flag are set, and the screen is started with a pic_index extra. Pictures are then
 * chosen from the user's album. Done is refused until enough distinct pictures are picked; after
 * that the screen finishes with RESULT_OK, the chosen URLs and the same pic_index.
 */
package com.garsanor.dropp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;

import com.garsanor.dropp.testing.AlbumsAndPictures;
import com.garsanor.dropp.testing.AppTestRunner;
import com.garsanor.dropp.testing.Backend;
import com.garsanor.dropp.testing.Screens;
import com.garsanor.dropp.testing.Wait;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The photo picker the multi-photo print screens start for a result, as the photo book's page adapter starts it. */
@RunWith(AppTestRunner.class)
public class SelectPhotoWithResultTest {

    @Before
    public void reset() {
        // No user is signed in here; the test signs up its own before creating its album.
        Backend.reset();
    }

    @After
    public void tearDown() throws Exception {
        AlbumsAndPictures.tearDown();
    }

    @Test
    public void picturesFromMyAlbumAreReturnedOnceAllAreChosen() {
        Screens.loggedInUser("pat@dropp.example", "Pat");
        List<String> urls = AlbumsAndPictures.albumWithPictures(4);
        // With these settings, Done below refuses until four distinct pictures are chosen.
        SelectPhotoWithResultActivity.photo_quanity = 4;
        SelectPhotoWithResultActivity.isSelectAllPhotos = true;
        // The screen hands pic_index back in its result intent, checked as 3 at the end.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectPhotoWithResultActivity.class).putExtra("pic_index", 3);
        SelectPhotoWithResultActivity screen = Robolectric.buildActivity(SelectPhotoWithResultActivity.class, intent).setup().get();
        AdapterView<?> gallery = screen.findViewById(R.id.gridviewpictures);
        // The gallery's adapter is set asynchronously after setup, so the test waits for it before
        // switching tabs.
        Wait.until(() -> gallery.getAdapter() != null);
        screen.btnMyAlbumClick(null);
        AdapterView<?> albums = screen.findViewById(R.id.albumsListView);
        // The new user owns exactly the one album made above.
        Wait.until(() -> albums.getAdapter().getCount() == 1);
        albums.performItemClick(null, 0, 0);
        Wait.until(() -> gallery.getAdapter().getCount() == 4);
        // a picture picked twice counts once
        for (int position : new int[] {0, 1, 2, 2}) gallery.performItemClick(null, position, 0);
        screen.btnDone(null);
        // Positions 0, 1 and 2 give three distinct pictures out of four, so the top-bar toast asks
        // for one more.
        assertEquals("Please select 1 more photo(s)", Screens.topBarText());
        gallery.performItemClick(null, 3, 0);
        screen.btnDone(null);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The expected array is albumWithPictures's newest-first list, which matches gallery
        // positions 0 to 3 tapped in that order.
        assertArrayEquals(urls.toArray(new String[0]), shadowOf(screen).getResultIntent().getStringArrayExtra("pictures"));
        assertEquals(3, shadowOf(screen).getResultIntent().getIntExtra("pic_index", 0));
    }
}
