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

    private static final String HOST = "https://api.photoapp.example/";

    private Backend() {
    }

    public static JsonObject state() {
        return JsonParser.parseString(call("GET", "_test/state", null)).getAsJsonObject();
    }

    public static void reset() {
        call("POST", "_test/reset", "");
    }

    /** Sends a form to the backend as the app would, for a test's set-up; returns the JSON answer. */
    public static JsonObject send(String method, String path, String form) {
        return JsonParser.parseString(call(method, path, form)).getAsJsonObject();
    }

    /** The session cookie the backend set in its last answer that set one. */
    public static String sessionCookie;

    private static String call(String method, String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(HOST + path).openConnection();
            c.setRequestMethod(method);
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
                c.getOutputStream().close();
            }
            String cookie = c.getHeaderField("Set-Cookie");
            if (cookie != null) sessionCookie = cookie.split(";")[0].split("=", 2)[1];
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
                return s.useDelimiter("\\A").hasNext() ? s.next() : "";
            }
        } catch (Exception e) {
            throw new AssertionError("backend " + path, e);
        }
    }
}
