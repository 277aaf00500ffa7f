/*
 * Callback told when an app's state changes; it receives the changed AppInfo itself.
 */
package com.drararia.push.download;

import com.drararia.push.bean.AppInfo;

/**
 *  应用状态变化监听器
 */
public interface AppStateListener {
    void onStateChanged(final AppInfo appInfo);
}
