package com.garsanor.dropp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AdapterView;
import android.widget.TextView;

import com.garsanor.dropp.Util.Global;
import com.garsanor.dropp.Util.Utilities;
import com.garsanor.dropp.testing.AppTestRunner;
import com.garsanor.dropp.testing.Backend;
import com.garsanor.dropp.testing.OnePhotoPrints;
import com.garsanor.dropp.testing.Screens;
import com.garsanor.dropp.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The mug, with one photo or three, from its product page to billing. */
@RunWith(AppTestRunner.class)
public class PrintShopCustomizeThreeImageProductTest {

    @Before
    public void reset() {
        Backend.reset();
        Screens.loggedInUser("ann@dropp.example", "Ann");
        OnePhotoPrints.albumWithPhoto("Beach");
    }

    @After
    public void resetPicasso() throws Exception {
        OnePhotoPrints.resetPicasso();
    }

    private PrintShopCustomizeThreeImageProduct mug(String key) {
        OnePhotoPrints.product("mug_new", key, Utilities.MerchantType.Mug);
        NewDetailActivity detail = Robolectric.buildActivity(NewDetailActivity.class).setup().get();
        detail.btnOnClickCreate(null);
        return OnePhotoPrints.next(detail, PrintShopCustomizeThreeImageProduct.class);
    }

    private void checkOut(PrintShopCustomizeThreeImageProduct mug) {
        mug.btnCheckOutClick(null);
        Wait.until(() -> shadowOf(mug).peekNextStartedActivity() != null);
        assertEquals(BillingInfoActivity.class.getName(), shadowOf(mug).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPhotoFromMyAlbumOnABlackMugGoesToBillingWithQuantityAndPrice() {
        PrintShopCustomizeThreeImageProduct mug = mug("Classic Mug");
        OnePhotoPrints.pickFromMyAlbum(mug, () -> mug.btnMyAlbumClick(null));
        ((AdapterView<?>) mug.findViewById(R.id.gridview_size)).performItemClick(null, 0, 0);
        ((AdapterView<?>) mug.findViewById(R.id.gridview_color)).performItemClick(null, 1, 1);
        mug.btnNextClick(null);
        mug.btnQuantityAddClick(null);
        mug.btnQuantityAddClick(null);
        checkOut(mug);

        assertEquals("MYR114", ((TextView) mug.findViewById(R.id.txt_price)).getText().toString());
        assertEquals("Classic Mug", BillingInfoActivity.name);
        assertEquals("104", BillingInfoActivity.pk);
        assertEquals("#000000", BillingInfoActivity.color);
        assertEquals(3, BillingInfoActivity.quantity);
        assertEquals("38", BillingInfoActivity.price);
        assertEquals(600, BillingInfoActivity.orignal_image.get(0).getWidth());
    }

    @Test
    public void aPictureChosenForPrintingArrivesPlacedAndChecksOut() {
        String url = Backend.state().getAsJsonArray("pictures").get(0).getAsJsonObject().get("id").getAsString();
        Global.photoToPrint = "https://api.photoapp.example/media/" + url + ".jpg";
        PrintShopCustomizeThreeImageProduct mug = mug("Classic Mug");
        checkOut(mug);

        assertNull(Global.photoToPrint);
        assertEquals("103", BillingInfoActivity.pk);
        assertEquals(1, BillingInfoActivity.quantity);
        assertEquals(600, BillingInfoActivity.orignal_image.get(0).getWidth());
    }

    @Test
    public void checkingOutNeedsAPhotoAndTheQuantityStaysAtLeastOne() {
        PrintShopCustomizeThreeImageProduct mug = mug("Classic Mug");
        mug.btnCheckOutClick(null);
        assertEquals("Please picture to continue.", ShadowToast.getTextOfLatestToast());
        mug.btnQuantityAddClick(null);
        mug.btnQuantityMinusClick(null);
        mug.btnQuantityMinusClick(null);
        assertEquals("1", ((TextView) mug.findViewById(R.id.txt_quantity_count)).getText().toString());
        assertEquals("MYR35", ((TextView) mug.findViewById(R.id.txt_price)).getText().toString());

        assertNull(shadowOf(mug).getNextStartedActivity());
    }

    @Test
    public void aThreePhotoMugNeedsAllThreePhotos() {
        PrintShopCustomizeThreeImageProduct mug = mug("3 Photo Mug");
        OnePhotoPrints.pickFromMyAlbum(mug, () -> mug.btnMyAlbumClick(null));
        mug.btnCheckOutClick(null);
        assertEquals("Please picture to continue.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mug).getNextStartedActivity());

        OnePhotoPrints.pickFromMyAlbum(mug, () -> mug.btnMyAlbumClick(null));
        OnePhotoPrints.pickFromMyAlbum(mug, () -> mug.btnMyAlbumClick(null));
        checkOut(mug);
        assertEquals("105", BillingInfoActivity.pk);
        assertEquals(3, BillingInfoActivity.orignal_image.size());
    }
}
