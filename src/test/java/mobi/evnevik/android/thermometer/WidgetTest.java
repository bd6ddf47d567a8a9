/*
 * Robolectric tests of the widgets: the alarm across placing and removing, refresh taps, the
 * service storing readings and redrawing both widgets, the image chosen from the stored
 * temperature, taps opening MainActivity, and taps after the static views are lost. setUp opens
 * the preferences file that the service and MainActivity use, and the shadow widget manager.
 * Widgets are placed with createWidget, then updated through update() or driven by click().
 */
package mobi.evnevik.android.thermometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import mobi.evnevik.android.fw3.StatsReporter;
import mobi.evnevik.android.thermometer.bean.AppData;
import mobi.evnevik.android.thermometer.service.ThermometerUpdateService;
import mobi.evnevik.android.thermometer.widget.WidgetProvider2x1;
import mobi.evnevik.android.thermometer.widget.WidgetProvider4x1;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	private Application app;
	private SharedPreferences preferences;
	private ShadowAppWidgetManager widgets;
	private final List<Map<String, String>> reports = StatsReporter.getInstance().getReports();
	/**
	 * One instance per provider type; index p selects both the provider and its layout.
	 */
	private final AppWidgetProvider[] providers = { new WidgetProvider2x1(), new WidgetProvider4x1() };
	private final int[] layouts = { R.layout.widget_2x1, R.layout.widget_4x1 };

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		preferences = app.getSharedPreferences("mobi.evnevik.android.thermometer_preferences",
				Context.MODE_PRIVATE);
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		reports.clear();
	}

	/**
	 * Clicks the view in the widget's current view tree, then idles so work queued by the click
	 * runs before the asserts.
	 */
	private void click(int widgetId, int viewId) {
		widgets.getViewFor(widgetId).findViewById(viewId).performClick();
		shadowOf(app.getMainLooper()).idle();
	}

	/** Delivered as Android delivers it; Robolectric would also hand it to the other provider. */
	private void update(int p, int id) {
		providers[p].onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
	}

	private static String text(View widget, int viewId) {
		return ((TextView) widget.findViewById(viewId)).getText().toString();
	}

	@Test
	public void firstPlacedStartsAlarmAndLastRemovedCancelsIt() {
		int id = widgets.createWidget(WidgetProvider2x1.class, R.layout.widget_2x1);
		// The ENABLED intent is delivered by hand; the test expects it to schedule the half-hourly
		// alarm for ThermometerUpdateService.
		new WidgetProvider2x1().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarm.getIntervalMs());
		assertEquals(ThermometerUpdateService.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// The alarm set through the 2x1 provider is cancelled by the 4x1's DISABLED, so both
		// providers act on one alarm.
		new WidgetProvider4x1().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		// A refresh tap afterwards still works and records 2x1 as the asking type.
		click(id, R.id.refresh_textView);
		assertEquals("2x1", preferences.getString("widgetType", null));
	}

	@Test
	public void refreshSetsStateStartsServiceAndWarnsWithoutPressure() {
		int id2x1 = widgets.createWidget(WidgetProvider2x1.class, R.layout.widget_2x1);
		int id4x1 = widgets.createWidget(WidgetProvider4x1.class, R.layout.widget_4x1);
		// With isPressure never stored, the 2x1 tap sets state 1 and isShowToast, starts the
		// service, shows the unsupported-pressure toast and sends no report.
		click(id2x1, R.id.refresh_textView);
		assertEquals("1", ((AppData) app).getV4());
		assertTrue(preferences.getBoolean("isShowToast", false));
		assertEquals(ThermometerUpdateService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(app.getString(R.string.unsupport_pressure), ShadowToast.getTextOfLatestToast());
		assertTrue(reports.isEmpty());

		// With isPressure false, the 4x1 tap records 4x1 and sends one report with v4=2 and v5=-1.
		preferences.edit().putBoolean("isPressure", false).commit();
		click(id4x1, R.id.refresh_4x1_textView);
		assertEquals("4x1", preferences.getString("widgetType", null));
		assertEquals("2", reports.get(0).get("v4"));
		assertEquals("-1", reports.get(0).get("v5"));
	}

	@Test
	public void serviceStoresReadingsTellsAskingWidgetAndRedrawsBoth() {
		int id2x1 = widgets.createWidget(WidgetProvider2x1.class, R.layout.widget_2x1);
		int id4x1 = widgets.createWidget(WidgetProvider4x1.class, R.layout.widget_4x1);
		SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// All three shadow sensors are added, so the service registers three listeners and waits
		// for three events.
		int[] types = { Sensor.TYPE_AMBIENT_TEMPERATURE, Sensor.TYPE_RELATIVE_HUMIDITY, Sensor.TYPE_PRESSURE };
		float[] values = { 23.5f, 45f, 1013f };
		Sensor[] sensors = new Sensor[3];
		for (int i = 0; i < 3; i++) {
			sensors[i] = ShadowSensor.newInstance(types[i]);
			shadowOf(sensorManager).addSensor(sensors[i]);
		}
		click(id2x1, R.id.refresh_textView);
		// The started intent runs in a built service, whose listener is the one the events reach.
		ThermometerUpdateService service = Robolectric.buildService(ThermometerUpdateService.class,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
		for (int i = 0; i < 3; i++) {
			// Each event carries one value; after the third, waiting reaches zero and store runs.
			shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(sensors[i]).setValues(new float[] { values[i] }).setTimestamp(1).build(), sensors[i]);
		}
		// Idling delivers the refresh-done and redraw broadcasts that store sent.
		shadowOf(app.getMainLooper()).idle();

		assertEquals(23.5f, preferences.getFloat("wuduValue", 0), 0);
		assertFalse(preferences.getBoolean("isPressure", true));
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertEquals(app.getString(R.string.refresh_complete), ShadowToast.getTextOfLatestToast());
		// Only the asking 2x1 widget reports the measured duration.
		assertEquals(1, reports.size());
		assertTrue(Long.parseLong(reports.get(0).get("v5")) >= 0);
		String refreshDate = preferences.getString("refreshDate", null);
		View widget = widgets.getViewFor(id2x1);
		// The 2x1 shows the temperature and the bare date; the 4x1 shows float strings, so 45
		// becomes 45.0%, and puts a label string before the date.
		assertEquals("23.5℃", text(widget, R.id.temp_textView));
		assertEquals(refreshDate, text(widget, R.id.refresh_time_textView));
		widget = widgets.getViewFor(id4x1);
		assertEquals("45.0%", text(widget, R.id.shidu_textView));
		assertEquals("1013.0hPa", text(widget, R.id.qiya_textView));
		assertEquals(app.getString(R.string.widget_liudu_value_text) + refreshDate,
				text(widget, R.id.refresh_time_textView));
	}

	@Test
	public void serviceWithoutSensorsStoresNotAvailable() {
		// No sensors are added, so nothing registers and store runs inside startCommand: every
		// text is N/A, wuduValue stays absent and isPressure is true.
		Robolectric.buildService(ThermometerUpdateService.class).create().startCommand(0, 1);
		assertEquals("N/A", preferences.getString("wuduText", null));
		assertEquals("N/A", preferences.getString("qiyaValue", null));
		assertFalse(preferences.contains("wuduValue"));
		assertTrue(preferences.getBoolean("isPressure", false));
	}

	@Test
	public void imageFollowsStoredTemperature() {
		// Expected images: 4.9 gives thermometer9, 5 gives thermometer4, 15 gives thermometer5, 27
		// gives thermometer6, 37 gives thermometer7 and 40 gives thermometer8. The i = -1 pass,
		// with no wuduValue stored, expects thermometer5.
		float[] temperatures = { 4.9f, 5, 15, 27, 37, 40 };
		int[] images = { R.drawable.thermometer9, R.drawable.thermometer4, R.drawable.thermometer5,
				R.drawable.thermometer6, R.drawable.thermometer7, R.drawable.thermometer8 };
		for (int p = 0; p < 2; p++) {
			int id = widgets.createWidget(providers[p].getClass(), layouts[p]);
			// Cleared for each provider, so its first pass really has no wuduValue.
			preferences.edit().clear().commit();
			for (int i = -1; i < temperatures.length; i++) {
				if (i >= 0) {
					preferences.edit().putFloat("wuduValue", temperatures[i]).commit();
				}
				update(p, id);
				ImageView image = widgets.getViewFor(id).findViewById(R.id.imageView1);
				assertEquals(i < 0 ? R.drawable.thermometer5 : images[i],
						shadowOf(image.getDrawable()).getCreatedFromResId());
			}
		}
	}

	@Test
	public void clickOpensMainActivityShowingStoredReading() {
		preferences.edit().putString("wuduText", "21.0℃").commit();
		int id2x1 = widgets.createWidget(WidgetProvider2x1.class, R.layout.widget_2x1);
		int id4x1 = widgets.createWidget(WidgetProvider4x1.class, R.layout.widget_4x1);
		// The 2x1 image opens MainActivity with the 2x1 click action and sets state 4; the 4x1
		// temperature text gives the other action and state 5.
		click(id2x1, R.id.imageView1);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("mobi.evnevik.android.thermometer.widget.click_2x1", intent.getAction());
		assertEquals("4", ((AppData) app).getV4());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// Only wuduText was stored, so the other three lines fall back to N/A.
		assertEquals("21.0℃\nN/A\nN/A\nN/A",
				((TextView) activity.findViewById(R.id.main_TxtReading)).getText().toString());

		click(id4x1, R.id.temp_textView);
		assertEquals("mobi.evnevik.android.thermometer.widget.click",
				shadowOf(app).getNextStartedActivity().getAction());
		assertEquals("5", ((AppData) app).getV4());
	}

	@Test
	public void tapInFreshProcessKeepsTextAndTaps() throws Exception {
		// Android redraws a widget from the pushed views alone.
		widgets.setAlwaysRecreateViewsDuringUpdate(true);
		preferences.edit().putString("wuduText", "21.0℃").commit();
		for (int p = 0; p < 2; p++) {
			int id = widgets.createWidget(providers[p].getClass(), layouts[p]);
			// This first update builds the views that the shadow recreates from on every later
			// update.
			update(p, id);
			// A new process holds no views yet.
			Field views = providers[p].getClass().getDeclaredField("remoteViews");
			views.setAccessible(true);
			views.set(null, null);
			// The image tap must still redraw with the stored text, and a later tap on the
			// temperature text must still open MainActivity, so the provider has to rebuild its
			// views without the lost field.
			click(id, R.id.imageView1);
			assertEquals("21.0℃", text(widgets.getViewFor(id), R.id.temp_textView));
			// Cleared so the next assert sees only the activity started by the second tap.
			shadowOf(app).clearNextStartedActivities();
			click(id, R.id.temp_textView);
			assertEquals(MainActivity.class.getName(),
					shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
