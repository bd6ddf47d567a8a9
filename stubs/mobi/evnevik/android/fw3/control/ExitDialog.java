// Stand-in for the company's ad library, which no registry serves: the exit dialog, whose three
// buttons all go to the choice listener.
package mobi.evnevik.android.fw3.control;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.Map;

import mobi.evnevik.android.fw3.Ad;

public class ExitDialog extends AlertDialog {

  public ExitDialog(Context context, int theme, Ad exitAd, Map<String, String> statInfo) {
    super(context, theme);
    setMessage(exitAd != null && exitAd.isEnabled() ? exitAd.getContent() : "确定要退出吗？");
  }

  public void setChoiceListener(DialogInterface.OnClickListener listener) {
    setButton(BUTTON_POSITIVE, "退出", listener);
    setButton(BUTTON_NEUTRAL, "后台", listener);
    setButton(BUTTON_NEGATIVE, "取消", listener);
  }
}
