package com.fenviza.inrestoc.reviews.controller;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A TextView that shows long text cut short with a "read more" note. A tap on the view shows the
 * whole text, and another tap cuts it short again. Every new setText starts collapsed.
 */
public class ExpandableTextView extends TextView {

    private static final int TRIM_LENGTH = 150;
    private static final String READ_MORE = "... read more";

    private CharSequence mOriginalText;
    private CharSequence mTrimmedText;
    private BufferType mBufferType;
    // No initialiser on purpose: TextView's constructor calls setText before the fields of this
    // class are initialised, and an initialiser would then overwrite what setText stored.
    private boolean mExpanded;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Short text has nothing to expand.
                if (mTrimmedText != mOriginalText) {
                    mExpanded = !mExpanded;
                    showText();
                }
            }
        });
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        mOriginalText = text;
        mTrimmedText = getTrimmedText(text);
        mBufferType = type;
        mExpanded = false;
        showText();
    }

    private void showText() {
        super.setText(mExpanded ? mOriginalText : mTrimmedText, mBufferType);
    }

    private CharSequence getTrimmedText(CharSequence text) {
        if (text != null && text.length() > TRIM_LENGTH) {
            return new SpannableStringBuilder(text, 0, TRIM_LENGTH).append(READ_MORE);
        }
        return text;
    }
}
