/*
 * Binder stub that forwards remote calls to the enclosing service: X3 goes straight to its a
 * method, L4 wraps a query task for e0_2.d, and t3 answers with the current process id.
 */
package com.xiaomi.mipush.sdk;

import android.os.Bundle;

import dy.e_2;

import ky.e0_2;

public class BaseScenePushService$a extends iy.d_2.b_2 {
    public final BaseScenePushService this$0;

    public BaseScenePushService$a(BaseScenePushService service) {
        this.this$0 = service;
    }

    @Override
    public void L4(Bundle bundle, iy.c_2 callback) {
        e0_2.d("BaseScenePushService_query_push_message", new BaseScenePushService$a$a(this, callback, bundle), false);
    }

    @Override
    public void X3(int type, String message) {
        this$0.a(type, message);
    }

    @Override
    public void Z3() {
        e_2.q("BaseScenePushService", "heartbeat");
    }

    @Override
    public int t3() {
        return android.os.Process.myPid();
    }

    @Override
    public void v4(int pid) {
        int killPid = pid;
        // A pid of zero or below is replaced by the current process's own pid.
        if (pid <= 0) {
            killPid = android.os.Process.myPid();
        }
        e0_2.d("killProcess", new BaseScenePushService$a$b(this, killPid), false);
    }
}
