/*
 * Runs the 4x1 thermometer widget, which shows temperature, humidity, pressure and the last
 * refresh time. Taps on the widget come back here as broadcasts. A tap on the reading opens the
 * main screen, and a tap on the refresh label stores refresh flags and starts the update service.
 * A later refresh-done broadcast turns the stored start time into a duration and reports it.
 * Update broadcasts copy stored values into a static RemoteViews, and every onReceive ends by
 * pushing that view set to all 4x1 widgets.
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

public class WidgetProvider4x1 extends AppWidgetProvider {

	/**
	 * The timing fields live only for one onReceive call. The refresh start survives between
	 * broadcasts through the refreshStart preference.
	 */
	long refreshStartTime = 0;
	long refreshEndTime;
	long refreshDuration;
	private Toast toast;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * Static and shared by every broadcast in the process: onUpdate swaps in new views, the update
	 * branch fills them, and the final push in onReceive sends them out. It is null only before
	 * the first broadcast.
	 */
	private static RemoteViews remoteViews;
	private AppData appData;

	/**
	 * Copies v1 to v5 from AppData into a string map, with v5 converted by String.valueOf, and
	 * passes it to StatsReporter.
	 */
	private void sendData() {
		Map<String, String> data = new HashMap<String, String>();
		data.put("v1", appData.getV1());
		data.put("v2", appData.getV2());
		data.put("v3", appData.getV3());
		data.put("v4", appData.getV4());
		data.put("v5", String.valueOf(appData.getV5()));
		StatsReporter.getInstance().report(data);
		Log.e("4x1", "发送数据");
	}

	/**
	 * Called when the last 4x1 widget goes away, so scheduled updates are stopped.
	 */
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		WidgetUtils.stopUpdates(context);
	}

	/**
	 * Called when the first 4x1 widget is added.
	 */
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		WidgetUtils.startUpdates(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// For an update broadcast with widget ids, the base class runs onUpdate first. The update
		// branch below then writes into views that already have their tap bindings.
		super.onReceive(context, intent);
		
		// This works only while the application object is an AppData.
		appData = (AppData)context.getApplicationContext();
		toast = ToastUtils.makeToast(context);
		
		if (remoteViews == null) {
			remoteViews = new RemoteViews(context.getPackageName(),R.layout.widget_4x1);
			// A new process first runs an update, which binds the taps and fills in the stored
			// text, so the push at the end does not leave the widgets bare.
			onReceive(context, WidgetUtils.redrawIntent(context, WidgetProvider4x1.class));
		}

		// 4x1Widget点击事件
		if (intent.getAction().equals("mobi.evnevik.android.thermometer.widget.click")) {
			// This widget uses state codes that differ from the 2x1 widget's, so AppData can tell
			// the two widget sizes apart.
			appData.setState("5");
			Intent mainIntent = new Intent(context, MainActivity.class);
			mainIntent.setAction(intent.getAction());
			// 从非Activity上下文启动Activity需要新任务
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(mainIntent);
		} else
		// 4x1Widget刷新事件
		if (intent.getAction().equals("mobi.evnevik.android.thermometer.widget.refresh")) {
			refreshStartTime = System.currentTimeMillis();
			appData.setState("2");
			// The synchronous commit stores widgetType 4x1 and the start time before the service
			// starts.
			editor = context.getSharedPreferences("mobi.evnevik.android.thermometer_preferences",Context.MODE_PRIVATE).edit();
			editor.putBoolean("isFormMain", false);
			editor.putBoolean("isShowToast", true);
			editor.putString("widgetType", "4x1");
			editor.putLong("refreshStart", refreshStartTime);
			editor.commit();

			context.startService(new Intent(context,ThermometerUpdateService.class));
			preferences = context.getSharedPreferences("mobi.evnevik.android.thermometer_preferences",Activity.MODE_PRIVATE);
			// A missing isPressure counts as true and shows the unsupported-pressure toast. Only a
			// stored false sets the refresh time to -1 and reports immediately.
			if (preferences.getBoolean("isPressure", true)) {
				toast.setText(context.getResources().getString(R.string.unsupport_pressure));
				toast.show();
			}else{
				appData.setRefreshTime(-1L);
				sendData();
			}
		} else
		// 刷新完成事件
		if (intent.getAction().equals("mobi.evnevik.android.thermometer.widget.refreshDone")) {
			preferences = context.getSharedPreferences("mobi.evnevik.android.thermometer_preferences",Context.MODE_PRIVATE);
			// This is true only if a widget refresh stored it, because the default here is false.
			if (preferences.getBoolean("isShowToast", false)) {
				toast.setText(context.getResources().getString(R.string.refresh_complete));
				toast.show();
			}
			// Without a stored start the fallback is the current time, so the duration is about
			// zero. For example, a start of 20000 and an end of 21250 record 1250 ms.
			long refreshStart = preferences.getLong("refreshStart",System.currentTimeMillis());
			refreshEndTime = System.currentTimeMillis();
			refreshDuration = refreshEndTime - refreshStart;
			appData.setRefreshTime(refreshDuration);
			sendData();
		} else
		// 更新Widget数据显示事件
		if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
			preferences = context.getSharedPreferences("mobi.evnevik.android.thermometer_preferences",Activity.MODE_PRIVATE);
			String wuduText = preferences.getString("wuduText", "N/A");
			// The stored float defaults to 26 and picks the image below. Humidity, pressure and
			// date are plain stored strings that default to N/A.
			Float wuduValue = preferences.getFloat("wuduValue", 26);
			String shiduValue = preferences.getString("shiduValue", "N/A");
			String qiyaValue = preferences.getString("qiyaValue", "N/A");
			String refreshDate = preferences.getString("refreshDate", "N/A");

			// 设置文本内容
			remoteViews.setTextViewText(R.id.temp_textView, wuduText);
			remoteViews.setTextViewText(R.id.shidu_textView, shiduValue);
			remoteViews.setTextViewText(R.id.qiya_textView, qiyaValue);
			// The refresh line joins the label resource and the stored date, so with nothing
			// stored it reads as the label followed by N/A.
			remoteViews.setTextViewText(
					R.id.refresh_time_textView,
					new StringBuilder(context.getResources().getString(
							R.string.widget_liudu_value_text)).append(
							refreshDate).toString());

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
		// This runs for every action, not only updates. All current 4x1 widget ids receive the
		// shared views, and the array is empty if none are placed.
		ComponentName componentName = new ComponentName(context,WidgetProvider4x1.class);
		int ids[] = appWidgetManager.getAppWidgetIds(componentName);
		appWidgetManager.updateAppWidget(ids, remoteViews);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		for (int i = 0; i < appWidgetIds.length; i++) {
			// Each id gets a newly built view set, and the last one built remains in the static
			// field.
			remoteViews = new RemoteViews(context.getPackageName(),R.layout.widget_4x1);
			
			Intent clickIntent4x1 = new Intent("mobi.evnevik.android.thermometer.widget.click");
			Intent refreshIntent4x1 = new Intent("mobi.evnevik.android.thermometer.widget.refresh");
			clickIntent4x1.setClass(context, WidgetProvider4x1.class);
			refreshIntent4x1.setClass(context, WidgetProvider4x1.class);
			// The shared request code 0 does not merge the two, because their actions differ.
			PendingIntent clickPendingIntent4x1 = PendingIntent.getBroadcast(context, 0, clickIntent4x1, 0);
			PendingIntent refreshPendingIntent4x1 = PendingIntent.getBroadcast(context, 0, refreshIntent4x1, 0);
			// Taps on the text or the image open the main screen; the refresh label sends the
			// refresh broadcast.
			remoteViews.setOnClickPendingIntent(R.id.temp_textView,clickPendingIntent4x1);
			remoteViews.setOnClickPendingIntent(R.id.imageView1,clickPendingIntent4x1);
			remoteViews.setOnClickPendingIntent(R.id.refresh_4x1_textView,refreshPendingIntent4x1);

			appWidgetManager.updateAppWidget(appWidgetIds[i], remoteViews);
		}
	}
}
