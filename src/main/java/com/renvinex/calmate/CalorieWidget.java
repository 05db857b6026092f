/*
 * Builds the calorie home-screen widget from values stored in the "CalWidgetPrefs" preferences.
 * updateWidget reads the stored calories, macros, date and image path, and blanks out data that
 * was not logged today. It loads an optional background photo from a local path or from a cached
 * copy of a remote URL. It then fills a RemoteViews through buildViews, adjusts the height or
 * padding for the host's reported size, and pushes the result. A cache miss downloads the image on
 * a worker thread and calls updateWidget again once the file exists.
 */
package com.renvinex.calmate;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class CalorieWidget extends AppWidgetProvider {

    /**
     * Every instance the host asks to refresh goes through the same static updateWidget, so each
     * id is rebuilt from the current preferences.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * The host reports a new size here, and the size-dependent height or padding in updateWidget
     * has to be recomputed, so the widget is fully rebuilt.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, android.os.Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId);
    }

    /**
     * Static and self-contained, so it can also be called outside the provider callbacks, for
     * example from the download thread's re-post. It always ends with updateAppWidget, even when
     * no bitmap could be loaded yet.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences("CalWidgetPrefs", Context.MODE_PRIVATE);

        // Every value is kept as a string with "--" as the default, and the format helpers treat
        // "--" as missing.
        String target   = prefs.getString("cal_target_calorie",  "--"); // cal_target_calorie  (目标热量)
        String consumed = prefs.getString("cal_can_consumed",    "--"); // cal_can_consumed
        String timeStr  = prefs.getString("cal_consumed_time",   "");   // cal_consumed_time   (yyyy-MM-dd)
        String carb     = prefs.getString("cal_carb",            "--"); // cal_carb
        String protein  = prefs.getString("cal_protein",         "--"); // cal_protein
        String fat      = prefs.getString("cal_fat",             "--"); // cal_fat
        String imagePath= prefs.getString("cal_image_path",      "");   // cal_image_path      (本地绝对路径 或 远程 URL)

        // Reset values to "--" when data is not from today
        if (!isToday(timeStr)) {
            // The target is kept because it is not tied to a day. Only the day's consumption and
            // macros fall back to "--".
            carb = "--"; protein = "--"; fat = "--";
            consumed = "--";
        }
        Log.d("CalorieWidget", "imagePath=" + imagePath);

        // Load background bitmap
        Bitmap bgBitmap = null;
        // An empty path means no photo, and buildViews then shows its no-image branch.
        if (imagePath != null && !imagePath.isEmpty()) {
            if (imagePath.startsWith("http://") || imagePath.startsWith("https://")) {
                // 远程 URL：先从本地缓存读取，缺失则异步下载后重新触发更新
                File cached = getBackgroundFile(context, imagePath);
                // The cache file name depends only on the URL, so a URL that was downloaded before
                // is decoded here on the calling thread without any network access.
                if (cached.exists()) {
                    bgBitmap = loadRotatedBitmap(cached.getAbsolutePath());
                    // A file that decodes to nothing is dropped, so the next update downloads it
                    // again.
                    if (bgBitmap == null) cached.delete();
                } else {
                    // A network call is not made inline. This pass renders without a bitmap, and
                    // the thread fills the cache for the next pass. A failed download is only
                    // logged, so the widget stays imageless until something triggers another
                    // update.
                    new Thread(() -> {
                        try {
                            downloadFile(imagePath, getBackgroundFile(context, imagePath));
                            // The re-run is posted to the main looper so that it runs like the
                            // normal callbacks. It now finds the cached file, which stops the
                            // download from repeating.
                            new Handler(Looper.getMainLooper())
                                    .post(() -> updateWidget(context, appWidgetManager, appWidgetId));
                        } catch (Exception e) {
                            Log.e("CalorieWidget", "download error", e);
                        }
                    }).start();
                }
            } else {
                // 本地绝对路径
                bgBitmap = loadRotatedBitmap(imagePath);
            }
        }
        Log.d("CalorieWidget", "bgBitmap=" + (bgBitmap == null ? "null" : bgBitmap.getWidth() + "x" + bgBitmap.getHeight()));

        // 点击跳转 MainActivity 的 camera 路由
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("com.renvinex.calmate.WIDGET_ACTION");
        intent.putExtra("widgetRoute", "camera");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The request code depends on the widget id. Extras are not part of a PendingIntent's
        // identity, so a shared code with this same action and component would let
        // FLAG_UPDATE_CURRENT overwrite the extras of another widget's intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, appWidgetId + 1000, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Text and visibility are set first, and the size adjustments below then change this same
        // views object before it is sent.
        RemoteViews views = buildViews(context, R.layout.b, bgBitmap, consumed, target, carb, protein, fat, pendingIntent);

        // 针对部分国产系统的 AppWidget 展示做兼容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // vivo 跳过处理
            String brand = Build.BRAND.toLowerCase(Locale.ROOT);
            // On devices whose brand matches this check, the layout height is left as the XML
            // defines it.
            boolean isVivo = brand.contains("vivo");
            if (!isVivo) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                int minW = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH,  0);
                int maxW = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH,  0);
                int minH = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 0);
                int maxH = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 0);
                boolean isLandscape = context.getResources().getConfiguration().orientation
                        == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
                // In portrait the smaller width and the larger height are preferred. In landscape
                // it is the reverse. For example, portrait with minW 150, maxW 200, minH 100 and
                // maxH 180 gives w 150, h 180 and size 150, while landscape gives w 200, h 100 and
                // size 100.
                int w = isLandscape ? (maxW > 0 ? maxW : minW) : (minW > 0 ? minW : maxW);
                int h = isLandscape ? (minH > 0 ? minH : maxH) : (maxH > 0 ? maxH : minH);
                // If either side is unknown (0), a square of 140 dp is used. The brand rules below
                // can then cap that value at minH or multiply it by 1.05, so 140 becomes 147.
                int size = (w > 0 && h > 0) ? Math.min(w, h) : 140;
                // 华为不超过最小高度
                if (brand.equals("huawei") && minH > 0) size = Math.min(size, minH);
                // 荣耀放大到 105%
                if (brand.equals("honor")) size = (int) (size * 1.05f);
                // The size is applied as a height in dp to R.id.i. setViewLayoutHeight is only
                // available from Android S, which is why this whole branch is gated.
                views.setViewLayoutHeight(R.id.i, size, android.util.TypedValue.COMPLEX_UNIT_DIP);
            }
        } else {
            // Before Android S the height cannot be set, so a frame that is taller than it is wide
            // is centred with equal top and bottom padding instead.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            int w = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH,  0);
            int h = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 0);
            if (w <= 0) w = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 0);
            if (w > 0 && h > w) {
                float density = context.getResources().getDisplayMetrics().density;
                // The options are in dp, but the padding is in pixels. For example, w 110, h 170
                // and density 2.75 give (60 / 2) * 2.75 = 82.5, which becomes 82 px on each side.
                int padY = (int) ((h - w) / 2f * density);
                views.setViewPadding(android.R.id.background, 0, padY, 0, padY);
            }
        }

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Pure view construction: it reads no preferences and sets all the text through the format
     * helpers, so any missing value shows as "--".
     */
    public static RemoteViews buildViews(Context context, int layoutId, Bitmap bgBitmap,
                                          String consumed, String target,
                                          String carb, String protein, String fat,
                                          PendingIntent pendingIntent) {
        RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);

        String consumedVal = formatInt(consumed);
        String targetVal   = formatKcal(target);

        // The image branch and the no-image branch make opposite sets of views visible, so exactly
        // one of f or h is shown.
        if (bgBitmap != null) {
            views.setImageViewBitmap(R.id.f, bgBitmap);
            views.setViewVisibility(R.id.f, View.VISIBLE);
            views.setViewVisibility(R.id.g, View.VISIBLE);
            views.setViewVisibility(R.id.h, View.GONE);

            // 小米、红米、POCO 不设置 setClipToOutline
            String brand = Build.BRAND.toLowerCase(Locale.ROOT);
            // The clip-to-outline call is skipped for the brands matched here, and the image is
            // then drawn without being clipped to its outline.
            boolean isXiaomi   = brand.contains("xiaomi") || brand.contains("redmi") || brand.contains("poco");
            if (!isXiaomi) {
                views.setBoolean(R.id.f, "setClipToOutline", true);
            }
        } else {
            views.setViewVisibility(R.id.f, View.GONE);
            views.setViewVisibility(R.id.g, View.GONE);
            views.setViewVisibility(R.id.h, View.VISIBLE);
        }

        views.setTextViewText(R.id.l,  consumedVal);
        views.setTextViewText(R.id.m,  targetVal);
        views.setTextViewText(R.id.p,    formatGrams(carb));
        views.setTextViewText(R.id.E,formatGrams(protein));
        views.setTextViewText(R.id.B,    formatGrams(fat));

        // The same intent is bound to both h and f, so whichever of the two is visible opens the
        // camera route.
        views.setOnClickPendingIntent(R.id.h, pendingIntent);
        views.setOnClickPendingIntent(R.id.f, pendingIntent);
        return views;
    }

    /**
     * Draws src through a clamped BitmapShader into a new ARGB_8888 bitmap of the same size. The
     * pixels outside the rounded rectangle stay transparent, so the corners are cut away.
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

    /** Reads EXIF orientation from [path] and returns a correctly rotated Bitmap. */
    public static Bitmap loadRotatedBitmap(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // inSampleSize 2 halves each dimension, which cuts memory to about a quarter. For example,
        // a 4000x3000 photo decodes as 2000x1500.
        opts.inSampleSize = 2; // decode at half resolution
        Bitmap bmp = BitmapFactory.decodeFile(path, opts);
        // Returns null when the file is missing or cannot be decoded, and the widget then shows
        // its no-image views.
        if (bmp == null) return null;
        try {
            ExifInterface exif = new ExifInterface(path);
            // Only the three pure rotations are handled. Mirrored, transposed or missing tags fall
            // to 0, and the bitmap is returned as decoded.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            int degrees;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:  degrees = 90;  break;
                case ExifInterface.ORIENTATION_ROTATE_180: degrees = 180; break;
                case ExifInterface.ORIENTATION_ROTATE_270: degrees = 270; break;
                default: degrees = 0;
            }
            if (degrees == 0) return bmp;
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // Rotating swaps the sides for 90 and 270 degrees, so the 2000x1500 example becomes
            // 1500x2000. Filtering smooths the resampled pixels.
            return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        } catch (Exception e) {
            Log.e("CalorieWidget", "exif rotation error", e);
            // If the EXIF data cannot be read, the unrotated decode is still used rather than
            // dropping the image.
            return bmp;
        }
    }

    /**
     * Treats null, empty, "0" and "--" as no data. "0.0" counts as valid and is formatted as 0.
     */
    public static boolean isValidValue(String val) {
        return val != null && !val.isEmpty() && !"0".equals(val) && !"--".equals(val);
    }

    /**
     * Truncates toward zero and clamps negatives to 0, so "1234.7" gives "1234" and "-5" gives
     * "0". Text that is not numeric, such as "abc", is shown unchanged.
     */
    public static String formatInt(String val) {
        if (!isValidValue(val)) return "--";
        try {
            return String.valueOf((int) Math.max(0, Double.parseDouble(val)));
        } catch (Exception e) {
            return val;
        }
    }

    public static String formatKcal(String val) {
        if (!isValidValue(val)) return "/-- kcal";
        try {
            double v = Math.max(0, Double.parseDouble(val));
            // Rounds to a whole number and adds the locale's grouping separator. For example,
            // 1234.5 becomes "/1,235 kcal" in an English locale.
            return "/" + String.format(Locale.getDefault(), "%,.0f", v) + " kcal";
        } catch (Exception e) {
            return "/" + val + " kcal";
        }
    }

    /**
     * Same truncation as formatInt with a "g" suffix, so "45.9" gives "45g". Text that is not
     * numeric keeps its text and just gets "g" appended.
     */
    public static String formatGrams(String val) {
        if (!isValidValue(val)) return "--";
        try {
            return String.valueOf((int) Math.max(0, Double.parseDouble(val))) + "g";
        } catch (Exception e) {
            return val + "g";
        }
    }

    /**
     * Compares strings exactly against today's date in the device's current time zone. A value
     * without zero-padding, or in another format, never counts as today.
     */
    public static boolean isToday(String timeStr) {
        if (timeStr == null || timeStr.isEmpty()) return false;
        try {
            java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault());
            String today = sdf.format(new java.util.Date());
            return today.equals(timeStr);
        } catch (Exception e) {
            return false;
        }
    }


    /** Returns the local cache file for a given image URL. */
    public static File getBackgroundFile(Context context, String imageUrl) {
        // The name is built from the URL's hashCode in hex, so the same URL always maps to the
        // same file, and the cache is looked up and written with the same call.
        String name = "calorie_bg_" + Integer.toHexString(imageUrl.hashCode()) + ".img";
        File dir = new File(context.getCacheDir(), "widget_bg");
        // Creates the directory as a side effect, so callers can write to the returned file
        // directly.
        if (!dir.exists()) dir.mkdirs();
        return new File(dir, name);
    }

    /**
     * Blocking download, run only off the main thread in this file. It waits at most 8 s to
     * connect and 15 s between reads, and any failure, or an answer other than 2xx, is thrown to
     * the caller.
     */
    public static void downloadFile(String urlString, File targetFile) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();
        // The bytes go to a file of their own and replace the target only once all have arrived,
        // so a failed download leaves no file behind.
        File partFile = File.createTempFile("calorie_bg_", ".part", targetFile.getParentFile());
        try {
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(15000);
            conn.connect();
            if (conn.getResponseCode() / 100 != 2) throw new IOException("HTTP " + conn.getResponseCode());
            try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(partFile)) {
                // Copies in 8 KB chunks until read returns 0 or -1.
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) > 0) out.write(buf, 0, len);
            }
            if (!partFile.renameTo(targetFile)) throw new IOException("cannot replace " + targetFile);
        } finally {
            partFile.delete();
            conn.disconnect();
        }
        Log.d("CalorieWidget", "downloaded " + urlString + " -> " + targetFile.getAbsolutePath() + " (" + targetFile.length() + " bytes)");
    }
}
