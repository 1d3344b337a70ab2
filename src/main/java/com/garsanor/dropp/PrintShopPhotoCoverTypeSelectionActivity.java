/*
 * Lists the size options of the current merchandise item in a grid and opens the phone-cover
 * creation screen for the tapped option. onCreate reads a MerchandDetail through
 * MerchandDetail.getMerchandDetail and copies its type, sub key and size list into fields. It
 * titles the screen with the sub key and hands the size list to the adapter. The click handler
 * passes the detail, type and tapped position to PrintShopCreatePhoneCoverActivity through that
 * class's static fields, setting them before startActivity so the next screen finds them ready.
 */
package com.garsanor.dropp;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garsanor.dropp.Adapter.PrintShopPhotoCoverTypeSelectionAdapter;
import com.garsanor.dropp.Model.MerchandDetail;
import com.garsanor.dropp.Model.SizesWithDetailKey;
import com.garsanor.dropp.Model.User;
import com.garsanor.dropp.Util.FabricAnalytic;
import com.garsanor.dropp.Util.Utilities;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;

public class PrintShopPhotoCoverTypeSelectionActivity extends BaseActivity {
PrintShopPhotoCoverTypeSelectionAdapter printShopPhotoCoverTypeSelectionAdapter;
/**
 * Static, so the last loaded detail, type and key stay readable from other classes after this
 * screen closes.
 */
public static MerchandDetail merchandDetail;

GridViewWithHeaderAndFooter gridView;
public static int merchantType;
TextView top_title;
ArrayList<SizesWithDetailKey> sizesWithDetailKeys;

	public Utilities utility;
	public static String key;
	public User currentUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_print_shop_photo_cover_type_selection);
		utility = new Utilities();
		currentUser = User.getUser(this);
		

		merchandDetail = MerchandDetail.getMerchandDetail(this);
		// Type, key and sizes are copied out once here, and the click handler reuses these copies
		// rather than reading the detail again.
		merchantType = merchandDetail.getMerchantType();
		key = merchandDetail.getSub_key();
		sizesWithDetailKeys = merchandDetail.getSizesWithDetailKey();

		
		top_title = (TextView)findViewById(R.id.top_title);
		top_title.setText(key);

		
		gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.gridViewprintshow);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				FabricAnalytic fabricAnalytic = FabricAnalytic.getInstance();
				// The analytics event is sent before navigation and records the product name and
				// sub key.
				fabricAnalytic.addCustomEventAndAttribute("PrintShop Products", merchandDetail.getName(),key);
				Intent myIntent = new Intent(PrintShopPhotoCoverTypeSelectionActivity.this, PrintShopCreatePhoneCoverActivity.class);
				PrintShopCreatePhoneCoverActivity.merchandDetail = merchandDetail;
				PrintShopCreatePhoneCoverActivity.merchantType = merchantType;
				// The grid position of the tapped cell selects the size for the next screen.
				PrintShopCreatePhoneCoverActivity.sizePosition = position;
				startActivity(myIntent);
			}

		});
		
		printShopPhotoCoverTypeSelectionAdapter = new PrintShopPhotoCoverTypeSelectionAdapter(this,sizesWithDetailKeys);
		gridView.setAdapter(printShopPhotoCoverTypeSelectionAdapter);
		// notifyDataSetChanged asks the grid to draw from the adapter it was just given.
		printShopPhotoCoverTypeSelectionAdapter.notifyDataSetChanged();
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_new_picture, menu);
		// Returning false keeps the inflated menu from being displayed.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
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

	public void goBack(View v) {
		Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back only finishes this screen; the static fields keep their values.
		finish();
	}

}
