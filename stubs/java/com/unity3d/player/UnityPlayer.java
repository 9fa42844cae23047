// Stand-in for the Unity engine's UnityPlayer (the engine is not rebuilt): a message to the
// game's scripts is logged under the tag Unity, where a run or a test sees what the game receives.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
	/**
	 * Unity would call the named method on that scene object; this stub delivers nothing.
	 */
	public static void UnitySendMessage(String object, String method, String message) {
		Log.i("Unity", object + "." + method + "(" + message + ")");
	}
}
