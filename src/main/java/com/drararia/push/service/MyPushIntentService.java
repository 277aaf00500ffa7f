/*
 * Each Umeng push intent arrives here: the raw message text is read from the "body" extra and
 * passed unparsed to NotifyDispatcher.dispatchRaw. That text is null when the extra is absent.
 */
package com.drararia.push.service;

import android.content.Context;
import android.content.Intent;

import com.drararia.push.notify.NotifyDispatcher;
import com.umeng.message.UmengMessageService;

/**
 * 友盟推送消息服务：把消息原文交给 NotifyDispatcher
 */
public class MyPushIntentService extends UmengMessageService {

    @Override
    public void onMessage(Context context, Intent intent) {
        // 友盟把消息 JSON 原文放在 "body"（AgooConstants.MESSAGE_BODY）中
        String message = intent.getStringExtra("body");
        NotifyDispatcher.dispatchRaw(context, message);
    }
}
