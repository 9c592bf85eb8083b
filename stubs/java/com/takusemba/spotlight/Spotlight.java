/*
 * Stand-in for Spotlight (not the real library): a tutorial overlay. start() adds a full-screen
 * view to the activity's decor view that draws the overlay colour with the current target's shape
 * cut out around its point, and shows the target's overlay view above it. The targets are shown
 * in turn: a tap on the target's overlay view (where its own views don't take the tap) goes to
 * the next one; a tap elsewhere does too only when setClosedOnTouchedOutside(true). Each
 * target's listener hears onStarted and onEnded. The screen below gets no touch meanwhile.
 */
package com.takusemba.spotlight;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.takusemba.spotlight.target.Target;

public class Spotlight {

    private final Activity activity;
    private Target[] targets = new Target[0];
    private int overlayColor = 0xCC000000;
    private long duration = 1000L;
    private TimeInterpolator animation = new DecelerateInterpolator(2f);
    private boolean closedOnTouchedOutside = true;

    private SpotlightView view;
    private int current = -1;
    private boolean animating;

    private Spotlight(Activity activity) {
        this.activity = activity;
    }

    public static Spotlight with(Activity activity) {
        return new Spotlight(activity);
    }

    public Spotlight setTargets(Target... targets) {
        this.targets = targets;
        return this;
    }

    public Spotlight setOverlayColor(@ColorRes int overlayColor) {
        this.overlayColor = ContextCompat.getColor(activity, overlayColor);
        return this;
    }

    /**
     * How long the overlay takes to fade in and out.
     */
    public Spotlight setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    /**
     * The interpolator of every fade and of each target's opening and closing.
     */
    public Spotlight setAnimation(TimeInterpolator animation) {
        this.animation = animation;
        return this;
    }

    public Spotlight setClosedOnTouchedOutside(boolean closedOnTouchedOutside) {
        this.closedOnTouchedOutside = closedOnTouchedOutside;
        return this;
    }

    public void start() {
        if (view != null || targets.length == 0) return;
        view = new SpotlightView(activity, overlayColor);
        view.setOnClickListener(v -> {
            if (closedOnTouchedOutside) closeCurrentTarget();
        });
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setAlpha(0f);
        animating = true;
        view.animate().alpha(1f).setDuration(duration).setInterpolator(animation).withEndAction(() -> showTarget(0));
    }

    /**
     * Closes the shown target and shows the next one, or ends the spotlight after the last.
     */
    private void closeCurrentTarget() {
        if (view == null || animating || current < 0) return;
        int next = current + 1;
        Target target = targets[current];
        animateValue(target, 1f, 0f, () -> {
            endTarget(target);
            if (next < targets.length) showTarget(next);
            else finish();
        });
    }

    private void showTarget(int index) {
        current = index;
        Target target = targets[index];
        View overlay = target.getOverlay();
        if (overlay != null) {
            if (overlay.getParent() != null) ((ViewGroup) overlay.getParent()).removeView(overlay);
            overlay.setOnClickListener(v -> closeCurrentTarget());
            ViewGroup.LayoutParams params = overlay.getLayoutParams();
            view.addView(overlay, params != null ? params
                    : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        view.target = target;
        animateValue(target, 0f, 1f, null);
        notify(target, true);
    }

    private void endTarget(Target target) {
        if (target.getOverlay() != null) view.removeView(target.getOverlay());
        view.target = null;
        view.invalidate();
        current = -1;
        notify(target, false);
    }

    private void finish() {
        SpotlightView finished = view;
        view = null;
        animating = false;
        finished.animate().alpha(0f).setDuration(duration).setInterpolator(animation)
                .withEndAction(() -> ((ViewGroup) activity.getWindow().getDecorView()).removeView(finished));
    }

    private void animateValue(Target target, float from, float to, Runnable end) {
        animating = true;
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(target.getDuration());
        animator.setInterpolator(animation);
        animator.addUpdateListener(a -> {
            view.value = (float) a.getAnimatedValue();
            view.invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                animating = false;
                if (end != null) end.run();
            }
        });
        animator.start();
    }

    @SuppressWarnings("unchecked")
    private static void notify(Target target, boolean started) {
        OnTargetStateChangedListener<Target> listener = (OnTargetStateChangedListener<Target>) target.getListener();
        if (listener == null) return;
        if (started) listener.onStarted(target);
        else listener.onEnded(target);
    }

    /**
     * The full-screen overlay: the colour with the current target's shape cleared out. It takes
     * every touch, so the screen below gets none.
     */
    private static class SpotlightView extends FrameLayout {
        private final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int color;
        Target target;
        float value;

        SpotlightView(Context context, int color) {
            super(context);
            this.color = color;
            clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            setWillNotDraw(false);
            setClickable(true);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            canvas.drawColor(color);
            if (target != null && target.getShape() != null) target.getShape().draw(canvas, target.getPoint(), value, clear);
            canvas.restoreToCount(layer);
        }
    }
}
