package com.garsanor.dropp.testing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.garsanor.dropp.AlbumDetailActivity;
import com.garsanor.dropp.Model.Album;
import com.garsanor.dropp.Util.ConnectivityReceiver;
import com.garsanor.dropp.Util.Global;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** Set-up for the album, picture and print tests: backend calls made as a signed-in user, albums of pictures, and albums handed to a screen as the app hands them. */
public final class AlbumsAndPictures {

    private AlbumsAndPictures() {
    }

    /** State that outlives a test: Picasso's and LocalBroadcastManager's singletons, Fresco, the upload service's listener. */
    public static void tearDown() throws Exception {
        for (Class<?> c : new Class<?>[]{Picasso.class, LocalBroadcastManager.class}) {
            Field f = c.getDeclaredField(c == Picasso.class ? "singleton" : "mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        Fresco.shutDown();
        ConnectivityReceiver.connectivityReceiverListener_service = null;
    }

    /** Sends a form, if any (or, with image, a multipart upload), with the given session cookie; returns the JSON answer. */
    public static JsonObject as(String cookie, String method, String path, String form, byte[] image) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("https://api.photoapp.example/" + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Cookie", "sessionid=" + cookie);
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", image == null ? "application/x-www-form-urlencoded" : "multipart/form-data; boundary=xx");
                try (OutputStream out = c.getOutputStream()) {
                    if (image == null) {
                        out.write(form.getBytes(StandardCharsets.UTF_8));
                    } else {
                        out.write(("--xx\r\nContent-Disposition: form-data; name=\"caption\"\r\n\r\n" + form
                                + "\r\n--xx\r\nContent-Disposition: form-data; name=\"image\"; filename=\"a.png\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                        out.write(image);
                        out.write("\r\n--xx--\r\n".getBytes(StandardCharsets.UTF_8));
                    }
                }
            }
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
                return JsonParser.parseString(s.useDelimiter("\\A").next()).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new AssertionError("backend " + path, e);
        }
    }

    /** An album of the signed-in user holding n uploaded pictures; returns their URLs as the server lists them, newest first. */
    public static List<String> albumWithPictures(int n) {
        String album = as(Backend.sessionCookie, "POST", "v2/album/", "name=Holiday", null).get("pk").getAsString();
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < n; i++) urls.add(0, as(Backend.sessionCookie, "POST", "v2/album/" + album + "/images/", "", png()).get("url").getAsString());
        return urls;
    }

    /** Builds the screen that from started last, checking its class. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the album to the next screen as the app's lists do: Global.currentAlbum and Album.saveAlbum. */
    public static Album current(JsonObject album) {
        try {
            Album a = new Album(new JSONObject(album.toString()));
            Global.currentAlbum = a;
            Album.saveAlbum(a, RuntimeEnvironment.getApplication());
            return a;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the album screen on the album as a list does, with the caller's view flag. */
    public static ActivityController<AlbumDetailActivity> openAlbum(JsonObject album, int viewFlag) {
        current(album);
        AlbumDetailActivity.viewFlag = viewFlag;
        return Robolectric.buildActivity(AlbumDetailActivity.class).setup();
    }

    /** A 600x400 PNG. */
    public static byte[] png() {
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(600, 400, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
            return png.toByteArray();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A small PNG in the app's files dir, as a photo in the device's gallery; returns its path. */
    public static String photo(String name) {
        try {
            File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
            Files.write(f.toPath(), png());
            return f.getPath();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
