/*
 * Stand-in for com.zyao89.view.zloading.Z_TYPE of the ZLoading library (zyao89), which is not
 * served by any Maven repository reachable here. Same constants in the same order as the library,
 * because the app picks one by index (Z_TYPE.values()[loadProgressStyle]). The stand-in dialog
 * draws TEXT as its hint text alone and every other type as a spinning progress circle.
 */
package com.zyao89.view.zloading;

public enum Z_TYPE {
    CIRCLE,
    CIRCLE_CLOCK,
    STAR_LOADING,
    LEAF_ROTATE,
    DOUBLE_CIRCLE,
    PAC_MAN,
    ELASTIC_BALL,
    INFECTION_BALL,
    INTERTWINE,
    TEXT,
    SEARCH_PATH,
    ROTATE_CIRCLE,
    SINGLE_CIRCLE,
    SNAKE_CIRCLE,
    STAIRS_PATH,
    MUSIC_PATH,
    STAIRS_RECT,
    CHART_RECT
}
