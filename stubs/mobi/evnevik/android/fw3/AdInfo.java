// Stand-in for the company's ad library, which no registry serves: the ads of one delivery.
package mobi.evnevik.android.fw3;

import java.util.Map;

public class AdInfo {

  private final Ad                  countAd;
  private final Ad                  reportAd;
  private final Ad                  panelAd;
  private final Ad                  exitAd;
  private final Map<String, String> statInfo;

  public AdInfo(Ad countAd, Ad reportAd, Ad panelAd, Ad exitAd, Map<String, String> statInfo) {
    this.countAd = countAd;
    this.reportAd = reportAd;
    this.panelAd = panelAd;
    this.exitAd = exitAd;
    this.statInfo = statInfo;
  }

  public Ad getCountAd() {
    return countAd;
  }

  public Ad getReportAd() {
    return reportAd;
  }

  public Ad getPanelAd() {
    return panelAd;
  }

  public Ad getExitAd() {
    return exitAd;
  }

  public Map<String, String> getStatInfo() {
    return statInfo;
  }

  /** A later delivery may replace this one while none of its ads is enabled. */
  public boolean canReplace() {
    return !countAd.isEnabled() && !reportAd.isEnabled() && !panelAd.isEnabled()
        && !exitAd.isEnabled();
  }
}
