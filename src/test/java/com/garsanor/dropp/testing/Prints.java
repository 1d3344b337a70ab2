package com.garsanor.dropp.testing;

import static com.garsanor.dropp.testing.AlbumsAndPictures.next;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.adobe.creativesdk.aviary.AdobeImageEditorActivity;
import com.garsanor.dropp.NewDetailActivity;
import com.garsanor.dropp.PrintShopActivity;
import com.garsanor.dropp.PrintShopSelectItemActivity;
import com.garsanor.dropp.R;

import org.robolectric.Robolectric;

/** Steps shared by the print product tests: from the print shop to a customiser, and picking and editing a picture there. */
public final class Prints {

    private Prints() {
    }

    /** Waits for the cell of a grid or list showing text, and taps it. */
    public static void tap(Activity a, int listId, int textId, String text) {
        AdapterView<?> list = a.findViewById(listId);
        int[] at = {-1};
        Wait.until(() -> {
            for (int i = 0; i < list.getAdapter().getCount() && at[0] < 0; i++) {
                TextView t = list.getAdapter().getView(i, null, list).findViewById(textId);
                if (t != null && text.contentEquals(t.getText())) at[0] = i;
            }
            return at[0] >= 0;
        });
        list.performItemClick(null, at[0], at[0]);
    }

    /** Opens the print shop, taps the category and then its product; returns the product list, which started the product's screen. */
    public static PrintShopSelectItemActivity tapProduct(String category, String product) {
        PrintShopActivity shop = Robolectric.buildActivity(PrintShopActivity.class).setup().get();
        tap(shop, R.id.printShopGridView, R.id.txtMarcName, category);
        PrintShopSelectItemActivity select = next(shop, PrintShopSelectItemActivity.class);
        tap(select, R.id.listview_item, R.id.txt_type, product);
        return select;
    }

    /** Taps the product, then Create on its page (NewDetailActivity), and opens the screen that starts. */
    public static <T extends Activity> T customiser(Class<T> type, String category, String product) {
        NewDetailActivity detail = next(tapProduct(category, product), NewDetailActivity.class);
        detail.btnOnClickCreate(null);
        return next(detail, type);
    }

    /** Waits for a customiser's start-up fetch of the illustrations, which refills the list its picture grid reads. */
    public static <T extends Activity> T ready(T screen) {
        AdapterView<?> illustrations = screen.findViewById(R.id.gridview_illistration);
        Wait.until(() -> illustrations.getAdapter() != null);
        return screen;
    }

    /** With the screen's My albums tab open: opens the first album and taps its first picture {@code times} times. */
    public static void pickAlbumPicture(Activity screen, int times) {
        AdapterView<?> albums = screen.findViewById(R.id.albumsListView);
        Wait.until(() -> albums.getAdapter().getCount() == 1);
        albums.performItemClick(null, 0, 0);
        AdapterView<?> grid = screen.findViewById(R.id.gridviewpictures);
        Wait.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        for (int i = 0; i < times; i++) grid.performItemClick(null, 0, 0);
    }

    /** Runs the image editor stand-in the screen just started and hands its result back to the screen; returns that result. */
    public static Intent edit(Activity screen) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        AdobeImageEditorActivity editor = Robolectric.buildActivity(AdobeImageEditorActivity.class, intent).setup().get();
        Wait.until(editor::isFinishing);
        shadowOf(screen).receiveResult(intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        return shadowOf(editor).getResultIntent();
    }

    /** Waits for the screen to start another one, and returns that one's class name. */
    public static String nextScreen(Activity screen) {
        Wait.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }
}
