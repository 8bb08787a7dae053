/*
 * On every broadcast, creates a WeChat API object for the receiving context and registers the app
 * id from WxConfig with it. The intent's contents are never read.
 */
package com.parking.yobo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.config.WxConfig;

/**
 * Registers the app with WeChat whenever the broadcast is received.
 */
public final class WechatReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, null, false);
        api.registerApp(WxConfig.INSTANCE.getAppId());
    }
}
