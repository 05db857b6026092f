/*
 * Binds a test subclass of BaseScenePushService under Robolectric and calls it through a binder
 * proxy, checking that each remote call reaches the matching override or shows up in its log. The
 * overrides add everything they receive to the static queue seen, which the test polls with
 * five-second timeouts. The queue outlives each test and holds at most eight items, so it is
 * cleared first.
 */
package com.xiaomi.mipush.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ScenePushServiceTest {
    static final BlockingQueue<Object> seen = new ArrayBlockingQueue<>(8);

    /** Answers each query with the bundle's "id" and records what the binder hands it. */
    public static class QueryService extends BaseScenePushService {
        @Override
        public void a(int type, String message) {
            seen.add(type + ":" + message);
        }

        @Override
        public void c(Intent intent) {
            seen.add(intent);
        }

        @Override
        public void b(Context context, Bundle bundle, iy.c_2 callback) {
            try {
                // Replies with the bundle's id as the message id; a RemoteException from the
                // callback is rethrown unchecked.
                callback.y(bundle.getInt("id"), bundle);
            } catch (android.os.RemoteException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    public void boundBinderForwardsCallsToTheService() throws Exception {
        seen.clear();
        Intent wakeUp = new Intent("wake");
        IBinder binder = Robolectric.buildService(QueryService.class).create().get().onBind(wakeUp);
        // onBind hands the binding intent to c, so that same intent must be the first item seen.
        assertEquals(wakeUp, seen.poll(5, TimeUnit.SECONDS));
        iy.d_2 remote = new iy.d_2.b_2.a_2(binder);

        remote.X3(3, "hello");
        assertEquals("3:hello", seen.poll(5, TimeUnit.SECONDS));

        Bundle query = new Bundle();
        query.putInt("id", 42);
        remote.L4(query, new iy.c_2.b_2() {
            @Override
            public void y(int messageId, Bundle result) {
                seen.add(messageId);
            }
        });
        assertEquals(42, seen.poll(5, TimeUnit.SECONDS));

        remote.Z3();
        assertTrue(ShadowLog.getLogsForTag("BaseScenePushService").stream()
            .anyMatch(log -> log.msg.equals("heartbeat")));
        assertEquals(Process.myPid(), remote.t3());
    }
}
