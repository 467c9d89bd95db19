/*
 * Stand-in for the appcompat LinearLayoutCompat that d_2 extends: a plain LinearLayout with the
 * constructor d_2 calls. The real class needs appcompat's whole resource set linked.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class i0_2 extends LinearLayout {
    public i0_2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
