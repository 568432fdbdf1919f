package com.jalravik.registerdeviceservice.com.morpho.registerdeviceservice;

import app.config.DeviceSettings;
import app.config.DallaVanHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import k1.KotlinIntrinsics;

import p1.StringUtils;

/**
 * Runs on every broadcast this receiver is registered for; settings are initialized and a log line
 * written before the action is checked, so non-boot actions still touch both.
 */
public final class BootReceiver extends BroadcastReceiver {
    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        KotlinIntrinsics.checkNotNullParameter(context, "context");
        KotlinIntrinsics.checkNotNullParameter(intent, "p1");
        DeviceSettings objRDSetting = new DeviceSettings(context);
        objRDSetting.initialize();
        DallaVanHelper.INSTANCE.writeLogFile(context, "Action boot completed triggerd");
        String action = intent.getAction();
        // ignoreCase = false; 2 is the default-argument mask
        if (StringUtils.equalsWithDefaults(action, "android.intent.action.BOOT_COMPLETED", false, 2, null)) {
            DallaVanHelper.INSTANCE.resetPreferences(context);
            objRDSetting.setServiceInitialized(false);
            objRDSetting.setBootCompleted(true);
            DallaVanHelper.INSTANCE.writeLogFile(context, "Action boot completed triggerd-1");
        }
    }
}
