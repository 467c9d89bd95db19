/*
 * Stand-in for the Material ThemeEnforcement call that d_2 makes: it reads the attributes without
 * checking for a Material theme, which the real class requires.
 */
package com.google.android.material.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public final class f_2 {
    private f_2() {
    }

    public static TypedArray h(Context context, AttributeSet attrs, int[] styleable,
                               int defStyleAttr, int defStyleRes) {
        return context.obtainStyledAttributes(attrs, styleable, defStyleAttr, defStyleRes);
    }
}
