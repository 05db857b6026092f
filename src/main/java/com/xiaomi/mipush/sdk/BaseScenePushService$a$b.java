/*
 * Task for a kill request: it ends the process whose id the binder's v4 call resolved.
 */
package com.xiaomi.mipush.sdk;

public class BaseScenePushService$a$b
        implements Runnable {
    public final int val$a;
    public final BaseScenePushService$a this$1;

    public BaseScenePushService$a$b(BaseScenePushService$a pushService, int pid) {
        this.this$1 = pushService;
        this.val$a = pid;
    }

    @Override
    public void run() {
        android.os.Process.killProcess(this.val$a);
    }
}
