/*
 * Draws an optional foreground drawable over a LinearLayoutCompat's children, placed by a gravity
 * inside either the whole view or its padded area. The drawable's bounds are computed lazily in
 * draw and only when the boundsChanged flag is set. Layout changes, size changes, a new drawable
 * and a new gravity each set that flag. Drawable state, hotspot and jump-to-current-state calls
 * are forwarded to the foreground, and verifyDrawable accepts it so it can invalidate and animate
 * this view.
 */
package com.google.android.material.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.LinearLayoutCompat;

import resources.Styleable;

public abstract class ForegroundLinearLayout extends LinearLayoutCompat {
    /**
     * Container rect the foreground is positioned within, reused across draws so no Rect is
     * allocated per frame.
     */
    private final Rect selfBounds = new Rect();
    /**
     * Output of Gravity.apply and the rect actually given to the foreground as its bounds.
     */
    private final Rect overlayBounds = new Rect();
    private Drawable foreground;
    /**
     * By default the foreground stretches over the whole target rect.
     */
    private int foregroundGravity = Gravity.FILL;
    /**
     * True spans the foreground over the full view including padding; false insets it by the
     * padding.
     */
    protected boolean fillBounds = true;
    /**
     * Dirty flag: draw recomputes the foreground bounds only while it is set, then clears it.
     */
    boolean boundsChanged = false;

    public ForegroundLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes that are absent keep their defaults, so gravity stays FILL and fillBounds
        // stays true.
        TypedArray a = ThemeEnforcement.obtainStyledAttributes(context, attrs,
                Styleable.foregroundLayout, defStyleAttr, 0);
        foregroundGravity = a.getInt(Styleable.foregroundLayoutGravity, foregroundGravity);

        Drawable d = a.getDrawable(Styleable.foregroundLayoutForeground);
        if (d != null) {
            setForeground(d);
        }

        fillBounds = a.getBoolean(Styleable.foregroundLayoutFillBounds, true);
        a.recycle();
    }

    @Override
    public void draw(Canvas canvas) {
        // Children are drawn first by super.draw, so the foreground paints on top of them.
        super.draw(canvas);

        if (foreground != null) {
            if (boundsChanged) {
                boundsChanged = false;

                // Bounds are local to the view, so the origin is 0,0; for example left 10 and
                // right 110 give w = 100.
                final int w = getRight() - getLeft();
                final int h = getBottom() - getTop();

                if (fillBounds) {
                    selfBounds.set(0, 0, w, h);
                } else {
                    // Example: w = 100, h = 50 and padding 8 on every side give the rect (8, 8,
                    // 92, 42).
                    selfBounds.set(
                            getPaddingLeft(),
                            getPaddingTop(),
                            w - getPaddingRight(),
                            h - getPaddingBottom());
                }

                // Places a rect of the drawable's intrinsic size inside selfBounds according to
                // the gravity; with FILL it takes the whole of selfBounds.
                Gravity.apply(foregroundGravity, foreground.getIntrinsicWidth(),
                        foreground.getIntrinsicHeight(), selfBounds, overlayBounds);
                foreground.setBounds(overlayBounds);
            }
            foreground.draw(canvas);
        }
    }

    @Override
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);

        if (foreground != null) {
            foreground.setHotspot(x, y);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (foreground != null && foreground.isStateful()) {
            foreground.setState(getDrawableState());
        }
    }

    @Override
    public Drawable getForeground() {
        return foreground;
    }

    @Override
    public int getForegroundGravity() {
        return foregroundGravity;
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (foreground != null) {
            foreground.jumpToCurrentState();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Accepting the foreground lets its invalidate and schedule callbacks reach this view,
        // which its animations need.
        return super.verifyDrawable(who) || who == foreground;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // OR-assign keeps a pending change from onSizeChanged or setForeground when a later layout
        // pass reports changed as false.
        boundsChanged |= changed;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        boundsChanged = true;
    }

    @Override
    public void setForeground(Drawable drawable) {
        // Setting the same drawable again does nothing.
        if (foreground != drawable) {
            if (foreground != null) {
                // Detaches the old drawable so it no longer invalidates this view, and removes its
                // scheduled runnables.
                foreground.setCallback(null);
                unscheduleDrawable(foreground);
            }

            foreground = drawable;
            // The new drawable gets its bounds on the next draw.
            boundsChanged = true;

            if (drawable != null) {
                // Lets draw run even when the layout has nothing else to paint; a null drawable
                // sets the flag back so drawing can be skipped.
                setWillNotDraw(false);
                drawable.setCallback(this);
                if (drawable.isStateful()) {
                    // Syncs the current view state at once, so a pressed view shows the right
                    // foreground on the first draw.
                    drawable.setState(getDrawableState());
                }
                if (foregroundGravity == Gravity.FILL) {
                    Rect padding = new Rect();
                    drawable.getPadding(padding);
                }
            } else {
                setWillNotDraw(true);
            }
            requestLayout();
            invalidate();
        }
    }

    @Override
    public void setForegroundGravity(int gravity) {
        if (foregroundGravity != gravity) {
            // A missing horizontal part defaults to START and a missing vertical part to TOP; for
            // example CENTER_VERTICAL becomes CENTER_VERTICAL | START, while FILL already has both
            // parts and is unchanged.
            if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.START;
            }

            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.TOP;
            }

            foregroundGravity = gravity;
            boundsChanged = true;

            if (foregroundGravity == Gravity.FILL && foreground != null) {
                Rect padding = new Rect();
                foreground.getPadding(padding);
            }
            requestLayout();
        }
    }
}
