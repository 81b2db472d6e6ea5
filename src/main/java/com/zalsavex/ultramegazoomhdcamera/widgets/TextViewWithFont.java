package com.zalsavex.ultramegazoomhdcamera.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The camera screen's text buttons. No font file is named, so it draws with the layout's typeface.
 */
public class TextViewWithFont extends TextView {

    public TextViewWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
