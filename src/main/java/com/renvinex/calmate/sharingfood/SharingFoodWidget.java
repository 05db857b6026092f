/*
 * Renders the food-sharing home-screen widgets from a JSON snapshot kept by SharingFoodRepository,
 * with each concrete subclass choosing the "mine" or friend variant through getWidgetType.
 * Provider callbacks funnel into performUpdate or handleRemoval, which read the stored snapshot
 * and pass it to updateWidgets. updateWidgets can load and scale avatar and food bitmaps first,
 * then, under SharingFoodRepository.LOCK, renders only if the snapshot still matches the stored
 * one, and only then stores the bitmaps in the shared imageCache. buildSizedViews turns each
 * widget's reported options into a square size, and buildViews fills the RemoteViews for that
 * size.
 */
package com.renvinex.calmate.sharingfood;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.renvinex.calmate.MainActivity;
import com.renvinex.calmate.R;

import java.util.Locale;

import org.json.JSONObject;

public abstract class SharingFoodWidget extends AppWidgetProvider {
    /**
     * Shared by both provider variants and guarded by synchronizing on the cache itself. It holds
     * at most 8 entries keyed by type, session and ticket joined with colons, so each new snapshot
     * identity gets its own slot and the least recently used slot is evicted.
     */
    public static final LruCache<String, CachedImages> imageCache = new LruCache<>(8);

    /**
     * Bitmap pair stored under one cache key; either field may be null, and buildViews then falls
     * back to drawable resources.
     */
    public static final class CachedImages {
        public Bitmap avatar;
        public Bitmap foodImage;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        // A routine update passes forceRender false through to WidgetRefresher.requestUpdate.
        performUpdate(context, false);
    }

    @Override
    public void onAppWidgetOptionsChanged(
        Context context,
        AppWidgetManager manager,
        int appWidgetId,
        Bundle newOptions
    ) {
        // A resize changes the square size computed in buildSizedViews, so the refresh request is
        // forced.
        performUpdate(context, true);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Deleting one instance and disabling the last one share one path, because handleRemoval
        // decides for itself whether anything is left.
        handleRemoval(context);
    }

    @Override
    public void onDisabled(Context context) {
        handleRemoval(context);
    }

    public abstract String getWidgetType();

    /**
     * Maps meal_type values 1 through 4 to icons; any other value, including the 0 that optInt
     * returns for a missing field, gets the default icon.
     */
    public static int getMealIconRes(int mealType) {
        switch (mealType) {
            case 1: return R.drawable.E;
            case 2: return R.drawable.I;
            case 3: return R.drawable.F;
            case 4: return R.drawable.L;
            default: return R.drawable.M;
        }
    }

    public static Class<?> getProviderClass(String type) {
        // Any type other than exactly "mine" resolves to the friend provider, and a null type
        // throws.
        return type.equals("mine")
            ? MySharingFoodWidget.class
            : FriendSharingFoodWidget.class;
    }

    public static boolean hasWidgets(Context context, String type) {
        // Also true when only comparison widgets are placed, so snapshot state is not cleared and
        // updateWidgets keeps rendering while any comparison widget exists.
        return getWidgetIds(context, type).length > 0
            || SharingComparisonWidget.hasWidgets(context);
    }

    public static int[] getWidgetIds(Context context, String type) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        return manager.getAppWidgetIds(new ComponentName(context, getProviderClass(type)));
    }

    /**
     * Renders at once from the stored snapshot without reloading images, then asks WidgetRefresher
     * for a refresh; exceptions are logged rather than thrown back into the provider callback.
     */
    public final void performUpdate(Context context, boolean forceRender) {
        try {
            refreshWidgets(context, getWidgetType());
            WidgetRefresher.refreshSharedSurfaces(context);
            WidgetRefresher.requestUpdate(context, getWidgetType(), forceRender);
        } catch (Exception e) {
            SharingLogger.logError(context, "provider.update", getWidgetType(), e);
        }
    }

    public final void handleRemoval(Context context) {
        try {
            // Per-type state and the stored snapshot are cleared only when no widget of this type
            // and no comparison widget remains.
            if (!hasWidgets(context, getWidgetType())) {
                WidgetRefresher.clearWidgetState(context, getWidgetType());
                new SharingFoodRepository(context).clearSnapshot(getWidgetType());
            }
            WidgetRefresher.refreshSharedSurfaces(context);
        } catch (Exception e) {
            SharingLogger.logError(context, "provider.remove", getWidgetType(), e);
        }
    }

    public static void clearCache() {
        synchronized (imageCache) {
            imageCache.evictAll();
        }
    }

    public static Bitmap getCachedBitmap(String type, JSONObject snapshot) {
        // Must build exactly the same key as updateWidgets; otherwise every lookup misses.
        String key = type
            + ":"
            + snapshot.optString("session")
            + ":"
            + snapshot.optString("ticket");
        synchronized (imageCache) {
            CachedImages cached = imageCache.get(key);
            return cached == null ? null : cached.avatar;
        }
    }

    public static void updateWidgets(
        Context context,
        String type,
        JSONObject snapshot,
        boolean refreshImages
    ) throws SharingFoodData.Failure, InterruptedException {
        // With no placed widgets, nothing is loaded or rendered.
        if (!hasWidgets(context, type)) return;
        // A missing status reads as "empty", which buildViews treats as none of the special
        // statuses and shows the default title.
        String status = snapshot.optString("status", "empty");
        String key = type
            + ":"
            + snapshot.optString("session")
            + ":"
            + snapshot.optString("ticket");
        CachedImages cached;
        synchronized (imageCache) {
            // Without refreshImages the bitmaps cached for this key are reused, and cached stays
            // null on a miss.
            cached = imageCache.get(key);
        }
        if (refreshImages) {
            // A fresh entry replaces the old one, so it holds a food image only when status is
            // record and the snapshot has a latest_record.
            cached = new CachedImages();
            JSONObject record = snapshot.optJSONObject("latest_record");
            if (status.equals("record") && record != null) {
                BitmapUtils.BitmapResult result = BitmapUtils.loadRecordImage(context, record);
                Bitmap image = result.bitmap;
                // Images the loader already resized skip a second pass; the rest go through
                // scaleBitmap with 240.
                if (image != null && !result.resized) {
                    image = BitmapUtils.scaleBitmap(image, 240, true);
                }
                cached.foodImage = image;
            }
            // The avatar loads for every status; a failed load leaves it null, so the default
            // avatar drawable is shown.
            Bitmap avatar = BitmapUtils.loadImage(
                context,
                snapshot.optString("avatar_url"),
                "avatar",
                96
            );
            cached.avatar = avatar == null ? null : BitmapUtils.scaleBitmap(avatar, 96, false);
        }
        SharingFoodRepository repository = new SharingFoodRepository(context);
        // Images load outside this lock. Inside it, the snapshot is compared as a string with the
        // stored one; a mismatch means a newer snapshot replaced it, so this render and its
        // bitmaps are dropped.
        synchronized (SharingFoodRepository.LOCK) {
            JSONObject currentSnapshot = repository.getSnapshot(type);
            if (!currentSnapshot.toString().equals(snapshot.toString())) return;
            // Record snapshots must also pass the repository's check on session, type, ticket and
            // date.
            if (status.equals("record") && !repository.isRecordCurrent(
                snapshot.optString("session"),
                type,
                snapshot.optString("ticket"),
                snapshot.optString("date")
            )) return;
            // The cache is written only after both checks pass, so bitmaps from a stale snapshot
            // never enter it.
            if (cached != null) {
                synchronized (imageCache) {
                    imageCache.put(key, cached);
                }
            }
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // Each widget is built with its own options, so differently sized instances get
            // different layouts.
            for (int appWidgetId : getWidgetIds(context, type)) {
                manager.updateAppWidget(
                    appWidgetId,
                    buildViewsForWidget(context, type, snapshot, cached, appWidgetId)
                );
            }
            SharingComparisonWidget.refreshWidgets(context);
        }
    }

    public static void refreshWidgets(Context context, String type)
        throws SharingFoodData.Failure {
        // Comparison widgets refresh first, and updateWidgets refreshes them again after a
        // successful render.
        SharingComparisonWidget.refreshWidgets(context);
        try {
            SharingFoodRepository repository = new SharingFoodRepository(context);
            updateWidgets(context, type, repository.getSnapshot(type), false);
        } catch (InterruptedException e) {
            // The interrupt flag is restored before the exception is converted, so callers further
            // up can still see the cancellation.
            Thread.currentThread().interrupt();
            throw new SharingFoodData.Failure("SharingFood.cancelled", 1, "render", e);
        }
    }

    public static RemoteViews buildViewsForWidget(
        Context context,
        String type,
        JSONObject snapshot,
        CachedImages images,
        int appWidgetId
    ) throws SharingFoodData.Failure {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // The host's per-widget options supply the sizes that buildSizedViews turns into a square.
        Bundle options = manager.getAppWidgetOptions(appWidgetId);
        return buildSizedViews(context, type, snapshot, images, appWidgetId, options);
    }

    public static RemoteViews buildViews(
        Context context,
        String type,
        JSONObject snapshot,
        CachedImages images,
        int appWidgetId,
        int widgetWidthDp
    ) throws SharingFoodData.Failure {
        // widgetWidthDp of 0 means the width is unknown, and the sizing below then assumes 158.
        String status = snapshot.optString("status", "empty");
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.i);
        // Tighter padding (6dp instead of 10dp) on narrow widgets.
        int padding = Math.round(
            (widgetWidthDp > 0 && widgetWidthDp < 130 ? 6 : 10)
                * context.getResources().getDisplayMetrics().density
        );
        views.setViewPadding(R.id.Q, padding, padding, padding, padding);
        boolean mine = type.equals("mine");
        boolean record = status.equals("record");
        boolean failed = status.equals("failed");
        boolean loggedOut = status.equals("loggedOut");

        // Each pair of views shows exactly one member, chosen by whether this is the "mine"
        // variant.
        views.setViewVisibility(R.id.I, mine ? View.GONE : View.VISIBLE);
        views.setViewVisibility(R.id.J, mine ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.R, mine ? View.GONE : View.VISIBLE);
        views.setViewVisibility(R.id.S, mine ? View.VISIBLE : View.GONE);
        int avatarView = mine ? R.id.J : R.id.I;
        if (images != null && images.avatar != null) {
            views.setImageViewBitmap(avatarView, images.avatar);
        } else {
            views.setImageViewResource(avatarView, R.drawable.D);
        }

        views.setImageViewResource(
            R.id.L,
            record ? R.drawable.G : R.drawable.H
        );
        // Failed and logged-out statuses show "--" instead of any calorie value.
        String calories = failed || loggedOut
            ? "--"
            : SharingFoodData.formatFoodCalories(snapshot.opt("food_calories"));
        views.setTextViewText(R.id.U, calories);
        views.setTextColor(
            R.id.U,
            Color.parseColor(record ? "#3B3C4E" : "#888993")
        );
        // Shrink the calorie text so it fits beside the 48dp artwork and the subtitle.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Paint measure = new TextPaint();
        float subtitleSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            12,
            metrics
        );
        measure.setTextSize(subtitleSize);
        float subtitleWidth = measure.measureText(context.getString(R.string.x0));
        float baseValueSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            16,
            metrics
        );
        measure.setTypeface(Typeface.DEFAULT_BOLD);
        measure.setTextSize(baseValueSize);
        // Example: at 158dp and density 2 with 20px padding, available is 316 - 40 - 96 -
        // subtitleWidth; with a 60px subtitle that is 120px, so a value measuring 150px at a 32px
        // base size is drawn at 32 * 120 / 150 = 25.6px.
        float width = widgetWidthDp > 0 ? widgetWidthDp : 158;
        float available = width * metrics.density - padding * 2f
            - 48f * metrics.density - subtitleWidth;
        float contentWidth = measure.measureText(calories);
        // Text width grows in proportion to its size, so a linear scale makes the value fit; when
        // available is zero or negative, the base size is kept.
        views.setTextViewTextSize(
            R.id.U,
            TypedValue.COMPLEX_UNIT_PX,
            available > 0f && contentWidth > available
                ? baseValueSize * available / contentWidth
                : baseValueSize
        );
        views.setViewVisibility(R.id.N, record ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.K, record ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.T, record ? View.GONE : View.VISIBLE);

        // Priority order: logged out, then unbound, then hidden, then failed, then the default
        // title for the variant.
        int titleRes = loggedOut
            ? R.string.g0
            : status.equals("unbound")
                ? R.string.j0
                : status.equals("hidden")
                    ? R.string.f0
                    : failed
                        ? R.string.c0
                        : mine ? R.string.b0 : R.string.a0;
        views.setTextViewText(R.id.T, context.getString(titleRes));

        JSONObject latestRecord = snapshot.optJSONObject("latest_record");
        if (record && latestRecord != null) {
            views.setTextViewText(R.id.O, latestRecord.optString("name"));
            views.setTextViewText(
                R.id.M,
                SharingFoodData.formatCalories(latestRecord.opt("calories")) + " kcal"
            );
            if (images != null && images.foodImage != null) {
                views.setImageViewBitmap(R.id.N, images.foodImage);
            } else {
                // Without a loaded food image, the meal-type icon is shown instead.
                views.setImageViewResource(
                    R.id.N,
                    getMealIconRes(latestRecord.optInt("meal_type"))
                );
            }
        }

        // The data URI holds type and widget id, so each widget's intent differs; with the widget
        // id as request code each widget gets its own PendingIntent, and FLAG_UPDATE_CURRENT
        // refreshes its extras.
        Intent route = new Intent(context, MainActivity.class)
            .setAction("com.renvinex.calmate.WIDGET_ACTION")
            .setData(Uri.parse(
                "calmate-widget://sharing/" + type + "/" + appWidgetId
            ))
            .putExtra(
                "widgetRoute",
                mine
                    ? "camera"
                    : "calorieSharing"
            )
            .addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
            );
        views.setOnClickPendingIntent(
            R.id.Q,
            PendingIntent.getActivity(
                context,
                appWidgetId,
                route,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            )
        );
        return views;
    }

    public static RemoteViews buildSizedViews(
        Context context,
        String type,
        JSONObject snapshot,
        CachedImages images,
        int appWidgetId,
        Bundle options
    ) throws SharingFoodData.Failure {
        // In landscape the max width and min height are read, in portrait the min width and max
        // height; a missing width defaults to 158 and a missing height to the width.
        boolean landscape = context.getResources().getConfiguration().orientation
            == Configuration.ORIENTATION_LANDSCAPE;
        int minWidth = options.getInt(
            landscape
                ? AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH
                : AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH,
            158
        );
        int minHeight = options.getInt(
            landscape
                ? AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT
                : AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT,
            minWidth
        );
        // Example: width 180 and height 110 give adaptiveSize 110, a square fitting the smaller
        // side.
        int width = minWidth > 0 ? minWidth : 158;
        int height = minHeight > 0 ? minHeight : width;
        int adaptiveSize = Math.min(width, height);
        int reportedHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 0);
        // For one brand matched through Build.BRAND, a reported min height further caps the
        // square.
        boolean huaweiHeightCap = Build.BRAND.equalsIgnoreCase("huawei")
            && reportedHeight > 0;
        if (huaweiHeightCap) {
            adaptiveSize = Math.min(adaptiveSize, reportedHeight);
        }
        // On vivo with Android 12+, the widget fills its host instead of using a fixed size.
        boolean vivoProviderScale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            && Build.BRAND.toLowerCase(Locale.ROOT).contains("vivo");
        // Passing 0 makes buildViews size its padding and calorie text for the assumed 158dp
        // width.
        RemoteViews views = buildViews(
            context,
            type,
            snapshot,
            images,
            appWidgetId,
            vivoProviderScale ? 0 : adaptiveSize
        );
        // setViewLayoutWidth and setViewLayoutHeight are only available from Android 12, which is
        // why older releases centre the square with padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (vivoProviderScale) {
                views.setViewLayoutWidth(
                    R.id.Q,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    TypedValue.COMPLEX_UNIT_PX
                );
                views.setViewLayoutHeight(
                    R.id.Q,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    TypedValue.COMPLEX_UNIT_PX
                );
            } else {
                views.setViewLayoutWidth(
                    R.id.Q,
                    adaptiveSize,
                    TypedValue.COMPLEX_UNIT_DIP
                );
                views.setViewLayoutHeight(
                    R.id.Q,
                    adaptiveSize,
                    TypedValue.COMPLEX_UNIT_DIP
                );
            }
        } else {
            // Before Android 12, centre the square content using padding.
            float density = context.getResources().getDisplayMetrics().density;
            // Example: width 180, height 110, adaptiveSize 110, density 2 give horizontal round(70
            // * 2 / 2) = 70px and vertical 0px.
            int horizontal = Math.round((width - adaptiveSize) * density / 2f);
            int vertical = Math.round((height - adaptiveSize) * density / 2f);
            views.setViewPadding(R.id.P, horizontal, vertical, horizontal, vertical);
        }
        return views;
    }

}
