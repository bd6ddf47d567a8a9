// Stand-in for the company's ad library, which no registry serves: a dialog that shows an ad's
// content.
package mobi.evnevik.android.fw3.control;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

public class ContentDialog extends Dialog {

  public ContentDialog(Context context, int theme, String content) {
    super(context, theme);
    TextView textView = new TextView(context);
    textView.setPadding(24, 24, 24, 24);
    textView.setText(content);
    setContentView(textView);
  }
}
