// Replaces the backend's database: all stored state in memory (fresh each start, reset by
// /_test/reset), the seed (stubs/backend/seed.json: catalogue, illustrations, missions, promo
// codes, pages, placeholder images), uploaded media, sessions, and the JSON shapes shared by
// the handlers (user, album, picture).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps all records in the State lists and the parsed seed. reset re-reads the seed file, hands it
 * to Shop.prepare, and replaces State and the uploaded media, but the cache of generated static
 * images is kept. id() takes the next number from the single nextId counter in State, so a reset
 * starts it again at 1. Look-ups scan the lists: album and picture throw a 404 ApiError when
 * nothing matches, while user, userByEmail and member return null. Sessions map a random
 * 32-hex-digit token to a user pk, and me answers 401 when the cookie is missing or unknown. The
 * JSON-shape helpers build LinkedHashMaps, so fields keep their insertion order.
 */
public class Store {
    static final String MEDIA = "https://api.photoapp.example/media/";
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'").withZone(ZoneOffset.UTC);
    static final SecureRandom RANDOM = new SecureRandom();

    final String seedPath;
    JsonObject seed;
    State state;
    final Map<String, byte[]> media = new HashMap<String, byte[]>();
    final Map<String, byte[]> staticImages = new HashMap<String, byte[]>();

    public static class User { int pk; String email, password, name, avatar, phone_number = "", pending_phone, pending_code; int points; String date_joined; }
    public static class Album { int pk, owner; String name, caption = "", address = "", passcode = "", date_created; boolean is_private, discoverable = true; Double lat, lng; }
    public static class Member { int album, user; String role, date_created; }
    public static class Picture { String id; int album, user; String caption, date_created; }
    public static class Like { String picture; int user; }
    public static class PrivacyRequest { int album, user; String status, date_created; }
    public static class Notification { int pk, recipient, actor; Integer album; String type, title, message, date_created; boolean read; }
    public static class Entry { int user; Map<String, String> fields = new LinkedHashMap<String, String>(); String date_created; }
    public static class Item { int pk; String merchandise, name, category, size, color; int quantity, points; double price; List<Map<String, String>> images = new ArrayList<Map<String, String>>(); }
    public static class Payment { int pk; String via, code, bill_id, date_created; double cash; Integer points; boolean result = true; }
    public static class Order {
        int pk, number, user; Map<String, String> billing = new LinkedHashMap<String, String>(); String date_created;
        List<Item> items = new ArrayList<Item>(); List<Payment> payments = new ArrayList<Payment>();
        List<Map<String, String>> statuses = new ArrayList<Map<String, String>>();
    }
    public static class Bill { String id, collection_id, email, name, description, reference_1, reference_2, callback_url, url, state = "due", date_created; int amount; boolean paid; }

    public static class State {
        int nextId = 1;
        Map<String, Integer> sessions = new LinkedHashMap<String, Integer>();
        List<User> users = new ArrayList<User>();
        List<Album> albums = new ArrayList<Album>();
        List<Member> members = new ArrayList<Member>();
        List<Picture> pictures = new ArrayList<Picture>();
        List<Like> likes = new ArrayList<Like>();
        List<PrivacyRequest> requests = new ArrayList<PrivacyRequest>();
        List<Entry> invitations = new ArrayList<Entry>();
        List<Entry> password_resets = new ArrayList<Entry>();
        List<Notification> notifications = new ArrayList<Notification>();
        List<Entry> feedback = new ArrayList<Entry>();
        List<Entry> reports = new ArrayList<Entry>();
        List<Entry> referrals = new ArrayList<Entry>();
        List<String> uploads = new ArrayList<String>();
        List<Order> orders = new ArrayList<Order>();
        List<Bill> bills = new ArrayList<Bill>();
        List<JsonObject> branch_links = new ArrayList<JsonObject>();
        List<JsonObject> branch_sessions = new ArrayList<JsonObject>();
    }

    Store(String seedPath) throws Exception {
        this.seedPath = seedPath;
        reset();
    }

    void reset() throws Exception {
        seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8)).getAsJsonObject();
        Shop.prepare(seed);
        state = new State();
        media.clear();
    }

    int id() { return state.nextId++; }

    static String now() { return DATE.format(Instant.now()); }

    static String token(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    int setting(String key) { return seed.getAsJsonObject("settings").get(key).getAsInt(); }

    /** Stores picture bytes and returns the media id (served as MEDIA + id + ".jpg"). */
    String saveMedia(byte[] bytes) {
        String mid = token(12);
        media.put(mid, bytes);
        state.uploads.add(mid);
        return mid;
    }

    static String mediaUrl(String mid) { return MEDIA + mid + ".jpg"; }

    static String staticUrl(String name) { return MEDIA + "static/" + name + ".jpg"; }

    /** A solid-colour JPEG named in seed "images" ("#rrggbb" or "#rrggbb WxH"). */
    byte[] staticImage(String name) throws Exception {
        byte[] b = staticImages.get(name);
        if (b != null) return b;
        JsonElement spec = seed.getAsJsonObject("images").get(name);
        if (spec == null) throw new StubServer.ApiError(404, "No such image.");
        String[] parts = spec.getAsString().split(" ");
        int w = 400, h = 400;
        if (parts.length > 1) {
            w = Integer.parseInt(parts[1].split("x")[0]);
            h = Integer.parseInt(parts[1].split("x")[1]);
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(Color.decode(parts[0]));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        staticImages.put(name, out.toByteArray());
        return out.toByteArray();
    }

    // ---- look-ups ----

    User user(int pk) {
        for (User u : state.users) if (u.pk == pk) return u;
        return null;
    }

    User userByEmail(String email) {
        for (User u : state.users) if (u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    Album album(String pk) {
        for (Album a : state.albums) if (String.valueOf(a.pk).equals(pk)) return a;
        throw new StubServer.ApiError(404, "Album not found.");
    }

    Picture picture(String id) {
        for (Picture p : state.pictures) if (p.id.equals(id)) return p;
        throw new StubServer.ApiError(404, "Picture not found.");
    }

    Member member(int album, int user) {
        for (Member m : state.members) if (m.album == album && m.user == user) return m;
        return null;
    }

    /** The session user, or 401. */
    User me(StubServer.Req r) {
        User u = meOrNull(r);
        if (u == null) throw new StubServer.ApiError(401, "Authentication credentials were not provided.");
        return u;
    }

    User meOrNull(StubServer.Req r) {
        Integer pk = r.cookieSession == null ? null : state.sessions.get(r.cookieSession);
        return pk == null ? null : user(pk);
    }

    void startSession(StubServer.Req r, User u) {
        String t = token(16);
        state.sessions.put(t, u.pk);
        r.setCookie = "sessionid=" + t + "; Domain=.example; Path=/";
    }

    boolean canSee(Album a, User viewer) {
        return !a.is_private || (viewer != null && (a.owner == viewer.pk || member(a.pk, viewer.pk) != null));
    }

    // ---- JSON shapes ----

    Map<String, Object> umini(User u) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("pk", u.pk);
        m.put("name", u.name);
        m.put("avatar_url", u.avatar != null ? mediaUrl(u.avatar) : staticUrl("avatar"));
        return m;
    }

    Map<String, Object> userJson(User u) {
        Map<String, Object> m = umini(u);
        m.put("email", u.email);
        m.put("phone_number", u.phone_number);
        m.put("points", u.points);
        m.put("date_joined", u.date_joined);
        return m;
    }

    List<Picture> picturesOf(Album a) {
        List<Picture> out = new ArrayList<Picture>();
        for (int i = state.pictures.size() - 1; i >= 0; i--) if (state.pictures.get(i).album == a.pk) out.add(state.pictures.get(i));
        return out;
    }

    Map<String, Object> albumJson(Album a, User viewer) {
        List<Picture> pics = picturesOf(a);
        int members = 0;
        for (Member m : state.members) if (m.album == a.pk) members++;
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("pk", a.pk);
        m.put("name", a.name);
        m.put("caption", a.caption);
        m.put("is_private", a.is_private);
        m.put("passcode", a.passcode);
        m.put("address", a.address);
        m.put("banner_url", pics.isEmpty() ? staticUrl("banner") : mediaUrl(pics.get(0).id));
        m.put("date_created", a.date_created);
        m.put("number_of_collectors", members);
        m.put("number_of_images", pics.size());
        m.put("is_collected", viewer != null && member(a.pk, viewer.pk) != null);
        m.put("is_default", false);
        m.put("discoverable", a.discoverable ? "yes" : "no");
        m.put("user", umini(user(a.owner)));
        m.put("user_pk", a.owner);
        List<Object> samples = new ArrayList<Object>();
        for (int i = 0; i < pics.size() && i < 6; i++) samples.add(one("url", mediaUrl(pics.get(i).id)));
        m.put("sample_images", samples);
        Map<String, Object> loc = new LinkedHashMap<String, Object>();
        loc.put("type", "Point");
        loc.put("coordinates", new double[]{a.lng == null ? 0 : a.lng, a.lat == null ? 0 : a.lat});
        m.put("location", loc);
        return m;
    }

    Map<String, Object> pictureJson(Picture p, User viewer) {
        int likes = 0;
        boolean liked = false;
        for (Like l : state.likes) {
            if (l.picture.equals(p.id)) {
                likes++;
                if (viewer != null && l.user == viewer.pk) liked = true;
            }
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("_id", p.id);
        m.put("album", p.album);
        m.put("url", mediaUrl(p.id));
        m.put("date_created", p.date_created);
        m.put("likes", likes);
        m.put("caption", p.caption);
        m.put("is_liked", liked);
        m.put("user", umini(user(p.user)));
        return m;
    }

    static Map<String, Object> one(String k, Object v) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put(k, v);
        return m;
    }

    void notify(int recipient, User actor, Album album, String type, String title, String message) {
        if (actor != null && recipient == actor.pk) return;
        Notification n = new Notification();
        n.pk = id();
        n.recipient = recipient;
        n.actor = actor == null ? 0 : actor.pk;
        n.album = album == null ? null : album.pk;
        n.type = type;
        n.title = title;
        n.message = message;
        n.date_created = now();
        state.notifications.add(n);
    }

    Entry entry(User u, StubServer.Req r, String... keys) {
        Entry e = new Entry();
        e.user = u == null ? 0 : u.pk;
        for (String k : keys) e.fields.put(k, r.p(k));
        e.date_created = now();
        return e;
    }

    static boolean truthy(String s) {
        return s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes");
    }
}
