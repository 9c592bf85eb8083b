/*
 * Draws a Spotlight highlight as a rounded rectangle whose size and corner radius grow together
 * with the animation value, centred wherever the library places the target point.
 */
package com.aldavex.liveengine.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.takusemba.spotlight.shape.Shape;

/**
 * Tutorial highlight shaped like the view it shows: a rectangle of the view's size with rounded
 * corners, centred on the target point.
 */
public class RoundedRectangle implements Shape {
    private float height;
    private float width;
    private float cornerRadius;

    /**
     * Arguments come in height, width, radius order, not width first; they are widened to float
     * for the drawing math.
     */
    public RoundedRectangle(int height, int width, int cornerRadius) {
        this.height = height;
        this.width = width;
        this.cornerRadius = cornerRadius;
    }

    /**
     * value is the animation's progress: 0 draws nothing and 1 draws the full size. With a 200 x
     * 100 view and value 0.5, the rectangle is 100 x 50 around the point.
     */
    @Override
    public void draw(Canvas canvas, PointF point, float value, Paint paint) {
        float halfWidth = width / 2 * value;
        float halfHeight = height / 2 * value;
        RectF rect = new RectF(point.x - halfWidth, point.y - halfHeight, point.x + halfWidth, point.y + halfHeight);
        // The radius is scaled by value too, so the corners keep their proportion as the shape
        // grows: a radius of 20 at value 0.5 draws as 10.
        canvas.drawRoundRect(rect, cornerRadius * value, cornerRadius * value, paint);
    }
}
