package com.daldavio.sweepin.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button in the MuseoSans face given by the customFont attribute, as for TextViewCustomFont.
 */
public class ButtonCustomFont extends Button {

    public ButtonCustomFont(Context context) {
        this(context, null);
    }

    public ButtonCustomFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(TextViewCustomFont.getCustomFont(context, attrs));
    }
}
