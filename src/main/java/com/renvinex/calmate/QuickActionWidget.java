/*
 * Runs a home-screen widget whose five buttons open MainActivity on a chosen route, and keeps its
 * content near a 2.2:1 width-to-height ratio. Both onUpdate and onAppWidgetOptionsChanged call
 * updateWidget. updateWidget builds fresh RemoteViews, attaches a click intent from
 * buildActionIntent to each button, adjusts height or padding from the widget's reported size, and
 * then pushes the views to AppWidgetManager. No state is kept between calls, so each update
 * rebuilds everything.
 */
package com.renvinex.calmate;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import java.util.Locale;

public class QuickActionWidget extends AppWidgetProvider {

    /**
     * MainActivity receives a fixed action and a "widgetRoute" extra. Intents that differ only in
     * extras count as the same PendingIntent, so a distinct requestCode is what keeps
     * FLAG_UPDATE_CURRENT from giving one button another button's route.
     */
    public static PendingIntent buildActionIntent(Context context, String route, int requestCode) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("com.renvinex.calmate.WIDGET_ACTION");
        intent.putExtra("widgetRoute", route);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        return PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.quick_action_widget);

        // Bind each button to its own route
        int base = appWidgetId * 10;
        // Request codes are appWidgetId times ten plus 0 to 4, so widget 7 gets 70 to 74 and no
        // two buttons share an intent.
        views.setOnClickPendingIntent(R.id.chat_button, buildActionIntent(context, "chat", base));
        views.setOnClickPendingIntent(R.id.camera_button, buildActionIntent(context, "camera", base + 1));
        views.setOnClickPendingIntent(R.id.drinking_button, buildActionIntent(context, "drinking", base + 2));
        views.setOnClickPendingIntent(R.id.weight_button, buildActionIntent(context, "weight", base + 3));
        views.setOnClickPendingIntent(R.id.sports_button, buildActionIntent(context, "sports", base + 4));

        // From Android 12, the container height can be set directly; older versions get padding
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            // Options report sizes in dp, and a missing key yields 0, which the checks below treat
            // as unknown.
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 0);
            int maxWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 0);
            int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 0);
            String brand = Build.BRAND.toLowerCase(Locale.ROOT);
            if (brand.contains("vivo")) {
                // Prioritize using height for calculation on vivo
                if (maxHeight > 0) {
                    views.setViewLayoutHeight(R.id.content_container, maxHeight, android.util.TypedValue.COMPLEX_UNIT_DIP);
                }
            } else {
                // Falls back to the maximum width when no minimum width is reported.
                if (minWidth <= 0) {
                    minWidth = maxWidth;
                }

                if (minWidth > 0) {
                    // For example, a minWidth of 330 dp gives 150 dp, lowered to maxHeight when
                    // that is smaller, so the container never exceeds the offered space.
                    int calculatedHeight = (int) (minWidth / 2.2f);
                    if (maxHeight > 0) {
                        calculatedHeight = Math.min(calculatedHeight, maxHeight);
                    }
                    views.setViewLayoutHeight(R.id.content_container, calculatedHeight, android.util.TypedValue.COMPLEX_UNIT_DIP);
                }
            }
        } else {
            // 针对 Android 12 以下的系统进行适配
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 0);
            int maxWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 0);
            int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 0);

            if (minWidth <= 0) {
                minWidth = maxWidth;
            }

            // Both sizes must be known. With a width of 330 and a maxHeight of 200 dp, the ideal
            // height is 150, leaving 25 dp above and below, scaled by density because
            // setViewPadding takes pixels.
            if (minWidth > 0 && maxHeight > 0) {
                // 根据宽度计算理想高度 (2.2:1 比例)
                int idealHeight = (int) (minWidth / 2.2f);

                // 如果实际高度大于理想高度
                if (maxHeight > idealHeight) {
                    // 计算多余的高度 (上下需要平分)
                    int paddingPx = (int) ((maxHeight - idealHeight) / 2.0f * context.getResources().getDisplayMetrics().density);

                    // 动态设置上下 Padding 进行居中
                    views.setViewPadding(android.R.id.background, 0, paddingPx, 0, paddingPx);
                }
            }
        }

        // Sends the complete view set, replacing whatever the widget showed before.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Rebuilds on resize so the height or padding follows the new dimensions.
        updateWidget(context, appWidgetManager, appWidgetId);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // Each widget instance is rebuilt separately with its own request codes.
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
