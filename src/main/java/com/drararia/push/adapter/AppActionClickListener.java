/*
 * Handles taps on a row's action button. It reads the row position from the button tag and looks
 * up the AppInfo in the adapter's items. It then dispatches on the item's state code to start a
 * download, open the installed app, install the downloaded APK or cancel the download. Codes not
 * listed do nothing.
 */
package com.drararia.push.adapter;

import android.view.View;

import com.drararia.push.bean.AppInfo;
import com.drararia.push.download.DownloadManager;
import com.drararia.push.util.IntentLauncher;

class AppActionClickListener implements View.OnClickListener {

    final AppListAdapter adapter;

    AppActionClickListener(AppListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View buttonView) {
        // The tag is the Integer position set in AppListAdapter.bindItem. If the adapter's list
        // changed without a rebind, this index can point at a different item.
        int position = (Integer) buttonView.getTag();
        AppInfo appInfo = adapter.items.get(position);
        if (appInfo.state == 126
                || appInfo.state == 124
                || appInfo.state == 128) {
            DownloadManager.getInstance(adapter.context).startDownload(appInfo);
        } else if (appInfo.state == 130) {
            IntentLauncher.openApp(adapter.context,
                    appInfo.packageName);
        } else if (appInfo.state == 127) {
            IntentLauncher.installApk(adapter.context, appInfo.filePath);
        } else if (appInfo.state == 123
                || appInfo.state == 132) {
            DownloadManager.getInstance(adapter.context).cancelDownload(appInfo);
        }
    }
}
