package com.garsanor.dropp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.garsanor.dropp.Util.Utilities;
import com.garsanor.dropp.testing.AppTestRunner;
import com.garsanor.dropp.testing.Backend;
import com.garsanor.dropp.testing.Issue9bPrints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The canvas customiser (one or four photos), as PrintShopSelectItemActivity's Create button opens it. */
@RunWith(AppTestRunner.class)
public class CanvasTest {

    @Before
    public void reset() {
        Backend.reset();
        Issue9bPrints.albumWithPicture("pat@dropp.example");
    }

    @After
    public void resetPicasso() {
        Issue9bPrints.resetPicasso();
    }

    private static PrintShopCreateCanvasActivity openForFourPhotos() {
        PrintShopCreateCanvasActivity.merchandDetail = Issue9bPrints.saveProduct("canvas", "Canvas multiple", Utilities.MerchantType.Canvas.ordinal());
        PrintShopCreateCanvasActivity.isMultiple = true;
        PrintShopCreateCanvasActivity.merchantType = Utilities.MerchantType.Canvas.ordinal();
        return Issue9bPrints.ready(Robolectric.buildActivity(PrintShopCreateCanvasActivity.class).setup().get());
    }

    @Test
    public void fourPicturesFromMyAlbumAreCheckedOut() {
        PrintShopCreateCanvasActivity screen = openForFourPhotos();
        for (int slot = 0; slot < 4; slot++) {
            screen.btnMyAlbumClick(null);
            Issue9bPrints.pickAlbumPicture(screen, 1);
        }
        screen.btnNextClick(null);
        screen.btnQuantityAddClick(null);
        screen.btnCheckOutClick(null);

        assertEquals(BillingInfoActivity.class.getName(), Issue9bPrints.nextScreen(screen));
        assertEquals("111", BillingInfoActivity.pk);
        assertEquals("Canvas 4 Photos", BillingInfoActivity.name);
        assertEquals(2, BillingInfoActivity.quantity);
        assertEquals("110", BillingInfoActivity.price);
        assertEquals(4, BillingInfoActivity.orignal_image.size());
        assertNotNull(shadowOf(BillingInfoActivity.orignal_image.get(3)).getCreatedFromStream());
    }

    @Test
    public void noCheckoutWithoutAPictureAndTheQuantityStaysAtLeastOne() {
        PrintShopCreateCanvasActivity screen = openForFourPhotos();
        screen.btnCheckOutClick(null);
        assertEquals("Please select Size, Color and Picture to continue.", ShadowToast.getTextOfLatestToast());
        screen.btnQuantityMinusClick(null);

        assertEquals("1", ((TextView) screen.findViewById(R.id.txt_quantity_count)).getText().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
