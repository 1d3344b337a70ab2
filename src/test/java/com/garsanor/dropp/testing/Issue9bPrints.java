package com.garsanor.dropp.testing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garsanor.dropp.Adapter.PrintShopDetailItemAdapter;
import com.garsanor.dropp.Model.MerchandiseType;
import com.garsanor.dropp.NewDetailActivity;
import com.garsanor.dropp.PrintShopSelectItemActivity;
import com.garsanor.dropp.R;
import com.garsanor.dropp.Util.Utilities.MerchantType;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.picasso.Picasso;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/** Set-up for the one-photo print customisers (issue 9): an album holding a picture, and the way from a product to its customiser. */
public final class Issue9bPrints {

    private Issue9bPrints() {
    }

    /** Signs a user up and in, gives it an album with one uploaded picture on the backend, and returns the picture's URL. */
    public static String albumWithPicture(String email) {
        Screens.loggedInUser(email, "Pat");
        JsonObject album = call("POST", "v2/album/", "application/x-www-form-urlencoded", "name=Holiday".getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[][] parts = {"--b9b\r\nContent-Disposition: form-data; name=\"image\"; filename=\"p.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n".getBytes(StandardCharsets.UTF_8),
                media("static/illustration_1.jpg"), "\r\n--b9b--\r\n".getBytes(StandardCharsets.UTF_8)};
        for (byte[] part : parts) body.write(part, 0, part.length);
        JsonObject picture = call("POST", "v2/album/" + album.get("pk").getAsString() + "/images", "multipart/form-data; boundary=b9b", body.toByteArray());
        return picture.get("url").getAsString();
    }

    /**
     * Opens a category's product list as PrintShopActivity leaves it (the category saved with its
     * MerchantType), waits for the products and taps the one named {@code product}.
     */
    public static PrintShopSelectItemActivity tapProduct(String category, MerchantType type, String product) {
        MerchandiseType saved = new MerchandiseType();
        saved.setPk(category);
        saved.setPictureName(category);
        saved.setMerchantType(type.ordinal());
        saved.setSlideImages(new ArrayList<String>());
        MerchandiseType.saveMerchandiseType(saved, RuntimeEnvironment.getApplication());
        PrintShopSelectItemActivity select = Robolectric.buildActivity(PrintShopSelectItemActivity.class).setup().get();
        AdapterView<?> list = select.findViewById(R.id.listview_item);
        Wait.until(() -> list.getAdapter() instanceof PrintShopDetailItemAdapter);
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.txt_type)).getText().toString().equals(product)) list.performItemClick(row, i, i);
        }
        return select;
    }

    /** Taps the product, then Create on its page (NewDetailActivity), and opens the customiser that starts. */
    public static <T extends Activity> T customiser(Class<T> type, String category, MerchantType merchantType, String product) {
        Intent page = shadowOf(tapProduct(category, merchantType, product)).getNextStartedActivity();
        NewDetailActivity detail = Robolectric.buildActivity(NewDetailActivity.class, page).setup().get();
        detail.btnOnClickCreate(null);
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return ready(Robolectric.buildActivity(type, next).setup().get());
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

    /** Waits for the screen to start another one, and returns that one's class name. */
    public static String nextScreen(Activity screen) {
        Wait.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    /** Drops Picasso's singleton, which would outlive the test's Application. */
    public static void resetPicasso() {
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static byte[] media(String path) {
        try (InputStream in = new URL("https://api.photoapp.example/media/" + path).openStream()) {
            return read(in);
        } catch (IOException e) {
            throw new AssertionError(path, e);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Sends a request to the backend with the signed-in user's session cookie; returns the JSON answer. */
    private static JsonObject call(String method, String path, String type, byte[] body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("https://api.photoapp.example/" + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Cookie", "sessionid=" + Backend.sessionCookie);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            c.getOutputStream().write(body);
            c.getOutputStream().close();
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new String(read(in), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new AssertionError("backend " + path, e);
        }
    }
}
