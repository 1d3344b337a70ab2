package com.garsanor.dropp.testing;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** What the tests ask the backend replacement directly: its stored state, and a reset to the seed. */
public final class Backend {

    private static final String BASE = "https://api.photoapp.example/_test/";

    private Backend() {
    }

    public static JsonObject state() {
        return JsonParser.parseString(call("GET", "state")).getAsJsonObject();
    }

    public static void reset() {
        call("POST", "reset");
    }

    private static String call(String method, String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
            c.setRequestMethod(method);
            if (method.equals("POST")) {
                c.setDoOutput(true);
                c.getOutputStream().close();
            }
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
                return s.useDelimiter("\\A").hasNext() ? s.next() : "";
            }
        } catch (Exception e) {
            throw new AssertionError("backend " + path, e);
        }
    }
}
