/*
 * A Unity request becomes a queued intent through start, and IntentService then runs
 * onHandleIntent off the main thread. That method streams the body of the URL into update.apk and
 * sends Unity the states in a fixed order: StartUpdate, then progress, then CompletedUpdate or
 * FailureUpdate. Only a finished download leads to the install screen.
 */
package com.solmera.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new app package into the app's own storage on a worker thread, reports the state
 * and progress to Unity, then opens the package for install.
 */
public class DownloadService extends IntentService {
	private static final String EXTRA_URL = "url";

	public DownloadService() {
		super("DownloadService");
	}

	/**
	 * The URL travels as an intent extra, so the service reads it only once its own thread starts.
	 */
	public static void start(Context context, String url) {
		context.startService(new Intent(context, DownloadService.class).putExtra(EXTRA_URL, url));
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		SdkManager.onChangedStateUpdateApp(SdkManager.UpdateState.StartUpdate);
		// The same name is used each time, so a new download overwrites the last one.
		File file = new File(getExternalFilesDir(null), "update.apk");
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(intent.getStringExtra(EXTRA_URL)).openConnection();
			// A non-200 answer goes through the same catch as a broken connection, so Unity gets
			// FailureUpdate and no install screen opens.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			long totalBytes = connection.getContentLength();
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				long doneBytes = 0;
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
					doneBytes += count;
					// Progress needs the size; a server that sends none gets only the states.
					if (totalBytes > 0) {
						// Example: if the first read fills all 8192 bytes of the buffer, a
						// 20000-byte body reports 0.4096, and the last read brings it to exactly
						// 1.
						SdkManager.onUpdateAppProgress((float) doneBytes / totalBytes, totalBytes);
					}
				}
			}
		} catch (IOException e) {
			SdkManager.log("download failed: " + e);
			SdkManager.onChangedStateUpdateApp(SdkManager.UpdateState.FailureUpdate);
			return;
		}
		SdkManager.onChangedStateUpdateApp(SdkManager.UpdateState.CompletedUpdate);
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// A service has no activity task of its own, so starting an activity from it needs
		// NEW_TASK.
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(install);
	}
}
