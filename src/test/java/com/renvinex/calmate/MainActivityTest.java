/*
 * Starts MainActivity under Robolectric and sends a MethodCall straight to food_sticker_channel on
 * its Flutter engine, showing the plugin is attached there. The test reads the reply right after
 * send, so it must already have arrived; its first element is the map holding supported.
 */
package com.renvinex.calmate;

import static org.junit.Assert.assertEquals;

import io.flutter.plugin.common.MethodCall;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithFoodStickerPluginOnItsEngine() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AtomicReference<Object> reply = new AtomicReference<>();

        activity.getFlutterEngine().getDartExecutor()
            .send("food_sticker_channel", new MethodCall("isStickerSupported", null), reply::set);

        Map<?, ?> answer = (Map<?, ?>) ((List<?>) reply.get()).get(0);
        assertEquals(Boolean.TRUE, answer.get("supported"));
    }
}
