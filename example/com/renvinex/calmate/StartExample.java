package com.renvinex.calmate;

import static com.renvinex.calmate.WidgetHost.context;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;

import androidx.camera.core.ImageProxy;

import camerax.pigeon.SystemServicesManager;

import com.renvinex.calmate.sharingfood.FriendSharingFoodWidget;
import com.renvinex.calmate.sharingfood.MySharingFoodWidget;
import com.renvinex.calmate.sharingfood.SharingComparisonWidget;
import com.renvinex.calmate.sharingfood.SharingFoodData;
import com.renvinex.calmate.sharingfood.WidgetRefresher;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sharingserver.SharingServer;
import work.WorkScheduler;

/**
 * Starts the app as a launcher would: MainActivity with its Flutter engine, each widget placed on
 * the home screen and drawn to target/example/*.png, one sharing refresh against the sharing
 * server stand-in, one food sticker extraction and two camerax calls over their channels.
 * Run with: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    private static final File OUT = new File("target/example");

    @Test
    public void start() throws Exception {
        OUT.mkdirs();
        BinaryMessenger messenger = Robolectric.buildActivity(MainActivity.class).setup().get()
            .getFlutterEngine().getDartExecutor();

        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            .format(new Date(System.currentTimeMillis() - 10 * 3_600_000L));
        context().getSharedPreferences("CalWidgetPrefs", Context.MODE_PRIVATE).edit()
            .putString("cal_target_calorie", "2000").putString("cal_can_consumed", "1234")
            .putString("cal_consumed_time", new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date()))
            .putString("cal_carb", "150").putString("cal_protein", "60").putString("cal_fat", "45")
            .putInt("qds_status", 1).putString("qds_start_time", now).putInt("qds_duration", 16)
            .commit();

        try (SharingServer server = new SharingServer("example-token")) {
            server.putWidget("mine", payload(server, "record", 521, "Noodles"));
            server.putWidget("friend", payload(server, "record", 320, "Salad"));
            context().getSharedPreferences("sharing_food", Context.MODE_PRIVATE).edit()
                .putString("credentials", new JSONObject().put("session", "example-session")
                    .put("apiBase", server.apiBase()).put("token", "example-token").toString())
                .commit();

            for (Class<?> widget : Arrays.asList(CalorieWidget.class, FastingWidget.class,
                    QuickActionWidget.class, MySharingFoodWidget.class,
                    FriendSharingFoodWidget.class, SharingComparisonWidget.class)) {
                int id = WidgetHost.place(widget);
                awaitRefreshes();
                System.out.println(widget.getSimpleName() + ": " + draw(widget.getSimpleName(), WidgetHost.view(id)));
            }

            System.out.println("refresh of mine: " + WidgetRefresher.refreshOwner(context(), "mine", false)
                .get(30, TimeUnit.SECONDS).getOutputData().getKeyValueMap());
        }

        Map<String, Object> sticker = new HashMap<>();
        sticker.put("imagePath", photo());
        sticker.put("outputPath", new File(OUT, "sticker.png").getAbsolutePath());
        Map<?, ?> extracted = (Map<?, ?>) call(messenger, "food_sticker_channel",
            new MethodCall("extractFoodSticker", sticker));
        System.out.println("extractFoodSticker: " + extracted + "\n  sticker at " + extracted.get("path"));

        byte[] y = {1, 2, 3, 4, 5, 6, 7, 8};
        Object nv21 = call(messenger, "dev.flutter.pigeon.camera_android_camerax.ImageProxyUtils.getNv21Buffer",
            Arrays.asList(4L, 2L, Arrays.asList(plane(y, 4, 1), plane(new byte[] {10, 11}, 2, 1),
                plane(new byte[] {20, 21}, 2, 1))));
        System.out.println("getNv21Buffer: " + Arrays.toString((byte[]) nv21));
        System.out.println("getTempFilePath: " + call(messenger,
            "dev.flutter.pigeon.camera_android_camerax.SystemServicesManager.getTempFilePath",
            Arrays.asList(new SystemServicesManager(), "photo", ".jpg")));
    }

    private static String payload(SharingServer server, String state, int calories, String meal)
            throws Exception {
        return new JSONObject().put("date", SharingFoodData.today()).put("state", state)
            .put("user", new JSONObject().put("avatar", server.putImage(meal + "-avatar.png", png(Color.rgb(66, 165, 245))))
                .put("nickname", "Ann"))
            .put("food_calories", calories)
            .put("latest_record", new JSONObject().put("name", meal).put("calories", calories)
                .put("meal_type", 2).put("sticker_url", server.putImage(meal + ".png", png(Color.rgb(255, 112, 67))))
                .put("image_url", ""))
            .toString();
    }

    private static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void awaitRefreshes() throws InterruptedException {
        WorkScheduler scheduler = WorkScheduler.getInstance(context());
        for (int i = 0; i < 300 && (scheduler.isScheduled("cal_sharing_food_mine")
                || scheduler.isScheduled("cal_sharing_food_friend")); i++) {
            Thread.sleep(50);
        }
    }

    /** Lays the widget's view out at 540 x 540 px and writes it as a PNG. */
    private static String draw(String name, View view) throws IOException {
        view.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 540, 540);
        Bitmap bitmap = Bitmap.createBitmap(540, 540, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return save(bitmap, name + ".png");
    }

    private static String photo() throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.rgb(230, 120, 20));
        new Canvas(bitmap).drawCircle(160, 120, 70, paint);
        return save(bitmap, "photo.png");
    }

    /** Writes the bitmap as a PNG under target/example and returns its path. */
    private static String save(Bitmap bitmap, String fileName) throws IOException {
        File file = new File(OUT, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private static ImageProxy.PlaneProxy plane(byte[] bytes, int rowStride, int pixelStride) {
        return new ImageProxy.PlaneProxy() {
            @Override public ByteBuffer getBuffer() { return ByteBuffer.wrap(bytes); }
            @Override public int getRowStride() { return rowStride; }
            @Override public int getPixelStride() { return pixelStride; }
        };
    }

    /** Sends one message as Dart would and runs the main looper until its reply arrives. */
    private static Object call(BinaryMessenger messenger, String channel, Object message)
            throws InterruptedException {
        Object[] reply = new Object[1];
        boolean[] answered = new boolean[1];
        messenger.send(channel, message, value -> {
            reply[0] = value;
            answered[0] = true;
        });
        for (int i = 0; i < 400 && !answered[0]; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return reply[0] == null ? null : ((List<?>) reply[0]).get(0);
    }
}
