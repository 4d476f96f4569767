// Stand-in for RapidFloatingActionButton's RFACLabelItem: one entry of the floating button's menu - a
// label with its text colour, size and background, and a round icon with its image and colours.
package com.wangjie.rapidfloatingactionbutton.contentimpl.labellist;

import android.graphics.drawable.Drawable;

/**
 * Holds one menu entry's settings, and each setter returns the item so calls can be chained. T is
 * never used here, whereas the library's item also carries a wrapper object of type T.
 */
public class RFACLabelItem<T> {

    private String mLabel;
    private int mResId;
    private int mIconNormalColor = 0xFF2196F3;
    private int mIconPressedColor = 0xFF1565C0;
    private int mLabelColor = 0xFF212121;
    private int mLabelSizeSp = 14;
    private Drawable mLabelBackgroundDrawable;

    public String getLabel() {
        return mLabel;
    }

    public RFACLabelItem<T> setLabel(String label) {
        mLabel = label;
        return this;
    }

    public int getResId() {
        return mResId;
    }

    public RFACLabelItem<T> setResId(int resId) {
        mResId = resId;
        return this;
    }

    public int getIconNormalColor() {
        return mIconNormalColor;
    }

    public RFACLabelItem<T> setIconNormalColor(int color) {
        mIconNormalColor = color;
        return this;
    }

    public int getIconPressedColor() {
        return mIconPressedColor;
    }

    public RFACLabelItem<T> setIconPressedColor(int color) {
        mIconPressedColor = color;
        return this;
    }

    public int getLabelColor() {
        return mLabelColor;
    }

    public RFACLabelItem<T> setLabelColor(int color) {
        mLabelColor = color;
        return this;
    }

    public int getLabelSizeSp() {
        return mLabelSizeSp;
    }

    public RFACLabelItem<T> setLabelSizeSp(int sizeSp) {
        mLabelSizeSp = sizeSp;
        return this;
    }

    public Drawable getLabelBackgroundDrawable() {
        return mLabelBackgroundDrawable;
    }

    public RFACLabelItem<T> setLabelBackgroundDrawable(Drawable drawable) {
        mLabelBackgroundDrawable = drawable;
        return this;
    }
}
