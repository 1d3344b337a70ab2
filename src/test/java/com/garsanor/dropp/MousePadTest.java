/*
 * Drives the mouse pad customiser against a freshly reset backend, with a logged-in user and an
 * album holding one picture. A picture picked from the album, or one handed in through
 * Global.photoToPrint, reaches the billing screen with its price, quantity and product key. A
 * picture that can't be downloaded, or no picture at all, keeps checkout from starting. Each test
 * opens the screen through Prints helpers, then chooses, then checks out, and reads the result
 * from BillingInfoActivity's static fields.
 */
package com.garsanor.dropp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.garsanor.dropp.Util.Global;
import com.garsanor.dropp.testing.AlbumsAndPictures;
import com.garsanor.dropp.testing.AppTestRunner;
import com.garsanor.dropp.testing.Backend;
import com.garsanor.dropp.testing.Prints;
import com.garsanor.dropp.testing.Screens;
import com.garsanor.dropp.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** The mouse pad customiser, reached from the product's detail screen. */
@RunWith(AppTestRunner.class)
public class MousePadTest {

    /**
     * URL of the album's only picture, set before each test; tests either pick it in the screen or
     * place it in Global.photoToPrint.
     */
    private String url;

    @Before
    public void reset() {
        Backend.reset();
        Screens.loggedInUser("pat@dropp.example", "Pat");
        // albumWithPictures(1) returns a list of one URL, so index 0 is the whole album.
        url = AlbumsAndPictures.albumWithPictures(1).get(0);
    }

    @After
    public void tearDown() throws Exception {
        AlbumsAndPictures.tearDown();
    }

    private static PrintShopCustomizeMouseProduct open() {
        return Prints.ready(Prints.customiser(PrintShopCustomizeMouseProduct.class, "Mouse Pad", "Mouse Pad"));
    }

    @Test
    public void aPictureFromMyAlbumIsPlacedAndCheckedOut() {
        PrintShopCustomizeMouseProduct screen = open();
        screen.btnMyAlbumClick(null);
        Prints.pickAlbumPicture(screen, 1);
        screen.btnNextClick(null);
        // One tap up from 1 makes the quantity 2; with the unit price "25" asserted at billing,
        // the label reads MYR50 (2 × 25).
        screen.btnQuantityAddClick(null);
        assertEquals("MYR50", ((TextView) screen.findViewById(R.id.txt_price)).getText().toString());
        screen.btnCheckOutClick(null);

        assertEquals(BillingInfoActivity.class.getName(), Prints.nextScreen(screen));
        assertEquals("119", BillingInfoActivity.pk);
        assertEquals("Mouse Pad", BillingInfoActivity.name);
        assertEquals(2, BillingInfoActivity.quantity);
        assertEquals("25", BillingInfoActivity.price);
        assertNotNull(shadowOf(BillingInfoActivity.orignal_image.get(0)).getCreatedFromStream());
    }

    @Test
    public void aPictureChosenForPrintingArrivesPlaced() {
        // Setting this before the screen opens gives the screen its picture with no album step, so
        // checkout can go straight through; the screen clears the field, as checked below.
        Global.photoToPrint = url;
        PrintShopCustomizeMouseProduct screen = open();
        screen.btnCheckOutClick(null);

        assertEquals(BillingInfoActivity.class.getName(), Prints.nextScreen(screen));
        assertNull(Global.photoToPrint);
        assertNotNull(shadowOf(BillingInfoActivity.orignal_image.get(0)).getCreatedFromStream());
    }

    @Test
    public void aPictureThatCannotBeDownloadedIsNotCheckedOut() {
        // The renamed file isn't on the backend, so loading it fails; the toast is polled for up
        // to 30000 ms rather than asserted at once.
        Global.photoToPrint = url.replace(".jpg", "_gone.jpg");
        PrintShopCustomizeMouseProduct screen = open();
        screen.btnCheckOutClick(null);

        Wait.until(() -> "Could not load the picture. Please try again.".equals(ShadowToast.getTextOfLatestToast()), 30000);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void noCheckoutWithoutAPictureAndTheQuantityStaysAtLeastOne() {
        PrintShopCustomizeMouseProduct screen = open();
        screen.btnCheckOutClick(null);
        assertEquals("Please select Size, Color and Picture to continue.", ShadowToast.getTextOfLatestToast());
        // Minus at quantity 1 must leave it at 1, the floor checked below.
        screen.btnQuantityMinusClick(null);

        assertEquals("1", ((TextView) screen.findViewById(R.id.txt_quantity_count)).getText().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
