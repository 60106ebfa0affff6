/*
 * Home-screen widget provider that draws the volume state as one bitmap from VolumeWidgetRenderer
 * and makes a tap open ActivityVolume. Each broadcast received redraws every instance.
 * ActivityVolume.onPause and SettingsObserver's thread also call updateAllWidgets. The static
 * widgetEnabled flag decides whether a redraw also starts VolumeService; removing the last widget
 * clears it and stops the service.
 */
package co.rensania.volumecontrol;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class VolumeWidget extends AppWidgetProvider {
    /**
     * Static, so it lasts only as long as the process and starts true.
     */
    private static boolean widgetEnabled = true;

    public static void updateAllWidgets(Context context) {
        try {
            // Failures are swallowed. With no instances the loop does nothing, but the service is
            // still started while widgetEnabled is true.
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context, VolumeWidget.class);
            int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

            updateWidgets(context, appWidgetManager, allWidgetIds);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches to onUpdate, onEnabled or onDisabled, which set the flag, before all
        // widgets redraw.
        super.onReceive(context, intent);
        updateAllWidgets(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        widgetEnabled = true;
        try {
            SettingsStore settings = new SettingsStore(context, SettingsStore.getVersionCode(context));
            // Once a widget exists, ActivityVolume.onPause stops opening ActivityNote.
            settings.putBoolean("doCheckLaunch", false);
            settings.close();
        } catch (Exception ignored) {
        }
        startVolumeService(context);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        widgetEnabled = false;
        Intent serviceIntent = new Intent (context, VolumeService.class);
        context.stopService(serviceIntent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // An update carrying no ids clears the flag, so no service start follows.
        widgetEnabled = (appWidgetIds.length > 0);
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Null ids are tolerated and only skip the drawing.
        if (appWidgetIds != null) {
            for (int i : appWidgetIds) {
                updateWidget(context, appWidgetManager, i);
            }
        }
        if (widgetEnabled)
            startVolumeService(context);
    }

    private static void startVolumeService(Context context) {
        Intent serviceIntent = new Intent (context, VolumeService.class);
        context.startService(serviceIntent);
    }

    static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId)
    {
        
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
        VolumeWidgetRenderer renderer = new VolumeWidgetRenderer(context, appWidgetManager, appWidgetId);
        renderer.readVolumes();

        views.setImageViewBitmap(R.id.wi_0, renderer.render());

        // 1. Explicit intent to open ActivityVolume
        Intent mainActivity = new Intent(context, ActivityVolume.class);

        // 2. Wrapped inside of a PendingIntent to let the OS start the app
        PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, mainActivity, 0);

        // 3. Attach it to the whole view
        views.setOnClickPendingIntent(R.id.wi_0, pendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
