/*
 * Indeterminate ProgressBar whose spinner colour comes from the SpinnerColor styleable attribute,
 * with black used when it is unset. The colour is read once, in the constructor, and applied to
 * the indeterminate drawable.
 */
package com.daldavio.sweepin.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.daldavio.sweepin.R;

public class ProgressBarCustom extends ProgressBar
{
    public ProgressBarCustom(Context context) {
        this(context, null);
    }

    public ProgressBarCustom(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Passing null attrs from the one-argument constructor still works and yields the default
        // colour.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SpinnerColor, 0, 0);

        // Black is the fallback when the spinner colour is unset.
        int valueColor = typedArray.getColor(R.styleable.SpinnerColor_spinnerColor, ContextCompat.getColor(context, android.R.color.black));


        // The TypedArray is recycled right after reading because the colour is already copied into
        // a local.
        typedArray.recycle();

        Drawable progressDrawable = getIndeterminateDrawable();

        // SRC_IN keeps the drawable's shape and alpha but replaces its colour with the chosen one.
        progressDrawable.setColorFilter(valueColor, PorterDuff.Mode.SRC_IN);
    }
}
