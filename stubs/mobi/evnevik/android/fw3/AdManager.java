// Stand-in for the company's ad library and its ad server, which no registry serves and which are
// not rebuilt: the ads are the current version's rows of the promotion database, and stats go to
// the StatsReporter stand-in.
package mobi.evnevik.android.fw3;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.evnevik.android.fw3.control.ContentDialog;
import mobi.evnevik.android.fw3.core.db.PromDbHelper;

public final class AdManager {

  private static final AdManager INSTANCE = new AdManager();
  /** The activity in front, between attach and detach. */
  private static Activity        front;
  private Context                context;

  public static AdManager getInstance() {
    return INSTANCE;
  }

  public static void attach(Activity activity) {
    front = activity;
  }

  public static void detach(Activity activity) {
    if (front == activity) {
      front = null;
    }
  }

  public void init(Context context) {
    this.context = context;
  }

  /** Delivers the current version's ads on the main thread; cust travels on in the stat info. */
  public void requestAds(final AdInfoListener listener, Map<String, String> cust) {
    PromDbHelper dbHelper = new PromDbHelper(context);
    String version = dbHelper.getVersion();
    Map<String, String> statInfo = new HashMap<String, String>(cust);
    statInfo.put("version", version);
    final AdInfo info = new AdInfo(ad(dbHelper, version, "count"), ad(dbHelper, version, "report"),
        ad(dbHelper, version, "panel"), ad(dbHelper, version, "exit"), statInfo);
    dbHelper.close();
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        listener.onAdInfoLoaded(info);
      }
    });
  }

  private static Ad ad(PromDbHelper dbHelper, String version, String type) {
    List<String> contents = dbHelper.getContents(version, type);
    return new Ad(!contents.isEmpty(), contents.isEmpty() ? null : contents.get(0));
  }

  private List<String> currentContents(String type) {
    PromDbHelper dbHelper = new PromDbHelper(context);
    List<String> contents = dbHelper.getContents(dbHelper.getVersion(), type);
    dbHelper.close();
    return contents;
  }

  public void showSplash() {
    List<String> contents = currentContents("splash");
    if (front != null && !contents.isEmpty()) {
      new ContentDialog(front, 0, contents.get(0)).show();
    }
  }

  /** Posts one notification a notify ad; a tap starts the activity's class again. */
  public void triggerNotify(Activity activity) {
    List<String> contents = currentContents("notify");
    NotificationManager notificationManager = (NotificationManager) activity
        .getSystemService(Context.NOTIFICATION_SERVICE);
    for (int i = 0; i < contents.size(); i++) {
      Notification notification = new Notification.Builder(activity)
          .setSmallIcon(android.R.drawable.stat_notify_more)
          .setContentTitle(contents.get(i))
          .setAutoCancel(true)
          .setContentIntent(launch(activity, 2 * i, "tcu3.notifycku"))
          .addAction(0, "open", launch(activity, 2 * i + 1, "tcu3.notifyopen"))
          .build();
      notificationManager.notify(i, notification);
    }
  }

  private static PendingIntent launch(Activity activity, int requestCode, String from) {
    Intent intent = new Intent(activity, activity.getClass()).putExtra("from", from);
    return PendingIntent.getActivity(activity, requestCode, intent,
        PendingIntent.FLAG_UPDATE_CURRENT);
  }

  public void markAdInfoReceived() {
    track("received", new HashMap<String, String>());
  }

  public void trackCountAd(Map<String, String> statInfo) {
    track("count", statInfo);
  }

  public void trackPanelAd(Map<String, String> statInfo) {
    track("panel", statInfo);
  }

  public void trackReportAd(Map<String, String> statInfo) {
    track("report", statInfo);
  }

  public void trackCustomEvent(Map<String, String> statInfo) {
    track("custom", statInfo);
  }

  private static void track(String event, Map<String, String> statInfo) {
    Map<String, String> data = new HashMap<String, String>(statInfo);
    data.put("event", event);
    StatsReporter.getInstance().report(data);
  }
}
