/*
 * Feeds a grid of album pictures plus an optional trailing shimmer cell. Each picture cell shows
 * one of two things: a local file's thumbnail with an upload spinner, or a server thumbnail whose
 * URL is derived from the picture URL. Each cell also has a selection frame driven by the public
 * selectedIndices list. The constructor registers a local broadcast receiver that can switch the
 * trailing cell off, and updateView and updateViewFirstTime refresh one visible cell's frame
 * without rebinding the grid.
 */
package com.garsanor.dropp.Adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garsanor.dropp.Model.Picture;
import com.garsanor.dropp.R;
import com.garsanor.dropp.Util.Global;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.squareup.picasso.Picasso;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picture grid followed by loadMore placeholder cells, either 1 or 0. The placeholder shimmers
 * while another page may arrive. A "com.garsanor.dropp.LoadMoreImage" broadcast whose isLoadMore
 * is false clears it.
 */
public class AlbumDetailGridAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	/**
	 * Held by reference, so the grid reflects changes to this list after it is refreshed.
	 */
	List<Picture> pictures;


	/**
	 * Selected positions are stored as decimal strings, so membership tests compare text such as
	 * "5", not numbers.
	 */
	public List<String> selectedIndices = new ArrayList<String>();
	private GridViewWithHeaderAndFooter gridView;

	private BroadcastReceiver mRegistrationBroadcastReceiver;
	/**
	 * 1 while the trailing placeholder is counted in getCount, 0 once paging has ended; the
	 * receiver only ever lowers it.
	 */
	int loadMore = 1;


	public AlbumDetailGridAdapter(Activity activity, List<Picture> pictures,GridViewWithHeaderAndFooter gridView,int more) {
		this.gridView = gridView;

		this.loadMore = more;

		this.pictures = pictures;
		this.activity = activity;

		setBroadCast();
		LocalBroadcastManager.getInstance(activity).
				registerReceiver(mRegistrationBroadcastReceiver,
						new IntentFilter("com.garsanor.dropp.LoadMoreImage"));


	}

	@Override
	public int getCount() {
		// With 12 pictures and loadMore 1, the grid asks for 13 cells and position 12 is the
		// placeholder.
		return pictures.size()+loadMore;
	}

	@Override
	public Object getItem(int location) {
		// The placeholder position has no picture, so callers receive null for it.
		if(location < pictures.size())
			return pictures.get(location);
		else
			return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(position < pictures.size()) {
			if (inflater == null)
				inflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Picture cells are inflated fresh on each call, so the loader and frame visibility
			// set below always start from the layout's defaults.
			convertView = inflater.inflate(R.layout.picture_gridview_item, null);

			ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
			ImageView selectorFrame = (ImageView) convertView.findViewById(R.id.selectorFrame);

			ImageView loader  ;
			ImageView loader1  ;

			loader  = (ImageView) convertView.findViewById(R.id.loader);
			loader1  =  (ImageView) convertView.findViewById(R.id.loader1);

			Picture picture =  pictures.get(position);


			if (picture.getIsFromFile()) {
				String imageUrl = picture.getFilePathThumbnil();
				Picasso.with(activity)
						.load(new File(imageUrl))
						.config(Bitmap.Config.RGB_565)
						.placeholder(R.drawable.placeholderimage).into(imageView);


				final Animation myRotation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.rotator);

				final ImageView img_explantion = (ImageView) convertView.findViewById(R.id.img_explantion);

				// Offline local pictures show the explanation icon instead of a spinner; online
				// ones spin until the picture is marked uploaded.
				if(!Global.isConnected())
				{
					img_explantion.setVisibility(View.VISIBLE);
					loader.setVisibility(View.INVISIBLE);
					loader1.setVisibility(View.INVISIBLE);
				}
				else
				if (!picture.getIsUploaded()) {

					loader.startAnimation(myRotation);
					loader.setVisibility(View.VISIBLE);
					loader1.setVisibility(View.VISIBLE);
				} else {
					myRotation.cancel();
					loader.setVisibility(View.INVISIBLE);
					loader1.setVisibility(View.INVISIBLE);

				}

			} else {
				// For example ".../abc.png" becomes ".../abc_thumbnail.jpg"; the suffix is always
				// .jpg, whatever the original extension.
				String pictureUrl = picture.getPictureURL();
				// Swap the 4-character extension for the thumbnail suffix
				String imageUrl = pictureUrl.substring(0, pictureUrl.length() - 4) + "_thumbnail.jpg";

				Picasso.with(activity)
						.load(imageUrl)
						.config(Bitmap.Config.RGB_565)
						.placeholder(R.drawable.placeholderimage)
						.into(imageView);

				loader.setVisibility(View.INVISIBLE);
				loader1.setVisibility(View.INVISIBLE);

			}

			// The key checked here is the position plus three, so picture 0 counts as selected
			// when "3" is in the list, while updateView checks its index exactly as given.
			if (selectedIndices.contains("" + (position+3))) {
				selectorFrame.setVisibility(View.VISIBLE);
			} else
				selectorFrame.setVisibility(View.GONE);
		}
		else
		{
			if (inflater == null)
				inflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


			convertView = inflater.inflate(R.layout.picture_gridview_item_shimmer_effect, null);

			// The receiver lowers loadMore without notifying the grid, so the grid may still
			// request this cell from an earlier count; in that case the cell is hidden.
			if(loadMore == 0)
			{
				convertView.setVisibility(View.GONE);
			}
			final View finalConvertView = convertView;
			// The thread only posts the work back to the UI thread, so the shimmer is restarted
			// after getView has returned the cell.
			new Thread(new Runnable() {
				@Override
				public void run() {

					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {

							ShimmerFrameLayout container =
									(ShimmerFrameLayout) finalConvertView.findViewById(R.id.shimmer_view_container);
							// Stopping first makes the shimmer restart from the beginning even if
							// it was already running.
							container.stopShimmerAnimation();
							container.startShimmerAnimation();

						}
					});
				}
			}).start();


		}



		return convertView;


	}

	public void updateView(int index) {
		// Maps the index to a visible child: index 10 with first visible position 6 gives child 4.
		// Off-screen indices give null and are skipped; getView sets their frame when they scroll
		// back in.
		View v = gridView.getChildAt(index
				- gridView.getFirstVisiblePosition());

		if (v == null)
			return;

		ImageView selectorFrame = (ImageView) v.findViewById(R.id.selectorFrame);

		if (selectedIndices.contains("" + index)) {
			if (selectorFrame != null) {
				selectorFrame.setVisibility(View.VISIBLE);
			}
		} else {
			if (selectorFrame != null) {
				selectorFrame.setVisibility(View.GONE);
			}
		}

	}
	/**
	 * Uses the same lookup as updateView, but expects the visible child to contain a selector
	 * frame.
	 */
	public void updateViewFirstTime(int index) {
		View v = gridView.getChildAt(index
				- gridView.getFirstVisiblePosition());

		if (v == null)
			return;

		ImageView selectorFrame = (ImageView) v.findViewById(R.id.selectorFrame);

		if (selectedIndices.contains("" + index))
		{
			selectorFrame.setVisibility(View.VISIBLE);
		}else
			selectorFrame.setVisibility(View.GONE);




	}

	/** The screen that shows this adapter calls this when it replaces it or is destroyed. */
	public void unregisterReceiver() {
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(mRegistrationBroadcastReceiver);
	}

	public void setBroadCast()
	{
		mRegistrationBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				// A broadcast without the extra reads as false and ends paging for good.
				boolean isLoadMore    = intent.getBooleanExtra("isLoadMore",false);

				if(!isLoadMore)
					loadMore = 0;
			}
		};
	}
}
