/*
 * Schedules and fans out the food-sharing refreshes. refreshOwner enqueues one refresh of an owner
 * type as unique work "cal_sharing_food_<owner>", replacing any pending one, with a new ticket, and
 * keeps the periodic refresh (every 15 minutes) and the day rollover (at the next Asia/Shanghai
 * midnight, then daily) scheduled; a render-only request leaves a pending or running one of the
 * owner in place. refreshAll redraws the comparison, calorie and fasting widgets.
 */
package com.renvinex.calmate.sharingfood;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import androidx.work.Data;
import androidx.work.Worker;

import com.renvinex.calmate.CalorieWidget;
import com.renvinex.calmate.FastingWidget;

import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.concurrent.Future;

import org.json.JSONObject;

import work.WorkScheduler;

public final class WidgetRefresher {
    public static final String PERIODIC_WORK = "cal_sharing_food_periodic";
    public static final String ROLLOVER_WORK = "cal_sharing_food_rollover";
    private static final long PERIOD_MS = 15 * 60 * 1000L;
    private static final long DAY_MS = 24 * 60 * 60 * 1000L;

    private WidgetRefresher() {}

    /** Enqueues a refresh of the owner, or only a redraw of its stored snapshot with renderOnly. */
    public static Future<Worker.Result> refreshOwner(Context context, String owner, boolean renderOnly) {
        SharingFoodRepository repository = new SharingFoodRepository(context);
        JSONObject credentials = repository.loadSession();
        Data input = new Data.Builder()
            .putString("mode", renderOnly ? "render" : "refresh")
            .putString("owner", owner)
            .putString("session", credentials == null ? "" : credentials.optString("session"))
            .putString("ticket", renderOnly ? "" : repository.requestTicket(owner))
            .putString("day", SharingFoodData.today())
            .a();
        WorkScheduler scheduler = WorkScheduler.getInstance(context);
        keepScheduled(scheduler);
        return scheduler.enqueueUniqueWork("cal_sharing_food_" + owner, !renderOnly, input, 0, 0);
    }

    public static void requestUpdate(Context context, String owner, boolean forceRender) {
        refreshOwner(context, owner, forceRender);
    }

    private static void keepScheduled(WorkScheduler scheduler) {
        scheduler.enqueueUniqueWork(PERIODIC_WORK, false,
            new Data.Builder().putString("mode", "periodic").a(), PERIOD_MS, PERIOD_MS);
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of("Asia/Shanghai"));
        long untilMidnight = Duration.between(now,
            now.toLocalDate().plusDays(1).atStartOfDay(now.getZone())).toMillis();
        scheduler.enqueueUniqueWork(ROLLOVER_WORK, false,
            new Data.Builder().putString("mode", "rollover").a(), untilMidnight, DAY_MS);
    }

    public static void refreshSharedSurfaces(Context context) throws SharingFoodData.Failure {
        SharingComparisonWidget.refreshWidgets(context);
    }

    public static void refreshAll(Context context) throws SharingFoodData.Failure {
        refreshSharedSurfaces(context);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (int id : manager.getAppWidgetIds(new ComponentName(context, CalorieWidget.class))) {
            CalorieWidget.updateWidget(context, manager, id);
        }
        for (int id : manager.getAppWidgetIds(new ComponentName(context, FastingWidget.class))) {
            FastingWidget.updateWidget(context, manager, id);
        }
    }

    /**
     * Drops the owner's pending refresh and cached images; with no sharing widget of either owner
     * left, the periodic and rollover work stop too.
     */
    public static void clearWidgetState(Context context, String owner) {
        WorkScheduler scheduler = WorkScheduler.getInstance(context);
        scheduler.cancelUniqueWork("cal_sharing_food_" + owner);
        synchronized (SharingFoodWidget.imageCache) {
            for (String key : SharingFoodWidget.imageCache.snapshot().keySet()) {
                if (key.startsWith(owner + ":")) {
                    SharingFoodWidget.imageCache.remove(key);
                }
            }
        }
        if (!SharingFoodWidget.hasWidgets(context, "mine")
                && !SharingFoodWidget.hasWidgets(context, "friend")) {
            scheduler.cancelUniqueWork(PERIODIC_WORK);
            scheduler.cancelUniqueWork(ROLLOVER_WORK);
        }
    }
}
