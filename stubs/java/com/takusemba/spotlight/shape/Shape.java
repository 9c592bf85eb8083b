/*
 * Stand-in for Spotlight's Shape (not the real library): draws the hole cut into the overlay
 * around a target's point; value goes from 0 to 1 as the target opens.
 */
package com.takusemba.spotlight.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

public interface Shape {
    void draw(Canvas canvas, PointF point, float value, Paint paint);
}
