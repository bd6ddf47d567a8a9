// Stand-in for the company's stats server, which is not rebuilt: each report is logged and kept
// in memory, where a test reads it.
package mobi.evnevik.android.fw3;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class StatsReporter {

  private static final StatsReporter     INSTANCE = new StatsReporter();
  private final List<Map<String, String>> reports  = new ArrayList<Map<String, String>>();

  public static StatsReporter getInstance() {
    return INSTANCE;
  }

  public void report(Map<String, String> data) {
    Log.i("StatsReporter", String.valueOf(data));
    reports.add(data);
  }

  public List<Map<String, String>> getReports() {
    return reports;
  }
}
