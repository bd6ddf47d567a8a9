// Stand-in for the company's ad library, which no registry serves: the report ad's dialog.
package mobi.evnevik.android.fw3.control;

import android.content.Context;

import java.util.Map;

public class ReportDialog extends ContentDialog {

  public ReportDialog(Context context, int theme, String content, Map<String, String> statInfo) {
    super(context, theme, content);
  }
}
