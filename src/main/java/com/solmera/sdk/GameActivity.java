/*
 * The activity hands itself to UnityPlayer and to a new MiListener in onCreate, and the back
 * button goes to MiListener.onExit. Unity turns gamepad forwarding on and off with registerGamepad
 * and unregisterGamepad. While it is on, gamepad keys and stick moves are taken out of the normal
 * dispatch and sent to SdkManager, and the device listener keeps a table of gamepad names so that
 * plug and unplug reach Unity with a name. While it is off, every event takes the usual path.
 */
package com.solmera.sdk;

import android.app.Activity;
import android.hardware.input.InputManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.solmera.gundam.misdk.MiListener;
import com.unity3d.player.UnityPlayer;

/**
 * The launcher activity: it runs the Unity player, starts the channel's MiListener, exits through
 * the channel and, while Unity has registered the gamepad, reports gamepad input to Unity.
 */
public class GameActivity extends Activity implements InputManager.InputDeviceListener {
	private static final String GAMEPAD = "gamepad";

	// Kept for the life of the game; MiListener's finalize unregisters its events.
	MiListener miListener;
	/**
	 * Read on every key and motion dispatch; volatile so that a write from another thread is seen
	 * there.
	 */
	private volatile boolean gamepadRegistered = false;
	// Names of the connected gamepads by device id, since a device that leaves can no longer be read.
	private final SparseArray<String> gamepads = new SparseArray<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The field is static, so each new GameActivity replaces the last one there.
		UnityPlayer.currentActivity = this;
		miListener = new MiListener();
		miListener.onCreate(this);
	}

	@Override
	public void onBackPressed() {
		miListener.onExit();
	}

	public void registerGamepad() {
		InputManager inputManager = (InputManager) getSystemService(INPUT_SERVICE);
		// Gamepads that are already connected are recorded without a message to Unity; only later
		// plugs and unplugs send onGamepadState.
		for (int deviceId : inputManager.getInputDeviceIds()) {
			addGamepad(deviceId);
		}
		// Callbacks arrive on the main looper whichever thread registers, so added and removed run
		// on the main thread.
		inputManager.registerInputDeviceListener(this, new Handler(Looper.getMainLooper()));
		// The flag goes on only after the scan and the listener, so dispatch never forwards before
		// the table is filled.
		gamepadRegistered = true;
	}

	public void unregisterGamepad() {
		// Cleared before the listener goes, so input stops reaching Unity at once.
		gamepadRegistered = false;
		((InputManager) getSystemService(INPUT_SERVICE)).unregisterInputDeviceListener(this);
	}

	private static boolean isGamepad(int source) {
		// Android source constants carry a class bit as well as their own bit, so the whole
		// constant must be present, not just one shared bit.
		return (source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
				|| (source & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;
	}

	private boolean addGamepad(int deviceId) {
		// Null when no device has that id, for example one that is already gone by the time the
		// callback runs.
		InputDevice device = InputDevice.getDevice(deviceId);
		if (device == null || !isGamepad(device.getSources())) {
			return false;
		}
		gamepads.put(deviceId, device.getName());
		return true;
	}

	@Override
	public void onInputDeviceAdded(int deviceId) {
		if (addGamepad(deviceId)) {
			SdkManager.onGamepadState(GAMEPAD, gamepads.get(deviceId), true);
		}
	}

	@Override
	public void onInputDeviceRemoved(int deviceId) {
		// An id that was never recorded as a gamepad, such as a keyboard, sends nothing and leaves
		// the table alone.
		String name = gamepads.get(deviceId);
		if (name != null) {
			gamepads.remove(deviceId);
			SdkManager.onGamepadState(GAMEPAD, name, false);
		}
	}

	@Override
	public void onInputDeviceChanged(int deviceId) {
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A gamepad key that onGamepadKey does not map, or any key while unregistered, falls
		// through to super. So a gamepad's back key reaches onBackPressed only while unregistered;
		// while registered it goes to Unity as onKeyBack.
		if (gamepadRegistered && isGamepad(event.getSource())
				&& onGamepadKey(event.getKeyCode(), event.getAction() == KeyEvent.ACTION_DOWN)) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		// Only ACTION_MOVE is forwarded, and each move sends both sticks together: the left one
		// from X and Y, the right one from Z and RZ.
		if (gamepadRegistered && isGamepad(event.getSource()) && event.getAction() == MotionEvent.ACTION_MOVE) {
			SdkManager.onRockerLeft(event.getAxisValue(MotionEvent.AXIS_X), event.getAxisValue(MotionEvent.AXIS_Y));
			SdkManager.onRockerRight(event.getAxisValue(MotionEvent.AXIS_Z), event.getAxisValue(MotionEvent.AXIS_RZ));
			return true;
		}
		return super.dispatchGenericMotionEvent(event);
	}

	/** Sends a gamepad key to Unity, true while pressed; false for a key that Unity does not take. */
	private static boolean onGamepadKey(int keyCode, boolean pressed) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP: SdkManager.onKeyUp(pressed); return true;
			case KeyEvent.KEYCODE_DPAD_DOWN: SdkManager.onKeyDown(pressed); return true;
			case KeyEvent.KEYCODE_DPAD_LEFT: SdkManager.onKeyLeft(pressed); return true;
			case KeyEvent.KEYCODE_DPAD_RIGHT: SdkManager.onKeyRight(pressed); return true;
			case KeyEvent.KEYCODE_BUTTON_SELECT: SdkManager.onKeySelect(pressed); return true;
			case KeyEvent.KEYCODE_BUTTON_START: SdkManager.onKeyStart(pressed); return true;
			case KeyEvent.KEYCODE_BACK: SdkManager.onKeyBack(pressed); return true;
			case KeyEvent.KEYCODE_BUTTON_MODE: SdkManager.onKeyHome(pressed); return true;
			case KeyEvent.KEYCODE_MENU: SdkManager.onKeyMenu(pressed); return true;
			case KeyEvent.KEYCODE_BUTTON_X: SdkManager.onKeyX(pressed); return true;
			case KeyEvent.KEYCODE_BUTTON_Y: SdkManager.onKeyY(pressed); return true;
			case KeyEvent.KEYCODE_BUTTON_A: SdkManager.onKeyA(pressed); return true;
			case KeyEvent.KEYCODE_BUTTON_B: SdkManager.onKeyB(pressed); return true;
			case KeyEvent.KEYCODE_BUTTON_L1: SdkManager.onKeyLB(pressed); return true;
			case KeyEvent.KEYCODE_BUTTON_L2: SdkManager.onKeyLT(pressed); return true;
			case KeyEvent.KEYCODE_BUTTON_R1: SdkManager.onKeyRB(pressed); return true;
			case KeyEvent.KEYCODE_BUTTON_R2: SdkManager.onKeyRT(pressed); return true;
			case KeyEvent.KEYCODE_BUTTON_THUMBL: SdkManager.onKeyThumbL(pressed); return true;
			case KeyEvent.KEYCODE_BUTTON_THUMBR: SdkManager.onKeyThumbR(pressed); return true;
			default: return false;
		}
	}
}
