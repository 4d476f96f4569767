/*
 * Each call to getView inflates a new slider_item view and fills its slider_image through
 * BaseSliderView.loadImage, so the scale type and placeholder rules come from the base class.
 */
package com.fenviza.inrestoc.homescreen.slider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.fenviza.inrestoc.R;

/**
 * A slide that shows only its image.
 */
public class DefaultSliderView extends BaseSliderView {

    public DefaultSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.slider_item, null);
        ImageView image = (ImageView) view.findViewById(R.id.slider_image);
        // A null or empty URL sets the placeholder directly and starts no Picasso request.
        loadImage(image);
        return view;
    }
}
