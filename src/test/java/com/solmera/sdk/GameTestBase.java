/*
 * Each test gets a fresh GameActivity, known platform answers and an empty message list. unity()
 * then calls SdkManager by reflection, received() reads what Unity was sent, and forgetInit clears
 * the init flag that a started game sets.
 */
package com.solmera.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Starts the app as Android does and calls SdkManager as Unity does. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	protected final MiCommplatform mi = MiCommplatform.getInstance();
	protected GameActivity activity;

	@Before
	public void startGame() {
		// Statics outlive a test under Robolectric: only this test's MiListener stays registered.
		((Map<?, ?>) ReflectionHelpers.getStaticField(SdkManager.class, "mListeners")).clear();
		mi.loginCode = 0;
		mi.payCode = MiCommplatform.UNPAID;
		// These are the defaults that tests change one at a time; this exit code is what makes the
		// back key exit.
		mi.exitCode = 10001;
		mi.userAgreed = false;
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		// Messages sent during startup are dropped, so each test sees only its own.
		UnityPlayer.messages.clear();
	}

	@After
	public void forgetInit() {
		SdkManager.isInited = false;
	}

	/** Calls a static SdkManager method by name, private ones too, as Unity does through JNI. */
	static Object unity(String method, String... args) throws Exception {
		Class<?>[] types = new Class<?>[args.length];
		Arrays.fill(types, String.class);
		// Every parameter is taken as a String, so the method must take exactly as many Strings as
		// args holds; a wrong name or count throws NoSuchMethodException.
		Method target = SdkManager.class.getDeclaredMethod(method, types);
		target.setAccessible(true);
		try {
			return target.invoke(null, (Object[]) args);
		} catch (InvocationTargetException e) {
			// The method's own exception is rethrown in place of the reflection wrapper, so a test
			// sees what SdkManager threw.
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
	}

	/** What Unity has received since the last look, as "Method message". */
	static List<String> received() {
		// Idling first delivers the messages posted to the main looper; each entry's second and
		// third fields are the method and its message.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> lines = new ArrayList<String>();
		for (String[] message : UnityPlayer.messages) {
			lines.add(message[1] + " " + message[2]);
		}
		UnityPlayer.messages.clear();
		return lines;
	}
}
