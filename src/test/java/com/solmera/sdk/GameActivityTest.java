/*
 * Checks GameActivity as Android and Unity reach it: startup, the back key, gamepad forwarding,
 * and the exit and init dialogs from SdkManager. Key and motion events are dispatched straight to
 * the activity. Plugging and unplugging a gamepad goes through the framework's input manager, so
 * that the activity's own device listener is called.
 */
package com.solmera.sdk;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.hardware.input.InputManager;
import android.os.Looper;
import android.os.Process;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.solmera.gundam.mi.MiAppApplication;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInputDevice;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class GameActivityTest extends GameTestBase {
	/**
	 * The one device id used both for the plugged pad and for every event the helpers send.
	 */
	private static final int PAD = 7;

	@Test
	public void appStartInitsMiAndHandsTheActivityToMiListener() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MiAppApplication);
		assertNotNull(MiAppApplication.appInfo);
		assertTrue(SdkManager.isInited);
		assertSame(activity, UnityPlayer.currentActivity);
		assertSame(activity, ReflectionHelpers.getField(activity.miListener, "gameActivity"));
	}

	@Test
	public void backKeyExitsOnlyWhenMiConfirms() {
		mi.exitCode = 0;
		// Source 0 is no gamepad, so the key goes to onBackPressed and the channel's exit; with
		// exitCode 0 that leads to no message and the activity stays.
		key(KeyEvent.KEYCODE_BACK, 0);
		assertEquals(emptyList(), received());
		assertFalse(activity.isFinishing());

		// With the base's default exit code the exit reaches Unity as OnExitSucc, finishes the
		// activity and kills the process.
		mi.exitCode = 10001;
		key(KeyEvent.KEYCODE_BACK, 0);
		assertEquals(asList("OnExitSucc "), received());
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void gamepadReachesUnityOnlyWhileRegistered() throws Exception {
		unity("registerGamepad");
		plugGamepad("Pad 1");
		key(KeyEvent.KEYCODE_BUTTON_A, InputDevice.SOURCE_GAMEPAD);
		// The left X of 0.3 arrives as 0, while -0.5, 0.5 and 1 pass as given.
		sticks(0.3f, -0.5f, 0.5f, 1f);
		// Unplugging sends the name kept from the plug, because the device is gone.
		unplugGamepad();
		assertEquals(asList(
				"OnGamepadStateChange {\"name\":\"Pad 1\",\"type\":\"gamepad\",\"connecting\":true}",
				"OnGamepadButtonOperation {\"state\":1,\"key\":\"KEY_A\"}",
				"OnGamepadButtonOperation {\"state\":0,\"key\":\"KEY_A\"}",
				"OnGamepadLeftRockerOperation {\"x\":0,\"y\":-0.5}",
				"OnGamepadRightRockerOperation {\"x\":0.5,\"y\":1}",
				"OnGamepadStateChange {\"name\":\"Pad 1\",\"type\":\"gamepad\",\"connecting\":false}"), received());

		unity("unregisterGamepad");
		// Pad 2 sends no connect message because the listener has been removed.
		plugGamepad("Pad 2");
		key(KeyEvent.KEYCODE_BUTTON_A, InputDevice.SOURCE_GAMEPAD);
		sticks(1f, 1f, 1f, 1f);
		assertEquals(emptyList(), received());
		// The gamepad's back key takes the usual path again: the exit.
		key(KeyEvent.KEYCODE_BACK, InputDevice.SOURCE_GAMEPAD);
		assertEquals(asList("OnExitSucc "), received());
	}

	@Test
	public void exitDialogNeedsInitAndExitsOnlyOnOk() {
		SdkManager.isInited = false;
		SdkManager.showExit(activity);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		SdkManager.isInited = true;
		SdkManager.showExit(activity);
		// The neutral button closes the dialog without exiting and without telling Unity.
		click(AlertDialog.BUTTON_NEUTRAL);
		assertEquals(emptyList(), received());
		assertFalse(activity.isFinishing());

		SdkManager.showExit(activity);
		assertEquals(activity.getString(R.string.exit_dialog_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(asList("OnExitSucc "), received());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void initFailedDialogRetriesInitOrExits() {
		// A failed init clears isInited and shows a dialog whose positive button runs init again.
		SdkManager.onInitFailed("{}");
		assertFalse(SdkManager.isInited);
		assertEquals(activity.getString(R.string.init_sdk_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(asList("OnInitSucc "), received());
		assertTrue(SdkManager.isInited);

		SdkManager.onInitFailed("{}");
		// In the init-failed dialog the neutral button exits instead and kills the process.
		click(AlertDialog.BUTTON_NEUTRAL);
		assertEquals(asList("OnExitSucc "), received());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	private void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling runs whatever the click posted to the main looper before the test looks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses and releases a key from the given source. */
	private void key(int keyCode, int source) {
		for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
			// Every event carries PAD as its device id plus the given source, and the source
			// decides whether the activity forwards it.
			activity.dispatchKeyEvent(new KeyEvent(0, 0, action, keyCode, 0, 0, PAD, 0, 0, source));
		}
	}

	private void sticks(float x, float y, float z, float rz) {
		MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
		coords.setAxisValue(MotionEvent.AXIS_X, x);
		coords.setAxisValue(MotionEvent.AXIS_Y, y);
		coords.setAxisValue(MotionEvent.AXIS_Z, z);
		coords.setAxisValue(MotionEvent.AXIS_RZ, rz);
		// A single pointer with source SOURCE_JOYSTICK and device PAD, so the activity treats it
		// as gamepad motion.
		activity.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1,
				new MotionEvent.PointerProperties[] {new MotionEvent.PointerProperties()},
				new MotionEvent.PointerCoords[] {coords}, 0, 0, 1, 1, PAD, 0, InputDevice.SOURCE_JOYSTICK, 0));
	}

	/** Connects a gamepad as the system does: the input manager learns of it and tells its listeners. */
	private void plugGamepad(String name) {
		// The id list now holds PAD, so the input manager sees a new device and calls
		// onInputDeviceAdded through the main looper.
		devicesChanged(new int[] {1, 1, PAD, 1});
		InputDevice pad = ShadowInputDevice.makeInputDeviceNamed(name);
		// Id and sources are set so that InputDevice.getDevice(PAD) returns a device that
		// isGamepad accepts.
		ReflectionHelpers.setField(pad, "mId", PAD);
		ReflectionHelpers.setField(pad, "mSources", InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK);
		shadowOf(activity.getSystemService(InputManager.class)).addInputDevice(pad);
		// The added callback is posted to the main looper, so idling delivers it now.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void unplugGamepad() {
		// Dropping PAD from the list makes the input manager call onInputDeviceRemoved; received()
		// idles the looper that delivers it.
		devicesChanged(new int[] {1, 1});
	}

	private static void devicesChanged(int[] deviceIdsAndGenerations) {
		// Reached by reflection because the framework's device-change entry point is not public.
		Object inputManager = ReflectionHelpers.callStaticMethod(InputManager.class.getClassLoader(),
				"android.hardware.input.InputManagerGlobal", "getInstance");
		ReflectionHelpers.callInstanceMethod(inputManager, "onInputDevicesChanged",
				ClassParameter.from(int[].class, deviceIdsAndGenerations));
	}
}
