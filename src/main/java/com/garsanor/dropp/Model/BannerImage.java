/*
 * Pairs a banner image path with a MerchandiseType and stores a whole list of them as one JSON
 * string in the 'prefs' SharedPreferences under the key 'BannerImage'. saveBannerImages replaces
 * any earlier list, and getBannerImages parses back whatever was last stored.
 */
package com.garsanor.dropp.Model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class BannerImage {

    private String banner_path;
    private MerchandiseType merchandiseType;

    public BannerImage() {
    }

    public BannerImage(String banner_path, MerchandiseType merchandiseType) {
        this.banner_path = banner_path;
        this.merchandiseType = merchandiseType;
    }

    public MerchandiseType getMerchandiseType() {
        return merchandiseType;
    }

    public void setMerchandiseType(MerchandiseType merchandiseType) {
        this.merchandiseType = merchandiseType;
    }

    public String getBanner_path() {
        return banner_path;
    }

    public void setBanner_path(String banner_path) {
        this.banner_path = banner_path;
    }

    /**
     * commit writes synchronously and blocks the caller until the write ends; its boolean result
     * is ignored.
     */
    public static void saveBannerImages(ArrayList<BannerImage> bannerImage, Context context) {
        SharedPreferences pref = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        Gson gson = new Gson();
        String json = gson.toJson(bannerImage);
        edit.putString("BannerImage", json);
        edit.commit();
    }

    /**
     * The TypeToken keeps the ArrayList<BannerImage> element type available to Gson at runtime.
     * Before anything is saved the key is missing, so the empty default string is parsed, and Gson
     * returns null for it, so callers get null rather than an empty list.
     */
    public static ArrayList<BannerImage> getBannerImages(Context context) {
        SharedPreferences pref = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<BannerImage>>() {
        }.getType();
        String json = pref.getString("BannerImage", "");
        ArrayList<BannerImage> bannerImage = gson.fromJson(json, type);
        return bannerImage;
    }

}
