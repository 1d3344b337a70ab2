package com.garsanor.dropp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AdapterView;
import android.widget.TextView;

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

/** The phone cover: a cover type, a photo from one of my albums, a quantity, and on to billing. */
@RunWith(AppTestRunner.class)
public class PrintShopCreatePhoneCoverActivityTest {

    @Before
    public void reset() {
        Backend.reset();
        Screens.loggedInUser("ann@dropp.example", "Ann");
        OnePhotoPrints.albumWithPhoto("Beach");
        OnePhotoPrints.product("phone_cover", "Phone Cover", Utilities.MerchantType.Phone);
    }

    @After
    public void resetPicasso() throws Exception {
        OnePhotoPrints.resetPicasso();
    }

    private PrintShopCreatePhoneCoverActivity coverForModelB() {
        PrintShopPhotoCoverTypeSelectionActivity types = Robolectric.buildActivity(PrintShopPhotoCoverTypeSelectionActivity.class).setup().get();
        ((AdapterView<?>) types.findViewById(R.id.gridViewprintshow)).performItemClick(null, 1, 1);
        return OnePhotoPrints.next(types, PrintShopCreatePhoneCoverActivity.class);
    }

    @Test
    public void anEditedPhotoFromMyAlbumOnTheChosenModelGoesToBillingWithQuantityAndPrice() {
        PrintShopCreatePhoneCoverActivity cover = coverForModelB();
        OnePhotoPrints.pickFromMyAlbum(cover, () -> cover.btnMyAlbumClick(null));
        OnePhotoPrints.edit(cover, () -> cover.btnEditedImage(null));
        cover.btnNextClick(null);
        cover.btnQuantityAddClick(null);
        cover.btnCheckOutClick(null);
        Wait.until(() -> shadowOf(cover).peekNextStartedActivity() != null);
        assertEquals(BillingInfoActivity.class.getName(), shadowOf(cover).getNextStartedActivity().getComponent().getClassName());

        assertEquals("MYR90", ((TextView) cover.findViewById(R.id.txt_price)).getText().toString());
        assertEquals("Phone Cover", BillingInfoActivity.name);
        assertEquals("102", BillingInfoActivity.pk);
        assertEquals("Model B", BillingInfoActivity.size);
        assertEquals(2, BillingInfoActivity.quantity);
        assertEquals("45", BillingInfoActivity.price);
        assertTrue(cover._orignalImageUrl.startsWith(cover.getFilesDir().getPath()));
        assertEquals(600, BillingInfoActivity.orignal_image.get(0).getWidth());
    }

    @Test
    public void checkingOutNeedsAPhotoAndTheQuantityStaysAtLeastOne() {
        PrintShopCreatePhoneCoverActivity cover = coverForModelB();
        cover.btnNextClick(null);
        assertEquals("Please select Size, Color and Picture to continue.", ShadowToast.getTextOfLatestToast());
        cover.btnCheckOutClick(null);
        assertEquals("Please select Size, Color and Picture to continue.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cover).getNextStartedActivity());
        cover.btnQuantityAddClick(null);
        cover.btnQuantityMinusClick(null);
        cover.btnQuantityMinusClick(null);
        assertEquals("1", ((TextView) cover.findViewById(R.id.txt_quantity_count)).getText().toString());
        assertEquals("MYR45", ((TextView) cover.findViewById(R.id.txt_price)).getText().toString());
    }
}
