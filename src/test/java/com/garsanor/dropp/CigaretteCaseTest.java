/*
 * Drives the two-sided cigarette case customiser under Robolectric against the backend
 * replacement. Each test signs a user in, seeds one album with one picture, and opens the
 * customiser from the product's detail screen. One test fills both sides and checks the statics
 * BillingInfoActivity receives. The other checks that the screen will not go on while a side is
 * empty and that the quantity cannot drop below one.
 */
package com.garsanor.dropp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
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

/** The cigarette case customiser (a photo on each side), reached from the product's detail screen. */
@RunWith(AppTestRunner.class)
public class CigaretteCaseTest {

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

    private static PrintShopCreateCigaretteCaseActivity open() {
        return Prints.ready(Prints.customiser(PrintShopCreateCigaretteCaseActivity.class, "Cigarette Case", "Cigarette Case"));
    }

    @Test
    public void twoPicturesFromMyAlbumAreCheckedOut() {
        PrintShopCreateCigaretteCaseActivity screen = open();
        // Each pass fills one side with the same album picture.
        for (int side = 0; side < 2; side++) {
            screen.btnMyAlbumClick(null);
            Prints.pickAlbumPicture(screen, 1);
        }
        screen.btnNextClick(null);
        // From the starting quantity of one, one add gives the 2 asserted below; 30 stays the unit
        // price.
        screen.btnQuantityAddClick(null);
        screen.btnCheckOutClick(null);

        assertEquals(BillingInfoActivity.class.getName(), Prints.nextScreen(screen));
        assertEquals("130", BillingInfoActivity.pk);
        assertEquals("Cigarette Case", BillingInfoActivity.name);
        assertEquals(2, BillingInfoActivity.quantity);
        assertEquals("30", BillingInfoActivity.price);
        assertEquals(2, BillingInfoActivity.orignal_image.size());
        // A stream-created bitmap for the second side shows that both picked pictures reached
        // checkout.
        assertNotNull(shadowOf(BillingInfoActivity.orignal_image.get(1)).getCreatedFromStream());
    }

    @Test
    public void bothSidesNeedAPictureAndTheQuantityStaysAtLeastOne() {
        PrintShopCreateCigaretteCaseActivity screen = open();
        // Checking out with no picture at all is refused with a top-bar message.
        screen.btnCheckOutClick(null);
        assertEquals("Please select Picture(s) to continue.", Screens.topBarText());
        screen.btnMyAlbumClick(null);
        Prints.pickAlbumPicture(screen, 1);
        // With only one of the two sides filled, Next leaves the quantity row hidden, so the
        // quantity step is not reached.
        screen.btnNextClick(null);
        assertEquals(View.GONE, screen.findViewById(R.id.rl_quantity).getVisibility());
        // Minus at quantity one must leave it at one, and nothing may have started.
        screen.btnQuantityMinusClick(null);

        assertEquals("1", ((TextView) screen.findViewById(R.id.txt_quantity_count)).getText().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
