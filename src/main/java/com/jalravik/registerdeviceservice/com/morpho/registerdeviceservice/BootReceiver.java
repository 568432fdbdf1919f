/*
 * Reacts to a broadcast by loading the shared device settings and writing a log line. If the
 * action is the boot-completed action, it also resets the device settings and records that the
 * service is not initialized and that boot has completed.
 */
package com.jalravik.registerdeviceservice.com.morpho.registerdeviceservice;

import app.config.DeviceSettings;
import app.config.FirmwareUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public final class BootReceiver extends BroadcastReceiver {
    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "p1");
        DeviceSettings settings = new DeviceSettings(context);
        settings.initialize();
        // This is logged before the action check, so every broadcast delivered here writes this
        // line, not only boot-completed ones.
        FirmwareUtils.INSTANCE.writeLogFile(context, "Action boot completed triggerd");
        String action = intent.getAction();
        // ignoreCase = false
        if (StringsKt.equals(action, "android.intent.action.BOOT_COMPLETED", false)) {
            FirmwareUtils.INSTANCE.resetDeviceSettings(context);
            settings.setServiceInitialized(false);
            settings.setBootCompleted(true);
            FirmwareUtils.INSTANCE.writeLogFile(context, "Action boot completed triggerd-1");
        }
    }
}
