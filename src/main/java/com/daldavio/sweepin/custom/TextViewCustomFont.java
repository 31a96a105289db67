package com.daldavio.sweepin.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.daldavio.sweepin.R;
import com.daldavio.sweepin.util.MyFonts;

/**
 * TextView in one of the MuseoSans faces, chosen by the customFont attribute (MuseoSans when
 * unset).
 */
public class TextViewCustomFont extends TextView {

    public TextViewCustomFont(Context context) {
        this(context, null);
    }

    public TextViewCustomFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(getCustomFont(context, attrs));
    }

    /**
     * Reads customFont from attrs: 0 MuseoSans, 1 MuseoSans_0, 2 MuseoSans-300, 3
     * MuseoSans-300Italic. Also used by ButtonCustomFont.
     */
    static Typeface getCustomFont(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomFont);
        int font = typedArray.getInt(R.styleable.CustomFont_customFont, 0);
        typedArray.recycle();

        switch (font) {
            case 1:
                return MyFonts.getMuseoSans0(context);
            case 2:
                return MyFonts.getMuseoSans300(context);
            case 3:
                return MyFonts.getMuseoSans300Italic(context);
            default:
                return MyFonts.getMuseoSans(context);
        }
    }
}
