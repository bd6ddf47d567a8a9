// Stand-in for the company's ad library, which no registry serves: the current ad version and how
// many of its pictures are there.
package mobi.evnevik.android.fw3.core.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import mobi.evnevik.android.fw3.core.db.PromDbHelper;

public final class AvailManager {

  public static String getAdVersion(Context context) {
    PromDbHelper dbHelper = new PromDbHelper(context);
    String version = dbHelper.getVersion();
    dbHelper.close();
    return version;
  }

  /** Counts the version's pictures that can be opened. */
  public static int countAvailable(Context context, String version) {
    PromDbHelper dbHelper = new PromDbHelper(context);
    List<String> names = dbHelper.getPictureNames(version);
    dbHelper.close();
    int count = 0;
    for (String name : names) {
      InputStream inputStream = ResourceUtil.openPicture(context, name);
      if (inputStream != null) {
        count++;
        try {
          inputStream.close();
        }
        catch (IOException e) {
        }
      }
    }
    return count;
  }
}
