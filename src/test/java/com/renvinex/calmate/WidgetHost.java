package com.renvinex.calmate;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import org.robolectric.util.ReflectionHelpers;

/** Does the launcher host's part: places widgets and sends the broadcasts a host sends. */
public final class WidgetHost {
    private static int nextId = 1;

    private WidgetHost() {}

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Binds a new instance of the provider and sends it APPWIDGET_UPDATE, as a launcher does. */
    public static int place(Class<?> provider) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context());
        shadowOf(manager).setAllowedToBindAppWidgets(true);
        int id = nextId++;
        manager.bindAppWidgetIdIfAllowed(id, new ComponentName(context(), provider));
        deliver(provider, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        return id;
    }

    /** Stores the instance's new options and sends APPWIDGET_UPDATE_OPTIONS, as after a resize. */
    public static void changeOptions(Class<?> provider, int id, Bundle options) {
        AppWidgetManager.getInstance(context()).updateAppWidgetOptions(id, options);
        deliver(provider, new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
    }

    /**
     * Takes the instance off the home screen and sends APPWIDGET_DELETED, then APPWIDGET_DISABLED
     * when it was the provider's last one.
     */
    public static void remove(Class<?> provider, int id) {
        Map<?, ?> widgets = ReflectionHelpers.getField(
            shadowOf(AppWidgetManager.getInstance(context())), "widgetInfos");
        widgets.remove(id);
        deliver(provider, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        if (AppWidgetManager.getInstance(context())
                .getAppWidgetIds(new ComponentName(context(), provider)).length == 0) {
            deliver(provider, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        }
    }

    /** Hands the intent to the named provider alone, as the system does with its widget broadcasts. */
    private static void deliver(Class<?> provider, Intent intent) {
        BroadcastReceiver receiver =
            ReflectionHelpers.callConstructor(provider.asSubclass(BroadcastReceiver.class));
        receiver.onReceive(context(), intent.setComponent(new ComponentName(context(), provider)));
        idle();
    }

    public static void send(Intent intent) {
        context().sendBroadcast(intent);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view the widget shows now. */
    public static View view(int id) {
        idle();
        return shadowOf(AppWidgetManager.getInstance(context())).getViewFor(id);
    }
}
