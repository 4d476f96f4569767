package com.fenviza.inrestoc.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.feedback.data.FeedbackDrawable;

import java.util.ArrayList;

/**
 * Builds the drawables and colour lists used for themed toggle buttons, and names the smiley
 * images of the feedback rating rows.
 */
public class ThemeUtils {

    private Context mContext;

    public ThemeUtils(Context context) {
        this.mContext = context;
    }

    /**
     * A rounded rectangle that is filled with the colour while the view is activated or pressed,
     * and only outlined with it otherwise. A disabled view shows the outline faded.
     */
    public Drawable getStateListDrawableForMediumRoundedRectangle(View view, int cornerRadius, int color) {
        int strokeWidth = Math.max(1, Math.round(view.getResources().getDisplayMetrics().density));

        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{-android.R.attr.state_enabled},
                getRoundedRectangle(cornerRadius, Color.WHITE, strokeWidth, fade(color)));
        states.addState(new int[]{android.R.attr.state_activated},
                getRoundedRectangle(cornerRadius, color, strokeWidth, color));
        states.addState(new int[]{android.R.attr.state_pressed},
                getRoundedRectangle(cornerRadius, color, strokeWidth, color));
        states.addState(new int[]{},
                getRoundedRectangle(cornerRadius, Color.WHITE, strokeWidth, color));
        return states;
    }

    /**
     * Text colours matching getStateListDrawableForMediumRoundedRectangle: white on the filled
     * states, the colour itself on the outlined one.
     */
    public ColorStateList getTextPressedStatesList(View view, int color) {
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_enabled},
                new int[]{android.R.attr.state_activated},
                new int[]{android.R.attr.state_pressed},
                new int[]{}
        };
        int[] colors = new int[]{fade(color), Color.WHITE, Color.WHITE, color};
        return new ColorStateList(states, colors);
    }

    /**
     * Five selected and five unselected smileys, from the saddest (index 0) to the happiest.
     */
    public static FeedbackDrawable getSmileyDrawables() {
        ArrayList<Integer> selected = new ArrayList<>();
        selected.add(R.drawable.smiley_1_selected);
        selected.add(R.drawable.smiley_2_selected);
        selected.add(R.drawable.smiley_3_selected);
        selected.add(R.drawable.smiley_4_selected);
        selected.add(R.drawable.smiley_5_selected);

        ArrayList<Integer> unselected = new ArrayList<>();
        unselected.add(R.drawable.smiley_1_unselected);
        unselected.add(R.drawable.smiley_2_unselected);
        unselected.add(R.drawable.smiley_3_unselected);
        unselected.add(R.drawable.smiley_4_unselected);
        unselected.add(R.drawable.smiley_5_unselected);

        return new FeedbackDrawable(selected, unselected);
    }

    private GradientDrawable getRoundedRectangle(int cornerRadius, int fillColor, int strokeWidth, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(cornerRadius);
        drawable.setColor(fillColor);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    private int fade(int color) {
        return Color.argb(0x66, Color.red(color), Color.green(color), Color.blue(color));
    }
}
