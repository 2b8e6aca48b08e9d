/*
 * Robolectric tests of app start-up: the tabbed entry screen and the update request it sends, the
 * first copy and later re-copy of the bundled database, and the crafting build screen. The tests
 * share only the application context and the "CannithPrefs" preferences. Robolectric gives each
 * test a fresh application, so no test sees another's writes.
 */
package com.taldarel.cannithcrafting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Same file name and mode 0 that the app reads, so values written here, such as updateUrl,
	 * steer the screens under test.
	 */
	private final SharedPreferences prefs = context.getSharedPreferences("CannithPrefs", 0);

	@Test
	public void entryPageShowsThreeTabsAndAsksForUpdatesSinceTheNewestShard() throws Exception {
		List<String> asked = new ArrayList<String>();
		// Port 0 lets the system pick a free port. The handler records each request path and
		// answers "[]" with status 200.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			asked.add(exchange.getRequestURI().getPath());
			byte[] body = "[]".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			prefs.edit().putString("updateUrl", "http://localhost:" + server.getAddress().getPort() + "/svc").commit();
			// AsyncTasks now run on the calling thread, so the update request has already been
			// made when the assertions below run.
			ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
			EntryPage page = Robolectric.buildActivity(EntryPage.class).setup().get();

			assertTrue(page.getWindow().hasFeature(Window.FEATURE_CUSTOM_TITLE));
			TabHost tabs = page.getTabHost();
			String[] tags = {"Crafting", "Searching", "Settings"};
			Class<?>[] screens = {CraftingActivity.class, SearchingActivity.class, SettingsActivity.class};
			for (int i = 0; i < tags.length; i++) {
				tabs.setCurrentTab(i);
				assertEquals(tags[i], tabs.getCurrentTabTag());
				assertEquals(screens[i].getName(),
						shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent().getComponent().getClassName());
			}
			// Exactly one request reached the server, at this path under the configured "/svc"
			// base.
			assertEquals(List.of("/svc/GetFilteredShards/2014-05-07 10_00_00/1"), asked);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void bundledDatabaseIsCopiedOnFirstRunAndAgainOnlyForAnOlderVersion() {
		Database db = new Database(context);
		// Constructing a Database on a fresh install copies the bundled data and records its
		// version under both keys.
		assertEquals("5/7/2014", prefs.getString("dbVersion", null));
		assertEquals("5/7/2014", prefs.getString("lastDBUpdate", null));
		assertEquals("Shard of Flame Guard", db.getShard(1).ShardName);

		String path = context.getFilesDir().getPath().replace("files", "databases") + "CannithData.sql";
		assertTrue(new File(path).exists());
		SQLiteDatabase file = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
		// Removing shard 1 from the copied file shows whether the next Database reads the existing
		// file or copies the bundled one again.
		file.execSQL("DELETE FROM Shards WHERE _id = ?", new Object[] {1});
		file.close();

		// With the same recorded version no copy happens, and the missing shard comes back with id
		// 0.
		assertEquals(0, new Database(context).getShard(1).id);

		// An older recorded version makes the next Database copy again, which restores shard 1 and
		// writes the bundled version back.
		prefs.edit().putString("dbVersion", "01/01/2014").commit();
		assertEquals(1, new Database(context).getShard(1).id);
		assertEquals("5/7/2014", prefs.getString("dbVersion", null));
	}

	@Test
	public void craftingBuildShowsItsLayoutAndMenu() {
		CraftingBuild build = Robolectric.buildActivity(CraftingBuild.class).setup().get();
		ViewGroup content = (ViewGroup) build.findViewById(android.R.id.content);
		assertEquals("Crafting Build", ((TextView) content.getChildAt(0)).getText().toString());
		assertTrue(build.onCreateOptionsMenu(new RoboMenu(build)));
	}
}
