package com.taldarel.cannithcrafting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app as a device would, under Robolectric: the manifest's launcher activity first,
 * then one tab's activity from the intent its tab names, as the tab host does on a device.
 * Run: mvn -q test -Dtest=RunApp [-Dtab=Searching] [-DupdateUrl=http://localhost:8080/updates/CannithUpdate.svc]
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
	/**
	 * Asserts nothing. It prints the visible text of the launcher screen and one tab's screen.
	 */
	@Test
	public void run() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Without the property, the app's own update address applies.
		if (System.getProperty("updateUrl") != null) {
			context.getSharedPreferences("CannithPrefs", 0).edit()
					.putString("updateUrl", System.getProperty("updateUrl")).commit();
		}
		// The update task runs on the spot, so what it brings in is on the screens printed below.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

		// The manifest decides the first activity. The cast below expects it to be EntryPage.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity entry = start(launch);
		TabHost tabHost = ((EntryPage) entry).getTabHost();
		for (String tag : new String[] {"Crafting", "Searching", "Settings"}) {
			Intent content = shadowOf(shadowOf(tabHost).getSpecByTag(tag)).getContentAsIntent();
			System.out.println("tab " + tag + " -> " + content.getComponent().getShortClassName());
		}

		// Without -Dtab, the host's current tab opens.
		String tab = System.getProperty("tab", tabHost.getCurrentTabTag());
		start(shadowOf(shadowOf(tabHost).getSpecByTag(tab)).getContentAsIntent());
	}

	private static Activity start(Intent intent) throws Exception {
		// asSubclass throws ClassCastException if the named class is not an Activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		System.out.println("== " + type.getSimpleName());
		print(activity.getWindow().getDecorView());
		return activity;
	}

	/**
	 * Depth-first. Visibility is checked per view, so a visible TextView inside a hidden group
	 * still prints. Empty text prints its hint in brackets, and CRLF becomes a space.
	 */
	private static void print(View view) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			TextView text = (TextView) view;
			String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
			System.out.println("  " + shown.replace("\r\n", " "));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
