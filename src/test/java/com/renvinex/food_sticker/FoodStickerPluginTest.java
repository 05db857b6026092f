/*
 * Exercises the food sticker plugin through MainActivity's Flutter engine by sending MethodCalls
 * on food_sticker_channel and decoding the PNG files it writes. Test photos are white 200 x 200
 * images with orange discs, so the sticker's size, transparent corners and colours follow from the
 * disc radius and centres. Each test keeps its inputs and outputs in its own temporary folder.
 */
package com.renvinex.food_sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import com.renvinex.calmate.MainActivity;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FoodStickerPluginTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private BinaryMessenger messenger;

    @Before
    public void startApp() {
        messenger = Robolectric.buildActivity(MainActivity.class).setup().get()
            .getFlutterEngine().getDartExecutor();
    }

    /** Sends a channel call and runs the main looper until its reply comes back. */
    private Object call(String method, Map<String, Object> arguments) throws InterruptedException {
        // Idles the main looper every 25 ms for at most 400 rounds, about 10 seconds, until the
        // reply callback has run. A non-null reply is a list whose first element is returned; a
        // null reply, as for an unknown method, returns null.
        AtomicReference<Object> reply = new AtomicReference<>();
        boolean[] answered = new boolean[1];
        messenger.send("food_sticker_channel", new MethodCall(method, arguments), value -> {
            reply.set(value);
            answered[0] = true;
        });
        for (int i = 0; i < 400 && !answered[0]; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(answered[0]);
        return reply.get() == null ? null : ((List<?>) reply.get()).get(0);
    }

    /** A white 200 x 200 photo with an orange disc at each centre. */
    private String photo(int radius, int... centres) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.rgb(230, 120, 20));
        // Each centre c draws a disc at (c, c): photo(30, 50, 150) gives two separate discs on the
        // diagonal, and photo(0) with no centres stays blank.
        for (int c : centres) {
            new Canvas(bitmap).drawCircle(c, c, radius, paint);
        }
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /**
     * Shadow and outline are off, so the sticker is the bare cut-out of the disc.
     */
    private static Map<String, Object> plain(String imagePath) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("imagePath", imagePath);
        arguments.put("shadowEnabled", false);
        arguments.put("outlineEnabled", false);
        return arguments;
    }

    @Test
    public void extractFoodStickerCutsTheFoodOutWithItsOutlineAndShadow() throws Exception {
        Map<String, Object> arguments = plain(photo(50, 100));
        String output = new File(folder.getRoot(), "sticker.png").getPath();
        arguments.put("outputPath", output);

        Map<?, ?> result = (Map<?, ?>) call("extractFoodSticker", arguments);

        assertEquals(true, result.get("success"));
        assertEquals(output, result.get("path"));
        Bitmap sticker = BitmapFactory.decodeFile(output);
        assertEquals(result.get("width"), sticker.getWidth());
        // Radius 50 makes a 100-pixel disc, so the sticker must be cropped to it within 2 pixels,
        // with a fully transparent corner at (2, 2) and the disc's orange at its centre.
        assertTrue(Math.abs(sticker.getWidth() - 100) <= 2);
        assertEquals(0, Color.alpha(sticker.getPixel(2, 2)));
        assertEquals(Color.rgb(230, 120, 20), sticker.getPixel(sticker.getWidth() / 2, sticker.getHeight() / 2));

        // outlinePx above 0 wins over outlineWidth; the shadow is offset by the outline's width.
        arguments.putAll(Map.of("outlineEnabled", true, "outlineWidth", 3, "outlinePx", 8,
            "shadowEnabled", true, "shadowIntensity", 2));
        result = (Map<?, ?>) call("extractFoodSticker", arguments);
        Bitmap framed = BitmapFactory.decodeFile(output);
        // An 8-pixel outline on each side plus the 8-pixel shadow offset adds 24: for example, a
        // 100-pixel sticker becomes 124.
        assertEquals(sticker.getWidth() + 24, framed.getWidth());
        // x 4 lies inside the left outline band, and y is the sticker's middle moved down by the
        // 8-pixel top band, so the pixel is the white outline.
        assertEquals(Color.WHITE, framed.getPixel(4, 8 + sticker.getHeight() / 2));
        // x is the middle moved by 16, the outline plus the offset, and y sits 3 pixels above the
        // bottom, where only the semi-transparent black shadow shows.
        assertEquals(Color.argb(96, 0, 0, 0), framed.getPixel(16 + sticker.getWidth() / 2, framed.getHeight() - 3));
    }

    @Test
    public void extractFoodStickerInstancesWritesOneFilePerFood() throws Exception {
        Map<String, Object> arguments = plain(photo(30, 50, 150));
        arguments.put("outputDir", folder.getRoot().getPath());

        Map<?, ?> result = (Map<?, ?>) call("extractFoodStickerInstances", arguments);

        assertEquals(2, result.get("count"));
        for (Object instance : (List<?>) result.get("instances")) {
            assertTrue(new File((String) ((Map<?, ?>) instance).get("path")).isFile());
        }
    }

    @Test
    public void failuresAndUnknownMethodsAreAnsweredNotThrown() throws Exception {
        Map<String, Object> arguments = plain(new File(folder.getRoot(), "missing.jpg").getPath());
        arguments.put("outputPath", new File(folder.getRoot(), "out.png").getPath());
        // A missing input file yields success false with a String error, not an exception on the
        // channel.
        Map<?, ?> result = (Map<?, ?>) call("extractFoodSticker", arguments);
        assertEquals(false, result.get("success"));
        assertTrue(result.get("error") instanceof String);

        Map<?, ?> blank = (Map<?, ?>) call("extractFoodStickerInstances", new HashMap<String, Object>() {{
                putAll(plain(photo(0)));
                put("outputDir", folder.getRoot().getPath());
            }});
        // A blank photo holds no food to find, so instance extraction reports success false.
        assertEquals(false, blank.get("success"));

        assertNull(call("cropFoodSticker", null));
    }
}
