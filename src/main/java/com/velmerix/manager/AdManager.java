package com.velmerix.manager;

import android.content.Context;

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
}
