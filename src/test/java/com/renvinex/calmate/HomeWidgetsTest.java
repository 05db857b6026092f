/*
 * Drives the home-screen widget providers through WidgetHost under Robolectric and checks what
 * each one draws, schedules and launches. Each test first writes the values a provider reads into
 * the CalWidgetPrefs shared preferences. It then places the widget, which delivers
 * APPWIDGET_UPDATE and idles the main looper, and reads the resulting view or the shadow alarm
 * manager. Clicks are checked through the next activity start the shadow application records. The
 * fasting test moves the stored start time between broadcasts to walk the alarm chain.
 */
package com.renvinex.calmate;

import static com.renvinex.calmate.WidgetHost.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class HomeWidgetsTest {
    private static final long HOUR = 3_600_000L;

    /**
     * Clicks the view and takes the activity start it records; the intent must target MainActivity
     * with the widget action and carry route under widgetRoute. getNextStartedActivity consumes
     * that start, so consecutive calls each check only their own click.
     */
    private static void assertOpensMainActivity(View target, String route) {
        target.performClick();
        Intent started = shadowOf((Application) context()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("com.renvinex.calmate.WIDGET_ACTION", started.getAction());
        assertEquals(route, started.getStringExtra("widgetRoute"));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Records an active fast (status 1, duration 16) beginning at start; the stored text keeps
     * only whole seconds, which is why the alarm checks truncate start to seconds.
     */
    private static void startFast(long start) {
        context().getSharedPreferences("CalWidgetPrefs", Context.MODE_PRIVATE).edit()
            .putInt("qds_status", 1)
            .putString("qds_start_time",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(start)))
            .putInt("qds_duration", 16)
            .commit();
    }

    @Test
    public void calorieWidgetShowsTodaysValuesAndOpensTheCamera() {
        // Stamps the stored values with today's date as yyyy-MM-dd, beside the target, carbs,
        // protein and fat kept as strings.
        context().getSharedPreferences("CalWidgetPrefs", Context.MODE_PRIVATE).edit()
            .putString("cal_target_calorie", "2000")
            .putString("cal_can_consumed", "1234")
            .putString("cal_consumed_time", new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date()))
            .putString("cal_carb", "150")
            .putString("cal_protein", "60")
            .putString("cal_fat", "45")
            .commit();

        View view = WidgetHost.view(WidgetHost.place(CalorieWidget.class));

        assertEquals("1234", text(view, R.id.l));
        // The target 2000 is shown with grouped thousands, as /2,000 kcal.
        assertEquals("/2,000 kcal", text(view, R.id.m));
        assertEquals("150g", text(view, R.id.p));
        assertEquals("60g", text(view, R.id.E));
        assertEquals("45g", text(view, R.id.B));
        assertOpensMainActivity(view.findViewById(R.id.h), "camera");
    }

    @Test
    public void calorieWidgetKeepsNoBrokenBackgroundInItsCache() throws Exception {
        // The picture has moved to https, which a download from http does not follow.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Port 0 let the system pick a free port, read back below; every path answers with a 302
        // to an https address and a short body.
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Location", "https://localhost/bg.jpg");
            exchange.sendResponseHeaders(302, 0);
            exchange.getResponseBody().write("moved".getBytes());
            exchange.close();
        });
        server.start();
        String url = "http://localhost:" + server.getAddress().getPort() + "/bg.jpg";
        File cached = CalorieWidget.getBackgroundFile(context(), url);
        try {
            // The failed download must throw IOException and leave nothing at the cache path,
            // which is checked once the server has stopped.
            assertThrows(IOException.class, () -> CalorieWidget.downloadFile(url, cached));
        } finally {
            server.stop(0);
        }
        assertFalse(cached.exists());

        // A file that decodes to nothing does not stay to stop later downloads.
        Files.write(cached.toPath(), "moved".getBytes());
        // With undecodable bytes already in the cache file and its URL stored as the image path,
        // placing the widget must delete that file.
        context().getSharedPreferences("CalWidgetPrefs", Context.MODE_PRIVATE).edit()
            .putString("cal_image_path", url).commit();
        WidgetHost.place(CalorieWidget.class);
        assertFalse(cached.exists());
    }

    @Test
    public void fastingWidgetKeepsItsStageAlarmChain() {
        // Ten hours in, the next stage alarm is due at the 11th hour. With HOUR as 3,600,000 ms,
        // start / 1000 * 1000 drops the milliseconds the stored text loses, so a start at
        // 08:00:00.750 gives an alarm at 19:00:00.
        long start = System.currentTimeMillis() - 10 * HOUR;
        startFast(start);
        ShadowAlarmManager alarms = shadowOf(context().getSystemService(AlarmManager.class));

        int id = WidgetHost.place(FastingWidget.class);
        View view = WidgetHost.view(id);
        assertNotNull(((ImageView) view.findViewById(R.id.t)).getDrawable());
        assertEquals(start / 1000 * 1000 + 11 * HOUR, alarms.peekNextScheduledAlarm().getTriggerAtMs());

        // The alarm fires past the 11th hour (the fast moved back instead of the clock forward):
        // every instance redraws and the 14th hour is next.
        start -= HOUR + 60_000;
        // Moving start back by one hour and one minute puts the fast at 11 h 1 min, so after the
        // stage broadcast the alarm must move on to the 14th hour from the new start.
        startFast(start);
        WidgetHost.send(new Intent(FastingWidget.STAGE_CHANGE_ACTION)
            .setClass(context(), FastingWidget.class));
        assertEquals(start / 1000 * 1000 + 14 * HOUR, alarms.peekNextScheduledAlarm().getTriggerAtMs());

        // Removing the only instance sends APPWIDGET_DELETED and then APPWIDGET_DISABLED, after
        // which no alarm may remain.
        WidgetHost.remove(FastingWidget.class, id);
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void fastingWidgetSetsNoAlarmWhenTheFastIsStopped() {
        // Status 0 marks the fast as stopped, so placement must schedule no alarm at all.
        context().getSharedPreferences("CalWidgetPrefs", Context.MODE_PRIVATE).edit()
            .putInt("qds_status", 0).commit();
        WidgetHost.place(FastingWidget.class);
        assertNull(shadowOf(context().getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
    }

    @Test
    public void quickActionButtonsEachOpenTheirRoute() {
        View view = WidgetHost.view(WidgetHost.place(QuickActionWidget.class));

        assertOpensMainActivity(view.findViewById(R.id.chat_button), "chat");
        assertOpensMainActivity(view.findViewById(R.id.camera_button), "camera");
        assertOpensMainActivity(view.findViewById(R.id.drinking_button), "drinking");
        assertOpensMainActivity(view.findViewById(R.id.weight_button), "weight");
        assertOpensMainActivity(view.findViewById(R.id.sports_button), "sports");
    }
}
