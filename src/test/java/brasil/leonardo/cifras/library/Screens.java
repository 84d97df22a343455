package brasil.leonardo.cifras.library;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** What the tests do as a person would: start screens, wait for the app's background work, answer its dialogs. */
public final class Screens {

	private Screens() {
	}

	public static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
		// setup() drives the activity through create, start and resume, so its views exist and any
		// dialog it opens on start is already showing.
		return Robolectric.buildActivity(activityClass, intent).setup().get();
	}

	/** Starts the activity that {@code from} asked the system for last, as the system would. */
	public static Activity follow(Activity from) throws Exception {
		// Throws through assertNotNull when nothing was started. Each call consumes one started
		// intent, so a second call sees the one before it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing was started", intent);
		// Works only for intents with an explicit component. An implicit intent, such as a browser
		// ACTION_VIEW, has none here.
		return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	/** Runs the main looper, letting background tasks run, until the condition holds (10 s at most). */
	public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
		// 200 rounds with a 50 ms sleep give the 10 s ceiling. Idling before the check lets
		// results that background work posted reach the main thread first.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			// The sleep gives background threads time to run, because idle() only runs what is
			// already queued on the main looper.
			Thread.sleep(50);
		}
		// This does not fail by itself. Callers that ignore the result rely on their next
		// assertion to fail.
		return false;
	}

	public static AlertDialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Gives null for a dismissed or non-alert dialog, so clickItem and clickButton throw
		// NullPointerException when no alert is open.
		return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
	}

	/** Clicks the item with this text in the list of the open dialog. */
	public static void clickItem(String text) {
		ListView list = dialog().getListView();
		for (int i = 0; i < list.getCount(); i++) {
			// String.valueOf compares non-String items by their text. The first match wins.
			if (text.equals(String.valueOf(list.getItemAtPosition(i)))) {
				shadowOf(list).performItemClick(i);
				// Idling runs what the click posted before the caller checks the outcome.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no item " + text);
	}

	/** Clicks a button (DialogInterface.BUTTON_...) of the open dialog. */
	public static void clickButton(int which) {
		dialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The item with this title in the menu of the activity's toolbar. */
	public static MenuItem toolbarItem(Activity activity, int toolbarId, String title) {
		Menu menu = ((Toolbar) activity.findViewById(toolbarId)).getMenu();
		for (int i = 0; i < menu.size(); i++) {
			if (title.equals(String.valueOf(menu.getItem(i).getTitle()))) {
				return menu.getItem(i);
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	public static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
