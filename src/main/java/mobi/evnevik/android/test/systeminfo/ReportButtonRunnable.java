/*
 * Posted on the UI thread by SystemInfoActivity.onAdInfoLoaded when the report ad is enabled, it
 * shows the report button that onCreate hid and tracks its appearance with stat code "1", built
 * from the activity's current ad info.
 */
package mobi.evnevik.android.test.systeminfo;

import android.view.View;

import java.util.Map;

import mobi.evnevik.android.fw3.AdManager;
import mobi.evnevik.android.fw3.core.util.StatUtil;

final class ReportButtonRunnable implements Runnable {
  
  final SystemInfoActivity activity;
  
  ReportButtonRunnable(SystemInfoActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    View reportView = activity.findViewById(R.id.a_main_BtnReport);
    reportView.setVisibility(View.VISIBLE);
    // 发送舉報广告出现统计
    Map statInfo = StatUtil
        .buildStat("1", activity.adInfo.getStatInfo());
    AdManager.getInstance().trackReportAd(statInfo);// 若出现则统计
  }
}
