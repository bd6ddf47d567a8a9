/*
 * Runs as a JUnit test that prints rather than asserts. It sets up SystemInfoActivity, idles, and
 * prints its visible text and every toast shown; then it sets up MainActivity and prints it. Next,
 * each provider gets a widget id with its layout and the update broadcast delivered straight to
 * its onReceive, and the text of the resulting views is printed.
 */
package mobi.evnevik.android.thermometer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import mobi.evnevik.android.test.systeminfo.SystemInfoActivity;
import mobi.evnevik.android.thermometer.widget.WidgetProvider2x1;
import mobi.evnevik.android.thermometer.widget.WidgetProvider4x1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The program's start on Robolectric, its Android host here: launches both screens and places both
 * widgets, then prints what they show. Run it with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() {
		Application app = RuntimeEnvironment.getApplication();
		Activity systemInfo = Robolectric.buildActivity(SystemInfoActivity.class).setup().get();
		// Idling first lets the activity's queued work, including its toasts, run before anything
		// is printed.
		shadowOf(app.getMainLooper()).idle();
		print("SystemInfoActivity", systemInfo.findViewById(android.R.id.content));
		for (Toast toast : shadowOf(app).getShownToasts()) {
			// The toast text is read from the shadow's text field by reflection.
			System.out.println("toast: " + ReflectionHelpers.getField(shadowOf(toast), "text"));
		}
		print("MainActivity", Robolectric.buildActivity(MainActivity.class).setup().get()
				.findViewById(android.R.id.content));

		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		AppWidgetProvider[] providers = { new WidgetProvider2x1(), new WidgetProvider4x1() };
		int[] layouts = { R.layout.widget_2x1, R.layout.widget_4x1 };
		for (int i = 0; i < 2; i++) {
			// createWidget only registers the id and layout; the provider here is a plain
			// instance, so the update is delivered to it directly.
			int id = widgets.createWidget(providers[i].getClass(), layouts[i]);
			// Android follows the placing with an update broadcast to the provider.
			providers[i].onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
					.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
			print(providers[i].getClass().getSimpleName(), widgets.getViewFor(id));
		}
	}

	/**
	 * Prints title as a heading when given, then walks the view tree depth first and prints the
	 * text of each TextView. A view that is not VISIBLE is skipped along with everything under it,
	 * and other leaf views print nothing.
	 */
	private static void print(String title, View view) {
		if (title != null) {
			System.out.println("== " + title);
		}
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(null, ((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
