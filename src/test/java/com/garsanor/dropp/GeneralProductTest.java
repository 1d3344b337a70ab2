/*
 * Drives the general product customiser for a T-shirt under Robolectric. A size, a colour and an
 * album picture are chosen, and the picture goes through the editor. Checkout must then hand
 * BillingInfoActivity the chosen size, the quantity, the unit price and a bitmap decoded from the
 * edited file. The second test checks that checkout is refused and the quantity held at one when
 * nothing has been chosen.
 */
package com.garsanor.dropp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;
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

/** The general product customiser (here a T-shirt), reached from the product's detail screen. */
@RunWith(AppTestRunner.class)
public class GeneralProductTest {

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

    private static PrintShopCustomizeGerneralProduct open() {
        return Prints.ready(Prints.customiser(PrintShopCustomizeGerneralProduct.class, "T-Shirt", "T-Shirt"));
    }

    @Test
    public void aSizeAndAnEditedPictureAreCheckedOut() {
        PrintShopCustomizeGerneralProduct screen = open();
        AdapterView<?> sizes = screen.findViewById(R.id.gridview_size);
        // Grid position 2 is the size that reaches checkout as "L"; performItemClick calls the
        // grid's listener with no row view.
        sizes.performItemClick(null, 2, 2);
        AdapterView<?> colors = screen.findViewById(R.id.gridview_color);
        // The first colour is picked; no colour value is asserted.
        colors.performItemClick(null, 0, 0);
        screen.btnMyAlbumClick(null);
        Prints.pickAlbumPicture(screen, 1);

        screen.btnEditedImage(null);
        // Prints.edit answers the editor request that btnEditedImage started and returns an intent
        // whose data path is the edited file.
        Intent edited = Prints.edit(screen);

        screen.btnNextClick(null);
        screen.btnQuantityAddClick(null);
        // Quantity 2 at a unit price of 42 shows as MYR84: the label shows the total, while
        // BillingInfoActivity.price keeps the unit price of 42.
        assertEquals("MYR84", ((TextView) screen.findViewById(R.id.txt_price)).getText().toString());
        screen.btnCheckOutClick(null);

        assertEquals(BillingInfoActivity.class.getName(), Prints.nextScreen(screen));
        assertEquals("116", BillingInfoActivity.pk);
        assertEquals("L", BillingInfoActivity.size);
        assertEquals(2, BillingInfoActivity.quantity);
        assertEquals("42", BillingInfoActivity.price);
        // The checked-out bitmap was decoded from the edited file's path, not from the album
        // picture.
        assertEquals(edited.getData().getPath(), shadowOf(BillingInfoActivity.orignal_image.get(0)).getCreatedFromPath());
    }

    @Test
    public void noCheckoutWithoutAPictureAndTheQuantityStaysAtLeastOne() {
        PrintShopCustomizeGerneralProduct screen = open();
        // With nothing chosen, checkout shows the toast asking for all three, and no activity
        // starts.
        screen.btnCheckOutClick(null);
        assertEquals("Please select Size, Color and Picture to continue.", ShadowToast.getTextOfLatestToast());
        screen.btnQuantityMinusClick(null);

        assertEquals("1", ((TextView) screen.findViewById(R.id.txt_quantity_count)).getText().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
