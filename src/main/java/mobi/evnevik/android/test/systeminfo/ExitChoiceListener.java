/*
 * Handles the buttons of the exit dialog built in SystemInfoActivity.showExitDialog: the positive
 * button finishes the activity, the neutral one moves its task to the background, and any other
 * button changes nothing.
 */
package mobi.evnevik.android.test.systeminfo;

import android.content.DialogInterface;

final class ExitChoiceListener implements DialogInterface.OnClickListener {

  final SystemInfoActivity activity;
  
  ExitChoiceListener(SystemInfoActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    if (which == DialogInterface.BUTTON_POSITIVE) {
      activity.finish();
    }
    else if (which == DialogInterface.BUTTON_NEUTRAL) {
      activity.moveTaskToBack(true);
    }
  }
}
