/*
 * Stand-in for Spotlight's Target (not the real library): what Spotlight shows for one step.
 */
package com.takusemba.spotlight.target;

import android.graphics.PointF;
import android.view.View;

import com.takusemba.spotlight.OnTargetStateChangedListener;
import com.takusemba.spotlight.shape.Shape;

public interface Target {
    PointF getPoint();

    Shape getShape();

    View getOverlay();

    long getDuration();

    OnTargetStateChangedListener<? extends Target> getListener();
}
