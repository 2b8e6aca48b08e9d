/*
 * Runs a paged shard-data update off the UI thread: doInBackground resets the page counter and
 * starts checkForDBUpdates. Each page fetches a JSON array from a URL built from the saved service
 * base, the database's last-update stamp and the page number, hands it to Database.updateShards,
 * and records today's date in preferences when anything changed. A page of 99 or more updates
 * triggers the next page by recursion, with page and since shared across those calls.
 */
package com.taldarel.cannithcrafting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * The result type is Long, but doInBackground always returns null.
 */
public class DBUpdateHandler extends AsyncTask<String, Integer, Long>{
	private Context context;
	/**
	 * Page number of the current request; starts at 1 and grows by one per recursive call.
	 */
	private int page;
	/**
	 * Last-update stamp read on page 1 and reused for every later page.
	 */
	private String since;
	public static final String PREFS_NAME = "CannithPrefs";
	
    public DBUpdateHandler(Context context) {
        this.context = context;
    }
    
    /**
     * Returns the response body with lines concatenated and no separators; on a non-200 status or
     * an I/O error it returns whatever was read, possibly nothing.
     */
    public String ReadJSON(String ParameterURL) {
        StringBuilder builder = new StringBuilder();
        HttpClient client = new DefaultHttpClient();

        HttpGet httpGet = new HttpGet(ParameterURL);
        try {
            HttpResponse response = client.execute(httpGet);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                InputStream content = entity.getContent();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(content));
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
            } else {
                Log.e("ReadJSON", "Failed to download file");
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the page's connection, read through or not.
            client.getConnectionManager().shutdown();
        }
        return builder.toString();
    }
    
    /**
     * Runs the database update check on a worker thread.
     */
    @Override
    protected Long doInBackground(String... criteria) {
    	// Reset so a reused handler object starts again at the first page.
    	page = 1;
    	
    	checkForDBUpdates();
        
        return null;
    }
    
    private void checkForDBUpdates() {
    	// Opened again on every page, since each recursive call builds its own.
    	Database DB = new Database(context);
		// The service's base comes from the "updateUrl" setting, so the app can be pointed at another server.
		String service = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("updateUrl", "https://shard-updates.example/updates/CannithUpdate.svc");
		// Every page counts from the stamp the first page was asked with.
		if (page == 1) since = DB.lastUpdate();
		// The stamp's slashes, colons and spaces are rewritten so it fits in one path segment:
		// "a/b c:d" becomes "a-b%20c_d".
		String url = String.format("%s/GetFilteredShards/%s/%d", service, since.replace('/', '-').replace(':', '_').replace(" ", "%20"), page);
		Log.d("checkForDBUpdates", url);
		try {
    		JSONArray jsonArray = new JSONArray(ReadJSON(url));

			// The number of updates applied decides both the preference write and whether another
			// page is fetched.
			int numUpdates = DB.updateShards(jsonArray);

			if (numUpdates > 0)
			{
				SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();

				// Stores the phone's current date, not the server stamp, as the last update.
				DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
				Date date = new Date();

				editor.putString("lastDBUpdate", dateFormat.format(date));

				editor.commit();
			}
			
			// A full page of updates means more may be waiting on the next page
			if (numUpdates >= 99) {
				// Each further page adds one level of recursion on the worker thread.
				page++;
				checkForDBUpdates();
			} else {
				Log.d("checkForDBUpdates", "Done Updating");
			}
		} catch (JSONException e) {
			// A body that does not parse as a JSON array ends the update without fetching further
			// pages.
			e.printStackTrace();
		}
    }
}
