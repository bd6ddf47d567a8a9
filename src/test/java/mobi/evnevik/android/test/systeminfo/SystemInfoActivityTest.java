/*
 * Robolectric tests of SystemInfoActivity. They seed ad rows into the prom table through
 * PromDbHelper, start the screen, and check its text, the toasts and dialogs it shows, and the
 * stat reports it records. The tests read reports from the StatsReporter singleton's list, which
 * is cleared before each test and searched by event and optional code. Every start idles the main
 * looper, so work the activity queued has run before the asserts.
 */
package mobi.evnevik.android.test.systeminfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.evnevik.android.fw3.Ad;
import mobi.evnevik.android.fw3.AdInfo;
import mobi.evnevik.android.fw3.StatsReporter;
import mobi.evnevik.android.fw3.core.db.PromDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SystemInfoActivityTest {

  private Application                     app;
  private final List<Map<String, String>> reports = StatsReporter.getInstance().getReports();

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    // Cleared so report() matches only reports made in this test.
    reports.clear();
  }

  /**
   * Inserts one row with these four columns; the picture names a file under files/ims, which
   * picture() can create.
   */
  private void addAd(String version, String type, String content, String picture) {
    ContentValues values = new ContentValues();
    values.put("version", version);
    values.put("type", type);
    values.put("content", content);
    values.put("picture", picture);
    PromDbHelper dbHelper = new PromDbHelper(app);
    dbHelper.getWritableDatabase().insert("prom", null, values);
    dbHelper.close();
  }

  /**
   * setup drives create, start and resume; idling afterwards runs the work queued during them
   * before the caller checks the screen.
   */
  private SystemInfoActivity start(Intent intent) {
    SystemInfoActivity activity = Robolectric.buildActivity(SystemInfoActivity.class, intent)
        .setup().get();
    shadowOf(app.getMainLooper()).idle();
    return activity;
  }

  private SystemInfoActivity start() {
    return start(new Intent(app, SystemInfoActivity.class));
  }

  private static String text(View view) {
    return ((TextView) view).getText().toString();
  }

  /**
   * Returns the first report whose event matches and, when code is not null, whose code matches
   * too. Otherwise it returns null, so a missing report fails either on assertTrue or with a
   * NullPointerException at get.
   */
  private Map<String, String> report(String event, String code) {
    for (Map<String, String> report : reports) {
      if (event.equals(report.get("event")) && (code == null || code.equals(report.get("code")))) {
        return report;
      }
    }
    return null;
  }

  /**
   * Reads the first child of the latest dialog's content view, which the tests expect to be a
   * TextView holding the ad's content.
   */
  private static String dialogText() {
    ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
    return text(content.getChildAt(0));
  }

  @Test
  public void startShowsDisplayAndBuildInfoAndToasts() throws IOException {
    // An exit row of version 9 and two count rows of version 10, of which only a.png is written to
    // disk; the toast must report version 10 and one available ad.
    addAd("9", "exit", "bye", "");
    addAd("10", "count", "c", "a.png");
    addAd("10", "count", "c", "missing.png");
    picture("a.png");
    SystemInfoActivity activity = start();
    String display = text(activity.findViewById(R.id.a_main_TxtInfo));
    assertTrue(display.startsWith("resolution in pixel: "));
    assertTrue(display.contains("\nresolution in dp: "));
    assertTrue(display.contains("\nsize: normal\nlong: notlong"));
    assertTrue(text(activity.findViewById(R.id.a_main_TxtInfo2))
        .contains("\n, Device Id(IMEI4GSM/MEID4CDMA): "));
    assertTrue(ShadowToast.showedToast("正常启动"));
    assertTrue(ShadowToast.getTextOfLatestToast().startsWith("ad version: 10\navil ad num: 1\n"));
    assertEquals("10", activity.adInfo.getStatInfo().get("version"));
    assertNull(activity.adInfo.getStatInfo().get("isnotifycku"));

    // A start with from=tcu3.notifycku must give a different toast and set isnotifycku to 1, which
    // a plain start left absent.
    activity = start(new Intent(app, SystemInfoActivity.class).putExtra("from", "tcu3.notifycku"));
    assertTrue(ShadowToast.showedToast("从Notifycku启动"));
    assertEquals("1", activity.adInfo.getStatInfo().get("isnotifycku"));
  }

  private File picture(String name) throws IOException {
    File dir = new File(app.getFilesDir(), "ims");
    dir.mkdirs();
    File file = new File(dir, name);
    FileOutputStream outputStream = new FileOutputStream(file);
    outputStream.write(new byte[] { 1, 2, 3 });
    outputStream.close();
    return file;
  }

  @Test
  public void deliveryRevealsOnlyExistingAdsAndLateDeliveriesNeedReplaceableInfo() {
    // With no ads the first info may be replaced by a later delivery, and that one may not.
    SystemInfoActivity activity = start();
    assertTrue(activity.adInfo.canReplace());
    Ad none = new Ad(false, null);
    Ad report = new Ad(true, "report ad");
    AdInfo replacing = new AdInfo(none, report, none, none, new HashMap<String, String>());
    // Trace: the first delivery with only a report ad is accepted because the starting info had
    // none, null is ignored, and the all-enabled third is refused because the kept info now has an
    // enabled ad; assertSame proves the second was kept.
    activity.onAdInfoLoaded(replacing);
    activity.onAdInfoLoaded(null);
    activity.onAdInfoLoaded(new AdInfo(report, report, report, report, new HashMap<String, String>()));
    assertSame(replacing, activity.adInfo);
    // The buttons follow the kept info: report visible, count gone.
    assertEquals(View.VISIBLE, activity.findViewById(R.id.a_main_BtnReport).getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.a_main_BtnCount).getVisibility());

    // A second start with count and panel ads; reports are cleared so only this start's reports
    // match.
    addAd("1", "count", "count ad", "");
    addAd("1", "panel", "panel ad", "");
    reports.clear();
    activity = start();
    View count = activity.findViewById(R.id.a_main_BtnCount);
    assertEquals(View.VISIBLE, count.getVisibility());
    // The count button's second child shows a number that the test only bounds to 1, 2 or 3.
    assertTrue(text(((ViewGroup) count).getChildAt(1)).matches("[123]"));
    assertEquals(View.VISIBLE, activity.findViewById(R.id.a_main_BtnPanel).getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.a_main_BtnReport).getVisibility());
    // The start must record a received report, a count report with code 1 carrying the ad's
    // version, and a panel report with code 6.
    assertTrue(report("received", null) != null);
    assertEquals("1", report("count", "1").get("version"));
    assertTrue(report("panel", "6") != null);
  }

  @Test
  public void countPanelAndReportButtonsOpenTheirDialogsAndSendStats() {
    addAd("1", "count", "count ad", "");
    addAd("1", "panel", "panel ad", "");
    addAd("1", "report", "report ad", "");
    SystemInfoActivity activity = start();
    // Cleared after the start, so only the reports from the clicks are matched.
    reports.clear();
    ViewGroup count = activity.findViewById(R.id.a_main_BtnCount);
    count.performClick();
    assertEquals("count ad", dialogText());
    // At start the count button had a second child, the number; after the click only one child
    // remains.
    assertEquals(1, count.getChildCount());
    assertTrue(report("count", "2") != null);

    activity.findViewById(R.id.a_main_BtnPanel).performClick();
    assertEquals("panel ad", dialogText());
    assertEquals("2", report("panel", "1").get("e1"));

    ViewGroup reportButton = activity.findViewById(R.id.a_main_BtnReport);
    reportButton.performClick();
    assertEquals("report ad", dialogText());
    // The report button likewise drops to one child once clicked.
    assertEquals(1, reportButton.getChildCount());
    assertTrue(report("report", "2") != null);
  }

  @Test
  public void exitDialogFinishesOrMovesTaskBack() {
    addAd("1", "exit", "leaving?", "");
    SystemInfoActivity activity = start();
    activity.findViewById(R.id.a_main_BtnExit).performClick();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("leaving?", shadowOf(dialog).getMessage().toString());
    // The neutral button moves the task back without finishing the activity.
    dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
    shadowOf(app.getMainLooper()).idle();
    assertTrue(shadowOf(activity).isTaskMovedToBack());
    assertFalse(activity.isFinishing());

    // The back key is consumed, and the positive button of the latest alert dialog then finishes
    // the activity.
    assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
        KeyEvent.KEYCODE_BACK)));
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
        .performClick();
    // Idling lets the click's queued work run before the finishing state is checked.
    shadowOf(app.getMainLooper()).idle();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void notifyAllPostsNotificationsThatStartTheScreen() {
    addAd("1", "notify", "news", "");
    SystemInfoActivity activity = start();
    activity.findViewById(R.id.a_main_BtnNotifyAll).performClick();
    NotificationManager manager = (NotificationManager) app
        .getSystemService(Context.NOTIFICATION_SERVICE);
    List<Notification> notifications = shadowOf(manager).getAllNotifications();
    assertEquals(1, notifications.size());
    // The tap intent must target SystemInfoActivity with from=tcu3.notifycku; the first action's
    // intent is then started as-is to check the toast it gives.
    Intent tap = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
    assertEquals(SystemInfoActivity.class.getName(), tap.getComponent().getClassName());
    assertEquals("tcu3.notifycku", tap.getStringExtra("from"));
    Intent open = shadowOf(notifications.get(0).actions[0].actionIntent).getSavedIntent();
    start(open);
    assertTrue(ShadowToast.showedToast("从Notifyopen启动"));
  }

  @Test
  public void splashShowsItsContent() {
    addAd("1", "splash", "welcome", "");
    ActivityController<SystemInfoActivity> controller = Robolectric
        .buildActivity(SystemInfoActivity.class).setup();
    shadowOf(app.getMainLooper()).idle();
    View splash = controller.get().findViewById(R.id.a_main_BtnSplash);
    splash.performClick();
    assertEquals("welcome", dialogText());

    // Coming back to the screen after leaving it.
    Dialog first = ShadowDialog.getLatestDialog();
    // pause, stop, restart and resume bring the screen back; the splash click must then build a
    // new dialog with the same content rather than reuse the first.
    controller.pause().stop().restart().resume();
    splash.performClick();
    assertNotSame(first, ShadowDialog.getLatestDialog());
    assertEquals("welcome", dialogText());
  }

  @Test
  public void exportCopiesDatabaseAndExistingPictures() throws IOException {
    // Two version-3 ads: a.png is written and gone.png never is, so the export must copy the
    // database and only the existing 3-byte picture under external storage.
    addAd("3", "count", "c", "a.png");
    addAd("3", "report", "r", "gone.png");
    picture("a.png");
    SystemInfoActivity activity = start();
    activity.findViewById(R.id.a_main_BtnSdPicDown).performClick();
    File dir = new File(Environment.getExternalStorageDirectory(),
        "TCU3.x-Packaging-Resource/v3/tcu3");
    assertTrue(new File(dir, "tcu_prom_v300_pkg.db").length() > 0);
    assertEquals(3, new File(dir, "ims/a.png").length());
    assertFalse(new File(dir, "ims/gone.png").exists());
    // Both rows are counted, 2, even though one picture is missing; the export also records a
    // custom report with v1=testv1.
    assertTrue(ShadowToast.getTextOfLatestToast().endsWith("共有[2]条广告"));
    assertEquals("testv1", report("custom", null).get("v1"));
  }

  @Test
  public void crashTestThrows() {
    SystemInfoActivity activity = start();
    // A click on the crash-test button must throw a RuntimeException straight out of performClick.
    assertThrows(RuntimeException.class,
        () -> activity.findViewById(R.id.a_main_BtnCrashTest).performClick());
  }
}
