// Stand-in for RapidFloatingActionButton's RapidFloatingActionHelper: ties a layout, its floating
// button and its menu together, so a click on the button opens or closes the menu.
package com.wangjie.rapidfloatingactionbutton;

import android.content.Context;
import android.view.View;

import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RapidFloatingActionContentLabelList;

public class RapidFloatingActionHelper {

    private final RapidFloatingActionLayout mLayout;
    private final RapidFloatingActionButton mButton;
    private final RapidFloatingActionContentLabelList mContent;

    public RapidFloatingActionHelper(Context context, RapidFloatingActionLayout layout,
                                     RapidFloatingActionButton button, RapidFloatingActionContentLabelList content) {
        mLayout = layout;
        mButton = button;
        mContent = content;
    }

    public RapidFloatingActionHelper build() {
        mLayout.setUp(mButton, mContent);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayout.toggleContent();
            }
        });
        return this;
    }

    public void toggleContent() {
        mLayout.toggleContent();
    }
}
