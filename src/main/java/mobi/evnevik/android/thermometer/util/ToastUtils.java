/*
 * Wraps Toast.makeText with empty text and LENGTH_SHORT, so every caller's toast has the short
 * duration.
 */
package mobi.evnevik.android.thermometer.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	/** One toast; the caller sets its text and shows it. */
	public static Toast makeToast(Context context) {
		return Toast.makeText(context, "", Toast.LENGTH_SHORT);
	}
}
