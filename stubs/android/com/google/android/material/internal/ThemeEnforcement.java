/*
 * Stand-in for Material's ThemeEnforcement call that ForegroundLinearLayout makes: it reads the
 * attributes without checking for a Material theme, which the real class requires.
 */
package com.google.android.material.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public final class ThemeEnforcement {
    private ThemeEnforcement() {
    }

    public static TypedArray obtainStyledAttributes(Context context, AttributeSet attrs,
                                                    int[] styleable, int defStyleAttr,
                                                    int defStyleRes) {
        return context.obtainStyledAttributes(attrs, styleable, defStyleAttr, defStyleRes);
    }
}
