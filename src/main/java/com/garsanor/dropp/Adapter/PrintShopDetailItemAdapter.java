/*
 * Backs a list for a merchandise detail screen: position 0 is a header and every later position is
 * a product row taken from keys. The header shows the type's name and description and a ViewPager
 * driven by the inner CustomPagerAdapter over the images list, with dot indicators and a Handler
 * that advances pages while the pager is attached. A row looks up its key in _merchandDetail and
 * shows either a drawable named after the key (phone types) or a remote image with a price.
 * Because the header takes position 0, keys.get(0) is counted but never shown as a row.
 */
package com.garsanor.dropp.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsanor.dropp.Model.MerchandDetail;
import com.garsanor.dropp.Model.MerchandiseType;
import com.garsanor.dropp.Model.SizesWithDetail;
import com.garsanor.dropp.Model.SizesWithDetailKey;
import com.garsanor.dropp.R;
import com.garsanor.dropp.Util.Utilities;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Map;

public class PrintShopDetailItemAdapter extends BaseAdapter {

    ArrayList<String> keys;
    Context context;
    private LayoutInflater inflater;
    Map<String, MerchandDetail> _merchandDetail;
    ArrayList<String> images;
    MerchandiseType merchandiseType;

    public PrintShopDetailItemAdapter(ArrayList<String> keys, Map<String, MerchandDetail> _merchandDetail, ArrayList<String> images, MerchandiseType merchandiseType, Context context) {
        this.keys = keys;
        this.context = context;
        this._merchandDetail = _merchandDetail;
        this.images = images;
        this.merchandiseType = merchandiseType;
    }

    @Override
    public int getCount() {
        // The count follows keys, not keys plus one, so n keys give the header plus rows for keys
        // 1 to n-1, and an empty keys list shows no header at all.
        return keys.size();
    }

    @Override
    public Object getItem(int location) {
        return keys.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View itemView;
        if (position == 0) {
            if (inflater == null) {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            itemView = inflater.inflate(R.layout.slide_image_item, null);
            final TextView txt_title = (TextView) itemView.findViewById(R.id.txt_title);
            final TextView txt_title_detail = (TextView) itemView.findViewById(R.id.txt_title_detail);

            txt_title.setText(merchandiseType.getPictureName());
            txt_title_detail.setText(merchandiseType.getDescription());

            final ImageView pagerdot1 = (ImageView) itemView.findViewById(R.id.pagerdot1);
            final ImageView pagerdot2 = (ImageView) itemView.findViewById(R.id.pagerdot2);
            final ImageView pagerdot3 = (ImageView) itemView.findViewById(R.id.pagerdot3);
            final ImageView pagerdot4 = (ImageView) itemView.findViewById(R.id.pagerdot4);
            final ImageView pagerdot5 = (ImageView) itemView.findViewById(R.id.pagerdot5);
            final ImageView pagerdot6 = (ImageView) itemView.findViewById(R.id.pagerdot6);
            final ImageView pagerdot7 = (ImageView) itemView.findViewById(R.id.pagerdot7);
            final ImageView pagerdot8 = (ImageView) itemView.findViewById(R.id.pagerdot8);
            final ImageView pagerdot9 = (ImageView) itemView.findViewById(R.id.pagerdot9);
            final ImageView pagerdot10 = (ImageView) itemView.findViewById(R.id.pagerdot10);

            final ArrayList<ImageView> img_list = new ArrayList<>();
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

            // All ten dots are hidden first, then one is shown per image; more than ten images
            // would make img_list.get(10) throw IndexOutOfBoundsException.
            for (ImageView img : img_list) {
                img.setVisibility(View.GONE);
            }

            for (int i = 0; i < images.size(); i++) {
                img_list.get(i).setVisibility(View.VISIBLE);
            }


            // Each header inflation builds its own pager adapter, which reads the outer images
            // list directly.
            final CustomPagerAdapter mCustomPagerAdapter = new CustomPagerAdapter(context);

            final ViewPager mViewPager = (ViewPager) itemView.findViewById(R.id.pager);
            mViewPager.setAdapter(mCustomPagerAdapter);

            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Every dot is reset to the undot image, then only the selected page's dot is
                    // filled.
                    for (ImageView img : img_list) {
                        img.setImageResource(R.drawable.pager_undot);
                    }
                    img_list.get(position).setImageResource(R.drawable.pager_dot);
                }
            });
            // The runnable reposts itself every 3000 ms while the pager is attached to a window.
            // Detaching the pager removes it from this Handler.
            final Handler handler = new Handler();
            // Auto-advance the slideshow every 3 seconds, wrapping back to the first page
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {

                    // With 3 images, moving on from page 2 gives index 3, which fails the check,
                    // so the pager scrolls back to page 0.
                    int index = mViewPager.getCurrentItem() + 1;

                    if (index < images.size()) {
                        mViewPager.setCurrentItem(index);
                    } else {
                        mViewPager.setCurrentItem(0, true);
                    }

                    handler.postDelayed(this, 3000);
                }
            };

            mViewPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // Callbacks are cleared before posting, so attaching the same pager again does
                    // not start a second chain and double the speed.
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 3000);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    handler.removeCallbacks(runnable);
                }
            });
        } else {
            if (inflater == null) {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            itemView = inflater.inflate(R.layout.print_shop_detail_item, null);
            final ImageView img = (ImageView) itemView.findViewById(R.id.img);
            final TextView txt_type = (TextView) itemView.findViewById(R.id.txt_type);
            final TextView txt_price = (TextView) itemView.findViewById(R.id.txt_price);

            // A key missing from the map gives null here, and the non-phone branch below then
            // throws when it dereferences merchandDetail.
            MerchandDetail merchandDetail = _merchandDetail.get(keys.get(position));

            // For types whose pk contains "phone", the image is a drawable resource named after
            // the lowercased, trimmed key. getIdentifier returns 0 when nothing matches, so the
            // transparent image is shown instead, and the price is hidden.
            if (merchandiseType.getPk().toLowerCase().contains("phone")) {
                int id = context.getResources().getIdentifier(keys.get(position).toLowerCase().trim(), "drawable", context.getPackageName());
                if (id > 0) {
                    // NO_CACHE memory and network policies make Picasso load the resource again on
                    // every bind instead of reusing a cached copy.
                    Picasso.with(context).load(id).config(Bitmap.Config.RGB_565)
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .networkPolicy(NetworkPolicy.NO_CACHE)
                            .placeholder(R.drawable.bluebackground)
                            .into(img);
                } else {
                    Picasso.with(context).load(R.drawable.transparent_img).config(Bitmap.Config.RGB_565)
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .networkPolicy(NetworkPolicy.NO_CACHE)
                            .placeholder(R.drawable.bluebackground)
                            .into(img);
                }

                txt_type.setText(keys.get(position));
                txt_price.setVisibility(View.GONE);

            } else {

                // The first size's first template image is the fallback and is replaced by the
                // first entry of getImages when there is one; an empty size list makes get(0)
                // throw before that check.
                String img_tem = merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getTemplate_image();
                if (merchandDetail.getImages().size() > 0) {
                    img_tem = merchandDetail.getImages().get(0);
                }


                Picasso.with(context).load(img_tem).config(Bitmap.Config.RGB_565)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .placeholder(R.drawable.bluebackground)
                        .into(img);

                txt_type.setText(keys.get(position));

                // For "photo 4r" (any case), price and points are the first size's unit values
                // times the key's leading number. For key "10 prints", price "1.50" and points
                // "20", the row shows "MYR 15.0" and 200 points. A non-numeric first token,
                // including the empty token that a leading space produces, throws
                // NumberFormatException.
                if (merchandiseType.getPictureName().toLowerCase().equals("photo 4r")) {
                    String str = keys.get(position);
                    // The leading number of the key is the quantity
                    String[] splited = str.split("\\s+");
                    String count = "1";
                    if (splited.length > 0) {
                        count = splited[0];
                    }

                    double price_val = (Double.parseDouble(merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getPrice()) * Double.parseDouble(count));
                    int point = (Integer.parseInt(merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getPoints()) * Integer.parseInt(count));
                    txt_price.setText("MYR " + price_val + "\n" + Utilities.convertToPoints(String.valueOf(point)) + " pts");
                } else {
                    // Every other type shows the detail's minimum price and minimum points as they
                    // are stored, without any quantity multiplication.
                    txt_price.setText("MYR " + merchandDetail.getMinimum_price() + "\n" + Utilities.convertToPoints(merchandDetail.getMinimum_point()) + " pts");
                }
            }
        }
        return itemView;
    }


    /**
     * An inner class, so its page count and images always follow the outer adapter's current
     * images list.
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
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The cast means the root of tutorial_page_printshow must be a LinearLayout, because
            // instantiateItem returns that root as the page object; any other root type throws
            // ClassCastException.
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = mLayoutInflater.inflate(R.layout.tutorial_page_printshow, container, false);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);

            Picasso.with(context).load(images.get(position)).
                    config(Bitmap.Config.RGB_565)
                    .placeholder(R.drawable.placeholderimage)
                    .into(imageView);

            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same root view that instantiateItem added, with the same LinearLayout
            // cast.
            container.removeView((LinearLayout) object);
        }
    }
}
