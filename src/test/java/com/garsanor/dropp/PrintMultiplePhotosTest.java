/*
 * Walks print products that take several photos (4R prints, a desk calendar, a photo book and
 * badges) from their customiser to the billing screen. Each test checks what is handed over
 * through the static fields of BillingInfoActivity, NewSummaryActivity and the preview screen, and
 * one test checks the refusals when too few photos or badges are chosen. Each test creates an
 * album with AlbumsAndPictures.albumWithPictures and compares its URLs, in order, with the photo
 * paths handed over. The private helpers select album pictures, send raw touch events, drag book
 * pages and answer the photo picker as SelectPhotoWithResultActivity would.
 */
package com.garsanor.dropp;

import static com.garsanor.dropp.testing.AlbumsAndPictures.next;
import static com.garsanor.dropp.testing.Prints.customiser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsanor.dropp.Model.MultipleImage;
import com.garsanor.dropp.Model.Picture;
import com.garsanor.dropp.Util.CurlViewPage.CurlView;
import com.garsanor.dropp.Util.Global;
import com.garsanor.dropp.Util.Utilities;
import com.garsanor.dropp.testing.AlbumsAndPictures;
import com.garsanor.dropp.testing.AppTestRunner;
import com.garsanor.dropp.testing.Backend;
import com.garsanor.dropp.testing.Prints;
import com.garsanor.dropp.testing.Screens;
import com.garsanor.dropp.testing.Wait;
import com.woxthebox.draglistview.DragListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Print products with several photos: 4R/5R prints, photo book, calendar, badges. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h7000dp") // every row on screen: the screens' smooth scrolls end at once
public class PrintMultiplePhotosTest {

    @Before
    public void reset() {
        Backend.reset();
        Screens.loggedInUser("ann@dropp.example", "Ann");
        // as on a device; Robolectric leaves it null and Fresco's SoLoader needs it
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = "/nonexistent";
    }

    @After
    public void tearDown() throws Exception {
        AlbumsAndPictures.tearDown();
    }

    @Test
    public void fourRPrintsOfSeveralPhotosReachBillingInfoWithEachPhotoAndQuantity() {
        // Twenty pictures, as many as the "20 Photos" product asks for.
        List<String> urls = AlbumsAndPictures.albumWithPictures(20);
        PrintShopCreateMultipleActivity multi = customiser(PrintShopCreateMultipleActivity.class, "Photo 4R", "20 Photos");
        choose(multi, 20);
        multi.btnDone(null);
        PrintShopCreate4R5RActivity prints = next(multi, PrintShopCreate4R5RActivity.class);
        prints.btnCheckOutClick(null);
        // Billing starts only after checkout's work finishes, so the test polls for up to 60000 ms
        // with peek, which leaves the intent in place for the get below.
        Wait.until(() -> shadowOf(prints).peekNextStartedActivity() != null, 60000);

        assertEquals(BillingInfoActivity.class.getName(), shadowOf(prints).getNextStartedActivity().getComponent().getClassName());
        // Every chosen photo is handed over, in album order.
        assertEquals(urls, paths(BillingInfoActivity.orignal_image_items));
        assertEquals(20, BillingInfoActivity.quantity);
        // Each of the 20 photos gets quantity "1", giving the total of 20 above.
        assertEquals(Collections.nCopies(20, "1"), BillingInfoActivity.quantity_for_multiple_items);
        assertEquals("106", BillingInfoActivity.pk);
        // Every ref_image slot is filled.
        assertEquals(20, BillingInfoActivity.ref_image.stream().filter(b -> b != null).count());
    }

    @Test
    public void calendarGetsAPhotoPerMonthAndIsCheckedOut() {
        List<String> urls = AlbumsAndPictures.albumWithPictures(12);
        PrintShopCreateMultipleActivity multi = customiser(PrintShopCreateMultipleActivity.class, "Calendar", "Desk Calendar");
        // Choosing 11 of 12 leaves the last month empty, so Next is refused with a toast asking
        // for 1 more picture (12 − 11).
        choose(multi, 11);
        multi.btnDone(null);
        PrintShopCalendarActivity calendar = next(multi, PrintShopCalendarActivity.class);
        calendar.btnNextClick(null);
        assertEquals("Please 1 picture(s) to continue.", ShadowToast.getTextOfLatestToast());

        ListView months = calendar.findViewById(R.id.listviewCalender);
        // A freshly built row for position 11, the empty month, gets the tap; the tap opens the
        // picker, which picked answers with the twelfth URL.
        tap(months.getAdapter().getView(11, null, months).findViewById(R.id.img_selected));
        picked(calendar, urls.get(11));
        calendar.btnNextClick(null);
        Wait.until(() -> shadowOf(calendar).peekNextStartedActivity() != null, 60000);

        assertEquals(BillingInfoActivity.class.getName(), shadowOf(calendar).getNextStartedActivity().getComponent().getClassName());
        // All twelve URLs are handed over in month order, the last one placed by hand.
        assertEquals(urls, paths(BillingInfoActivity.orignal_image_items));
        // merchandType holds the ordinal of the MerchantType, not its name.
        assertEquals(Utilities.MerchantType.Calendar.ordinal(), BillingInfoActivity.merchandType);
        assertEquals("108", BillingInfoActivity.pk);
    }

    @Test
    public void aCalendarMonthBeyondTheChosenPhotosCanBeEdited() {
        List<String> urls = AlbumsAndPictures.albumWithPictures(12);
        PrintShopCreateMultipleActivity multi = customiser(PrintShopCreateMultipleActivity.class, "Calendar", "Desk Calendar");
        choose(multi, 11);
        multi.btnDone(null);
        PrintShopCalendarActivity calendar = next(multi, PrintShopCalendarActivity.class);
        ListView months = calendar.findViewById(R.id.listviewCalender);
        tap(months.getAdapter().getView(11, null, months).findViewById(R.id.img_selected));
        picked(calendar, urls.get(11));

        // A new row is built for month 11 so the touches reach a view showing the photo just
        // placed.
        View month = months.getAdapter().getView(11, null, months).findViewById(R.id.img_selected);
        long t = SystemClock.uptimeMillis();
        // Two down/up pairs 100 ms apart form a double tap; Prints.edit then completes the editing
        // it leads to.
        for (long at : new long[] {t, t + 100}) {
            month.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 5, 5, 0));
            month.dispatchTouchEvent(MotionEvent.obtain(at, at + 20, MotionEvent.ACTION_UP, 5, 5, 0));
        }
        Prints.edit(calendar);
        calendar.btnNextClick(null);
        Wait.until(() -> shadowOf(calendar).peekNextStartedActivity() != null, 60000);
        // After editing, month 11's path points into the app's files directory instead of the
        // album URL.
        assertTrue(paths(BillingInfoActivity.orignal_image_items).get(11).startsWith(calendar.getFilesDir().getPath()));
    }

    @Test
    public void photoBookIsFilledReorderedPreviewedAndCheckedOut() {
        List<String> urls = AlbumsAndPictures.albumWithPictures(3);
        PrintShopCreateMultipleActivity multi = customiser(PrintShopCreateMultipleActivity.class, "Photo Book", "20 Pages");
        // Two of the three pictures are chosen; the third is placed by hand on a page below.
        choose(multi, 2);
        multi.btnDone(null);
        PrintShopPhotoBookActivity book = next(multi, PrintShopPhotoBookActivity.class);
        Wait.until(() -> book.findViewById(R.id.drag_list_view) != null);
        DragListView pages = book.findViewById(R.id.drag_list_view);
        // More than three rows must be laid out, or findViewHolderForAdapterPosition(3) would
        // return null.
        Wait.until(() -> pages.getRecyclerView().getChildCount() > 3);

        // Tapping the page at position 3 opens the picker, answered with the third URL.
        pages.getRecyclerView().findViewHolderForAdapterPosition(3).itemView.performClick();
        picked(book, urls.get(2));
        drag(pages, 1, 3);
        book.BtnPreviewPhotoBookClick(null);
        Wait.until(() -> shadowOf(book).peekNextStartedActivity() != null, 30000);
        PhotoShopPhotoBookPreviewActivity preview = next(book, PhotoShopPhotoBookPreviewActivity.class);
        // After the drag moves the page at position 1 onto position 3, the expected order is the
        // second, third and first picture.
        List<String> order = Arrays.asList(urls.get(1), urls.get(2), urls.get(0));
        assertEquals(order, urls(PhotoShopPhotoBookPreviewActivity.pictures.subList(0, 3)));
        assertEquals(3, PhotoShopPhotoBookPreviewActivity.orignal_image.stream().filter(b -> b != null).count());
        CurlView curl = preview.findViewById(R.id.curl);
        // A touch lifted near the right edge of the curl view turns forward, so the current index
        // becomes 1.
        touch(curl, MotionEvent.ACTION_UP, curl.getWidth() - 5, 5);
        assertEquals(1, curl.getCurrentIndex());

        book.BtnDoneClick(null);
        Wait.until(() -> shadowOf(book).peekNextStartedActivity() != null, 30000);
        assertEquals(BillingInfoActivity.class.getName(), shadowOf(book).getNextStartedActivity().getComponent().getClassName());
        // The reordered paths also reach NewSummaryActivity's upload data.
        assertEquals(order, paths(NewSummaryActivity.productUploadData.getOrignal_images()));
        assertEquals(Utilities.MerchantType.PhotoBook.ordinal(), BillingInfoActivity.merchandType);
        // A photo book is ordered as one item.
        assertEquals(1, NewSummaryActivity.productUploadData.getQuantity());
    }

    @Test
    public void badgesWithQuantitiesAreCheckedOut() {
        List<String> urls = AlbumsAndPictures.albumWithPictures(3);
        PrintShopBadgeActivity badges = customiser(PrintShopBadgeActivity.class, "Badges", "6 Badges");
        ListView list = badges.findViewById(R.id.listView_badge);
        for (int i = 0; i < 3; i++) {
            // Row 0 exists from the start; each later row is added with its add button before its
            // image is tapped and answered, giving three badges.
            if (i > 0) row(list, i).findViewById(R.id.btn_add_new_badges).performClick();
            tap(row(list, i).findViewById(R.id.img_badge));
            picked(badges, urls.get(i));
        }
        // btn_add on row 1 raises that badge to 2, so quantities become 1, 2, 1 and the total is
        // 4.
        row(list, 1).findViewById(R.id.btn_add).performClick();
        badges.btnNextClick(null);
        badges.btnCheckOutClick(null);
        Wait.until(() -> shadowOf(badges).peekNextStartedActivity() != null, 30000);

        assertEquals(BillingInfoActivity.class.getName(), shadowOf(badges).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Arrays.asList("1", "2", "1"), BillingInfoActivity.quantity_for_multiple_items);
        assertEquals(4, BillingInfoActivity.quantity);
        assertEquals(3, BillingInfoActivity.orignal_image.size());
        assertEquals("112", BillingInfoActivity.pk);
    }

    @Test
    public void screensRefuseTooFewPhotosAndKeepQuantitiesAboveTheirFloor() {
        AlbumsAndPictures.albumWithPictures(1);
        PrintShopCreateMultipleActivity multi = customiser(PrintShopCreateMultipleActivity.class, "Photo 4R", "20 Photos");
        choose(multi, 1);
        multi.btnDone(null);
        // Done with 1 of 20 photos is refused with a top-bar message, and no screen is started.
        assertEquals("Please select 20 photos to continue.", Screens.topBarText());
        assertEquals(null, shadowOf(multi).peekNextStartedActivity());

        PrintShopBadgeActivity badges = customiser(PrintShopBadgeActivity.class, "Badges", "6 Badges");
        ListView list = badges.findViewById(R.id.listView_badge);
        badges.btnCheckOutClick(null);
        // Checkout with a single badge row is refused: at least 3 are needed.
        assertEquals("Please add at least 3 badges to order", Screens.topBarText());
        row(list, 1).findViewById(R.id.btn_add_new_badges).performClick();
        row(list, 2).findViewById(R.id.btn_add_new_badges).performClick();
        // Row 0's view is kept so its count label can be read after the minus taps.
        View first = row(list, 0);
        badges.btnCheckOutClick(null);
        // With three rows but no photos, checkout asks for a photo.
        assertEquals("Please select photo to continue.", ShadowToast.getTextOfLatestToast());
        first.findViewById(R.id.btn_minus).performClick();
        row(list, 2).findViewById(R.id.btn_minus).performClick();
        // Idling the main looper lets the posted updates from the minus taps run before the count,
        // the global total and the row count are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Minus at the floor leaves row 0 at x1, and the list keeps its three rows.
        assertEquals("x1", ((TextView) first.findViewById(R.id.txt_count)).getText().toString());
        assertEquals(2, Global.total_badge_quanity);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(null, shadowOf(badges).peekNextStartedActivity());
    }

    /** Waits out the start-up gallery load behind its loader, then opens My albums, the first album, and taps its first n pictures. */
    private static void choose(PrintShopCreateMultipleActivity multi, int n) {
        GridView grid = multi.findViewById(R.id.gridviewpictures);
        Wait.until(() -> grid.getAdapter() != null);
        multi.btnMyAlbumClick(null);
        ListView albums = multi.findViewById(R.id.albumsListView);
        Wait.until(() -> albums.getAdapter().getCount() > 0);
        albums.performItemClick(null, 0, 0);
        // Selecting the album reloads the grid; waiting for at least n items avoids asking for
        // positions not yet loaded.
        Wait.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() >= n);
        for (int i = 0; i < n; i++) {
            // The image in a freshly built row is clicked for each of the first n positions.
            grid.getAdapter().getView(i, null, grid).findViewById(R.id.image).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The label reads chosen over required, for example "20 / 20" for the 4R test.
        assertEquals(n + " / " + Global.photo_quanity, ((TextView) multi.findViewById(R.id.txt_quantity_count)).getText().toString());
    }

    private static View row(ListView list, int position) {
        // Idling first lets posted adapter changes land, so getView builds the current row.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getAdapter().getView(position, null, list);
    }

    /** Long-presses a page of the book and drags it onto another page. */
    private static void drag(DragListView pages, int from, int to) {
        RecyclerView grid = pages.getRecyclerView();
        View a = grid.findViewHolderForAdapterPosition(from).itemView;
        View b = grid.findViewHolderForAdapterPosition(to).itemView;
        // Down at the centre of page a, a long click to start dragging, then a move and an up at
        // the centre of page b.
        touch(pages, MotionEvent.ACTION_DOWN, a.getX() + a.getWidth() / 2, a.getY() + a.getHeight() / 2);
        a.performLongClick();
        touch(pages, MotionEvent.ACTION_MOVE, b.getX() + b.getWidth() / 2, b.getY() + b.getHeight() / 2);
        touch(pages, MotionEvent.ACTION_UP, b.getX() + b.getWidth() / 2, b.getY() + b.getHeight() / 2);
        // A second of main-looper time lets the work posted by the drop run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, and the final 0 is the meta state.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** A single tap on a TouchImageView. */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 5, 5, 0));
        // Advancing the main looper by 500 ms runs the callbacks the touch handling posted with a
        // delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Answers the SelectPhotoWithResultActivity the screen just started as that picker answers a choice. */
    private static void picked(Activity screen, String... urls) {
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(SelectPhotoWithResultActivity.class.getName(), started.getComponent().getClassName());
        // One empty thumbnail per URL keeps the two arrays the same length.
        String[] thumbs = new String[urls.length];
        Arrays.fill(thumbs, "");
        Intent data = new Intent().putExtra("pictures", urls).putExtra("thumbnil_picture", thumbs)
                .putExtra("pic_index", started.getIntExtra("pic_index", 0));
        // The result is paired with the intent the screen started, as its activity-result handling
        // expects.
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, data);
    }

    private static List<String> urls(List<Picture> pictures) {
        List<String> out = new ArrayList<>();
        for (Picture p : pictures) out.add(p.getPictureURL());
        return out;
    }

    private static List<String> paths(List<MultipleImage> images) {
        List<String> out = new ArrayList<>();
        for (MultipleImage m : images) out.add(m.getPhotoPath());
        return out;
    }
}
