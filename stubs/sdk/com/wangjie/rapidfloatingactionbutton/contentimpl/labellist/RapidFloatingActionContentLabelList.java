// Stand-in for RapidFloatingActionButton's RapidFloatingActionContentLabelList: the floating button's
// menu, a vertical list with one row per RFACLabelItem (its label, then its round icon). A click on
// a row's label or icon is reported, with the row's position and item, to the listener.
package com.wangjie.rapidfloatingactionbutton.contentimpl.labellist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds one horizontal row per item, label first and then a round icon. It rebuilds every row
 * whenever the items or a shadow setting change, so the order of the setter calls does not matter.
 * Click handlers read mListener only when clicked, so a listener set after setItems still gets the
 * position and item. With density 2, shadow radius 3 and dy 2, each icon is 88 + 2 * 5 = 98 px
 * square, with a 25 px inset around its image.
 */
public class RapidFloatingActionContentLabelList extends LinearLayout {

    public interface OnRapidFloatingActionContentLabelListListener<T> {
        void onRFACItemLabelClick(int position, RFACLabelItem<T> item);

        void onRFACItemIconClick(int position, RFACLabelItem<T> item);
    }

    private final List<RFACLabelItem> mItems = new ArrayList<RFACLabelItem>();
    private OnRapidFloatingActionContentLabelListListener mListener;
    private int mIconShadowRadius;
    private int mIconShadowColor = 0x66000000;
    private int mIconShadowDy;

    public RapidFloatingActionContentLabelList(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.RIGHT);
    }

    public void setOnRapidFloatingActionContentLabelListListener(OnRapidFloatingActionContentLabelListListener listener) {
        mListener = listener;
    }

    public RapidFloatingActionContentLabelList setItems(List<RFACLabelItem> items) {
        mItems.clear();
        if (items != null) {
            mItems.addAll(items);
        }
        buildRows();
        return this;
    }

    /** Read-back: the items the menu shows, top to bottom. */
    public List<RFACLabelItem> getItems() {
        return Collections.unmodifiableList(new ArrayList<RFACLabelItem>(mItems));
    }

    public RapidFloatingActionContentLabelList setIconShadowRadius(int radius) {
        mIconShadowRadius = radius;
        buildRows();
        return this;
    }

    public RapidFloatingActionContentLabelList setIconShadowColor(int color) {
        mIconShadowColor = color;
        buildRows();
        return this;
    }

    public RapidFloatingActionContentLabelList setIconShadowDy(int dy) {
        mIconShadowDy = dy;
        buildRows();
        return this;
    }

    private int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private void buildRows() {
        removeAllViews();
        for (int i = 0; i < mItems.size(); i++) {
            final int position = i;
            final RFACLabelItem item = mItems.get(i);

            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

            TextView label = new TextView(getContext());
            label.setText(item.getLabel());
            label.setTextColor(item.getLabelColor());
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getLabelSizeSp());
            if (item.getLabelBackgroundDrawable() != null) {
                label.setBackgroundDrawable(item.getLabelBackgroundDrawable());
            } else {
                GradientDrawable plain = new GradientDrawable();
                plain.setColor(Color.WHITE);
                plain.setCornerRadius(dp(4));
                label.setBackgroundDrawable(plain);
            }
            label.setPadding(dp(8), dp(4), dp(8), dp(4));
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onRFACItemLabelClick(position, item);
                    }
                }
            });
            LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            labelParams.rightMargin = dp(8);
            row.addView(label, labelParams);

            IconView icon = new IconView(getContext(), item.getIconNormalColor(), item.getIconPressedColor(),
                    mIconShadowRadius, mIconShadowColor, mIconShadowDy);
            if (item.getResId() != 0) {
                icon.setImageResource(item.getResId());
            }
            int iconSize = dp(44) + 2 * (mIconShadowRadius + Math.abs(mIconShadowDy));
            int inset = dp(10) + mIconShadowRadius + Math.abs(mIconShadowDy);
            icon.setPadding(inset, inset, inset, inset);
            icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onRFACItemIconClick(position, item);
                    }
                }
            });
            row.addView(icon, new LayoutParams(iconSize, iconSize));

            LayoutParams rowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rowParams.bottomMargin = dp(8);
            addView(row, rowParams);
        }
    }

    /** A round icon: a circle in the item's colour (pressed colour while pressed), with the list's shadow, under the image. */
    private static final class IconView extends ImageView {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int mNormalColor;
        private final int mPressedColor;
        private final int mShadowRadius;
        private final int mShadowDy;

        IconView(Context context, int normalColor, int pressedColor, int shadowRadius, int shadowColor, int shadowDy) {
            super(context);
            mNormalColor = normalColor;
            mPressedColor = pressedColor;
            mShadowRadius = shadowRadius;
            mShadowDy = shadowDy;
            setScaleType(ScaleType.FIT_CENTER);
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            if (shadowRadius > 0) {
                mPaint.setShadowLayer(shadowRadius, 0, shadowDy, shadowColor);
            }
        }

        @Override
        protected void drawableStateChanged() {
            super.drawableStateChanged();
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            mPaint.setColor(isPressed() ? mPressedColor : mNormalColor);
            // The shadow's radius and offset are taken off so that the shadow stays inside the
            // view: for a 98 px view with radius 3 and dy 2, the circle's radius is 49 - 5 = 44
            // px.
            float radius = Math.min(getWidth(), getHeight()) / 2f - mShadowRadius - Math.abs(mShadowDy);
            if (radius > 0) {
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mPaint);
            }
            super.onDraw(canvas);
        }
    }
}
