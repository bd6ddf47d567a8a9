/*
 * Each start registers for every type in SENSOR_TYPES that the device has, counts those in
 * waiting, and keeps the first value each one reports. When the count reaches zero, or at once if
 * nothing registered, store writes the values to the shared preferences. It then tells the asking
 * widget type, broadcasts a redraw to both providers and stops the service. onStartCommand resets
 * readings and waiting, and onSensorChanged consumes them, so a new start discards a round still
 * in progress.
 */
package mobi.evnevik.android.thermometer.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import mobi.evnevik.android.thermometer.util.WidgetUtils;
import mobi.evnevik.android.thermometer.widget.WidgetProvider2x1;
import mobi.evnevik.android.thermometer.widget.WidgetProvider4x1;

/**
 * Takes one reading from each of the temperature, humidity and pressure sensors that the device
 * has, stores them where the widgets read them, tells the widget that asked that the refresh is
 * done, redraws both widgets and stops.
 */
public class ThermometerUpdateService extends Service implements SensorEventListener {

	/**
	 * store looks each type up in readings, so a type the device lacks is stored as N/A.
	 */
	private static final int[] SENSOR_TYPES = { Sensor.TYPE_AMBIENT_TEMPERATURE,
			Sensor.TYPE_RELATIVE_HUMIDITY, Sensor.TYPE_PRESSURE };
	private SensorManager sensorManager;
	private final Map<Integer, Float> readings = new HashMap<Integer, Float>();
	/**
	 * Sensors registered and not yet reported; store runs when this reaches zero.
	 */
	private int waiting;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered; the service is only started.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// A start during a reading begins it again.
		sensorManager.unregisterListener(this);
		// Reset so values or counts from an earlier, unfinished start don't count toward this one.
		readings.clear();
		waiting = 0;
		for (int type : SENSOR_TYPES) {
			Sensor sensor = sensorManager.getDefaultSensor(type);
			// Counted only when the device has the sensor and registration succeeds, so waiting
			// equals the listeners that can still report.
			if (sensor != null && sensorManager.registerListener(this, sensor,
					SensorManager.SENSOR_DELAY_NORMAL)) {
				waiting++;
			}
		}
		// With no usable sensor, no event would ever call store, so it runs here and writes N/A
		// for all three.
		if (waiting == 0) {
			store();
		}
		// A killed process does not get this start redelivered; the next alarm or tap starts the
		// service again.
		return START_NOT_STICKY;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Each sensor is dropped after its first event, so it gives one value per start.
		sensorManager.unregisterListener(this, event.sensor);
		// put returns null only for a type not yet seen this round, so a second event already
		// queued for a sensor cannot decrement waiting twice. Example: three sensors set waiting
		// to 3, and the temperature, humidity and pressure events take it to 2, 1 and 0; the last
		// one calls store.
		if (readings.put(event.sensor.getType(), event.values[0]) == null && --waiting == 0) {
			store();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private void store() {
		Float wudu = readings.get(Sensor.TYPE_AMBIENT_TEMPERATURE);
		Float shidu = readings.get(Sensor.TYPE_RELATIVE_HUMIDITY);
		Float qiya = readings.get(Sensor.TYPE_PRESSURE);
		// MainActivity and the tests read this same file name; with a different name they would
		// show N/A.
		SharedPreferences preferences = getSharedPreferences(
				"mobi.evnevik.android.thermometer_preferences", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// The display text adds the unit to the float's string, so 23.5 becomes 23.5℃. The raw
		// wuduValue is written only when there is a reading, so a missing reading leaves any
		// earlier value in place.
		editor.putString("wuduText", wudu == null ? "N/A" : wudu + "℃");
		if (wudu != null) {
			editor.putFloat("wuduValue", wudu);
		}
		editor.putString("shiduValue", shidu == null ? "N/A" : shidu + "%");
		editor.putString("qiyaValue", qiya == null ? "N/A" : qiya + "hPa");
		// Formatted with the device's default locale and time zone.
		editor.putString("refreshDate", new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
		// The widgets read true as "pressure unsupported".
		editor.putBoolean("isPressure", qiya == null);
		// commit writes synchronously, so the values are in place before the broadcasts below make
		// the widgets read them.
		editor.commit();

		// Only a stored 2x1 or 4x1 gets a refresh-done broadcast; an empty or other value sends
		// none.
		String widgetType = preferences.getString("widgetType", "");
		if (widgetType.equals("2x1")) {
			sendBroadcast(new Intent("mobi.evnevik.android.thermometer.widget.refreshDone_2x1")
					.setClass(this, WidgetProvider2x1.class));
		} else if (widgetType.equals("4x1")) {
			sendBroadcast(new Intent("mobi.evnevik.android.thermometer.widget.refreshDone")
					.setClass(this, WidgetProvider4x1.class));
		}
		// Both providers are redrawn whichever one asked, so every placed widget shows the new
		// reading.
		sendBroadcast(WidgetUtils.redrawIntent(this, WidgetProvider2x1.class));
		sendBroadcast(WidgetUtils.redrawIntent(this, WidgetProvider4x1.class));
		stopSelf();
	}
}
