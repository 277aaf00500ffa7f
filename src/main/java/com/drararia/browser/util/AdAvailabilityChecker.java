/*
 * Groups small helpers for the browser. Ad availability follows network connectivity. Short
 * messages go out as a toast or a Snackbar. A timestamped JPEG file is created for the camera, and
 * downloads are handed to the system DownloadManager.
 */
package com.drararia.browser.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.drararia.browser.receiver.NetworkReceiver;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 广告可用检查及浏览器的提示、文件工具
 */
public class AdAvailabilityChecker {

    /**
     * 广告图片要从网络加载, 没有网络连接时广告不可用
     */
    public static boolean isAvailable(Context context) {
        return NetworkReceiver.isNetworkConnected(context);
    }

    public static void showToast(Activity activity, int resId) {
        Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * 在页面底部显示提示信息
     */
    public static void showMessage(Activity activity, int resId) {
        // android.R.id.content is the root of the activity's content, so the Snackbar attaches to
        // whatever layout the activity set.
        Snackbar.make(activity.findViewById(android.R.id.content), resId, Snackbar.LENGTH_LONG).show();
    }

    /**
     * 为拍照创建一个图片文件
     */
    public static File createImageFile() throws IOException {
        // Locale.US keeps the digits ASCII in any device language; the prefix is JPEG_, eight date
        // digits, an underscore, six time digits and an underscore.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // mkdirs runs only when the folder is missing, and a false result then means it could not
        // be made.
        if (!storageDir.exists() && !storageDir.mkdirs()) {
            throw new IOException("Unable to create " + storageDir);
        }
        // createTempFile inserts a unique part between prefix and suffix, so two pictures taken in
        // the same second still get distinct files.
        return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
    }

    /**
     * 用系统下载管理器把文件下载到公共下载目录
     */
    public static void downloadFile(Activity activity, String url, String userAgent, String contentDisposition) {
        // The MIME type comes only from the URL's extension and is null when the extension is
        // unknown; guessFileName prefers the Content-Disposition name, then the URL's last path
        // segment.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // Sends the WebView's user agent, so the server sees the same client that showed the page.
        request.addRequestHeader("User-Agent", userAgent);
        request.setMimeType(mimeType);
        request.setTitle(fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Saves into the public Downloads folder under the guessed name, which is also the
        // notification title.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
        Toast.makeText(activity, "正在下载 " + fileName, Toast.LENGTH_SHORT).show();
    }
}
