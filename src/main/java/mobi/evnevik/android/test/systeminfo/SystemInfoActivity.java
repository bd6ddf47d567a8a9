/*
 * Test screen that shows display and device details and drives the ad library. onCreate fills two
 * text views, routes button clicks to onClick, hides the count and report buttons, then asks
 * AdManager for ads. The loaded AdInfo arrives in onAdInfoLoaded, which stores it in adInfo and
 * posts the runnables that reveal the ad buttons. The ad cases of onClick and the exit dialog then
 * read adInfo to build dialogs and statistics.
 */
package mobi.evnevik.android.test.systeminfo;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.evnevik.android.fw3.AdInfo;
import mobi.evnevik.android.fw3.AdInfoListener;
import mobi.evnevik.android.fw3.AdManager;
import mobi.evnevik.android.fw3.control.CountDialog;
import mobi.evnevik.android.fw3.control.ExitDialog;
import mobi.evnevik.android.fw3.control.PanelDialog;
import mobi.evnevik.android.fw3.control.ReportDialog;
import mobi.evnevik.android.fw3.core.db.PromDbHelper;
import mobi.evnevik.android.fw3.core.util.AvailManager;
import mobi.evnevik.android.fw3.core.util.ResourceUtil;
import mobi.evnevik.android.fw3.core.util.StatUtil;

public class SystemInfoActivity extends Activity implements View.OnClickListener, AdInfoListener {

  /**
   * False until the first ad info is accepted; together with AdInfo.canReplace it decides whether
   * a later delivery replaces adInfo.
   */
  private boolean       initialized = false;
  /**
   * Package-private so the ad runnables can read it; it stays null until onAdInfoLoaded accepts
   * info, and the count, panel and report cases of onClick dereference it.
   */
  AdInfo        adInfo;

  private void exportResources() {
    PromDbHelper dbHelper = new PromDbHelper(getApplicationContext());
    // The helper is closed right after the version and picture names are read, because the copying
    // below needs no database access.
    String sdVer = dbHelper.getVersion();
    List<String> adSdPicNameList = dbHelper.getPictureNames(sdVer);
    dbHelper.close();

    // For a version "5" this gives <external storage>/TCU3.x-Packaging-Resource/v5/tcu3.
    String exportResDir = Environment.getExternalStorageDirectory()
        .getAbsolutePath()
        + "/TCU3.x-Packaging-Resource/"
        + "v"
        + sdVer
        + "/tcu3";
    File destPicDir = new File(exportResDir, "ims");
    // mkdirs also creates exportResDir itself, which must exist before the database copy below
    // opens its output file there.
    if (destPicDir.exists() == false) {
      destPicDir.mkdirs();
    }
    File srcDbFile = this.getDatabasePath("tcu_prom_v300.db");
    File destDbFile = new File(exportResDir, "tcu_prom_v300_pkg.db");
    try {
      InputStream inputStream = new FileInputStream(srcDbFile);
      // copyStream closes inputStream itself; a missing source database only prints a stack trace,
      // and the picture copies still run.
      copyStream(inputStream, destDbFile);
    }
    catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    // Each picture is read through ResourceUtil and written under the ims folder with the same
    // name; a failed copy is printed and the loop goes on to the next name.
    for (String sdPicName : adSdPicNameList) {
      InputStream inputStream = ResourceUtil
          .openPicture(getApplicationContext(), sdPicName);
      File destPicFile = new File(destPicDir, sdPicName);
      copyStream(inputStream, destPicFile);
    }

    // The count shown is the number of names read from the database, not the number of files
    // actually copied.
    Toast.makeText(
        getApplicationContext(),
        "广告版本[" + sdVer + "]打包资源导出成功\n" + "共有[" + adSdPicNameList.size()
            + "]条广告", Toast.LENGTH_SHORT).show();
  }

  /**
   * Copies all bytes and then closes both streams, so the caller hands over ownership of
   * inputStream. A null stream is skipped and no file is created, and errors are printed rather
   * than thrown.
   */
  private static void copyStream(InputStream inputStream, File destFile) {
    // 拷贝文件
    if (inputStream != null) {
      byte[] buff = new byte[8 * 1024];
      int c = 0;
      OutputStream outputStream = null;
      try {
        outputStream = new FileOutputStream(destFile);
        // read returns -1 at end of stream, which ends the loop; each chunk of up to 8 KB is
        // flushed as soon as it is written.
        while ((c = inputStream.read(buff)) > 0) {
          outputStream.write(buff, 0, c);
          outputStream.flush();
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }
      finally {
        try {
          if (inputStream != null) {
            inputStream.close();
          }
          if (outputStream != null) {
            outputStream.close();
          }
        }
        catch (IOException e) {
        }
      }
    }
  }

  /**
   * Used both by the exit button and by the back key; when no ad info has arrived yet, a null exit
   * ad and null stat info are passed to the dialog.
   */
  private void showExitDialog() {
    ExitDialog exitDialog = new ExitDialog(this,
        R.style.AdDialog,
        adInfo != null ? adInfo.getExitAd() : null,
        adInfo != null ? adInfo.getStatInfo() : null);
    exitDialog.setCanceledOnTouchOutside(false);
    ExitChoiceListener exitChoiceListener = new ExitChoiceListener(
        this);
    exitDialog.setChoiceListener(exitChoiceListener);
    exitDialog.show();
  }

  /**
   * Applies the received ad info if none was applied yet or the current one
   * may be replaced.
   * 
   * @param info
   */
  @Override
  public final void onAdInfoLoaded(AdInfo info) {
    // A finishing activity or null info is ignored, and adInfo keeps its previous value.
    if (isFinishing() || info == null) {
      return;
    }
    else if (initialized == false
        || (adInfo != null && adInfo.canReplace())) {
      // Runs for every accepted delivery, replacements included.
      AdManager.getInstance().markAdInfoReceived();
      
      adInfo = info;
      initialized = true;
      // View changes go through runOnUiThread so they happen on the UI thread whichever thread
      // delivers this callback; adInfo is assigned first because each runnable reads it when it
      // runs.
      if (info.getCountAd().isEnabled()) {
        runOnUiThread(new CountBadgeRunnable(this));
      }
      if (info.getReportAd().isEnabled()) {
        runOnUiThread(new ReportButtonRunnable(this));
      }
      if (info.getPanelAd().isEnabled()) {
        runOnUiThread(new ShowPanelRunnable(this));
      }
    }
  }

  @Override
  public void onClick(View v) {
    int viewId = v.getId();
    // Ids registered in onCreate but absent here, namely download, register and feedback, reach
    // default and do nothing.
    switch (viewId) {
      case R.id.a_main_BtnNotifyAll: {
        // AdManager is initialised with the application context before triggerNotify, as it is in
        // onCreate.
        AdManager.getInstance().init(getApplicationContext());
        AdManager.getInstance().triggerNotify(this);
      }
        break;
      case R.id.a_main_BtnExit: {
        showExitDialog();
      }
        break;
      case R.id.a_main_BtnSdPicDown: {
        exportResources();
        // Exports the resources, then sends a custom event with three fixed test pairs.
        Map<String, String> cust = new HashMap<String, String>(7);
        cust.put("v1", "testv1");
        cust.put("v2", "testv2");
        cust.put("v3", "testv3");
        AdManager.getInstance().trackCustomEvent(cust);
      }
        break;
      case R.id.a_main_BtnCrashTest:
        // The crash button raises an uncaught exception on purpose; the throw ends the case, so no
        // break follows.
        throw new RuntimeException(
            "This exception is intended.");
      case R.id.a_main_BtnSplash: {
        AdManager.getInstance().init(getApplicationContext());
        AdManager.getInstance().showSplash();
      }
        break;
      // This button only becomes visible through CountBadgeRunnable, which runs after adInfo has
      // been set.
      case R.id.a_main_BtnCount: {
        CountDialog dialog = new CountDialog(
            this, adInfo.getCountAd().getContent(),
            adInfo.getStatInfo());
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // 发送计数统计
        Map statInfo = StatUtil
            .buildStat("2", adInfo.getStatInfo());
        AdManager.getInstance().trackCountAd(statInfo);
        // 去掉小红点
        if (v instanceof ViewGroup) {
          ViewGroup parent = (ViewGroup) v;
          int count = parent.getChildCount();
          if (count >= 2) {
            // Removes the badge, the last child; with two children, index 1 goes and one remains,
            // so a later tap finds fewer than two and removes nothing.
            parent.removeViewAt(count - 1);
          }
        }
      }
        break;
      case R.id.a_main_BtnPanel: {
        PanelDialog dialog = new PanelDialog(this,
            R.style.PanelDialog, adInfo.getPanelAd().getContent(),
            adInfo.getStatInfo());
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // 发送弹出激活广告统计
        Map statInfo = StatUtil
            .buildStat("1", adInfo.getStatInfo());
        // The base code here is "1", unlike the "6" sent by ShowPanelRunnable, and e1 is set to
        // "2" in the built map before tracking.
        statInfo.put("e1", "2");
        AdManager.getInstance().trackPanelAd(statInfo);
      }
        break;
      case R.id.a_main_BtnReport: {
        ReportDialog dialog = new ReportDialog(this,
            R.style.AdDialog, adInfo.getReportAd().getContent(),
            adInfo.getStatInfo());
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        Map statInfo = StatUtil
            .buildStat("2", adInfo.getStatInfo());
        // Same pattern as the count case: code "2" on a tap, then the last child of the button is
        // removed if it has at least two.
        AdManager.getInstance().trackReportAd(statInfo);
        // 去掉小红点
        if (v instanceof ViewGroup) {
          ViewGroup parent = (ViewGroup) v;
          int count = parent.getChildCount();
          if (count >= 2) {
            parent.removeViewAt(count - 1);
          }
        }
      }
        break;
      default:
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.a_main);

    DisplayMetrics displayMetrics = new DisplayMetrics();
    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    // Metrics are read from the default display of the window manager.
    wm.getDefaultDisplay().getMetrics(displayMetrics);

    float density = displayMetrics.density;// 屏幕密度（像素比例：0.75/1.0/1.5/2.0）
    String resoInPix = displayMetrics.widthPixels + ","
        + displayMetrics.heightPixels;// 屏幕像素分辨率
    // Dividing pixels by the scale factor gives dp, truncated by the int cast; 720x1280 pixels at
    // density 2.0 become 360,640.
    String resoInDP = (int) (displayMetrics.widthPixels / density)
        + "," + (int) (displayMetrics.heightPixels / density);// 屏幕DP分辨率
    int densityDPI = displayMetrics.densityDpi;// 屏幕密度（每寸像素：120/160/240/320）
    // Combines the x and y dpi like a triangle's hypotenuse; 320 and 320 give about 452.5.
    float diagonalDpi = (float) Math.sqrt(Math.pow(displayMetrics.xdpi, 2.0)
        + Math.pow(displayMetrics.ydpi, 2.0));// 对角线密度
    StringBuffer sb = new StringBuffer();
    sb.append("resolution in pixel: ").append(resoInPix).append('\n')
        .append("resolution in dp: ").append(resoInDP).append('\n')
        .append("approximate density: ").append(densityDPI).append('\n')
        .append("real density(x,y,diagonal): ").append(displayMetrics.xdpi)
        .append(',').append(displayMetrics.ydpi).append(',').append(diagonalDpi)
        .append('\n').append("density scaling factor: ")
        .append(displayMetrics.density).append('\n');
    // Masking screenLayout keeps only the size bits, so each case matches one size class; any
    // other value, undefined included, prints undefined.
    switch (getResources().getConfiguration().screenLayout
        & Configuration.SCREENLAYOUT_SIZE_MASK) {
      case Configuration.SCREENLAYOUT_SIZE_LARGE:
        sb.append("size: ").append("large").append('\n');
        break;
      case Configuration.SCREENLAYOUT_SIZE_NORMAL:
        sb.append("size: ").append("normal").append('\n');
        break;
      case Configuration.SCREENLAYOUT_SIZE_SMALL:
        sb.append("size: ").append("small").append('\n');
        break;
      case Configuration.SCREENLAYOUT_SIZE_XLARGE:
        sb.append("size: ").append("xlarge").append('\n');
        break;
      case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
      default:
        sb.append("size: ").append("undefined").append('\n');
        break;
    }
    // Masks the long bits the same way; this is the last entry of the first text block, so it has
    // no trailing newline.
    switch (getResources().getConfiguration().screenLayout
        & Configuration.SCREENLAYOUT_LONG_MASK) {
      case Configuration.SCREENLAYOUT_LONG_YES:
        sb.append("long: ").append("long");
        break;
      case Configuration.SCREENLAYOUT_LONG_NO:
        sb.append("long: ").append("notlong");
        break;
      case Configuration.SCREENLAYOUT_LONG_UNDEFINED:
      default:
        sb.append("long: ").append("undefined");
        break;
    }
    TextView mainTxtInfo = findViewById(R.id.a_main_TxtInfo);
    mainTxtInfo.setText(sb);
    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    String deviceId = telephonyManager.getDeviceId();
    // The second text block lists Build fields, each after a newline and a comma, ending with the
    // telephony device id.
    String info = "公共类库3.0阶段3测试(默认地址)" + "\nProduct: " + Build.PRODUCT;
    info += "\n, CPU_ABI: " + Build.CPU_ABI;
    info += "\n, TAGS: " + Build.TAGS;
    info += "\n, VERSION_CODES.BASE: " + Build.VERSION_CODES.BASE;
    info += "\n, MODEL: " + Build.MODEL;
    info += "\n, DEVICE: " + Build.DEVICE;
    info += "\n, DISPLAY: " + Build.DISPLAY;
    info += "\n, BRAND: " + Build.BRAND;
    info += "\n, BOARD: " + Build.BOARD;
    info += "\n, FINGERPRINT: " + Build.FINGERPRINT;
    info += "\n, ID: " + Build.ID;
    info += "\n, MANUFACTURER: " + Build.MANUFACTURER;
    info += "\n, USER: " + Build.USER;
    info += "\n, HOST: " + Build.HOST;
    info += "\n, TYPE: " + Build.TYPE;
    info += "\n, SDK: " + Build.VERSION.SDK;
    info += "\n, VERSION.RELEASE: " + Build.VERSION.RELEASE;
    info += "\n, VERSION.CODENAME: " + Build.VERSION.CODENAME;
    info += "\n, VERSION.INCREMENTAL: " + Build.VERSION.INCREMENTAL;
    info += "\n, Device Id(IMEI4GSM/MEID4CDMA): " + deviceId;
    TextView mainInfo = findViewById(R.id.a_main_TxtInfo2);
    mainInfo.setText(info);

    // 设置监听
    findViewById(R.id.a_main_BtnCrashTest).setOnClickListener(this);
    findViewById(R.id.a_main_BtnNotifyAll).setOnClickListener(this);
    findViewById(R.id.a_main_BtnDownload).setOnClickListener(this);
    findViewById(R.id.a_main_BtnRegist).setOnClickListener(this);
    findViewById(R.id.a_main_BtnPanel).setOnClickListener(this);
    findViewById(R.id.a_main_BtnFeedback).setOnClickListener(this);
    findViewById(R.id.a_main_BtnExit).setOnClickListener(this);
    findViewById(R.id.a_main_BtnSplash).setOnClickListener(this);
    findViewById(R.id.a_main_BtnSdPicDown).setOnClickListener(this);
    // This is paired with detach in onStop; onRestart attaches again.
    AdManager.attach(this);
    findViewById(R.id.a_main_BtnCount).setOnClickListener(this);
    findViewById(R.id.a_main_BtnReport).setOnClickListener(this);
    // Count and report start hidden; CountBadgeRunnable and ReportButtonRunnable make them visible
    // once onAdInfoLoaded accepts ad info, while the panel button keeps its layout visibility.
    findViewById(R.id.a_main_BtnCount).setVisibility(View.GONE);
    findViewById(R.id.a_main_BtnReport).setVisibility(View.GONE);

    // 取得并显示来源
    String extraInfo = "";
    // The launch source picks the toast text and an isnotifycku value of "1" or "2"; a normal
    // launch sends an empty map to requestAds.
    String from = getIntent().getStringExtra("from");
    Map<String, String> cust = new HashMap<String, String>();
    if ("tcu3.notifycku".equals(from)) {
      extraInfo = "从Notifycku启动";
      cust.put("isnotifycku", "1");
    }
    else if ("tcu3.notifyopen".equals(from)) {
      extraInfo = "从Notifyopen启动";
      cust.put("isnotifycku", "2");
    }
    else {
      // 正常启动
      extraInfo = "正常启动";
    }
    Toast.makeText(this, extraInfo, Toast.LENGTH_SHORT).show();
    // Reset before requesting ads so that the first non-null AdInfo delivered is accepted by
    // onAdInfoLoaded.
    initialized = false;
    AdManager
        .getInstance()
        .init(getApplicationContext());
    // Passes this activity, which implements AdInfoListener, along with the launch-source map.
    AdManager.getInstance().requestAds(this, cust);

    // 测试AvailManager的性能
    long stimer = SystemClock.elapsedRealtime();
    String version = AvailManager.getAdVersion(this);
    int availCnt = AvailManager.countAvailable(this, version);
    long elapse = SystemClock.elapsedRealtime() - stimer;
    Toast.makeText(this,
        "ad version: " + version + "\n" + "avil ad num: " + availCnt + "\n"
            + "exec period: " + elapse + "ms",
        Toast.LENGTH_SHORT).show();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean result;
    switch (keyCode) {
      // Back is consumed by returning true, so it does not finish the activity directly; leaving
      // goes through the exit dialog. Other keys get the default handling.
      case KeyEvent.KEYCODE_BACK:
        showExitDialog();
        result = true;
        break;
      default:
        result = super.onKeyDown(keyCode, event);
        break;
    }
    return result;
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    AdManager.attach(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    AdManager.detach(this);
  }
}
