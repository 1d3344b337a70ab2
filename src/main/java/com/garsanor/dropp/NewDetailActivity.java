/*
 * Shows a product's detail screen with its title, price and points, a swipeable image gallery with
 * up to ten indicator dots, and an HTML description in a WebView. It then sends the user to a
 * customization screen picked by merchant type. onCreate reads the stored MerchandDetail into
 * static fields, fills the views, builds the pager and calls getShippingInfo. That method fetches
 * the shipping text, then the refund policy, and appends both to the WebView. gotoCustomization
 * passes data to the next activity by writing that activity's static fields before startActivity,
 * and for some types it first saves an updated MerchandDetail.
 */
package com.garsanor.dropp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsanor.dropp.Model.MerchandDetail;
import com.garsanor.dropp.Model.SizesWithDetail;
import com.garsanor.dropp.Model.SizesWithDetailKey;
import com.garsanor.dropp.Model.User;
import com.garsanor.dropp.Util.Global;
import com.garsanor.dropp.Util.Utilities;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.apache.http.Header;

public class NewDetailActivity extends BaseActivity {

	TextView albumTitleLbl;
	TextView lbl_price, lblpoint;
	private WebView webViewDetail;
	Utilities utility;
	User currentUser;
	/**
	 * Static, so gotoCustomization and the network callbacks read the values set in onCreate; they
	 * are shared by every instance of this activity and overwritten each time onCreate runs.
	 */
	public static int merchantType = 0;
	public static String key;
	public static MerchandDetail merchandDetail;
	ViewPager mViewPager;
	/**
	 * Holds the ten indicator dot views in order, so dot i matches pager page i.
	 */
	ArrayList<ImageView> img_list = new ArrayList<ImageView>();
	/**
	 * Image URLs shown by the pager; stays empty when the detail has no images, which gives a
	 * pager with zero pages.
	 */
	ArrayList<String> images = new ArrayList<String>();
	/**
	 * Both texts start empty, so joining them before a response arrives adds nothing to the page.
	 */
	String shipping_info = "";
	String refund_policy = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_detail_activity);
		utility = new Utilities();
		currentUser = User.getUser(this);
		merchandDetail = MerchandDetail
				.getMerchandDetail(NewDetailActivity.this);
		merchantType = merchandDetail.getMerchantType();
		// gotoCustomization parses the first whitespace-separated token of this sub key as a photo
		// count.
		key = merchandDetail.getSub_key();
		if (merchandDetail.getImages() != null
				&& merchandDetail.getImages().size() > 0) {
			this.images = new ArrayList<String>(merchandDetail.getImages());
		}
		albumTitleLbl = (TextView) findViewById(R.id.albumTitleLbl);
		lbl_price = (TextView) findViewById(R.id.lbl_price);
		lblpoint = (TextView) findViewById(R.id.lblpoint);
		albumTitleLbl.setText(merchandDetail.getName());
		// Photo 4R prices are the first size's unit price and points multiplied by the first token
		// of the sub key; e.g. sub key "20 prints", price "0.50" and points "10" give "MYR 10.0"
		// and 200 before point formatting. A non-numeric first token makes parseDouble or parseInt
		// throw.
		if (merchandDetail.getName().toLowerCase().contains("photo 4r")) {
			String[] splited = merchandDetail.getSub_key().split("\\s+");
			String count = "1";
			if (splited.length > 0) {
				count = splited[0];
			}
			lbl_price.setText("MYR "
					+ Double.parseDouble(merchandDetail
							.getSizesWithDetailKey().get(0)
							.getSizesWithDetail().get(0).getPrice())
					* Double.parseDouble(count));
			lblpoint.setText(Utilities.convertToPoints(String
					.valueOf(Integer.parseInt(merchandDetail
							.getSizesWithDetailKey().get(0)
							.getSizesWithDetail().get(0).getPoints())
							* Integer.parseInt(count))) + " pts");

		} else {
			// Every other product shows its stored minimum price and minimum points instead of a
			// computed total.
			lbl_price.setText("MYR " + merchandDetail.getMinimum_price());
			lblpoint.setText(Utilities
					.convertToPoints(merchandDetail.getMinimum_point())
					+ " pts");
		}
		ImageView pagerdot1 = (ImageView) findViewById(R.id.pagerdot1);
		ImageView pagerdot2 = (ImageView) findViewById(R.id.pagerdot2);
		ImageView pagerdot3 = (ImageView) findViewById(R.id.pagerdot3);
		ImageView pagerdot4 = (ImageView) findViewById(R.id.pagerdot4);
		ImageView pagerdot5 = (ImageView) findViewById(R.id.pagerdot5);
		ImageView pagerdot6 = (ImageView) findViewById(R.id.pagerdot6);
		ImageView pagerdot7 = (ImageView) findViewById(R.id.pagerdot7);
		ImageView pagerdot8 = (ImageView) findViewById(R.id.pagerdot8);
		ImageView pagerdot9 = (ImageView) findViewById(R.id.pagerdot9);
		ImageView pagerdot10 = (ImageView) findViewById(R.id.pagerdot10);

		this.img_list.add(pagerdot1);
		this.img_list.add(pagerdot2);
		this.img_list.add(pagerdot3);
		this.img_list.add(pagerdot4);
		this.img_list.add(pagerdot5);
		this.img_list.add(pagerdot6);
		this.img_list.add(pagerdot7);
		this.img_list.add(pagerdot8);
		this.img_list.add(pagerdot9);
		this.img_list.add(pagerdot10);
		// All dots are hidden first, then one is revealed per image.
		for (ImageView img : this.img_list) {
			img.setVisibility(View.GONE);
		}
		// Only ten indicator dots exist, so dots are shown for at most the first ten images.
		// With no images every dot stays hidden.
		for (int i = 0; i < this.images.size() && i < this.img_list.size(); i++) {
			this.img_list.get(i).setVisibility(View.VISIBLE);
		}
		CustomPagerAdapter mCustomPagerAdapter = new CustomPagerAdapter(
				NewDetailActivity.this);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mCustomPagerAdapter);
		// Only onPageSelected does work; the other two callbacks are required by the interface and
		// left empty.
		mViewPager
				.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					public void onPageScrollStateChanged(int state) {
						// called when the state changes.
						// state : The new scroll state.
					}

					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
						// This method will be invoked when the current page is
						// scrolled, either as part of a programmatically
						// initiated smooth scroll or a user initiated touch
						// scroll.
						// Parameters :
						// position : Position index of the first page currently
						// being displayed. Page position+1 will be visible if
						// positionOffset is nonzero.
						// positionOffset : Value from [0, 1) indicating the
						// offset from the page at position.
						// positionOffsetPixels : Value in pixels indicating the
						// offset from position.
					}

					public void onPageSelected(int position) {

						// Every dot is reset to the unselected image before the current one is
						// marked; the size check means pages past the tenth mark no dot instead of
						// indexing outside the list.
						for (ImageView img : NewDetailActivity.this.img_list) {
							img.setImageResource(R.drawable.pager_undot);
						}
						if (position < NewDetailActivity.this.img_list.size()) {
							NewDetailActivity.this.img_list.get(position)
									.setImageResource(R.drawable.pager_dot);
						}

					}

				});

		webViewDetail = (WebView) findViewById(R.id.webViewDetail);
		WebSettings webSettings = webViewDetail.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Keeps every link the page follows inside this WebView; returning true tells the WebView
		// the URL was handled here.
		webViewDetail.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {

			}
		});
		// Non-photo-4R products show their description at once, and the shipping and refund text
		// is appended later; photo 4R pages stay empty until the shipping request succeeds.
		if (merchandDetail != null
				&& !merchandDetail.getName().toLowerCase()
						.contains("photo 4r")) {
			webViewDetail
					.loadData(merchandDetail.getDescription(), null, null);
		}
		// Called last because its callbacks write into webViewDetail, which must already be
		// assigned.
		getShippingInfo();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_new_picture, menu);
		// Returning false keeps the inflated menu from being shown.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed with no action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * Click handler from the layout; plays the click sound and closes the screen.
	 */
	public void goBack(View v) {
		Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
		finish();

	}

	@Override
	public void onBackPressed() {
		// Closes the screen directly without calling the superclass handler.
		finish();
	}

	/**
	 * Supplies one page per image URL; the pager asks for pages on demand and removes them again
	 * through destroyItem.
	 */
	private class CustomPagerAdapter extends PagerAdapter {

		Context mContext;
		LayoutInflater mLayoutInflater;

		public CustomPagerAdapter(Context context) {
			mContext = context;
			mLayoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return NewDetailActivity.this.images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the inflated root view itself as the key, so an identity
			// check is enough; the cast expects the page layout's root to be a LinearLayout.
			return view == ((LinearLayout) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// Inflated with attachToRoot false because the adapter must add the view to the
			// container itself, which happens just below.
			View itemView = mLayoutInflater.inflate(
					R.layout.tutorial_page_printshow, container, false);

			ImageView imageView = (ImageView) itemView
					.findViewById(R.id.imageView);

			// Picasso loads the image asynchronously and shows the placeholder meanwhile; RGB_565
			// uses 2 bytes per pixel instead of the 4 of ARGB_8888.
			Picasso.with(NewDetailActivity.this)
					.load(NewDetailActivity.this.images.get(position))
					.config(Bitmap.Config.RGB_565)
					.placeholder(R.drawable.placeholderimage).into(imageView);

			container.addView(itemView);

			return itemView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Undoes the addView from instantiateItem when the pager drops a page.
			container.removeView((LinearLayout) object);
		}
	}

	/**
	 * Click handler from the layout for starting customization.
	 */
	public void btnOnClickCreate(View v) {
		Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
		gotoCustomization();
	}

	/**
	 * When offline only a toast is shown. Each branch hands merchandDetail and merchantType to the
	 * target activity through its static fields rather than through the Intent, so they are set
	 * before startActivity.
	 */
	private void gotoCustomization() {
		if (Global.isConnected()) {
			// Photo 4R/5R and photo books take their quantity from the first token of the sub key;
			// e.g. "15 photos" gives 15, and a non-integer token makes parseInt throw.
			if (merchantType == Utilities.MerchantType.Photo4RAND5R.ordinal()
					|| merchantType == Utilities.MerchantType.PhotoBook.ordinal()) {
				Intent myIntent = new Intent(NewDetailActivity.this,
						PrintShopCreateMultipleActivity.class);
				PrintShopCreateMultipleActivity.merchandDetail = merchandDetail;
				String[] splited = key.split("\\s+");
				String count = "15";
				if (splited.length > 0) {
					count = splited[0];
				}
				int photo_quantity = Integer.parseInt(count);

				PrintShopCreateMultipleActivity.photo_quanity = Integer
						.parseInt(count);
				PrintShopCreateMultipleActivity.merchantType = merchantType;
				// _merchandDetail refers to the same object as merchandDetail, so the setter also
				// changes the static field before it is saved.
				MerchandDetail _merchandDetail = merchandDetail;
				_merchandDetail.setPhoto_quanity(photo_quantity);
				MerchandDetail.saveMerchandDetail(_merchandDetail,
						NewDetailActivity.this);
				startActivity(myIntent);
			} else if (merchantType == Utilities.MerchantType.Badges.ordinal()
					|| merchantType == Utilities.MerchantType.Coaster.ordinal()) {
				Intent myIntent = new Intent(NewDetailActivity.this,
						PrintShopBadgeActivity.class);
				PrintShopBadgeActivity.merchandDetail = merchandDetail;
				PrintShopBadgeActivity.merchantType = merchantType;
				// Badges and coasters always use a fixed quantity of 3, both in the static field
				// and in the saved detail.
				PrintShopBadgeActivity.photo_quanity = 3;
				MerchandDetail _merchandDetail = merchandDetail;
				_merchandDetail.setPhoto_quanity(3);
				MerchandDetail.saveMerchandDetail(_merchandDetail,
						NewDetailActivity.this);
				startActivity(myIntent);
			} else if (merchantType == Utilities.MerchantType.Phone.ordinal()
					|| merchantType == Utilities.MerchantType.Hanger.ordinal()
					|| merchantType == Utilities.MerchantType.CosmeticMirror.ordinal()
					|| merchantType == Utilities.MerchantType.PhotoRock.ordinal()
					|| merchantType == Utilities.MerchantType.MetalKeyChain.ordinal()
					|| merchantType == Utilities.MerchantType.WoodenKeyChain.ordinal()
					|| merchantType == Utilities.MerchantType.Honey.ordinal()) {
				// These seven types all open the same screen and save nothing before starting it.
				Intent myIntent;

				myIntent = new Intent(NewDetailActivity.this,
						PrintShopCreatePhoneCoverActivity.class);
				PrintShopCreatePhoneCoverActivity.merchandDetail = merchandDetail;
				PrintShopCreatePhoneCoverActivity.merchantType = merchantType;
				startActivity(myIntent);

			} else if (merchantType == Utilities.MerchantType.Cushion.ordinal()) {
				Intent myIntent;
				// Cushions whose name lacks "basic" use the phone cover screen; "basic" cushions
				// use the general product screen.
				if (!merchandDetail.getName().toLowerCase().contains("basic")) {
					myIntent = new Intent(NewDetailActivity.this,
							PrintShopCreatePhoneCoverActivity.class);
					PrintShopCreatePhoneCoverActivity.merchandDetail = merchandDetail;
					PrintShopCreatePhoneCoverActivity.merchantType = merchantType;
					startActivity(myIntent);
				} else {
					myIntent = new Intent(NewDetailActivity.this,
							PrintShopCustomizeGerneralProduct.class);
					PrintShopCustomizeGerneralProduct.merchandDetail = merchandDetail;
					PrintShopCustomizeGerneralProduct.merchantType = merchantType;
					startActivity(myIntent);
				}
			} else if (merchantType == Utilities.MerchantType.Mug.ordinal()) {
				// A "3" anywhere in the lowercased name selects three-image mode; both branches
				// open the same activity and differ only in the flag, which is set statically and
				// also saved in the detail.
				if (merchandDetail.getName().toLowerCase().contains("3")) {
					Intent myIntent = new Intent(NewDetailActivity.this,
							PrintShopCustomizeThreeImageProduct.class);
					PrintShopCustomizeThreeImageProduct.merchandDetail = merchandDetail;
					PrintShopCustomizeThreeImageProduct.merchantType = merchantType;
					PrintShopCustomizeThreeImageProduct.isThreeImage = true;
					MerchandDetail _merchandDetail = merchandDetail;
					_merchandDetail.setThreeImage(true);
					MerchandDetail.saveMerchandDetail(_merchandDetail,
							NewDetailActivity.this);
					startActivity(myIntent);
				} else {
					Intent myIntent = new Intent(NewDetailActivity.this,
							PrintShopCustomizeThreeImageProduct.class);
					PrintShopCustomizeThreeImageProduct.merchandDetail = merchandDetail;
					PrintShopCustomizeThreeImageProduct.merchantType = merchantType;
					PrintShopCustomizeThreeImageProduct.isThreeImage = false;
					MerchandDetail _merchandDetail = merchandDetail;
					_merchandDetail.setThreeImage(false);
					MerchandDetail.saveMerchandDetail(_merchandDetail,
							NewDetailActivity.this);
					startActivity(myIntent);
				}
			} else if (merchantType == Utilities.MerchantType.SportFlask.ordinal()) {
				// Sport flasks follow the same rule as mugs: a "3" in the name turns on
				// three-image mode.
				if (merchandDetail.getName().toLowerCase().contains("3")) {
					Intent myIntent = new Intent(NewDetailActivity.this,
							PrintShopCustomizeFlask.class);
					PrintShopCustomizeFlask.merchandDetail = merchandDetail;
					PrintShopCustomizeFlask.merchantType = merchantType;
					PrintShopCustomizeFlask.isThreeImage = true;
					MerchandDetail _merchandDetail = merchandDetail;
					_merchandDetail.setThreeImage(true);
					MerchandDetail.saveMerchandDetail(_merchandDetail,
							NewDetailActivity.this);
					startActivity(myIntent);
				} else {
					Intent myIntent = new Intent(NewDetailActivity.this,
							PrintShopCustomizeFlask.class);
					PrintShopCustomizeFlask.merchandDetail = merchandDetail;
					PrintShopCustomizeFlask.merchantType = merchantType;
					PrintShopCustomizeFlask.isThreeImage = false;
					MerchandDetail _merchandDetail = merchandDetail;
					_merchandDetail.setThreeImage(false);
					MerchandDetail.saveMerchandDetail(_merchandDetail,
							NewDetailActivity.this);
					startActivity(myIntent);
				}
			} else if (merchantType == Utilities.MerchantType.Mouse_Pad.ordinal()) {
				Intent myIntent = new Intent(NewDetailActivity.this,
						PrintShopCustomizeMouseProduct.class);
				PrintShopCustomizeMouseProduct.merchandDetail = merchandDetail;
				PrintShopCustomizeMouseProduct.merchantType = merchantType;
				startActivity(myIntent);

			} else if (merchantType == Utilities.MerchantType.CigaretteCase.ordinal()) {
				Intent myIntent = new Intent(NewDetailActivity.this,
						PrintShopCreateCigaretteCaseActivity.class);
				PrintShopCreateCigaretteCaseActivity.merchandDetail = merchandDetail;
				PrintShopCreateCigaretteCaseActivity.merchantType = merchantType;
				startActivity(myIntent);
			} else if (merchantType == Utilities.MerchantType.Calendar.ordinal()) {
				Intent myIntent = new Intent(NewDetailActivity.this,
						PrintShopCreateMultipleActivity.class);
				PrintShopCreateMultipleActivity.merchandDetail = merchandDetail;
				PrintShopCreateMultipleActivity.photo_quanity = 12;
				PrintShopCreateMultipleActivity.merchantType = merchantType;
				MerchandDetail _merchandDetail = merchandDetail;
				if (merchandDetail.getName().toLowerCase().contains("portrait")) {
					PrintShopCalendarActivity.isPortrait = true;
					_merchandDetail.setPortrait(true);
				} else {
					PrintShopCalendarActivity.isPortrait = false;
					_merchandDetail.setPortrait(false);
				}
				_merchandDetail.setPhoto_quanity(12);
				MerchandDetail.saveMerchandDetail(_merchandDetail,
						NewDetailActivity.this);
				startActivity(myIntent);
			} else {
				// Any type not matched above goes to the general product screen.
				Intent myIntent = new Intent(NewDetailActivity.this,
						PrintShopCustomizeGerneralProduct.class);
				PrintShopCustomizeGerneralProduct.merchandDetail = merchandDetail;
				PrintShopCustomizeGerneralProduct.merchantType = merchantType;
				startActivity(myIntent);
			}
		} else {
			Global.ShowToastNoInternet();
		}

	}

	/**
	 * Runs two GET requests in a chain: the shipping text first, then the refund policy, started
	 * only after shipping succeeds with a body.
	 */
	private void getShippingInfo() {
		String strURL = "https://api.photoprint.example/v2/shipping_info/";
		// Photo book products get their shipping text from a separate endpoint.
		if (merchandDetail.getName().toLowerCase().contains("photo book")) {
			strURL = "https://api.photoprint.example/v2/shipping_info_photobook/";
		}
		// 80 and 443 are the HTTP and HTTPS ports; the PersistentCookieStore lets cookies from
		// earlier sessions go along with the request.
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		final PersistentCookieStore myCookieStore = new PersistentCookieStore(
				NewDetailActivity.this);
		client.setCookieStore(myCookieStore);
		client.setTimeout(Global.TIME_OUT);
		client.get(strURL, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				// The page is rendered right away with the shipping text; refund_policy is still
				// empty on the first load, so the result is description plus shipping for normal
				// products and shipping alone for photo 4R.
				if (response != null) {
					String sResponse = new String(response);
					shipping_info = sResponse.toString();
					if (merchandDetail != null) {
						String result = shipping_info + refund_policy;
						if (merchandDetail.getName().toLowerCase()
								.contains("photo 4r")) {
							webViewDetail.loadData(result, null, null);
						} else {
							webViewDetail.loadData(
									merchandDetail.getDescription() + result,
									null, null);
						}
					}

					// The refund request is made only from here, so if the shipping request fails
					// or returns no body, neither text is ever added.
					AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
					final PersistentCookieStore myCookieStore = new PersistentCookieStore(
							NewDetailActivity.this);
					client.setCookieStore(myCookieStore);
					client.setTimeout(Global.TIME_OUT);
					client.get("https://api.photoprint.example/v2/refund_policy/",
							new AsyncHttpResponseHandler() {

								@Override
								public void onStart() {

								}

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] response) {
									if (response != null) {
										String sResponse = new String(response);
										// Only stored here; onFinish does the rendering.
										refund_policy = sResponse.toString();
									}
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers,
										byte[] errorResponse, Throwable e) {
									if (errorResponse != null) {
										String sResponse = new String(errorResponse);
									}

								}

								// onFinish runs after both success and failure, so the page is
								// redrawn either way; after a failure refund_policy keeps its
								// earlier value, empty the first time, and the shipping text still
								// shows.
								@Override
								public void onFinish() {
									if (merchandDetail != null) {
										String result = shipping_info
												+ refund_policy;
										if (merchandDetail
												.getName()
												.toLowerCase()
												.contains("photo 4r")) {
											webViewDetail.loadData(result,
													null, null);
										} else {
											webViewDetail.loadData(
													merchandDetail
															.getDescription()
															+ result, null, null);
										}
									}
								}
							});

				}
			}

			// A failed shipping request renders nothing and skips the refund request, leaving the
			// WebView as onCreate left it.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				if (errorResponse != null) {
					String sResponse = new String(errorResponse);
				}

			}

			@Override
			public void onFinish() {
			}
		});
	}
}
