/*
 * The alarm and its cancel use equal PendingIntents, both built by updateIntent with request code
 * 0 and no flags, so stopUpdates finds and removes the alarm that startUpdates set. The alarm
 * fires first at once, then every half hour of elapsed time, and as ELAPSED_REALTIME it does not
 * wake a sleeping device.
 */
package mobi.evnevik.android.thermometer.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import mobi.evnevik.android.thermometer.service.ThermometerUpdateService;

/**
 * Starts and stops the half-hourly alarm that runs ThermometerUpdateService, and builds the update
 * that redraws a provider's widgets.
 */
public class WidgetUtils {

	public static void startUpdates(Context context) {
		// Setting the alarm again with an equal PendingIntent replaces the earlier alarm rather
		// than adding a second one.
		alarmManager(context).setRepeating(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime(), AlarmManager.INTERVAL_HALF_HOUR,
				updateIntent(context));
	}

	public static void stopUpdates(Context context) {
		alarmManager(context).cancel(updateIntent(context));
	}

	/** An update for all of the provider's current widgets. */
	public static Intent redrawIntent(Context context, Class<?> provider) {
		// The ids are read at call time, so the intent covers only the widgets placed now.
		int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(
				new ComponentName(context, provider));
		// setClass sends the broadcast to this provider only, not to every receiver of the update
		// action.
		return new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(context, provider)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
	}

	private static AlarmManager alarmManager(Context context) {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	private static PendingIntent updateIntent(Context context) {
		return PendingIntent.getService(context, 0,
				new Intent(context, ThermometerUpdateService.class), 0);
	}
}
