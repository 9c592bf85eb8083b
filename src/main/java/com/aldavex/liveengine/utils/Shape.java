package com.aldavex.liveengine.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

/**
 * Interface used to delegate the action of drawing, to s shape object.
 */
public interface Shape {
    /**
     * Implementations draw around center within radius, using the paint supplied by the caller.
     */
    void draw(Canvas canvas, PointF center, float radius, Paint paint);
}
