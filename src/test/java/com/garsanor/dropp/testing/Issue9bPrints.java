package com.garsanor.dropp.testing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;

import com.garsanor.dropp.Model.Dimensions;
import com.garsanor.dropp.Model.MerchandDetail;
import com.garsanor.dropp.Model.SizesWithDetail;
import com.garsanor.dropp.Model.SizesWithDetailKey;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.garsanor.dropp.NewDetailActivity;
import com.garsanor.dropp.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

/** Set-up for the one-photo print customisers (issue 9): an album holding a picture, and a catalogue product as the print shop saves it. */
public final class Issue9bPrints {

    private Issue9bPrints() {
    }

    /** Signs a user up and in, gives it an album with one uploaded picture on the backend, and returns the picture's URL. */
    public static String albumWithPicture(String email) {
        Screens.loggedInUser(email, "Pat");
        JsonObject album = call("POST", "v2/album/", "application/x-www-form-urlencoded", "name=Holiday".getBytes(StandardCharsets.UTF_8));
        String boundary = "b9b";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\"p.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8);
        body.write(head, 0, head.length);
        byte[] jpeg = media("static/illustration_1.jpg");
        body.write(jpeg, 0, jpeg.length);
        byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        body.write(tail, 0, tail.length);
        JsonObject picture = call("POST", "v2/album/" + album.get("pk").getAsString() + "/images", "multipart/form-data; boundary=" + boundary, body.toByteArray());
        return picture.get("url").getAsString();
    }

    /** Saves the catalogue product {@code key} of {@code category} as PrintShopSelectItemActivity does before it hands on. */
    public static MerchandDetail saveProduct(String category, String key, int merchantType) {
        JsonObject product = null;
        for (JsonElement e : call("GET", "v2/merchandise/" + category + "/", null, null).getAsJsonArray(key)) product = e.getAsJsonObject();
        MerchandDetail detail = new MerchandDetail();
        detail.setPk(product.get("pk").getAsString());
        detail.setName(product.get("name").getAsString());
        detail.setDescription(product.get("description").getAsString());
        detail.setImages(new ArrayList<String>());
        ArrayList<SizesWithDetailKey> sizes = new ArrayList<SizesWithDetailKey>();
        for (Map.Entry<String, JsonElement> size : product.getAsJsonObject("sizes").entrySet()) {
            ArrayList<SizesWithDetail> variants = new ArrayList<SizesWithDetail>();
            for (JsonElement e : size.getValue().getAsJsonArray()) {
                JsonObject v = e.getAsJsonObject();
                SizesWithDetail d = new SizesWithDetail();
                d.setkey(size.getKey());
                d.setPk(v.get("pk").getAsString());
                d.setPrice(v.get("price").getAsString());
                d.setPoints(v.get("points").getAsString());
                d.setColor(v.get("color").getAsString());
                d.setSize(v.get("size").getAsString());
                d.setTemplate_image(v.get("template_image").getAsString());
                Dimensions dim = new Dimensions();
                JsonObject dj = v.getAsJsonObject("dimensions");
                dim.setX(dj.get("x").getAsString());
                dim.setY(dj.get("y").getAsString());
                dim.setWidth(dj.get("width").getAsString());
                dim.setHeight(dj.get("height").getAsString());
                d.setDimensions(dim);
                variants.add(d);
            }
            SizesWithDetailKey k = new SizesWithDetailKey();
            k.setKey(size.getKey());
            k.setSizesWithDetail(variants);
            sizes.add(k);
        }
        detail.setSizesWithDetailKey(sizes);
        detail.setMinimum_price(sizes.get(0).getSizesWithDetail().get(0).getPrice());
        detail.setMinimum_point(sizes.get(0).getSizesWithDetail().get(0).getPoints());
        detail.setSub_key(key);
        detail.setMerchantType(merchantType);
        MerchandDetail.saveMerchandDetail(detail, RuntimeEnvironment.getApplication());
        return detail;
    }

    /** Opens the customiser NewDetailActivity hands the saved product on to. */
    public static <T extends Activity> T customiser(Class<T> type) {
        NewDetailActivity detail = Robolectric.buildActivity(NewDetailActivity.class).setup().get();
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
            java.lang.reflect.Field singleton = com.squareup.picasso.Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static byte[] media(String path) {
        try (InputStream in = new URL("https://api.photoapp.example/media/" + path).openStream()) {
            return read(in);
        } catch (Exception e) {
            throw new AssertionError(path, e);
        }
    }

    private static byte[] read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static JsonObject call(String method, String path, String type, byte[] body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("https://api.photoapp.example/" + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Cookie", "sessionid=" + Backend.sessionCookie);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", type);
                c.getOutputStream().write(body);
                c.getOutputStream().close();
            }
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new String(read(in), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new AssertionError("backend " + path, e);
        }
    }
}
