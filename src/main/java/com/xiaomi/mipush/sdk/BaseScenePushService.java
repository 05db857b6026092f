/*
 * Abstract Android service whose onBind returns the binder held in field a, a
 * BaseScenePushService$a built around this instance.
 */
package com.xiaomi.mipush.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import dy.e_2;

import ky.e0_2;

public abstract class BaseScenePushService extends Service {
    public static final String b = "BaseScenePushService";
    public static final String c = "BaseScenePushService_query_push_message";
    public static final String d = "BaseScenePushService_onWakeUp";
    /**
     * One binder per service instance, returned to every bind.
     */
    public final iy.d_2.b_2 a = new BaseScenePushService$a(this);

    public BaseScenePushService() {}

    public abstract void a(int type, String message);

    public abstract void c(Intent intent);

    public abstract void b(Context context, Bundle bundle, iy.c_2 callback);

    @Override
    public final IBinder onBind(final Intent intent) {
        // Each bind passes e0_2.d a task under the wake-up name. Any exception from c is caught
        // inside the task and passed with its message to e_2.G.
        e0_2.d("BaseScenePushService_onWakeUp", new Runnable() {
            @Override
            public void run() {
                try {
                    c(intent);
                } catch (Exception e) {
                    e_2.G("BaseScenePushService onWakeUp exception: " + e.getMessage());
                }
            }
        }, false);
        return a;
    }
}
