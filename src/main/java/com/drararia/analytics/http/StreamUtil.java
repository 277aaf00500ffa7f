/*
 * Holds only static helpers and cannot be instantiated; closeQuietly lets finally blocks close
 * streams that were never opened.
 */
package com.drararia.analytics.http;

import java.io.Closeable;
import java.io.IOException;

public final class StreamUtil {

    private StreamUtil() {
    }

    /**
     * 关闭流, 忽略 null 和关闭时的异常
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
