/*
 * Serves a 20000-byte package from a local HttpServer and drives DownloadService the way Unity
 * does, then checks the messages Unity gets and the install intent with its file.
 */
package com.solmera.sdk;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

public class DownloadServiceTest extends GameTestBase {
	private final byte[] apk = new byte[20000];
	private HttpServer server;

	@Before
	public void serveTheApk() throws Exception {
		// One non-zero byte, so the final compare can't pass against a file of zeros.
		apk[1] = 7;
		// Port 0 lets the system pick a free port, which download reads back from the server's
		// address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/game.apk", exchange -> {
			exchange.sendResponseHeaders(200, apk.length);
			exchange.getResponseBody().write(apk);
			exchange.close();
		});
		server.start();
	}

	@After
	public void stopServing() {
		server.stop(0);
	}

	private void download(String path) throws Exception {
		unity("startDownloadApp", "{\"url\":\"http://127.0.0.1:" + server.getAddress().getPort() + path + "\"}");
		Intent started = shadowOf(activity.getApplication()).getNextStartedService();
		// Robolectric builds the service that startDownloadApp queued, and its onHandleIntent is
		// called right here, so the download has finished when download returns.
		Robolectric.buildIntentService(DownloadService.class, started).create().get().onHandleIntent(started);
	}

	@Test
	public void startDownloadAppFetchesTheApkAndOpensItForInstall() throws Exception {
		download("/game.apk");
		List<String> answers = received();
		assertEquals("OnChangedStateUpdateApp {\"state\":\"2\"}", answers.get(0));
		// The last progress comes just before the final state; with the length header set to
		// 20000, doneBytes reaches totalBytes and the progress reads 1.0000.
		assertEquals("OnUpdateAppProgress {\"progress\":\"1.0000\",\"totalBytes\":\"20000\"}", answers.get(answers.size() - 2));
		assertEquals("OnChangedStateUpdateApp {\"state\":\"4\"}", answers.get(answers.size() - 1));

		Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(asList(Intent.ACTION_VIEW, "application/vnd.android.package-archive"), asList(install.getAction(), install.getType()));
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void aFailedDownloadReportsFailure() throws Exception {
		// No context covers this path, so the server answers 404 and the service reports failure
		// with no progress between the two states.
		download("/missing.apk");
		assertEquals(asList("OnChangedStateUpdateApp {\"state\":\"2\"}", "OnChangedStateUpdateApp {\"state\":\"3\"}"), received());
	}
}
