/*
 * Drives the four-photo canvas customiser under Robolectric against the backend replacement. Each
 * test signs a user in, seeds one album with one picture, and opens the customiser through the
 * product list's Create button. The tests then either fill all four slots and check out, or try to
 * check out with nothing picked. A finished checkout is judged by the static fields
 * BillingInfoActivity is handed, not by its screen.
 */
package com.garsanor.dropp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.garsanor.dropp.testing.AlbumsAndPictures;
import com.garsanor.dropp.testing.AppTestRunner;
import com.garsanor.dropp.testing.Backend;
import com.garsanor.dropp.testing.Prints;
import com.garsanor.dropp.testing.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** The canvas customiser (one or four photos), which the product list's Create button opens. */
@RunWith(AppTestRunner.class)
public class CanvasTest {

    @Before
    public void reset() {
        // Clearing the backend first stops the user and album made here from leaking into the next
        // test.
        Backend.reset();
        Screens.loggedInUser("pat@dropp.example", "Pat");
        AlbumsAndPictures.albumWithPictures(1);
    }

    @After
    public void tearDown() throws Exception {
        AlbumsAndPictures.tearDown();
    }

    private static PrintShopCreateCanvasActivity openForFourPhotos() {
        PrintShopSelectItemActivity select = Prints.tapProduct("Canvas", "Canvas multiple");
        shadowOf(select).getNextStartedActivity(); // the product page the tap opened; Create goes on from the list
        // The product page's intent has been consumed, so the next started activity is the one
        // Create opens, which AlbumsAndPictures.next expects to be the canvas customiser.
        select.btnCreateClick(null);
        return Prints.ready(AlbumsAndPictures.next(select, PrintShopCreateCanvasActivity.class));
    }

    @Test
    public void fourPicturesFromMyAlbumAreCheckedOut() {
        PrintShopCreateCanvasActivity screen = openForFourPhotos();
        // Each pass fills one slot with the same album picture, so all four slots hold a picture
        // by checkout.
        for (int slot = 0; slot < 4; slot++) {
            screen.btnMyAlbumClick(null);
            Prints.pickAlbumPicture(screen, 1);
        }
        screen.btnNextClick(null);
        // The quantity starts at one, so one add gives the 2 asserted below; 110 is the unit
        // price, not multiplied by the quantity.
        screen.btnQuantityAddClick(null);
        screen.btnCheckOutClick(null);

        assertEquals(BillingInfoActivity.class.getName(), Prints.nextScreen(screen));
        assertEquals("111", BillingInfoActivity.pk);
        assertEquals("Canvas 4 Photos", BillingInfoActivity.name);
        assertEquals(2, BillingInfoActivity.quantity);
        assertEquals("110", BillingInfoActivity.price);
        assertEquals(4, BillingInfoActivity.orignal_image.size());
        // A stream-created bitmap in the fourth slot shows that the picked picture was read in for
        // the last slot too.
        assertNotNull(shadowOf(BillingInfoActivity.orignal_image.get(3)).getCreatedFromStream());
    }

    @Test
    public void noCheckoutWithoutAPictureAndTheQuantityStaysAtLeastOne() {
        PrintShopCreateCanvasActivity screen = openForFourPhotos();
        // Checking out before any picture is picked only shows the toast and starts no activity.
        screen.btnCheckOutClick(null);
        assertEquals("Please select Size, Color and Picture to continue.", ShadowToast.getTextOfLatestToast());
        // Minus at quantity one must leave it at one.
        screen.btnQuantityMinusClick(null);

        assertEquals("1", ((TextView) screen.findViewById(R.id.txt_quantity_count)).getText().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
