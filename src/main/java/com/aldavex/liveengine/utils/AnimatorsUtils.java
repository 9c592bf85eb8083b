/*
 * Loads an animation resource by id and starts it at once on the given view.
 */
package com.aldavex.liveengine.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

public class AnimatorsUtils {
    public static void animateView(Context context, View view, int animation) {
        view.startAnimation(AnimationUtils.loadAnimation(context, animation));
    }
}
