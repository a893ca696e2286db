/*
 * Starts the game under Robolectric and replays a text file of Unity calls through
 * GameTestBase.unity, printing each call and its return value or error. After each line the main
 * looper is idled and a queued DownloadService intent is run at once, so a download finishes
 * before the next call.
 */
package com.solmera.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * The start: Android starts MiAppApplication and GameActivity from the manifest, and this example
 * does the Unity engine's part. Each line of the calls file (-Dcalls=FILE, by default
 * examples/unity-calls.txt) names a SdkManager method and, for one that takes it, its String
 * argument; each call is printed with its value, and the stand-in UnityPlayer prints every message
 * that it causes. Not a test: mvn -q test -Dtest=UnityHostExample -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	@Test
	public void runCalls() throws Exception {
		Robolectric.buildActivity(GameActivity.class).setup();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "examples/unity-calls.txt")))) {
			// The line is split at the first space only, so the argument, such as a JSON object,
			// may itself hold spaces; a blank line gives an empty name and is skipped.
			String[] call = line.trim().split(" ", 2);
			if (call[0].isEmpty()) {
				continue;
			}
			System.out.println("> " + line);
			try {
				// A name alone makes a call with no arguments; with text after it, the call gets
				// one String argument.
				Object value = GameTestBase.unity(call[0], Arrays.copyOfRange(call, 1, call.length));
				if (value != null) {
					System.out.println("= " + value);
				}
			} catch (NoSuchMethodException e) {
				// Thrown by getDeclaredMethod when the name or the argument count matches no
				// method.
				System.out.println("! SdkManager has no " + call[0] + (call.length > 1 ? "(String)" : "()"));
			} catch (Exception e) {
				System.out.println("! " + e);
			}
			shadowOf(Looper.getMainLooper()).idle();
			// Only the next queued service is taken for each line.
			Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (download != null) {
				Robolectric.buildIntentService(DownloadService.class, download).create().get().onHandleIntent(download);
			}
		}
	}
}
