package com.fenviza.inrestoc.homescreen.slider;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.fenviza.inrestoc.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * One slide of a SliderLayout: an image loaded from a URL. Subclasses build the slide's view.
 */
public abstract class BaseSliderView {

    public enum ScaleType {
        CenterCrop, CenterInside, Fit
    }

    protected final Context mContext;
    private String mUrl;
    private ScaleType mScaleType = ScaleType.Fit;

    protected BaseSliderView(Context context) {
        mContext = context;
    }

    /** The image URL; loaded when the slide's view is built. */
    public BaseSliderView image(String url) {
        mUrl = url;
        return this;
    }

    public BaseSliderView setScaleType(ScaleType scaleType) {
        mScaleType = scaleType;
        return this;
    }

    public String getUrl() {
        return mUrl;
    }

    public ScaleType getScaleType() {
        return mScaleType;
    }

    public Context getContext() {
        return mContext;
    }

    /** Builds a new view for this slide. */
    public abstract View getView();

    /**
     * Loads the image into the target, scaled as set. A missing URL shows the placeholder.
     */
    protected void loadImage(ImageView target) {
        if (mUrl == null || mUrl.isEmpty()) {
            target.setImageResource(R.drawable.menu_placeholder);
            return;
        }
        RequestCreator request = Picasso.with(mContext).load(mUrl)
                .placeholder(R.drawable.menu_placeholder)
                .error(R.drawable.menu_placeholder);
        switch (mScaleType) {
            case CenterCrop:
                request.fit().centerCrop();
                break;
            case CenterInside:
                request.fit().centerInside();
                break;
            default:
                request.fit();
                break;
        }
        request.into(target);
    }
}
