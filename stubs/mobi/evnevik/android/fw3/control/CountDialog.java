// Stand-in for the company's ad library, which no registry serves: the count ad's dialog.
package mobi.evnevik.android.fw3.control;

import android.content.Context;

import java.util.Map;

public class CountDialog extends ContentDialog {

  public CountDialog(Context context, String content, Map<String, String> statInfo) {
    super(context, 0, content);
  }
}
