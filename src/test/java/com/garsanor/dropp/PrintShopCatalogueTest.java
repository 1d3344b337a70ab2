/*
 * Robolectric tests of the print shop catalogue. They compare what the screens show with the JSON
 * served at the catalogue URLs, and follow taps from the catalogue grid to a category's product
 * list, a product page and the customiser screen it starts. openShop and openCategory return only
 * once their adapters have loaded. texts renders adapter cells to read one TextView from each,
 * which lets a test compare whole lists at once. The CUSTOMISERS table drives the customiser test
 * row by row, and its category order must match the grid exactly.
 */
package com.garsanor.dropp;

import static com.garsanor.dropp.testing.AlbumsAndPictures.next;
import static com.garsanor.dropp.testing.Prints.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garsanor.dropp.Adapter.PrintShopDetailItemAdapter;
import com.garsanor.dropp.Model.MerchandDetail;
import com.garsanor.dropp.Model.MerchandiseType;
import com.garsanor.dropp.Util.Utilities.MerchantType;
import com.garsanor.dropp.testing.AlbumsAndPictures;
import com.garsanor.dropp.testing.AppTestRunner;
import com.garsanor.dropp.testing.Backend;
import com.garsanor.dropp.testing.Screens;
import com.garsanor.dropp.testing.Wait;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The print shop: catalogue (PrintShopActivity), a category's products, the product page and on to the customisers. */
@RunWith(AppTestRunner.class)
public class PrintShopCatalogueTest {

    /**
     * Runs before each test: the backend is reset and then a user is signed in, so every test
     * starts from the same seed and session.
     */
    @Before
    public void reset() {
        Backend.reset();
        Screens.loggedInUser("ann@dropp.example", "Ann");
    }

    /**
     * Clears whatever AlbumsAndPictures set up, so no test sees pictures or screens left over from
     * another.
     */
    @After
    public void tearDown() throws Exception {
        AlbumsAndPictures.tearDown();
    }

    /** What the server answers the app at a catalogue URL. */
    private static JsonElement server(String path) throws Exception {
        // Both the stream and the Scanner are closed by try-with-resources, even when parsing
        // throws.
        try (InputStream in = new URL("https://api.printshop.example/v2/merchandise/" + path).openStream();
             Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
            // The "\A" delimiter matches only at the start of input, so next() returns the whole
            // response body as one string for the JSON parser.
            return JsonParser.parseString(s.useDelimiter("\\A").next());
        }
    }

    private static PrintShopActivity openShop() {
        // setup() takes the activity through create, start and resume, so the grid exists and its
        // loading has begun.
        PrintShopActivity shop = Robolectric.buildActivity(PrintShopActivity.class).setup().get();
        AdapterView<?> grid = (AdapterView<?>) shop.findViewById(R.id.printShopGridView);
        // Returns only once the catalogue grid holds a first item; reading the grid before that
        // would compare against an empty list.
        Wait.until(() -> grid.getAdapter().getItem(0) != null);
        return shop;
    }

    /** The texts of one view id in each cell (from row `from` on) of a grid or list; null for a cell without it. */
    private static List<String> texts(Activity a, int listId, int from, int textId) {
        AdapterView<?> list = (AdapterView<?>) a.findViewById(listId);
        List<String> out = new ArrayList<String>();
        // from lets callers skip leading rows; the product lists start at 1, which leaves row 0
        // out.
        for (int i = from; i < list.getAdapter().getCount(); i++) {
            // Passing a null convertView makes the adapter build a fresh cell for every row,
            // including rows that would be off screen.
            TextView t = (TextView) list.getAdapter().getView(i, null, list).findViewById(textId);
            out.add(t == null ? null : t.getText().toString());
        }
        return out;
    }

    /** Opens a category from the catalogue and waits for its products. */
    private static PrintShopSelectItemActivity openCategory(PrintShopActivity shop, String name) {
        // Taps the catalogue cell whose txtMarcName text equals name.
        tap(shop, R.id.printShopGridView, R.id.txtMarcName, name);
        // next returns the activity that the tap started.
        PrintShopSelectItemActivity select = next(shop, PrintShopSelectItemActivity.class);
        AdapterView<?> list = (AdapterView<?>) select.findViewById(R.id.listview_item);
        // The product list counts as loaded only when its adapter has become a
        // PrintShopDetailItemAdapter.
        Wait.until(() -> list.getAdapter() instanceof PrintShopDetailItemAdapter);
        return select;
    }

    @Test
    public void theCatalogueListsTheServersCategoriesForAndroid() throws Exception {
        List<String> available = new ArrayList<String>(), featured = new ArrayList<String>();
        // An empty path returns the whole catalogue as a JSON array of category objects.
        JsonArray all = server("").getAsJsonArray();
        for (JsonElement e : all) {
            JsonObject c = e.getAsJsonObject();
            // Only categories marked "ios" are dropped; any other availability value is expected
            // in the Android grid.
            if (c.get("availability_on").getAsString().equals("ios")) continue;
            available.add(c.get("name").getAsString());
            // Featured names are a subset of the available ones and keep the server's order, as
            // the trending grid must.
            if (c.get("is_featured").getAsBoolean()) featured.add(c.get("name").getAsString());
        }
        PrintShopActivity shop = openShop();

        // Both grids must match the server lists exactly, in order, with nothing extra.
        assertEquals(available, texts(shop, R.id.printShopGridView, 0, R.id.txtMarcName));
        assertEquals(featured, texts(shop, R.id.trendingGridView, 0, R.id.txtMarcName));
        // The seed holds categories of both kinds: featured ones and one offered on iOS only.
        assertTrue(available.size() < all.size() && !featured.isEmpty());
    }

    @Test
    public void aCategoryListsItsProductsWithTheirPricesAndAProductShowsItsPage() throws Exception {
        PrintShopActivity shop = openShop();
        PrintShopSelectItemActivity mugs = openCategory(shop, "Mug");
        // The category's products come back as an object keyed by product name; each key holds an
        // array whose first element carries the minimum price and points.
        JsonObject products = server("mug_new/?subcat").getAsJsonObject();
        List<String> names = new ArrayList<String>(), prices = new ArrayList<String>();
        // Inserting at index 0 reverses the server's key order, which is the order the list shows.
        for (String key : products.keySet()) { // listed last first
            JsonObject p = products.getAsJsonArray(key).get(0).getAsJsonObject();
            names.add(0, key);
            // Builds the text of the price cell. For example, a minimum_price of 35 and a
            // minimum_point of 350 give "MYR 35\n350 pts".
            prices.add(0, "MYR " + p.get("minimum_price").getAsString() + "\n" + p.get("minimum_point").getAsString() + " pts");
        }
        // Rows from 1 onward are the products, and their names and prices must match the reversed
        // server lists.
        assertEquals(names, texts(mugs, R.id.listview_item, 1, R.id.txt_type));
        assertEquals(prices, texts(mugs, R.id.listview_item, 1, R.id.txt_price));

        tap(mugs, R.id.listview_item, R.id.txt_type, "Classic Mug");
        NewDetailActivity page = next(mugs, NewDetailActivity.class);
        // The product page splits the price cell into separate title, price and points labels.
        assertEquals("Classic Mug", ((TextView) page.findViewById(R.id.albumTitleLbl)).getText().toString());
        assertEquals("MYR 35", ((TextView) page.findViewById(R.id.lbl_price)).getText().toString());
        assertEquals("350 pts", ((TextView) page.findViewById(R.id.lblpoint)).getText().toString());
        WebView web = (WebView) page.findViewById(R.id.webViewDetail);
        // The description reaches the WebView as HTML only after loading, so the test waits for
        // text from its end ("Returns") before checking how it starts.
        Wait.until(() -> shadowOf(web).getLastLoadData().data.contains("Returns"));
        String html = shadowOf(web).getLastLoadData().data;
        assertTrue(html.startsWith("<p>An 11oz ceramic mug with one photo.</p><h3>Shipping</h3>"));

        // 4R prints are priced per photo: the product key's leading number times the unit price.
        PrintShopSelectItemActivity prints = openCategory(shop, "Photo 4R");
        // Unlike the mug's "MYR 35", this price carries a ".0", in the list and on the product
        // page alike.
        assertEquals(Arrays.asList("MYR 20.0\n200 pts"), texts(prints, R.id.listview_item, 1, R.id.txt_price));
        tap(prints, R.id.listview_item, R.id.txt_type, "20 Photos");
        page = next(prints, NewDetailActivity.class);
        assertEquals("MYR 20.0", ((TextView) page.findViewById(R.id.lbl_price)).getText().toString());
    }

    @Test
    public void aProductPageWithMorePicturesThanDotsPagesThroughThemAll() {
        // Opens Classic Mug's page once so its MerchandDetail is stored.
        tap(openCategory(openShop(), "Mug"), R.id.listview_item, R.id.txt_type, "Classic Mug");
        // The stored detail's image list is replaced with 11 copies of its first image and saved
        // back.
        MerchandDetail detail = MerchandDetail.getMerchandDetail(RuntimeEnvironment.getApplication());
        ArrayList<String> images = new ArrayList<String>();
        for (int i = 0; i < 11; i++) images.add(detail.getImages().get(0));
        detail.setImages(images);
        MerchandDetail.saveMerchandDetail(detail, RuntimeEnvironment.getApplication());

        // A fresh page is built only after the save, so it reads the 11-image detail.
        NewDetailActivity page = Robolectric.buildActivity(NewDetailActivity.class).setup().get();
        // Moving to the last index, 10, must stick, and the adapter must report all 11 pages.
        page.mViewPager.setCurrentItem(10);
        assertEquals(10, page.mViewPager.getCurrentItem());
        assertEquals(11, page.mViewPager.getAdapter().getCount());
    }

    /**
     * Customisers are named by simple class name, which is how the test reads back the started
     * activity.
     */
    private static final String PHONE = "PrintShopCreatePhoneCoverActivity", GENERAL = "PrintShopCustomizeGerneralProduct",
            MULTIPLE = "PrintShopCreateMultipleActivity", BADGE = "PrintShopBadgeActivity";

    /** The catalogue: each category, its MerchantType, then each product and the customiser it opens. */
    private static final String[][] CUSTOMISERS = {
            {"Phone Cover", "Phone", "Phone Cover", PHONE},
            {"Mug", "Mug", "3 Photo Mug", "PrintShopCustomizeThreeImageProduct", "Classic Mug", "PrintShopCustomizeThreeImageProduct"},
            {"Photo 4R", "Photo4RAND5R", "20 Photos", MULTIPLE},
            {"Photo Book", "PhotoBook", "20 Pages", MULTIPLE},
            {"Calendar", "Calendar", "Wall Calendar", MULTIPLE, "Desk Calendar", MULTIPLE},
            {"Canvas", "Canvas", "Canvas multiple", GENERAL, "Single Canvas", GENERAL},
            {"Badges", "Badges", "6 Badges", BADGE},
            {"T-Shirt", "T_Shirt", "T-Shirt", GENERAL},
            {"Cushion", "Cushion", "Photo Cushion", PHONE, "Basic Cushion", GENERAL},
            {"Sport Flask", "SportFlask", "3 Photo Flask", "PrintShopCustomizeFlask", "Sport Flask", "PrintShopCustomizeFlask"},
            {"Mouse Pad", "Mouse_Pad", "Mouse Pad", "PrintShopCustomizeMouseProduct"},
            {"Key Chain", "KeyChain", "Key Chain", GENERAL},
            {"Coaster", "Coaster", "4 Coasters", BADGE},
            {"Hanger", "Hanger", "Photo Hanger", PHONE},
            {"Cosmetic Mirror", "CosmeticMirror", "Cosmetic Mirror", PHONE},
            {"Photo Rock", "PhotoRock", "Photo Rock", PHONE},
            {"Metal Key Chain", "MetalKeyChain", "Metal Key Chain", PHONE},
            {"Wooden Key Chain", "WoodenKeyChain", "Wooden Key Chain", PHONE},
            {"Honey", "Honey", "Honey Jar", PHONE},
            {"Cigarette Case", "CigaretteCase", "Cigarette Case", "PrintShopCreateCigaretteCaseActivity"},
            {"Puzzle", "Puzzle", "A4 Puzzle", GENERAL},
            {"Ceramic Tile", "CeramicTile", "Ceramic Tile", GENERAL},
            {"Glass Clock", "GlassClock", "Glass Clock", GENERAL},
            {"Caps", "Caps", "Cap", GENERAL},
            {"Mini Tee", "MiniTee", "Mini Tee", GENERAL},
            {"Baby Romper", "BabyRomper", "Baby Romper", GENERAL},
            {"Baby Napkin", "BabyNapkin", "Baby Napkin", GENERAL},
            {"Money Bank", "MoneyBank", "Money Bank", GENERAL},
            {"Name Card Holder", "NameCardHolder", "Name Card Holder", GENERAL},
            {"Photo Plate", "PhotoPlate", "Photo Plate", GENERAL},
            {"Woven Bag", "WovenBag", "Woven Bag", GENERAL},
    };

    @Test
    public void choosingAProductOpensTheCustomiserForItsType() {
        // Every category in CUSTOMISERS is opened in turn from this one catalogue screen.
        PrintShopActivity shop = openShop();
        List<String> categories = new ArrayList<String>();
        // The table's first column, in table order, must be exactly the grid's category list.
        for (String[] row : CUSTOMISERS) categories.add(row[0]);
        assertEquals(categories, texts(shop, R.id.printShopGridView, 0, R.id.txtMarcName));

        for (String[] row : CUSTOMISERS) {
            PrintShopSelectItemActivity select = openCategory(shop, row[0]);
            // Opening a category stores a merchandise type. It must equal the ordinal of the
            // MerchantType constant named in the row's second column; the category name serves as
            // the failure message.
            assertEquals(row[0], MerchantType.valueOf(row[1]).ordinal(), MerchandiseType.getMerchandiseType(shop).getMerchantType());
            List<String> products = new ArrayList<String>(), opened = new ArrayList<String>();
            // Products sit at even indexes from 2, and their customisers at the following odd
            // ones. For example, the Mug row yields "3 Photo Mug" and "Classic Mug".
            for (int i = 2; i < row.length; i += 2) products.add(row[i]);
            assertEquals(products, texts(select, R.id.listview_item, 1, R.id.txt_type));
            for (String product : products) {
                tap(select, R.id.listview_item, R.id.txt_type, product);
                Activity screen;
                // Only the row whose type is "Phone" goes through model selection. Other rows that
                // open the phone-cover customiser, such as Cushion or Hanger, go through the
                // product page.
                if (row[1].equals("Phone")) {
                    // Phone covers pick the phone model first; its position is the size handed on.
                    screen = next(select, PrintShopPhotoCoverTypeSelectionActivity.class);
                    AdapterView<?> models = (AdapterView<?>) screen.findViewById(R.id.gridViewprintshow);
                    // Picks the model at position 1; that position is what the customiser receives
                    // as sizePosition.
                    models.performItemClick(null, 1, 1);
                    assertEquals(1, PrintShopCreatePhoneCoverActivity.sizePosition);
                } else {
                    // Every other product opens its product page, whose Create handler starts the
                    // customiser.
                    screen = next(select, NewDetailActivity.class);
                    ((NewDetailActivity) screen).btnOnClickCreate(null);
                }
                // Reading the next started activity also consumes it, so each tap is checked
                // against its own intent.
                String customiser = shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
                opened.add(product);
                // Keeps only the simple class name, after the last '.'.
                opened.add(customiser.substring(customiser.lastIndexOf('.') + 1));
            }
            // opened alternates product and customiser names, so it must equal the row from index
            // 2 onward.
            assertEquals(Arrays.asList(row).subList(2, row.length), opened);
        }

        // The canvas customiser is opened by the product list's Create button, for the last product tapped.
        PrintShopSelectItemActivity canvas = openCategory(shop, "Canvas");
        // Tapping a product also starts its product page.
        tap(canvas, R.id.listview_item, R.id.txt_type, "Canvas multiple");
        // That intent is consumed here, so the next read sees only what Create starts.
        shadowOf(canvas).getNextStartedActivity(); // the product page the tap opened
        // The product list's own Create button starts the customiser for the last product tapped.
        canvas.btnCreateClick(null);
        assertEquals(PrintShopCreateCanvasActivity.class.getName(), shadowOf(canvas).getNextStartedActivity().getComponent().getClassName());
        // Because "Canvas multiple" was the product tapped, the canvas customiser is flagged as
        // multiple.
        assertTrue(PrintShopCreateCanvasActivity.isMultiple);
    }
}
