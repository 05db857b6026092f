/*
 * Task for a push-message query: it wraps the caller's callback in a BaseScenePushService$a$a$a
 * and passes it with the bundle to the service's b method, using the service itself as the
 * context.
 */
package com.xiaomi.mipush.sdk;

import android.os.Bundle;
import android.os.RemoteException;

import dy.e_2;

public class BaseScenePushService$a$a
        implements Runnable {
    public final iy.c_2 val$a;
    public final Bundle val$b;
    public final BaseScenePushService$a this$1;

    public BaseScenePushService$a$a(BaseScenePushService$a pushService, iy.c_2 callback, Bundle bundle) {
        this.this$1 = pushService;
        this.val$a = callback;
        this.val$b = bundle;
    }

    @Override
    public void run() {
        try {
            // marks RemoteException as possible here so that the catch below is allowed
            if (false) {
                throw (RemoteException) null;
            }
            BaseScenePushService$a$a$a queryCallback = new BaseScenePushService$a$a$a(this);
            BaseScenePushService service = this.this$1.this$0;
            service.b(service, this.val$b, queryCallback);
        }
        catch (RemoteException e) {
            // run cannot declare checked exceptions, so a RemoteException is passed with its
            // message to e_2.G instead of propagating.
            e_2.G("BaseScenePushService queryPushMessageInfo exception: " + e.getMessage());
        }
    }
}
