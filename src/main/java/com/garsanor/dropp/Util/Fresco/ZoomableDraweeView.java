/*
 * Keeps its zoom as a matrix plus the current scale and applies the matrix to the canvas before
 * Fresco draws, so the drawee hierarchy itself is never resized. Every touch goes to a scale
 * detector, which zooms about the fingers' focus, and to a gesture detector, which pans and
 * resets; each change invalidates the view to redraw.
 */
package com.garsanor.dropp.Util.Fresco;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.DraweeView;

/**
 * A Fresco drawee view that fits its image and zooms it with two fingers (1x to 4x); while zoomed,
 * one finger moves the image and a double tap goes back to 1x.
 */
public class ZoomableDraweeView extends DraweeView<GenericDraweeHierarchy> {

    private static final float MAX_SCALE = 4f;

    private final Matrix zoom = new Matrix();
    /**
     * Kept between 1 and MAX_SCALE and in step with the scale held in zoom.
     */
    private float scale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public ZoomableDraweeView(Context context) {
        super(context);
        init();
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setHierarchy(new GenericDraweeHierarchyBuilder(getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                .build());

        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamped: at scale 3.5 with factor 1.5 the result is 4, so the matrix is scaled
                // by 4 / 3.5 about the focus point.
                float newScale = Math.max(1f, Math.min(scale * detector.getScaleFactor(), MAX_SCALE));
                zoom.postScale(newScale / scale, newScale / scale, detector.getFocusX(), detector.getFocusY());
                scale = newScale;
                // Back at 1x any leftover pan is dropped so the image sits fitted again.
                if (scale == 1f)
                    zoom.reset();
                invalidate();
                return true;
            }
        });

        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale > 1f) {
                    // Scroll distances are old position minus new, so they are negated to follow
                    // the finger.
                    zoom.postTranslate(-distanceX, -distanceY);
                    invalidate();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                scale = 1f;
                zoom.reset();
                invalidate();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed the pager must not take the finger away to swipe.
        if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(scale > 1f || event.getPointerCount() > 1);
        // Returning true keeps the rest of each gesture coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        // The zoom applies only to this draw; restoring the count keeps it off anything drawn
        // later.
        canvas.concat(zoom);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
