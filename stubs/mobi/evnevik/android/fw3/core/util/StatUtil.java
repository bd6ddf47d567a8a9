// Stand-in for the company's ad library, which no registry serves: builds a stat to send.
package mobi.evnevik.android.fw3.core.util;

import java.util.HashMap;
import java.util.Map;

public final class StatUtil {

  /** A new mutable map with statInfo's entries and the code. */
  public static Map<String, String> buildStat(String code, Map<String, String> statInfo) {
    Map<String, String> stat = new HashMap<String, String>(statInfo);
    stat.put("code", code);
    return stat;
  }
}
