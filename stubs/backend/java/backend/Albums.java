// Replaces the backend's account and album API (/v2/user, /v2/album, /v2/search,
// /v2/privacy_request(s), /v2/notifications, /v2/missions, /v2/feedback, /v2/abusive_report,
// /v2/referral_friend): sign-up, login, phone codes, albums, pictures, likes, members, access
// requests, notifications and missions, all from stored state.
package backend;

import backend.Store.Album;
import backend.Store.Like;
import backend.Store.Member;
import backend.Store.Notification;
import backend.Store.Picture;
import backend.Store.PrivacyRequest;
import backend.Store.User;
import backend.StubServer.ApiError;
import backend.StubServer.Req;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Albums {
    final Store s;

    Albums(Store s) { this.s = s; }

    Object handle(Req r) {
        // ---- users ----
        if (r.is("POST", "/v2/user")) return signUp(r);
        if (r.is("POST", "/v2/user/login")) {
            User u = s.userByEmail(String.valueOf(r.p("email")));
            if (u == null || !u.password.equals(r.p("password"))) throw new ApiError(400, "Unable to log in with provided credentials.");
            s.startSession(r, u);
            return s.userJson(u);
        }
        if (r.is("POST", "/v2/user/reset_password")) {
            boolean known = s.userByEmail(String.valueOf(r.p("email"))) != null;
            if (known) s.state.password_resets.add(s.entry(null, r, "email"));
            return Store.one("success", known);
        }
        if (r.is("POST", "/v2/user/phone_number/([^/]+)/verify")) {
            User u = s.me(r);
            if (u.pending_code == null || !u.pending_code.equals(r.g(1))) throw new ApiError(400, "Invalid verification code.");
            u.phone_number = u.pending_phone;
            u.pending_code = null;
            return StubServer.ok();
        }
        if (r.is("POST", "/v2/user/phone_number/([^/]+)")) {
            User u = s.me(r);
            u.pending_phone = r.g(1);
            u.pending_code = String.format("%06d", Store.RANDOM.nextInt(1000000));
            System.out.println("verification code for " + u.pending_phone + ": " + u.pending_code);
            return StubServer.ok();
        }
        if (r.is("PUT", "/v2/user/(\\d+)")) {
            // ChangePassword sends no cookie: the pk in the path names the user
            User u = s.user(Integer.parseInt(r.g(1)));
            User me = s.meOrNull(r);
            if (u == null || (me != null && me.pk != u.pk)) throw new ApiError(403, "You may only change your own account.");
            if (r.p("password") != null) u.password = r.p("password");
            if (r.p("phone_number") != null) u.phone_number = r.p("phone_number");
            if (r.p("name") != null) u.name = r.p("name");
            byte[] avatar = r.files.get("avatar");
            if (avatar != null) u.avatar = s.saveMedia(avatar);
            return s.userJson(u);
        }

        // ---- albums ----
        if (r.is("GET", "/v2/album")) {
            User me = s.meOrNull(r);
            int owner = r.p("user_id") != null ? Integer.parseInt(r.p("user_id")) : s.me(r).pk;
            List<Object> out = new ArrayList<Object>();
            for (int i = s.state.albums.size() - 1; i >= 0; i--) {
                Album a = s.state.albums.get(i);
                if (a.owner == owner && listed(a, me)) out.add(s.albumJson(a, me));
            }
            return page(out, r);
        }
        if (r.is("POST", "/v2/album")) {
            User me = s.me(r);
            if (r.p("name") == null || r.p("name").trim().isEmpty()) throw new ApiError(400, "An album needs a name.");
            Album a = new Album();
            a.pk = s.id();
            a.owner = me.pk;
            a.date_created = Store.now();
            s.state.albums.add(a);
            editAlbum(a, r);
            return s.albumJson(a, me);
        }
        if (r.is("GET", "/v2/album/collection")) {
            User me = s.meOrNull(r);
            User who = r.p("user") != null ? s.user(Integer.parseInt(r.p("user"))) : s.me(r);
            List<Object> out = new ArrayList<Object>();
            for (int i = s.state.albums.size() - 1; i >= 0; i--) {
                Album a = s.state.albums.get(i);
                if (a.owner != who.pk && inCollection(a, who) && listed(a, me)) out.add(s.albumJson(a, me));
            }
            return page(out, r);
        }
        if (r.is("GET", "/v2/album/(\\d+)")) {
            User me = s.meOrNull(r);
            Album a = s.album(r.g(1));
            Map<String, Object> m = s.albumJson(a, me);
            List<Object> accessors = new ArrayList<Object>();
            for (Member x : s.state.members) if (x.album == a.pk) accessors.add(s.umini(s.user(x.user)));
            m.put("accessors", accessors);
            return m;
        }
        if (r.is("PUT", "/v2/album/(\\d+)")) {
            Album a = owned(r);
            editAlbum(a, r);
            return s.albumJson(a, s.me(r));
        }
        if (r.is("GET", "/v2/album/(\\d+)/images")) {
            User me = s.meOrNull(r);
            Album a = s.album(r.g(1));
            if (!s.canSee(a, me)) throw new ApiError(403, "This album is private.");
            List<Object> out = new ArrayList<Object>();
            for (Picture p : s.picturesOf(a)) out.add(s.pictureJson(p, me));
            return page(out, r);
        }
        if (r.is("POST", "/v2/album/(\\d+)/images")) {
            User me = s.me(r);
            Album a = s.album(r.g(1));
            if (!s.canSee(a, me)) throw new ApiError(403, "This album is private.");
            byte[] image = r.files.get("image");
            if (image == null || image.length == 0) throw new ApiError(400, "No image was sent.");
            Picture p = new Picture();
            p.id = s.saveMedia(image);
            p.album = a.pk;
            p.user = me.pk;
            p.caption = r.p("caption") == null ? "" : r.p("caption");
            p.date_created = Store.now();
            s.state.pictures.add(p);
            String text = (me.name == null ? "Someone" : me.name) + " added a photo to " + a.name;
            s.notify(a.owner, me, a, "new_image_contribution", "New photo", text);
            for (Member m : s.state.members) if (m.album == a.pk) s.notify(m.user, me, a, "new_image_contribution", "New photo", text);
            return s.pictureJson(p, me);
        }
        if (r.is("DELETE", "/v2/album/(\\d+)/image/(\\w+)")) {
            User me = s.me(r);
            Album a = s.album(r.g(1));
            Picture p = s.picture(r.g(2));
            if (p.user != me.pk && a.owner != me.pk) throw new ApiError(403, "You may not delete this picture.");
            removePicture(p);
            return StubServer.ok();
        }
        if (r.is("GET", "/v2/album/(\\d+)/image/(\\w+)/like")) {
            Picture p = s.picture(r.g(2));
            List<Object> out = new ArrayList<Object>();
            for (Like l : s.state.likes) if (l.picture.equals(p.id)) out.add(Store.one("user", s.umini(s.user(l.user))));
            return out;
        }
        if (r.is("POST", "/v2/album/(\\d+)/image/(\\w+)/like")) {
            User me = s.me(r);
            Picture p = s.picture(r.g(2));
            if (like(p, me) == null) {
                Like l = new Like();
                l.picture = p.id;
                l.user = me.pk;
                s.state.likes.add(l);
                s.notify(p.user, me, s.album(r.g(1)), "user_liked_image", "New like", (me.name == null ? "Someone" : me.name) + " liked your photo");
            }
            return s.pictureJson(p, me);
        }
        if (r.is("DELETE", "/v2/album/(\\d+)/image/(\\w+)/like")) {
            User me = s.me(r);
            Picture p = s.picture(r.g(2));
            s.state.likes.remove(like(p, me));
            return s.pictureJson(p, me);
        }
        if (r.is("GET", "/v2/album/(\\d+)/invite/([^/]+)")) {
            User me = s.me(r);
            Store.Entry e = s.entry(me, r);
            e.fields.put("album", r.g(1));
            e.fields.put("email", r.g(2));
            s.album(r.g(1));
            s.state.invitations.add(e);
            return StubServer.ok();
        }
        if (r.is("POST", "/v2/album/(\\d+)/collect")) {
            User me = s.me(r);
            Album a = s.album(r.g(1));
            if (a.is_private && !s.canSee(a, me) && (a.passcode == null || !a.passcode.equals(r.p("passcode"))))
                throw new ApiError(403, "This album is private.");
            if (a.owner != me.pk && s.member(a.pk, me.pk) == null) {
                addMember(a, me.pk, a.is_private ? "accessor" : "collector");
                s.notify(a.owner, me, a, "album_collected", "Album collected", (me.name == null ? "Someone" : me.name) + " collected " + a.name);
            }
            return s.albumJson(a, me);
        }

        // ---- search ----
        if (r.is("GET", "/v2/search/(album|public|my_album|my_collection)")) {
            User me = s.meOrNull(r);
            String kind = r.g(1);
            String name = r.p("name") == null ? "" : r.p("name").toLowerCase();
            List<Object> out = new ArrayList<Object>();
            for (int i = s.state.albums.size() - 1; i >= 0; i--) {
                Album a = s.state.albums.get(i);
                if (!String.valueOf(a.name).toLowerCase().contains(name)) continue;
                boolean hit;
                if (kind.equals("my_album")) hit = me != null && a.owner == me.pk;
                else if (kind.equals("my_collection")) hit = me != null && a.owner != me.pk && inCollection(a, me);
                else if (kind.equals("public")) hit = !a.is_private && a.discoverable;
                else hit = listed(a, me) && a.lat != null
                        && metres(a.lat, a.lng, Double.parseDouble(r.p("lat")), Double.parseDouble(r.p("lng"))) <= Double.parseDouble(r.p("distance"));
                if (hit) out.add(s.albumJson(a, me));
            }
            return page(out, r);
        }

        // ---- access requests ----
        if (r.is("POST", "/v2/privacy_request")) {
            User me = s.me(r);
            Album a = s.album(r.p("album_id"));
            if (request(a.pk, me.pk, "pending") == null && s.member(a.pk, me.pk) == null && a.owner != me.pk) {
                PrivacyRequest q = new PrivacyRequest();
                q.album = a.pk;
                q.user = me.pk;
                q.status = "pending";
                q.date_created = Store.now();
                s.state.requests.add(q);
                s.notify(a.owner, me, a, "permission_request", "Access request", (me.name == null ? "Someone" : me.name) + " asks to join " + a.name);
            }
            return StubServer.ok();
        }
        if (r.is("GET", "/v2/privacy_requests")) {
            User me = s.me(r);
            List<Object> out = new ArrayList<Object>();
            for (Album a : s.state.albums) {
                if (a.owner != me.pk) continue;
                List<Object> reqs = new ArrayList<Object>();
                for (PrivacyRequest q : s.state.requests) if (q.album == a.pk && q.status.equals("pending")) reqs.add(s.umini(s.user(q.user)));
                if (reqs.isEmpty()) continue;
                Map<String, Object> m = s.albumJson(a, me);
                m.put("privacy_requests", reqs);
                out.add(m);
            }
            return out;
        }
        if (r.is("PUT", "/v2/privacy_request/accept") || r.is("DELETE", "/v2/privacy_request/deny")) {
            User me = s.me(r);
            Album a = s.album(r.p("album_id"));
            if (a.owner != me.pk) throw new ApiError(403, "Only the album owner may answer requests.");
            PrivacyRequest q = request(a.pk, parseInt(r.p("user_id")), "pending");
            if (q == null) throw new ApiError(404, "No such request.");
            boolean accept = r.method.equals("PUT");
            q.status = accept ? "accepted" : "denied";
            if (accept) {
                if (s.member(a.pk, q.user) == null) addMember(a, q.user, "accessor");
                s.notify(q.user, me, a, "album_access_granted", "Access granted", "You can now see " + a.name);
            }
            return StubServer.ok();
        }
        if (r.is("DELETE", "/v2/privacy_request/revoke")) {
            User me = s.me(r);
            Album a = s.album(r.p("album_id"));
            int who = parseInt(r.p("user_id"));
            if (a.owner != me.pk && who != me.pk) throw new ApiError(403, "You may not remove this member.");
            s.state.members.remove(s.member(a.pk, who));
            return StubServer.ok();
        }

        // ---- notifications, missions, feedback, reports, referrals ----
        if (r.is("GET", "/v2/notifications/all")) {
            User me = s.me(r);
            List<Object> out = new ArrayList<Object>();
            for (int i = s.state.notifications.size() - 1; i >= 0; i--) {
                Notification n = s.state.notifications.get(i);
                if (n.recipient != me.pk) continue;
                Map<String, Object> m = Store.one("pk", n.pk);
                m.put("notification_type", n.type);
                m.put("title", n.title);
                m.put("message", n.message);
                m.put("read", n.read);
                m.put("date_created", n.date_created);
                m.put("user", n.actor == 0 ? null : s.umini(s.user(n.actor)));
                Album a = null;
                for (Album x : s.state.albums) if (n.album != null && x.pk == n.album) a = x;
                m.put("album", a == null ? null : s.albumJson(a, me));
                out.add(m);
            }
            return out;
        }
        if (r.is("POST", "/v2/notifications/all/read")) {
            User me = s.me(r);
            for (Notification n : s.state.notifications) if (n.recipient == me.pk) n.read = true;
            return StubServer.ok();
        }
        if (r.is("GET", "/v2/missions/list")) return s.seed.get("missions");
        if (r.is("POST", "/v2/feedback")) {
            User me = s.me(r);
            s.state.feedback.add(s.entry(me, r, "text"));
            int points = missionPoints("giving_feedback");
            me.points += points;
            Map<String, Object> m = StubServer.ok();
            m.put("points", points);
            return m;
        }
        if (r.is("POST", "/v2/abusive_report")) {
            s.state.reports.add(s.entry(s.me(r), r, "object_type", "object_pk", "description"));
            return StubServer.ok();
        }
        if (r.is("POST", "/v2/referral_friend")) {
            s.state.referrals.add(s.entry(s.me(r), r, "url", "device_type", "referral_type"));
            return StubServer.ok();
        }
        if (r.is("POST", "/v2/referral_friend/update")) {
            s.state.referrals.add(s.entry(s.me(r), r, "is_signup_completed"));
            return StubServer.ok();
        }
        return null;
    }

    Object signUp(Req r) {
        String email = r.p("email"), password = r.p("password");
        if (email == null || email.isEmpty() || password == null || password.isEmpty())
            throw new ApiError(400, "Email and password are required.");
        // a 2xx without "pk" tells the app that the e-mail is taken
        if (s.userByEmail(email) != null) return Store.one("detail", "A user with this email already exists.");
        User u = new User();
        u.pk = s.id();
        u.email = email.toLowerCase();
        u.password = password;
        u.date_joined = Store.now();
        s.state.users.add(u);
        s.startSession(r, u);
        return s.userJson(u);
    }

    void editAlbum(Album a, Req r) {
        if (r.p("name") != null) a.name = r.p("name");
        if (r.p("caption") != null) a.caption = r.p("caption");
        if (r.p("address") != null) a.address = r.p("address");
        if (r.p("passcode") != null) a.passcode = r.p("passcode");
        if (r.p("is_private") != null) a.is_private = Store.truthy(r.p("is_private"));
        if (r.p("discoverable") != null) a.discoverable = Store.truthy(r.p("discoverable"));
        if (r.p("lat") != null) a.lat = Double.valueOf(r.p("lat"));
        if (r.p("lng") != null) a.lng = Double.valueOf(r.p("lng"));
    }

    Album owned(Req r) {
        Album a = s.album(r.g(1));
        if (a.owner != s.me(r).pk) throw new ApiError(403, "Only the album owner may do this.");
        return a;
    }

    /** Whether the album shows in lists seen by viewer. */
    boolean listed(Album a, User viewer) {
        return a.discoverable || (viewer != null && (a.owner == viewer.pk || s.member(a.pk, viewer.pk) != null));
    }

    /** Collected/joined albums and albums the user contributed pictures to. */
    boolean inCollection(Album a, User u) {
        if (s.member(a.pk, u.pk) != null) return true;
        for (Picture p : s.state.pictures) if (p.album == a.pk && p.user == u.pk) return true;
        return false;
    }

    void addMember(Album a, int user, String role) {
        Member m = new Member();
        m.album = a.pk;
        m.user = user;
        m.role = role;
        m.date_created = Store.now();
        s.state.members.add(m);
    }

    void removePicture(Picture p) {
        s.state.pictures.remove(p);
        for (Iterator<Like> it = s.state.likes.iterator(); it.hasNext(); ) if (it.next().picture.equals(p.id)) it.remove();
    }

    Like like(Picture p, User u) {
        for (Like l : s.state.likes) if (l.picture.equals(p.id) && l.user == u.pk) return l;
        return null;
    }

    PrivacyRequest request(int album, int user, String status) {
        for (PrivacyRequest q : s.state.requests) if (q.album == album && q.user == user && q.status.equals(status)) return q;
        return null;
    }

    int missionPoints(String key) {
        for (JsonElement e : s.seed.getAsJsonArray("missions"))
            if (e.getAsJsonObject().get("key").getAsString().equals(key)) return e.getAsJsonObject().get("point").getAsInt();
        return 0;
    }

    static int parseInt(String v) {
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new ApiError(400, "A user id is required.");
        }
    }

    static List<Object> page(List<Object> all, Req r) {
        int skip = r.p("skip") == null ? 0 : Integer.parseInt(r.p("skip"));
        int limit = r.p("limit") == null ? all.size() : Integer.parseInt(r.p("limit"));
        return new ArrayList<Object>(all.subList(Math.min(skip, all.size()), Math.min(skip + limit, all.size())));
    }

    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(h));
    }
}
