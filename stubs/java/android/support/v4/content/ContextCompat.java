/*
 * Stand-in for the old support library's ContextCompat (not the real library): cleveroad
 * audiovisualization 1.0.1 (GLAudioVisualizationView.ColorsBuilder.setBackgroundColorRes) calls
 * android.support.v4.content.ContextCompat.getColor(Context, int) at run time; it is handed on to
 * androidx's ContextCompat.
 */
package android.support.v4.content;

import android.content.Context;

public final class ContextCompat {
    private ContextCompat() {}

    public static int getColor(Context context, int id) {
        return androidx.core.content.ContextCompat.getColor(context, id);
    }
}
