/*
 * Posted on the UI thread by SystemInfoActivity.onAdInfoLoaded when the count ad is enabled, it
 * reveals the count button, reports its appearance through AdManager, and fills the button's badge
 * with a random number.
 */
package mobi.evnevik.android.test.systeminfo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Map;
import java.util.Random;

import mobi.evnevik.android.fw3.AdManager;
import mobi.evnevik.android.fw3.core.util.StatUtil;

final class CountBadgeRunnable implements Runnable {
  
  final SystemInfoActivity activity;
  
  CountBadgeRunnable(SystemInfoActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    View badgeContainer = activity.findViewById(R.id.a_main_BtnCount);
    badgeContainer.setVisibility(View.VISIBLE);
    // 发送计数出现统计
    Map statInfo = StatUtil
        .buildStat("1", activity.adInfo.getStatInfo());
    AdManager.getInstance().trackCountAd(statInfo); // 若出现则统计
    // 加上小红点
    if (badgeContainer instanceof ViewGroup) {
      ViewGroup parent = (ViewGroup) badgeContainer;
      int count = parent.getChildCount();
      if (count >= 2) {
        // The badge is taken to be the button's last child, the same child that onClick removes
        // when the button is tapped.
        View msgCount = parent.getChildAt(count - 1);
        if (msgCount instanceof TextView) {
          Random rand = new Random();
          // nextInt(3) yields 0 to 2, so the badge shows 1, 2 or 3.
          String text = String.valueOf(1 + rand.nextInt(3));
          ((TextView) msgCount).setText(text);
        }
      }
    }
  }
}
