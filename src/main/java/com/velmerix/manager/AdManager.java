package com.velmerix.manager;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * 广告管理器
 */

public class AdManager {
    private static AdManager instance;
    private Context context;
    /**
     * One instance per process. Only the first call's context is kept; later contexts are ignored.
     */
    public static synchronized AdManager getInstance(Context context){
        if(instance==null){
            instance = new AdManager(context);
        }
        return instance;
    }

    private AdManager(Context context) {
        this.context = context;
        init();
    }

    private void init(){

    }

    /**
     * Stand-in for the ad service behind this SDK, which is not rebuilt here: it shows a plain
     * "广告" toast on the context kept by getInstance, or only logs when no instance exists yet.
     */
    public static synchronized void showAd() {
        Log.i("AdManager", "showAd");
        if (instance != null) {
            Toast.makeText(instance.context, "广告", Toast.LENGTH_SHORT).show();
        }
    }
}
