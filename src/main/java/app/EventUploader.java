/*
 * Queues event strings in a private preferences store and posts them one at a time to a configured
 * endpoint. save writes each event under a key built from the current time in milliseconds and a
 * running counter, then calls sync, which picks a stored entry and hands it to a PostTask. The
 * task's background step posts the body and returns the key only when the server answers 201
 * Created. Its completion step deletes that key on success, or waits retryDelay seconds on
 * failure, then clears the uploading flag and calls sync again, so the queue keeps draining until
 * it is empty.
 */
package app;

import air.pool.App;

import alib.Patch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Set;

public class EventUploader {
	/**
	 * Keeps keys distinct when two saves fall in the same millisecond, giving T_1 and T_2 for a
	 * time T; it restarts at zero with the process, so across runs only the timestamp part
	 * separates keys.
	 */
	private static int counter;

	/**
	 * Called from onPostExecute with the key of an event the server accepted, so that event is
	 * never sent again.
	 */
	static void acknowledge(String key) {
		remove(key);
	}

	private static void remove(String key) {
		SharedPreferences preferences = App.ins().getSharedPreferences("__S__", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(key);
		// commit writes synchronously, so the entry is already gone when the delayed sync reads
		// the store again.
		editor.commit();
	}

	private static String endpoint;

	/**
	 * Seconds to wait after a failed post; onPostExecute multiplies it by 1000, so 30 becomes a
	 * 30000 ms delay.
	 */
	private static long retryDelay = 1L;

	/**
	 * Until this sets the endpoint, sync returns at once, so saved events stay stored. retrySec is
	 * the failure back-off in seconds.
	 */
	public static void init(String address, long retrySec) {
		endpoint = address;
		retryDelay = retrySec;
		sync();
	}

	public static void save(String event) {
		counter++;
		SharedPreferences preferences = App.ins().getSharedPreferences("__S__", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(System.currentTimeMillis() + "_" + counter, event);
		editor.commit();
		sync();
	}

	/**
	 * Set when a task starts and cleared only by the delayed runnable in onPostExecute, which
	 * stops sync from starting a second task while one is pending.
	 */
	private static volatile boolean uploading;

	public static void sync() {
		if (uploading) {
			return;
		}
		if (endpoint == null) {
			return;
		}
		SharedPreferences preferences = App.ins().getSharedPreferences("__S__", Context.MODE_PRIVATE);
		Map<String, ?> all = preferences.getAll();
		if (all == null) {
			return;
		}
		if (all.size() == 0) {
			return;
		}
		// only one stored event is sent at a time; the next one follows when the task finishes
		Set<? extends Map.Entry<String, ?>> entries = all.entrySet();
		for (Map.Entry<String, ?> entry : entries) {
			String k = entry.getKey();
			// save stores every event as a string, so the value is cast straight to String.
			String v = (String) entry.getValue();
			uploading = true;
			PostTask task = new PostTask();
			task.execute(endpoint, v, k);
			break;
		}
	}

	public static class PostTask extends AsyncTask<String, Integer, String> {
		PostTask() {
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				String serverUrl = params[0];
				String body = params[1];
				String key = params[2];
				// The endpoint gets the fixed query "?sys=1" appended, and the event text is sent
				// unchanged as the request body.
				URL url = new URL(serverUrl + "?sys=1");
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Connection", "Keep-Alive");
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(15000);
				connection.setUseCaches(false);
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.connect();
				DataOutputStream out = new DataOutputStream(connection.getOutputStream());
				out.write(body.getBytes());
				out.flush();
				out.close();
				// The reply is only drained, never used, so at most 128 bytes are read; an unknown
				// length (-1) or a larger one such as 500 is capped at 128.
				int length = connection.getContentLength();
				if (length < 0 || length > 128) {
					length = 128;
				}
				byte[] b = new byte[length];
				InputStream in = connection.getInputStream();
				in.read(b);
				in.close();
				connection.disconnect();
				// Only 201 counts as success; any other status, or any exception above, returns
				// null and leaves the entry stored for a retry.
				if (connection.getResponseCode() == HttpURLConnection.HTTP_CREATED) {
					return key;
				}
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(String key) {
			// Zero delay on success lets the next stored event follow at once.
			long delay = 0;
			if (key == null) {
				Patch.trace("onPostExecute-delay");
				delay = retryDelay * 1000L;
			} else {
				acknowledge(key);
			}
			// The Handler is bound to the thread running onPostExecute, so the runnable clears
			// uploading and calls sync on that thread.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					uploading = false;
					sync();
				}
			}, delay);
		}
	}

}
