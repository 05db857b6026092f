package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A scene push service in the plainest form: it prints what the binder hands it. Started as a
 * bound service under Robolectric; the caller binds and calls X3, L4, Z3 and t3 through a proxy.
 * Run with: mvn -B test -Dtest=ScenePushExample
 */
@RunWith(RobolectricTestRunner.class)
public class ScenePushExample {

    public static class PrintingPushService extends BaseScenePushService {
        @Override
        public void a(int type, String message) {
            System.out.println("a: type " + type + ", message " + message);
        }

        @Override
        public void c(Intent intent) {
            System.out.println("c: woken by " + intent);
        }

        @Override
        public void b(Context context, Bundle bundle, iy.c_2 callback) {
            System.out.println("b: query " + bundle);
            try {
                callback.y(bundle.getInt("messageId"), bundle);
            } catch (RemoteException e) {
                System.out.println("b: callback failed " + e);
            }
        }
    }

    @Test
    public void bindAndCall() throws Exception {
        IBinder binder = Robolectric.buildService(PrintingPushService.class).create().get()
            .onBind(new Intent("com.xiaomi.mipush.sdk.WAKE_UP"));
        iy.d_2 service = new iy.d_2.b_2.a_2(binder);

        service.X3(1, "hello");
        Bundle query = new Bundle();
        query.putInt("messageId", 7);
        service.L4(query, new iy.c_2.b_2() {
            @Override
            public void y(int messageId, Bundle result) {
                System.out.println("y: reply for message " + messageId + ": " + result);
            }
        });
        service.Z3();
        System.out.println("t3: service pid " + service.t3());
        Thread.sleep(500);
    }
}
