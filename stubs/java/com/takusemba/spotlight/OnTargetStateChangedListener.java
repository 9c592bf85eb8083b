/*
 * Stand-in for Spotlight's OnTargetStateChangedListener (not the real library): told when a target
 * is shown and when it is closed.
 */
package com.takusemba.spotlight;

import com.takusemba.spotlight.target.Target;

public interface OnTargetStateChangedListener<T extends Target> {
    void onStarted(T target);

    void onEnded(T target);
}
