/*
 * Posted on the UI thread by SystemInfoActivity.onAdInfoLoaded when the panel ad is enabled, it
 * makes the panel button visible and tracks this with stat code "6"; tapping the button later
 * sends "1" with e1 set to "2".
 */
package mobi.evnevik.android.test.systeminfo;

import android.view.View;

import java.util.Map;

import mobi.evnevik.android.fw3.AdManager;
import mobi.evnevik.android.fw3.core.util.StatUtil;

final class ShowPanelRunnable implements Runnable {
  
  final SystemInfoActivity activity;
  
  ShowPanelRunnable(SystemInfoActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    View panelView = activity.findViewById(R.id.a_main_BtnPanel);
    panelView.setVisibility(View.VISIBLE);
    // 发送弹出激活广告统计
    Map statInfo = StatUtil
        .buildStat("6", activity.adInfo.getStatInfo());
    AdManager.getInstance().trackPanelAd(statInfo);
  }
}
