package com.garsanor.dropp.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;

import com.adobe.creativesdk.aviary.AdobeImageEditorActivity;
import com.garsanor.dropp.Model.MerchandDetail;
import com.garsanor.dropp.Util.Global;
import com.garsanor.dropp.Util.Utilities;
import com.garsanor.dropp.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Set-up and steps shared by the one-photo print tests (issue 9). */
public final class OnePhotoPrints {

    private OnePhotoPrints() {
    }

    /** An album of the logged-in user holding one photo, made on the backend as the app would. */
    public static void albumWithPhoto(String name) {
        String album = json("POST", "v2/album/", "application/x-www-form-urlencoded", ("name=" + name).getBytes()).get("pk").getAsString();
        byte[] jpeg = bytes("GET", "media/static/tpl_mug.jpg", null, null);
        String b = "----onephoto";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] head = ("--" + b + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\"p.jpg\"\r\n\r\n").getBytes();
        byte[] tail = ("\r\n--" + b + "--\r\n").getBytes();
        body.write(head, 0, head.length);
        body.write(jpeg, 0, jpeg.length);
        body.write(tail, 0, tail.length);
        json("POST", "v2/album/" + album + "/images", "multipart/form-data; boundary=" + b, body.toByteArray());
    }

    /** A seed product as PrintShopSelectItemActivity hands it on: Global.merchandDetail and the saved copy. */
    public static void product(String category, String key, Utilities.MerchantType type) {
        JsonObject p = Backend.send("GET", "v2/merchandise/" + category + "/", null).getAsJsonArray(key).get(0).getAsJsonObject();
        JsonArray groups = new JsonArray();
        for (Map.Entry<String, JsonElement> g : p.getAsJsonObject("sizes").entrySet()) {
            JsonObject k = new JsonObject();
            k.addProperty("key", g.getKey());
            k.add("sizesWithDetail", g.getValue());
            groups.add(k);
        }
        p.add("_sizesWithDetailKey", groups);
        p.addProperty("sub_key", key);
        p.addProperty("merchantType", type.ordinal());
        MerchandDetail d = new Gson().fromJson(p, MerchandDetail.class);
        Global.merchandDetail = d;
        MerchandDetail.saveMerchandDetail(d, RuntimeEnvironment.getApplication());
    }

    /** Builds the activity that {@code from} started last, which must be of class {@code next}. */
    public static <T extends Activity> T next(Activity from, Class<T> next) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(next.getName())) throw new AssertionError("started " + intent);
        return Robolectric.buildActivity(next, intent).setup().get();
    }

    /** Taps "My albums", the first album and its first photo on a customiser screen. */
    public static void pickFromMyAlbum(Activity screen, Runnable openMyAlbums) {
        openMyAlbums.run();
        AdapterView<?> albums = (AdapterView<?>) screen.findViewById(R.id.albumsListView);
        Wait.until(() -> albums.getAdapter().getCount() > 0);
        albums.performItemClick(null, 0, 0);
        AdapterView<?> pictures = (AdapterView<?>) screen.findViewById(R.id.gridviewpictures);
        Wait.until(() -> pictures.getAdapter() != null && pictures.getAdapter().getCount() > 0);
        pictures.performItemClick(null, 0, 0);
    }

    /** Opens the image editor stand-in and hands its result back to the screen. */
    public static void edit(Activity screen, Runnable openEditor) {
        openEditor.run();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        AdobeImageEditorActivity editor = Robolectric.buildActivity(AdobeImageEditorActivity.class, intent).setup().get();
        Wait.until(editor::isFinishing);
        shadowOf(screen).receiveResult(intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    public static void resetPicasso() throws Exception {
        Field f = Picasso.class.getDeclaredField("singleton");
        f.setAccessible(true);
        f.set(null, null);
    }

    private static JsonObject json(String method, String path, String type, byte[] body) {
        return JsonParser.parseString(new String(bytes(method, path, type, body), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static byte[] bytes(String method, String path, String type, byte[] body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("https://api.photoapp.example/" + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Cookie", "sessionid=" + Backend.sessionCookie);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", type);
                c.getOutputStream().write(body);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            throw new AssertionError("backend " + path, e);
        }
    }
}
