// Replaces the backend's print-shop API (/v2/merchandise, /v2/order, /v2/payment and the
// HTML pages), the Billplz billing service (www.billplz.com /api/v3/bills and its bill page;
// a bill is never paid) and Branch's link service (api.branch.io v1/install, v1/open, v1/url, v1/close).
package backend;

import backend.Store.Bill;
import backend.Store.Item;
import backend.Store.Order;
import backend.Store.Payment;
import backend.Store.User;
import backend.StubServer.ApiError;
import backend.StubServer.Raw;
import backend.StubServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves the print-shop routes from the seed catalogue and in-memory orders, and imitates Billplz
 * bills and Branch sessions and links from the same state.
 */
public class Shop {
    static final String[] BILLING = {"full_name", "phone_number", "email", "city", "country", "zipcode", "billing_address1", "billing_address2", "instruction_note"};
    final Store s;

    Shop(Store s) { this.s = s; }

    Object handle(Req r) {
        // ---- catalogue ----
        if (r.is("GET", "/v2/merchandise")) {
            JsonArray out = new JsonArray();
            for (JsonElement c : s.seed.getAsJsonArray("categories")) {
                JsonObject copy = c.getAsJsonObject().deepCopy();
                copy.remove("products");
                out.add(copy);
            }
            return out;
        }
        if (r.is("GET", "/v2/merchandise/illustrations")) return s.seed.get("illustrations");
        if (r.is("GET", "/v2/merchandise/([^/]+)")) return category(r.g(1)).get("products");
        if (r.is("GET", "/v2/(shipping_info|shipping_info_photobook|refund_policy|privacy_policy|term_of_use)") || r.is("GET", "/()")) {
            return Raw.html(s.seed.getAsJsonObject("pages").get(r.g(1).isEmpty() ? "home" : r.g(1)).getAsString());
        }

        // ---- orders ----
        if (r.is("POST", "/v2/order/upload_image")) {
            s.me(r);
            byte[] image = r.files.get("image");
            if (image == null || image.length == 0) throw new ApiError(400, "No image was sent.");
            return Store.one("url", Store.mediaUrl(s.saveMedia(image)));
        }
        if (r.is("POST", "/v2/order")) {
            User me = s.me(r);
            Order o = new Order();
            for (String k : BILLING) if (r.p(k) != null) o.billing.put(k, r.p(k));
            JsonArray items = r.json == null || !r.json.has("items") ? new JsonArray() : r.json.getAsJsonArray("items");
            if (items.size() == 0) throw new ApiError(400, fieldError("items", "An order needs at least one item."));
            for (JsonElement e : items) {
                Item it = new Item();
                it.pk = s.id();
                setItem(it, e.getAsJsonObject());
                o.items.add(it);
            }
            o.pk = s.id();
            o.number = 1000 + o.pk;
            o.user = me.pk;
            o.date_created = Store.now();
            s.state.orders.add(o);
            updateStatus(o);
            return orderJson(o);
        }
        if (r.is("PUT", "/v2/order/(\\d+)")) {
            Order o = order(r, r.g(1));
            if (r.json != null && r.json.has("items")) {
                for (JsonElement e : r.json.getAsJsonArray("items")) {
                    JsonObject x = e.getAsJsonObject();
                    Item it = null;
                    for (Item i : o.items) if (x.has("pk") && String.valueOf(i.pk).equals(x.get("pk").getAsString())) it = i;
                    if (it == null) throw new ApiError(400, fieldError("items", "Unknown order item."));
                    setItem(it, x);
                }
            }
            updateStatus(o);
            return orderJson(o);
        }

        // ---- payments ----
        if (r.is("POST", "/v2/payment/point")) {
            User me = s.me(r);
            Order o = order(r, r.p("order"));
            int amount = r.p("amount") == null ? 0 : (int) Double.parseDouble(r.p("amount"));
            if (amount <= 0) throw new ApiError(400, "Please enter the points to redeem.");
            if (amount > me.points) throw new ApiError(400, "You don't have enough points to redeem.");
            if (paid(o) || totalPoints(o) == 0) throw new ApiError(400, "Nothing is left to pay on this order.");
            double rate = total(o) / totalPoints(o), left = total(o) - paidCash(o);
            if (amount * rate > left) amount = (int) Math.ceil(left / rate - 1e-9);
            Payment p = payment(o, "points", Math.min(left, amount * rate));
            p.points = amount;
            me.points -= amount;
            return paymentReply(o, p);
        }
        if (r.is("DELETE", "/v2/payment/(point|promo)")) {
            User me = s.me(r);
            Order o = order(r, r.p("order"));
            String via = r.g(1).equals("point") ? "points" : "promo";
            for (Iterator<Payment> it = o.payments.iterator(); it.hasNext(); ) {
                Payment p = it.next();
                if (!p.via.equals(via)) continue;
                if (p.points != null) me.points += p.points;
                it.remove();
            }
            updateStatus(o);
            return paymentReply(o, null);
        }
        if (r.is("POST", "/v2/payment/promo")) {
            s.me(r);
            Order o = order(r, r.p("order"));
            JsonObject promo = null;
            for (JsonElement e : s.seed.getAsJsonArray("promo_codes"))
                if (e.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(String.valueOf(r.p("code"))) && e.getAsJsonObject().get("active").getAsBoolean())
                    promo = e.getAsJsonObject();
            if (promo == null) throw new ApiError(400, "This promo code is not valid.");
            for (Payment p : o.payments) if (p.via.equals("promo")) throw new ApiError(400, "A promo code is already applied to this order.");
            if (paid(o)) throw new ApiError(400, "Nothing is left to pay on this order.");
            double value = promo.get("value").getAsDouble();
            if (promo.get("type").getAsString().equals("percent")) value = total(o) * value / 100;
            Payment p = payment(o, "promo", Math.min(total(o) - paidCash(o), value));
            p.code = promo.get("code").getAsString();
            return paymentReply(o, p);
        }
        if (r.is("POST", "/v2/payment/billplz")) {
            Order o = order(r, r.p("order"));
            Bill b = bill(r.p("bill_id"));
            if (b == null || !String.valueOf(o.pk).equals(b.reference_2)) throw new ApiError(404, "details", "No bill was found for this order.");
            if (!paid(o) && !b.paid) throw new ApiError(400, "details", "The bill has not been paid yet.");
            if (!paid(o)) payment(o, "billplz", b.amount / 100.0).bill_id = b.id;
            return paymentReply(o, null);
        }

        // ---- Billplz stand-in (www.billplz.com) ----
        if (r.is("POST", "/api/v3/bills")) {
            // Any header that starts with "Basic " passes here, whatever key it carries, whereas
            // the Billplz API answers an unknown API key with 401.
            if (r.auth == null || !r.auth.startsWith("Basic ")) throw new ApiError(401, "error", "Unauthorized");
            Bill b = new Bill();
            b.id = Store.token(4);
            // No field is checked for presence here, whereas Billplz rejects a bill without
            // collection_id, email or mobile, name, amount, callback_url or description with a
            // validation error.
            b.collection_id = r.p("collection_id");
            b.email = r.p("email");
            b.name = r.p("name");
            b.description = r.p("description");
            b.reference_1 = r.p("reference_1");
            b.reference_2 = r.p("reference_2");
            b.callback_url = r.p("callback_url");
            b.amount = (int) Math.round(Double.parseDouble(String.valueOf(r.p("amount"))));
            b.url = "https://www.billplz.com/bills/" + b.id;
            b.date_created = Store.now();
            s.state.bills.add(b);
            return billJson(b);
        }
        if (r.is("GET", "/bills/(\\w+)(/completion)?")) {
            Bill b = bill(r.g(1));
            if (b == null) throw new ApiError(404, "error", "Bill not found");
            String head = "<html><body><h2>Bill " + b.id + "</h2><p>" + esc(b.name) + "<br>" + esc(b.description)
                    + "</p><p>Amount: MYR " + String.format("%.2f", b.amount / 100.0) + "</p><p>Status: " + (b.paid ? "paid" : "not paid") + "</p>";
            if (r.g(2) != null) return Raw.html(head + "</body></html>");
            return Raw.html(head + "<p>Payment is not available in this stand-in billing service.</p>"
                    + "<p><a href=\"/bills/" + b.id + "/completion\">Back to the shop</a></p></body></html>");
        }

        // ---- Branch link service (api.branch.io) ----
        if (r.is("POST", "/v1/(install|open)")) {
            // The branch_key in the body is never read and no request is refused, whereas Branch's
            // API rejects a request without a valid key.
            JsonObject body = r.json == null ? new JsonObject() : r.json;
            JsonObject session = new JsonObject();
            session.addProperty("session_id", Store.token(8));
            session.addProperty("identity_id", body.has("identity_id") ? body.get("identity_id").getAsString() : Store.token(8));
            session.addProperty("device_fingerprint_id", body.has("device_fingerprint_id") ? body.get("device_fingerprint_id").getAsString() : Store.token(8));
            session.addProperty("link", "https://api.branch.io/l/" + session.get("identity_id").getAsString());
            JsonObject data = new JsonObject();
            data.addProperty("+clicked_branch_link", false);
            data.addProperty("+is_first_session", r.g(1).equals("install"));
            session.addProperty("data", data.toString());
            s.state.branch_sessions.add(session);
            return session;
        }
        if (r.is("POST", "/v1/url")) {
            JsonObject link = r.json == null ? new JsonObject() : r.json.deepCopy();
            link.addProperty("url", "https://api.branch.io/l/" + Store.token(5));
            s.state.branch_links.add(link);
            return Store.one("url", link.get("url").getAsString());
        }
        if (r.is("POST", "/v1/close")) return new JsonObject();
        return null;
    }

    // ---- catalogue helpers ----

    /** Fills in minimum_price / minimum_point of products and categories from their variants. */
    static void prepare(JsonObject seed) {
        for (JsonElement c : seed.getAsJsonArray("categories")) {
            JsonElement catMin = null;
            for (Map.Entry<String, JsonElement> key : c.getAsJsonObject().getAsJsonObject("products").entrySet()) {
                for (JsonElement p : key.getValue().getAsJsonArray()) {
                    JsonElement minPrice = null, minPoints = null;
                    for (Map.Entry<String, JsonElement> group : p.getAsJsonObject().getAsJsonObject("sizes").entrySet()) {
                        for (JsonElement v : group.getValue().getAsJsonArray()) {
                            minPrice = min(minPrice, v.getAsJsonObject().get("price"));
                            minPoints = min(minPoints, v.getAsJsonObject().get("points"));
                        }
                    }
                    p.getAsJsonObject().add("minimum_price", minPrice);
                    p.getAsJsonObject().add("minimum_point", minPoints);
                    catMin = min(catMin, minPrice);
                }
            }
            c.getAsJsonObject().add("minimum_price", catMin);
        }
    }

    static JsonElement min(JsonElement a, JsonElement b) {
        return a == null || b.getAsDouble() < a.getAsDouble() ? b : a;
    }

    JsonObject category(String pk) {
        for (JsonElement c : s.seed.getAsJsonArray("categories"))
            if (c.getAsJsonObject().get("pk").getAsString().equals(pk)) return c.getAsJsonObject();
        throw new ApiError(404, "Category not found.");
    }

    /** Sets an order item from {merchandise, quantity, images}; the variant gives name, price and points. */
    void setItem(Item it, JsonObject x) {
        if (x.has("merchandise")) {
            String pk = x.get("merchandise").getAsString();
            boolean found = false;
            for (JsonElement c : s.seed.getAsJsonArray("categories")) {
                for (Map.Entry<String, JsonElement> key : c.getAsJsonObject().getAsJsonObject("products").entrySet()) {
                    for (JsonElement p : key.getValue().getAsJsonArray()) {
                        for (Map.Entry<String, JsonElement> group : p.getAsJsonObject().getAsJsonObject("sizes").entrySet()) {
                            for (JsonElement ve : group.getValue().getAsJsonArray()) {
                                JsonObject v = ve.getAsJsonObject();
                                if (!v.get("pk").getAsString().equals(pk)) continue;
                                found = true;
                                it.merchandise = pk;
                                it.name = p.getAsJsonObject().get("name").getAsString();
                                it.category = c.getAsJsonObject().get("name").getAsString();
                                it.size = v.get("size").getAsString();
                                it.color = v.get("color").getAsString();
                                it.price = v.get("price").getAsDouble();
                                it.points = v.get("points").getAsInt();
                            }
                        }
                    }
                }
            }
            if (!found) throw new ApiError(400, fieldError("items", "Unknown merchandise " + pk + "."));
        }
        if (x.has("quantity")) it.quantity = x.get("quantity").getAsInt();
        if (it.quantity < 1) throw new ApiError(400, fieldError("items", "Quantity must be at least 1."));
        if (x.has("images")) {
            it.images.clear();
            for (JsonElement e : x.getAsJsonArray("images")) {
                Map<String, String> img = new LinkedHashMap<String, String>();
                for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) img.put(f.getKey(), f.getValue().getAsString());
                it.images.add(img);
            }
        }
    }

    /** Field errors travel as JSON text in "detail", as the app's order screen parses them. */
    static String fieldError(String field, String message) {
        JsonObject o = new JsonObject();
        JsonArray a = new JsonArray();
        a.add(message);
        o.add(field, a);
        return o.toString();
    }

    // ---- order helpers ----

    Order order(Req r, String pk) {
        User me = s.me(r);
        for (Order o : s.state.orders) if (String.valueOf(o.pk).equals(pk) && o.user == me.pk) return o;
        throw new ApiError(404, "Order not found.");
    }

    Bill bill(String id) {
        for (Bill b : s.state.bills) if (b.id.equals(id)) return b;
        return null;
    }

    double subtotal(Order o) {
        double t = 0;
        for (Item i : o.items) t += i.price * i.quantity;
        return round(t);
    }

    double shipping(Order o) { return s.setting("shipping_price"); }

    double total(Order o) { return round(subtotal(o) + shipping(o)); }

    /** The points that pay the whole order: its items' points and shipping at the catalogue's 10 points to MYR 1. */
    int totalPoints(Order o) {
        int t = (int) Math.round(shipping(o) * 10);
        for (Item i : o.items) t += i.points * i.quantity;
        return t;
    }

    double paidCash(Order o) {
        double t = 0;
        for (Payment p : o.payments) t += p.cash;
        return round(t);
    }

    boolean paid(Order o) { return paidCash(o) >= total(o) - 0.005; }

    static double round(double d) { return Math.round(d * 100) / 100.0; }

    Payment payment(Order o, String via, double cash) {
        Payment p = new Payment();
        p.pk = s.id();
        p.via = via;
        p.cash = round(cash);
        p.date_created = Store.now();
        o.payments.add(p);
        updateStatus(o);
        return p;
    }

    void updateStatus(Order o) {
        String name = paid(o) ? "Paid" : "Pending";
        if (o.statuses.isEmpty() || !o.statuses.get(o.statuses.size() - 1).get("name").equals(name)) {
            Map<String, String> st = new LinkedHashMap<String, String>();
            st.put("name", name);
            st.put("date_created", Store.now());
            o.statuses.add(st);
        }
    }

    Map<String, Object> orderJson(Order o) {
        Map<String, Object> m = Store.one("pk", o.pk);
        m.put("number", o.number);
        m.put("user", o.user);
        for (String k : BILLING) m.put(k, o.billing.containsKey(k) ? o.billing.get(k) : "");
        m.put("date_created", o.date_created);
        m.put("subtotal_price", subtotal(o));
        m.put("shipping_price", shipping(o));
        m.put("total_price", total(o));
        m.put("total_points", totalPoints(o));
        m.put("total_paid", paidCash(o));
        List<Object> items = new ArrayList<Object>();
        for (Item i : o.items) {
            Map<String, Object> x = Store.one("pk", i.pk);
            x.put("merchandise", i.merchandise);
            x.put("name", i.name);
            x.put("category", i.category);
            x.put("quantity", i.quantity);
            x.put("size", i.size);
            x.put("color", i.color);
            x.put("price", i.price);
            x.put("points", i.points);
            Map<String, Object> ship = Store.one("price", shipping(o));
            ship.put("date_created", o.date_created);
            x.put("shipping", ship);
            x.put("images", i.images);
            items.add(x);
        }
        m.put("items", items);
        m.put("payments", o.payments);
        m.put("statuses", o.statuses);
        m.put("status", o.statuses.get(o.statuses.size() - 1));
        return m;
    }

    Map<String, Object> paymentReply(Order o, Payment p) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("order", orderJson(o));
        m.put("status", o.statuses.get(o.statuses.size() - 1));
        m.put("payment", p);
        m.put("result", true);
        return m;
    }

    static Map<String, Object> billJson(Bill b) {
        Map<String, Object> m = Store.one("id", b.id);
        m.put("collection_id", b.collection_id);
        m.put("paid", b.paid);
        m.put("state", b.state);
        m.put("amount", b.amount);
        // Fixed at 0 in this stub, whereas Billplz reports the amount actually paid on the bill.
        m.put("paid_amount", 0);
        m.put("email", b.email);
        m.put("name", b.name);
        m.put("url", b.url);
        m.put("reference_1_label", "Reference 1");
        m.put("reference_1", b.reference_1);
        m.put("reference_2_label", "Reference 2");
        m.put("reference_2", b.reference_2);
        m.put("callback_url", b.callback_url);
        m.put("description", b.description);
        return m;
    }

    static String esc(String t) {
        return String.valueOf(t).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
