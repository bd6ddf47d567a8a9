/*
 * Runs the 2x1 home-screen thermometer widget. It binds taps on the widget to broadcasts sent back
 * to itself. On each broadcast it either opens the main screen, starts a refresh through the
 * update service, records how long a finished refresh took, or redraws text and a thermometer
 * image from shared preferences. The refresh start time passes from the refresh branch to the
 * refresh-done branch through the preferences file, because fields do not carry it across
 * broadcasts. One static RemoteViews is shared by every call in the process and is pushed to all
 * of this provider's widgets at the end of every onReceive.
 */
package mobi.evnevik.android.thermometer.widget;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import mobi.evnevik.android.fw3.StatsReporter;
import mobi.evnevik.android.thermometer.MainActivity;
import mobi.evnevik.android.thermometer.R;
import mobi.evnevik.android.thermometer.bean.AppData;
import mobi.evnevik.android.thermometer.service.ThermometerUpdateService;
import mobi.evnevik.android.thermometer.util.ToastUtils;
import mobi.evnevik.android.thermometer.util.WidgetUtils;

public class WidgetProvider2x1 extends AppWidgetProvider {

	/**
	 * These timing fields are filled and read within a single onReceive call. The start time that
	 * must last until the refresh-done broadcast is stored in preferences under refreshStart
	 * instead.
	 */
	long refreshStartTime = 0;
	long refreshEndTime;
	long refreshDuration;
	private Toast toast;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * Static so it outlives one broadcast: onUpdate replaces it, the update branch writes text and
	 * an image into it, and the end of onReceive pushes whatever it holds. It is null only until
	 * the first broadcast in a process.
	 */
	private static RemoteViews remoteViews;
	private AppData appData;

	/**
	 * Packs the five AppData values into string pairs, turning v5 into text with String.valueOf,
	 * and hands the map to StatsReporter.
	 */
	private void sendData() {
		Map<String, String> data = new HashMap<String, String>();
		data.put("v1", appData.getV1());
		data.put("v2", appData.getV2());
		data.put("v3", appData.getV3());
		data.put("v4", appData.getV4());
		data.put("v5", String.valueOf(appData.getV5()));
		StatsReporter.getInstance().report(data);
		Log.e("2x1", "发送数据");
	}

	/**
	 * Called when the last 2x1 widget is removed, so scheduled updates stop along with it.
	 */
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		WidgetUtils.stopUpdates(context);
	}

	/**
	 * Called when the first 2x1 widget is placed.
	 */
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		WidgetUtils.startUpdates(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// For an update broadcast that carries widget ids, the base class calls onUpdate here. The
		// tap bindings are therefore rebuilt before the update branch below writes text into the
		// same views.
		super.onReceive(context, intent);

		// The cast succeeds only because the application object is an AppData.
		appData = (AppData) context.getApplicationContext();
		toast = ToastUtils.makeToast(context);

		if (remoteViews == null) {
			remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_2x1);
			// A new process first runs an update, which binds the taps and fills in the stored
			// text, so the push at the end does not leave the widgets bare.
			onReceive(context, WidgetUtils.redrawIntent(context, WidgetProvider2x1.class));
		}

		// 2x1Widget点击事件
		if (intent.getAction().equals("mobi.evnevik.android.thermometer.widget.click_2x1")) {
			// Each widget size and action writes its own state code to AppData before doing
			// anything else.
			appData.setState("4");
			Intent mainIntent = new Intent(context, MainActivity.class);
			mainIntent.setAction(intent.getAction());
			// 从非Activity上下文启动Activity需要新任务
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(mainIntent);
		} else
		// 2x1Widget刷新事件
		if (intent.getAction().equals("mobi.evnevik.android.thermometer.widget.refresh_2x1")) {
			appData.setState("1");
			refreshStartTime = System.currentTimeMillis();
			// commit writes synchronously, so the flags, the widget type and the start time are
			// stored before the service is started.
			editor = context.getSharedPreferences(
					"mobi.evnevik.android.thermometer_preferences",
					Context.MODE_PRIVATE).edit();
			editor.putBoolean("isFormMain", false);
			editor.putBoolean("isShowToast", true);
			editor.putString("widgetType", "2x1");
			editor.putLong("refreshStart", refreshStartTime);
			editor.commit();

			context.startService(new Intent(context,ThermometerUpdateService.class));

			preferences = context
					.getSharedPreferences(
							"mobi.evnevik.android.thermometer_preferences",
							Activity.MODE_PRIVATE);
			// When isPressure is absent the default is true, so the unsupported-pressure toast
			// shows. Only an explicit false resets the refresh time to -1 and reports straight
			// away.
			if (preferences.getBoolean("isPressure", true)) {
				toast.setText(context.getResources().getString(
						R.string.unsupport_pressure));
				toast.show();
			}else{
				appData.setRefreshTime(-1L);
				sendData();
			}
		} else
		// 刷新完成事件
		if (intent.getAction().equals("mobi.evnevik.android.thermometer.widget.refreshDone_2x1")) {
			preferences = context
					.getSharedPreferences(
							"mobi.evnevik.android.thermometer_preferences",
							Context.MODE_PRIVATE);
			// isShowToast defaults to false, so the completion toast appears only after a refresh
			// has set it to true.
			if (preferences.getBoolean("isShowToast", false)) {
				toast.setText(context.getResources().getString(
						R.string.refresh_complete));
				toast.show();
			}
			// If refreshStart was never stored the default is now, which gives a duration near
			// zero. Otherwise a start of 1000 and an end of 4500 give 3500 ms.
			long refreshStart = preferences.getLong("refreshStart",System.currentTimeMillis());
			refreshEndTime = System.currentTimeMillis();
			refreshDuration = refreshEndTime - refreshStart;
			appData.setRefreshTime(refreshDuration);
			sendData();
		} else 
		// 更新Widget数据显示事件
		if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
			preferences = context.getSharedPreferences(
					"mobi.evnevik.android.thermometer_preferences",
					Activity.MODE_PRIVATE);
			String wuduText = preferences.getString("wuduText", "N/A");
			// When nothing is stored, 26 is the fallback, which falls in the thermometer5 band.
			Float wuduValue = preferences.getFloat("wuduValue", 26);
			String refreshDate = preferences.getString("refreshDate", "N/A");

			// 设置文本内容
			remoteViews.setTextViewText(R.id.temp_textView, wuduText);
			remoteViews.setTextViewText(R.id.refresh_time_textView, refreshDate);

			// 设置图片
			if (wuduValue >= 40) {
				remoteViews.setImageViewResource(R.id.imageView1, R.drawable.thermometer8);
			} else if (wuduValue >= 37 && wuduValue < 40) {
				remoteViews.setImageViewResource(R.id.imageView1, R.drawable.thermometer7);
			} else if (wuduValue >= 27 && wuduValue < 37) {
				remoteViews.setImageViewResource(R.id.imageView1, R.drawable.thermometer6);
			} else if (wuduValue >= 15 && wuduValue < 27) {
				remoteViews.setImageViewResource(R.id.imageView1, R.drawable.thermometer5);
			} else if (wuduValue >= 5 && wuduValue < 15) {
				remoteViews.setImageViewResource(R.id.imageView1, R.drawable.thermometer4);
			} else if (wuduValue < 5) {
				remoteViews.setImageViewResource(R.id.imageView1, R.drawable.thermometer9);
			}
		}

		// 主动更新widget
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// Every branch ends here, including clicks and unmatched actions: all widget ids of this
		// provider get the shared views. With no widgets placed, the id array is empty.
		ComponentName componentName = new ComponentName(context,WidgetProvider2x1.class);
		int ids[] = appWidgetManager.getAppWidgetIds(componentName);
		appWidgetManager.updateAppWidget(ids, remoteViews);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		// A fresh RemoteViews for each id discards earlier text. The one built last stays in the
		// static field for later pushes.
		for (int i = 0; i < appWidgetIds.length; i++) {
			remoteViews = new RemoteViews(context.getPackageName(),R.layout.widget_2x1);
			
			Intent clickIntent2x1 = new Intent("mobi.evnevik.android.thermometer.widget.click_2x1");
			Intent refreshIntent2x1 = new Intent("mobi.evnevik.android.thermometer.widget.refresh_2x1");
			clickIntent2x1.setClass(context, WidgetProvider2x1.class);
			refreshIntent2x1.setClass(context, WidgetProvider2x1.class);
			// Both use request code 0 but carry different actions, so the system keeps them as two
			// separate PendingIntents.
			PendingIntent clickPendingIntent2x1 = PendingIntent.getBroadcast(context, 0, clickIntent2x1, 0);
			PendingIntent refreshPendingIntent2x1 = PendingIntent.getBroadcast(context, 0, refreshIntent2x1, 0);
			// The image and the temperature text open the main screen; only the refresh label
			// starts a refresh.
			remoteViews.setOnClickPendingIntent(R.id.imageView1,clickPendingIntent2x1);
			remoteViews.setOnClickPendingIntent(R.id.temp_textView,clickPendingIntent2x1);
			remoteViews.setOnClickPendingIntent(R.id.refresh_textView,refreshPendingIntent2x1);

			appWidgetManager.updateAppWidget(appWidgetIds[i], remoteViews);
		}
	}
}
