/*
 * Supplies a ViewPager with one full-screen ImageView per banner URL from the app's B2C config,
 * each loaded by Picasso. The URLs are read once in the constructor, so an existing adapter does
 * not see later config changes. Each page's view is also its key object, which isViewFromObject
 * compares by identity.
 */
package com.fenviza.inrestoc.photos;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages the restaurant's photos full screen: the banner images of the B2C app config.
 */
public class ImageAdapter extends PagerAdapter {

    private final Context mContext;
    private final List<String> mUrls = new ArrayList<>();

    public ImageAdapter(Context context) {
        mContext = context;
        FenviZaJSONParser.B2CconfigResults config = FenviZaApplication.getInstance().getB2cCategoryResult();
        // A missing config or URL list gives zero pages.
        if (config != null && config.mUrls != null) {
            for (String url : config.mUrls) {
                if (url != null && !url.isEmpty()) {
                    // Null and empty URLs are skipped, and spaces are encoded, so "a b.jpg"
                    // becomes "a%20b.jpg".
                    mUrls.add(url.replace(" ", "%20"));
                }
            }
        }
    }

    @Override
    public int getCount() {
        return mUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The placeholder shows while the image loads and stays if loading fails.
        Picasso.with(mContext).load(mUrls.get(position))
                .placeholder(R.drawable.menu_placeholder)
                .error(R.drawable.menu_placeholder)
                .into(imageView);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast holds because instantiateItem returns the ImageView as the page object.
        container.removeView((View) object);
    }
}
