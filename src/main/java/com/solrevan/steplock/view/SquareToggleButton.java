/*
 * Measures with the width spec for both dimensions, so an exact width of 48dp also gives a height
 * of 48dp.
 */
package com.solrevan.steplock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

/**
 * A ToggleButton whose height follows its width.
 */
public class SquareToggleButton extends ToggleButton {

    public SquareToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
