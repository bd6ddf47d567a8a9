// Stand-in for the company's ad library, which no registry serves: ad pictures are files in the
// folder "ims" under the app's files folder.
package mobi.evnevik.android.fw3.core.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public final class ResourceUtil {

  /** Opens the picture, or returns null when it is missing. */
  public static InputStream openPicture(Context context, String name) {
    try {
      return new FileInputStream(new File(new File(context.getFilesDir(), "ims"), name));
    }
    catch (FileNotFoundException e) {
      return null;
    }
  }
}
