package com.garsanor.dropp;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.garsanor.dropp.Adapter.AlbumsListAdapter;
import com.garsanor.dropp.Adapter.PictureIllustrationGridAdapter;
import com.garsanor.dropp.Adapter.PicturesGridAdapter;
import com.garsanor.dropp.Adapter.PrintGalleryAdapter;
import com.garsanor.dropp.Model.Album;
import com.garsanor.dropp.Model.Picture;
import com.garsanor.dropp.Util.Global;
import com.garsanor.dropp.Util.Utilities;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.lucasr.twowayview.TwoWayView;

/**
 * Lets the user pick an image for a phone cover from several sources: contributed albums, an
 * album's pictures, merchandise illustrations, or images on the device. The album pictures and
 * illustrations all share the one pictures list.
 */
public class PrintShopCreatePhoneCoverActivity extends BaseActivity {
    private AlbumsListAdapter albumArrayAdapter;
    PictureIllustrationGridAdapter pictureIllustrationGridAdapter;
    PicturesGridAdapter picturesGridAdapter;

    public Utilities utility;
    private List<Album> albums = new ArrayList<Album>();

    TwoWayView gridview_illistration;

    GridView gridviewpictures;
    ArrayList<Picture> pictures;

    List<File> _gallerypictures = new ArrayList<File>();


    /**
     * Fills albums from the album collection endpoint and refreshes the album list. When offline
     * it only shows a toast, and albums keeps its previous contents.
     */
    public void getlistOfContributedPictures() {

        if (Global.isConnected()) {
            // The list is cleared before the request starts, so it is empty until the response
            // arrives.
            albums.clear();

            // The arguments keep the library's default NoHttpResponseException handling and use
            // the standard HTTP and HTTPS ports. The persistent cookie store lets each request
            // reuse cookies saved by earlier ones.
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
            client.setCookieStore(myCookieStore);
            client.setTimeout(Global.TIME_OUT);

            client.get("https://api.service.example/v2/album/collection/", new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    // The utility is created lazily so the loader can be shown. onFinish calls
                    // removeLoader on it and relies on this having run.
                    if (utility == null) {
                        utility = new Utilities();
                    }
                    utility.addLoader(PrintShopCreatePhoneCoverActivity.this);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    if (response != null) {
                        // This decodes the bytes with the platform default charset.
                        String sResponse = new String(response);
                        try {
                            JSONArray mainObject = new JSONArray(sResponse);
                            Map<String, Object> albumObj = new WeakHashMap<String, Object>();
                            Map<String, Object> userObj = new WeakHashMap<String, Object>();
                            for (int idx = 0; idx < mainObject.length(); idx++) {
                                JSONObject albumObject = (JSONObject) mainObject.getJSONObject(idx);
                                Album album = new Album(albumObject);
                                albums.add(album);
                            }

                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                        // This runs even when parsing stopped part way, so albums parsed before
                        // the error stay listed.
                        albumArrayAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    if (errorResponse != null) {
                        String reponse = new String(errorResponse);
                    }
                    // These checks compare exact class names, so subclasses of these exceptions
                    // fall through to the message checks below. Because the class checks run
                    // first, reordering them changes which toast a timeout produces.
                    if (e.getClass().getName().equals("javax.net.ssl.SSLException")) {
                        Global.ShowToastWeakInternet();
                    } else if (e.getClass().getName().equals("java.net.SocketTimeoutException")) {
                        Global.ShowToastWeakInternet();
                    } else if (e.getLocalizedMessage().contains("timed out")) {
                        Global.ShowToastWeakInternet();
                    } else if (e.getLocalizedMessage().contains("UnknownHostException")) {
                        Global.ShowToastNoInternet();
                    } else {
                        Global.ShowToast("Oops, Please try again");
                    }
                }

                @Override
                public void onFinish() {
                    utility.removeLoader();
                }
            });
        } else {
            Global.ShowToastNoInternet();
        }
    }

    /**
     * Shows the grid panel and loads the selected album's images into pictures, keyed by the
     * album's PK. Each image gets its id, URL, date, likes, caption, liked flag and uploader
     * details.
     */
    public void getAlbumDetails(Album selectedAlbum) {
        // The panels switch before the connectivity check, so the grid panel shows even when
        // offline.
        llListviewShow.setVisibility(View.INVISIBLE);
        llgridviewShow.setVisibility(View.VISIBLE);
        if (Global.isConnected()) {
            // The pictures list is shared with both illustration loaders. Clearing it before the
            // request means each response replaces the list instead of appending to it.
            pictures.clear();

            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
            client.setCookieStore(myCookieStore);
            client.setTimeout(Global.TIME_OUT);

            client.get("https://api.service.example/v2/album/" + selectedAlbum.getAlbumPK() + "/images", new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    if (utility == null) {
                        utility = new Utilities();
                    }
                    utility.addLoader(PrintShopCreatePhoneCoverActivity.this);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    if (response != null) {
                        String sResponse = new String(response);

                        try {
                            Object json = new JSONTokener(sResponse).nextValue();
                            // An object response is accepted but ignored. The pictures list stays
                            // empty and the grid is left as it was.
                            if (json instanceof JSONObject) {

                            } else if (json instanceof JSONArray) {
                                JSONArray mainObject = new JSONArray(sResponse);
                                Map<String, Object> albumObj = new HashMap<String, Object>();
                                for (int idx = 0; idx < mainObject.length(); idx++) {
                                    JSONObject albumObject = (JSONObject) mainObject.getJSONObject(idx);
                                    Iterator iter = albumObject.keys();
                                    // A fresh map for each entry keeps keys from one entry from
                                    // carrying over into the next.
                                    albumObj = new HashMap<String, Object>();
                                    while (iter.hasNext()) {

                                        String oKey = (String) iter.next();
                                        String value = albumObject.getString(oKey);
                                        albumObj.put(oKey, value);

                                    }

                                    Picture picture = new Picture();

                                    picture.setPictureId(albumObj.get("_id").toString());
                                    picture.setPictureURL(albumObj.get("url").toString());
                                    picture.setDateCreated(albumObj.get("date_created").toString());
                                    // Every value was stored through getString, so numbers arrive
                                    // as text: a likes value of 12 is read back as "12" and parsed
                                    // to 12. The _id, url, date_created, likes and caption keys
                                    // are all expected on each entry.
                                    picture.setNumberOfLikes(Integer.parseInt(albumObj.get("likes").toString()));
                                    picture.setPictureCaption(albumObj.get("caption").toString());

                                    if (albumObj.containsKey("is_liked")) {
                                        String isLiked = albumObj.get("is_liked").toString();
                                        // Only the exact text "false" clears the flag. A JSON
                                        // true, or any other value, counts as liked, and a missing
                                        // key counts as not liked.
                                        if (isLiked.equals("false")) {
                                            picture.setLiked(false);
                                        } else {
                                            picture.setLiked(true);
                                        }
                                    } else {
                                        picture.setLiked(false);
                                    }

                                    // The "user" value must be a nested object. Its fields are
                                    // flattened to strings the same way as the entry's own fields.
                                    JSONObject userObject = (JSONObject) albumObject.get("user");
                                    Map<String, Object> userObj = new HashMap<>();
                                    Iterator ite = userObject.keys();
                                    while (ite.hasNext()) {
                                        String key = (String) ite.next();
                                        String value = userObject.getString(key);
                                        userObj.put(key, value);
                                    }

                                    picture.setPictureUserName(userObj.get("name").toString());
                                    picture.setPictureAvatarURL(userObj.get("avatar_url").toString());
                                    picture.setPictureUserPK(userObj.get("pk").toString());


                                    pictures.add(picture);
                                }
                                // The grid is shown only when at least one picture was parsed;
                                // otherwise it is hidden.
                                if (pictures.size() > 0) {
                                    gridviewpictures.setVisibility(View.VISIBLE);
                                    setGridViewPictures();
                                } else {
                                    gridviewpictures.setVisibility(View.GONE);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    if (errorResponse != null) {
                        String reponse = new String(errorResponse);
                    }
                    if (e.getClass().getName().equals("javax.net.ssl.SSLException")) {
                        Global.ShowToastWeakInternet();
                    } else if (e.getClass().getName().equals("java.net.SocketTimeoutException")) {
                        Global.ShowToastWeakInternet();
                    } else if (e.getLocalizedMessage().contains("timed out")) {
                        Global.ShowToastWeakInternet();
                    } else if (e.getLocalizedMessage().contains("UnknownHostException")) {
                        Global.ShowToastNoInternet();
                    } else {
                        Global.ShowToast("Oops, Please try again");
                    }
                }

                @Override
                public void onFinish() {
                    utility.removeLoader();
                }
            });
        } else {
            Global.ShowToastNoInternet();
        }
    }

    /**
     * Loads merchandise illustrations into pictures, keeping only each item's URL, and binds them
     * to the illustration strip. The illustration adapter is bound to gridview_illistration, but
     * visibility is toggled on gridviewpictures.
     */
    public void getIllustrations() {
        llListviewShow.setVisibility(View.INVISIBLE);
        llgridviewShow.setVisibility(View.VISIBLE);
        if (Global.isConnected()) {
            pictures.clear();

            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
            client.setCookieStore(myCookieStore);
            client.setTimeout(Global.TIME_OUT);

            client.get("https://api.service.example/v2/merchandise/illustrations/", new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    if (utility == null) {
                        utility = new Utilities();
                    }
                    utility.addLoader(PrintShopCreatePhoneCoverActivity.this);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    if (response != null) {
                        String sResponse = new String(response);

                        try {
                            Object json = new JSONTokener(sResponse).nextValue();
                            if (json instanceof JSONObject) {

                            } else if (json instanceof JSONArray) {
                                JSONArray mainObject = new JSONArray(sResponse);
                                Map<String, Object> albumObj = new HashMap<String, Object>();
                                for (int idx = 0; idx < mainObject.length(); idx++) {
                                    JSONObject albumObject = (JSONObject) mainObject.getJSONObject(idx);
                                    Iterator iter = albumObject.keys();
                                    albumObj = new HashMap<String, Object>();
                                    while (iter.hasNext()) {

                                        String oKey = (String) iter.next();
                                        String value = albumObject.getString(oKey);
                                        albumObj.put(oKey, value);

                                    }

                                    Picture picture = new Picture();

                                    picture.setPictureURL(albumObj.get("url").toString());
                                    pictures.add(picture);
                                }
                                if (pictures.size() > 0) {
                                    gridviewpictures.setVisibility(View.VISIBLE);
                                    setGridViewIllustrations();
                                } else {
                                    gridviewpictures.setVisibility(View.GONE);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    if (errorResponse != null) {
                        String reponse = new String(errorResponse);
                    }
                    if (e.getClass().getName().equals("javax.net.ssl.SSLException")) {
                        Global.ShowToastWeakInternet();
                    } else if (e.getClass().getName().equals("java.net.SocketTimeoutException")) {
                        Global.ShowToastWeakInternet();
                    } else if (e.getLocalizedMessage().contains("timed out")) {
                        Global.ShowToastWeakInternet();
                    } else if (e.getLocalizedMessage().contains("UnknownHostException")) {
                        Global.ShowToastNoInternet();
                    } else {
                        Global.ShowToast("Oops, Please try again");
                    }
                }

                @Override
                public void onFinish() {
                    utility.removeLoader();
                }
            });
        } else {
            Global.ShowToastNoInternet();
        }
    }

    /**
     * A new adapter is created on every call and wraps the shared pictures list, not a copy of it.
     */
    private void setGridViewPictures() {
        picturesGridAdapter = new PicturesGridAdapter(PrintShopCreatePhoneCoverActivity.this, pictures, gridviewpictures);
        gridviewpictures.setAdapter(picturesGridAdapter);
        picturesGridAdapter.notifyDataSetChanged();
    }

    LinearLayout llListviewShow, llgridviewShow;

    /**
     * This is the same request as getIllustrations, but without a loader and without changing
     * panel or grid visibility.
     */
    public void getIllustrationForTowWay() {
        if (Global.isConnected()) {
            pictures.clear();

            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
            client.setCookieStore(myCookieStore);
            client.setTimeout(Global.TIME_OUT);

            client.get("https://api.service.example/v2/merchandise/illustrations/", new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    if (response != null) {
                        String sResponse = new String(response);

                        try {
                            Object json = new JSONTokener(sResponse).nextValue();
                            if (json instanceof JSONObject) {

                            } else if (json instanceof JSONArray) {
                                JSONArray mainObject = new JSONArray(sResponse);
                                Map<String, Object> albumObj = new HashMap<String, Object>();
                                for (int idx = 0; idx < mainObject.length(); idx++) {
                                    JSONObject albumObject = (JSONObject) mainObject.getJSONObject(idx);
                                    Iterator iter = albumObject.keys();
                                    albumObj = new HashMap<String, Object>();
                                    while (iter.hasNext()) {

                                        String oKey = (String) iter.next();
                                        String value = albumObject.getString(oKey);
                                        albumObj.put(oKey, value);

                                    }

                                    Picture picture = new Picture();

                                    picture.setPictureURL(albumObj.get("url").toString());

                                    pictures.add(picture);
                                }
                                // When the list is empty, the previous illustration adapter stays
                                // in place.
                                if (pictures.size() > 0) {
                                    setGridViewIllustrations();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    if (errorResponse != null) {
                        String reponse = new String(errorResponse);
                    }
                    if (e.getClass().getName().equals("javax.net.ssl.SSLException")) {
                        Global.ShowToastWeakInternet();
                    } else if (e.getClass().getName().equals("java.net.SocketTimeoutException")) {
                        Global.ShowToastWeakInternet();
                    } else if (e.getLocalizedMessage().contains("timed out")) {
                        Global.ShowToastWeakInternet();
                    } else if (e.getLocalizedMessage().contains("UnknownHostException")) {
                        Global.ShowToastNoInternet();
                    } else {
                        Global.ShowToast("Oops, Please try again");
                    }
                }

                @Override
                public void onFinish() {
                }
            });
        } else {
            Global.ShowToastNoInternet();
        }
    }

    private void setGridViewIllustrations() {
        // The third argument is null here, whereas the picture adapter is given its grid view.
        pictureIllustrationGridAdapter = new PictureIllustrationGridAdapter(PrintShopCreatePhoneCoverActivity.this, pictures, null);
        gridview_illistration.setAdapter(pictureIllustrationGridAdapter);
        pictureIllustrationGridAdapter.notifyDataSetChanged();
    }

    private void getGalleryPictures() {
        _gallerypictures = getAllShownImagesPath();

        // This reverses the order the media query returned. The query gives no sort order, so the
        // provider's default order is what gets reversed.
        Collections.reverse(_gallerypictures);

        // With no images, the adapter already on gridviewpictures is left unchanged.
        if (_gallerypictures.size() > 0) {
            PrintGalleryAdapter pictureGalleryGridAdapter = new PrintGalleryAdapter(PrintShopCreatePhoneCoverActivity.this, _gallerypictures, gridviewpictures);
            gridviewpictures.setAdapter(pictureGalleryGridAdapter);
            pictureGalleryGridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns one File per DATA path in external image media, excluding files in the app's private
     * files directory. An empty result means no matching rows.
     */
    public ArrayList<File> getAllShownImagesPath() {
        ArrayList<File> listOfAllImages = new ArrayList<>();
        File file;
        Cursor cursor;
        int column_index_data;
        String absolutePathOfImage = null;
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] projection = {MediaStore.MediaColumns.DATA};



        cursor = getContentResolver().query(uri, projection, null,
                null, null);

        // getColumnIndexOrThrow throws IllegalArgumentException if the result has no DATA column.
        column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);

        while (cursor.moveToNext()) {
            absolutePathOfImage = cursor.getString(column_index_data);

            // skip images stored in the app's own private files directory
            if (!absolutePathOfImage.contains("/data/data/com.garsanor.dropp/files/")) {
                file = new File(absolutePathOfImage);
                listOfAllImages.add(file);
            }
        }
        cursor.close();

        return listOfAllImages;
    }

    /**
     * Recursively collects files whose names end in .png, .jpg or .jpeg. The match is
     * case-sensitive, so a name ending in .JPG is skipped.
     */
    private List<File> getListFiles(File parentDir) {
        ArrayList<File> inFiles = new ArrayList<File>();
        File[] files = parentDir.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                inFiles.addAll(getListFiles(file));
            } else {
                if (file.getName().endsWith(".png") || file.getName().endsWith(".jpg") || file.getName().endsWith(".jpeg")) {
                    inFiles.add(file);
                }
            }
        }
        return inFiles;
    }


}
