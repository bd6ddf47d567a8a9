/*
 * Shows the reading ThermometerUpdateService last stored in the shared preferences, as four lines:
 * temperature text, humidity, pressure and refresh time.
 */
package mobi.evnevik.android.thermometer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The app's main screen, opened by a widget click and from the launcher: the last stored reading.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume rather than once in onCreate, so coming back to the screen after a
		// refresh shows the new values; any key never stored shows N/A.
		SharedPreferences preferences = getSharedPreferences(
				"mobi.evnevik.android.thermometer_preferences", MODE_PRIVATE);
		((TextView) findViewById(R.id.main_TxtReading)).setText(preferences.getString("wuduText", "N/A")
				+ "\n" + preferences.getString("shiduValue", "N/A")
				+ "\n" + preferences.getString("qiyaValue", "N/A")
				+ "\n" + preferences.getString("refreshDate", "N/A"));
	}
}
