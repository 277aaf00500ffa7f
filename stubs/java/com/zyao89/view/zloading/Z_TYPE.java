/*
 * Stand-in for com.zyao89.view.zloading.Z_TYPE of the ZLoading library (zyao89), which is not
 * served by any Maven repository reachable here. The app picks a type by index from its config
 * (Z_TYPE.values()[loadProgressStyle]); the stand-in dialog draws TEXT as its hint text alone and
 * every other type as a spinning progress circle.
 */
package com.zyao89.view.zloading;

public enum Z_TYPE {
    CIRCLE,
    CIRCLE_SPIN,
    ARC_SPIN,
    /**
     * This stub has only four types, so values()[4] and above throws here, unlike the library,
     * which has more types.
     */
    TEXT
}
