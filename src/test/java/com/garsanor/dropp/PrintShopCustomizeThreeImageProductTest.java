/*
 * Drives the mug customiser from the print shop through to the billing screen against the backend
 * stub. Before each test a fresh user is signed up with a one-picture album. Each test opens the
 * customiser with Prints.customiser and fills it through its click handlers. It then checks either
 * the static fields BillingInfoActivity received or the toast that blocks checkout.
 */
package com.garsanor.dropp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AdapterView;
import android.widget.TextView;

import com.garsanor.dropp.Util.Global;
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

/** The mug, with one photo or three, from its product page to billing. */
@RunWith(AppTestRunner.class)
public class PrintShopCustomizeThreeImageProductTest {

    /**
     * URL of the album's one picture, as the server lists it; only the test that pre-selects a
     * photo to print reads it.
     */
    private String url;

    @Before
    public void reset() {
        // Must run first: it returns the backend to its seed, so the user signed up by an earlier
        // test is gone. Albums.signUp answers an existing e-mail with no pk, which loggedInUser
        // reads.
        Backend.reset();
        Screens.loggedInUser("ann@dropp.example", "Ann");
        // Posts with Backend.sessionCookie, which the calls in loggedInUser leave set, so it has
        // to follow them.
        url = AlbumsAndPictures.albumWithPictures(1).get(0);
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, failed or not, because each Robolectric test gets a new
        // application while these singletons would keep the old one.
        AlbumsAndPictures.tearDown();
    }

    private PrintShopCustomizeThreeImageProduct mug(String key) {
        // Goes from the print shop's Mug category and the named product, through the detail page's
        // Create button, to this customiser; it fails if another screen opens instead.
        return Prints.customiser(PrintShopCustomizeThreeImageProduct.class, "Mug", key);
    }

    private void checkOut(PrintShopCustomizeThreeImageProduct mug) {
        mug.btnCheckOutClick(null);
        // nextScreen waits for the started screen and also takes its intent off the queue, so a
        // later getNextStartedActivity no longer sees it.
        assertEquals(BillingInfoActivity.class.getName(), Prints.nextScreen(mug));
    }

    @Test
    public void aPhotoFromMyAlbumOnABlackMugGoesToBillingWithQuantityAndPrice() {
        PrintShopCustomizeThreeImageProduct mug = mug("Classic Mug");
        // Opens the My albums tab that pickAlbumPicture expects, then taps the single picture
        // once.
        mug.btnMyAlbumClick(null);
        Prints.pickAlbumPicture(mug, 1);
        ((AdapterView<?>) mug.findViewById(R.id.gridview_size)).performItemClick(null, 0, 0);
        ((AdapterView<?>) mug.findViewById(R.id.gridview_color)).performItemClick(null, 1, 1);
        mug.btnNextClick(null);
        // Two taps from the starting quantity of 1 give the 3 that billing receives.
        mug.btnQuantityAddClick(null);
        mug.btnQuantityAddClick(null);
        checkOut(mug);

        // The shown total is the quantity times the unit price passed to billing: 3 × 38 = 114.
        assertEquals("MYR114", ((TextView) mug.findViewById(R.id.txt_price)).getText().toString());
        assertEquals("Classic Mug", BillingInfoActivity.name);
        assertEquals("104", BillingInfoActivity.pk);
        assertEquals("#000000", BillingInfoActivity.color);
        assertEquals(3, BillingInfoActivity.quantity);
        assertEquals("38", BillingInfoActivity.price);
        // 600 is the width of the PNG that albumWithPictures uploaded, so the billing image is the
        // picked picture at that width.
        assertEquals(600, BillingInfoActivity.orignal_image.get(0).getWidth());
    }

    @Test
    public void aPictureChosenForPrintingArrivesPlacedAndChecksOut() {
        // Set before the screen opens, so the customiser starts with this picture already placed
        // and checkout needs no picking.
        Global.photoToPrint = url;
        PrintShopCustomizeThreeImageProduct mug = mug("Classic Mug");
        checkOut(mug);

        // The customiser is expected to clear the shared field once it has used it.
        assertNull(Global.photoToPrint);
        assertEquals("103", BillingInfoActivity.pk);
        assertEquals(1, BillingInfoActivity.quantity);
        assertEquals(600, BillingInfoActivity.orignal_image.get(0).getWidth());
    }

    @Test
    public void checkingOutNeedsAPhotoAndTheQuantityStaysAtLeastOne() {
        PrintShopCustomizeThreeImageProduct mug = mug("Classic Mug");
        // No photo is placed yet, so checkout only shows the toast.
        mug.btnCheckOutClick(null);
        assertEquals("Please picture to continue.", ShadowToast.getTextOfLatestToast());
        // 1 + 1 − 1 − 1 would give 0, but the count stops at 1 and the price stays at one unit.
        mug.btnQuantityAddClick(null);
        mug.btnQuantityMinusClick(null);
        mug.btnQuantityMinusClick(null);
        assertEquals("1", ((TextView) mug.findViewById(R.id.txt_quantity_count)).getText().toString());
        assertEquals("MYR35", ((TextView) mug.findViewById(R.id.txt_price)).getText().toString());

        // The refused checkout started no screen at all.
        assertNull(shadowOf(mug).getNextStartedActivity());
    }

    @Test
    public void aThreePhotoMugNeedsAllThreePhotos() {
        // The three-photo product: one picked picture is not enough to check out.
        PrintShopCustomizeThreeImageProduct mug = mug("3 Photo Mug");
        mug.btnMyAlbumClick(null);
        Prints.pickAlbumPicture(mug, 1);
        mug.btnCheckOutClick(null);
        assertEquals("Please picture to continue.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mug).getNextStartedActivity());

        // Two more picks of the same single album picture fill the other places, so one picture
        // may fill all three.
        mug.btnMyAlbumClick(null);
        Prints.pickAlbumPicture(mug, 1);
        mug.btnMyAlbumClick(null);
        Prints.pickAlbumPicture(mug, 1);
        checkOut(mug);
        assertEquals("105", BillingInfoActivity.pk);
        assertEquals(3, BillingInfoActivity.orignal_image.size());
    }
}
