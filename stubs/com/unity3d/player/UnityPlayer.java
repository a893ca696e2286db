// Stand-in for the Unity engine's UnityPlayer (no registry serves Unity): it holds the running
// activity and, in place of the engine, prints and keeps each message sent to the game's scripts.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    /**
     * Nothing in this stub sets this field; in Unity, the player assigns it when created.
     */
    public static Activity currentActivity;

    /** Every message sent so far, in order, as {gameObject, method, message}. */
    public static final List<String[]> messages = new ArrayList<String[]>();

    public static synchronized void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + " " + message);
        messages.add(new String[] {gameObject, method, message});
    }
}
