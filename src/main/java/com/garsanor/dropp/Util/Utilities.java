/*
 * Collects app-wide helpers: an instance-held progress dialog, a points toast, a click sound,
 * password hashing, email checking, stream cleanup, bitmap scaling, and number and date
 * formatting. The three addLoader variants all go through showLoader, which sets the message and
 * cancelability before showing. Every other helper except pointsAnimation is static and keeps no
 * state between calls.
 */
package com.garsanor.dropp.Util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.util.Patterns;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Shared helpers. The loader belongs to the instance: removeLoader closes the dialog that this
 * instance's addLoader opened.
 */
public class Utilities {

    /** Product types; the ordinal is what screens compare and what is stored (Mug is 2). */
    public enum MerchantType {
        /**
         * Constants must keep their order because the ordinal is compared and stored. Inserting a
         * constant anywhere but the end shifts every later ordinal.
         */
        T_Shirt, Mouse_Pad, Mug, Cushion, CeramicTile, Puzzle, Phone, Photo4RAND5R,
        Canvas, PhotoBook, Badges, Coaster, Calendar,
        BabyRomper, Caps, MiniTee, BabyNapkin, PhotoPlate, WovenBag, GlassClock, MoneyBank,
        SportFlask, KeyChain, NameCardHolder, WoodenKeyChain,
        Hanger, CosmeticMirror, PhotoRock, MetalKeyChain, Honey, CigaretteCase
    }

    /**
     * There is only one constant, and playButtonSound plays the key click whatever value it is
     * given.
     */
    public enum SoundType {
        Click
    }

    private ProgressDialog loader;

    public void addLoader(Activity activity) {
        showLoader(activity, null, false);
    }

    public void addLoaderWithLoadingText(Activity activity, String text) {
        showLoader(activity, text, false);
    }

    public void addLoaderWithCancelable(Activity activity) {
        showLoader(activity, null, true);
    }

    private void showLoader(Activity activity, String text, boolean cancelable) {
        // An instance reused for a second request closes its first dialog, so none is left open.
        removeLoader();
        loader = new ProgressDialog(activity);
        if (text != null)
            loader.setMessage(text);
        loader.setCancelable(cancelable);
        loader.show();
    }

    public void removeLoader() {
        if (loader != null && loader.isShowing())
            loader.dismiss();
        // The field is cleared even when the dialog had already been dismissed elsewhere, so a
        // later removeLoader leaves that dialog alone.
        loader = null;
    }

    public void pointsAnimation(Context context, int points) {
        TextView label = new TextView(context);
        // A points value of 100 shows "+100 pts".
        label.setText("+" + points + " pts");
        label.setTextSize(32);
        label.setTextColor(Color.WHITE);
        label.setBackgroundColor(Color.rgb(46, 125, 50));
        label.setPadding(40, 20, 40, 20);

        // Grows the label from 30% to full size around its own centre, with pivot 0.5, 0.5
        // relative to the view itself.
        ScaleAnimation grow = new ScaleAnimation(0.3f, 1f, 0.3f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        grow.setDuration(600);
        label.setAnimation(grow);

        // Uses a Toast with a custom view instead of makeText, so the styled, animated label is
        // what appears.
        Toast toast = new Toast(context);
        toast.setView(label);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void playButtonSound(Context context, SoundType soundType) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // soundType is never read, so every call plays the standard key click.
        audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
    }

    /** SHA-256 of the password as lower-case hex; the server stores what it receives. */
    public static String hash(String text) {
        try {
            // UTF-8 fixes the bytes that are hashed. A null text throws inside the try and comes
            // back wrapped in a RuntimeException.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest)
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static boolean isValidEmail(CharSequence email) {
        // Null is rejected before the matcher is called, because the matcher would throw on it.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** Closes a stream and the connection it came from; either may be null, as when a download failed early. */
    public static void closeConnection(InputStream input, HttpURLConnection connection) {
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
                // A failed close is only printed, so the connection below is still disconnected.
                e.printStackTrace();
            }
        }
        if (connection != null) {
            connection.disconnect();
        }
    }

    /** Scales the image so that its longer side is maxSize, keeping the aspect ratio. */
    public static Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();
        float ratio = (float) width / (float) height;
        // A ratio above 1 means landscape, while square and portrait images take maxSize as their
        // height. For example, 400x200 with maxSize 100 gives ratio 2, width 100 and height 50.
        // Images smaller than maxSize are enlarged.
        if (ratio > 1) {
            width = maxSize;
            height = (int) (width / ratio);
        } else {
            height = maxSize;
            width = (int) (height * ratio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) {
        // Taking the smaller factor keeps both sides within maxImageSize. For example, 400x200
        // with 100 gives ratio 0.25 and a 100x50 result. The ratio can exceed 1, so small images
        // grow.
        float ratio = Math.min(maxImageSize / realImage.getWidth(), maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());
        return Bitmap.createScaledBitmap(realImage, width, height, filter);
    }

    /** "12.5" gives "12.50". */
    public static String convertTo2digitDecimal(String value) {
        // Double.parseDouble throws NumberFormatException on non-numeric text and
        // NullPointerException on null.
        return new DecimalFormat("0.00").format(Double.parseDouble(value));
    }

    /** "12500" gives "12,500". */
    public static String convertToPoints(String value) {
        // The pattern has no fraction digits, so values round to whole numbers; "12.7" gives "13"
        // under DecimalFormat's default half-even rounding. The grouping separator comes from the
        // default locale.
        return new DecimalFormat("#,###,###").format(Double.parseDouble(value));
    }

    public static String getDate(long milliSeconds, String dateFormat) {
        // SimpleDateFormat applies the default locale and time zone, and an invalid pattern throws
        // IllegalArgumentException.
        return new SimpleDateFormat(dateFormat).format(new Date(milliSeconds));
    }

    /** "Today", "Yesterday" or "N days ago" within a week; "Date" when the date itself should show. */
    public static String dayDifference(Date date) {
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar now = Calendar.getInstance();
        // Both ends are cut to midnight before subtracting, and rounding absorbs an hour gained or
        // lost across a daylight-saving change. For example, yesterday at 23:59 against now at
        // 00:01 gives 1. Future dates give negative counts and fall through to "Date", as do dates
        // a week or more old.
        int days = Math.round((startOfDay(now) - startOfDay(then)) / (24f * 60 * 60 * 1000));
        if (days == 0)
            return "Today";
        if (days == 1)
            return "Yesterday";
        if (days > 1 && days < 7)
            return days + " days ago";
        return "Date";
    }

    /**
     * Works on a clone so the caller's Calendar keeps its time of day.
     */
    private static long startOfDay(Calendar calendar) {
        Calendar day = (Calendar) calendar.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }
}
