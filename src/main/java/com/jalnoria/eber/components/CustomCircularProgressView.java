/*
 * Draws a clockwise arc from the top of the view whose sweep a ValueAnimator moves from 0 to 360
 * degrees over each second, repeating without end. The animator writes the sweep into progress and
 * calls invalidate, and onDraw reads that field. Registered listeners get onReset when a run
 * starts, onProgressChanged on each frame, onProgressCompleted at each repeat and
 * onAnimationStateChanged(true) when the animator ends. Nothing starts the animation on attach;
 * startAnimation must be called.
 */
package com.jalnoria.eber.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.cabe.rider.R;

import java.util.ArrayList;

import app.items.ListItem;

/**
 * Circular progress spinner: an arc that grows to a full circle and starts over, until the view
 * leaves the window. Listeners hear each step, each full turn and the end.
 */
public class CustomCircularProgressView extends View {
    private final ArrayList<ListItem> listeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private ValueAnimator animator;
    private float progress;

    public CustomCircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setColor(ContextCompat.getColor(context, R.color.color_app_button));
    }

    public void addListener(ListItem listener) {
        listeners.add(listener);
    }

    /**
     * Cancelling a running animator fires its onAnimationEnd, so a restart first tells listeners
     * the old run ended and then resets them before the new run begins.
     */
    public void startAnimation() {
        if (animator != null) {
            animator.cancel();
        }
        for (ListItem listener : listeners) {
            listener.onReset();
        }
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            for (ListItem listener : listeners) {
                listener.onProgressChanged(progress);
            }
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                for (ListItem listener : listeners) {
                    // Reports a fixed full turn rather than the last sampled progress, which may
                    // stop short of 360.
                    listener.onProgressCompleted(360f);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                for (ListItem listener : listeners) {
                    listener.onAnimationStateChanged(true);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the endless animator so it does not keep redrawing a detached view; this also
        // fires the end callback to listeners.
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Insets by the whole stroke width, though the stroke is centred on the arc, leaving a
        // margin: at density 2 the stroke is 8 px and a 100×100 view gets bounds 8..92.
        float inset = paint.getStrokeWidth();
        bounds.set(inset, inset, w - inset, h - inset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawArc(bounds, -90f, progress, false, paint);
    }
}
