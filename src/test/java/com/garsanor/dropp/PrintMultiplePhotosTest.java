package com.garsanor.dropp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.garsanor.dropp.Model.MerchandDetail;
import com.garsanor.dropp.Model.MultipleImage;
import com.garsanor.dropp.Model.SizesWithDetail;
import com.garsanor.dropp.Model.SizesWithDetailKey;
import com.garsanor.dropp.Util.Global;
import com.garsanor.dropp.Util.Utilities;
import com.garsanor.dropp.testing.AppTestRunner;
import com.garsanor.dropp.testing.Backend;
import com.garsanor.dropp.testing.Screens;
import com.garsanor.dropp.testing.Wait;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Print products with several photos: 4R/5R prints, photo book, calendar, badges (issue 10). */
@RunWith(AppTestRunner.class)
public class PrintMultiplePhotosTest {

    @Before
    public void reset() {
        Backend.reset();
        Screens.loggedInUser("ann@dropp.example", "Ann");
        // as on a device; Robolectric leaves it null and Fresco's SoLoader needs it
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = "/nonexistent";
    }

    @After
    public void shutDown() throws Exception {
        Fresco.shutDown();
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        // its instance outlives the test's Application, with the receivers of this test's screens
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
    }

    @Test
    public void fourRPrintsOfSeveralPhotosReachBillingInfoWithEachPhotoAndQuantity() {
        List<String> urls = albumWithPictures(20);
        PrintShopCreateMultipleActivity multi = start(create("photo_4r", "20 Photos", Utilities.MerchantType.Photo4RAND5R));
        choose(multi, 20);
        multi.btnDone(null);
        PrintShopCreate4R5RActivity prints = start(shadowOf(multi).getNextStartedActivity());
        prints.btnCheckOutClick(null);
        Wait.until(() -> shadowOf(prints).peekNextStartedActivity() != null, 60000);

        assertEquals(BillingInfoActivity.class.getName(), shadowOf(prints).getNextStartedActivity().getComponent().getClassName());
        assertEquals(urls, paths(BillingInfoActivity.orignal_image_items));
        assertEquals(20, BillingInfoActivity.quantity);
        assertEquals(20, BillingInfoActivity.quantity_for_multiple_items.size());
        assertEquals("[1]", new java.util.TreeSet<>(BillingInfoActivity.quantity_for_multiple_items).toString());
        assertEquals("106", BillingInfoActivity.pk);
        assertEquals(20, BillingInfoActivity.ref_image.stream().filter(b -> b != null).count());
    }

    @Test
    public void calendarGetsAPhotoPerMonthAndIsCheckedOut() {
        List<String> urls = albumWithPictures(12);
        PrintShopCreateMultipleActivity multi = start(create("calendar", "Desk Calendar", Utilities.MerchantType.Calendar));
        choose(multi, 11);
        multi.btnDone(null);
        PrintShopCalendarActivity calendar = start(shadowOf(multi).getNextStartedActivity());
        calendar.btnNextClick(null);
        assertEquals("Please 1 picture(s) to continue.", ShadowToast.getTextOfLatestToast());

        ListView months = calendar.findViewById(R.id.listviewCalender);
        tap(months.getAdapter().getView(11, null, months).findViewById(R.id.img_selected));
        picked(calendar, urls.get(11));
        calendar.btnNextClick(null);
        Wait.until(() -> shadowOf(calendar).peekNextStartedActivity() != null, 60000);

        assertEquals(BillingInfoActivity.class.getName(), shadowOf(calendar).getNextStartedActivity().getComponent().getClassName());
        assertEquals(urls, paths(BillingInfoActivity.orignal_image_items));
        assertEquals(Utilities.MerchantType.Calendar.ordinal(), BillingInfoActivity.merchandType);
        assertEquals("108", BillingInfoActivity.pk);
    }

    /** Saves the product as PrintShopSelectItemActivity does on a tap, opens NewDetailActivity and taps Create. */
    private static Intent create(String category, String key, Utilities.MerchantType type) {
        JsonObject p = Backend.send("GET", "v2/merchandise/" + category + "/?subcat", null).getAsJsonArray(key).get(0).getAsJsonObject();
        Gson gson = new Gson();
        MerchandDetail d = gson.fromJson(p, MerchandDetail.class);
        d.setSub_key(key);
        d.setMerchantType(type.ordinal());
        ArrayList<SizesWithDetailKey> sizes = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : p.getAsJsonObject("sizes").entrySet()) {
            ArrayList<SizesWithDetail> list = new ArrayList<>();
            for (JsonElement v : e.getValue().getAsJsonArray()) {
                SizesWithDetail s = gson.fromJson(v, SizesWithDetail.class);
                s.setkey(e.getKey());
                list.add(s);
            }
            SizesWithDetailKey k = new SizesWithDetailKey();
            k.setKey(e.getKey());
            k.setSizesWithDetail(list);
            sizes.add(k);
        }
        d.setSizesWithDetailKey(sizes);
        Global.merchandDetail = d;
        MerchandDetail.saveMerchandDetail(d, RuntimeEnvironment.getApplication());
        NewDetailActivity detail = Robolectric.buildActivity(NewDetailActivity.class).setup().get();
        detail.btnOnClickCreate(null);
        return shadowOf(detail).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T start(Intent intent) {
        try {
            return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens My albums, the first album, and taps its first n pictures. */
    private static void choose(PrintShopCreateMultipleActivity multi, int n) {
        multi.btnMyAlbumClick(null);
        ListView albums = multi.findViewById(R.id.albumsListView);
        Wait.until(() -> albums.getAdapter().getCount() > 0);
        albums.performItemClick(null, 0, 0);
        GridView grid = multi.findViewById(R.id.gridviewpictures);
        Wait.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() >= n);
        for (int i = 0; i < n; i++) {
            grid.getAdapter().getView(i, null, grid).findViewById(R.id.image).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A single tap on a TouchImageView. */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Answers the SelectPhotoWithResultActivity the screen just started as that picker answers a choice. */
    private static void picked(Activity screen, String... urls) {
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(SelectPhotoWithResultActivity.class.getName(), started.getComponent().getClassName());
        String[] thumbs = new String[urls.length];
        Arrays.fill(thumbs, "");
        Intent data = new Intent().putExtra("pictures", urls).putExtra("thumbnil_picture", thumbs)
                .putExtra("pic_index", started.getIntExtra("pic_index", 0));
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, data);
    }

    private static List<String> paths(List<MultipleImage> images) {
        List<String> out = new ArrayList<>();
        for (MultipleImage m : images) out.add(m.getPhotoPath());
        return out;
    }

    /** Creates an album of the logged-in user on the server holding n pictures; returns their URLs as the server lists them, newest first. */
    private static List<String> albumWithPictures(int n) {
        String album = json(http("POST", "v2/album/", "application/x-www-form-urlencoded", "name=Holiday".getBytes(StandardCharsets.UTF_8))).get("pk").getAsString();
        byte[] jpeg = http("GET", "media/static/illustration_1.jpg", null, null);
        byte[] head = "--b\r\nContent-Disposition: form-data; name=\"image\"; filename=\"p.jpg\"\r\n\r\n".getBytes(StandardCharsets.UTF_8);
        byte[] tail = "\r\n--b--\r\n".getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(head, 0, head.length);
        body.write(jpeg, 0, jpeg.length);
        body.write(tail, 0, tail.length);
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            urls.add(0, json(http("POST", "v2/album/" + album + "/images/", "multipart/form-data; boundary=b", body.toByteArray())).get("url").getAsString());
        }
        return urls;
    }

    private static JsonObject json(byte[] b) {
        return JsonParser.parseString(new String(b, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static byte[] http(String method, String path, String type, byte[] body) {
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
                for (int b = in.read(); b >= 0; b = in.read()) out.write(b);
            }
            return out.toByteArray();
        } catch (Exception e) {
            throw new AssertionError(path, e);
        }
    }
}
