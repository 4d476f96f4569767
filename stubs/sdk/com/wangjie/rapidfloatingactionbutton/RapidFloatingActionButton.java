// Stand-in for RapidFloatingActionButton's RapidFloatingActionButton: a round "+" button that opens
// and closes its RapidFloatingActionLayout's menu (wired by RapidFloatingActionHelper.build()); the
// "+" turns into an "x" while the menu is open.
package com.wangjie.rapidfloatingactionbutton;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;

public class RapidFloatingActionButton extends Button {

    public RapidFloatingActionButton(Context context) {
        super(context);
        init();
    }

    public RapidFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RapidFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        int size = Math.round(56 * getResources().getDisplayMetrics().density);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        // Colour and the 56dp size are fixed in this stub; the library's button takes them from
        // its own XML attributes, which are not read here.
        circle.setColor(0xFFFF5722);
        setBackgroundDrawable(circle);
        setMinWidth(size);
        setMinHeight(size);
        setMinimumWidth(size);
        setMinimumHeight(size);
        setPadding(0, 0, 0, 0);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        setText("+");
        setContentDescription("Open menu");
    }

    void showExpanded(boolean expanded) {
        setRotation(expanded ? 45f : 0f);
        setContentDescription(expanded ? "Close menu" : "Open menu");
    }
}
