/*
 * Contract for items that report an int type and two long date values. Inside this package, the
 * name shadows java.lang.Object.
 */
package com.aldavex.liveengine.model;

public interface Object {
    int getType();

    long getInsertDate();

    long getDate();
}
