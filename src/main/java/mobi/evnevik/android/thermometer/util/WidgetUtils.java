package mobi.evnevik.android.thermometer.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import mobi.evnevik.android.thermometer.service.ThermometerUpdateService;

/**
 * Starts and stops the half-hourly alarm that runs ThermometerUpdateService.
 */
public class WidgetUtils {

	public static void startUpdates(Context context) {
		alarmManager(context).setRepeating(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime(), AlarmManager.INTERVAL_HALF_HOUR,
				updateIntent(context));
	}

	public static void stopUpdates(Context context) {
		alarmManager(context).cancel(updateIntent(context));
	}

	private static AlarmManager alarmManager(Context context) {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	private static PendingIntent updateIntent(Context context) {
		return PendingIntent.getService(context, 0,
				new Intent(context, ThermometerUpdateService.class), 0);
	}
}
