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
import com.garsanor.dropp.Model.User;
import com.garsanor.dropp.testing.AppTestRunner;
import com.garsanor.dropp.testing.Backend;
import com.garsanor.dropp.testing.Screens;
import com.garsanor.dropp.testing.Wait;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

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

    /** A signed-in user who has sent `feedbacks` feedbacks (100 points each), stored on the device as after a log in. */
    private static void userWithFeedbacks(int feedbacks) throws Exception {
        User user = Screens.loggedInUser("kim@dropp.example", "Kim");
        for (int i = 0; i < feedbacks; i++) {
            HttpURLConnection c = (HttpURLConnection) new URL("https://api.photoapp.example/v2/feedback/").openConnection();
            c.setRequestMethod("POST");
            c.setRequestProperty("Cookie", "sessionid=" + Backend.sessionCookie);
            c.setDoOutput(true);
            c.getOutputStream().write("text=nice".getBytes());
            assertEquals(200, c.getResponseCode());
        }
        user.points = feedbacks * 100;
        User.saveUser(user, RuntimeEnvironment.getApplication());
    }

    /** BillingInfoActivity as PrintShopCustomizeGerneralProduct hands it on, the form filled but for address line 2. */
    private static BillingInfoActivity billingForm() {
        MerchandDetail detail = new MerchandDetail();
        detail.setName("Key Chain");
        detail.setSub_key("Key Chain");
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        BillingInfoActivity.merchandDetail = detail;
        BillingInfoActivity.pk = "120";
        BillingInfoActivity.ref_image = new ArrayList<Bitmap>(Collections.singletonList(photo));
        BillingInfoActivity.orignal_image = new ArrayList<Bitmap>(Collections.singletonList(photo));
        BillingInfoActivity.name = "Key Chain";
        BillingInfoActivity.quantity = 1;
        BillingInfoActivity.price = "10";
        BillingInfoActivity.points = "100";
        BillingInfoActivity.color = "Silver";
        BillingInfoActivity.size = "Round";
        BillingInfoActivity.isMultipleItems = false;
        BillingInfoActivity.merchandType = -1;
        BillingInfoActivity billing = Robolectric.setupActivity(BillingInfoActivity.class);
        ((EditText) billing.findViewById(R.id.txtfullname)).setText("Kim Lee");
        ((EditText) billing.findViewById(R.id.txtPhoneNo)).setText("60123456789");
        ((EditText) billing.findViewById(R.id.txtaddress1)).setText("1 Jalan Mawar");
        ((EditText) billing.findViewById(R.id.txtCity)).setText("Kuala Lumpur");
        ((EditText) billing.findViewById(R.id.txtZipCode)).setText("50450");
        return billing;
    }

    /** Fills the billing form, goes on to the summary and waits for the order and its images on the server. */
    private static NewSummaryActivity summary() {
        BillingInfoActivity billing = billingForm();
        ((EditText) billing.findViewById(R.id.txtaddress2)).setText("Taman Melati");
        billing.btnNextClick(null);
        Intent next = shadowOf(billing).getNextStartedActivity();
        assertEquals(NewSummaryActivity.class.getName(), next.getComponent().getClassName());
        NewSummaryActivity summary = Robolectric.buildActivity(NewSummaryActivity.class, next).setup().get();
        Wait.until(() -> order() != null && order().getAsJsonArray("items").get(0).getAsJsonObject().getAsJsonArray("images").size() == 1);
        assertEquals("Malaysia", order().getAsJsonObject("billing").get("country").getAsString());
        assertEquals("MYR 20.00", text(summary, R.id.lbl_total_amount_to_pay));
        assertEquals("200 pts", text(summary, R.id.lbl_total_points_required));
        return summary;
    }

    private static JsonObject order() {
        JsonArray orders = Backend.state().getAsJsonArray("orders");
        return orders.size() == 0 ? null : orders.get(0).getAsJsonObject();
    }

    private static String status() {
        JsonArray statuses = order().getAsJsonArray("statuses");
        return statuses.get(statuses.size() - 1).getAsJsonObject().get("name").getAsString();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void submit(android.app.Activity a, int id, String value) {
        EditText field = (EditText) a.findViewById(id);
        field.setText(value);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void anOrderPaidInFullWithPointsIsPaidAndCompleted() throws Exception {
        userWithFeedbacks(3);
        NewSummaryActivity summary = summary();

        submit(summary, R.id.txt_redeem_points, "200");
        Wait.until(() -> shadowOf(summary).peekNextStartedActivity() != null);

        assertEquals("Paid", status());
        assertEquals(100, Backend.state().getAsJsonArray("users").get(0).getAsJsonObject().get("points").getAsInt());
        assertEquals("(You have 100 pts)", text(summary, R.id.lbl_your_points));
        Intent completed = shadowOf(summary).getNextStartedActivity();
        assertEquals(CompletedActivity.class.getName(), completed.getComponent().getClassName());
        CompletedActivity done = Robolectric.buildActivity(CompletedActivity.class, completed).setup().get();
        assertEquals("Kim Lee", text(done, R.id.lbl_info_name));
        done.onBackPressed();
        assertEquals(NewExploreAlbumActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aValidPromoCodeLowersTheTotalAndAnUnknownOneIsRefused() throws Exception {
        userWithFeedbacks(0);
        NewSummaryActivity summary = summary();

        submit(summary, R.id.txt_promoCode, "NOPE");
        Wait.until(() -> Screens.topBarText().equals("This promo code is not valid."));
        submit(summary, R.id.txt_promoCode, "WELCOME10");
        Wait.until(() -> !summary.findViewById(R.id.txt_promoCode).isEnabled());

        assertEquals("MYR 10.00", text(summary, R.id.lbl_total_amount_to_pay));
        assertEquals("100 pts", text(summary, R.id.lbl_total_points_required));
        assertEquals(10.0, order().getAsJsonArray("payments").get(0).getAsJsonObject().get("cash").getAsDouble(), 0.001);
        assertEquals("Pending", status());
    }

    @Test
    public void aBillplzPaymentOpensTheBillAndLeavesTheOrderUnpaid() throws Exception {
        userWithFeedbacks(0);
        NewSummaryActivity summary = summary();

        summary.btnPayByCash(null);
        Intent pay = shadowOf(summary).getNextStartedActivity();
        BillPaymentByBillplzActivity billplz = Robolectric.buildActivity(BillPaymentByBillplzActivity.class, pay).setup().get();
        WebView web = (WebView) billplz.findViewById(R.id.webView);
        Wait.until(() -> shadowOf(web).getLastLoadedUrl() != null);

        JsonObject bill = Backend.state().getAsJsonArray("bills").get(0).getAsJsonObject();
        assertEquals(2000, bill.get("amount").getAsInt());
        assertEquals(order().get("pk").getAsString(), bill.get("reference_2").getAsString());
        assertEquals(bill.get("url").getAsString(), shadowOf(web).getLastLoadedUrl());
        // The bill page's "Back to the shop" link leads to its completion page.
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageFinished(web, bill.get("url").getAsString() + "/completion");
        Wait.until(() -> Screens.topBarText().equals("The bill has not been paid yet."));

        assertEquals("Pending", status());
        assertNull(shadowOf(billplz).peekNextStartedActivity());
    }

    @Test
    public void anIncompleteBillingFormIsRefused() throws Exception {
        userWithFeedbacks(0);
        BillingInfoActivity billing = billingForm();
        billing.btnNextClick(null);

        assertEquals("Please enter all the details to continue.", Screens.topBarText());
        assertNull(shadowOf(billing).peekNextStartedActivity());
    }
}
