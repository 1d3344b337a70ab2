package com.garsanor.dropp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.adobe.creativesdk.aviary.AdobeImageEditorActivity;
import com.garsanor.dropp.Util.Utilities.MerchantType;
import com.garsanor.dropp.testing.AppTestRunner;
import com.garsanor.dropp.testing.Backend;
import com.garsanor.dropp.testing.Issue9bPrints;
import com.garsanor.dropp.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The general product customiser (here a T-shirt), reached from the product's detail screen. */
@RunWith(AppTestRunner.class)
public class GeneralProductTest {

    @Before
    public void reset() {
        Backend.reset();
        Issue9bPrints.albumWithPicture("pat@dropp.example");
    }

    @After
    public void resetPicasso() {
        Issue9bPrints.resetPicasso();
    }

    private static PrintShopCustomizeGerneralProduct open() {
        return Issue9bPrints.customiser(PrintShopCustomizeGerneralProduct.class, "t_shirt", MerchantType.T_Shirt, "T-Shirt");
    }

    @Test
    public void aSizeAndAnEditedPictureAreCheckedOut() {
        PrintShopCustomizeGerneralProduct screen = open();
        AdapterView<?> sizes = screen.findViewById(R.id.gridview_size);
        sizes.performItemClick(null, 2, 2);
        AdapterView<?> colors = screen.findViewById(R.id.gridview_color);
        colors.performItemClick(null, 0, 0);
        screen.btnMyAlbumClick(null);
        Issue9bPrints.pickAlbumPicture(screen, 1);

        screen.btnEditedImage(null);
        Intent edit = shadowOf(screen).getNextStartedActivity();
        Activity editor = Robolectric.buildActivity(AdobeImageEditorActivity.class, edit).setup().get();
        Wait.until(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        shadowOf(screen).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());

        screen.btnNextClick(null);
        screen.btnQuantityAddClick(null);
        assertEquals("MYR84", ((TextView) screen.findViewById(R.id.txt_price)).getText().toString());
        screen.btnCheckOutClick(null);

        assertEquals(BillingInfoActivity.class.getName(), Issue9bPrints.nextScreen(screen));
        assertEquals("116", BillingInfoActivity.pk);
        assertEquals("L", BillingInfoActivity.size);
        assertEquals(2, BillingInfoActivity.quantity);
        assertEquals("42", BillingInfoActivity.price);
        assertEquals(shadowOf(editor).getResultIntent().getData().getPath(), shadowOf(BillingInfoActivity.orignal_image.get(0)).getCreatedFromPath());
    }

    @Test
    public void noCheckoutWithoutAPictureAndTheQuantityStaysAtLeastOne() {
        PrintShopCustomizeGerneralProduct screen = open();
        screen.btnCheckOutClick(null);
        assertEquals("Please select Size, Color and Picture to continue.", ShadowToast.getTextOfLatestToast());
        screen.btnQuantityMinusClick(null);

        assertEquals("1", ((TextView) screen.findViewById(R.id.txt_quantity_count)).getText().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
