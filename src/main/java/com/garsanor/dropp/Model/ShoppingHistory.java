/*
 * Holds one order parsed from a JSON object: buyer and billing fields, a list of items (each with
 * images, a shipping entry and its own status list), payments and order-level statuses. The JSON
 * constructor first copies each object's top-level keys into a map of string values, then reads
 * known keys with defaults of empty string or zero. Nested arrays and objects are parsed again
 * from that text. The inner classes are not static, so they are created through a ShoppingHistory
 * instance, as the constructor does. JSONExceptions are printed and parsing goes on; number format
 * errors are not caught.
 */
package com.garsanor.dropp.Model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingHistory {
    private String pk;
    private int number;
    private String full_name, email, phone_number, billing_address1, billing_address2;
    private String city, zipcode, country, instruction_note;
    private ArrayList<Items> items;
    private ArrayList<Payments> Payments;
    private ArrayList<Statuses> statuses;
    private String date_created;

    public ShoppingHistory() {

    }

    /**
     * Fills every field from the JSON object in order: flat fields, then items, then payments,
     * then order statuses. Each list is set even when empty, so getItems, getPayments and
     * getStatuses return non-null lists after this constructor completes.
     */
    public ShoppingHistory(JSONObject jsonObj) {
        // Values are stored through getString, so nested arrays and objects become JSON text that
        // later steps parse again. A JSON null arrives as the text "null".
        Map<String, Object> objMap = new WeakHashMap<String, Object>();
        Iterator<?> keys = jsonObj.keys();
        while (keys.hasNext()) {
            String mKey = (String) keys.next();
            String kValue = null;
            try {
                kValue = jsonObj.getString(mKey);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            objMap.put(mKey, kValue);
        }

        setPk(objMap.containsKey("pk") ? objMap.get("pk").toString() : "");
        // The number is parsed from its text, so "12" gives 12. Text such as "12.0" or "null"
        // throws NumberFormatException, which nothing here catches.
        setNumber(objMap.containsKey("number") ? Integer.parseInt(objMap.get("number").toString()) : 0);
        setFull_name(objMap.containsKey("full_name") ? objMap.get("full_name").toString() : "");
        setEmail(objMap.containsKey("email") ? objMap.get("email").toString() : "");
        setPhone_number(objMap.containsKey("phone_number") ? objMap.get("phone_number").toString() : "");
        setBilling_address1(objMap.containsKey("billing_address1") ? objMap.get("billing_address1").toString() : "");
        setBilling_address2(objMap.containsKey("billing_address2") ? objMap.get("billing_address2").toString() : "");
        setCity(objMap.containsKey("city") ? objMap.get("city").toString() : "");
        setZipcode(objMap.containsKey("zipcode") ? objMap.get("zipcode").toString() : "");
        setCountry(objMap.containsKey("country") ? objMap.get("country").toString() : "");
        setInstruction_note(objMap.containsKey("instruction_note") ? objMap.get("instruction_note").toString() : "");
        setDate_created(objMap.containsKey("date_created") ? objMap.get("date_created").toString() : "");

        JSONArray mainObject = null;
        try {
            // The items value was turned into text above and is parsed back into an array here. If
            // that text is not a JSON array, the error is printed and mainObject stays null.
            mainObject = new JSONArray(objMap.get("items").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayList<Items> _items = new ArrayList<>();
        // The null check makes a failed parse run the loop zero times, which yields an empty item
        // list instead of an error.
        for (int i = 0; mainObject != null && i < mainObject.length(); i++) {
            try {
                // Each item has its own try block. A JSONException inside one item drops only that
                // item, through the catch at the end of the loop body.
                JSONObject itemsJosn = mainObject.getJSONObject(i);

                Map<String, Object> itemObjMap = new WeakHashMap<String, Object>();
                Iterator<?> iKeys = itemsJosn.keys();
                while (iKeys.hasNext()) {
                    String mKey = (String) iKeys.next();
                    String kValue = null;
                    try {
                        kValue = itemsJosn.getString(mKey);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    itemObjMap.put(mKey, kValue);
                }

                Items items = new Items();
                items.setPk(itemObjMap.containsKey("pk") ? itemObjMap.get("pk").toString() : "");
                items.setName(itemObjMap.containsKey("name") ? itemObjMap.get("name").toString() : "");
                items.setCategory(itemObjMap.containsKey("category") ? itemObjMap.get("category").toString() : "");
                // Quantity and price are parsed from text the same way as the order number. A
                // missing key gives 0, and a non-numeric value throws NumberFormatException out of
                // the constructor.
                items.setQuantity(itemObjMap.containsKey("quantity") ? Integer.parseInt(itemObjMap.get("quantity").toString()) : 0);
                items.setSize(itemObjMap.containsKey("size") ? itemObjMap.get("size").toString() : "");
                items.setColor(itemObjMap.containsKey("color") ? itemObjMap.get("color").toString() : "");
                items.setPrice(itemObjMap.containsKey("price") ? Double.parseDouble(itemObjMap.get("price").toString()) : 0);
                // Shipping receives the nested object's JSON text. When the key is absent, an
                // empty Shipping with a null date and 0.0 price is used, so getShipping is
                // non-null for parsed items.
                items.setShipping(itemObjMap.containsKey("shipping") ? new Shipping(itemObjMap.get("shipping").toString()) : new Shipping());

                ArrayList<Item_Images> images = new ArrayList<>();
                JSONArray mainObject1 = null;
                try {
                    // If the images text is not a valid array, the error is printed, the loop
                    // below is skipped and the item keeps an empty image list.
                    mainObject1 = new JSONArray(itemObjMap.get("images").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                for (int j = 0; mainObject1 != null && j < mainObject1.length(); j++) {
                    // getJSONObject throws if an element is not an object. That exception is
                    // caught by the item-level catch, so the whole item is dropped, not only the
                    // image.
                    JSONObject itemsJosn1 = mainObject1.getJSONObject(j);

                    Map<String, Object> itemObjMap1 = new WeakHashMap<String, Object>();
                    Iterator<?> iKeys1 = itemsJosn1.keys();
                    while (iKeys1.hasNext()) {
                        String mKey = (String) iKeys1.next();
                        String kValue = null;
                        try {
                            kValue = itemsJosn1.getString(mKey);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        itemObjMap1.put(mKey, kValue);
                    }

                    Item_Images image = new Item_Images();
                    // Each image keeps its "original" and "reference" texts, and a missing key
                    // gives an empty string.
                    image.setOriginal(itemObjMap1.containsKey("original") ? itemObjMap1.get("original").toString() : "");
                    image.setReference(itemObjMap1.containsKey("reference") ? itemObjMap1.get("reference").toString() : "");

                    images.add(image);
                }
                items.setImages(images);

                ArrayList<Statuses> statuses = new ArrayList<>();
                JSONArray mainObject2 = null;
                try {
                    // A missing statuses key falls back to "[]", which parses to an empty array
                    // without printing an error.
                    mainObject2 = new JSONArray(itemObjMap.containsKey("statuses") ? itemObjMap.get("statuses").toString() : "[]");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                for (int j = 0; mainObject2 != null && j < mainObject2.length(); j++) {
                    // A non-object element here also ends in the item-level catch and drops the
                    // item.
                    JSONObject itemsJosn1 = mainObject2.getJSONObject(j);

                    Map<String, Object> itemObjMap1 = new WeakHashMap<String, Object>();
                    Iterator<?> iKeys1 = itemsJosn1.keys();
                    while (iKeys1.hasNext()) {
                        String mKey = (String) iKeys1.next();
                        String kValue = null;
                        try {
                            kValue = itemsJosn1.getString(mKey);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        itemObjMap1.put(mKey, kValue);
                    }

                    Statuses _statuses = new Statuses();
                    // Item statuses use the same name and date pair as the order-level statuses
                    // parsed later.
                    _statuses.setName(itemObjMap1.containsKey("name") ? itemObjMap1.get("name").toString() : "");
                    _statuses.setDate_created(itemObjMap1.containsKey("date_created") ? itemObjMap1.get("date_created").toString() : "");

                    statuses.add(_statuses);
                }
                items.setStatuses(statuses);

                _items.add(items);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        setItems(_items);

        JSONArray mainObject1 = null;
        try {
            // Payments come from the flattened text the same way as items. An unparsable value
            // leaves mainObject1 null and an empty payment list.
            mainObject1 = new JSONArray(objMap.get("payments").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayList<Payments> payments = new ArrayList<>();
        for (int i = 0; mainObject1 != null && i < mainObject1.length(); i++) {
            try {
                // Each payment is parsed in its own try block, so one bad element is skipped
                // without stopping the rest.
                JSONObject itemsJosn = mainObject1.getJSONObject(i);

                Map<String, Object> itemObjMap = new WeakHashMap<String, Object>();
                Iterator<?> iKeys = itemsJosn.keys();
                while (iKeys.hasNext()) {
                    String mKey = (String) iKeys.next();
                    String kValue = null;
                    try {
                        kValue = itemsJosn.getString(mKey);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    itemObjMap.put(mKey, kValue);
                }

                Payments payment = new Payments();
                payment.setVia(itemObjMap.containsKey("via") ? itemObjMap.get("via").toString() : "");
                // Cash is parsed as a double; a missing key gives 0.0.
                payment.setCash(itemObjMap.containsKey("cash") ? Double.parseDouble(itemObjMap.get("cash").toString()) : 0.0);
                // A JSON null for points arrives as the text "null" and maps to 0. Any other
                // present value is parsed as an integer, and a missing key gives 0.
                payment.setPoints(itemObjMap.containsKey("points") && !itemObjMap.get("points").toString().contains("null") ? Integer.parseInt(itemObjMap.get("points").toString()) : 0);
                payment.setDate_created(itemObjMap.containsKey("date_created") ? itemObjMap.get("date_created").toString() : "");
                // Only the exact text "false" gives false when the key is present. Any other
                // value, such as "true" or "0", gives true, and a missing key gives false.
                if (itemObjMap.containsKey("result")) {
                    String result = itemObjMap.get("result").toString();
                    if (result.equals("false"))
                        payment.setResult(false);
                    else
                        payment.setResult(true);
                } else
                    payment.setResult(false);

                payments.add(payment);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        setPayments(payments);

        JSONArray mainObject2 = null;
        try {
            // Order-level statuses are parsed from their flattened text. Unlike item statuses,
            // there is no "[]" default for a missing key.
            mainObject2 = new JSONArray(objMap.get("statuses").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayList<Statuses> statuses = new ArrayList<>();
        for (int i = 0; mainObject2 != null && i < mainObject2.length(); i++) {
            try {
                // A non-object element throws here and is skipped by this iteration's catch.
                JSONObject itemsJosn = mainObject2.getJSONObject(i);

                Map<String, Object> itemObjMap = new WeakHashMap<String, Object>();
                Iterator<?> iKeys1 = itemsJosn.keys();
                while (iKeys1.hasNext()) {
                    String mKey = (String) iKeys1.next();
                    String kValue = null;
                    try {
                        kValue = itemsJosn.getString(mKey);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    itemObjMap.put(mKey, kValue);
                }

                Statuses status = new Statuses();
                status.setName(itemObjMap.containsKey("name") ? itemObjMap.get("name").toString() : "");
                status.setDate_created(itemObjMap.containsKey("date_created") ? itemObjMap.get("date_created").toString() : "");

                statuses.add(status);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        setStatuses(statuses);
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public String getPk() {
        return pk;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setBilling_address1(String billing_address1) {
        this.billing_address1 = billing_address1;
    }

    public String getBilling_address1() {
        return billing_address1;
    }

    public void setBilling_address2(String billing_address2) {
        this.billing_address2 = billing_address2;
    }

    public String getBilling_address2() {
        return billing_address2;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountry() {
        return country;
    }

    public void setInstruction_note(String instruction_note) {
        this.instruction_note = instruction_note;
    }

    public String getInstruction_note() {
        return instruction_note;
    }

    public void setItems(ArrayList<Items> items) {
        this.items = items;
    }

    public ArrayList<Items> getItems() {
        return items;
    }

    public void setPayments(ArrayList<Payments> payments) {
        this.Payments = payments;
    }

    public ArrayList<Payments> getPayments() {
        return Payments;
    }

    public void setStatuses(ArrayList<Statuses> statuses) {
        this.statuses = statuses;
    }

    public ArrayList<Statuses> getStatuses() {
        return statuses;
    }

    public void setDate_created(String date_created) {
        this.date_created = date_created;
    }

    public String getDate_created() {
        return date_created;
    }

    /**
     * One line of an order as filled in by the outer constructor. Images and statuses are lists
     * built from that item's nested arrays, and shipping is set on every parsed item.
     */
    public class Items {
        private String pk;
        private String name;
        private String category;
        private int quantity;
        private String size;
        private String color;
        private double price;
        private String city;
        private ArrayList<Item_Images> images;
        private Shipping shipping;
        private ArrayList<Statuses> statuses;

        public void setPk(String pk) {
            this.pk = pk;
        }

        public String getPk() {
            return pk;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getCategory() {
            return category;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        public int getQuantity() {
            return quantity;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public String getSize() {
            return size;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public String getColor() {
            return color;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public double getPrice() {
            return price;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getCity() {
            return city;
        }

        public void setImages(ArrayList<Item_Images> images) {
            this.images = images;
        }

        public ArrayList<Item_Images> getImages() {
            return images;
        }

        public void setShipping(Shipping shipping) {
            this.shipping = shipping;
        }

        public Shipping getShipping() {
            return shipping;
        }

        public void setStatuses(ArrayList<Statuses> statuses) {
            this.statuses = statuses;
        }

        public ArrayList<Statuses> getStatuses() {
            return statuses;
        }
    }

    /**
     * An image entry with two text fields, filled from the "original" and "reference" keys.
     */
    public class Item_Images {
        private String original, reference;

        public void setOriginal(String original) {
            this.original = original;
        }

        public String getOriginal() {
            return original;
        }

        public void setReference(String reference) {
            this.reference = reference;
        }

        public String getReference() {
            return reference;
        }
    }

    /**
     * Shipping details for one item; the no-argument form leaves the date null and the price 0.0.
     */
    public class Shipping {
        private String date_created;
        private double price;

        public Shipping() {

        }

        /**
         * Parses shipping from JSON text. Invalid JSON prints the error and leaves the defaults of
         * null date and 0.0 price.
         */
        public Shipping(String jsonObj) {
            try {
                JSONObject object = new JSONObject(jsonObj);
                Map<String, Object> itemObjMap = new WeakHashMap<String, Object>();
                Iterator<?> iKeys = object.keys();
                while (iKeys.hasNext()) {
                    String mKey = (String) iKeys.next();
                    String kValue = null;
                    try {
                        kValue = object.getString(mKey);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    itemObjMap.put(mKey, kValue);
                }

                // The date is read from the JSONObject itself rather than the map; for a present
                // key, both give the value's string form.
                setDate_created(itemObjMap.containsKey("date_created") ? object.get("date_created").toString() : "");
                // The price is parsed from text; a non-numeric value throws NumberFormatException,
                // which this catch does not handle.
                setPrice(itemObjMap.containsKey("price") ? Double.parseDouble(itemObjMap.get("price").toString()) : 0.0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public void setDate_created(String date_created) {
            this.date_created = date_created;
        }

        public String getDate_created() {
            return date_created;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public double getPrice() {
            return price;
        }
    }

    /**
     * A single payment. Result defaults to false and is true only when the parsed value is
     * anything other than "false".
     */
    public class Payments {
        private String via;
        private double cash;
        private int points;
        private boolean result;
        private String date_created;

        public void setVia(String via) {
            this.via = via;
        }

        public String getVia() {
            return via;
        }

        public void setCash(double cash) {
            this.cash = cash;
        }

        public double getCash() {
            return cash;
        }

        public void setPoints(int points) {
            this.points = points;
        }

        public int getPoints() {
            return points;
        }

        public void setResult(boolean result) {
            this.result = result;
        }

        public boolean getResult() {
            return result;
        }

        public void setDate_created(String date_created) {
            this.date_created = date_created;
        }

        public String getDate_created() {
            return date_created;
        }
    }

    /**
     * A name with a creation date, used both for an item's status list and for the order's status
     * list.
     */
    public class Statuses {
        private String name;
        private String date_created;

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setDate_created(String date_created) {
            this.date_created = date_created;
        }

        public String getDate_created() {
            return date_created;
        }
    }
}
