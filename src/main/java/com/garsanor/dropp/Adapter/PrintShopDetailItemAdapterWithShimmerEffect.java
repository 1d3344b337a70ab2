/*
 * Supplies a fixed set of three shimmer loading rows, none backed by data, to a list. Row 0
 * inflates a slide-image layout, hides nine of its ten pager dots and attaches a ViewPager whose
 * inner one-page adapter inflates its own shimmer page. Rows 1 and 2 inflate a detail-item shimmer
 * layout. Each inflated view, including the inner page, starts its ShimmerFrameLayouts from a
 * short-lived background thread that hands the work back to the activity's UI thread. The inflater
 * is created lazily on the first getView and shared by both branches, and convertView is never
 * reused.
 */
package com.garsanor.dropp.Adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garsanor.dropp.R;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;

public class PrintShopDetailItemAdapterWithShimmerEffect extends BaseAdapter {
    /**
     * The application context drives inflation and is passed to the inner pager adapter; the
     * activity is kept separately because only it offers runOnUiThread.
     */
    Context context;
    private LayoutInflater inflater;
     Activity activity;
    public PrintShopDetailItemAdapterWithShimmerEffect(Activity activity)
    {
        this.context = activity.getApplicationContext();
        this.activity=activity;
    }
    @Override
    public int getCount() {
        // The row count is hard-coded rather than derived from any list, which is why getItem has
        // nothing to return.
        return 3;
    }
    @Override
    public Object getItem(int location) {
        return null;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call inflates a fresh row, and the shimmer setup below
        // always targets that new view.
        View rowView=null;
        if (position==0)
        {
            // Created on first use and then reused by both branches, so the system service is
            // looked up at most once per adapter.
            if (inflater == null)
                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.slide_image_item_with_shimmer_effect, null);
            // The anonymous Runnable can only capture a final local, hence this copy of rowView.
            final View finalConvertView = rowView;
            // The thread does no work of its own; it posts the shimmer calls to the UI thread
            // queue, so they run after getView has returned the row.
            Thread thread=new Thread(new Runnable() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        ShimmerFrameLayout shimmer_view_container =  (ShimmerFrameLayout) finalConvertView.findViewById(R.id.shimmer_view_container);
                        ShimmerFrameLayout shimmer_view_container1 =  (ShimmerFrameLayout) finalConvertView.findViewById(R.id.shimmer_view_container1);

                        // Stopping before starting restarts both animations from a known state
                        // even if the layout had already begun shimmering.
                        shimmer_view_container.stopShimmerAnimation();
                        shimmer_view_container1.stopShimmerAnimation();
                        shimmer_view_container.startShimmerAnimation();
                        shimmer_view_container1.startShimmerAnimation();
                    }
            });
                }
            });
            thread.start();

            ImageView pagerdot1;
            ImageView pagerdot2,pagerdot3,pagerdot4,pagerdot5,pagerdot6,pagerdot7,pagerdot8,pagerdot9,pagerdot10;
            pagerdot1 = (ImageView) rowView.findViewById(R.id.pagerdot1);
            pagerdot2 = (ImageView) rowView.findViewById(R.id.pagerdot2);
            pagerdot3 = (ImageView) rowView.findViewById(R.id.pagerdot3);
            pagerdot4 = (ImageView) rowView.findViewById(R.id.pagerdot4);
            pagerdot5 = (ImageView) rowView.findViewById(R.id.pagerdot5);
            pagerdot6 = (ImageView) rowView.findViewById(R.id.pagerdot6);
            pagerdot7 = (ImageView) rowView.findViewById(R.id.pagerdot7);
            pagerdot8 = (ImageView) rowView.findViewById(R.id.pagerdot8);
            pagerdot9 = (ImageView) rowView.findViewById(R.id.pagerdot9);
            pagerdot10 = (ImageView) rowView.findViewById(R.id.pagerdot10);

            ArrayList<ImageView> img_list = new ArrayList<ImageView>();
            img_list.add(pagerdot1);
            img_list.add(pagerdot2);
            img_list.add(pagerdot3);
            img_list.add(pagerdot4);
            img_list.add(pagerdot5);
            img_list.add(pagerdot6);
            img_list.add(pagerdot7);
            img_list.add(pagerdot8);
            img_list.add(pagerdot9);
            img_list.add(pagerdot10);
            // All ten dots are hidden first, and the loop below then shows only index 0 (i runs
            // from 0 while i < 1), one dot for the inner pager's single page.
            for (ImageView img:img_list
                    ) {
                img.setVisibility(View.GONE);

            }
            for (int i=0;i<1;i++)
            {

                img_list.get(i).setVisibility(View.VISIBLE);
            }
            // The inner adapter is rebuilt on every call for row 0, because this row is always
            // freshly inflated.
            CustomPagerAdapter mCustomPagerAdapter = new CustomPagerAdapter(context);
            ViewPager mViewPager = (ViewPager) rowView.findViewById(R.id.pager);
            mViewPager.setAdapter(mCustomPagerAdapter);



        } else {
            if (inflater == null)
                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Positions 1 and 2 both land here, so the two rows look the same.
            rowView = inflater.inflate(R.layout.print_shop_detail_item_shimmer_effect, null);

            final View finalConvertView = rowView;
            Thread thread=new Thread(new Runnable() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShimmerFrameLayout shimmer_view_container =  (ShimmerFrameLayout) finalConvertView.findViewById(R.id.shimmer_view_container);
                        shimmer_view_container.stopShimmerAnimation();
                        shimmer_view_container.startShimmerAnimation();

                    }
            });
                }
            });
            thread.start();
        }
        return rowView;
    }

    /**
     * Kept as an inner class rather than a static one because instantiateItem needs the enclosing
     * adapter's activity to reach the UI thread.
     */
    class CustomPagerAdapter extends PagerAdapter {

        Context mContext;
        LayoutInflater mLayoutInflater;

        public CustomPagerAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are matched by identity with the view returned from instantiateItem; the cast
            // assumes the page layout's root is a LinearLayout and would throw otherwise.
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Passing the container with attachToRoot false gives the page the container's layout
            // params, while the actual attach is left to addView below.
            final View itemView = mLayoutInflater.inflate(R.layout.tutorial_page_printshow_shimmer_effect, container, false);
            Thread thread=new Thread(new Runnable() {
                @Override
                public void run() {

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            ShimmerFrameLayout shimmer_view_container =  (ShimmerFrameLayout) itemView.findViewById(R.id.shimmer_view_container);
                            shimmer_view_container.stopShimmerAnimation();
                            shimmer_view_container.startShimmerAnimation();
                        }
                    });
                }
            });
            thread.start();

            // The page view is both added to the container and returned as its key, which is what
            // the identity check in isViewFromObject expects.
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added, relying on the same LinearLayout
            // root as isViewFromObject.
            container.removeView((LinearLayout) object);
        }
    }


    }
