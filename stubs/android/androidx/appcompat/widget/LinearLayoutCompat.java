/*
 * Stand-in for appcompat's LinearLayoutCompat, which ForegroundLinearLayout extends: a plain
 * LinearLayout with the constructor it calls. The real class needs appcompat's whole resource set
 * linked.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LinearLayoutCompat extends LinearLayout {
    public LinearLayoutCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
