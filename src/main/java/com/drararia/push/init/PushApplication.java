/*
 * Sets up libraries once per process when the application starts. It configures the image loader
 * with an icon disk cache, then starts the push agent, registers for a device token, and routes
 * incoming messages to MyPushIntentService. The static initialized flag stops a second initSdk
 * call from repeating any of this.
 */
package com.drararia.push.init;

import android.app.Application;
import android.content.Context;

import com.drararia.analytics.Analytics;
import com.drararia.push.service.MyPushIntentService;
import com.drararia.push.storage.FileStorage;
import com.drararia.push.util.LogUtil;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.message.PushAgent;

import java.io.IOException;

public class PushApplication extends Application {
    static boolean initialized = false;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.error("MyApplication onCreate");
        initSdk(this);
    }

    public void initSdk(Context context){
        if(!initialized) {
            initialized = true;
            ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
            builder.threadPriority(3);
            builder.denyCacheImageMultipleSizesInMemory();
            builder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
            try {
                // 图标缓存最多50M
                builder.diskCache(new LruDiskCache(FileStorage.getIconDir(context), new Md5FileNameGenerator(), 50 * 1024 * 1024));
            } catch (IOException e) {
                builder.diskCache(new UnlimitedDiskCache(FileStorage.getIconDir(context)));
            }
            builder.diskCacheSize(50 * 1024 * 1024);
            // LIFO loads the most recently requested images first.
            builder.tasksProcessingOrder(QueueProcessingType.LIFO);
            builder.writeDebugLogs();
            ImageLoader.getInstance().init(builder.build());
            PushAgent pushAgent = PushAgent.getInstance(context);
            pushAgent.onAppStart();
            // The registration result arrives later in RegisterCallback, which reports the token
            // and then enables push.
            pushAgent.register(new RegisterCallback(this, context, pushAgent));
            // Reports whatever registration id the agent holds right now; RegisterCallback reports
            // the token again once registration succeeds.
            Analytics.reportDeviceToken(this, pushAgent.getRegistrationId());
            pushAgent.setPushIntentServiceClass(MyPushIntentService.class);
        }
    }
}
