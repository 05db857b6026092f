/*
 * Builds the fasting home-screen widget from fasting state stored in the "CalWidgetPrefs"
 * preferences. updateWidget works out the elapsed time since the stored start, picks stage images
 * from fixed hour thresholds, and asks FastingRingRenderer for a ring bitmap. It then fills a
 * RemoteViews with a live chronometer and a completion marker. While a fast runs, each update sets
 * one alarm for the next segment hour or the end of the fast. That alarm broadcasts
 * STAGE_CHANGE_ACTION, onReceive refreshes every instance, and the refresh schedules the following
 * alarm, forming a chain. The chain stops when no future point remains, the fast is not running,
 * or the last instance is deleted.
 */
package com.renvinex.calmate;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.RemoteViews;

import render.FastingRingRenderer;

import java.util.Locale;

/**
 * 断食状态小组件
 */
public class FastingWidget extends AppWidgetProvider {

    /**
     * The action of the alarm broadcast that wakes onReceive at each stage boundary.
     */
    public static final String STAGE_CHANGE_ACTION = "com.renvinex.calmate.FASTING_STAGE_CHANGE";

    /**
     * Fallback segment hours, in hours since the start. They match the thresholds in
     * getStageBackground and getStageIcon.
     */
    public static final int[] DEFAULT_SEGMENTS = {3, 9, 11, 14, 16};

    /**
     * Each refresh also reschedules or cancels the stage alarm, so a plain host update keeps the
     * alarm chain in step.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // super runs first so the standard widget broadcasts still reach onUpdate and the other
        // callbacks. The custom action refreshes every placed instance, because the alarm is
        // shared and not tied to one id.
        if (STAGE_CHANGE_ACTION.equals(intent.getAction())) {
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            ComponentName cn = new ComponentName(context, FastingWidget.class);
            int[] ids = mgr.getAppWidgetIds(cn);
            for (int id : ids) {
                updateWidget(context, mgr, id);
            }
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, android.os.Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        ComponentName cn = new ComponentName(context, FastingWidget.class);
        int[] remaining = mgr.getAppWidgetIds(cn);
        // The alarm is only cancelled when no instances remain, since any remaining widget still
        // relies on it.
        if (remaining.length == 0) {
            cancelAlarm(context);
        }
    }

    public static void updateWidget(Context context, AppWidgetManager mgr, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences("CalWidgetPrefs", Context.MODE_PRIVATE);

        // Only status 1 is treated as a running fast, and every other value renders the idle
        // state. The duration is in hours and defaults to 8.
        int status = prefs.getInt("qds_status", 0);
        String startTimeStr = prefs.getString("qds_start_time", "");
        int duration = prefs.getInt("qds_duration", 8);
        String segmentsStr = prefs.getString("qds_time_segments", "[3,9,11,14,16]");

        int[] segments = parseSegments(segmentsStr, duration);

        long startMs = 0;
        long elapsedSecs = 0;

        // A start time that cannot be parsed leaves startMs at 0, and the fast is then shown as
        // not running.
        if (status == 1 && startTimeStr != null && !startTimeStr.isEmpty()) {
            startMs = parseStartTime(startTimeStr);
            if (startMs > 0) {
                // Clamped so that a start time in the future counts as 0 elapsed rather than a
                // negative value.
                elapsedSecs = Math.max(0, (System.currentTimeMillis() - startMs) / 1000);
            }
        }

        int imgRes = getStageBackground(status, elapsedSecs);
        int stageIcon = getStageIcon(status, elapsedSecs);
        boolean isRunning = status == 1 && startMs > 0;
        long elapsedHours = elapsedSecs / 3600;
        // Whole hours are compared. With duration 16, the fast is completed at 16 h 0 min but not
        // at 15 h 59 min.
        boolean isCompleted = isRunning && elapsedHours >= duration;

        float density = context.getResources().getDisplayMetrics().density;
        // The side is 160 dp in pixels, capped at 480. For example, density 2.75 gives 440.
        Bitmap ring = FastingRingRenderer.createRingBitmap(context, Math.min(480, (int) (density * 160)), elapsedSecs, duration, segments);

        Bitmap bgBitmap = null;
        Bitmap stageBg = BitmapFactory.decodeResource(context.getResources(), imgRes);
        if (stageBg != null) {
            int stageSize = Math.min(stageBg.getWidth(), stageBg.getHeight());
            // The corner radius is 15% of the shorter side, so a 200 px image gets 30 px corners.
            bgBitmap = roundCorners(stageBg, stageSize * 0.15f);
        }

        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("com.renvinex.calmate.WIDGET_ACTION");
        intent.putExtra("widgetRoute", "qdsDetail");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Uses the widget id as the request code so each instance keeps its own PendingIntent and
        // its route extra.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, appWidgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        RemoteViews views = buildViews(context, R.layout.d, bgBitmap,
                imgRes, stageIcon, ring, isRunning, isCompleted, startMs, pendingIntent);

        // 针对部分国产系统的 AppWidget 展示做兼容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // vivo 跳过处理
            String brand = Build.BRAND.toLowerCase(Locale.ROOT);
            boolean isVivo = brand.contains("vivo");
            if (!isVivo) {
                Bundle options = mgr.getAppWidgetOptions(appWidgetId);
                int minW = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH,  0);
                int maxW = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH,  0);
                int minH = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 0);
                int maxH = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 0);
                boolean isLandscape = context.getResources().getConfiguration().orientation
                        == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
                // This is the same square-size rule as the calorie widget: portrait prefers minW
                // and maxH, landscape prefers maxW and minH, and the fallback is 140 dp, here
                // applied to R.id.u.
                int w = isLandscape ? (maxW > 0 ? maxW : minW) : (minW > 0 ? minW : maxW);
                int h = isLandscape ? (minH > 0 ? minH : maxH) : (maxH > 0 ? maxH : minH);
                int size = (w > 0 && h > 0) ? Math.min(w, h) : 140;
                // 华为不超过最小高度
                if (brand.equals("huawei") && minH > 0) size = Math.min(size, minH);
                // 荣耀放大到 105%
                if (brand.equals("honor")) size = (int) (size * 1.05f);
                views.setViewLayoutHeight(R.id.u, size, android.util.TypedValue.COMPLEX_UNIT_DIP);
            }
        } else {
            Bundle options = mgr.getAppWidgetOptions(appWidgetId);
            int w = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH,  0);
            int h = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 0);
            if (w <= 0) w = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 0);
            if (w > 0 && h > w) {
                // 30 dp of excess on each side at density 2.75 gives 82 px.
                int padY = (int) ((h - w) / 2f * density);
                views.setViewPadding(android.R.id.background, 0, padY, 0, padY);
            }
        }

        mgr.updateAppWidget(appWidgetId, views);

        // Runs after the view is pushed, so the alarm always follows the state that was just
        // shown.
        if (isRunning) {
            scheduleNextAlarm(context, startMs, duration, segments);
        } else {
            cancelAlarm(context);
        }
    }

    /**
     * Fills t with bgBitmap, or with the bgRes resource when bgBitmap is null. It also sets w and
     * s, and toggles the running and completed views.
     */
    public static RemoteViews buildViews(Context context, int layoutId, Bitmap bgBitmap,
                                          int bgRes, int stageIconRes,
                                          Bitmap ringBitmap,
                                          boolean isRunning, boolean isCompleted,
                                          long startMs, PendingIntent pendingIntent) {
        RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);

        if (bgBitmap != null) {
            views.setImageViewBitmap(R.id.t, bgBitmap);
        } else {
            views.setImageViewResource(R.id.t, bgRes);
        }

        views.setImageViewResource(R.id.w, stageIconRes);
        views.setImageViewBitmap(R.id.s, ringBitmap);

        if (isRunning) {
            views.setViewVisibility(R.id.v, View.GONE);
            views.setViewVisibility(R.id.r, View.VISIBLE);
            views.setViewVisibility(R.id.y, View.VISIBLE);
            // The base maps the wall-clock start onto the elapsedRealtime clock, so a fast started
            // 90 minutes ago gives base = elapsedRealtime - 5,400,000 and the chronometer shows
            // 1:30:00, counting on its own between updates.
            long elapsedMs = System.currentTimeMillis() - startMs;
            long baseMs = SystemClock.elapsedRealtime() - elapsedMs;
            views.setChronometer(R.id.y, baseMs, null, true);
        } else {
            views.setViewVisibility(R.id.v, View.VISIBLE);
            views.setViewVisibility(R.id.r, View.GONE);
            views.setViewVisibility(R.id.y, View.GONE);
        }

        // Shown only while running and once the whole-hour duration has been reached.
        views.setViewVisibility(R.id.x, isCompleted ? View.VISIBLE : View.GONE);

        // 点击断食图标: 无论进行中还是未断食都跳转断食详情
        views.setOnClickPendingIntent(R.id.t, pendingIntent);

        return views;
    }

    /**
     * Thresholds are fixed at 3, 9, 11, 14 and 16 hours regardless of the stored segments. For
     * example, 37,800 s is 10 h, which falls below 11 and returns l.
     */
    public static int getStageBackground(int status, long elapsedSecs) {
        if (status != 1 || elapsedSecs <= 0) {
            return R.drawable.i;
        }
        long h = elapsedSecs / 3600;
        if (h < 3) return R.drawable.j;
        if (h < 9) return R.drawable.k;
        if (h < 11) return R.drawable.l;
        if (h < 14) return R.drawable.m;
        if (h < 16) return R.drawable.n;
        return R.drawable.o;
    }

    /**
     * Uses the same thresholds and idle rule as getStageBackground, so the icon and the background
     * always change together.
     */
    public static int getStageIcon(int status, long elapsedSecs) {
        if (status != 1 || elapsedSecs <= 0) {
            return R.drawable.v;
        }
        long h = elapsedSecs / 3600;
        if (h < 3) return R.drawable.p;
        if (h < 9) return R.drawable.q;
        if (h < 11) return R.drawable.r;
        if (h < 14) return R.drawable.s;
        if (h < 16) return R.drawable.t;
        return R.drawable.u;
    }

    public static int[] parseSegments(String segmentsStr, int maxHours) {
        try {
            org.json.JSONArray arr = new org.json.JSONArray(segmentsStr);
            java.util.List<Integer> list = new java.util.ArrayList<>();
            for (int i = 0; i < arr.length(); i++) {
                int v = arr.getInt(i);
                // Keeps only hours in (0, maxHours] in their stored order. For example,
                // "[3,9,11,14,16]" with duration 12 gives [3,9,11].
                if (v > 0 && v <= maxHours) list.add(v);
            }
            int[] result = new int[list.size()];
            for (int i = 0; i < list.size(); i++) result[i] = list.get(i);
            return result;
        } catch (Exception e) {
            java.util.List<Integer> list = new java.util.ArrayList<>();
            for (int s : DEFAULT_SEGMENTS) {
                if (s <= maxHours) list.add(s);
            }
            int[] result = new int[list.size()];
            for (int i = 0; i < list.size(); i++) result[i] = list.get(i);
            return result;
        }
    }

    public static long parseStartTime(String str) {
        try {
            java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault());
            java.util.Date d = sdf.parse(str);
            // Parsed in the device's current time zone, and 0 on any failure. Callers treat 0 as a
            // missing start.
            return d != null ? d.getTime() : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Same clamped-shader rounding as CalorieWidget.roundCorners, leaving transparent corners.
     */
    public static Bitmap roundCorners(Bitmap src, float radiusPx) {
        int w = src.getWidth(), h = src.getHeight();
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, w, h), radiusPx, radiusPx, paint);
        return output;
    }

    /**
     * The intent and request code are fixed, so every call yields an equal PendingIntent. A new
     * alarm therefore replaces the previous one, and cancelAlarm can cancel it.
     */
    public static PendingIntent getStagePendingIntent(Context context) {
        Intent intent = new Intent(context, FastingWidget.class);
        intent.setAction(STAGE_CHANGE_ACTION);
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void scheduleNextAlarm(Context context, long startMs, int duration, int[] segments) {
        long nowMs = System.currentTimeMillis();
        long elapsedSecs = Math.max(0, (nowMs - startMs) / 1000);

        // 取下一个阶段节点或结束时间中最早的未来时刻
        long nextMs = -1;
        for (int s : segments) {
            if (s > duration) continue;
            // The multiplication is done in long to avoid int overflow. For example, start T,
            // segments [3,9,11,14,16] and now at T+10h give candidates at 11 h, 14 h and 16 h, and
            // the earliest, 11 h, is chosen.
            long triggerMs = startMs + s * 3600000L;
            if (triggerMs > nowMs && (nextMs < 0 || triggerMs < nextMs)) {
                nextMs = triggerMs;
            }
        }
        long endMs = startMs + duration * 3600000L;
        // The end time also counts as a candidate, so the completion state is refreshed even when
        // no segment equals the duration.
        if (endMs > nowMs && (nextMs < 0 || endMs < nextMs)) {
            nextMs = endMs;
        }

        // With nothing in the future, such as at T+16h30 for a 16 h fast, no alarm is set and the
        // chain ends.
        if (nextMs < 0) return;

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = getStagePendingIntent(context);
        // From Android S, exact alarms need permission. Without it an inexact alarm is used, so
        // the stage change may be shown later than the boundary.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (am.canScheduleExactAlarms()) {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextMs, pi);
            } else {
                am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextMs, pi);
            }
        } else {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextMs, pi);
        }
    }

    public static void cancelAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(getStagePendingIntent(context));
    }
}
