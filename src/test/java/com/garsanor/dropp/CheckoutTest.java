/*
 * Exercises the order path that follows a customiser. The tests set BillingInfoActivity's static
 * fields directly, fill its form, and build NewSummaryActivity from the intent it starts. They
 * then check both the summary's labels and the order the backend replacement recorded, read as
 * JSON through Backend.state(). Points, promo codes and the Billplz bill are each applied from the
 * summary. The helpers order(), items() and status() always read the last order on the server, and
 * waits poll the server or the views because replies arrive asynchronously.
 */
package com.garsanor.dropp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.garsanor.dropp.Model.MerchandDetail;
import com.garsanor.dropp.Model.MultipleImage;
import com.garsanor.dropp.Model.ProductUploadData;
import com.garsanor.dropp.Model.User;
import com.garsanor.dropp.Util.Utilities;
import com.garsanor.dropp.testing.AlbumsAndPictures;
import com.garsanor.dropp.testing.AppTestRunner;
import com.garsanor.dropp.testing.Backend;
import com.garsanor.dropp.testing.Screens;
import com.garsanor.dropp.testing.Wait;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** Checkout of a key chain (seed variant 120, MYR 10 + MYR 10 shipping): billing form, summary, points, promo code, Billplz. */
@RunWith(AppTestRunner.class)
public class CheckoutTest {

    @Before
    public void reset() {
        // Robolectric's own Spinner selection calls the listener on every setSelection, and
        // BillingInfoActivity's listener selects again: the real selection fires on a change only.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        Backend.reset();
    }

    @After
    public void robolectricSpinners() {
        // Clearing the property after each test gives other test classes Robolectric's default
        // spinner behaviour again.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** A signed-in user who has sent `feedbacks` feedbacks (100 points each), stored on the device as after a log in. */
    private static void userWithFeedbacks(int feedbacks) {
        User user = Screens.loggedInUser("kim@dropp.example", "Kim");
        // Each feedback is posted to the server under the user's cookie, and the device copy then
        // gets the matching points, e.g. 3 feedbacks give 300, the "(You have 300 pts)" the points
        // test later waits for.
        for (int i = 0; i < feedbacks; i++) AlbumsAndPictures.as(Backend.sessionCookie, "POST", "v2/feedback/", "text=nice", null);
        user.points = feedbacks * 100;
        User.saveUser(user, RuntimeEnvironment.getApplication());
    }

    private static final String PHOTO = "https://api.photoapp.example/media/static/tpl_4r.jpg";

    private static ArrayList<Bitmap> photos(int n) {
        ArrayList<Bitmap> photos = new ArrayList<Bitmap>();
        // Each call builds fresh bitmaps, so ref_image and orignal_image never share an instance.
        for (int i = 0; i < n; i++) photos.add(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        return photos;
    }

    /**
     * BillingInfoActivity with the statics a customiser sets when it checks out: one photo, as
     * PrintShopCustomizeGerneralProduct hands it on, or one photo an entry of `quantities`, as the
     * multi-photo customisers do. The form is filled but for address line 2.
     */
    private static BillingInfoActivity billingForm(String pk, String name, int merchandType, String... quantities) {
        // With no quantities there is still one photo and one entry, as for the key chain; three
        // quantities give three photos and entries numbered 0 to 2.
        int n = Math.max(1, quantities.length);
        ArrayList<MultipleImage> entries = new ArrayList<MultipleImage>();
        for (int i = 0; i < n; i++) entries.add(new MultipleImage(PHOTO, true, i));
        MerchandDetail detail = new MerchandDetail();
        detail.setName(name);
        detail.setSub_key(name);
        BillingInfoActivity.merchandDetail = detail;
        BillingInfoActivity.pk = pk;
        BillingInfoActivity.ref_image = photos(n);
        BillingInfoActivity.orignal_image = photos(n);
        BillingInfoActivity.orignal_image_items = entries;
        BillingInfoActivity.name = name;
        BillingInfoActivity.quantity = 1;
        BillingInfoActivity.price = "10";
        BillingInfoActivity.points = "100";
        BillingInfoActivity.color = "Silver";
        BillingInfoActivity.size = "Round";
        // An empty quantities array marks a single-item order; otherwise the strings go in order
        // into quantity_for_multiple_items.
        BillingInfoActivity.isMultipleItems = quantities.length > 0;
        BillingInfoActivity.quantity_for_multiple_items = new ArrayList<String>(Arrays.asList(quantities));
        BillingInfoActivity.merchandType = merchandType;
        // Every static is set before the activity is built here; the form fields can only be
        // filled once its views exist.
        BillingInfoActivity billing = Robolectric.setupActivity(BillingInfoActivity.class);
        ((EditText) billing.findViewById(R.id.txtfullname)).setText("Kim Lee");
        ((EditText) billing.findViewById(R.id.txtPhoneNo)).setText("60123456789");
        ((EditText) billing.findViewById(R.id.txtaddress1)).setText("1 Jalan Mawar");
        ((EditText) billing.findViewById(R.id.txtCity)).setText("Kuala Lumpur");
        ((EditText) billing.findViewById(R.id.txtZipCode)).setText("50450");
        return billing;
    }

    /** Fills the billing form, goes on to the summary and waits for its order, with images on every item, on the server. */
    private static NewSummaryActivity checkout(String pk, String name, int merchandType, String... quantities) {
        // The order count taken before this checkout lets the wait below tell the new order from
        // earlier ones, since one test checks out four times in a row.
        int orders = Backend.state().getAsJsonArray("orders").size();
        BillingInfoActivity billing = billingForm(pk, name, merchandType, quantities);
        ((EditText) billing.findViewById(R.id.txtaddress2)).setText("Taman Melati");
        billing.btnNextClick(null);
        Intent next = shadowOf(billing).getNextStartedActivity();
        assertEquals(NewSummaryActivity.class.getName(), next.getComponent().getClassName());
        // The summary is built from the very intent the form started, so whatever the form put in
        // it reaches the summary.
        NewSummaryActivity summary = Robolectric.buildActivity(NewSummaryActivity.class, next).setup().get();
        // The count check runs first, so order() is never null here; the second part keeps waiting
        // while any item still has an empty images list.
        Wait.until(() -> Backend.state().getAsJsonArray("orders").size() > orders && !order().toString().contains("\"images\":[]"));
        return summary;
    }

    /** The summary of a key chain (seed variant 120): MYR 10 and MYR 10 shipping, 200 points. */
    private static NewSummaryActivity keyChainSummary() {
        // -1 is no ordinal of Utilities.MerchantType, unlike the other checkouts. The form sets no
        // country, so Malaysia comes from the billing screen itself. MYR 10 plus MYR 10 shipping
        // makes MYR 20.00, which is shown as 200 points.
        NewSummaryActivity summary = checkout("120", "Key Chain", -1);
        assertEquals("Malaysia", order().getAsJsonObject("billing").get("country").getAsString());
        assertEquals("MYR 20.00", text(summary, R.id.lbl_total_amount_to_pay));
        assertEquals("200 pts", text(summary, R.id.lbl_total_points_required));
        return summary;
    }

    /** The last order on the server. */
    private static JsonObject order() {
        JsonArray orders = Backend.state().getAsJsonArray("orders");
        // Null when the server holds no order yet.
        return orders.size() == 0 ? null : orders.get(orders.size() - 1).getAsJsonObject();
    }

    /** The last order's items as quantity/number of images. */
    private static String items() {
        StringBuilder out = new StringBuilder();
        for (JsonElement e : order().getAsJsonArray("items"))
            out.append(e.getAsJsonObject().get("quantity").getAsInt()).append('/').append(e.getAsJsonObject().getAsJsonArray("images").size()).append(' ');
        return out.toString().trim();
    }

    private static String status() {
        JsonArray statuses = order().getAsJsonArray("statuses");
        // The last entry of statuses is the order's current one, e.g. Pending after a promo code,
        // Paid once points cover the total.
        return statuses.get(statuses.size() - 1).getAsJsonObject().get("name").getAsString();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void submit(android.app.Activity a, int id, String value) {
        EditText field = (EditText) a.findViewById(id);
        field.setText(value);
        // Setting the text alone applies nothing; the summary acts on the Done action, and the
        // promo test shows that the Next action does not apply a value.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void pointsAreAppliedAndRemovedAndPayTheOrderInFull() {
        // Three feedbacks give 300 points, more than the 200 this order needs.
        userWithFeedbacks(3);
        NewSummaryActivity summary = keyChainSummary();

        // 100 points take MYR 10 off the MYR 20.00 total and are deducted on the server at once:
        // 300 - 100 = 200.
        submit(summary, R.id.txt_redeem_points, "100");
        // The field is disabled once the redemption is applied, so the wait ends after the reply
        // has been handled.
        Wait.until(() -> !summary.findViewById(R.id.txt_redeem_points).isEnabled());
        assertEquals("MYR 10.00", text(summary, R.id.lbl_total_amount_to_pay));
        assertEquals(200, Backend.state().getAsJsonArray("users").get(0).getAsJsonObject().get("points").getAsInt());
        // Removing the redemption gives back the 300 points and the full total, and leaves no
        // payment on the order.
        summary.btnRedeemPointRemoveClick(null);
        Wait.until(() -> text(summary, R.id.lbl_your_points).equals("(You have 300 pts)"));
        assertEquals("MYR 20.00", text(summary, R.id.lbl_total_amount_to_pay));
        assertEquals(0, order().getAsJsonArray("payments").size());

        // 200 points cover all of MYR 20.00, so the order is paid without cash and the summary
        // moves on by itself. That leaves 300 - 200 = 100 points, the same on the server, in the
        // label and in the stored user.
        submit(summary, R.id.txt_redeem_points, "200");
        Wait.until(() -> shadowOf(summary).peekNextStartedActivity() != null);

        assertEquals("Paid", status());
        assertEquals(100, Backend.state().getAsJsonArray("users").get(0).getAsJsonObject().get("points").getAsInt());
        assertEquals("(You have 100 pts)", text(summary, R.id.lbl_your_points));
        // the next checkout reads the stored user
        assertEquals(100, User.getUser(summary).points);
        Intent completed = shadowOf(summary).getNextStartedActivity();
        assertEquals(CompletedActivity.class.getName(), completed.getComponent().getClassName());
        CompletedActivity done = Robolectric.buildActivity(CompletedActivity.class, completed).setup().get();
        assertEquals("Kim Lee", text(done, R.id.lbl_info_name));
        // Back from the completed screen returns to the home screen.
        done.onBackPressed();
        assertEquals(NewExploreAlbumActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aValidPromoCodeLowersTheTotalUntilRemovedAndAnUnknownOneIsRefused() {
        userWithFeedbacks(0);
        NewSummaryActivity summary = keyChainSummary();

        // the keyboard's Next key sends no key event and applies nothing
        ((EditText) summary.findViewById(R.id.txt_promoCode)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        // An unknown code is refused with a top-bar message.
        submit(summary, R.id.txt_promoCode, "NOPE");
        Wait.until(() -> Screens.topBarText().equals("This promo code is not valid."));
        // The valid code brings this order down to MYR 10.00 and 100 points, adds one payment with
        // cash 10.0 and leaves the order Pending.
        submit(summary, R.id.txt_promoCode, "WELCOME10");
        Wait.until(() -> !summary.findViewById(R.id.txt_promoCode).isEnabled());

        assertEquals("MYR 10.00", text(summary, R.id.lbl_total_amount_to_pay));
        assertEquals("100 pts", text(summary, R.id.lbl_total_points_required));
        assertEquals(10.0, order().getAsJsonArray("payments").get(0).getAsJsonObject().get("cash").getAsDouble(), 0.001);
        assertEquals("Pending", status());
        // Removing the code restores MYR 20.00 and 200 points and deletes that payment again.
        summary.btnRedeemCodeRemoveClick(null);
        Wait.until(() -> text(summary, R.id.lbl_total_amount_to_pay).equals("MYR 20.00"));
        assertEquals("200 pts", text(summary, R.id.lbl_total_points_required));
        assertEquals(0, order().getAsJsonArray("payments").size());
    }

    @Test
    public void aBillplzPaymentOpensTheBillAndLeavesTheOrderUnpaid() {
        userWithFeedbacks(0);
        NewSummaryActivity summary = keyChainSummary();

        // Paying by cash starts the Billplz activity; building it from that intent makes it create
        // the bill and load its page in the WebView.
        summary.btnPayByCash(null);
        Intent pay = shadowOf(summary).getNextStartedActivity();
        BillPaymentByBillplzActivity billplz = Robolectric.buildActivity(BillPaymentByBillplzActivity.class, pay).setup().get();
        WebView web = (WebView) billplz.findViewById(R.id.webView);
        Wait.until(() -> shadowOf(web).getLastLoadedUrl() != null);

        JsonObject bill = Backend.state().getAsJsonArray("bills").get(0).getAsJsonObject();
        // 2000 is the MYR 20.00 total times 100, and reference_2 ties the bill to the order's pk.
        assertEquals(2000, bill.get("amount").getAsInt());
        assertEquals(order().get("pk").getAsString(), bill.get("reference_2").getAsString());
        assertEquals(bill.get("url").getAsString(), shadowOf(web).getLastLoadedUrl());
        // The bill page's "Back to the shop" link leads to its completion page.
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Finishing the completion page makes the activity check the bill. Nothing paid it, so a
        // top-bar message appears, the order stays Pending and no further screen opens.
        client.onPageFinished(web, bill.get("url").getAsString() + "/completion");
        Wait.until(() -> Screens.topBarText().equals("The bill has not been paid yet."));

        assertEquals("Pending", status());
        assertNull(shadowOf(billplz).peekNextStartedActivity());
    }

    @Test
    public void eachProductShapeAttachesItsImagesToItsOrderItems() {
        userWithFeedbacks(0);
        // Badges with quantities 2 and 1 become two items of one image each: "2/1 1/1".
        checkout("112", "Badges", Utilities.MerchantType.Badges.ordinal(), "2", "1");
        assertEquals("2/1 1/1", items());
        // Photo 4R with three quantities of 1 becomes a single item of quantity 3 that holds all
        // three images: "3/3".
        checkout("106", "Photo 4R", Utilities.MerchantType.Photo4RAND5R.ordinal(), "1", "1", "1");
        assertEquals("3/3", items());
        // The calendar's two entries become one item of quantity 1 with both images: "1/2".
        checkout("108", "Portrait Calendar", Utilities.MerchantType.Calendar.ordinal(), "1", "1");
        assertEquals("1/2", items());
        // PrintShopPhotoBookActivity hands its pages to the summary itself: the same entries as originals and references.
        ArrayList<MultipleImage> pages = new ArrayList<MultipleImage>(Arrays.asList(new MultipleImage(PHOTO, true, 0), new MultipleImage(PHOTO, true, 1)));
        ProductUploadData book = new ProductUploadData();
        book.setOrignal_images(pages);
        book.setRef_images(pages);
        // This is the merchandDetail the calendar checkout left on BillingInfoActivity.
        book.setMerchandDetail(BillingInfoActivity.merchandDetail);
        book.setPk("107");
        book.setName("Photo Book");
        book.setMultipleItems(true);
        book.setIsPhotoBook(true);
        // The book is set before checkout(). billingForm gives BillingInfoActivity only one photo,
        // yet the order gets the book's two pages: "1/2".
        NewSummaryActivity.productUploadData = book;
        checkout("107", "Photo Book", Utilities.MerchantType.PhotoBook.ordinal());
        assertEquals("1/2", items());
    }

    @Test
    public void anIncompleteBillingFormIsRefused() {
        userWithFeedbacks(0);
        BillingInfoActivity billing = billingForm("120", "Key Chain", -1);
        billing.btnNextClick(null);

        assertEquals("Please enter all the details to continue.", Screens.topBarText());
        assertNull(shadowOf(billing).peekNextStartedActivity());
    }
}
