/*
 * Launches the app under Robolectric from whatever activity the package manager resolves for a
 * launcher intent or a shared-text intent. It then prints the visible texts of that screen, of any
 * dialog still showing, and of the activity the screen started, if any. A PNG of each is saved
 * under target. In the share case, ChordSitesServer is started first and the test waits for
 * loading to end before looking.
 */
package brasil.leonardo.cifras.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import brasil.leonardo.cifras.library.sites.ChordSitesServer;

/**
 * The start: does the host's part and launches the app the way its manifest says, under Robolectric.
 * Run with {@code mvn -q test -Dtest=AppStart}; with {@code -Dshare=URL} the share entry point gets
 * that URL as a browser would send it, with the chord-site stand-in running.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		String url = System.getProperty("share");
		Intent intent;
		if (url == null) {
			intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		} else {
			ChordSitesServer.start();
			intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url);
		}
		// Restricting resolution to the app's own package, then copying the resolved class into
		// the intent, makes it explicit, as the started activity receives it.
		intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		Activity activity = Robolectric.buildActivity(
				Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
		// Polls at most 100 times, 100 ms apart (about ten seconds), and only for shares. It keeps
		// polling while the activity is alive, a ProgressDialog is the latest dialog, and nothing
		// has been started yet. Each pass runs the main looper's pending work, which lets
		// background results arrive.
		for (int i = 0; i < 100 && url != null && !activity.isFinishing() && ShadowDialog.getLatestDialog() instanceof ProgressDialog
				&& shadowOf(activity).peekNextStartedActivity() == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
		print(activity.getWindow().getDecorView(), "");
		screenshot(activity.getWindow().getDecorView(), "appstart.png");
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The latest dialog may already be dismissed, so it is printed only while it is still
		// showing.
		if (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
			System.out.println("== dialog");
			print(dialog.getWindow().getDecorView(), "");
			screenshot(dialog.getWindow().getDecorView(), "appstart-dialog.png");
		}
		// getNextStartedActivity consumes the queued intent; the opened screen is built from that
		// same intent, extras included.
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (next != null) {
			System.out.println("== opens " + next.getComponent() + " " + next.getExtras());
			Activity opened = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			print(opened.getWindow().getDecorView(), "");
			screenshot(opened.getWindow().getDecorView(), "appstart-opened.png");
		}
	}

	private static void print(View view, String indent) {
		// A hidden or gone view skips its whole subtree, and text views with empty text print
		// nothing. Indentation grows by two spaces per level.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}

	private static void screenshot(View view, String name) throws Exception {
		// Both sizes are raised to at least 1 because createBitmap throws on a zero size, which a
		// view never laid out reports.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target", name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getAbsolutePath());
	}
}
