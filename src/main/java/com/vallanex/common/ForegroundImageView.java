/*
 * A circular image view that paints an extra Drawable over its content. setForeground swaps the
 * overlay, detaching the old one's callback and attaching the new one so the view redraws when it
 * animates or changes state. The measure, size and state overrides keep the overlay's bounds
 * matched to the view and its drawable state in step with the view's, and draw paints it after the
 * base image. The overlay can come from the first styleable attribute or a resource id. init loads
 * R.xml.image_overlay and applies it only when VallaNex.indian_flag_overlay is set.
 */
package com.vallanex.common;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;

import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ForegroundImageView extends CircleImageView {

    private Drawable foreground;

    public ForegroundImageView(Context context) {
        this(context, null);
        init();
    }

    public ForegroundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ForegroundImageView);
        Drawable d = a.getDrawable(0);
        if (d != null) {
            setForeground(d);
        }
        a.recycle();
        // init runs after the attribute is read, so when the flag is on, the XML overlay replaces
        // any foreground set from attributes.
        init();
    }

    public void setForegroundResource(int resource) {
        setForeground(getContext().getResources().getDrawable(resource));
    }

    @Override
    public void setForeground(Drawable foreground) {
        // The identity check makes setting the same drawable again a no-op, which skips a
        // redundant layout and redraw.
        if (this.foreground == foreground) {
            return;
        }
        if (null != this.foreground) {
            // Clearing the old drawable's callback and unscheduling it stop that drawable from
            // invalidating this view after it has been replaced.
            this.foreground.setCallback(null);
            unscheduleDrawable(this.foreground);
        }

        this.foreground = foreground;

        if (null != foreground) {
            foreground.setCallback(this);
            if (foreground.isStateful()) {
                foreground.setState(getDrawableState());
            }
        }
        this.requestLayout();
        this.invalidate();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Returning true for the overlay lets its invalidateSelf and scheduled animation frames
        // reach this view.
        return super.verifyDrawable(who) || (who == this.foreground);
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (null != this.foreground) {
            this.foreground.jumpToCurrentState();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (this.foreground != null && this.foreground.isStateful()) {
            this.foreground.setState(getDrawableState());
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        if (null != this.foreground) {
            // The bounds cover the full measured size, so the overlay stretches across the whole
            // view rectangle.
            this.foreground.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (null != this.foreground) {
            this.foreground.setBounds(0, 0, w, h);
            invalidate();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (null != this.foreground) {
            this.foreground.draw(canvas);
        }
    }

    private void init() {


        Resources resources = getResources();
        try {
            Drawable d = Drawable.createFromXml(resources, resources.getXml(R.xml.image_overlay));
            if (VallaNex.indian_flag_overlay)
                setForeground(d);
        } catch (Exception e) {
            Log.e("Error", "Exception loading drawable");
        }
    }
}
