/*
 * Robolectric tests of the sport flask customiser, reached by opening the "Sport Flask" product of
 * the "Sport Flask" category. Each test starts with a reset backend, a signed-in user and an album
 * from AlbumsAndPictures.albumWithPictures(1). The tests cover checkout to billing, wrapping of
 * the template arrows, and the checkout guard in one-photo and three-photo modes.
 */
package com.garsanor.dropp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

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

/** The sport flask, from its product page to billing. */
@RunWith(AppTestRunner.class)
public class PrintShopCustomizeFlaskTest {

    @Before
    public void reset() {
        Backend.reset();
        Screens.loggedInUser("ann@dropp.example", "Ann");
        AlbumsAndPictures.albumWithPictures(1);
    }

    @After
    public void tearDown() throws Exception {
        AlbumsAndPictures.tearDown();
    }

    private PrintShopCustomizeFlask flask() {
        return Prints.customiser(PrintShopCustomizeFlask.class, "Sport Flask", "Sport Flask");
    }

    @Test
    public void aPhotoFromMyAlbumOnTheFlaskGoesToBillingWithQuantityAndPrice() {
        PrintShopCustomizeFlask flask = flask();
        flask.btnMyAlbumClick(null);
        Prints.pickAlbumPicture(flask, 1);
        ((AdapterView<?>) flask.findViewById(R.id.gridview_size)).performItemClick(null, 0, 0);
        ((AdapterView<?>) flask.findViewById(R.id.gridview_color)).performItemClick(null, 0, 0);
        // The size and colour cells at position 0 are chosen just above; size 0 is the "500ml"
        // checked at billing.
        flask.btnNextClick(null);
        flask.btnQuantityAddClick(null);
        flask.btnCheckOutClick(null);

        assertEquals(BillingInfoActivity.class.getName(), Prints.nextScreen(flask));
        // The total is the unit price 49 times quantity 2, which gives "MYR98".
        assertEquals("MYR98", ((TextView) flask.findViewById(R.id.txt_price)).getText().toString());
        assertEquals("Sport Flask", BillingInfoActivity.name);
        assertEquals("118", BillingInfoActivity.pk);
        assertEquals("500ml", BillingInfoActivity.size);
        assertEquals(2, BillingInfoActivity.quantity);
        assertEquals("49", BillingInfoActivity.price);
        assertEquals(600, BillingInfoActivity.orignal_image.get(0).getWidth());
    }

    @Test
    public void theTemplateArrowsWrapAroundInOnePhotoMode() {
        PrintShopCustomizeFlask flask = flask();
        // Right lands on index 0, and left from 0 wraps round to index 2.
        flask.onClickRight(null);
        assertEquals(0, flask.current_selected_index);
        flask.onClickLeft(null);
        assertEquals(2, flask.current_selected_index);
    }

    @Test
    public void checkingOutNeedsEveryPhotoAndTheQuantityStaysAtLeastOne() {
        PrintShopCustomizeFlask flask = flask();
        // With no picture chosen, checkout shows a toast instead of starting billing.
        flask.btnCheckOutClick(null);
        assertEquals("Please picture to continue.", ShadowToast.getTextOfLatestToast());
        // Quantity goes 1 → 2 → 1, and the second minus leaves it at 1, so the label returns to
        // the unit price.
        flask.btnQuantityAddClick(null);
        flask.btnQuantityMinusClick(null);
        flask.btnQuantityMinusClick(null);
        assertEquals("1", ((TextView) flask.findViewById(R.id.txt_quantity_count)).getText().toString());
        assertEquals("MYR49", ((TextView) flask.findViewById(R.id.txt_price)).getText().toString());

        // In three-photo mode one picked picture is not enough: checkout shows the same toast and
        // starts nothing.
        flask.btnThreePhotoOnClick(null);
        flask.btnMyAlbumClick(null);
        Prints.pickAlbumPicture(flask, 1);
        flask.btnCheckOutClick(null);
        assertEquals("Please picture to continue.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(flask).getNextStartedActivity());
    }
}
