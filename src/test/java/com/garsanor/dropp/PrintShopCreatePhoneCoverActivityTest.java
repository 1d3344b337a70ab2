/*
 * Robolectric tests of the phone cover customiser. Each test reaches it through the catalogue and
 * the cover type at position 1, with a reset backend, a signed-in user and an album from
 * AlbumsAndPictures.albumWithPictures(1). The tests drive the screen's click handlers in order,
 * then read the price label and the static fields that BillingInfoActivity receives.
 */
package com.garsanor.dropp;

import static com.garsanor.dropp.testing.AlbumsAndPictures.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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

/** The phone cover: a cover type, a photo from one of my albums, a quantity, and on to billing. */
@RunWith(AppTestRunner.class)
public class PrintShopCreatePhoneCoverActivityTest {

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

    /**
     * Opens Phone Cover, picks the cover type at position 1 and returns the customiser; that
     * position yields the size "Model B" checked at billing.
     */
    private PrintShopCreatePhoneCoverActivity coverForModelB() {
        PrintShopPhotoCoverTypeSelectionActivity types = next(Prints.tapProduct("Phone Cover", "Phone Cover"), PrintShopPhotoCoverTypeSelectionActivity.class);
        ((AdapterView<?>) types.findViewById(R.id.gridViewprintshow)).performItemClick(null, 1, 1);
        return next(types, PrintShopCreatePhoneCoverActivity.class);
    }

    @Test
    public void anEditedPhotoFromMyAlbumOnTheChosenModelGoesToBillingWithQuantityAndPrice() {
        PrintShopCreatePhoneCoverActivity cover = coverForModelB();
        // Order matters: a picture is picked, edited and confirmed with Next before the quantity
        // is raised and checkout runs.
        cover.btnMyAlbumClick(null);
        Prints.pickAlbumPicture(cover, 1);
        cover.btnEditedImage(null);
        Prints.edit(cover);
        cover.btnNextClick(null);
        cover.btnQuantityAddClick(null);
        cover.btnCheckOutClick(null);
        assertEquals(BillingInfoActivity.class.getName(), Prints.nextScreen(cover));

        // The label shows the total: the unit price "45" times quantity 2 gives "MYR90", while
        // billing receives the unit price.
        assertEquals("MYR90", ((TextView) cover.findViewById(R.id.txt_price)).getText().toString());
        assertEquals("Phone Cover", BillingInfoActivity.name);
        assertEquals("102", BillingInfoActivity.pk);
        assertEquals("Model B", BillingInfoActivity.size);
        assertEquals(2, BillingInfoActivity.quantity);
        assertEquals("45", BillingInfoActivity.price);
        // The original image is written under the app's private files directory.
        assertTrue(cover._orignalImageUrl.startsWith(cover.getFilesDir().getPath()));
        assertEquals(600, BillingInfoActivity.orignal_image.get(0).getWidth());
    }

    @Test
    public void aPriceWithCentsIsMultipliedByTheQuantity() {
        PrintShopCreatePhoneCoverActivity cover = coverForModelB();
        // Sets the price of the currently selected key and colour to one with cents.
        PrintShopCreatePhoneCoverActivity.merchandDetail.getSizesWithDetailKey().get(cover.keyPostion).getSizesWithDetail().get(cover.colorPostion).setPrice("45.50");
        cover.btnQuantityAddClick(null);
        // 45.50 × 2 gives "MYR91.00": a price with cents shows two decimals, while whole prices
        // such as "MYR90" show none.
        assertEquals("MYR91.00", ((TextView) cover.findViewById(R.id.txt_price)).getText().toString());
    }

    @Test
    public void checkingOutNeedsAPhotoAndTheQuantityStaysAtLeastOne() {
        PrintShopCreatePhoneCoverActivity cover = coverForModelB();
        // With no picture chosen, Next and Check Out show the same toast and start no screen.
        cover.btnNextClick(null);
        assertEquals("Please select Size, Color and Picture to continue.", ShadowToast.getTextOfLatestToast());
        cover.btnCheckOutClick(null);
        assertEquals("Please select Size, Color and Picture to continue.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cover).getNextStartedActivity());
        // Quantity goes 1 → 2 → 1, and the second minus leaves it at 1; the price returns to the
        // unit price.
        cover.btnQuantityAddClick(null);
        cover.btnQuantityMinusClick(null);
        cover.btnQuantityMinusClick(null);
        assertEquals("1", ((TextView) cover.findViewById(R.id.txt_quantity_count)).getText().toString());
        assertEquals("MYR45", ((TextView) cover.findViewById(R.id.txt_price)).getText().toString());
    }
}
