// Stand-in for the Unity engine's com.unity3d.player.UnityPlayer: the running activity and the
// messages the Java side sends to the game's scripts, not the real engine.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
	/** The running Unity activity, set by UnityPlayerActivity.onCreate. */
	public static Activity currentActivity;

	private static final List<String[]> messages = new ArrayList<String[]>();

	/**
	 * Delivers a message to a method of a game object. There are no scripts here: it prints the
	 * message and keeps it, as {object, method, message}, for the start and the tests. Any thread.
	 */
	public static void UnitySendMessage(String object, String method, String message) {
		synchronized (messages) {
			messages.add(new String[] { object, method, message });
		}
		System.out.println("UnitySendMessage(" + object + ", " + method + ", " + message + ")");
	}

	/** A copy of the messages sent so far, oldest first, each {object, method, message}. */
	public static List<String[]> messages() {
		synchronized (messages) {
			return new ArrayList<String[]>(messages);
		}
	}

	public static void clearMessages() {
		synchronized (messages) {
			messages.clear();
		}
	}
}
