package com.renvinex.calmate;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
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
        ComponentName component = new ComponentName(context(), provider);
        manager.bindAppWidgetIdIfAllowed(id, component);
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
            .setComponent(component)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        return id;
    }

    /** Takes the instance off the home screen and sends APPWIDGET_DELETED. */
    public static void remove(Class<?> provider, int id) {
        Map<?, ?> widgets = ReflectionHelpers.getField(
            shadowOf(AppWidgetManager.getInstance(context())), "widgetInfos");
        widgets.remove(id);
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
            .setComponent(new ComponentName(context(), provider))
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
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
