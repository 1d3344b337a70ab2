/*
 * Wraps a CurlView in an activity, giving it a provider that serves orignal_image, which must be
 * filled before the screen starts, and forwarding pause and resume to the GL view.
 */
package com.garsanor.dropp.Util.CurlViewPage;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.garsanor.dropp.BaseActivity;
import com.garsanor.dropp.Model.Picture;

import java.util.ArrayList;

/**
 * Book preview of the bitmaps in orignal_image, one page each, in a CurlView.
 */
public class CurlActivity extends BaseActivity {

	public static ArrayList<Picture> pictures;
	public static ArrayList<Bitmap> orignal_image;

	private CurlView mCurlView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mCurlView = new CurlView(this);
		mCurlView.setPageProvider(new CurlView.PageProvider() {
			public int getPageCount() {
				// A null list shows no pages instead of failing.
				return orignal_image == null ? 0 : orignal_image.size();
			}

			public void updatePage(CurlPage page, int width, int height, int index) {
				// Only the front is set, which suits the default one-page mode; width and height
				// are not used.
				page.setTexture(orignal_image.get(index), CurlPage.SIDE_FRONT);
			}
		});
		setContentView(mCurlView);
	}

	@Override
	public void onPause() {
		super.onPause();
		// GLSurfaceView must be told of pause and resume so it can stop and restart its render
		// thread.
		mCurlView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mCurlView.onResume();
	}
}
