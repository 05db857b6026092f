/*
 * Callback stub that relays each y call, message id and bundle unchanged, to the callback held by
 * the enclosing query task.
 */
package com.xiaomi.mipush.sdk;

import android.os.Bundle;
import android.os.RemoteException;

public class BaseScenePushService$a$a$a extends iy.c_2.b_2 {
    public final BaseScenePushService$a$a this$2;

    public BaseScenePushService$a$a$a(BaseScenePushService$a$a queryTask) {
        this.this$2 = queryTask;
    }

    @Override
    public void y(int messageId, Bundle result) throws RemoteException {
        this$2.val$a.y(messageId, result);
    }
}
