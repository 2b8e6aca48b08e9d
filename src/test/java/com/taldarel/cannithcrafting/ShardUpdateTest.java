/*
 * Robolectric tests that run the app's update step against a local HTTP server started as a
 * separate Java process, then check the shard database and the "lastDBUpdate" preference.
 * startServer launches the server and saves its URL in the "CannithPrefs" preferences before
 * startApp builds EntryPage. stopServer runs after every test to end the process.
 */
package com.taldarel.cannithcrafting;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The update task against the stand-in update server, started as the README says. */
@RunWith(RobolectricTestRunner.class)
public class ShardUpdateTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = context.getSharedPreferences("CannithPrefs", 0);
	private Process server;

	private void startServer(String... dataFile) throws Exception {
		ProcessBuilder command = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/update-server/ShardUpdateServer.java", "0");
		command.command().addAll(java.util.Arrays.asList(dataFile));
		server = command.redirectErrorStream(true).start();
		// The server's first output line ends with its port after the last space; passing port 0
		// lets it choose a free one.
		String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		String port = line.substring(line.lastIndexOf(' ') + 1);
		// commit writes synchronously, so the URL is stored before startApp runs.
		prefs.edit().putString("updateUrl", "http://localhost:" + port + "/updates/CannithUpdate.svc").commit();
	}

	@After
	public void stopServer() throws Exception {
		if (server != null) {
			server.destroy();
			server.waitFor();
		}
	}

	private void startApp() {
		// Any AsyncTask the activity starts then runs on the calling thread, so setup() returns
		// only after that work is done and the assertions see its result.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Robolectric.buildActivity(EntryPage.class).setup();
	}

	@Test
	public void startingTheAppBringsInNewAndChangedShardsAndShowsTheUpdateDate() throws Exception {
		startServer();
		startApp();

		Database db = new Database(context);
		assertEquals("Shard of Lightning", db.getShard(22).ShardName);
		assertEquals(97, db.getShard(2).BoundLevel);
		assertEquals("2014/06/03 12:00:00", db.lastUpdate());
		String today = new SimpleDateFormat("MMM dd, yyyy").format(new Date());
		assertEquals(today, prefs.getString("lastDBUpdate", null));

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals("Data Last Updated: " + today, CraftingTest.text(settings, R.id.txtDBVersion));
	}

	@Test
	public void nothingNewerOrNoServerLeavesTheDataAndDateAsTheyWere() throws Exception {
		startServer();
		startApp();
		// The date is set to a fixed value so the test can tell whether a later start rewrites it.
		prefs.edit().putString("lastDBUpdate", "Jun 03, 2014").commit();

		startApp();
		assertEquals("Jun 03, 2014", prefs.getString("lastDBUpdate", null));

		// With the process gone the request fails, and both the date and the database's stamp must
		// stay unchanged.
		stopServer();
		startApp();
		assertEquals("Jun 03, 2014", prefs.getString("lastDBUpdate", null));
		assertEquals("2014/06/03 12:00:00", new Database(context).lastUpdate());
	}

	@Test
	public void updatesSpanningSeveralPagesAllArrive() throws Exception {
		File data = File.createTempFile("shard-updates", ".jsonl");
		data.deleteOnExit();
		try (PrintWriter out = new PrintWriter(data)) {
			// This writes 250 records with ids 100 to 349, and i=70 gives 10:01:10. At 100 a page
			// the server sends 100, 100 and 50 records, so ids 199/200 and 299 test page edges and
			// 349 tests the last partial page.
			for (int i = 0; i < 250; i++) {
				out.printf("{\"_id\": %d, \"ShardName\": \"Shard %d\", \"ShardType\": \"Prefix\", "
						+ "\"strLastModifiedDate\": \"2014/07/01 10:%02d:%02d\"}%n", 100 + i, i, i / 60, i % 60);
			}
		}
		startServer(data.getPath());
		startApp();

		Database db = new Database(context);
		for (int id : new int[] {100, 199, 200, 299, 349}) {
			assertEquals("Shard " + (id - 100), db.getShard(id).ShardName);
		}
	}
}
